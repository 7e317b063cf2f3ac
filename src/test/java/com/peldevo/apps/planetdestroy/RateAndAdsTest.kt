/*
 * Covers the rate prompt, whose launch count is kept in the apprater preferences across launches,
 * and the activity's analytics events and interstitial reload. Each launchGame call runs the whole
 * start, so repeating it counts launches. In the last test the analytics object is replaced by a
 * Mockito mock before any tap, so the events can be verified.
 */
package com.peldevo.apps.planetdestroy

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.InterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentMatchers.any
import org.mockito.ArgumentMatchers.eq
import org.mockito.Mockito.mock
import org.mockito.Mockito.verify
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RateAndAdsTest {

    /** The rate dialog's buttons: 0 rate now, 1 later. */
    private fun rateDialogButton(index: Int) =
        (latestDialog()!!.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout).getChildAt(2 + index) as Button

    /**
     * Gives -1 when no launch has been counted.
     */
    private fun launchCount() = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).getLong("launch_count", -1)

    @Test
    fun theFourthLaunchAsksForARatingAndAcceptingOpensTheStoreForGood() {
        // Three launches leave no dialog, and the fourth one opens it.
        repeat(3) { launchGame().destroy() }
        assertNull(latestDialog())
        val game = launchGame().get()
        assertTrue(latestDialog()!!.isShowing)
        // Rate now opens the app's Play Store page and closes the dialog, and a later launch shows
        // no prompt.
        rateDialogButton(0).performClick()
        val store = shadowOf(game).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.peldevo.apps.planetdestroy", store.dataString)
        assertFalse(latestDialog()!!.isShowing)
        launchGame()
        assertFalse(latestDialog()!!.isShowing)
    }

    @Test
    fun laterStartsTheCountAgain() {
        repeat(4) { launchGame() }
        // Later resets the count to 0, so the next launch counts 1.
        rateDialogButton(1).performClick()
        assertEquals(0L, launchCount())
        launchGame()
        assertEquals(1L, launchCount())
    }

    @Test
    fun tapsAndPurchasesAreLoggedAndAFailedInterstitialLoadsAgain() {
        val game = launchGame().get()
        val analytics = mock(FirebaseAnalytics::class.java)
        game.firebaseAnalytics = analytics
        game.click(R.id.button_play)
        verify(analytics).logEvent("play_button_tap", Bundle.EMPTY)
        // An OK purchase result is logged as a purchase event with a bundle.
        game.onPurchasesUpdated(BillingResult(0), mutableListOf(Purchase("remove_ads")))
        verify(analytics).logEvent(eq("purchase"), any(Bundle::class.java))

        game.mInterstitialAd = InterstitialAd(game).apply { adUnitId = game.getString(R.string.intersticial_ad_unit_id) }
        // A failed load makes the listener load the interstitial again, which shows as isLoading.
        IntersticialAdListener(game).onAdFailedToLoad(0)
        waitUntil { game.mInterstitialAd.isLoading }
    }
}
