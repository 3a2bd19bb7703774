package com.cyvivio.app.main.market.feature.entity

/**
 * 直播课程模型
 */
data class GreatMasterClassItem(
    var id: Int = 0,//数据ID
    var title: String = "",//名称
    var time: Long,//时间
    var img: String = ""//图片链接
)
