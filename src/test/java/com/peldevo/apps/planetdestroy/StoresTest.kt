/*
 * Exercises the planet, coin and score factor stores, billing purchases, the starter pack offer
 * and revive on PlanetDestroyActivity. Dialogs are opened by clicking toolbar views and driven
 * through their rows or buttons. The buy helper feeds purchases straight into onPurchasesUpdated.
 * Flows started from the screen only reach the BillingClient shown here, which logs the SKU and
 * reports a cancel, so billingFlows reads those logs. Results are checked in saved preferences,
 * GameCompanionObject, toolbar text and snackbars, whose undo action reverses a store purchase.
 */
package com.peldevo.apps.planetdestroy

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.peldevo.apps.planetdestroy.coins_store.CoinsStoreDialog
import com.peldevo.apps.planetdestroy.planets_store.PlanetsStoreDialog
import com.peldevo.apps.planetdestroy.revive.ReviveDialog
import com.peldevo.apps.planetdestroy.score_factor.ScoreFactorStoreDialog
import com.peldevo.apps.planetdestroy.starter_pack_store.StarterPackDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoresTest {

    /**
     * Delivers a billing result as Play Billing's callback would: one Purchase of the SKU, or a
     * null list when sku is null.
     */
    private fun PlanetDestroyActivity.buy(sku: String?, code: Int = BillingResponseCode.OK) {
        onPurchasesUpdated(BillingResult(code), sku?.let { mutableListOf(Purchase(it)) })
    }

    @Test
    fun planetsStoreSellsAPackForCoinsAndUndoGivesThemBack() {
        val game = launchGame("COINS" to 300, "PLANETS" to 5).get()
        game.click(R.id.planetsLayout)
        // Row 0 is 5 planets for 250 coins, so planets go from 5 to 10 and coins from 300 to 50.
        latestDialog()!!.clickRow(0)
        assertEquals(10, prefs().getInt("PLANETS", 0))
        assertEquals(50, prefs().getInt("COINS", 0))
        assertEquals("10", game.text(R.id.planetsTextView))
        waitUntil { game.snackbarText() == game.getString(R.string.planets_purchased, 5) }
        // The snackbar's undo puts both counts back.
        game.clickSnackbarAction()
        assertEquals(5, prefs().getInt("PLANETS", 0))
        assertEquals(300, prefs().getInt("COINS", 0))
    }

    @Test
    fun tooFewCoinsForPlanetsSpendsNothingAndOffersTheCoinsStore() {
        // 249 is one coin short of the 250 pack.
        val game = launchGame("COINS" to 249).get()
        game.click(R.id.planetsLayout)
        assertTrue(latestDialog() is PlanetsStoreDialog)
        latestDialog()!!.clickRow(0)
        assertEquals(249, GameCompanionObject.coins)
        // With no saved value the game starts with 5 planets, and that count does not change.
        assertEquals(5, GameCompanionObject.planets)
        waitUntil { game.snackbarText() == game.getString(R.string.insufficient_coins) }
        // The insufficient coins snackbar's action opens the coin store.
        game.clickSnackbarAction()
        assertTrue(latestDialog() is CoinsStoreDialog)
    }

    @Test
    fun scoreFactorStoreAddsOneForAThousandCoinsAndUndoGivesThemBack() {
        val game = launchGame("COINS" to 1500).get()
        game.click(R.id.scoreFactorTextView)
        // One step of factor costs 1000 coins, so x1 becomes x2 and 1500 becomes 500.
        latestDialog()!!.findViewById<View>(R.id.multiplierCost).performClick()
        assertEquals(2, prefs().getInt("SCORE_FACTOR", 0))
        assertEquals(500, prefs().getInt("COINS", 0))
        assertEquals("x2", game.text(R.id.scoreFactorTextView))
        waitUntil { game.snackbarText() != null }
        game.clickSnackbarAction()
        assertEquals(1, prefs().getInt("SCORE_FACTOR", 0))
        assertEquals(1500, prefs().getInt("COINS", 0))
    }

    @Test
    fun tooFewCoinsForTheScoreFactorSpendsNothing() {
        // 999 is one short of the 1000 price, so the factor and the coins stay as they were.
        val game = launchGame("COINS" to 999).get()
        game.click(R.id.scoreFactorTextView)
        assertTrue(latestDialog() is ScoreFactorStoreDialog)
        latestDialog()!!.findViewById<View>(R.id.multiplierCost).performClick()
        assertEquals(1, GameCompanionObject.scoreFactor)
        assertEquals(999, GameCompanionObject.coins)
        waitUntil { game.snackbarText() == game.getString(R.string.insufficient_coins) }
    }

    @Test
    fun coinsStoreListsTheSixPacksAndATapEndsUnpaid() {
        val game = launchGame("COINS" to 150).get()
        game.click(R.id.coinsLayout)
        val store = latestDialog()!!
        assertEquals(6, store.findViewById<RecyclerView>(R.id.itemsRecyclerView).adapter!!.itemCount)
        assertEquals(View.VISIBLE, store.findViewById<View>(R.id.removeAdsMessage).visibility)
        // Row 1 is the 1000 coin pack. Tapping it closes the dialog and starts its flow, which
        // ends unpaid, so coins stay at 150.
        store.clickRow(1)
        assertFalse(store.isShowing)
        // billingFlows splits "Billing flow for purchase_1000_coins ends unpaid" at spaces and
        // takes word 3 as the SKU.
        waitUntil { billingFlows() == listOf("purchase_1000_coins") }
        assertEquals(150, GameCompanionObject.coins)
        assertEquals("150", game.text(R.id.coinsTextView))
    }

    @Test
    fun aCoinPackPurchaseAddsItsCoinsAndRemovesAds() {
        val game = launchGame("COINS" to 150).get()
        // A 2500 pack on top of 150 makes 2650, shown as 2.65K, and this pack also turns ads off
        // and hides the remove ads button.
        game.buy("purchase_2500_coins")
        assertEquals(2650, prefs().getInt("COINS", 0))
        assertFalse(prefs().getBoolean("SHOW_ADS", true))
        assertEquals(View.GONE, game.findViewById<View>(R.id.button_remove_ads).visibility)
        assertEquals("2.65K", game.text(R.id.coinsTextView))
    }

    @Test
    fun purchasesOfEachKindAndTheirFailurePath() {
        val game = launchGame("COINS" to 0, "PLANETS" to 5).get()
        // A cancelled result changes nothing.
        game.buy("purchase_starter_pack", BillingResponseCode.USER_CANCELED)
        assertEquals(0, GameCompanionObject.coins)
        assertTrue(prefs().getBoolean("SHOW_ADS", true))
        game.buy("remove_ads")
        assertFalse(prefs().getBoolean("SHOW_ADS", true))
        assertEquals(View.GONE, game.findViewById<View>(R.id.button_remove_ads).visibility)
        // The starter pack adds 1000 coins, 50 planets and 3 to the factor: 0 becomes 1000, 5
        // becomes 55 and 1 becomes 4.
        game.buy("purchase_starter_pack")
        assertEquals(1000, prefs().getInt("COINS", 0))
        assertEquals(55, prefs().getInt("PLANETS", 0))
        assertEquals(4, prefs().getInt("SCORE_FACTOR", 0))
        // An OK result with a null list still adds coins, so 1000 becomes 51000.
        game.buy(null)
        assertEquals(51000, prefs().getInt("COINS", 0))
    }

    @Test
    fun removeAdsStartsItsBillingFlow() {
        launchGame().get().click(R.id.button_remove_ads)
        waitUntil { billingFlows() == listOf("remove_ads") }
    }

    @Test
    fun starterPackOfferShowsItsContentsAndPriceAndBuyStartsItsFlow() {
        val game = launchGame().get()
        game.click(R.id.offerLayout)
        val offer = latestDialog() as StarterPackDialog
        // The offer lists +1000 coins, +50 planets, a x3 factor and its price.
        assertEquals("+1000", offer.findViewById<TextView>(R.id.coinsQuantityTextView).text)
        assertEquals("+50", offer.findViewById<TextView>(R.id.planetsQuantityTextView).text)
        assertEquals("x3", offer.findViewById<TextView>(R.id.scoreFactorQuantityTextView).text)
        assertEquals("Buy \$2.99", offer.findViewById<TextView>(R.id.purchaseButton).text)
        // Buy closes the offer and starts the starter pack flow.
        offer.findViewById<View>(R.id.purchaseButton).performClick()
        assertFalse(offer.isShowing)
        waitUntil { billingFlows() == listOf("purchase_starter_pack") }
    }

    @Test
    fun reviveWithAdsFallsBackToTheDialogWhileNoRewardedAdIsLoaded() {
        val game = launchGame().get()
        // With ads on and no rewarded ad loaded, revive opens the revive dialog.
        game.click(R.id.button_revive)
        assertTrue(latestDialog() is ReviveDialog && latestDialog()!!.isShowing)
    }

    @Test
    fun reviveWithoutAdsCostsFiftyCoinsAndGoesOnPlaying() {
        val game = launchGame("SHOW_ADS" to false, "COINS" to 150).get()
        game.click(R.id.button_revive)
        // Without ads, revive costs 50 coins, so 150 becomes 100 and the round goes on.
        latestDialog()!!.findViewById<View>(R.id.reviveButton).performClick()
        assertEquals(100, prefs().getInt("COINS", 0))
        assertTrue(GameCompanionObject.playing)
        assertEquals(View.VISIBLE, game.findViewById<View>(R.id.playingToolbar).visibility)
    }

    @Test
    fun reviveWithTooFewCoinsSpendsNothing() {
        val game = launchGame("SHOW_ADS" to false, "COINS" to 49).get()
        game.click(R.id.button_revive)
        // 49 is one coin short of 50, so no coins are spent, no round starts and an insufficient
        // coins snackbar appears.
        latestDialog()!!.findViewById<View>(R.id.reviveButton).performClick()
        assertEquals(49, GameCompanionObject.coins)
        assertFalse(GameCompanionObject.playing)
        waitUntil { game.snackbarText() == game.getString(R.string.insufficient_coins) }
    }
}
