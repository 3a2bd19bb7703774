/*
 * Draws a smooth curve through one value per data item, with a dot at each point and a label on
 * each nonzero value. Subclasses supply valueOf. draw spaces the points evenly across the width,
 * takes y from the base class range, gets Bézier handles from buildControlPoints and joins
 * neighbours with cubic segments. setSelectedIndex only stores an index, which enlarges that dot
 * on the next draw.
 */
package com.cyvivio.app.main.market.feature.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import app.util2.ViewUtils
import com.cyvivio.app.base.AppContext

abstract class AbstractCurveChart<T>(
    val color: Int,
    private val labelAbove: Boolean
) : BaseDataChart<T>() {

    /**
     * Buffers refilled on each draw: points and values line up with dataList by index, and
     * controlPoints holds 2 × (n − 1) handles.
     */
    private val points = ArrayList<PointF>()
    private val values = ArrayList<Float>()
    private val controlPoints = ArrayList<PointF>()

    private val path = Path()
    private val linePaint = Paint().also {
        val context = AppContext.getInstance().context
        it.color = color
        it.style = Paint.Style.STROKE
        it.isAntiAlias = true
        it.strokeWidth = ViewUtils.dpToPx(context, 2.5f).toFloat()
    }
    private val labelPaint = Paint().also {
        val context = AppContext.getInstance().context
        it.color = color
        it.style = Paint.Style.FILL
        it.isAntiAlias = true
        it.textSize = ViewUtils.spToPx(context, 14f).toFloat()
        it.strokeWidth = ViewUtils.dpToPx(context, 2f).toFloat()
    }

    private var selectedIndex = -1

    abstract fun valueOf(item: T): Float

    private fun valueAt(index: Int): Float {
        return valueOf(dataList[index])
    }

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)

        val dataCount = dataList.size
        if (!isVisible || dataCount <= 0) {
            return
        }

        // The else branch parses as count − 1, so the first and last points sit on the two edges:
        // 5 items over width 400 are 100 apart.
        val itemWidth = width / if (dataCount == 1) 1f else dataCount.toFloat() - 1
        path.reset()
        points.clear()
        values.clear()
        try {
            dataList.forEachIndexed { index, item ->
                points.add(pointOf(item, index, itemWidth))
                values.add(valueAt(index))
            }
            buildControlPoints(controlPoints, points, values)
            points.first().apply { path.moveTo(x, y) }
            // each pair of neighbouring points is joined by a cubic curve through two control points
            for (i in 0 until (points.size - 1) * 2 step 2) {
                val cp0 = controlPoints[i]
                val cp1 = controlPoints[i + 1]
                // Handles 2 and 3 are the outgoing handle of point 1 and the incoming handle of
                // point 2, so i = 2 draws the segment ending at point 2.
                val point = points[i / 2 + 1]
                path.cubicTo(cp0.x, cp0.y, cp1.x, cp1.y, point.x, point.y)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        for (x in 0 until dataCount) {
            val item = dataList[x]
            val point = points[x]
            val value = valueOf(item)

            val radiusRatio = if (selectedIndex != -1 && selectedIndex == x) 2 else 1
            val radius = linePaint.strokeWidth * radiusRatio
            val style = linePaint.style
            // linePaint is set to fill for the dot and then restored, because the same paint
            // strokes the path afterwards.
            linePaint.style = Paint.Style.FILL
            canvas?.drawCircle(point.x, point.y, radius, linePaint)
            linePaint.style = style

            if (value != 0f) {
                val labelWidth = labelPaint.measureText("$value")
                val labelHeight = ViewUtils.getTextHeight(labelPaint)
                // Above the dot, the baseline sits 15 px plus the radius over the centre; below
                // it, one text height plus the radius under the centre.
                val paddingY = if (labelAbove) -15f - radius else labelHeight + radius
                canvas?.drawText("$value", point.x - labelWidth / 2, point.y + paddingY, labelPaint)
            }
        }

        // Drawn last, so the line lies over the dots and labels.
        canvas?.drawPath(path, linePaint)
    }

    fun setSelectedIndex(position: Int) {
        selectedIndex = position
    }

    /**
     * Only y from mapToPoint is used: range 0..100, value 25 and height 200 give 150, plus
     * paddingBottom.
     */
    private fun pointOf(item: T, index: Int, itemWidth: Float): PointF {
        val value = valueOf(item)
        val point = PointF(
            paddingLeft + (index * itemWidth),
            paddingBottom + mapToPoint(value, 0)[1]
        )
        return point
    }
}
