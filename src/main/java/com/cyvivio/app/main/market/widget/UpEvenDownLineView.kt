/*
 * Draws two BrokenLineRenderers over the same area, one for each UpEvenDown series read from
 * RasieLimit and FallLimit, colored from the theme's up and down attributes. initCharts sets up
 * both the same way apart from colors, and onSizeChanged gives both the full view size. onDraw
 * paints upChart and then downChart, so the second line lies on top. setData turns the list into
 * two string series that share one vertical scale, so the lines can be compared, and then asks for
 * a redraw.
 */
package com.cyvivio.app.main.market.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

import app.util2.ViewUtils
import app.util2.PrintUtils

import com.cyvivio.app.main.market.chart.widget.layer.BrokenLineRenderer
import com.cyvivio.app.main.market.entity.UpEvenDown

import dz.astock.shiji.R

/**
 * 分别绘制涨停和跌停数量两条折线的View
 */
class UpEvenDownLineView : View {

    private var upChart: BrokenLineRenderer? = null
    private var downChart: BrokenLineRenderer? = null

    constructor(context: Context):super(context) {
        initCharts()
    }

    constructor(context: Context, attributeSet: AttributeSet):super(context,attributeSet) {
        initCharts()
    }

    constructor(context: Context, attributeSet: AttributeSet,defStyle:Int):super(context,attributeSet,defStyle){
        initCharts()
    }

    private fun initCharts() {
        val up: Int = ViewUtils.getThemeColor(context, R.attr.up_color)
        val down = ViewUtils.getThemeColor(context, R.attr.down_color)

        upChart = BrokenLineRenderer()

        upChart!!.lineColor = up
        upChart!!.setFillEnabled(true)
        upChart!!.isVisible = true
        upChart!!.setOffset(0)
        upChart!!.setLastValue(3.5f)
        upChart!!.setDataEnabled(false)
        upChart!!.setGradient(up, Color.parseColor("#FFF4F4"), 125)

        downChart = BrokenLineRenderer()

        downChart!!.lineColor = down
        downChart!!.setFillEnabled(true)
        downChart!!.isVisible = true
        downChart!!.setOffset(0)
        downChart!!.setLastValue(3.5f)
        downChart!!.setDataEnabled(false)
        downChart!!.setGradient(down, Color.parseColor("#F7FFF7"), 125)

        // Padding is read only during construction, so later padding changes do not reach the
        // renderers.
        upChart!!.setPadding(0, paddingTop, 0, paddingBottom)
        downChart!!.setPadding(0, paddingTop, 0, paddingBottom)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        upChart?.draw(canvas)
        downChart?.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        upChart?.setWidth(w.toFloat())
        upChart?.setHeight(h.toFloat())
        downChart?.setWidth(w.toFloat())
        downChart?.setHeight(h.toFloat())

        PrintUtils.d("UpEvenDown", "w=$w, h=$h")
    }

    fun setData(list: List<UpEvenDown>?, count: Int) {
        if (list.isNullOrEmpty()) return

        val ups = ArrayList<String>(list.size)
        val downs = ArrayList<String>(list.size)

        // The top of the scale is the largest per-item sum of RasieLimit and FallLimit, not the
        // largest single value; e.g. items (30,5) and (12,40) give max 52, so both series share
        // the range 0..52.
        var max = Int.MIN_VALUE
        list.forEach {
            // 改变最大值
            max = (it.RasieLimit + it.FallLimit).coerceAtLeast(max)

            ups.add("${it.RasieLimit}")
            downs.add("${it.FallLimit}")
        }
        // Both renderers then get a 0..newMax range and the caller's count, which is passed
        // through and need not equal list.size.
        val newMax = if (max == Int.MIN_VALUE) 0f else max.toFloat()

        // 先绘制UP
        upChart?.setLayout(newMax, 0f, count)
        upChart?.setData(ups)

        // 绘制Down
        downChart?.setLayout(newMax, 0f, count)
        downChart?.setData(downs)

        // postInvalidate allows this to be called from a thread other than the UI thread.
        postInvalidate()
        PrintUtils.d("UpEvenDown", "newMax=$newMax, size=$count, ups=$ups,\n downs=$downs")
    }
}
