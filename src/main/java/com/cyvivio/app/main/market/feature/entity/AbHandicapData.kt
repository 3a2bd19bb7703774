/*
 * Holds a Gson-parsed payload of three AbVolumePriceData series plus total buy, sell, buy-sell and
 * other counts.
 */
package com.cyvivio.app.main.market.feature.entity

import com.google.gson.annotations.SerializedName

class AbHandicapData {

    @SerializedName(value = "price_line_K")
    var priceLineK: List<AbVolumePriceData>? = null

    @SerializedName(value = "closePrice_line_K")
    var closePriceLineK: List<AbVolumePriceData>? = null

    @SerializedName(value = "volume_list")
    var volumeList: List<AbVolumePriceData>? = null

    @SerializedName(value = "total_otherNum")
    var totalOtherNum: Long? = 0

    @SerializedName(value = "total_sellNum")
    var totalSellNum: Long? = 0

    @SerializedName(value = "total_buyNum")
    var totalBuyNum: Long? = 0

    @SerializedName(value = "total_buySellNum")
    var totalBuySellNum: Long? = 0

    /**
     * Gson matches this field by its own name days because it has no SerializedName, and it stays
     * -1 when that key is absent.
     */
    var days: Int = -1

}
