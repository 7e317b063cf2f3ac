/*
 * Pairs a billing SKU's details with its coin quantity, default zero.
 */
package com.peldevo.apps.planetdestroy.coins_store

import com.android.billingclient.api.SkuDetails

class CoinStoreItem(var skuDetails: SkuDetails,  var quantity: Int = 0) {
}
