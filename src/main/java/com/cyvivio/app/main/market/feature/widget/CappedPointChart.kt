/*
 * Point renderer that recomputes x from the value argument times pointWidth and clamps y to the
 * plot's lower edge, paddingBottom + height.
 */
package com.cyvivio.app.main.market.feature.widget

import android.graphics.PointF
import com.cyvivio.app.main.market.chart.widget.layer.BrokenLineRenderer

class CappedPointChart : BrokenLineRenderer() {

    init {
        setCandleMode(true)
        setDataEnabled(false)
        setLastValue(2f)
        setFillEnabled(false)
    }

    override fun getPointAt(index: Int, value: Int): PointF {
        val point = super.getPointAt(index, value)
        // 約束只在绘制区域内
        if (data.size - 1 >= index) {
            // The column comes from value, not from index.
            point.x = value * pointWidth + paddingLeft
        }
        // 限制 y 不超出绘制区域底部
        if (point.y > paddingBottom + height) {
            point.y = paddingBottom + height
        }

        return point
    }
}
