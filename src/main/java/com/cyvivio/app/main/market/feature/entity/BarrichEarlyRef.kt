package com.cyvivio.app.main.market.feature.entity

import com.cyvivio.app.base.AppConfig

/** 风格严选 */
data class BarrichEarlyRef (
        var id : Int = 0,
        var agentId : Int = 0,
        var content : String = "",
        var content1 : String = "",
        var content2 : String = "",
        var content3 : String = "",
        var createTime : Long = 0L,
        var issueDate : Long = 0L,
        var operaUser : Int = 0,
        var orgCode : String = AppConfig.getAppCode(),
        var pdfUrl : String = "",
        var pic : String = "",
        var title : String = "",
        var type : Int = 1100
)
