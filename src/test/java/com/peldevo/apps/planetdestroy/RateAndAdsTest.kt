package com.peldevo.apps.planetdestroy

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.InterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.ArgumentMatchers.any
import org.mockito.ArgumentMatchers.eq
import org.mockito.Mockito.mock
import org.mockito.Mockito.verify
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RateAndAdsTest {

    private fun rateDialogButton(index: Int) =
        ((latestDialog()!!.findViewById<android.view.View>(android.R.id.content) as android.view.ViewGroup)
            .getChildAt(0) as LinearLayout).getChildAt(2 + index) as Button

    @Test
    fun theFourthLaunchAsksForARatingAndAcceptingOpensTheStoreForGood() {
        repeat(3) { launchGame().destroy() }
        assertEquals(null, latestDialog())
        val game = launchGame().get()
        assertTrue(latestDialog()!!.isShowing)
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
        rateDialogButton(1).performClick()
        assertEquals(0L, game().getSharedPreferences("apprater", 0).getLong("launch_count", -1))
        launchGame()
        assertEquals(1L, game().getSharedPreferences("apprater", 0).getLong("launch_count", -1))
    }

    private fun game() = org.robolectric.RuntimeEnvironment.getApplication()

    @Test
    fun tapsAndPurchasesAreLoggedAndAFailedInterstitialLoadsAgain() {
        val game = launchGame().get()
        val analytics = mock(FirebaseAnalytics::class.java)
        game.firebaseAnalytics = analytics
        game.click(R.id.button_play)
        verify(analytics).logEvent("play_button_tap", Bundle.EMPTY)
        game.onPurchasesUpdated(BillingResult(0), mutableListOf(Purchase("remove_ads")))
        verify(analytics).logEvent(eq("purchase"), any(Bundle::class.java))

        game.mInterstitialAd = InterstitialAd(game).apply { adUnitId = game.getString(R.string.intersticial_ad_unit_id) }
        IntersticialAdListener(game).onAdFailedToLoad(0)
        waitUntil { game.mInterstitialAd.isLoading }
    }
}
