/*
 * Carries one market-breadth snapshot for a market, code, type and Time: limit-up and limit-down
 * totals, rising, flat and falling counts, and eight change-range buckets.
 */
package com.cyvivio.app.main.market.entity

data class UpEvenDown(
    var market: Int = 0,
    var code: String = "",
    var type: Int = -1,
    var Time: Long = 0,


    var RasieLimit: Int = 0,//涨停
    var FallLimit: Int = 0,//跌停

    var Raise: Int = 0,//上涨家数
    var NoChange: Int = 0,//平盘家数
    var Fall: Int = 0,//下跌家数

    var Rasie7ToLimit: Int = 0,
    var Rasie5To7: Int = 0,
    var Rasie2To5: Int = 0,
    var Rasie0To2: Int = 0,
    var Fall7ToLimit: Int = 0,
    var Fall5To7: Int = 0,
    var Fall2To5: Int = 0,
    var Fall0To2: Int = 0
)
