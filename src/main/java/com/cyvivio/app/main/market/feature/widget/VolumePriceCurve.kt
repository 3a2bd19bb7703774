/*
 * Draws one volume-by-price curve as a filled area with an outline, where dataType picks which
 * volume field plots against price. draw maps each entry through mapToPoint, shifts the point by
 * left() + 3 and top(), and appends it to both paths. Points past the top or bottom edge are
 * pulled onto that edge at the left margin. The fill path then closes down to the bottom-left.
 * setWidth rebuilds the fill's horizontal gradient, so the width must be set before the fill shows
 * it.
 */
package com.cyvivio.app.main.market.feature.widget

import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import com.cyvivio.app.main.market.feature.entity.AbVolumePriceData

class VolumePriceCurve(private val dataType: Int,lineColor: Int,filColor: Int,gradColor: Int) : BaseDataChart<AbVolumePriceData>() {

    private val fillColor = filColor
    private val gradientColor = gradColor
    private val linePaint = Paint()
    private val fillPaint = Paint()
    private var linePath = Path()
    private var fillPath = Path()

    init {
        linePaint.isAntiAlias = true
        linePaint.style = Paint.Style.STROKE
        linePaint.strokeWidth = 5f
        linePaint.color = lineColor

        fillPaint.color = fillColor
        fillPaint.style = Paint.Style.FILL

        fillPath = Path()
        linePath = Path()
    }

    /**
     * Any exception while reading or mapping the entry falls back to (left(), top()) rather than
     * aborting the draw.
     */
    private fun computePoint(i: Int): Array<Float>{
        try {
            val d = dataList[i]
            return mapToPoint(d.price.toFloat(), selectVolume(i))
        } catch (e: Exception) {
        }
        return arrayOf(left(), top())
    }

    /**
     * Codes 1 to 3 select buy, sell and other volume; any other code plots the combined
     * buy-plus-sell volume.
     */
    private fun selectVolume(i: Int) : Long {
        val item = dataList[i]
        return when (dataType) {
            1 -> item.buyNum
            2 -> item.sellNum
            3 -> item.otherNum
            else -> item.buySellNum
        }
    }

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        if (!isVisible || dataList.size <= 0) {
            return
        }
        // Both paths start at the chart's top-left, so the outline runs from there to the first
        // data point.
        var p = arrayOf(left() + 3f,top())
        linePath.reset()
        fillPath.reset()
        linePath.moveTo(p[0], p[1])
        fillPath.moveTo(p[0], p[1])
        var i = 0
        val size = dataList.size
        while (i < size) {
            p = computePoint(i)
            var x = p[0] + left() + 3f
            var y = p[1] + top()
            // An out-of-range point is moved to the violated edge and to x = left() + 3, so the
            // shape stays inside the chart.
            if (y > height - paddingBottom()) {
                y = height - paddingBottom()
                x = left() + 3f
            }
            else if (y < top()) {
                y = top()
                x = left() + 3f
            }
            x = if (x < left()) left() else x
            linePath.lineTo(x, y)
            fillPath.lineTo(x, y)
            i++
        }
        // Closing to the bottom-left fills the area between the curve and the left margin.
        fillPath.lineTo(left() + 3f,top() + chartHeight())
        fillPath.close()

        canvas?.drawPath(fillPath, fillPaint)
        canvas?.drawPath(linePath, linePaint)
    }
    /**
     * The gradient runs horizontally from gradientColor at x 0 to fillColor at the given width,
     * mirroring beyond it.
     */
    override fun setWidth(width: Float) {
        super.setWidth(width)
        val greg = LinearGradient(
            0f, 0f, width, 0f, gradientColor, fillColor,
            Shader.TileMode.MIRROR
        )
        fillPaint.setShader(greg)
    }

    override fun setOffset(offset: Int) {
    }

    override fun setVisibleCount(count: Int) {
    }

    /**
     * Returns [rangeMax, rangeMin] in that order.
     */
    fun getEndPoint(): Array<Float> {
        return arrayOf(rangeMax, rangeMin)
    }
}
