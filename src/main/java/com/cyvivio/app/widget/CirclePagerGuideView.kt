/*
 * Draws a row of page indicator dots, one per page. The current page is either a differently
 * colored dot (PAGE_TYPE_0) or a wider rounded bar (PAGE_TYPE_1, the initial type). Colors, dot
 * radius, page count and current page come from styled attributes, and the setters change them
 * later and request a redraw. The minimum size derived from radius, page count and padding is used
 * twice: to raise the measured size and to center the row in onDraw.
 */
package com.cyvivio.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import app.resource.StyleableAttrs
import app.util2.ViewUtils

class CirclePagerGuideView : View {
    private var dotColor: Int
    private var selectedDotColor: Int
    private var dotSize: Float
    private val paint: Paint
    private var pageType: Int
    private var currentPage: Int
    private var pageCount: Int

    constructor(context: Context) : super(context) {
        currentPage = 0
        dotColor = Color.parseColor("#999999")
        selectedDotColor = Color.parseColor("#D8D8D8")
        dotSize = 5.0f
        paint = Paint()
        pageType = PAGE_TYPE_1
        pageCount = 1
        initAttributes(context, null)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        currentPage = 0
        dotColor = Color.parseColor("#999999")
        selectedDotColor = Color.parseColor("#D8D8D8")
        dotSize = 5.0f
        paint = Paint()
        pageType = PAGE_TYPE_1
        pageCount = 1
        initAttributes(context, attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        currentPage = 0
        dotColor = Color.parseColor("#999999")
        selectedDotColor = Color.parseColor("#D8D8D8")
        dotSize = 5.0f
        paint = Paint()
        pageType = PAGE_TYPE_1
        pageCount = 1
        initAttributes(context, attributeSet)
    }

    /**
     * Reads attribute 3 as dot color, 1 as selected color, 0 as current page, 2 as page count and
     * 4 as the radius in pixels. The radius defaults to dpToPx(3f) with attributes and dpToPx(2f)
     * without, replacing the constructors' 5.0f. The page type is not read, so it stays
     * PAGE_TYPE_1 until setPageType.
     */
    private fun initAttributes(context: Context, attributeSet: AttributeSet?) {
        val defaultColor = dotColor
        val defaultSelectedColor = selectedDotColor
        if (attributeSet != null) {
            val obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, StyleableAttrs.CirclePagerGuideView)
            dotColor = obtainStyledAttributes.getColor(3, defaultColor)
            selectedDotColor = obtainStyledAttributes.getColor(1, defaultSelectedColor)
            currentPage = obtainStyledAttributes.getInt(0, 0)
            pageCount = obtainStyledAttributes.getInt(2, 1)
            dotSize = obtainStyledAttributes.getDimensionPixelSize(4, ViewUtils.dpToPx(context, 3f)).toFloat()
            obtainStyledAttributes.recycle()
        } else {
            dotColor = defaultColor
            selectedDotColor = defaultSelectedColor
            dotSize = ViewUtils.dpToPx(context, 2f).toFloat()
            currentPage = 0
            pageCount = 1
        }
        paint.isAntiAlias = true
        paint.color = dotColor
        paint.style = Paint.Style.FILL
    }

    /**
     * Raises each recorded measured dimension to at least the size the dots need; onDraw centers
     * the row using these measured values.
     */
    private fun applyMeasuredSize(w: Int, h: Int) {
        val minWidth = getMinWidth()
        val minHeight = getMinHeight()
        setMeasuredDimension(if (w < minWidth) minWidth else w, if (h < minHeight) minHeight else h)
    }

    /**
     * Dots are circles of radius dotSize, so the row is one diameter tall plus vertical padding.
     */
    private fun getMinHeight(): Int {
        return ((paddingTop.toFloat() + dotSize * 2.0f) + paddingBottom.toFloat()).toInt()
    }

    private fun getMinWidth(): Int {
        // PAGE_TYPE_0: dots of radius r with centers 3r apart: (n-1)*3r + 2r. Example: n=4 and r=6
        // give 66px plus padding. PAGE_TYPE_1: (n-1) dots and gaps of 2r plus a 5r bar.
        if (this.pageType == PAGE_TYPE_1) {
            return ((((this.pageCount - 1) * 4) + 5) * dotSize + paddingStart.toFloat() + paddingEnd.toFloat()).toInt()
        }
        return ((((this.pageCount - 1) * 3) + 2) * dotSize + paddingStart.toFloat() + paddingEnd.toFloat()).toInt()
    }

    /**
     * A single page draws no indicator. When the view is smaller than the row, centering would go
     * negative, so the row starts at the padding instead.
     */
    override fun onDraw(canvas: Canvas) {
        if (this.pageCount <= 1) {
            super.onDraw(canvas)
            return
        }
        val minWidth = getMinWidth()
        val minHeight = getMinHeight()
        var left = (measuredWidth - minWidth) / 2
        var top = (measuredHeight - minHeight) / 2
        if (left < 0) {
            left = paddingStart
        }
        if (top < 0) {
            top = paddingTop
        }
        // Trace with r = 6, three pages, page 1 current and left = 0: dot 0 is centered at 6, page
        // 1's bar runs from 24 to 54, and dot 2 is centered at 9·6 + 18 = 72 and ends at 78, the
        // minimum width without padding.
        if (this.pageType == PAGE_TYPE_1) {
            // dots after the selected one are shifted right by the extra width of the selected bar
            var offset = 0.0f
            for (index in 0 until this.pageCount) {
                val centerX = left.toFloat() + (index * 4 + 1) * dotSize + offset
                if (index == this.currentPage) {
                    val barLeft = centerX - dotSize
                    offset = 3.0f * dotSize
                    this.paint.color = this.selectedDotColor
                    canvas?.drawRoundRect(barLeft, top.toFloat(), barLeft + 5.0f * dotSize, top.toFloat() + 2.0f * dotSize, dotSize, dotSize, this.paint)
                } else {
                    val centerY = top.toFloat() + dotSize
                    this.paint.color = this.dotColor
                    canvas?.drawCircle(centerX, centerY, dotSize, this.paint)
                }
            }
            return
        }
        // Centers sit at left + r, left + 4r, left + 7r and so on; the shared paint's color is
        // reset for every dot.
        for (index in 0 until this.pageCount) {
            val paint = this.paint
            paint.color = if (index == this.currentPage) this.selectedDotColor else this.dotColor
            val centerX = left.toFloat() + (index * 3 + 1) * dotSize
            val centerY = top.toFloat() + dotSize
            canvas?.drawCircle(centerX, centerY, dotSize, this.paint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        applyMeasuredSize(w, h)
    }

    /**
     * Out-of-range indexes are ignored, but a redraw is still requested.
     */
    fun setCurrentPage(index: Int) {
        if (index >= 0 && this.pageCount > index) {
            this.currentPage = index
        }
        postInvalidate()
    }

    /**
     * Counts below 1 keep the old count; either way the measured size is recomputed from the
     * current width and height and the view is redrawn.
     */
    fun setPageCount(count: Int) {
        if (count > 0) {
            this.pageCount = count
        }
        applyMeasuredSize(width, height)
        postInvalidate()
    }

    /**
     * Any value other than the two constants selects PAGE_TYPE_0. Only a redraw is requested; the
     * measured size is left as it is.
     */
    fun setPageType(pageType: Int) {
        if (pageType == PAGE_TYPE_1 || pageType == PAGE_TYPE_0) {
            this.pageType = pageType
        } else {
            this.pageType = PAGE_TYPE_0
        }
        postInvalidate()
    }

    /**
     * A non-positive count keeps the existing count, and setPageCount then remeasures and redraws.
     */
    fun setPageCountAndCurrent(count: Int, index: Int) {
        val currentCount: Int = if (count > 0) count else this.pageCount
        // The index is checked against the count that will be in effect after the change.
        if (index >= 0 && currentCount > index) {
            this.currentPage = index
        }
        setPageCount(count)
    }

    companion object {
        const val PAGE_TYPE_0 = 0
        const val PAGE_TYPE_1 = 1
    }
}
