/*
 * Video entry; typeName alone has no default and must always be passed.
 */
package com.cyvivio.app.main.market.feature.entity

data class HotVideo(
    var id: Int = 0,
    var title: String = "",
    var img: String = "",
    var typeName:String,
    var liveUrl:String = "",
    /* 播放量 */
    var showCount: Long = 0L
)
