/*
 * Chat payload converted into Living by toLiving, with fromId becoming teacherId and name becoming
 * teacherName.
 */
package com.cyvivio.app.main.market.feature.entity

data class LivingChat(
    var id: Int = 0,
    var name: String = "",
    var header: String = "",
    var fromId: Int = 0,
    var message: String = "",
    var type: Int = 0,
    var imgs: List<String>? = null,
    var createTime: Long = 0L,
    var updateTime: Long = 0L,
    var showStatus: Int = 1,
    var fromMessage: LivingChat? = null
) {
    /**
     * Recurses through fromMessage so a whole quote chain converts; Long times become decimal
     * strings (updateTime 42 gives pushTime "42"), bigCoffee is always false and pageNumber keeps
     * its default.
     */
    fun toLiving(): Living {
        return Living(
            fromMessage = fromMessage?.toLiving(),
            teacherId = fromId,
            teacherName = name,
            header = header,
            message = message,
            imgs = imgs,
            pushTime = "$updateTime",
            createTime = "$createTime",
            showStatus = showStatus,
            type = type,
            bigCoffee = false,
            id = id
        )
    }
}
