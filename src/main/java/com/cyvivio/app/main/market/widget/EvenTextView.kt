/*
 * Draws up to three filled shapes across the view: a triangle at the left edge, a triangle at the
 * right edge and a slanted band between them, with the band's edges parallel to the triangles'
 * slanted sides. setSides toggles the triangles and asks for a redraw. onDraw rebuilds the one
 * shared Path for each shape from the current width and height, so nothing is cached between
 * frames.
 */
package com.cyvivio.app.main.market.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * 左侧红色三角、右侧绿色三角、中间灰色平行四边形的View
 */
class EvenTextView : View {

    private val path = Path()
    private val paint = Paint()
    private val redColor = Color.parseColor("#F74141")
    private val greenColor = Color.parseColor("#28C828")
    private val grayColor = Color.parseColor("#B8BECC")

    private var leftVisible = true
    private var rightVisible = true

    init {
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.color = grayColor
    }

    constructor(context: Context):super(context)
    constructor(context: Context, attrs: AttributeSet?):super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle:Int = 0):super(context, attrs, defStyle)

    fun setSides(left: Boolean, right: Boolean) {
        this.rightVisible = right
        this.leftVisible = left
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas?.drawColor(Color.TRANSPARENT)

        val w = width.toFloat()
        val h = height.toFloat()

        // offset is the triangles' base width and offset2 is the gap left on each side of the
        // band; e.g. w=100 and h=20 give a left triangle (0,0),(21,0),(0,20), a right triangle
        // (100,0),(79,20),(100,20), and a band with top 40..81 and bottom 19..60.
        val offset = h + 1
        val offset2 = h - 1

        if (leftVisible) {
            // 绘制左边
            paint.color = redColor
            path.reset()
            path.moveTo(0f, 0f) // 左上
            path.lineTo(offset, 0f) // 右上
            path.lineTo(0f, h) // 左下
            path.close()

            canvas?.drawPath(path, paint)
        }

        if (rightVisible) {
            // 绘制右边
            path.reset()
            path.moveTo(w, 0f) // 右上
            path.lineTo(w - offset, h) // 左下
            path.lineTo(w, h) // 右下
            path.close()

            paint.color = greenColor
            canvas?.drawPath(path, paint)
        }

        // 绘制中间的平行四边形
        val lt = if (leftVisible) offset else 0f
        val rt = if (rightVisible) offset else 0f

        val lb = if (leftVisible) offset2 else 0f
        val rb = if (rightVisible) offset2 else 0f

        path.reset()
        path.moveTo(lt + lb, 0f)
        path.lineTo(lb, h)
        path.lineTo(w - rt - rb, h)
        path.lineTo(w - rb, 0f)
        path.close()

        paint.color = grayColor
        canvas?.drawPath(path, paint)
    }
}
