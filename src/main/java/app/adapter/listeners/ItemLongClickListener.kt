/*
 * Forwards a long press on a whole item view to the binder given at construction and returns that
 * binder's answer, so the binder decides whether the press is consumed.
 */
package app.adapter.listeners

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseBinderAdapter
import com.chad.library.adapter.base.binder.BaseItemBinder
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Long click listener for item views.
 */

class ItemLongClickListener : View.OnLongClickListener {

    val adapter: BaseBinderAdapter
    val holder: BaseViewHolder
    /**
     * Held already cast, so no view-type lookup happens on each press.
     */
    val binder: BaseItemBinder<Any, BaseViewHolder>

    constructor(adapter:BaseBinderAdapter, holder:BaseViewHolder, binder:BaseItemBinder<Any, BaseViewHolder>) {
            this.adapter = adapter
            this.holder = holder
            this.binder = binder
    }

    override fun onLongClick(v: View): Boolean {
        val position = holder.getAdapterPosition()
        if (position == RecyclerView.NO_POSITION) {
            // A holder without a position returns false, which leaves the long press unconsumed.
            return false
        }
        // The item is looked up and handed on; a stale position fails here.
        val item = adapter.data[position]
        return binder.onLongClick(holder, v, item, position)
    }
}
