package com.cyvivio.app.main.market.feature.entity

/**
 * Missing prices and rates default to NaN and names to "--", so check isNaN before computing with
 * or formatting them.
 */
data class SjStrategyData(
    var market: Int,//市场
    var code: String,//代码
    var hitTime: String,//命中时间
    var hitPrice: Double = Double.NaN,//命中价格
    var name: String? = "--",//名称
    var price: Double = Double.NaN,//现价
    var lastClose: Double = Double.NaN,
    var indexType: Long = 0,
    var hitTimeLong: Long,
    var short:String,//短期
    var mid:String,//中期
    var riseRate: Double = Double.NaN,//涨跌幅
    var blockName: String? = "--",//板块
    var chooseMaxRate: Double = Double.NaN,//命中后涨幅
    var selectType:Int//选择池
)
