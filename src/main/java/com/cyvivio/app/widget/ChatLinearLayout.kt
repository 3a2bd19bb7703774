/*
 * Paints a chat bubble behind a LinearLayout's children. The bubble is a rounded rectangle plus a
 * triangular tail on the left or right, both filled with one shared paint. Side and color come
 * from styled attributes at construction and can be changed by the two public setters, which
 * schedule a repaint.
 */
package com.cyvivio.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.widget.LinearLayout

import app.resource.StyleableAttrs
import app.util2.ViewUtils

class ChatLinearLayout : LinearLayout {
    val paint: Paint
    val path: Path
    private var arrowSide = ARROW_LEFT

    /**
     * Kotlin runs this init block before any secondary constructor body, so paint and path already
     * exist when initAttributes writes to them.
     */
    init {
        paint = Paint()
        path = Path()
    }

    constructor(c: Context) : super(c) {
        initAttributes(c, null)
    }

    constructor(c: Context, attributeSet: AttributeSet) : super(c, attributeSet) {
        initAttributes(c, attributeSet)
    }

    constructor(c: Context, attributeSet: AttributeSet, defStyle: Int = 0) : super(c, attributeSet, defStyle) {
        initAttributes(c, attributeSet)
    }

    /**
     * Attribute 0 gives the fill color and attribute 1 the tail side, defaulting to light grey on
     * the left. The transparent background replaces any inherited one so only the painted bubble
     * shows.
     */
    private fun initAttributes(context: Context, attributeSet: AttributeSet?) {
        var bgColor = Color.parseColor("#F6F6F6")
        var side = ARROW_LEFT
        if (attributeSet != null) {
            val typedArray = context.obtainStyledAttributes(
                attributeSet,
                StyleableAttrs.ChatLinearLayout
            )
            bgColor = typedArray.getColor(0, bgColor)
            side = typedArray.getInt(1, side)
            typedArray.recycle()
        }
        arrowSide = side
        paint.color = bgColor
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        setBackgroundColor(Color.TRANSPARENT)
    }

    fun setRightBubbleColor(bgColor: Int) {
        applyBubble(ARROW_RIGHT, bgColor)
    }

    fun setLeftBubbleColor(bgColor: Int) {
        applyBubble(ARROW_LEFT, bgColor)
    }

    private fun applyBubble(side: Int, bgColor: Int) {
        arrowSide = side
        paint.color = bgColor
        postInvalidate()
    }

    /**
     * With tail size a, the left tail joins (10 + a, a), (0, a/3) and (2a, 4a) while the body
     * starts at x = a; for a = 30 that is (40, 30), (0, 10) and (60, 120). The right side mirrors
     * this against the width. Painting before super.onDraw keeps whatever the layout draws on top
     * of the bubble.
     */
    override fun onDraw(canvas: Canvas) {
        val radius = ViewUtils.dpToPx(context, 8f).toFloat()
        val arrowSize = ViewUtils.dpToPx(context, 10f).toFloat()
        val right = width.toFloat()
        val bottom = height.toFloat()
        if (arrowSide == ARROW_LEFT) {
            path.reset()
            path.moveTo(10 + arrowSize, arrowSize)
            path.lineTo(0f, arrowSize / 3)
            path.lineTo(arrowSize * 2, arrowSize * 4)
            path.close()
            canvas?.drawRoundRect(arrowSize, 0f, right, bottom, radius, radius, paint)
        } else if (arrowSide == ARROW_RIGHT) {
            path.reset()
            path.moveTo(right - arrowSize - 10, arrowSize)
            path.lineTo(right, arrowSize / 3)
            path.lineTo(right - arrowSize * 2, arrowSize * 4)
            path.close()
            canvas?.drawRoundRect(0f, 0f, right - arrowSize, bottom, radius, radius, paint)
        }
        canvas?.drawPath(path, paint)
        super.onDraw(canvas)
    }

    companion object {
        const val ARROW_LEFT = 0
        const val ARROW_RIGHT = 1
    }
}
