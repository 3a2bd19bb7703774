package com.cyvivio.app.main.market.feature.entity

/**
 * Every field has a default, so a no-argument constructor is also generated.
 */
data class LivingTeacherVideoArticle(
    var id: Int = 0,//	Integer	主键ID
    var title: String = "", //	String	标题
    var img: String = "",   //String	视频/文章封面图片
    var introduction: String = "", //	String	视频/文章简介
    var createTime: String = "",    //String	创建时间
    var contentUrl: String = "",    //String	文章地址
    var url: String = ""    //String	视频地址
)
