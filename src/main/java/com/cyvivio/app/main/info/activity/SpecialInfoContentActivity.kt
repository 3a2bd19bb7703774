/*
 * Loads one article through InfoNetworkApi and hands it to the caller's listener as a one-item
 * list of InfoTabItemContentBean, replacing the detail fetch inherited from HKInfoContentActivity.
 * Errors and failures are only shown as toasts on the UI thread and never reach the listener.
 */
package com.cyvivio.app.main.info.activity

import app.callback.ListResultListener

import com.cyvivio.app.info.network.InfoNetworkApi
import com.cyvivio.app.main.info.bean.ArticleDetail
import com.cyvivio.app.main.info.bean.InfoTabItemContentBean

class SpecialInfoContentActivity : HKInfoContentActivity() {

    override fun fetchDetail(index: Int, articleId: String?,
                             listener: ListResultListener<InfoTabItemContentBean>?) {

        InfoNetworkApi().getArticleDetail(articleId, object : ListResultListener<ArticleDetail> {
            override fun onError(code: Int, message: String?) {
                runOnUiThread {
                    showToastText(message)
                }
            }

            override fun onList(list: MutableList<ArticleDetail>?, count: Int, errorMsg: String?) {
                // An empty response, or a missing articleInfo on the next line, returns without
                // calling the listener, so the caller gets no callback at all.
                if(null == list || list.isEmpty()) {
                    return
                }
                val details = list[0].articleInfo ?: return

                val contentBean = InfoTabItemContentBean()
                contentBean.id = 0
                contentBean.title = details.title
                contentBean.time = details.createDate
                contentBean.content = details.content
                contentBean.source = details.author
                contentBean.img = details.image


                val output = ArrayList<InfoTabItemContentBean>()
                output.add(contentBean)

                // count and errorMsg pass through unchanged, and unlike the toasts this call is
                // not moved onto the UI thread.
                listener?.onList(output, count, errorMsg)
            }

            override fun onFailure(errorMsg: String?) {
                runOnUiThread {
                    showToastText(errorMsg)
                }
            }
        })
    }
}
