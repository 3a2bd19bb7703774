package com.cyvivio.app.main.market.feature.widget

import android.graphics.PointF
import com.cyvivio.app.main.market.chart.widget.layer.BaseRenderer
import java.util.concurrent.CopyOnWriteArrayList

open class BaseDataChart<T> : BaseRenderer() {

    protected var rangeMax = 0f
        private set
    protected var rangeMin = 0f
        private set
    protected var maxTime = 0L
        private set
    protected var minTime = 0L
        private set

    protected val dataList = CopyOnWriteArrayList<T>()

    /** Full size of the element, padding included. */
    protected val viewWidth: Float get() = width
    protected val viewHeight: Float get() = height

    /** Edges and size of the plot area inside the padding. */
    fun left(): Float = paddingLeft.toFloat()
    fun top(): Float = paddingTop.toFloat()
    fun paddingBottom(): Float = getPaddingBottom().toFloat()
    fun width(): Float = width
    fun chartWidth(): Float = getAvailableWidth()
    fun chartHeight(): Float = getHeight()

    /** Digits shown for prices; the charts show three, as the broker screens do. */
    open fun decimalDigits(): Int = 3

    /**
     * Null data keeps the previous list, but the range and times are still replaced.
     */
    fun setData(data: List<T>?, maxValue: Float, minValue: Float, maxTime: Long, minTime: Long = 0L) {
        data?.also {
            dataList.clear()
            dataList.addAll(it)
        }
        this.maxTime = maxTime
        this.minTime = minTime
        setRange(maxValue, minValue)
    }

    /**
     * The offset overrides write the same two fields, so rangeMax and rangeMin end up as
     * maxValue and minValue.
     */
    fun setRange(maxValue: Float, minValue: Float) {
        this.rangeMax = maxValue
        this.rangeMin= minValue
        setMaxValue(maxValue)
        setMinValue(minValue)
        setOffsetX(maxValue)
        setOffsetY(minValue)
    }

    /**
     * y maps max to 0 and min to height. For example, max 100, min 0, height 200 and value 25 give
     * y 150. Equal max and min divide a float by zero, which gives an infinite or NaN coordinate
     * rather than an exception.
     */
    fun mapToPoint(value: Float, time: Long): Array<Float> {
        // x, y
        val x = (time.toFloat() / (maxTime - minTime)) * width
        val y = (rangeMax - value) / (rangeMax - rangeMin) * height
        return arrayOf(x, y)
    }

    // One control point for the first and last points, two for every inner point;
    // where neighbouring values are both 0 the inner control points collapse onto the point.
    fun buildControlPoints(controlPointList: MutableList<PointF>, pointList: List<PointF>, valueList: List<Float>) {
        controlPointList.clear()
        // With fewer than two points the list is left empty.
        if (pointList.size <= 1 || valueList.size <= 1) {
            return
        }

        // Control points sit 35% of the horizontal gap away from their point.
        val basePercent = 0.35f

        pointList.forEachIndexed { i, point ->
            if (i == 0) {
                pointList[i + 1].apply {
                    // The first control point keeps the point's own y, so the curve leaves the
                    // first point horizontally.
                    controlPointList.add(PointF(point.x + (x - point.x) * basePercent, point.y))
                }
            } else if (i == pointList.size - 1) {
                pointList[i - 1].apply {
                    // The curve arrives at the last point horizontally.
                    controlPointList.add(PointF(point.x - (point.x - x) * basePercent, point.y))
                }
            } else {
                val last = pointList[i - 1]
                val next = pointList[i + 1]
                // Both inner control points lie on a line through the point parallel to the chord
                // from the previous to the next point. This gives the curve the same slope on both
                // sides of the point.
                val a = (next.y - last.y) / (next.x - last.x)
                val b = point.y - point.x * a
                val lastValue = valueList[i - 1]
                val currValue = valueList[i]
                val nextValue = valueList[i + 1]
                // A zero next to another zero gets percent 0, so both control points coincide with
                // the point.
                val percent = if ((lastValue == 0f && currValue == 0f) || (currValue == 0f && nextValue == 0f))
                    0f
                else
                    basePercent
                val x0 = point.x - (point.x - last.x) * percent
                controlPointList.add(PointF(x0, a * x0 + b))
                val x1 = point.x + (next.x - point.x) * percent
                controlPointList.add(PointF(x1, a * x1 + b))
            }
        }

    }

    override fun setOffset(offset: Int) {
        // nothing to do.
    }

    override fun setVisibleCount(count: Int) {
        // nothing to do.
    }

    override fun setOffsetX(offsetX: Float) {
        super.setOffsetX(offsetX)
        this@BaseDataChart.rangeMax = offsetX
    }

    override fun setOffsetY(offsetY: Float) {
        super.setOffsetY(offsetY)
        this@BaseDataChart.rangeMin = offsetY
    }

    override fun setMaxValue(maxValue: Float) {
        super.setMaxValue(maxValue)
        this@BaseDataChart.rangeMax = maxValue
    }

    override fun setMinValue(minValue: Float) {
        super.setMinValue(minValue)
        this@BaseDataChart.rangeMin = minValue
    }
}
