/*
 * Describes a stock that a strategy index has picked, with its prices and its gain since it was
 * picked, and exposes it as a StockItem keyed by market and code.
 */
package com.cyvivio.app.main.market.feature.entity

import app.callback.StockItem
import com.cyvivio.app.main.market.quotation.MarketUtils

data class AiStrategyListStock(
    var indexType: Int = 0,

    var indexName: String = "",

    /**
     * 股票名
     */
    var stockName: String = "",

    /**
     * 股票码
     */
    var stockCode: String = "",

    /**
     * 所属市场
     */
    var marketId: Int,

    /**
     * 被选时价格
     */
    var choosePrice: Float = 0.0f,

    /**
     * 最新价
     */
    var newPrice: Float = 0.0f,

    /**
     * 当日涨幅
     */
    var changePct: Float = 0.0f,

    /**
     * 被选入后涨幅
     */
    var chooseIncreaseRatio: Float = 0.0f,

    /**
     * 被选入时间
     */
    var chooseTime: String = "",

    var isSelected: Boolean = false

): StockItem {
    override fun getIStockCode(): String = stockCode

    override fun getIStockMarket(): Int = marketId

    /**
     * Builds the key from marketId and stockCode through MarketUtils.buildKey, so entries with the
     * same market and code get the same key.
     */
    override fun getKey(): String {
        return MarketUtils.buildKey(marketId, stockCode)
    }
}
