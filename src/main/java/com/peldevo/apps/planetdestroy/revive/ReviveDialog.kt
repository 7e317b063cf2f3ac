package com.peldevo.apps.planetdestroy.revive

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import androidx.appcompat.widget.AppCompatTextView
import com.peldevo.apps.planetdestroy.GameCompanionObject
import com.peldevo.apps.planetdestroy.PlanetDestroyActivity
import com.peldevo.apps.planetdestroy.R
import com.peldevo.apps.planetdestroy.showInsufficientCoinsSnackbar

class ReviveDialog(private val activity: PlanetDestroyActivity) : Dialog(activity, R.style.StoreDialogCustom)  {
    private lateinit var reviveButton: AppCompatTextView
    private lateinit var reviveMessageTextView: AppCompatTextView
    private val prefs =
        activity.getSharedPreferences("DESTROY_THE_PLANETS_PREFERENCES", Context.MODE_PRIVATE)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.revive_dialog)
        reviveButton = findViewById(R.id.reviveButton)
        reviveMessageTextView = findViewById(R.id.reviveMessageTextView)

        // A revive costs 50 coins
        reviveMessageTextView.text = activity.getString(
            R.string.revive_message,
            50
        )

        // The cost of 50 also appears in the message and in saveData(), so all three must change
        // together.
        reviveButton.setOnClickListener {
            if(GameCompanionObject.coins < 50) {
                activity.showInsufficientCoinsSnackbar()
            }
            else {
                saveData()
            }
            // Closes on both outcomes. Revive only happens through saveData().
            dismiss()
        }
    }
    /**
     * Called only when coins are at least 50, so the deduction cannot go negative. Coins are saved
     * before the home title refresh and revive run.
     */
    private fun saveData(){
        GameCompanionObject.coins -= 50
        prefs.edit()
            .putInt( "COINS", GameCompanionObject.coins)
            .apply()
        activity.updateHomeTitle(GameCompanionObject.best_score)
        activity.revive()
    }
}
