/*
 * Holds one curated news item and converts it field by field into an InfoTabItemBean.
 */
package com.cyvivio.app.main.info.bean

/**
 * 精选资讯 - 实体类
 */
data class ChoiceInfo(
    var id: Long,
    var categoryCode: Int,
    var categoryName: String = "",
    var title: String = "",
    var intro: String = "",
    var url: String = "",
    var time: String = "",
    var source: String = "",
    var type: Int = 0
) {
    /**
     * 转换成InfoTabItemBean
     */
    fun toInfoTabItemBean(): InfoTabItemBean {
        val bean = InfoTabItemBean()
        bean.id = id
        bean.title = title
        // The intro text becomes the bean's content, and the image is set empty since this class
        // has no image field.
        bean.content = intro
        bean.img = ""
        bean.time = time
        bean.source = source
        bean.type = type
        bean.url = url
        return bean
    }
}
