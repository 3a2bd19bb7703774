/*
 * Mutable holder for one stock's quote, a chosen day's price and date, an index pool, and
 * per-strategy trading statistics. Every field is nullable and has a default, so an instance can
 * be built with no arguments.
 */
package com.cyvivio.app.main.market.feature.entity

/**
 * Prices and rates are held as strings, while the market, pool id and trade counts are integers.
 */
class DataSpeakingStockBean(

    var stockCode: String? = "",

    var stockMarket: Int? = 0,

    var stockName: String? = "",

    var nowPrice: String? = "0",

    //选中日价格
    var choosePrice: String? = "0",

    //选中日日期
    var chooseTime: String? = "",
    //指数池id
    var indexPoolId: Int? = 0,
    //指数池名称
    var indexPoolName: String? = "",
    //赚钱效应
    var earnRateYear: String? = "0",

    //交易次数(发言日)
    var tradeTimes: Int? = 0,

    //成功交易次数(发言日)
    var succTimes: Int? = 0,

    //持有天数(发言日)
    var holdDays: Int? = 0,


    //短期
    var shortYearRate: String? = "",

    //中期
    var midYearRate: String? = "",

    //加仓
    var buyinYearRate: String? = "",

    //做 T
    var zzxzqYearRate: String? = ""

)
