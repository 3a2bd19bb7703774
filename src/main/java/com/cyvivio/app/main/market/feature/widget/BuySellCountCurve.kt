/*
 * Curve of buy counts or sell counts, picked by buyMode, which also places the labels above the
 * points for buy and below for sell.
 */
package com.cyvivio.app.main.market.feature.widget

import com.cyvivio.app.main.market.feature.entity.BtBuySellCount

class BuySellCountCurve(
    color: Int,
    private val buyMode : Boolean
) : AbstractCurveChart<BtBuySellCount>(color, buyMode) {
    override fun valueOf(item: BtBuySellCount): Float {
        return (if (buyMode) item.buy_count else item.sell_count).toFloat()
    }

}
