/*
 * Lists the coin packs held in GameCompanionObject.listOfCoinStoreItems and lets the player buy
 * one. The remove-ads message is visible only while the stored SHOW_ADS flag is true; the flag
 * defaults to DEFAULT_SHOW_ADS. Tapping a pack closes the dialog and passes its SKU details to
 * startBillingFlow. The activity given must be a PlanetDestroyActivity, or the cast throws on
 * click.
 */
package com.peldevo.apps.planetdestroy.coins_store

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.peldevo.apps.planetdestroy.DEFAULT_SHOW_ADS
import com.peldevo.apps.planetdestroy.DESTROY_THE_PLANETS_PREFERENCES
import com.peldevo.apps.planetdestroy.GameCompanionObject
import com.peldevo.apps.planetdestroy.PlanetDestroyActivity
import com.peldevo.apps.planetdestroy.R
import com.peldevo.apps.planetdestroy.SHOW_ADS

class CoinsStoreDialog(var activity: Activity) : Dialog(activity, R.style.StoreDialogCustom) {
    private val prefs = activity.getSharedPreferences(DESTROY_THE_PLANETS_PREFERENCES, Context.MODE_PRIVATE)
    private lateinit var itemsRecyclerView: RecyclerView
    private lateinit var removeAdsMessage: AppCompatTextView
    var adapter: CoinStoreAdapter = CoinStoreAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // no title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.coins_store_dialog)
        itemsRecyclerView = findViewById(R.id.itemsRecyclerView)
        removeAdsMessage = findViewById(R.id.removeAdsMessage)
        if (prefs.getBoolean(SHOW_ADS, DEFAULT_SHOW_ADS)) {
            removeAdsMessage.visibility = View.VISIBLE
        } else {
            removeAdsMessage.visibility = View.GONE
        }
        adapter.data = GameCompanionObject.listOfCoinStoreItems
        itemsRecyclerView.adapter = adapter
        adapter.onItemClick = {
            dismiss()
            (activity as PlanetDestroyActivity).startBillingFlow(it.skuDetails)
        }
    }
}
