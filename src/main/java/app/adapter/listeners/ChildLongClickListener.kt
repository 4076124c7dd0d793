package app.adapter.listeners

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseBinderAdapter
import com.chad.library.adapter.base.binder.BaseItemBinder
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Long click listener for child views (ui components in item).
 */

class ChildLongClickListener : View.OnLongClickListener {

    val adapter: BaseBinderAdapter
    val holder: BaseViewHolder
    constructor(adapter:BaseBinderAdapter, holder:BaseViewHolder) {
        this.adapter = adapter
        this.holder = holder
    }

    override fun onLongClick(v: View): Boolean {
        val position = holder.getAdapterPosition()
        if (position == RecyclerView.NO_POSITION) {
            return false
        }
        val itemViewType = holder.getItemViewType()
        val binder = adapter.getItemBinder(itemViewType) as BaseItemBinder<Any,BaseViewHolder>
        // The item is looked up and handed on; a stale position fails here.
        val item = adapter.data[position]
        // binder.onChildLongClick's answer is returned unchanged: true consumes the long press, false lets it
        // fall through. A holder with no position also returns false, so nothing is consumed then.
        return binder.onChildLongClick(holder, v, item, position)
    }
}
