/*
 * Draws a chart of daily buy and sell counts, with a price curve on a second scale and a crosshair
 * info box that follows the finger. setDataList and setPriceDataList fix the vertical scales
 * (maxCount, maxPrice), keep copies of the data and hand it to the three curve objects.
 * onSizeChanged passes the view size to the curves, and onDraw paints the grid, then the curves,
 * then the crosshair. Touch events store the finger position in shared fields. drawCrossLine maps
 * that position to a data index and marks it selected on every curve. Releasing the finger clears
 * the selection with -1.
 */
package com.cyvivio.app.main.market.feature.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.util2.NumberUtils
import app.util2.ViewUtils
import com.cyvivio.app.main.market.feature.entity.BtBuySellCount
import dz.astock.shiji.R
import java.text.SimpleDateFormat
import java.util.Locale

class BtEntrustBuySellView @JvmOverloads constructor(
        context: Context, attributes: AttributeSet? = null, defStyle: Int = 0
) : View(context, attributes, defStyle) {

    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    private val axisPaint = Paint()
    private val textPaint = Paint()
    private val crossPaint = Paint()
    /**
     * Number of day columns across the plot; drawGrid and drawCrossLine both treat 1 as 2.
     */
    private var dayCount = 5
    /**
     * Count entries and priceList entries are read with the same column index.
     */
    private val dataList = ArrayList<BtBuySellCount>()
    private val priceList: MutableList<Float> = arrayListOf()
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; the crosshair is drawn only while it
     * is set.
     */
    private var touched = false
    private var touchX = 0.0F
    private var touchY = 0.0F
    /**
     * Top of the count axis, never below 12 once setDataList has run; the bottom is always 0.
     */
    private var maxCount = 0
    /**
     * Top of the price axis; it stays 0 until price data arrives, and that suppresses the
     * right-hand labels.
     */
    private var maxPrice = 0.0F
    private var minPrice = 0.0F
    private var loading = false

    private lateinit var buyLine: BuySellCountCurve
    private lateinit var sellLine: BuySellCountCurve
    private lateinit var priceLine: ValueCurve


    init {
        // All three paints share stroke style, a 1.2dp stroke width and 14sp text; text and
        // crosshair paints change their style before drawing.
        initPaint(axisPaint, ViewUtils.getThemeColor(context, R.attr.broker_tracking_line_xy_line))
        initPaint(textPaint, ViewUtils.getThemeColor(context, R.attr.broker_tracking_line_xy_text))
        initPaint(crossPaint, ViewUtils.getThemeColor(context, R.attr.broker_tracking_line_cross_bg))

        textPaint.style = Paint.Style.FILL

        buyLine = BuySellCountCurve(ViewUtils.getThemeColor(context, R.attr.broker_tracking_line_buy), true)
        sellLine = BuySellCountCurve(ViewUtils.getThemeColor(context, R.attr.broker_tracking_line_sell), false)
        priceLine = ValueCurve(ViewUtils.getThemeColor(context, R.attr.broker_tracking_line_price))

        // The curves get the view's padding once, here at construction.
        buyLine.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom)
        sellLine.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom)
        priceLine.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom)

        buyLine.isVisible = true
        sellLine.isVisible = true
        priceLine.isVisible = true
    }

    private fun initPaint(painter: Paint, color: Int) {
        painter.apply {
            style = Paint.Style.STROKE
            isAntiAlias = true
            strokeWidth = ViewUtils.dpToPx(context, 1.2f).toFloat()
            textSize = ViewUtils.spToPx(context, 14f).toFloat()
            this.color = color
        }
    }

    /**
     * Does nothing unless a finger is down and count data exists. Clamping the touch point first
     * keeps the computed index non-negative.
     */
    private fun drawCrossLine(canvas: Canvas?) {
        if (touched && dataList.size > 0) {
            clampTouchPoint()
            val drawPrice = priceList.isNotEmpty()
            val intervalHalf = ViewUtils.dpToPx(context, 10f)
            var currentDayCount = dayCount
            // A single day is laid out as two columns so the spacing below divides by 1, not 0,
            // matching drawGrid.
            if (currentDayCount == 1) {
                currentDayCount = 2
            }
            val textHeight = ViewUtils.getTextHeight(crossPaint)
            // Integer spacing. Example: width 1000, paddings 50 and 50, dayCount 5 gives 900 / 4 =
            // 225; a touch at x 500 gives (500 - 50) / 225 = 2, so index 2.
            val intervalX = (viewWidth - paddingStart - paddingEnd) / (currentDayCount - 1)
            // A touch past the last data column selects the last entry.
            val index = ((touchX - paddingStart) / intervalX).toInt().coerceAtMost(dataList.size - 1)
            val data = dataList[index]
            // Gives "--" when the price list has no entry for this index.
            val price = formatPriceAt(index)

            val buyText = ViewUtils.getString(context, R.string.bt_line_buy) + "：" + data.buy_count
            val sellText = ViewUtils.getString(context, R.string.bt_line_sell) + "：" + data.sell_count
            val priceText = ViewUtils.getString(context, R.string.bt_line_price) + "：" + price

            // Box width is the widest of the three text lines plus room for the colour dot and
            // margins. Height fits three rows, or four rows when prices exist.
            var width = maxOf3(crossPaint.measureText(buyText), crossPaint.measureText(sellText), crossPaint.measureText(priceText))
            width += 3 * intervalHalf
            var height: Float = 3 * textHeight + 4 * intervalHalf
            if (drawPrice) {
                height = 4 * textHeight + 5 * intervalHalf
            }

            var crossLeft = touchX
            var crossTop = touchY
            // Put the info box on the side of the touch point that has more room
            if (touchX > this.width / 2) {
                // On the right half the box sits left of the finger, with its right edge 3 *
                // intervalHalf away. Vertically it is shifted so it stays between the top and
                // bottom padding.
                crossLeft = touchX - width - 3 * intervalHalf
                if (touchY + height > viewHeight - paddingBottom) {
                    crossTop = viewHeight - paddingBottom - height
                } else if (touchY <= paddingTop) {
                    crossTop = paddingTop.toFloat()
                }
            } else {
                crossLeft = touchX + 3 * intervalHalf
                if (touchY + height > viewHeight - paddingBottom) {
                    crossTop = viewHeight - paddingBottom - height
                } else if (touchY <= paddingTop) {
                    crossTop = paddingTop.toFloat()
                }
            }

            // The vertical line snaps to the selected column, not to the raw touch x; in the
            // example above it lands at 2 * 225 + 50 = 500.
            val crossLineX = (intervalX * index + paddingStart)

            crossPaint.style = Paint.Style.STROKE
            crossPaint.setColor(ViewUtils.getThemeColor(context, R.attr.broker_tracking_line_cross_line))
            canvas?.drawLine(crossLineX.toFloat(), paddingTop.toFloat(), crossLineX.toFloat(), (viewHeight - paddingBottom).toFloat(), crossPaint)

            // Lets each curve mark the selected point; it is reset to -1 when the finger lifts.
            priceLine.setSelectedIndex(index)
            buyLine.setSelectedIndex(index)
            sellLine.setSelectedIndex(index)

            crossPaint.style = Paint.Style.FILL
            crossPaint.setColor(ViewUtils.getThemeColor(context, R.attr.broker_tracking_line_cross_bg))
            val corner = ViewUtils.dpToPx(context, 4f).toFloat()
            canvas?.drawRoundRect(crossLeft, crossTop, crossLeft + width, crossTop + height, corner, corner, crossPaint)

            // Each row is one gap plus one text height below the previous one, and text is drawn
            // on the bottom of its row.
            val yDay = crossTop + intervalHalf + textHeight
            val yBuy = crossTop + 2 * intervalHalf + 2 * textHeight
            val ySell = crossTop + 3 * intervalHalf + 3 * textHeight
            val yPrice = crossTop + 4 * intervalHalf + 4 * textHeight

            val offset = ViewUtils.dpToPx(context, 5f).toFloat()
            crossPaint.setColor(buyLine.color)
            // Colour dots sit 2 * offset from the box edge, raised a third of a text height to
            // line up with the text; labels start at 4 * offset.
            canvas?.drawCircle(crossLeft + 2 * offset, yBuy - textHeight / 3f, offset, crossPaint)
            crossPaint.setColor(sellLine.color)
            canvas?.drawCircle(crossLeft + 2 * offset, ySell - textHeight / 3f, offset, crossPaint)
            crossPaint.setColor(priceLine.color)
            canvas?.drawCircle(crossLeft + 2 * offset, yPrice - textHeight / 3f, offset, crossPaint)

            crossPaint.setColor(ViewUtils.getThemeColor(context, R.attr.broker_tracking_line_cross_text))
            canvas?.drawText(data.trade_day, crossLeft + 2 * offset, yDay, crossPaint)

            canvas?.drawText(buyText, crossLeft + 4 * offset, yBuy, crossPaint)
            canvas?.drawText(sellText, crossLeft + 4 * offset, ySell, crossPaint)
            canvas?.drawText(priceText, crossLeft + 4 * offset, yPrice, crossPaint)
        }
    }

    /**
     * Order matters: grid first, curves over it, and the info box last so it covers the curves.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        drawGrid(canvas)
        buyLine.draw(canvas)
        sellLine.draw(canvas)
        priceLine.draw(canvas)
        drawCrossLine(canvas)
    }

    /**
     * Curves get the full view size; they already hold the padding from init.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h
        buyLine.setWidth(w.toFloat())
        buyLine.setHeight(h.toFloat())
        sellLine.setWidth(w.toFloat())
        sellLine.setHeight(h.toFloat())
        priceLine.setWidth(w.toFloat())
        priceLine.setHeight(h.toFloat())
    }

    /**
     * Always returns true so the view keeps receiving MOVE events for the gesture, and every event
     * triggers a redraw.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (loading) {
            super.onTouchEvent(event)
        }
        when (event?.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                touched = true
                touchX = event.getX(0)
                touchY = event.getY(0)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touched = false
                priceLine.setSelectedIndex(-1)
                buyLine.setSelectedIndex(-1)
                sellLine.setSelectedIndex(-1)
            }
        }
        invalidate()
        return true
    }

    fun setDataList(list: List<BtBuySellCount>) {
        var max = 0
        list.forEach {
            max = maxOf(max, maxOf(it.buy_count, it.sell_count))
        }
        // Adds 10 percent headroom and rounds. Example: max 100 gives 110.5, truncated to 110; max
        // 5 gives 6, raised to 12. An empty list also ends at 12.
        maxCount = (1.1f * max + 0.5f).toInt()
        if (maxCount <= 12) {
            maxCount = 12
        }
        dataList.clear()
        dataList.addAll(list)
        buyLine.setData(list, maxCount.toFloat(), 0f, 0L, 0L)
        sellLine.setData(list, maxCount.toFloat(), 0f, 0L, 0L)
        // postInvalidate allows this call off the UI thread, unlike setDayCount, which uses
        // invalidate.
        postInvalidate()
    }

    fun setDayCount(dayCount: Int) {
        this.dayCount = dayCount
        invalidate()
    }

    /**
     * Only read in onTouchEvent; it does not redraw.
     */
    fun setLoading(isLoading: Boolean) {
        this.loading = isLoading
    }

    fun setPriceDataList(list: List<Float>) {
        var max = 0.0f
        var min = Float.MAX_VALUE
        for (value in list) {
            max = maxOf(max, value)
            min = NumberUtils.minOf(min, value)
        }
        // Adds 5 percent headroom above the highest price, with the bottom fixed at 0. Example:
        // highest 20 gives a top of 21. An empty list leaves maxPrice 0 and hides the price
        // labels.
        maxPrice = max * 1.05f
        minPrice = 0f
        priceList.clear()
        priceList.addAll(list)
        priceLine.setData(list, maxPrice, minPrice, 0L, 0L)
        postInvalidate()
    }

    private fun drawGrid(canvas: Canvas?) {
        // Six bands give seven horizontal lines, i from 0 to 6.
        val yCount = 6
        val top = paddingTop.toFloat()
        val left = paddingStart.toFloat()
        val right = (viewWidth - paddingEnd) * 1f
        val bottom = (viewHeight - paddingBottom) * 1f
        val xCount = if (dayCount == 1) 2 else dayCount
        val intervalY = (bottom - top) * 1f / yCount
        val textHeight = ViewUtils.getTextHeight(textPaint)
        val intervalV = maxCount * 1.0f / yCount
        val pad = ViewUtils.dpToPx(context, 2f)
        // With 1, 5 or 10 days every column gets a line and a date label.
        if (dayCount == 1 || dayCount == 5 || dayCount == 10) {
            val intervalX = (right - left) / (xCount - 1)
            for (i in 0 until xCount) {
                val x = left + i * intervalX
                canvas?.drawLine(x, top, x, bottom, axisPaint)
                drawDateLabel(canvas, i, x, bottom)
            }
        } else {
            // Other day counts: both edges plus every second vertical line
            val intervalX = (right - left) / (xCount - 1)
            for (i in 0 until xCount) {
                if (i == 0) {
                    canvas?.drawLine(left, top, left, bottom, axisPaint)
                    drawDateLabel(canvas, 0, left, bottom)
                } else if (i == xCount - 1) {
                    // The right edge line gets no date label in this branch.
                    canvas?.drawLine(right, top, right, bottom, axisPaint)
                } else if (i % 2 == 0) {
                    val x = left + i * intervalX
                    canvas?.drawLine(x, top, x, bottom, axisPaint)
                    drawDateLabel(canvas, i, x, bottom)
                }
            }
        }
        for (i in 0..yCount) {
            val y = top + i * intervalY
            canvas?.drawLine(left, y, right, y, axisPaint)
            // Example: maxCount 120 steps by 20, giving labels 120, 100 … 20, 0. With 110 the step
            // is 18.33, so i = 1 shows 91.
            val value = maxCount - intervalV * i
            // Width is measured on maxCount, the widest label. If it does not fit in the left
            // padding the label is drawn inside the plot at its left edge; otherwise it goes left
            // of the axis.
            val result = (textPaint.measureText(maxCount.toString()) + pad)
            val txt = if (i == 0) {
                maxCount.toString()
            } else if (i == yCount) {
                "0"
            } else {
                "${value.toInt()}"
            }
            var x = left
            if (result >= left) {
                x = left
            } else {
                x = left - result - pad
            }
            canvas?.drawText(txt, x, y + textHeight / 2, textPaint)

            // Price labels on the right run from maxPrice down to minPrice with three decimals, on
            // the same seven rows.
            if (maxPrice > 0) {
                val intervalPrice = (maxPrice - minPrice) / yCount
                val txtPrice = if (i == 0) {
                    NumberUtils.formatDecimal(maxPrice.toDouble(), 3, true)
                } else if (i == yCount) {
                    NumberUtils.formatDecimal(minPrice.toDouble(), 3, true)
                } else {
                    NumberUtils.formatDecimal((maxPrice - intervalPrice * i).toDouble(), 3, true)
                }
                val resultPrice = (textPaint.measureText(txtPrice) + pad)
                // A label wider than the right padding is aligned to the view's right edge;
                // otherwise it starts one pad beyond the plot.
                val xRight: Float = if (resultPrice >= paddingRight) {
                    viewWidth - resultPrice
                } else {
                    (viewWidth - paddingRight + pad).toFloat()
                }
                canvas?.drawText(txtPrice, xRight, y + textHeight / 2, textPaint)
            }
        }
    }

    /**
     * Columns with no data get no label. The label is centred on x, one text height below y.
     */
    private fun drawDateLabel(canvas: Canvas?, index: Int, x: Float, y: Float) {
        val count = dataList.size
        val textHeight = ViewUtils.getTextHeight(textPaint)
        if (index < count) {
            val date = dataList[index]
            val day = formatDate(date.trade_day)
            canvas?.drawText(day, x - textPaint.measureText(day) / 2, y + textHeight, textPaint)
        }
    }

    private fun formatPriceAt(index: Int): String {
        if (priceList.size > index && index >= 0) {
            return NumberUtils.formatDecimal(priceList[index].toDouble(), 3, true)
        }
        return "--"
    }

    private fun maxOf3(a: Float, b: Float, c: Float): Float {
        return maxOf(maxOf(a, b), c)
    }

    /**
     * Keeps the stored touch point inside the padded plot, so later touch handling and drawing use
     * the clamped value.
     */
    private fun clampTouchPoint() {
        if (touchX <= paddingStart) touchX = paddingStart.toFloat()
        if (touchX >= viewWidth - paddingEnd) touchX = (viewWidth - paddingEnd).toFloat()
        if (touchY <= paddingTop) touchY = paddingTop.toFloat()
        if (touchY >= viewHeight - paddingBottom) touchY = (viewHeight - paddingBottom).toFloat()
    }

    /**
     * Turns a yyyy-MM-dd string into its month and day digits. Input that fails to parse is
     * returned unchanged.
     */
    private fun formatDate(dateStr: String): String {
        return try {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
            val outputFormat = SimpleDateFormat("MMdd", Locale.CHINA)
            outputFormat.format(inputFormat.parse(dateStr)!!)
        } catch (_: Exception) {
            dateStr
        }
    }
}
