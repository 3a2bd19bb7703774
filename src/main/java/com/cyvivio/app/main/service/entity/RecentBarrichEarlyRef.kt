/*
 * Holds one entry's title, four text fields, PDF and picture values, organisation code and two
 * times.
 */
package com.cyvivio.app.main.service.entity

/**
 * Every field has a default, so no arguments are needed; agentId defaults to 1, not 0.
 */
data class RecentBarrichEarlyRef(
    var agentId: Int = 1,
    var content: String = "",
    var content1: String = "",
    var content2: String = "",
    var content3: String = "",
    var createTime: Long = 0L,
    /**
     * 发布日期
     */
    var issueDate: Long = 0L,
    var id: Int = 0,
    var operaUser: Int = 0,
    var orgCode: String = "",
    var pdfUrl: String = "",
    var pic: String = "",
    var title: String = "",
    var type: Int = 0
)
