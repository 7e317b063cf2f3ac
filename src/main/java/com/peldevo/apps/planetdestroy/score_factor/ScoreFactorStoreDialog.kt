/*
 * Sells score multiplier upgrades from a one-item store: each purchase adds 1 to
 * GameCompanionObject.scoreFactor for 1000 coins. The purchase flow mirrors the planet shop. It
 * checks coins, changes the shared counters, saves them and refreshes the home title, then offers
 * undo and sends an analytics event. It keeps its own insufficient-coins snackbar, whose action
 * opens CoinsStoreDialog. The activity must be a PlanetDestroyActivity for the casts in the
 * purchase path and in saveData.
 */
package com.peldevo.apps.planetdestroy.score_factor

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.snackbar.Snackbar
import com.peldevo.apps.planetdestroy.COINS
import com.peldevo.apps.planetdestroy.DESTROY_THE_PLANETS_PREFERENCES
import com.peldevo.apps.planetdestroy.GameCompanionObject
import com.peldevo.apps.planetdestroy.PlanetDestroyActivity
import com.peldevo.apps.planetdestroy.R
import com.peldevo.apps.planetdestroy.SCORE_FACTOR
import com.peldevo.apps.planetdestroy.coins_store.CoinsStoreDialog

class ScoreFactorStoreDialog(var activity: Activity) : Dialog(activity, R.style.StoreDialogCustom) {
    private val prefs =
        activity.getSharedPreferences(DESTROY_THE_PLANETS_PREFERENCES, Context.MODE_PRIVATE)
    private lateinit var currentMultiplier: AppCompatTextView
    private lateinit var multiplierCost: AppCompatTextView
    private lateinit var addCoinsGroup: Group

    /**
     * Quantity 1 at price 1000: each purchase raises the multiplier by one step.
     */
    private val scoreFactorStoreItem = ScoreFactorStoreItem(1,1000)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.score_factor_store_dialog)
        currentMultiplier = findViewById(R.id.currentMultiplier)
        multiplierCost = findViewById(R.id.multiplierCost)

        addCoinsGroup = findViewById(R.id.addCoinsGroup)
        // a Group takes no taps itself, so the views it groups hand theirs on
        addCoinsGroup.referencedIds.forEach { findViewById<View>(it).setOnClickListener { addCoinsGroup.performClick() } }

        currentMultiplier.text = activity.getString(
            R.string.current_score_multiplier,
            GameCompanionObject.scoreFactor
        )
        multiplierCost.text = scoreFactorStoreItem.price.toString()


        // With 1500 coins and a factor of 2, a tap leaves 500 coins and a factor of 3. With 999
        // coins only the snackbar appears.
        addCoinsGroup.setOnClickListener {
            if(GameCompanionObject.coins < scoreFactorStoreItem.price) {
                showInsufficientCoinsSnackbar()
            }
            else{
                GameCompanionObject.scoreFactor += scoreFactorStoreItem.quantity
                GameCompanionObject.coins -= scoreFactorStoreItem.price
                saveData()
                showUndoPurchaseSnackbar(scoreFactorStoreItem)
                (activity as PlanetDestroyActivity).sendSpendVirtualCurrencyAnalyticsEvent(GameCompanionObject.coins)
            }
            // The dialog closes in both branches, and the snackbars are attached to the activity,
            // so they stay visible.
            dismiss()
        }

    }

    /**
     * It is built like the undo snackbar, but its action opens the coin store on the activity so
     * the player can buy more coins.
     */
    private fun showInsufficientCoinsSnackbar() {
        val snackbar = Snackbar.make(activity.findViewById(R.id.space_background), activity.getString(
            R.string.insufficient_coins), Snackbar.LENGTH_LONG)
            .setActionTextColor(
                ResourcesCompat.getColor(
                    activity.resources,
                    R.color.colorPrimaryLight,
                    null
                )
            )
            .setAction(activity.getString(R.string.buy_coins)) {
                CoinsStoreDialog(activity).show()
            }
        snackbar.view.background = ResourcesCompat.getDrawable(activity.resources,R.drawable.bottom_primary_button,null)
        snackbar.show()
    }


    /**
     * Both counters are written in one edit, so factor and coins are saved together, and apply()
     * commits them asynchronously.
     */
    private fun saveData(){
        prefs.edit()
            .putInt( SCORE_FACTOR, GameCompanionObject.scoreFactor)
            .putInt( COINS, GameCompanionObject.coins)
            .apply()
        (activity as PlanetDestroyActivity).updateHomeTitle(GameCompanionObject.best_score)
    }
    /**
     * It takes the bought item, so undo reverses exactly that quantity and price.
     */
    private fun showUndoPurchaseSnackbar(scoreFactorStoreItem: ScoreFactorStoreItem) {
        val snackbar = Snackbar.make(activity.findViewById(R.id.space_background), activity.getString(
            R.string.score_factor_purchased,scoreFactorStoreItem.quantity
        ), Snackbar.LENGTH_LONG)
            .setActionTextColor(
                ResourcesCompat.getColor(
                    activity.resources,
                    R.color.colorPrimaryLight,
                    null
                )
            )
            .setAction(activity.getString(R.string.undo)) {
                // Undo takes off the same step and refunds the same price, for example a factor of
                // 3 back to 2 and 500 coins back to 1500.
                GameCompanionObject.scoreFactor -= scoreFactorStoreItem.quantity
                GameCompanionObject.coins += scoreFactorStoreItem.price
                saveData()
            }
        snackbar.view.background = ResourcesCompat.getDrawable(activity.resources,R.drawable.bottom_primary_button,null)
        snackbar.show()    }
}
