/*
 * Shows a list of strings as centred, 40 dp high TextViews built in code, highlighting the row
 * whose position equals the value from the selected provider. Every row gets the same click
 * listener and carries its position as its tag, so the listener tells rows apart by reading the
 * tag. The adapter never changes the selection itself. It re-reads the provider on each bind, so
 * the caller must update the value and refresh the list for the highlight to move.
 */
package com.cyvivio.app.main.market.feature.aistrategy

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.bus.callback.ValueProvider
import app.util2.ViewUtils
import com.cyvivio.app.base.recycler.ItemRenderer
import com.cyvivio.app.base.recycler.SimpleListAdapter
import com.cyvivio.app.base.recycler.SparseViewHolder
import dz.astock.shiji.R

class TextChoiceAdapter(
    context: Context,
    items: List<String>,
    selected: ValueProvider<Int>?,
    listener: View.OnClickListener?
) :
    SimpleListAdapter<String>(
        context,
        items,
        object : ItemRenderer<String?> {
            /**
             * No layout file is inflated; the text size of 16 is in sp, and the height is
             * converted from 40 dp to pixels.
             */
            override fun createView(parent: ViewGroup, viewType: Int): View {
                val big = TextView(context)
                big.textSize = 16f
                val big_lp: ViewGroup.LayoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewUtils.dpToPx(context, 40f)
                )
                big.setLayoutParams(big_lp)
                big.gravity = Gravity.CENTER
                return big
            }

            override fun bindView(h: SparseViewHolder?, item: String?, position: Int) {
                val big = h!!.itemView as TextView
                big.text = item
                // The tag is overwritten on every bind, so a recycled view always reports its
                // current position.
                big.tag = position
                big.setOnClickListener(listener)
                // 未提供选中值时默认选中第一项
                val selectedValue = selected?.get() ?: 0
                // A null provider or null value highlights position 0. For example, if the
                // provider returns 2, the third row gets the checked colours and all others the
                // normal ones. Both branches set text and background colours, so a recycled view
                // never keeps the previous highlight.
                if (position == selectedValue) {
                    big.setTextColor(
                        ViewUtils.getThemeColor(
                            context,
                            R.attr.big_order_recycle_item_title_checked
                        )
                    )
                    big.setBackgroundColor(
                        ViewUtils.getThemeColor(
                            context,
                            R.attr.big_order_recycle_item_bg_checked
                        )
                    )
                } else {
                    big.setTextColor(
                        ViewUtils.getThemeColor(
                            context,
                            R.attr.big_order_recycle_item_title_normal
                        )
                    )
                    big.setBackgroundColor(
                        ViewUtils.getThemeColor(
                            context,
                            R.attr.big_order_recycle_item_bg_normal
                        )
                    )
                }
            }
        }
    )
