/*
 * Web page activity that hides its title bar, closes itself when the page sends "back" through
 * handler 0, and logs each URL it loads. The companion launches it after appending the status bar
 * height, converted by pxToDp, as a URL parameter.
 */
package com.cyvivio.app.main.web.activity

import android.content.Context
import android.text.TextUtils
import android.view.View
import app.util.OptionalStockUtil
import app.util2.PrintUtils
import app.util2.ViewUtils
import com.cyvivio.app.main.web.bean.CommandBean
import com.github.lzyzsd.jsbridge.CallBackFunction

/**
 * 实时交互大班课网页
 */
open class BarrichClassWebActivity : LiveClassWebActivity() {

    override fun initViews() {
        super.initViews()
        titleLayout.visibility = View.GONE
    }

    override fun handleJsCommand(handlerId: Int, bean: CommandBean?, callback: CallBackFunction?): Boolean {
        // The parent handles the command first and its result is returned unchanged; a "back" on
        // handler 0 only adds finishing the activity.
        val result = super.handleJsCommand(handlerId, bean, callback)
        val content = bean?.content

        if (handlerId == 0) {
            if (TextUtils.equals("back", content)) {
                finish()
            }
        }

        return result
    }

    override fun loadUrl(url: String?) {
        PrintUtils.d("BarrichClass", "newUrl=$url")
        super.loadUrl(url)
    }

    override fun hasTopUserBackground(): Boolean {
        return true
    }

    companion object BarrichClassLauncher {

        // 在链接后追加状态栏高度参数
        fun appendStatusHeight(context: Context, url: String): String {
            val statusHeight = OptionalStockUtil.statusBarHeight
            val realHeight = ViewUtils.pxToDp(context, (statusHeight * 1.0f))
            // Uses & if the URL already has a query, else ?, e.g. "a?x=1" gives
            // "a?x=1&statusHeight=…px".
            return url + (if (url.contains("?")) "&" else "?") + "statusHeight=" + realHeight + "px"
        }

        fun open(context: Context, url: String) {
            WebActivity.startWebPageWithOptions(context, "", appendStatusHeight(context, url), "", false, true, BarrichClassWebActivity::class.java)
        }

    }


}
