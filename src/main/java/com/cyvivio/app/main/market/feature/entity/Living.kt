/*
 * Models one live-room message: showStatus encodes its review state, type separates teacher posts
 * (1) from user posts (2 or 3), and fromMessage nests a quoted message.
 */
package com.cyvivio.app.main.market.feature.entity

data class Living(
    var teacherId: Int = 0,
    var teacherName: String = "",
    var message: String? = "",
    var pushTime: String = "",
    var header: String = "",
    var imgs: List<String>? = null,
    var sender: Int = 0,
    var type: Int = 1,
    var bigCoffee: Boolean,
    var showStatus: Int = 1,
    var createTime: String = "",
    var id: Int? = 0,
    var fromMessage: Living? = null,
    var pageNumber: Int? = 0,
    var name: String = ""
) {

    fun isPassed() = showStatus == 1

    fun isChecking() = showStatus == 2

    fun isHidden() = showStatus == 3

    fun isRejected() = showStatus == 0

    fun isTeacher() = type == 1 && teacherId >=0

    /**
     * Only type 3 counts as the viewer's own post, so a type-2 user message never matches.
     */
    fun isMe(customerId: Int) = type == 3 && teacherId == customerId

    fun isUser() = type == 3 || type == 2

    /**
     * Updates this object in place rather than returning a new one.
     */
    fun copy(l: Living) {
        this.showStatus = l.showStatus
        this.pushTime = l.pushTime
    }
}
