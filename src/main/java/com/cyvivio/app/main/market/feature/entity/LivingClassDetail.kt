package com.cyvivio.app.main.market.feature.entity

/**
 * Not a data class, so equals, hashCode and toString work by identity and there is no copy().
 * Every parameter has a default.
 */
class LivingClassDetail(

    // 课程ID
    var id: Int = 0,

    // 老师ID
    var teacherId: Int = 0,

    // 课程名称
    var name: String = "",

    // 课程简介
    var introduction: String = "",

    // 老师头像
    var header: String = "",

    // 主题
    var theme: String = "",

    // 备注
    var remark: String = "",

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

    // 观看人数
    var showCount: Int = 0,

    // 点赞数
    var upCount: Int = 0,

    // 是否点赞
    var upFlag: Boolean = false,

    // 直播地址
    var liveRoomUrl: String = ""
)
