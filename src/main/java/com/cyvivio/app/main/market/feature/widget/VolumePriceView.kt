/*
 * Draws a volume-at-price chart as a custom Android View, stacking four volume curves (buy plus
 * sell, buy, sell, other) over a shared coordinate grid, plus a price trend line and a touch
 * crosshair. Volume bars come in through updateVolumePriceBars, which sorts them by descending
 * price, works out a price range and hands data and range to each curve, the grid and the
 * crosshair. Kline data comes in through setKlineDataSet, which can widen that range through
 * setPriceRange and feeds the trend line. The visibility setters switch curves on and off and pass
 * the current visibility of all four to the crosshair. onSizeChanged gives every layer the view
 * size, and onDraw paints the layers in a fixed order with the crosshair last.
 */
package com.cyvivio.app.main.market.feature.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import app.util.ThemeUtil
import app.util2.ViewUtils

import com.cyvivio.app.main.market.feature.entity.AbVolumePriceData
import com.cyvivio.app.main.market.quotation.entity.KlineDataSet

import dz.astock.shiji.R

/**
 * 量价视图。
 */
class VolumePriceView @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attributes, defStyle) {

    /**
     * Last clicked point, kept so setClickedDataCleared(false) can show the crosshair there again.
     */
    private var volumePriceData: AbVolumePriceData? = null

    private var mTextSize = 12f
    /**
     * While true, onTouchEvent hands touches to the default View handling and the crosshair stays
     * as it is.
     */
    private var mLoadingShown = false

    private var mFixedRange = false
    /**
     * Stored price bounds for updateVolumePriceBars; a value of 0 in either one makes it take the
     * bounds from the data instead.
     */
    private var mMaxPrice = 0f
    private var mMinPrice = 0f

    /**
     * Indexes 0 to 3 belong to the buy plus sell, buy, sell and other curves, as
     * updateMaxVolumeMark reads them.
     */
    private val prices = ArrayList<Float>()
    private val volumes = ArrayList<Long>()

    private var maxVolumeBgColor = 0
    private var chartOnlyBgColor = 0

    /**
     * All four curves get the same data, range and padding; they differ only in type code and
     * colors.
     */
    private lateinit var buySellChart: VolumePriceCurve
    private lateinit var buyChart: VolumePriceCurve
    private lateinit var sellChart: VolumePriceCurve
    private lateinit var otherChart: VolumePriceCurve

    private lateinit var coordinateWidget: VolumePriceChart
    private lateinit var crossWidget: VolumePriceCrosshair
    private lateinit var trendLineWidget: CappedPointChart

    init {
        val buySellLineColor =
            ViewUtils.getThemeColor(context, R.attr.feature_ab_bs_num_line)
        val buySellLineBgColor =
            ViewUtils.getThemeColor(context, R.attr.feature_ab_bs_num_line_bg)
        val buyLineColor =
            ViewUtils.getThemeColor(context, R.attr.feature_ab_b_num_line)
        val buyLineBgColor =
            ViewUtils.getThemeColor(context, R.attr.feature_ab_b_num_line_bg)
        val sellLineColor =
            ViewUtils.getThemeColor(context, R.attr.feature_ab_s_num_line)
        val sellLineBgColor =
            ViewUtils.getThemeColor(context, R.attr.feature_ab_s_num_line_bg)
        val otherLineColor =
            ViewUtils.getThemeColor(context, R.attr.feature_ab_o_num_line)
        val otherLineBgColor =
            ViewUtils.getThemeColor(context, R.attr.feature_ab_o_num_line_bg)
        val lineBgColor =
            ViewUtils.getThemeColor(context, R.attr.feature_ab_num_line_bg_start)

        maxVolumeBgColor =
            ViewUtils.getThemeColor(context, R.attr.feature_ab_coordinate_max_vol_bg)
        chartOnlyBgColor =
            ViewUtils.getThemeColor(context, R.attr.feature_ab_chart_only_bg)

        // curve types: 0 = buy+sell, 1 = buy, 2 = sell, 3 = other
        buySellChart = VolumePriceCurve(
            0,
            buySellLineColor,
            buySellLineBgColor,
            lineBgColor
        )
        buyChart = VolumePriceCurve(
            1,
            buyLineColor,
            buyLineBgColor,
            lineBgColor
        )
        sellChart = VolumePriceCurve(
            2,
            sellLineColor,
            sellLineBgColor,
            lineBgColor
        )
        otherChart = VolumePriceCurve(
            3,
            otherLineColor,
            otherLineBgColor,
            lineBgColor
        )

        // Every curve starts hidden until one of the visibility setters turns it on.
        buySellChart.isVisible = false
        buyChart.isVisible = false
        sellChart.isVisible = false
        otherChart.isVisible = false

        val isCustomLocaleEnabled = ThemeUtil.isCustomLocaleEnabled(context)
        val coordinateLineColor =
            ViewUtils.getThemeColor(context, R.attr.feature_ab_coordinate_line)
        val coordinateTextColor =
            ViewUtils.getThemeColor(context, R.attr.feature_ab_coordinate_text)

        coordinateWidget = VolumePriceChart(
            coordinateLineColor,
            coordinateTextColor,
            maxVolumeBgColor,
            ViewUtils.spToPx(context, mTextSize).toFloat(),
            isCustomLocaleEnabled
        )

        val crossDetailBgColor =
            ViewUtils.getThemeColor(context, R.attr.feature_ab_cross_detail)
        val crossLineColor =
            ViewUtils.getThemeColor(context, R.attr.feature_ab_cross_line)
        val crossTextColor =
            ViewUtils.getThemeColor(context, R.attr.feature_ab_cross_text)

        crossWidget = VolumePriceCrosshair(
            crossDetailBgColor,
            crossLineColor,
            crossTextColor,
            ViewUtils.spToPx(context, mTextSize).toFloat(),
            isCustomLocaleEnabled
        )

        trendLineWidget = CappedPointChart()

        val trendLineColor =
            ViewUtils.getThemeColor(context, R.attr.feature_ab_trend_line)
        trendLineWidget.setLineColor(trendLineColor)

        // The same padding goes to every layer so their plot areas line up and a point mapped by
        // one curve fits the grid. Left is 45dp plus 10px.
        val left = ViewUtils.dpToPx(context, 45f) + 10
        val top = ViewUtils.dpToPx(context, 10f)
        val right = ViewUtils.dpToPx(context, 10f)
        val bottom = ViewUtils.dpToPx(context, 15f)
        crossWidget.setPadding(left, top, right, bottom)
        coordinateWidget.setPadding(left, top, right, bottom)

        buySellChart.setPadding(left, top, right, bottom)
        buyChart.setPadding(left, top, right, bottom)
        sellChart.setPadding(left, top, right, bottom)
        otherChart.setPadding(left, top, right, bottom)

        trendLineWidget.setPadding(left, top, right, bottom)
    }

    /**
     * Picks the highest volume among visible curves. Ties keep the lower index because the test is
     * strict. For volumes [500, 300, 800, 100] with buy plus sell and sell visible, the mark is
     * 800 at prices[2].
     */
    private fun updateMaxVolumeMark() {
        try {
            // Starting at -1 lets a visible curve with volume 0 still win. With no curve visible,
            // price 0 and volume -1 are mapped.
            var maxVolume = -1L
            var maxPrice = 0f

            if (buySellChart.isVisible && volumes[0] > maxVolume) {
                maxVolume = volumes[0]
                maxPrice = prices[0]
            }
            if (buyChart.isVisible && volumes[1] > maxVolume) {
                maxVolume = volumes[1]
                maxPrice = prices[1]
            }
            if (sellChart.isVisible && volumes[2] > maxVolume) {
                maxVolume = volumes[2]
                maxPrice = prices[2]
            }
            if (otherChart.isVisible && volumes[3] > maxVolume) {
                maxVolume = volumes[3]
                maxPrice = prices[3]
            }

            // buySellChart does the mapping even when it is hidden, which works because all curves
            // share size, padding and range.
            val point = buySellChart.mapToPoint(maxPrice, maxVolume)
            coordinateWidget.setCurrent(maxPrice, point[1], maxVolumeBgColor)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each array is checked on its own. A null array or one with fewer than four entries leaves
     * the old values in place. No redraw is requested.
     */
    fun setVolumePriceArrays(volumeArray: Array<Long>?, priceArray: Array<Float>?) {
        if (volumeArray != null && volumeArray.size >= 4) {
            volumes.clear()
            volumes.addAll(volumeArray)
        }
        if (priceArray != null && priceArray.size >= 4) {
            prices.clear()
            prices.addAll(priceArray)
        }
    }

    fun setTrendVisible(visible: Boolean) {
        trendLineWidget.setVisible(visible)
        // The trend line switch also turns the kline details in the crosshair on or off.
        crossWidget.setShowKlineInfo(visible)
    }

    fun setOtherVisible(visible: Boolean) {
        otherChart.isVisible = visible
        // Passes the current visibility of the other three curves plus the new value, so the
        // crosshair flags match the curves.
        crossWidget.setShowFlags(buySellChart.isVisible, buyChart.isVisible, sellChart.isVisible, visible)
    }

    fun setSellVisible(visible: Boolean) {
        sellChart.isVisible = visible
        crossWidget.setShowFlags(buySellChart.isVisible, buyChart.isVisible, visible, otherChart.isVisible)
    }

    fun setClickedDataCleared(cleared: Boolean) {
        if (cleared) {
            volumePriceData = null
            crossWidget.setVisible(false)
        } else {
            // With nothing stored this does nothing, since setVolumePriceDataClicked ignores null.
            setVolumePriceDataClicked(volumePriceData)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        canvas?.drawColor(chartOnlyBgColor)
        // Runs on each frame because curve visibility can change between draws.
        updateMaxVolumeMark()

        buySellChart.draw(canvas)
        buyChart.draw(canvas)
        sellChart.draw(canvas)
        otherChart.draw(canvas)

        coordinateWidget.draw(canvas)
        trendLineWidget.draw(canvas)
        // Drawn last so the crosshair sits above the curves, grid and trend line.
        crossWidget.draw(canvas)
    }

    /**
     * Each layer gets the full view size; the padding set in init marks off the plot area inside
     * it.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        buySellChart.setWidth(w.toFloat())
        buySellChart.setHeight(h.toFloat())

        buyChart.setWidth(w.toFloat())
        buyChart.setHeight(h.toFloat())

        sellChart.setWidth(w.toFloat())
        sellChart.setHeight(h.toFloat())

        otherChart.setWidth(w.toFloat())
        otherChart.setHeight(h.toFloat())

        coordinateWidget.setWidth(w.toFloat())
        coordinateWidget.setHeight(h.toFloat())

        crossWidget.setWidth(w.toFloat())
        crossWidget.setHeight(h.toFloat())

        trendLineWidget.setWidth(w.toFloat())
        trendLineWidget.setHeight(h.toFloat())
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returns before the crosshair is touched, so loading or a disabled view leaves the
        // crosshair as it is.
        if (mLoadingShown || !isEnabled) {
            return super.onTouchEvent(event)
        }

        when (event?.action) {
            // Down shows the crosshair and up or cancel hides it. Every event, moves included,
            // then reaches onTouchMove.
            MotionEvent.ACTION_DOWN -> crossWidget.setVisible(true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> crossWidget.setVisible(false)
        }

        crossWidget.onTouchMove(event)
        invalidate()
        // Returning true keeps the rest of the gesture coming to this view.
        return true
    }

    /**
     * The range starts from buySellChart.getEndPoint(), with index 0 as the max and index 1 as the min.
     * Unless mFixedRange is set, it widens to include every bar price. A null series clears only
     * the trend line and keeps the range.
     */
    fun setKlineDataSet(dataSet: KlineDataSet?) {
        val series = dataSet?.klines
        val priceRange = buySellChart.getEndPoint()

        if (series != null) {
            val trendData = ArrayList<String>()
            var maxPrice = priceRange[0]
            var minPrice = priceRange[1]

            for (bar in series) {
                val price = bar.price
                trendData.add(price.toString())
                if (!mFixedRange) {
                    maxPrice = Math.max(maxPrice, price)
                    minPrice = Math.min(minPrice, price)
                }
            }

            // A flat range would have zero span. With max 10 and min 10, min becomes 7. A range
            // that is 0 at both ends stays 0.
            if (maxPrice == minPrice && maxPrice > 0) {
                minPrice = maxPrice * 0.7f
            }

            // The range is set before the trend line so the curves, grid, crosshair and trend line
            // all use the same bounds.
            setPriceRange(maxPrice, minPrice)
            crossWidget.setKlineList(series)
            trendLineWidget.setData(trendData)
            trendLineWidget.setOffset(0)
            trendLineWidget.setMaxValue(maxPrice)
            trendLineWidget.setMinValue(minPrice)
            trendLineWidget.setOffsetX(maxPrice)
            trendLineWidget.setOffsetY(minPrice)
            // Every bar counts as visible, so the trend line covers the whole series.
            trendLineWidget.onVisibleCountChanged(trendData.size)
            postInvalidate()
        } else {
            clearKlineData()
        }
    }

    fun setLoadingShown(isLoadingShown: Boolean) {
        mLoadingShown = isLoadingShown
    }

    fun setVolumePriceDataClicked(data: AbVolumePriceData?) {
        if (data != null) {
            volumePriceData = data
            // Reads the volume of the first visible curve in the order buy plus sell, buy, sell,
            // other. With none visible it falls back to buySellNum.
            val volume = if (buySellChart.isVisible) {
                data.buySellNum
            } else if (buyChart.isVisible) {
                data.buyNum
            } else if (sellChart.isVisible) {
                data.sellNum
            } else if (otherChart.isVisible) {
                data.otherNum
            } else {
                data.buySellNum
            }

            crossWidget.showCrosshairAt(data, volume)
            postInvalidate()
        }
    }

    fun updateVolumePriceBars(dataList: List<AbVolumePriceData>?, maxVolume: Long) {
        // A null list changes nothing. An empty list sends the range 0 to 0 to every layer.
        if (dataList == null) return

        // Sorting a copy leaves the caller's list in its order. Descending order puts the highest
        // price at index 0 and the lowest at the end.
        val data = ArrayList<AbVolumePriceData>()
        data.addAll(dataList)
        data.sortWith(PriceDescComparator.INSTANCE)

        var maxPrice = 0f
        var minPrice = 0f

        if (data.isNotEmpty()) {
            maxPrice = mMaxPrice
            minPrice = mMinPrice

            // Sorted prices [12.5, 11, 10] give max 12.5 and min 10 when either stored bound is 0.
            if (maxPrice == 0f || minPrice == 0f) {
                maxPrice = data[0].price.toFloat()
                minPrice = data[data.size - 1].price.toFloat()
            }

            if (maxPrice == minPrice && maxPrice > 0) {
                minPrice = maxPrice * 0.7f
            }
        }

        buySellChart.setData(data, maxPrice, minPrice, maxVolume)
        buyChart.setData(data, maxPrice, minPrice, maxVolume)
        sellChart.setData(data, maxPrice, minPrice, maxVolume)
        otherChart.setData(data, maxPrice, minPrice, maxVolume)

        // updateVolumeScale also rebuilds the price grid from the same bounds.
        updateVolumeScale(maxPrice, minPrice, maxVolume)
        crossWidget.setData(data, maxPrice, minPrice, maxVolume)
        postInvalidate()
    }

    /**
     * Builds eleven price labels from max down to min in ten equal steps. Max 20 and min 10 give
     * 20, 19, down to 11, 10.
     */
    private fun updateCoordinateGrid(maxPrice: Float, minPrice: Float) {
        val priceAxis = ArrayList<Float>()
        val interval = (maxPrice - minPrice) / 10f

        priceAxis.add(maxPrice)
        for (i in 1..9) {
            priceAxis.add(maxPrice - i * interval)
        }
        // The last label is minPrice itself, not maxPrice minus ten steps, so float drift cannot
        // move the bottom label.
        priceAxis.add(minPrice)

        // This call fills only the price axis; updateVolumeScale fills only the volume axis.
        coordinateWidget.setData(priceAxis, null)
    }

    fun clearKlineData() {
        // Clears only the trend line. The price range and the crosshair's kline list stay as they
        // were.
        trendLineWidget.setData(emptyList())
        postInvalidate()
    }

    fun setBuySellVisible(visible: Boolean) {
        buySellChart.isVisible = visible
        crossWidget.setShowFlags(visible, buyChart.isVisible, sellChart.isVisible, otherChart.isVisible)
    }

    /**
     * Sends one range to the four curves, the crosshair and the price grid, so they all map prices
     * the same way.
     */
    private fun setPriceRange(maxPrice: Float, minPrice: Float) {
        buySellChart.setRange(maxPrice, minPrice)
        buyChart.setRange(maxPrice, minPrice)
        sellChart.setRange(maxPrice, minPrice)
        otherChart.setRange(maxPrice, minPrice)
        crossWidget.setRange(maxPrice, minPrice)
        updateCoordinateGrid(maxPrice, minPrice)
    }

    /**
     * Three volume ticks: minVolume (0 by default), half of maxVolume by integer division (999
     * gives 499), and maxVolume.
     */
    private fun updateVolumeScale(maxPrice: Float, minPrice: Float, maxVolume: Long, minVolume: Long = 0L) {
        val volumeAxis = ArrayList<Long>()
        volumeAxis.add(minVolume)
        volumeAxis.add(maxVolume / 2)
        volumeAxis.add(maxVolume)
        updateCoordinateGrid(maxPrice, minPrice)
        coordinateWidget.setData(null, volumeAxis)
    }

    fun setBuyVisible(visible: Boolean) {
        buyChart.isVisible = visible
        crossWidget.setShowFlags(buySellChart.isVisible, visible, sellChart.isVisible, otherChart.isVisible)
    }

    /**
     * Orders bars by descending price. One shared instance is used, since the comparator keeps no
     * state.
     */
    private class PriceDescComparator private constructor() : Comparator<AbVolumePriceData> {
        override fun compare(o1: AbVolumePriceData, o2: AbVolumePriceData): Int {
            return o2.price.compareTo(o1.price)
        }

        companion object {
            val INSTANCE = PriceDescComparator()
        }
    }
}
