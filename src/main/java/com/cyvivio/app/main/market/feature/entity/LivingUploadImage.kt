/*
 * Describes one uploaded file's metadata. With no arguments every field gets a default, such as
 * image/jpeg for fileType and 0L for fileSize.
 */
package com.cyvivio.app.main.market.feature.entity

data class LivingUploadImage(
    var id: String = "0",
    var type: String = "1",
    var originalName: String = "",
    var saveName: String = "",
    var fileType: String = "image/jpeg",
    var fileSize: Long = 0L,
    var relativePath: String = "",
    var path: String = "",
    var createTime: String = ""
)
