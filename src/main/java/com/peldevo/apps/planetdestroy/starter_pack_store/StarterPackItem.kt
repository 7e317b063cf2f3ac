/*
 * Holds a starter pack's billing details and the rewards the dialog displays.
 */
package com.peldevo.apps.planetdestroy.starter_pack_store

import com.android.billingclient.api.SkuDetails

class StarterPackItem (
    var skuDetails: SkuDetails?,
    val coinsQuantity: Int,
    val planetsQuantity: Int,
    val scoreFactor: Int
)
