/*
 * Draws three filled dots in a row and enlarges one at a time, moving the enlarged dot every 200
 * ms as a loading indicator. Each onDraw posts run() after a delay, run() advances the active
 * index and invalidates, and the redraw posts again; detaching removes the pending post.
 * onSizeChanged raises the size to a minimum that fits the dots.
 */
package com.cyvivio.app.main.launcher

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import app.util2.ViewUtils

class LoadingCircleView : View, Runnable {

    private var width = 0
    private var height = 0
    private val paint: Paint = Paint()
    private var dotRadius: Float = 8.0f // 圆点半径
    private var highlightRadius: Float = 12.0f // 高亮圆点半径
    /**
     * Index of the enlarged dot, cycling through 0 to SIZE - 1 in run().
     */
    private var activeIndex: Int = 0 // 控制高亮点
    /**
     * Multiplies the enlarged dot's radius in onDraw; nothing here changes it from 1.
     */
    private var highlightScale: Float = 1.0f // 高亮圆点半径比例

    /**
     * Setting color also updates the paint, so later draws use it; the constructors give the paint
     * only the initial value.
     */
    var color = Color.parseColor("#EA5514")
        set(value) {
            field = value
            paint.color = value
        }

    companion object {
        const val SIZE = 3
    }

    constructor(context: Context) : super(context) {
        paint.isAntiAlias = true;
        // 设置颜色
        paint.color = color;
        // 设置样式为填充
        paint.style = Paint.Style.FILL
        paint.setMaskFilter(BlurMaskFilter(1f, BlurMaskFilter.Blur.SOLID));

        // Radii are converted from 4 dp and 6 dp, replacing the pixel defaults of the fields.
        this.dotRadius = ViewUtils.dpToPx(context, 4f).toFloat()
        this.highlightRadius = ViewUtils.dpToPx(context, 6f).toFloat()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        paint.isAntiAlias = true;
        // 设置颜色
        paint.color = color;
        // 设置样式为填充
        paint.style = Paint.Style.FILL
        paint.setMaskFilter(BlurMaskFilter(1f, BlurMaskFilter.Blur.SOLID));

        this.dotRadius = ViewUtils.dpToPx(context, 4f).toFloat()
        this.highlightRadius = ViewUtils.dpToPx(context, 6f).toFloat()
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        paint.isAntiAlias = true;
        // 设置颜色
        paint.color = color;
        // 设置样式为填充
        paint.style = Paint.Style.FILL
        paint.setMaskFilter(BlurMaskFilter(1f, BlurMaskFilter.Blur.SOLID));

        this.dotRadius = ViewUtils.dpToPx(context, 4f).toFloat()
        this.highlightRadius = ViewUtils.dpToPx(context, 6f).toFloat()
    }


    private fun scheduleNextFrame() {
        // Clearing any pending run() first keeps at most one queued, since onDraw may run again
        // before the delay ends.
        removeCallbacks(this)
        postDelayed(this, 200)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(this)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val centerY = this.height / 2f
        // 绘制小点
        for (i in 0 until SIZE) {
            // Dot centres are five radii apart, the first a highlighted radius from the edge. With
            // radii of 8 and 12 px and no padding, x is 12, 52 and 92.
            val x: Float = dotRadius * 5 * i + highlightRadius + paddingStart
            // 画小点
            if (i == activeIndex) {
                // 画高亮选中点
                canvas?.drawCircle(x, centerY, highlightRadius * highlightScale, paint)
            } else {
                // 画普通点
                canvas?.drawCircle(x, centerY, dotRadius, paint)
            }
        }

        // Each draw schedules run() in place of any pending one, and run() invalidates, which draws
        // again. This keeps the animation going without a separate timer.
        scheduleNextFrame()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // With a dot radius of 12 px and 4 dp equal to 12 px, the minimum width is 12 * 3 * 4 + 12
        // = 156 px plus horizontal padding; the minimum height is the enlarged dot's diameter plus
        // vertical padding.
        val minWidth =
            dotRadius * SIZE * 4 + ViewUtils.dpToPx(
                context,
                4f
            ) + paddingStart + paddingEnd
        val minHeight = this.highlightRadius * 2 + paddingTop + paddingBottom

        // Sizes below the minimum are raised to it, and the stored height is what onDraw uses to
        // center the dots vertically.
        if (h < minHeight) {
            this.height = minHeight.toInt()
        } else {
            this.height = h
        }
        if (w < minWidth) {
            this.width = minWidth.toInt()
        } else {
            this.width = w
        }

        setMeasuredDimension(this.width, this.height)
    }

    override fun run() {
        // Advances the enlarged dot 0, 1, 2 and back to 0.
        activeIndex += 1
        if (activeIndex >= SIZE) {
            activeIndex = 0
        }
        invalidate()
    }
}
