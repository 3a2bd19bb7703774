/*
 * Holds chart settings: a fixed drawing cap of ten, an optional controller, and a settable
 * optional title label.
 */
package com.cyvivio.app.main.market.chart.widget

import com.cyvivio.app.main.market.chart.widget.model.ChartController
import com.cyvivio.app.main.market.chart.widget.model.LabelSource

class ChartState {
    /**
     * 最大可绘个数
     */
    val maxCount: Int = 10

    val marker: ChartController? = null

    /**
     * 标题
     */
    var title: LabelSource? = null
}
