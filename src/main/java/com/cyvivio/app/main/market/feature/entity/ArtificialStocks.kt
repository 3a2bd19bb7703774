package com.cyvivio.app.main.market.feature.entity

/** 人工荐股 */
data class ArtificialStocks (
        var id : Int = 0,
        var marketCode : Int = 0,
        /** 荐股日期 */
        var releaseTime : String = "",
        /** 入选日期 */
        var selectTime : String = "--",
        /** 当前价格 */
        var nowPrice : String = "",
        /** 起始价格 */
        var selectPrice : String = "",
        /** 入选理由 */
        var selectReason : String = "",
        /** 股票代码 */
        var stockCode : String = "",
        /** 股票名称 */
        var stockName : String = "",
        var createTime : String = "",
        var updateTime : String = "",
        /** 收益率 */
        var maxRate : Double = Double.NaN
)
