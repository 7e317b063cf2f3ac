/*
 * Sells a single revive: the message shows REVIVE_PRICE, and a tap on the button either shows the
 * activity's insufficient-coins snackbar or pays for and triggers the revive through saveData.
 * Coins live in the shared GameCompanionObject and are saved to the game preferences. The dialog
 * closes in both cases, and unlike the planet shop it offers no undo.
 */
package com.peldevo.apps.planetdestroy.revive

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import androidx.appcompat.widget.AppCompatTextView
import com.peldevo.apps.planetdestroy.COINS
import com.peldevo.apps.planetdestroy.DESTROY_THE_PLANETS_PREFERENCES
import com.peldevo.apps.planetdestroy.GameCompanionObject
import com.peldevo.apps.planetdestroy.PlanetDestroyActivity
import com.peldevo.apps.planetdestroy.R
import com.peldevo.apps.planetdestroy.REVIVE_PRICE
import com.peldevo.apps.planetdestroy.showInsufficientCoinsSnackbar

class ReviveDialog(private val activity: PlanetDestroyActivity) : Dialog(activity, R.style.StoreDialogCustom)  {
    private lateinit var reviveButton: AppCompatTextView
    private lateinit var reviveMessageTextView: AppCompatTextView
    /**
     * It uses the same preferences file and COINS key as the store dialogs, so all of them write
     * one stored coin count.
     */
    private val prefs =
        activity.getSharedPreferences(DESTROY_THE_PLANETS_PREFERENCES, Context.MODE_PRIVATE)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.revive_dialog)
        reviveButton = findViewById(R.id.reviveButton)
        reviveMessageTextView = findViewById(R.id.reviveMessageTextView)

        // A revive costs REVIVE_PRICE coins
        reviveMessageTextView.text = activity.getString(
            R.string.revive_message,
            REVIVE_PRICE
        )

        // With exactly REVIVE_PRICE coins the revive still goes through and leaves 0.
        reviveButton.setOnClickListener {
            if(GameCompanionObject.coins < REVIVE_PRICE) {
                activity.showInsufficientCoinsSnackbar()
            }
            else {
                saveData()
            }
            // This runs after either branch, so a tap without enough coins also closes the dialog
            // while the snackbar shows on the activity.
            dismiss()
        }
    }
    /**
     * Called only when coins are at least REVIVE_PRICE, so the deduction cannot go negative. Coins
     * are saved before the home title refresh and revive run.
     */
    private fun saveData(){
        GameCompanionObject.coins -= REVIVE_PRICE
        prefs.edit()
            .putInt( COINS, GameCompanionObject.coins)
            .apply()
        activity.updateHomeTitle(GameCompanionObject.best_score)
        activity.revive()
    }
}
