/*
 * Shows a teacher article in the screen inherited from HKInfoContentActivity, changing only how
 * the detail is fetched. fetchDetail asks InfoNetworkApi for the article and reshapes the first
 * returned ArticleDetail into the InfoTabItemContentBean list that the listener receives.
 * Launcher.start packs the article id into an InfoTabItemBean and opens this class through the
 * parent's startWithClass.
 */
package com.cyvivio.app.main.market.feature

import android.content.Context
import app.callback.ListResultListener
import com.cyvivio.app.info.network.InfoNetworkApi
import com.cyvivio.app.main.info.activity.HKInfoContentActivity
import com.cyvivio.app.main.info.bean.ArticleDetail
import com.cyvivio.app.main.info.bean.ArticleInfo
import com.cyvivio.app.main.info.bean.InfoTabItemBean
import com.cyvivio.app.main.info.bean.InfoTabItemContentBean

/**
 * 老师文章详情
 */
class TeacherArticleDetailActivity : HKInfoContentActivity() {

    override fun fetchDetail(articleId: Int, tag: String?, listener: ListResultListener<InfoTabItemContentBean>?) {
        InfoNetworkApi().getTeacherArticleDetail(activity, articleId, object : ListResultListener<ArticleDetail> {
            // Errors only show a toast on the UI thread; the listener is not called.
            override fun onError(code: Int, msg: String?) {
                runOnUiThread { showToastText(msg) }
            }

            override fun onList(list: MutableList<ArticleDetail>?, code: Int, msg: String?) {
                // A null or empty list calls nothing; otherwise only the first item is used,
                // copied into a bean whose id is fixed at 0 and passed on as a one-item list with
                // the original code and message.
                if (!list.isNullOrEmpty()) {
                    val articleDetail = list[0]
                    val articleInfo = ArticleInfo()
                    val bean = InfoTabItemContentBean()
                    bean.id = 0
                    bean.title = articleDetail.title
                    bean.time = articleDetail.createTime
                    bean.content = articleDetail.content
                    bean.img = articleDetail.img;
                    listener?.onList(arrayListOf(bean), code, msg);
                }
            }

            override fun onFailure(message: String?) {
                runOnUiThread { showToastText(message) }
            }
        })
    }

    companion object Launcher {
        fun start(context: Context, articleId: Int) {
            val bean = InfoTabItemBean()
            // The Int id is widened to fit the Long id field.
            bean.id = articleId.toLong()
            HKInfoContentActivity.startWithClass(context, bean, TeacherArticleDetailActivity::class.java)
        }
    }
}
