/*
 * Holds one notice record. Numeric fields default to 0 and orgCode defaults to an empty string,
 * while title, content, link and the app and PC image fields default to null.
 */
package com.cyvivio.app.main.service.entity

data class NoticeInfo(
    var operaUser: Int = 0,
    var expireDay: Int = 0,
    var createTime: Long = 0L,
    var orgCode: String = "",
    /**
     * 用户APP公告栏的图片
     */
    var appImg: String? = null,
    /**
     * 公告点击后跳转的链接
     */
    var link: String? = null,
    /**
     * 用户PC端查看的图片
     */
    var pcImg: String? = null,
    var id: Int = 0,
    var title: String? = null,
    var type: Int = 0,
    /**
     * 用户APP公告栏的内容
     */
    var content: String? = null,
    var target: Int = 0
)
