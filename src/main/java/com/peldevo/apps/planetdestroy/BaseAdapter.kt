/*
 * Generic RecyclerView adapter in which subclasses supply only a layout resource and a bind
 * function. The adapter inflates that layout for every holder and routes binding back to the
 * subclass through a lambda. Taps on a row look up the holder's current adapter position and pass
 * it to onItemClick, which fans out to two assignable callbacks.
 */
package com.peldevo.apps.planetdestroy

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter<T : Any>:  RecyclerView.Adapter<BaseAdapter<T>.Holder<T>>() {

    var onItemClick: (T) -> Unit = {}

    var onItemSelected: (T, Int) -> Unit = { _: T, _: Int -> }

    /**
     * Only assigning a new list triggers the full refresh.
     */
    var data: List<T> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder<T> {
        val layout = LayoutInflater.from(parent.context).inflate(layoutResource, parent, false)
        // The lambda forwards to this adapter's abstract bind, so the holder never needs to know
        // the subclass.
        return Holder(layout) { view, item, position -> bind(view, item, position) }
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: Holder<T>, position: Int) {
        holder.render(data[position], position)
    }

    inner class Holder<T>(itemView: View, val bind: (View, T, Int) -> Unit) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                // Ignore clicks on holders no longer bound to a valid item
                if (adapterPosition >= 0 && adapterPosition < data.size) {
                    this@BaseAdapter.onItemClick(adapterPosition, data[adapterPosition])
                }
            }
        }

        fun render(item: T, position: Int) {
            bind(itemView, item, position)
        }
    }

    abstract val layoutResource: Int

    abstract fun bind(itemView: View, item: T, position: Int)

    /**
     * Subclasses can override this to change tap handling; the default calls the item callback
     * first, then the item-and-position callback.
     */
    open fun onItemClick(position: Int, item: T) {
        onItemClick.invoke(item)
        onItemSelected.invoke(item, position)
    }
}
