/*
 * Draws a filled, anti-aliased triangle that fills the view's padded content area and points up,
 * right, down or left, as `shapeType` (0 to 3) selects. `setColorAndShape` stores the colour and
 * direction and asks for a redraw. `onDraw` then resets the shared `path` and rebuilds it from the
 * measured size minus padding, so the shape follows resizing. Any other `shapeType` leaves the
 * path empty and nothing is drawn.
 */
package com.cyvivio.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class TriangleWidget : View {

    private var paint = Paint()

    private var path = Path()

    private var color = Color.WHITE

    /**
     * The number gives the direction of the apex: 0 up, 1 right, 2 down, 3 left.
     */
    private var shapeType = 0 //0向上 1向右 2向下 3向左的三角形

    /**
     * It holds the padded content rectangle; only its width and height are read, to find the
     * midpoints.
     */
    private var bounds = RectF(0f, 0f, 0f, 0f)

    constructor(context: Context) : super(context) {
        initPaint()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initPaint()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initPaint()
    }

    private fun initPaint() {
        paint.isAntiAlias = true
        paint.color = color
        paint.style = Paint.Style.FILL
    }

    fun setColorAndShape(color: Int, shapeType: Int) {
        this.color = color
        this.shapeType = shapeType
        // `postInvalidate` may be called from threads other than the UI thread.
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        path.reset()
        paint.color = color
        val measureWidth = measuredWidth
        val measureHeight = measuredHeight
        val paddingLeft = paddingLeft
        val paddingRight = paddingRight
        val paddingTop = paddingTop
        val paddingBottom = paddingBottom
        val right = measureWidth - paddingRight
        val bottom = measureHeight - paddingBottom
        // This sets left, top, right and bottom; for a 100×60 view with padding 10 on every side,
        // that gives (10, 10, 90, 50).
        bounds[paddingLeft.toFloat(), paddingTop.toFloat(), right.toFloat()] = bottom.toFloat()
        when (shapeType) {
            0 -> {
                // The apex sits at the horizontal middle, 10 + 80 / 2 = 50 in that example, and
                // the base runs along the bottom edge.
                path.moveTo(paddingLeft + bounds.width() / 2, paddingTop.toFloat())
                path.lineTo(right.toFloat(), bottom.toFloat())
                path.lineTo(paddingLeft.toFloat(), bottom.toFloat())
                path.close()
            }
            1 -> {
                // For the right-pointing shape, the apex is at mid-height on the right edge and
                // the base runs along the left edge.
                path.moveTo(right.toFloat(), paddingTop + bounds.height() / 2)
                path.lineTo(paddingLeft.toFloat(), bottom.toFloat())
                path.lineTo(paddingLeft.toFloat(), paddingTop.toFloat())
                path.close()
            }
            2 -> {
                path.moveTo(paddingLeft + bounds.width() / 2, bottom.toFloat())
                path.lineTo(paddingLeft.toFloat(), paddingTop.toFloat())
                path.lineTo(right.toFloat(), paddingTop.toFloat())
                path.close()
            }
            3 -> {
                path.moveTo(paddingLeft.toFloat(), paddingTop + bounds.height() / 2)
                path.lineTo(right.toFloat(), paddingTop.toFloat())
                path.lineTo(right.toFloat(), bottom.toFloat())
                path.close()
            }
        }
        canvas?.drawPath(path, paint)
    }

}
