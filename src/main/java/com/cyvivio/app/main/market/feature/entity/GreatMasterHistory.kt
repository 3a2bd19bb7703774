package com.cyvivio.app.main.market.feature.entity

/**
 * parentId and time have no defaults, so every construction must supply them.
 */
data class GreatMasterHistory(
    /*父id*/
    var parentId: Int,
    /*父名称*/
    var parentName: String = "",
    /*id*/
    var id: Int = 0,
    /*标题*/
    var title: String = "",
    /*发布时间*/
    var time: Long,
    /*图标*/
    var img: String = ""
)
