/*
 * Base RecyclerView adapter that keeps one optional item-click listener for subclasses to read
 * back through onItemClickListener, and uses each item's position as its id. It also implements
 * the AdapterView click callbacks; the long-click one returns true.
 */
package com.cyvivio.app.base.recycler

import android.content.Context
import android.view.View
import android.widget.AdapterView

import androidx.recyclerview.widget.RecyclerView

abstract class ClickableAdapter<VH : RecyclerView.ViewHolder>(context: Context)
	: RecyclerView.Adapter<RecyclerView.ViewHolder>(),
	AdapterView.OnItemClickListener,
	AdapterView.OnItemLongClickListener {

	private var itemClickListener: AdapterView.OnItemClickListener? = null

	/**
	 * Replaces any earlier listener, because only one is held at a time.
	 */
	fun setOnItemClickListener(listener: AdapterView.OnItemClickListener) {
		itemClickListener = listener
	}

	val onItemClickListener: AdapterView.OnItemClickListener?
		get() = itemClickListener

	/**
	 * Ids follow positions, so an item's id changes when items shift; e.g. inserting at 0 moves
	 * the item at position 3 to id 4.
	 */
	override fun getItemId(position: Int): Long = position.toLong()

	override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
	}

	override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
		return true
	}
}
