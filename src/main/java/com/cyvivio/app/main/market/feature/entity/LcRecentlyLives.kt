package com.cyvivio.app.main.market.feature.entity

/**
 * des：近期直播列表
 */
data class LcRecentlyLives(
        var id: Int = 0,//id
        var title: String? = "",//标题
        var img: String = "",//封面别名
        var intro: String = "",//简介
        var onLive: Int = 0,//直播中数量
        var startTime: String = "",//开始播出时间
        var type: Int = 1,//直播类型
        var link: String = "",//直播地址
        var right: Int = 0,//权限
        var defaultData: Boolean = false
)
