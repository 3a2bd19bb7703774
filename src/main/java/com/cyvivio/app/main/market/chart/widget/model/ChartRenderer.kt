/*
 * Offers a single draw entry point that takes a vertical position, a left-top-right-bottom box, a
 * BaseRenderer and an optional action listener.
 */
package com.cyvivio.app.main.market.chart.widget.model

import app.bus.callback.OnActionListener
import com.cyvivio.app.main.market.chart.widget.layer.BaseRenderer

class ChartRenderer {

    fun draw(
        y: Float, left: Int, top: Int, right: Int, bottom: Int, klineRenderer: BaseRenderer,
        chartActions: OnActionListener?
    ) {
        throw NullPointerException()
    }

}
