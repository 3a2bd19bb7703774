package com.cyvivio.app.main.market.feature.entity

/**
 * des：直播间直播分类
 */
data class LcType(
        var id: Int = 0,//id
        var name: String = "",//直播名称
        var status: Int = 0,//状态
        var icon: String = "",//直播icon
        var intro: String = "",//简介
        var weight: Int = 0,//位置
        var childTypeList: MutableList<LcSubType> = ArrayList()

)
