package com.cyvivio.app.main.market.feature.entity

/**
 * Data class, so two instances with the same ten field values are equal and hash alike.
 */
data class LivingFlow (
    // 老师ID
    var teacherId: Int = 0,
    // 课程名称
    var name: String = "",
    // 老师头像
    var header: String = "",
    // 主题
    var theme: String = "",
    // 开始时间
    var beginDate: String = "",
    // 结束时间
    var endDate: String = "",
    // 状态
    var status: Int = 0,
    // 账号ID
    var ownerid: String = "",
    // 密码
    var key: String = "",
    // 直播地址
    var liveRoomUrl: String = "",
)
