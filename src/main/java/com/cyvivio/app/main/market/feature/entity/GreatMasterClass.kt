package com.cyvivio.app.main.market.feature.entity

/**
 * 直播课程模型
 */
data class GreatMasterClass(
    var parentId: Int,//数据tab ID
    var parentName: String = "",//数据tab 名称
    var tabId: Int,//数据子tab ID
    var tabName: String = "",//数据子tab 名称
    var dataList: List<GreatMasterHistory>? = arrayListOf()//历史记录列表内容
)
