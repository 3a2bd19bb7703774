package com.cyvivio.app.main.user.bean

/**
 * Every field has a default, so an instance can be built with no arguments.
 */
data class SubscribeInfo(
//档次
    var level: Int = 0,
//赠送档次名称
    var packageName : String = "",
//会员开始日期
    var beginDate : String = "",
//会员结束日期
    var endDate: String = ""
)
