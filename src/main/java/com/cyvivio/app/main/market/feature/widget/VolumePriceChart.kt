/*
 * Draws a price and volume frame: a vertical scale labelled from values, a horizontal scale
 * labelled from volumes, and a badge marking the current price. setData fills the two lists and
 * setCurrent sets the badge, and draw reads them on each call. With both lists empty, only the
 * captions and two axes along the view edges are drawn. labelPaint is shared by every stage, so
 * its colour and size are reset between stages.
 */
package com.cyvivio.app.main.market.feature.widget

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.util2.NumberUtils
import app.util2.RatioUtils
import app.util2.ViewUtils
import com.cyvivio.app.main.market.feature.entity.AbVolumePriceData

class VolumePriceChart(
    lineColor: Int,
    textColor: Int,
    highlightColor: Int,
    textSize: Float,
    private val showPrice: Boolean
) : BaseDataChart<AbVolumePriceData>() {

    private val labelPaint = Paint()
    private val highlightPaint = Paint()

    /**
     * values label the vertical scale from top to bottom. volumes label the horizontal scale and
     * set the number of x steps.
     */
    private val values = ArrayList<Float>()
    private val volumes = ArrayList<Long>()

    private var lineColor = lineColor
    private var textSize = textSize
    private var textColor = textColor
    private var highlightColor = highlightColor

    /**
     * A badge value of 0 or less hides the badge.
     */
    private var currentValue = 0f
    private var currentY = 0f
    private var hideLabels = false

    init {
        labelPaint.color = this.lineColor
        labelPaint.isAntiAlias = true
        labelPaint.style = Paint.Style.FILL
        labelPaint.strokeWidth = 3f
        labelPaint.color = this.lineColor

        highlightPaint.isAntiAlias = true
        highlightPaint.style = Paint.Style.FILL
        highlightPaint.strokeWidth = 1.5f
        highlightPaint.color = this.highlightColor
        highlightPaint.textSize = this.textSize
    }

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)

        // 左起，top，右，底
        val left = paddingLeft
        // The plot's top edge uses paddingBottom, which is the same offset that setCurrent adds to
        // y.
        val top = paddingBottom
        val right = width + left
        val bottom = height + top

        labelPaint.color = textColor
        labelPaint.textSize = textSize
        val textHeight = ViewUtils.getTextHeight(labelPaint)

        val labelText1 = if (showPrice) "價格" else "价格"
        val labelText2 = "成交量"
        val labelWidth2 = labelPaint.measureText("成交量")

        // With no data, the captions sit at fixed offsets and the axes run along the view's own
        // left and bottom edges.
        if (values.isEmpty() && volumes.isEmpty()) {
            if (!hideLabels) {
                canvas?.drawText(labelText1, 30f, 10f + textHeight, labelPaint)
                canvas?.drawText(labelText2, right - labelWidth2, viewHeight - 20f, labelPaint)
            }
            labelPaint.color = lineColor
            canvas?.drawLine(0f, 0f, 0f, viewHeight, labelPaint)
            canvas?.drawLine(0f, viewHeight, viewWidth, viewHeight, labelPaint)
            return
        }

        if (!hideLabels) {
            canvas?.drawText(labelText1, 30f + left, 10f + textHeight, labelPaint)
            canvas?.drawText(labelText2, right - labelWidth2, bottom - 10f, labelPaint)
        }

        labelPaint.color = lineColor
        canvas?.drawLine(left.toFloat(), top.toFloat(), left.toFloat(), bottom.toFloat(), labelPaint)
        canvas?.drawLine(left.toFloat(), bottom.toFloat(), right.toFloat(), bottom.toFloat(), labelPaint)

        labelPaint.color = textColor
        labelPaint.textSize = textSize

        val size = volumes.size
        val stepY = height / 10f
        // 5 volumes over width 400 give stepX 100. Zero or one volume uses the full width as a
        // single step.
        val stepX = width / (if (size <= 1) 1 else size - 1)
        val stepYValue = values.size

        val offsetValue1 = ViewUtils.getTextHeight(labelPaint) * 0.25f

        // 纵轴 11 个刻度
        if (!hideLabels) {
            for (i in 0..10) {
                val y = stepY * i + top
                canvas?.drawLine(left - 10f, y, left.toFloat(), y, labelPaint)
            }
        }

        // 横轴刻度
        for (i in 0..size) {
            val x = stepX * i + left
            canvas?.drawLine(x, bottom.toFloat(), x, bottom + 10f, labelPaint)
        }

        // 纵轴价格文字
        var sizeSpilt = textSize
        if (!hideLabels) {
            for (y in 0 until stepYValue) {
                val value = values[y]
                val text = RatioUtils.formatDefault(value.toDouble(), decimals)
                val textWidth = labelPaint.measureText(text)
                var dx = left - 10f
                var textCanvasX = dx - textWidth
                // If a label would start at or left of x = 0, the text shrinks in 2 px steps until
                // it fits or reaches 2. The sizeSpilt == textSize test means this happens once,
                // and later labels keep the smaller size.
                if (sizeSpilt == textSize && textCanvasX <= 0) {
                    while (textCanvasX <= 0 && sizeSpilt > 2f) {
                        sizeSpilt -= 2f
                        labelPaint.textSize = sizeSpilt
                        val newTextWidth = labelPaint.measureText(text)
                        dx = left - 10f
                        textCanvasX = dx - newTextWidth
                    }
                }

                // A quarter of the text height roughly centres the text on its tick. It is
                // measured again when the size has shrunk.
                val offsetValue = if (sizeSpilt == textSize) offsetValue1 else ViewUtils.getTextHeight(labelPaint) * 0.25f
                // The first label goes at the top, the last at the bottom and the rest at y ×
                // stepY, so with 11 values each label lines up with a tick.
                if (y == 0) {
                    canvas?.drawText(text, textCanvasX, top + offsetValue, labelPaint)
                } else if (y == stepYValue - 1) {
                    canvas?.drawText(text, textCanvasX, bottom + offsetValue, labelPaint)
                } else {
                    canvas?.drawText(text, textCanvasX, y * stepY + top + offsetValue, labelPaint)
                }
            }
            // Restores the full size for the volume labels.
            labelPaint.textSize = textSize
        }

        try {
            // 横轴成交量文字
            for (x in 0 until volumes.size) {
                val text = NumberUtils.formatCompact(volumes[x].toDouble(), 2, true)
                // The first label is left-aligned at the axis start, the last is right-aligned at
                // its end, and inner labels are centred on their step.
                val textX = if (x == 0) {
                    left.toFloat()
                } else if (x == size - 1) {
                    right - labelPaint.measureText(text)
                } else {
                    val step = (left + x * (width / (if (size - 1 == 0) 2 else size - 1))).toFloat()
                    step - labelPaint.measureText(text) / 2
                }
                canvas?.drawText(text, textX, bottom + 3f * offsetValue1, labelPaint)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            if (currentValue > 0 && !hideLabels) {
                val text = RatioUtils.formatDefault(currentValue.toDouble(), decimals)
                // The extra 10 px leaves 5 px of padding on each side of the text.
                val textWidth = highlightPaint.measureText(text) + 10
                val textHeight = ViewUtils.getTextHeight(highlightPaint)
                val textX = left - textWidth
                // The badge ends 2 px before the axis and extends 10 px above and below the text
                // around currentY. If it would cross x = 0, it starts at 0 instead.
                canvas?.drawRoundRect(
                    if (textX < 0) 0F else textX,
                    currentY - textHeight / 2 - 10,
                    if (textX < 0) textWidth else left - 2f,
                    currentY + textHeight / 2 + 10,
                    3f,
                    3f,
                    highlightPaint.apply { color = highlightColor }
                )
                // highlightPaint changes to white here after the box used highlightColor, so both
                // colours are set again on every draw.
                canvas?.drawText(
                    text,
                    if (textX >= 0) textX + 5f else 5f,
                    currentY + textHeight / 4f,
                    highlightPaint.apply { color = Color.WHITE })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setCurrent(value: Float, y: Float, color: Int) {
        currentValue = value
        // Adds paddingBottom to match the plot's top offset used in draw.
        currentY = y + paddingBottom
        // A colour of 0 keeps the current highlight colour.
        if (color != 0) {
            this.highlightColor = color
        }
    }

    /**
     * A null list leaves the stored one as it is. Neither list touches the base class dataList or
     * range.
     */
    fun setData(values: ArrayList<Float>?, volumes: ArrayList<Long>?) {
        values?.also {
            this.values.clear()
            this.values.addAll(values)
        }
        volumes?.also {
            this.volumes.clear()
            this.volumes.addAll(volumes)
        }
    }

    override fun setVisibleCount(count: Int) {
        // nothing
    }

    override fun setOffset(offset: Int) {
        // nothing
    }
}
