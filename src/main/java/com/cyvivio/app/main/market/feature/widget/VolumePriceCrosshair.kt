/*
 * Draws a crosshair over the price-volume table chart, plus a detail panel for the row under it.
 * The position lives in touchX/touchY. onTouchMove clamps it into the chart area, and
 * showCrosshairAt sets it from a price and time. draw reads that position and picks the entry
 * whose price is nearest the touched height. It draws both lines, a price label at the left edge
 * and a label at the bottom for the value derived from x. Unless hidden, it then draws a panel of
 * rows chosen by setShowFlags, optionally headed by the K-line bar that findKlineAt picks from
 * klineList. Labels switch between traditional and simplified Chinese through isTaiwan.
 */
package com.cyvivio.app.main.market.feature.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent
import app.util2.RatioUtils
import app.util2.ViewUtils
import com.cyvivio.app.main.market.chart.widget.layer.CandleSeries.KlineBar
import com.cyvivio.app.main.market.feature.entity.AbVolumePriceData
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

/**
 * 分价表十字线
 */
class VolumePriceCrosshair(
    private var backgroundColor: Int,
    private val lineColor: Int,
    textColor: Int,
    private var textSize: Float,
    private val isTaiwan: Boolean
) : BaseDataChart<AbVolumePriceData>() {

    /**
     * Each flag adds one volume row to the detail panel; setShowFlags sets all four together.
     */
    private var showBuySell = false
    private var showBuy = false
    private var showSell = false
    private var showOther = false
    private var showKlineInfo = false
    /**
     * When true, draw skips the detail panel and shows only the lines and edge labels.
     */
    private var hideDetail = false
    private var klineList = ArrayList<KlineBar>()

    private val textPaint = Paint()
    private val fillPaint = Paint()
    /**
     * -1 on either axis means no position is set yet, so draw returns before painting anything.
     */
    private var touchX = -1f
    private var touchY = -1f


    init {
        textPaint.color = textColor
        textPaint.isAntiAlias = true
        textPaint.style = Paint.Style.FILL
        textPaint.textSize = textSize
        textPaint.strokeWidth = 2f

        // fillPaint paints both the crosshair lines and the label boxes, so draw switches its
        // color between lineColor and backgroundColor.
        fillPaint.color = backgroundColor
        fillPaint.isAntiAlias = true
        fillPaint.style = Paint.Style.FILL

        textPaint.strokeWidth = 1.5f
    }

    override fun draw(canvas: Canvas?) {
        if (touchX == -1f || touchY == -1f) {
            return
        }
        if (!isVisible || dataList.size <= 0) {
            return
        }
        // Never null here, since an empty dataList already returned above and findDataAtY only
        // returns null for an empty list.
        val d = findDataAtY(touchY)
        val textHeight = ViewUtils.getTextHeight(textPaint)
        // Each label box is the text height plus 16 px, drawn as a band centered on its baseline
        // area.
        val th = textHeight + 16
        val left = left()
        val top = top()

        if (d != null) {
            // The bottom label is the fraction of chart width times (maxTime - minTime), formatted
            // as an amount; e.g. x at a quarter of the width with a span of 200 gives 50.
            val time = xToTime(touchX).toDouble()
            val timeStr = RatioUtils.formatAmountDefault(time, true, null)
            fillPaint.color = lineColor
            //画横线
            canvas?.drawLine(left, touchY, left + chartWidth(), touchY, fillPaint)
            //竖线
            canvas?.drawLine(touchX, top, touchX, top + chartHeight(), fillPaint)

            val tp = RatioUtils.formatDefault(d.price, decimalDigits())
            // The extra 30 px leaves 15 px on each side, matching the text's x of 15 at the left
            // edge.
            var tpWidth = textPaint.measureText(tp)+30

            val timeWidth = textPaint.measureText(timeStr)

            // The box width comes from a fixed sample pattern rather than the real text, so it
            // stays the same as the value changes.
            val width = textPaint.measureText("####.###")+30
            // timeL starts right-aligned; e.g. width() 300 and box 80 gives 220, and touchX 280
            // centers at 240 ≥ 220, so it stays 220.
            var timeL = width() - width
            //移动到屏幕右边 显示为右边
            if (touchX - width / 2 >= timeL) {

            }
            //移动到屏幕左边 显示左边
            else {
                timeL = touchX - width / 2
            }
            var timeR = touchX + width / 2
            // A centered box that would start left of 0 is pinned to span [0, width].
            if (timeL < 0) {
                timeL = 0f
                timeR = width

            }
            //画 左边
            fillPaint.color = backgroundColor
            // Its background is set to backgroundColor first, which drawDetailPanel also relies on
            // for its panel fill.
            canvas?.drawRoundRect(0f, touchY - th / 2, 0f + tpWidth, touchY + th / 2, 2f,2f,fillPaint)
            // Adding a third of the text height to touchY roughly centers the baseline in the box.
            canvas?.drawText(tp, 15f, touchY + textHeight / 3, textPaint)
            //画 底部
            canvas?.drawRoundRect(timeL, height - th, timeR, height.toFloat(), 2f,2f,fillPaint)
            // The text is centered inside the box, with its baseline a third of the box height
            // above the bottom.
            canvas?.drawText(timeStr, timeL + (width - timeWidth) / 2, height - th / 3, textPaint)

            //当前十字线信息展示
            if (!hideDetail) {
                this.drawDetailPanel(canvas, d)
            }

        }
    }

    /**
     * 设置是否显示k线信息
     */
    fun setShowKlineInfo(show: Boolean) {
        this.showKlineInfo = show
    }

    private fun clampX(x: Float): Float {
        return if (x >= left() + chartWidth()) {
            left() + chartWidth()
        } else if (x < left()) {
            left()
        } else {
            x
        }
    }

    private fun clampY(y: Float): Float {
        return if (y >= top() + chartHeight()) {
            top() + chartHeight()
        } else if (y < top()) {
            top()
        } else {
            y
        }
    }


    private fun drawDetailPanel(canvas: Canvas?, data: AbVolumePriceData) {
        // The panel width is fitted to the longest label template plus padding, so it does not
        // change with the values shown.
        val width = textPaint.measureText("買入加賣出：####.###")+15*2
        val height = ViewUtils.getTextHeight(textPaint) + 10
        val isShowTime = showKlineInfo && klineList.isNotEmpty()
        // One row is always used for the price, plus one per enabled volume flag.
        val size = 1 + (if (showBuySell) 1 else 0) + (if (showBuy) 1 else 0) + (if (showSell) 1 else 0) + (if (showOther) 1 else 0)
        // The total height is rows × height, plus 2⅓ rows for the K-line block, plus half a row of
        // margin; e.g. height 20 with two flags and K-line info gives 60 + 46.67 + 10 = 116.67.
        var h = height*size + (if (isShowTime) 2*height+height/3 else 0f) + height /2
        val pos = computeTooltipPosition(width, h.toFloat())
        val cl = pos[0]
        var ct = pos[1]
        val cr = cl + width
        val cb = ct + h.toFloat()
        val cpl = cl + 15 * 2

        // fillPaint still holds backgroundColor from draw, so the panel shares the label boxes'
        // color.
        canvas?.drawRoundRect(cl, ct, cr, cb, 6f,6f,fillPaint)
        // The space for this block was only reserved when klineList is non-empty; with an empty
        // list findKlineAt returns null, so nothing is drawn here either.
        if (showKlineInfo) {
            val klineBar = findKlineAt(touchX)
            if (klineBar != null) {
                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                // Date takes the timestamp as epoch milliseconds.
                val time = dateFormat.format(Date(klineBar.timestamp))
                val price = (if (isTaiwan) "價格：" else "价格：") + RatioUtils.formatDefault(klineBar.price.toDouble(), decimalDigits())
                canvas?.drawText(time, cpl, ct+height, textPaint)
                canvas?.drawText(price, cpl, ct+height*2, textPaint)
                ct += 2*height+height/3
            }
        }
        // ct is a text baseline, and each row advances it by one height before drawing, so the
        // first row sits one height below the panel top.
        ct += height
        val price = RatioUtils.formatDefault(data.price, decimalDigits())
        canvas?.drawText(price, cpl, ct, textPaint)
        if (showBuySell) {
            ct += height
            canvas?.drawText(formatVolumeLabel(1, data.buySellNum), cpl, ct, textPaint)
        }
        if (showBuy) {
            ct += height
            canvas?.drawText(formatVolumeLabel(2, data.buyNum), cpl, ct, textPaint)
        }
        if (showSell) {
            ct += height
            canvas?.drawText(formatVolumeLabel(3, data.sellNum), cpl, ct, textPaint)
        }
        if (showOther) {
            ct += height
            canvas?.drawText(formatVolumeLabel(4, data.otherNum), cpl, ct, textPaint)
        }
    }

    /**
     * type codes 1 to 4 are combined, buy, sell and other; any other code yields the number with
     * no prefix.
     */
    private fun formatVolumeLabel(type: Int, value: Long): String {
        val numStr = RatioUtils.formatAmountDefault(value.toDouble(), true, null)
        val prefix = when (type) {
            1 -> if (isTaiwan) "買入加賣出：" else "买入加卖出："
            2 -> if (isTaiwan) "買入：" else "买入："
            3 -> if (isTaiwan) "賣出：" else "卖出："
            4 -> if (isTaiwan) "非對盤：" else "非对盘："
            else -> ""
        }
        return prefix + numStr
    }

    /**
     * The span is scaled without adding minTime; e.g. left 0, width 200, x 100 and span 60 gives
     * 30.
     */
    private fun xToTime(x: Float): Float {
        val xt = x - left()
        return xt / chartWidth() * (maxTime - minTime)
    }

    /**
     * Maps y linearly to a price, from rangeMax at the top to rangeMin at the bottom, then scans
     * from the last entry for the first price at or above it and returns whichever of that entry
     * and the next is nearer (a tie keeps the earlier one). Example: top 0, height 100, range
     * 10..20, y 25 gives 17.5. Falls back to dataList[0]; null only for an empty list.
     */
    private fun findDataAtY(y: Float): AbVolumePriceData? {
        val yt = y - top()
        val price = rangeMax - yt * (rangeMax - rangeMin) / chartHeight()
        for (i in dataList.size - 1 downTo 0) {
            val d = dataList[i]
            if (d.price >= price) {
                if (i == dataList.size - 1) {
                    return d
                } else {
                    val nd = dataList[i + 1]
                    val dp = d.price - price
                    val ndp = nd.price - price
                    if (abs(dp) <= abs(ndp)) {
                        return d
                    }
                    return nd
                }
            }
            if (i == 0) {
                return d
            }
        }
        return null
    }

    /**
     * Returns [x, y]. Left of center, the panel starts 30 px right of touchX. Otherwise its right
     * edge sits 30 px left of touchX.
     */
    private fun computeTooltipPosition(tooltipWidth: Float, tooltipHeight: Float): Array<Float> {
        val m = arrayOf(0f, 0f)
        if (touchX < left() + chartWidth() / 2) {
            m[0] = touchX + 30
            m[1] = computeTooltipX(tooltipHeight)
        } else {
            m[0] = touchX - 30 - tooltipWidth
            m[1] = computeTooltipX(tooltipHeight)
        }
        return m
    }

    /**
     * Despite the name, this returns the panel's top y. In the upper half it is 30 px below
     * touchY, capped so the bottom stays within height. Otherwise it is 30 px above, floored at 0;
     * e.g. touchY 200, panel 100 gives 70.
     */
    private fun computeTooltipX(tooltipHeight: Float): Float {
        return if (touchY < top() + chartHeight() / 2) {
            val y = touchY + 30
            if (y > height - tooltipHeight) height - tooltipHeight else y
        } else {
            val y = touchY - 30 - tooltipHeight
            if (y <= 0) 0f else y
        }
    }

    /**
     * This overlay ignores offset and visible count; it positions only by touch or by
     * showCrosshairAt.
     */
    override fun setOffset(offset: Int) {
    }

    override fun setVisibleCount(count: Int) {
    }

    /**
     * A null event feeds -1 through the clamps, so the result depends on left() and top().
     */
    override fun onTouchMove(moveEvent: MotionEvent?) {
        touchX = (moveEvent?.x ?: -1f).let { clampX(it) }
        touchY = (moveEvent?.y ?: -1f).let { clampY(it) }
    }

    /**
     * 设置显示标志位
     */
    fun setShowFlags(showBuySell: Boolean, showBuy: Boolean, showSell: Boolean, showOther: Boolean) {
        this.showBuySell = showBuySell
        this.showBuy = showBuy
        this.showSell = showSell
        this.showOther = showOther;
    }

    /**
     * 设置K线数据
     */
    fun setKlineList(klineList: List<KlineBar>) {
        // The bars are copied into this chart's own list, so later changes to the caller's list do
        // not affect lookups.
        this.klineList.clear()
        this.klineList.addAll(klineList)
    }

    /**
     * 根据K线时间定位
     */
    fun showCrosshairAt(
        data: AbVolumePriceData?,
        time: Long
    ) {
        // The call is ignored when data is null or the chart is empty. mapToPoint's result is
        // treated as chart-relative and shifted by left() and top(). setVisible(true) lets draw
        // run.
        if (data != null && dataList.size > 0) {
            val m = mapToPoint(data.price.toFloat(), time)
            touchX = left()+m[0]
            touchY = top()+m[1]
            setVisible(true)
        }
    }

    /**
     * Bars split chartWidth evenly, and the first bar whose right edge minus 1 px reaches x wins.
     * E.g. width 300, 3 bars and left 0 give xr 100, so x 150 is reached at index 1 (r 199).
     */
    private fun findKlineAt(x: Float): KlineBar? {
        val size = klineList.size
        // 每根K线所占的宽度
        val xr = chartWidth() / size
        var kb : KlineBar? = null
        for (index in 0 until size) {
            val r = xr * (index + 1) + left() - 1
            if (r >= x) {
                kb = klineList[index]
                break
            }

        }

        // These fallbacks cover an x past every edge. It maps to the last bar if x is at or beyond
        // that bar's start, or to the first bar if x is at or left of left().
        if (kb == null && size > 0) {
            if (x >= (size - 1) * xr + left() )
                kb = klineList[size -1]
            else if ( x <= left())
                kb = klineList[0]
        }
        return kb
    }

    companion object {
    }
}
