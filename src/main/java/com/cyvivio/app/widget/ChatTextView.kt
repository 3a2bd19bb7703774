/*
 * Paints a left-tailed chat bubble behind a text view's text with a fixed light grey fill. The
 * tail and rounded body have the same shape as the left case of ChatLinearLayout.
 */
package com.cyvivio.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import app.util2.ViewUtils

class ChatTextView : AppCompatTextView {
    private val mPaint: Paint
    private val mPath: Path

    constructor(c: Context, attributeSet: AttributeSet) : super(c, attributeSet) {
        mPaint = Paint()
        mPath = Path()
        mPaint.color = Color.parseColor("#F6F6F6")
        mPaint.style = Paint.Style.FILL
        mPaint.isAntiAlias = true
    }

    constructor(c: Context, attributeSet: AttributeSet, defStyle: Int) : super(c, attributeSet, defStyle) {
        mPaint = Paint()
        mPath = Path()
        mPaint.color = Color.parseColor("#F6F6F6")
        mPaint.style = Paint.Style.FILL
        mPaint.isAntiAlias = true
    }

    /**
     * Returns the live paint, so a caller can change the bubble color; the change only shows on
     * the next redraw, which this class does not request.
     */
    fun getBubblePaint(): Paint {
        return mPaint
    }

    fun getPath(): Path {
        return mPath
    }

    /**
     * The path is rebuilt on every draw, and tail and body are drawn before super.onDraw so the
     * text lands on top of the bubble.
     */
    override fun onDraw(canvas: Canvas) {
        val dpToPx = ViewUtils.dpToPx(getContext(), 8f).toFloat()
        val dpToPx2 = ViewUtils.dpToPx(getContext(), 10f).toFloat()
        mPath.reset()
        mPath.moveTo(dpToPx2 + 10, dpToPx2)
        mPath.lineTo(0f, dpToPx2 / 3.0f)
        mPath.lineTo(2.0f * dpToPx2, 4.0f * dpToPx2)
        mPath.close()
        canvas?.drawPath(mPath, mPaint)
        canvas?.drawRoundRect(dpToPx2, 0f, width.toFloat(), height.toFloat(), dpToPx, dpToPx, mPaint)
        super.onDraw(canvas)
    }
}
