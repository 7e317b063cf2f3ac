/*
 * Fills each falling-star reward row with its amount and its icon. The amount is formatted through
 * the falling_star_quantity string. The icon is loaded from the item's drawable resource id with
 * AppCompatResources, so vector drawables also load on older platforms.
 */
package com.peldevo.apps.planetdestroy.falling_stars

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.peldevo.apps.planetdestroy.BaseAdapter
import com.peldevo.apps.planetdestroy.R

class FallingStarsAdapter : BaseAdapter<FallingStarItem>() {
    override val layoutResource: Int
        get() = R.layout.falling_stars_item

    override fun bind(itemView: View, item: FallingStarItem, position: Int) {
        itemView.findViewById<TextView>(R.id.quantityTextView).text = itemView.context.getString(R.string.falling_star_quantity, item.quantity)
        itemView.findViewById<ImageView>(R.id.rewardImageView).setImageDrawable(AppCompatResources.getDrawable(itemView.context, item.icon))
    }
}
