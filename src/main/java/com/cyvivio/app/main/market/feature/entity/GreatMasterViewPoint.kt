/*
 * Viewpoint entry with id, title, publish time and icon; time has no default.
 */
package com.cyvivio.app.main.market.feature.entity

data class GreatMasterViewPoint(
    /*id*/
    var id: Int = 0,
    /*标题*/
    var title: String = "",
    /*发布时间*/
    var time: Long,
    /*图标*/
    var img: String = ""
)
