/*
 * Generic list adapter that inflates one layout per item, or one chosen per view type, and hands
 * each view, item and position to a shared bind lambda. The caller's items list is changed in
 * place by appendItems and replaceItems, and each change is followed by a full refresh. A trailing
 * footer row of type FOOTER_TYPE is counted only when hasFooter is set and the data size reaches
 * the threshold.
 */
package com.cyvivio.app.base.recycler

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

open class SimpleRecyclerAdapter<T : Any>(
        open val context: Context,
        private val layoutId: Int,
        val items: MutableList<T>,
        open val bindAction: (View, T, Int) -> Unit)
    : ClickableAdapter<SimpleRecyclerAdapter.ItemViewHolder<in T>>(context) {

    private var hasFooter = false
    private var threshold = 10
    private var footerStatus = 0

    companion object {
        const val FOOTER_TYPE = 99999
    }

    fun appendItems(dataList: List<T>){
        items.addAll(dataList)
        notifyDataSetChanged()
    }

    fun replaceItems(dataList: List<T>) {
        items.clear()
        items.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * The footer adds one row past the data; e.g. 12 items with the footer active report 13.
     */
    override fun getItemCount(): Int {
        val size = items.size
        if (hasFooter && reachedThreshold()) {
            return size + 1
        }
        return size
    }

    /**
     * Returns null for any position outside 0 until itemCount.
     */
    fun getItem(position: Int): T? {
        return if (position in 0..(itemCount - 1)) items[position] else null
    }

    open fun getLayoutResId(viewType: Int) = layoutId

    open fun reachedThreshold(): Boolean {
        return dataSize >= threshold
    }

    /**
     * Values of 5 or less fall back to 10; e.g. 5 gives 10 and 6 gives 6.
     */
    fun setThreshold(value: Int) {
        threshold = if (value > 5) value else 10
    }

    open val dataSize: Int
        get() {
            return items.size
        }

    class ItemViewHolder<T : Any>(
            private val rootView: View,
            private val bindAction: (View, T, Int) -> Unit)
        : RecyclerView.ViewHolder(rootView) {
        fun bind(item: T, position: Int) {
            bindAction(rootView, item, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == FOOTER_TYPE) {
            return FooterViewHolder(context)
        } else {
            // A constructor layoutId of 0 means the layout is asked from getLayoutResId per view
            // type; this local shadows the field.
            val layoutId = if (layoutId == 0) getLayoutResId(viewType) else layoutId
            ItemViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false), bindAction)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == FOOTER_TYPE) {
            (holder as FooterViewHolder).setFooterState(footerStatus)
        } else {
            @Suppress("UNCHECKED_CAST")
            (holder as ItemViewHolder<T>).bind(items[position], position)
            // The listener is set again on every bind and captures the position at bind time, and
            // it passes a null parent to the callback.
            holder.itemView.setOnClickListener {
                onItemClickListener?.onItemClick(null, it, position, getItemId(position))
            }
        }
    }

    /**
     * Only the last position can be the footer; e.g. with 12 items and the footer active, position
     * 12 gets FOOTER_TYPE and 0 to 11 get getViewType.
     */
    final override fun getItemViewType(position: Int): Int {
        return when (position + 1) {
            itemCount -> {
                            if (hasFooter && reachedThreshold()) {
                                FOOTER_TYPE
                            } else {
                                getViewType(position)
                            }
                }
            else -> getViewType(position)
        }
    }

    open fun getViewType(position: Int): Int {
        return 0
    }
}
