/*
 * Binds each store offer to a row, showing its quantity through a format string and its price as
 * text.
 */
package com.peldevo.apps.planetdestroy.planets_store

import android.view.View
import android.widget.TextView
import com.peldevo.apps.planetdestroy.BaseAdapter
import com.peldevo.apps.planetdestroy.R

class PlanetStoreAdapter : BaseAdapter<PlanetStoreItem>() {
    override val layoutResource = R.layout.planet_store_item
    override fun bind(itemView: View, item: PlanetStoreItem, position: Int) {
        itemView.findViewById<TextView>(R.id.quantityTextView).text = itemView.context
            .getString(R.string.quantity,item.quantity)
        // The price is shown as its bare number, for example 250, with no format resource.
        itemView.findViewById<TextView>(R.id.costTextView).text = item.price.toString()

    }
}
