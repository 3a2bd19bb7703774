/*
 * Describes one price and volume point carrying buy, sell, buy-sell and other counts, keyed by its
 * values.
 */
package com.cyvivio.app.main.market.feature.entity

import app.callback.Keyed

data class AbVolumePriceData(
    var id: String? = null,
    var code: String? = null,
    var name: String? = null,
    var market: Int = -1,
    var flag: Int = -1,
    var time: Long = 0,
    var price: Double = Double.NaN,
    var volume: Double = Double.NaN,
    var creat_time: Long = 0,
    var buyNum: Long = 0,
    var sellNum: Long = 0,
    var buySellNum: Long = 0,
    var otherNum: Long = 0,
    var isSelected: Boolean = false
) : Keyed {

    /**
     * The key joins price, time and the four counts, so id, code and isSelected never change it,
     * and a NaN price appears as NaN.
     */
    override fun getKey(): String {
        return "$price|$time|$buyNum|$sellNum|$buySellNum|$otherNum"
    }

}
