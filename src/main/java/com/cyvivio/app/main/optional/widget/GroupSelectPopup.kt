/*
 * Shows the groups as a full-width drop-down grid under an anchor view, four items per row, and
 * reports the tapped item. Each call to show builds a new PopupWindow and content view. Tapping
 * the background or the grid dismisses the popup. Tapping an item dismisses it and then passes the
 * item view, whose tag is its list index, to the callback. Item width and margins are sized so
 * that four items fill the screen width.
 */
package com.cyvivio.app.main.optional.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.PopupWindow
import android.widget.TextView
import app.util2.ViewUtils
import com.cyvivio.app.main.optional.entity.NewOptionalGroup
import dz.astock.shiji.R

class GroupSelectPopup {
    private var popupWindow: PopupWindow? = null

    fun show(context: Context, anchorView: View, selectItemPosition: Int, list: List<NewOptionalGroup>,
             callback: View.OnClickListener?) {
        val contentView = LayoutInflater.from(context).inflate(R.layout.popup_all_optional_group, null)
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow?.let {
            it.isFocusable = true
            it.isOutsideTouchable = false
            it.setBackgroundDrawable(ColorDrawable(0))
            it.showAsDropDown(anchorView, 0, 0)
        }
        val gridLayout = contentView.findViewById<GridLayout>(R.id.popup_grid_layout_id)!!
        // Taps on the background area around the items close the popup.
        contentView.findViewById<View>(R.id.popup_bg_id)!!.setOnClickListener { popupWindow?.dismiss() }
        gridLayout.setOnClickListener { popupWindow?.dismiss() }
        if (!list.isNullOrEmpty()) {
            gridLayout.removeAllViews()
            val itemHeight = ViewUtils.dpToPx(context, 30F)
            val screenWidth = context.resources.displayMetrics.widthPixels
            val contentPadding = ViewUtils.dpToPx(context, 38F)
            // Width left for four items after 38dp of margins: on a 1080px screen at density 3,
            // (1080 - 114) / 4 = 241.5, cut to 241px.
            var itemWidth: Float = (screenWidth - contentPadding).toFloat()
            itemWidth /= 4
            val gap = ViewUtils.dpToPx(context, 10F)
            list.forEachIndexed { index, group ->
                val textView = createItemView(context, group)
                // The callback reads the list index from this tag, not the group ID.
                textView.tag = index
                textView.setOnClickListener {
                    popupWindow?.dismiss()
                    callback?.onClick(it)
                }
                // The selectItemPosition argument is compared with the group ID, not with the
                // index.
                textView.isSelected = group.id == selectItemPosition
                val layoutParams = GridLayout.LayoutParams()
                layoutParams.height = itemHeight
                layoutParams.width = itemWidth.toInt()
                layoutParams.bottomMargin = gap
                // Horizontal margins across a row add up to 10 + 6 + 6 + 6 + 10 = 38dp, the same
                // amount taken off before dividing, so a full row spans the screen width.
                when (index % 4) {
                    0 -> {
                        layoutParams.leftMargin = gap
                        layoutParams.rightMargin = ViewUtils.dpToPx(context, 6F)
                    }
                    3 -> {
                        layoutParams.rightMargin = gap
                    }
                    else -> {
                        layoutParams.rightMargin = ViewUtils.dpToPx(context, 6F)
                    }
                }
                gridLayout.addView(textView, layoutParams)
            }
        }
    }

    /**
     * Builds a single-line item that is centred and shortened in the middle when too long, with
     * 2dp horizontal padding. It starts unselected until show sets its selected state.
     */
    private fun createItemView(context: Context, group: NewOptionalGroup): TextView {
        val padding = ViewUtils.dpToPx(context, 2F)
        val textView: TextView = TextView(context)
        textView.text = group.name
        textView.textSize = 14F
        textView.setPadding(padding, 0, padding, 0)
        textView.setSingleLine()
        textView.isSelected = false
        textView.gravity = Gravity.CENTER
        textView.ellipsize = TextUtils.TruncateAt.MIDDLE
        textView.setBackgroundResource(R.drawable.selector_all_group_item)
        textView.setTextColor(ViewUtils.getColorStateList(context, R.color.selector_text_all_group_item))
        return textView
    }

}
