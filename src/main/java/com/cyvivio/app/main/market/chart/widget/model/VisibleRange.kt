/*
 * Finds where the visible run of K-line bars starts, walking from newest to oldest by calendar
 * day. It then records the high and low of that run, which are only current after findStartIndex.
 */
package com.cyvivio.app.main.market.chart.widget.model

import com.cyvivio.app.main.market.chart.widget.layer.CandleSeries
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale

class VisibleRange {
    var highest = -1f
        private set

    var lowest = Float.MAX_VALUE
        private set

    /**
     * [count]   屏幕可绘个数
     * [source]  K线 数据源
     */
    fun findStartIndex(count: Int, source: List<CandleSeries.KlineBar>): Int {
        // Keys are day strings, so the map's size counts distinct days rather than bars, and count
        // limits days.
        val indexMap: MutableMap<String, Int> = LinkedHashMap()
        var lastDraw = source.size - 1
        var firstDraw = source.size - count
        for (i in lastDraw downTo 0) {
            val item = source[i]
            indexMap[formatDate(item.timestamp)] = i // 根据时间 组成 map
            // Example: with count 2 and days D1,D2,D2,D3 at indices 0..3, reaching D1 at index 0
            // makes three days, so firstDraw becomes 1.
            if (indexMap.size > count) {
                firstDraw = i + 1
                break
            }
            firstDraw = i
        }

        this.highest = -1f
        this.lowest = Float.MAX_VALUE

        for (i in lastDraw downTo firstDraw) {
            val entity = source[i]
            this.highest = this.highest.coerceAtLeast(entity.high)
            this.lowest = this.lowest.coerceAtMost(entity.low)
        }
        return firstDraw
    }

    private fun formatDate(timeMills: Long): String {
        // Day boundaries follow the default time zone of the SimpleDateFormat.
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(timeMills))
    }
}
