/*
 * Holds one hot video entry; only typeName must be supplied when constructing.
 */
package com.cyvivio.app.main.market.feature.entity

data class HotVideoData(
    var id: Int = 0,
    var title: String = "",
    var img: String = "",
    var typeName: String,
    var liveUrl: String = "",
    var showCount: Long = 0L,
)
