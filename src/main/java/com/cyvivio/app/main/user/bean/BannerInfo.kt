/*
 * Describes one banner: two images, a link, organisation code and sort position.
 */
package com.cyvivio.app.main.user.bean

data class BannerInfo(
        var descr: String,
        var orgCode: String,
        var imgBlack: String,
        var imgWhite: String,
        var sortOrder: Int,
        var link: String
)
