/*
 * Wraps one BrokenLineRenderer as a full-size view. Each constructor sets it up with the theme's
 * up color, fill, gradient and padding, onSizeChanged passes it the view's size, and onDraw hands
 * drawing to it. setData gives the renderer the value range, point count and points and then
 * schedules a redraw, while setTrendColor changes the line and gradient colors afterwards.
 */
package com.cyvivio.app.main.market.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

import app.util2.ViewUtils

import com.cyvivio.app.main.market.chart.widget.layer.BrokenLineRenderer

import dz.astock.shiji.R

/**
 * 折线图，只有折线和渐变
 */
class TrendLineView : View {

    private var chart: BrokenLineRenderer? = null

    constructor(context: Context):super(context) {
        initChart()
    }

    constructor(context: Context, attributeSet: AttributeSet):super(context,attributeSet) {
        initChart()
    }

    constructor(context: Context, attributeSet: AttributeSet,defStyle:Int):super(context,attributeSet,defStyle){
        initChart()
    }

    private fun initChart() {
        val up: Int = ViewUtils.getThemeColor(context, R.attr.up_color)

        chart = BrokenLineRenderer()

        chart!!.lineColor = up
        chart!!.setFillEnabled(true)
        chart!!.setOffset(0)
        chart!!.isVisible = true
        chart!!.setLastValue(3.5f)
        chart!!.setDataEnabled(false)
        chart!!.setGradient(up, Color.parseColor("#FFF4F4"), 125)
        // Left and right padding are zero and the bottom padding is a fixed 10dp, while the top is
        // taken from the view's padding at construction time.
        chart!!.setPadding(0, paddingTop, 0, ViewUtils.dpToPx(context, 10f))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        chart?.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        chart?.setWidth(w.toFloat())
        chart?.setHeight(h.toFloat())
    }

    /**
     * 设置数据
     */
    fun setData(list: List<String>?, maxValue: Float, minValue: Float, count: Int) {
        // A null or empty list leaves the earlier layout and data untouched.
        if (list.isNullOrEmpty()) return
        chart?.setLayout(maxValue, minValue, count)
        chart?.setData(list)
        postInvalidate()
    }

    fun setTrendColor(color: Int, up:Boolean) {
        // Up trends get one light gradient start color and all other trends get a different one,
        // and the method also re-applies the measured height to the renderer.
        val startColorStr = if (up) "#FFF4F4" else "#F7FFF7"
        val startColor = Color.parseColor(startColorStr);
        chart!!.setGradient(color, startColor, 125)
        chart!!.setLineColor(color)
        chart!!.setHeight(measuredHeight.toFloat())
    }
}
