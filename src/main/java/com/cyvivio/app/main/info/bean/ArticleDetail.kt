/*
 * Holds one article detail response whose string fields default to empty;
 * SpecialInfoContentActivity reads only the nullable articleInfo.
 */
package com.cyvivio.app.main.info.bean

class ArticleDetail(
    var article : String = "",
    var next_article : String = "",
    var pre_article : String = "",

    var content : String = "",
    var title : String = "",
    var createTime : String = "",
    var img : String = "",

    var articleInfo : ArticleInfo? = null
)
