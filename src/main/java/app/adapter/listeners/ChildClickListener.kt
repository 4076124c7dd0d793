package app.adapter.listeners

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseBinderAdapter
import com.chad.library.adapter.base.binder.BaseItemBinder
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Click listener for child views (ui components in item).
 */

class ChildClickListener : View.OnClickListener {

    val adapter: BaseBinderAdapter
    val holder: BaseViewHolder

    constructor(adapter:BaseBinderAdapter, holder:BaseViewHolder) {
        this.adapter = adapter
        this.holder = holder
    }

    override fun onClick(v: View) {
        val position = holder.getAdapterPosition()
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        val itemViewType = holder.getItemViewType()
        // The binder is looked up from the holder's view type at click time, so one listener class
        // serves child views of every item type the adapter has registered.
        val binder = adapter.getItemBinder(itemViewType) as BaseItemBinder<Any,BaseViewHolder>
        // The item is looked up and handed on; a stale position fails here.
        val item = adapter.data[position]
        binder.onChildClick(holder, v, item, position)
    }
}
