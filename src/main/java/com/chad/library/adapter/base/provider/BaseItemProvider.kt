package com.chad.library.adapter.base.provider

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import app.adapter.listeners.NetUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Click and long-click id lists are created on first access without locking, so they should be
 * used from one thread only.
 */
abstract class BaseItemProvider<T> {
    val clickViewIds: ArrayList<Int> by lazy(LazyThreadSafetyMode.NONE) { arrayListOf<Int>() }
    val longClickViewIds: ArrayList<Int> by lazy(LazyThreadSafetyMode.NONE) { arrayListOf<Int>() }
    @LayoutRes
    abstract fun c(): Int

    // The context is received but not kept.
    fun a(context: Context) {}

    /**
     * The default holder inflates the layout id returned by c() into parent.
     */
    open fun a(parent: ViewGroup): BaseViewHolder = BaseViewHolder(NetUtils.getItemView(parent, c()))

    open fun a(viewHolder: BaseViewHolder) {}

    abstract fun a(helper: BaseViewHolder, item: T)

    open fun a(helper: BaseViewHolder, payloads: List<*>) {}

    open fun a(helper: BaseViewHolder, view: View) {}

    open fun b(helper: BaseViewHolder, view: View) = false

    open fun c(helper: BaseViewHolder, view: View) {}

    open fun d(helper: BaseViewHolder, view: View) = false
}
