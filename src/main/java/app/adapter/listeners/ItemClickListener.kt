/*
 * Forwards a click on a whole item view to the binder given at construction, passing the holder,
 * the clicked view, the item from the adapter's data and its position. Clicks on a holder without
 * an adapter position are dropped.
 */
package app.adapter.listeners

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseBinderAdapter
import com.chad.library.adapter.base.binder.BaseItemBinder
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Click listener for item views.
 */

class ItemClickListener : View.OnClickListener {

    val adapter: BaseBinderAdapter
    val holder: BaseViewHolder
    val binder: BaseItemBinder<Any, BaseViewHolder>

    constructor(adapter:BaseBinderAdapter,holder:BaseViewHolder,binder:BaseItemBinder<Any, BaseViewHolder>) {
        this.adapter = adapter
        this.holder = holder
        this.binder = binder
    }

    override fun onClick(v: View) {
        // The position is read at click time, not bind time, so an item moved since binding maps
        // to its current entry.
        val position = holder.getAdapterPosition()
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        // The item is looked up and handed on; a stale position fails here.
        val item = adapter.data[position]
        binder.onClick(holder, v, item, position)
    }
}
