/*
 * Shows strategy names in a full-width, three-column grid under a tab-shaped header, and
 * highlights and underlines the entry equal to selected. onCreate drops empty names, binds the
 * grid, wires the taps, and keeps the content invisible until a posted runnable has pushed the
 * header down by topMargin pixels. Tapping an entry reports its text and position to listener and
 * closes the dialog, while tapping the surrounding layout only closes it. setupWindow pins the
 * window to the top-left corner with a transparent, unpadded background.
 */
package com.cyvivio.app.main.market.feature.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback.TypedResponseListener
import app.util2.ViewUtils
import com.cyvivio.app.base.recycler.ColorDividerDecoration
import com.cyvivio.app.base.recycler.SimpleRecyclerAdapter
import com.cyvivio.app.widget.TriangleWidget
import com.cyvivio.app.widget.UnderlineTextView
import dz.astock.shiji.R

class SjStrategyPoolsDialog(
    context: Context,
    topMargin: Int,
    items: Array<String>,
    selected: String?,
    listener: TypedResponseListener<String>?)
    : Dialog(context) {
    private val items: Array<String> = items
    /**
     * A pixel value applied as the header's top margin after layout is posted.
     */
    val topMargin: Int = topMargin
    val selected: String? = selected
    val listener: TypedResponseListener<String>? = listener

    private var tabWidget: TriangleWidget? = null
    private var recyclerView: RecyclerView? = null

    private fun setupWindow() {
        window?.let {
            it.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            val metrics = context.resources.displayMetrics
            val wlp = it.attributes
            // Only the width is forced, to the full display width; the height keeps whatever the
            // attributes already hold.
            wlp.width = metrics.widthPixels
            it.setGravity(Gravity.START or Gravity.TOP)//gravity放到左上角
            it.attributes = wlp
            it.decorView.setBackgroundColor(Color.TRANSPARENT)
            // With zero padding and a transparent background, the content can reach the screen
            // edges.
            it.decorView.setPadding(0, 0, 0, 0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_sj_strategy_list)
        val padding = ViewUtils.dpToPx(context,1f)
        val dividerColor = ViewUtils.getThemeColor(context, R.attr.strategy_ai_dialog_item_divide)
        val dividerDecoration =  ColorDividerDecoration(dividerColor,0,0,padding,padding)
        tabWidget = findViewById(R.id.top_tab_id)
        recyclerView = findViewById<RecyclerView>(R.id.recycle_view_id).apply {
            layoutManager = GridLayoutManager(context, 3)
            addItemDecoration(dividerDecoration)
        }

        // The header uses the same colour as an unselected cell.
        tabWidget!!.setColorAndShape(ViewUtils.getThemeColor(context, R.attr.strategy_ai_dialog_item_default_bg) ,0)

        // Positions reported to listener refer to this filtered list. For items ["A", "", "B"],
        // tapping B gives position 1.
        val list = ArrayList<String>()
        for (item in items){
            if (!item.isNullOrEmpty()){
                list.add(item)
            }
        }
        val adapter = object : SimpleRecyclerAdapter<String>(context, R.layout.dialog_sj_strategy_list_item, list, {
            view, data, i ->
            val clayout = view.findViewById<View>(R.id.item_utv_layout_id)
            val utvtv = view.findViewById<UnderlineTextView>(R.id.item_utv_id)

            // Selection is matched by string equality. A null selected highlights nothing, and
            // duplicate names are all highlighted.
            val cId = if (data == selected) R.attr.strategy_ai_dialog_item_checked_bg else R.attr.strategy_ai_dialog_item_default_bg
            val tTv = if (data == selected) R.attr.strategy_ai_dialog_text_checked else R.attr.strategy_ai_dialog_text
            val colorId = ViewUtils.getThemeColor(context, cId)
            val textColor = ViewUtils.getThemeColor(context, tTv)

            clayout.setBackgroundColor(colorId)
            utvtv.text = data
            utvtv.setTextColor(textColor)
            utvtv.setUnderlineVisible(data == selected)
        }){}
        recyclerView!!.adapter = adapter
        adapter.setOnItemClickListener(object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                listener?.onResponse(list[position], position, "")
                // The dialog closes after the listener returns.
                dismiss()
            }

        })

        val mainLayout = findViewById<View>(R.id.sj_dialog_layout_id)
        // Stays hidden so the header is never drawn at its unshifted position.
        mainLayout.visibility = View.INVISIBLE

        mainLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        setCancelable(true)

        // Called after setContentView, so the window attributes are applied once the content
        // exists.
        setupWindow()
        Handler(Looper.getMainLooper()).post(object : Runnable{
            override fun run() {
                // The cast requires the header's parent in the layout to be a ConstraintLayout.
                val params = tabWidget!!.layoutParams as ConstraintLayout.LayoutParams
                params.topMargin = topMargin
                tabWidget!!.layoutParams = params
                mainLayout.visibility = View.VISIBLE
            }

        })

    }



}
