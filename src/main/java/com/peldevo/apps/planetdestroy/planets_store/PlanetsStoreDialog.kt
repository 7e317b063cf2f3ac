/*
 * Runs the planet shop: six fixed bundles are listed through PlanetStoreAdapter, and a tap on one
 * pays for it from the shared GameCompanionObject coins. A purchase changes the planets and coins
 * counters first. saveData then writes both to the game preferences and refreshes the activity's
 * title, and an undo snackbar and an analytics event follow. The undo action reverses the same two
 * counters and saves again. The activity must be a PlanetDestroyActivity, because the purchase
 * path and saveData both cast to it.
 */
package com.peldevo.apps.planetdestroy.planets_store

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.peldevo.apps.planetdestroy.COINS
import com.peldevo.apps.planetdestroy.DESTROY_THE_PLANETS_PREFERENCES
import com.peldevo.apps.planetdestroy.GameCompanionObject
import com.peldevo.apps.planetdestroy.PLANETS
import com.peldevo.apps.planetdestroy.PlanetDestroyActivity
import com.peldevo.apps.planetdestroy.R
import com.peldevo.apps.planetdestroy.showInsufficientCoinsSnackbar

class PlanetsStoreDialog(var activity: Activity) : Dialog(activity, R.style.StoreDialogCustom)  {
    private lateinit var itemsRecyclerView: RecyclerView
    private val prefs =
        activity.getSharedPreferences(DESTROY_THE_PLANETS_PREFERENCES, Context.MODE_PRIVATE)

    var adapter = PlanetStoreAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.planets_store_dialog)
        itemsRecyclerView = findViewById(R.id.itemsRecyclerView)

        // Each bundle is quantity then price, and bigger bundles cost less per planet: 5 for 250
        // is 50 each, while 200 for 7200 is 36 each.
        val items = listOf(
            PlanetStoreItem(5,250),
            PlanetStoreItem(10,475),
            PlanetStoreItem(20,900),
            PlanetStoreItem(50,2000),
            PlanetStoreItem(100,3800),
            PlanetStoreItem(200,7200)
        )

        adapter.data = items

        itemsRecyclerView.adapter = adapter
        adapter.onItemClick = {
            if(GameCompanionObject.coins < it.price) {
               activity.showInsufficientCoinsSnackbar()
            }
            else{
                GameCompanionObject.planets += it.quantity
                GameCompanionObject.coins -= it.price
                saveData()
                showUndoPurchaseSnackbar(it)
                (activity as PlanetDestroyActivity).sendSpendVirtualCurrencyAnalyticsEvent(GameCompanionObject.coins)
            }
            dismiss()
        }
    }
    /**
     * apply() writes asynchronously, so the new values are in memory at once and on disk soon
     * after.
     */
    private fun saveData(){
        prefs.edit()
            .putInt( PLANETS, GameCompanionObject.planets)
            .putInt( COINS, GameCompanionObject.coins)
            .apply()
        (activity as PlanetDestroyActivity).updateHomeTitle(GameCompanionObject.best_score)
    }

    /**
     * The snackbar is attached to the activity's space_background view rather than to the dialog,
     * so it stays after dismiss() closes the dialog. Undo gives back the price and removes the
     * planets, so 300 coins minus 250 returns to 300.
     */
    private fun showUndoPurchaseSnackbar(planetStoreItem: PlanetStoreItem) {
        val snackbar = Snackbar.make(activity.findViewById(R.id.space_background), activity.getString(
            R.string.planets_purchased,
            planetStoreItem.quantity
        ), Snackbar.LENGTH_LONG)
            .setActionTextColor(
                ResourcesCompat.getColor(
                    activity.resources,
                    R.color.colorPrimaryLight,
                    null
                )
            )
            .setAction(activity.getString(R.string.undo)) {
                GameCompanionObject.planets -= planetStoreItem.quantity
                GameCompanionObject.coins += planetStoreItem.price
                saveData()
            }
        snackbar.view.background = ResourcesCompat.getDrawable(activity.resources,R.drawable.bottom_primary_button,null)
        snackbar.show()
    }
}
