/*
 * Base for a provider that creates and binds one kind of list row. Subclasses supply the layout id
 * and convert, while the open hooks for holder creation, payload binding and clicks do nothing or
 * return false by default.
 */
package com.chad.library.adapter.base.provider

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import app.adapter.listeners.NetUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class BaseItemProvider<T> {
    /**
     * LazyThreadSafetyMode.NONE skips locking, so first access to these lists must come from a
     * single thread.
     */
    val clickViewIds: ArrayList<Int> by lazy(LazyThreadSafetyMode.NONE) { arrayListOf<Int>() }
    val longClickViewIds: ArrayList<Int> by lazy(LazyThreadSafetyMode.NONE) { arrayListOf<Int>() }
    @LayoutRes
    abstract fun getLayoutId(): Int

    // The context is received but not kept.
    fun setContext(context: Context) {}

    /**
     * The default holder inflates the layout id returned by getLayoutId() into parent.
     */
    open fun onCreateViewHolder(parent: ViewGroup): BaseViewHolder = BaseViewHolder(NetUtils.getItemView(parent, getLayoutId()))

    open fun onViewHolderCreated(viewHolder: BaseViewHolder) {}

    abstract fun convert(helper: BaseViewHolder, item: T)

    open fun convert(helper: BaseViewHolder, payloads: List<*>) {}

    open fun onClick(helper: BaseViewHolder, view: View) {}

    /**
     * Returning false reports the long click as not consumed.
     */
    open fun onLongClick(helper: BaseViewHolder, view: View) = false

    open fun onChildClick(helper: BaseViewHolder, view: View) {}

    open fun onChildLongClick(helper: BaseViewHolder, view: View) = false
}
