package com.cyvivio.app.main.market.feature.entity

/**
 * des：根据直播间分类id查直播列表
 */
data class LcTypeLives(
        var id: Int = 0,//id
        var title: String? = "",//标题
        var img: String = "",//封面别名
        var intro: String = "",//简介
        var startTime: String = "",//开始播放时间
        var showCount: Int = 0,//访问人数
        var likeCount: Int = 0,//点赞数
        var moduleType: Int = 0,//直播间模式
        var auth: Int = 0,//是否有观看直播权限
        var right: Int = 0,
        var liveUrl: String = ""//网页地址

)
