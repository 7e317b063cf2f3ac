/*
 * Fills each coin store row: the quantity goes into the quantity string resource as a format
 * argument, and the cost shows the SKU details' price string as the billing library formats it.
 */
package com.peldevo.apps.planetdestroy.coins_store

import android.view.View
import android.widget.TextView
import com.peldevo.apps.planetdestroy.BaseAdapter
import com.peldevo.apps.planetdestroy.R

class CoinStoreAdapter : BaseAdapter<CoinStoreItem>() {
    override val layoutResource: Int
        get() = R.layout.coin_store_item

    override fun bind(itemView: View, item: CoinStoreItem, position: Int) {
        itemView.findViewById<TextView>(R.id.quantityTextView).text = itemView.context.getString(R.string.quantity, item.quantity)
        itemView.findViewById<TextView>(R.id.costTextView).text = item.skuDetails.price
    }
}
