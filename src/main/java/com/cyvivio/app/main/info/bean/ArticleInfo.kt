/*
 * Holds one article's metadata and body, with every field defaulted so it can be built empty, and
 * converts itself into the list-row InfoTabItemBean.
 */
package com.cyvivio.app.main.info.bean

data class ArticleInfo(
        var author : String = "",
        var clicksum : Long = 0,
        var vollections : Long = 0,

        var createBy: Author? = null,
        var createDate : String = "",

        var description : String = "",
        var id: String = "",
        var image: String = "",
        var keywords : String = "",
        var title : String = "",
        var top: String = "0",
        var updateDate : String = "",
        var content: String = "") {

    fun toTabBean(): InfoTabItemBean {
        val bean = InfoTabItemBean()

        bean.strId = id
        bean.title = title
        // image is appended to a fixed host prefix, so it must be a relative path; an empty image
        // leaves just the bare prefix.
        bean.img = "https://www.company.example/" + image
        // The row gets description as its content, not the full body.
        bean.content = description
        bean.time = createDate

        return bean
    }

    data class Author (
            var nickname: String = "",
            var portrait: String = "",
            var realname: String = ""
    )
}
