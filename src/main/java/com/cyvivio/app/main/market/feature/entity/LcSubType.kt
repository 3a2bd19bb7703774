package com.cyvivio.app.main.market.feature.entity

/**
 * des：直播间二级直播分类
 */
data class LcSubType(
        var id: Int = 0,//id
        var name: String = ""//直播名称
)
