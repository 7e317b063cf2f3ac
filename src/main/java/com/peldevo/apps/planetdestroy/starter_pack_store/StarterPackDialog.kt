/*
 * Shows a store dialog for the starter pack held in GameCompanionObject.starterPackItem. onCreate
 * inflates the layout, fills the price, coin, planet and score factor texts, and shows the
 * remove-ads message only while the SHOW_ADS preference is true. Tapping the purchase button
 * closes the dialog and passes the SkuDetails to the host activity's billing flow. If the item or
 * its SkuDetails is null, the dialog dismisses itself without wiring the button.
 */
package com.peldevo.apps.planetdestroy.starter_pack_store

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.appcompat.widget.AppCompatTextView
import com.android.billingclient.api.SkuDetails
import com.peldevo.apps.planetdestroy.DEFAULT_SHOW_ADS
import com.peldevo.apps.planetdestroy.DESTROY_THE_PLANETS_PREFERENCES
import com.peldevo.apps.planetdestroy.GameCompanionObject
import com.peldevo.apps.planetdestroy.PlanetDestroyActivity
import com.peldevo.apps.planetdestroy.R
import com.peldevo.apps.planetdestroy.SHOW_ADS

class StarterPackDialog (val activity: Activity) : Dialog(activity,R.style.StoreDialogCustom) {

    private val prefs: SharedPreferences = activity.getSharedPreferences(DESTROY_THE_PLANETS_PREFERENCES, Context.MODE_PRIVATE)

    /**
     * These views are assigned only when a starter pack item exists, so reading them on the
     * dismiss path would throw UninitializedPropertyAccessException.
     */
    private lateinit var removeAdsMessage : AppCompatTextView
    private lateinit var coinsQuantityTextView : AppCompatTextView
    private lateinit var planetsQuantityTextView : AppCompatTextView
    private lateinit var scoreFactorQuantityTextView : AppCompatTextView
    private lateinit var purchaseButton : AppCompatTextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.starter_pack_store_dialog)

        val starter_pack_item = GameCompanionObject.starterPackItem

        if(starter_pack_item != null) {

            removeAdsMessage = findViewById(R.id.removeAdsMessage)
            coinsQuantityTextView = findViewById(R.id.coinsQuantityTextView)
            planetsQuantityTextView = findViewById(R.id.planetsQuantityTextView)
            scoreFactorQuantityTextView = findViewById(R.id.scoreFactorQuantityTextView)
            purchaseButton = findViewById(R.id.purchaseButton)

            val skuDetails: SkuDetails? = starter_pack_item.skuDetails

            if (skuDetails != null) {

                // The price string comes from SkuDetails and fills the placeholder in
                // R.string.buy.
                purchaseButton.text = activity.getString(R.string.buy, skuDetails.price)
                coinsQuantityTextView.text = activity.getString(R.string.add, starter_pack_item.coinsQuantity)
                planetsQuantityTextView.text = activity.getString(R.string.add, starter_pack_item.planetsQuantity)
                scoreFactorQuantityTextView.text = activity.getString(R.string.multiply, starter_pack_item.scoreFactor)

                // When the preference has never been written, DEFAULT_SHOW_ADS decides.
                if (prefs.getBoolean(SHOW_ADS, DEFAULT_SHOW_ADS)) {
                    removeAdsMessage.visibility = View.VISIBLE
                } else {
                    removeAdsMessage.visibility = View.GONE
                }

                purchaseButton.setOnClickListener {
                    // The cast requires the host to be a PlanetDestroyActivity; any other Activity
                    // throws ClassCastException.
                    dismiss()
                    (activity as PlanetDestroyActivity).startBillingFlow(skuDetails)
                }

            } else {
                // Without SkuDetails there is no price to show, so the dialog closes at once.
                dismiss()
            }

        } else {
            dismiss()
        }

    }

}
