/*
 * Carries one stock-pick record (market, code, prices, pick time and index pool) and lets it pass
 * between Android components as a Parcelable. The secondary constructor and writeToParcel must
 * keep the same field order, and CREATOR rebuilds instances through that constructor.
 */
package com.cyvivio.app.main.market.feature.entity

import android.os.Parcel
import android.os.Parcelable

import app.callback.StockItem

import com.cyvivio.app.main.market.quotation.MarketUtils

data class InvestData(
    var stockMarket: Int = 0,
    var stockCode: String = "",
    var stockName: String = "",
    var newPrice: Float = 0f,
    var choosePrice: Float = 0f,
    var chooseTime: String = "",
    var indexPoolName: String = "",
    var indexPoolId: Int = 0,
) : StockItem, Parcelable {

    /**
     * Null strings read back become empty strings, so a restored object holds no null text.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt()
    ) {

    }

    override fun getIStockCode(): String = stockCode

    override fun getIStockMarket(): Int = stockMarket

    /**
     * The key is built from market and code by MarketUtils.buildKey.
     */
    override fun getKey(): String = MarketUtils.buildKey(stockMarket, stockCode)

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Any field added here must be read at the same position in the Parcel constructor, or later
     * fields are misread.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest?.writeInt(stockMarket)
        dest?.writeString(stockCode)
        dest?.writeString(stockName)
        dest?.writeFloat(newPrice)
        dest?.writeFloat(choosePrice)
        dest?.writeString(chooseTime)
        dest?.writeString(indexPoolName)
        dest?.writeInt(indexPoolId)
    }

    companion object CREATOR : Parcelable.Creator<InvestData> {
        override fun createFromParcel(parcel: Parcel): InvestData {
            return InvestData(parcel)
        }

        override fun newArray(size: Int): Array<InvestData?> {
            return arrayOfNulls(size)
        }
    }

}
