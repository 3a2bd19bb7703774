/*
 * Configures a BridgeWebView and serves as the two-way channel between its page and native
 * screens. The page calls the "executeNative" handler. handleCommand sorts each CommandBean by its
 * command type (msg, url, view or other), answers a few requests itself, and passes the rest to
 * routeCommand with a status code. routeCommand offers the command to the WebViewListener first
 * and falls back to built-in actions only when the listener returns false. Native code answers
 * through the page's "executeJS" handler via postJsMessage or callJs. Fullscreen video state is
 * set by enterFullscreen, cleared by exitFullscreenMode, and checked by onBackKey before web
 * history.
 */
package com.cyvivio.app.main.web.bridge

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout

import app.util.AccountManager
import app.util.AppUtil
import app.util.FeatureAccessUtil
import app.util.FileChooserHelper
import app.util.OptionalStockUtil
import app.util.ThemeUtil
import app.bus.callback.OnActionListener
import app.net.JsonBuilder
import app.util2.JsonUtils
import app.util2.PrintUtils
import app.util2.ToastUtils
import app.util2.ViewUtils

import com.cyvivio.app.base.AppConfig
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.module.user.api.SessionAwareApi
import com.cyvivio.app.main.market.feature.FinancePickingStockResultActivity
import com.cyvivio.app.main.optional.entity.NewOptionalBean
import com.cyvivio.app.main.web.activity.PdfActivity
import com.cyvivio.app.main.web.activity.SpecialLiveClassWebActivity
import com.cyvivio.app.main.web.activity.WebActivity
import com.cyvivio.app.main.web.bean.CommandBean
import com.cyvivio.app.main.web.bean.JsCallBean
import com.cyvivio.app.main.web.bean.JsConfigBean
import com.cyvivio.app.main.web.bean.JsPermission
import com.cyvivio.app.main.web.bean.JsUserInfoBean
import com.cyvivio.app.main.web.callback.WebViewListener
import com.cyvivio.app.optional.NoOpOptionalListener
import com.cyvivio.app.optional.OptionalManager
import com.cyvivio.app.widget.dialog.DialogUtils

import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.github.lzyzsd.jsbridge.f

import dz.astock.shiji.R

import java.io.Serializable
import java.util.Locale

import org.json.JSONArray

/**
 * Must be constructed with an Activity as context, because initMediaHelper casts it
 * unconditionally; any other Context throws ClassCastException during construction. The listener
 * may be null, in which case page events are dropped and routeCommand does nothing.
 */
class WebBridgeHelper(private val context: Context, private var bridgeWebView: BridgeWebView, private var listener: WebViewListener?) {

    companion object

    /**
     * Shared MATCH_PARENT params, used both for the video view inside the holder and for the
     * holder inside the decor view.
     */
    private val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)

    /**
     * Non-null exactly while a view added by enterFullscreen has not yet been removed by
     * exitFullscreenMode; hasCustomView, onBackKey and the early return in enterFullscreen all
     * rely on this.
     */
    private var customView: View? = null
    private var fullscreenHolder: FrameLayout? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    private var mediaHelper: FileChooserHelper? = null
    /**
     * Cached from ThemeUtil at construction and changed only through setFontSize; the
     * getUserConfiguration reply reads ThemeUtil again instead of this field.
     */
    private var fontSize = ThemeUtil.getFontSize(context)

    init {
        initWebView()
        initMediaHelper()
    }

    private fun initWebView() {
        bridgeWebView.settings.apply {
            javaScriptEnabled = true
            useWideViewPort = false
            allowFileAccess = true
            javaScriptCanOpenWindowsAutomatically = true
            loadsImagesAutomatically = true
            domStorageEnabled = true
            // Every load goes to the network rather than the HTTP cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
        }
        bridgeWebView.webChromeClient = object : WebChromeClient() {
            // Requests for a fullscreen video view are only forwarded to the listener here; this
            // helper's own fullscreen state changes only when enterFullscreen is called.
            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                enterCustomView(view, callback)
            }

            // Asks the listener to refresh and makes the web view visible again; it leaves
            // customView untouched, so the holder is removed only by exitFullscreenMode.
            override fun onHideCustomView() {
                restoreFromCustomView()
            }

            // Returns an empty full-size FrameLayout, so nothing is drawn as a loading indicator
            // while a video buffers.
            override fun getVideoLoadingProgressView(): View {
                val layout = FrameLayout(context)
                layout.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                return layout
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                listener?.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                listener?.onReceivedTitle(view, title)
            }

            // Delegates to FileChooserHelper; while mediaHelper is null this returns false, which
            // tells WebView that no chooser was shown.
            override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
                return mediaHelper?.onShowFileChooser(webView, filePathCallback, fileChooserParams) ?: false
            }
        }

        bridgeWebView.webViewClient = object : BridgeWebViewClient(bridgeWebView) {
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                PrintUtils.errorLogger.e("WebViewHelper", "1、code=$errorCode, desc=$description")
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Without a listener every request is treated as handled
                if (listener?.shouldOverrideUrlLoading(view, request) == false) {
                    // Only an explicit false from the listener lets BridgeWebViewClient handle the
                    // URL; a true result stops WebView from loading it.
                    return super.shouldOverrideUrlLoading(view, request)
                }
                return true
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                // The error is always passed to the superclass, but below API 23 nothing is
                // logged.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    return
                }
                PrintUtils.errorLogger.e("WebViewHelper", "2、code=" + error.errorCode + ", desc=" + error.description)

            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                listener?.onPageFinished(view, url)
            }

        }
        bridgeWebView.setWebClientInterceptHandler(object : f {
            // Always returns false. For a non-empty URL whose scheme is tel:, compared
            // case-insensitively, it also passes the whole URL to listener.onLoginCallback.
            override fun a(webView: WebView?, url: String, localPath: Bitmap?): Boolean {

                if (!TextUtils.isEmpty(url)) {
                    if (url.lowercase(Locale.ROOT).startsWith("tel:")) {
                        listener?.onLoginCallback(url)
                    }
                }
                return false
            }
        })
        // Each message the page sends to "executeNative" is logged and parsed by handleCommand,
        // and the CallBackFunction is kept so replies can reach the page.
        bridgeWebView.registerHandler("executeNative", object : BridgeHandler {
            override fun handler(data: String, function: CallBackFunction?) {
                PrintUtils.debugLogger.d("WebViewHelper", "handler() $data")
                handleCommand(data, function)
            }
        })
    }

    private fun initMediaHelper() {
        val activity = context as Activity
        val helper = FileChooserHelper(activity)
        this.mediaHelper = helper
        // Whatever action the chooser reports, the page receives a "deselectPhoto" message with
        // empty params.
        helper.setChooserCallback(object : OnActionListener {
            override fun onAction(action: Int, data: String?) {
                this@WebBridgeHelper.postJsMessage("deselectPhoto", "")
            }
        })
    }

    private fun hasCustomView() = customView != null

    fun getContext(): Context = context

    /**
     * Sends {name, params} to the page's "executeJS" handler, serialized from a JsCallBean; with
     * no reply callback registered, any answer from the page is dropped.
     */
    fun <T> postJsMessage(name: String?, obj: T) {
        val msg = JsCallBean<T>()
        msg.name = name
        msg.params = obj
        this.bridgeWebView.callHandler("executeJS", JsonUtils.toJson(msg), null)
    }

    fun getListener(): WebViewListener? = listener

    fun navBack() {
        bridgeWebView.goBack()
    }

    fun restoreFromCustomView() {
        listener?.refreshWebView()
        bridgeWebView.visibility = View.VISIBLE
    }

    fun canGoBack(): Boolean {
        return bridgeWebView.canGoBack()
    }

    /**
     * Last fallback of routeCommand. For status 0 it opens SpecialLiveClassWebActivity only when
     * the content is "playVideo" and a url param exists, after first storing a screenshot of the
     * current Activity in OptionalStockUtil.bitmapHolder. It reports true for status 0 whatever
     * the content, and hands every other status to dispatchCommand.
     */
    private fun handleVideoCommand(status: Int, cmdBean: CommandBean, callback: CallBackFunction?): Boolean {
        var returnFlag = false
        when (status) {
            0 -> {
                if ("playVideo" == cmdBean.content) {
                    val json = cmdBean.getParamsElement("url")
                    if (null != json) {
                        OptionalStockUtil.bitmapHolder.set(ViewUtils.captureScreen(getContext() as Activity))
                        SpecialLiveClassWebActivity.start(getContext(), json)
                    }
                }
                returnFlag = true
            }
            else -> {
                returnFlag = dispatchCommand(status, cmdBean, callback)
            }
        }
        return returnFlag
    }

    /**
     * Parses the raw bridge string and picks a status for routeCommand from the command type: msg
     * gives 0, view gives 1, url gives 2 and anything else gives -1. A few msg and view contents,
     * and three url page prefixes, are served here and never reach routeCommand.
     */
    private fun handleCommand(command: String, callback: CallBackFunction?) {
        val cmdBean = CommandBean(command)

        val type = cmdBean.command
        val content = cmdBean.content

        if (TextUtils.equals(type, "msg")) {
            if (TextUtils.equals(content, "getUserConfiguration")) {
                // Replies with the theme, up/down colour, language and the font size read fresh
                // from ThemeUtil.
                callback?.onCallBack(JsonUtils.toJson(buildConfig(ThemeUtil.getFontSize(context))))
            } else if (TextUtils.equals(content, "makeACall")) {
                val phoneNumber = cmdBean.getParamsElement("tel")
                AppUtil.dialPhone(context as Activity, 103, phoneNumber)
            } else if (TextUtils.equals(content, "sessionCodeExpire")) {
                SessionExpireDialog().handleSessionError(getContext(), 1031, cmdBean.getParamsElement("message"))
            } else if (TextUtils.equals(content, "userInfo") || TextUtils.equals(content, "updateUserInfo")) {
                // Both userInfo and updateUserInfo receive the same snapshot from getUserInfo.
                callback?.onCallBack(JsonUtils.toJson(getUserInfo()))
            } else {
                routeCommand(0, cmdBean, callback)
            }
        } else if (TextUtils.equals(type, "url")) {
            // The content is a path appended to the H5 server; for example,
            // "/help-detail.html?id=1" becomes the server plus that path. Unmatched paths go to
            // routeCommand with status 2, which builds the URL again itself and also accepts
            // absolute http links.
            val url = AccountManager.getH5Server(getContext()) + content
            when {
                content.startsWith("/message-detail.html") -> WebActivity.startWebPageWithTitleRes(getContext(), url, R.string.new_content_center_title)
                content.startsWith("/message-list.html") -> WebActivity.startWebPageWithTitleRes(getContext(), url, R.string.news_list_center_title)
                content.startsWith("/help-detail.html") -> WebActivity.startWebPageWithTitleRes(getContext(), url, R.string.help_details_title)
                else -> routeCommand(2, cmdBean, callback)
            }
        } else if (TextUtils.equals(type, "view")) {
            // Shows a font-size popup anchored on the Activity root view. The chosen size updates
            // this helper, is stored through ThemeUtil and is pushed to the page as
            // updateUserConfiguration.
            if (TextUtils.equals(content, "openFontConfiguration")) {
                var failed = false
                if (getContext() is Activity) {
                    val window = (getContext() as Activity).window
                    val view = window.decorView.rootView
                    if (null == view) {
                        failed = true
                    } else {
                        DialogUtils.showFontSizePopup(context, view, getFontSize(), object : DialogUtils.FontSizeListener {
                            override fun onFontSizeChanged(fontSize: Int) {
                                setFontSize(fontSize)
                                ThemeUtil.setFontSize(getContext(), fontSize)
                                postJsMessage("updateUserConfiguration", buildConfig(fontSize))
                            }
                        })
                    }
                } else {
                    failed = true
                }
                // Fall back to a plain choice dialog when no root view is available
                if (failed) {
                    AlertDialog.Builder(context).apply {
                        setTitle(R.string.dialog_font_size)
                        // In this dialog the font size doubles as the list position: the current
                        // size marks the checked item and the tapped position becomes the new
                        // size, so stored sizes line up with indexes of R.array.font_size.
                        setSingleChoiceItems(R.array.font_size, getFontSize()) { _, which ->
                            setFontSize(which)
                            ThemeUtil.setFontSize(this@WebBridgeHelper.getContext(), which)
                            postJsMessage("updateUserConfiguration", buildConfig(which))
                        }
                    }.create().show()
                }
            } else {
                routeCommand(1, cmdBean, callback)
            }
        } else {
            routeCommand(-1, cmdBean, callback)
        }
    }

    /**
     * Builds the configuration sent both as the getUserConfiguration reply and in
     * updateUserConfiguration messages; the font size is a parameter because callers take it from
     * different sources.
     */
    private fun buildConfig(fontSize: Int): JsConfigBean {
        val configBean = JsConfigBean()
        configBean.theme = ThemeUtil.getThemeStyleName(context)
        configBean.raise = ThemeUtil.getUpDownColorName(context)
        configBean.language = ThemeUtil.getSimplifiedLanguageTag(context)
        configBean.font_size = fontSize
        return configBean
    }

    /**
     * Combines the login state and session code from AccountManager with the stored profile and
     * the app code; userId is the customerId converted to a string.
     */
    fun getUserInfo(): JsUserInfoBean {
        val userInfoBean = AccountManager.getUserInfo(getContext())
        val jsUserInfoBean = JsUserInfoBean()
        jsUserInfoBean.isLogin = AccountManager.isLoggedIn(getContext())
        jsUserInfoBean.mobile = userInfoBean.mobile
        jsUserInfoBean.nickName = userInfoBean.nickName
        jsUserInfoBean.orgCode = AppConfig.getAppCode()
        jsUserInfoBean.sessionCode = AccountManager.getCurrentSessionCode()
        jsUserInfoBean.userId = userInfoBean.customerId.toString()
        return jsUserInfoBean
    }

    /**
     * Empty subclass, so handleCommand has a SessionAwareApi instance on which to call
     * handleSessionError.
     */
    private class SessionExpireDialog : SessionAwareApi()

    /**
     * Returns true for status 1 directly, and through dispatchToHandler also for 2 and -1; any
     * other status, such as 3, yields false.
     */
    private fun dispatchCommand(status: Int, cmdBean: CommandBean, callback: CallBackFunction?): Boolean {
        return when (status) {
            1 -> {
                true
            }
            else -> dispatchToHandler(status, cmdBean, callback)
        }
    }

    private fun dispatchToHandler(status: Int, cmdBean: CommandBean, callback: CallBackFunction?): Boolean {
        return when {
            status == 2 -> true
            isFailureCode(status, cmdBean, callback) -> true
            else -> false
        }
    }

    private fun isFailureCode(status: Int, cmdBean: CommandBean, callback: CallBackFunction?): Boolean {
        return status == -1
    }

    // status: 0 = msg, 1 = view, 2 = url, -1 = any other command
    @SuppressLint("SourceLockedOrientationActivity")
    fun routeCommand(status: Int, cmdBean: CommandBean, callback: CallBackFunction?) {
        // The listener gets the first chance. If it is null or returns true, the command counts as
        // handled and nothing below runs; built-in handling happens only on an explicit false.
        if (listener?.handleJsCommand(status, cmdBean, callback) != false) {
            return
        }
        val content = cmdBean.content

        // Content names are checked before the status, so these names are handled the same way
        // whichever command type carried them. A url command with content "log", for example, is
        // logged rather than opened. Only after these checks does status 2 treat the content as a
        // URL.
        when {
            // All three menu kinds share one path: the text param and the full command go to
            // listener.setRightButton.
            TextUtils.equals(content, "urlMenu") || TextUtils.equals(content, "nativeMenu") || TextUtils.equals(content, "eventMenu") -> {
                val text = cmdBean.getParamsElement("text")
                listener?.setRightButton(text, cmdBean)
            }
            TextUtils.equals(content, "addStockToOptional") -> {
                try {
                    // Expects data as a JSON array of {market, code} objects, such as
                    // [{"market":1,"code":"000001"}]. Stocks already in the default group are left
                    // out, and the rest are sent in one addStocks call, even when that list is
                    // empty. Any exception thrown in this block is logged rather than propagated.
                    val json = JSONArray(cmdBean.getParamsElement("data"))
                    val count = json.length()
                    val stocks = ArrayList<SimpleStock>(count)
                    // Read once, so every stock in the array is checked against, and added to, the
                    // same group.
                    val groupId = OptionalManager.groupCache.getDefaultGroupId()
                    for (i in 0 until count) {
                        val item = json.optJSONObject(i)
                        val market = item.optInt("market")
                        val code = item.optString("code")
                        val stock = BaseStock(market, code)
                        val manager = OptionalManager.groupCache
                        if (!manager.isGroupStock(groupId, stock.marketId, stock.code)) {
                            stocks.add(stock.simpleStock)
                        }
                        PrintUtils.debugLogger.i("WebViewHelper", "market=$market, code=$code")
                    }
                    OptionalManager(AccountManager.getSessionCode(getContext()), object : NoOpOptionalListener() {
                        override fun onStocksAdded(stocks: List<NewOptionalBean>, code: Int, message: String?) {
                            // Result code 0 shows the success toast; any other code shows the
                            // failure toast.
                            if (0 == code) {
                                ToastUtils.showResourceMessage(getContext(), R.string.optional_add_success)
                            } else {
                                ToastUtils.showResourceMessage(getContext(), R.string.optional_add_failed)
                            }
                        }
                    }).addStocks(groupId, stocks)
                } catch (e: Exception) {
                    PrintUtils.errorLogger.exception("WebViewHelper", "H5通知添加自选失败", e)
                }
            }
            TextUtils.equals(content, "doRotate") -> {
                // parseBoolean returns true only for "true" in any letter case, so a missing or
                // different value passes false to setFullscreen.
                val isLandscape = java.lang.Boolean.parseBoolean(cmdBean.getParamsElement("isLandscape"))
                listener?.setFullscreen(isLandscape)
            }
            2 == status -> {
                // Content starting with "http" in any letter case, which also covers https, is
                // used as it is. Anything else is treated as a path on the H5 server, so
                // "/news.html" becomes the server plus "/news.html". PDF links open in
                // PdfActivity; all other links open in WebActivity with -1 as the title resource.
                val newUrl = if (StringBuilder(content).toString().lowercase().startsWith("http")) {
                    content
                } else {
                    AccountManager.getH5Server(context) + content
                }
                if (!TextUtils.isEmpty(newUrl)) {
                    if (PdfActivity.isPdfUrl(newUrl)) {
                        PdfActivity.start(getContext(), newUrl, "", 0)
                    } else {
                        WebActivity.startWebPageWithTitleRes(getContext(), newUrl, -1)
                    }
                }
                PrintUtils.debugLogger.d("WebViewHelper", "content=$content, newUrl=$newUrl")
            }
            TextUtils.equals(content, "openFinancialStockPickingStockTable") -> FinancePickingStockResultActivity.start(getContext(), cmdBean)
            TextUtils.equals(content, "vipPower") -> {
                // Replies with a JsPermission that pairs the requested funCode with the result of
                // FeatureAccessUtil.checkFunctionPermission.
                val funCode = cmdBean.getParamsElement("funCode")
                val ret = FeatureAccessUtil.checkFunctionPermission(getContext(), funCode)
                val json = JsonUtils.toJson(JsPermission(funCode, ret))
                callback?.onCallBack(json)
            }
            TextUtils.equals(content, "log") -> {
                val json = cmdBean.getParamsElement("message")
                PrintUtils.debugLogger.d("WebViewHelper", "message>>$json")
            }
            else -> handleVideoCommand(status, cmdBean, callback)
        }
    }

    private fun setFullscreenFlag(activity: Activity, fullscreen: Boolean) {
        activity.window.setFlags(if (fullscreen) 0 else WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    fun getFontSize(): Int {
        return fontSize
    }

    fun setFontSize(font: Int) {
        this.fontSize = font
    }

    /**
     * Sends the same message shape as postJsMessage but builds it with JsonBuilder, so params can
     * be a hand-built JSON object, as in onActivityResult.
     */
    fun callJs(name: String?, params: Any?) {
        val builder = JsonBuilder()
        builder.put("name", name)
        builder.put("params", params)
        bridgeWebView.callHandler("executeJS", builder.getJson().toString(), null)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results are forwarded to mediaHelper unless this call consumed a stock picked on the
        // search page.
        var toFlag = true
        // 2189: result of the stock search page
        if (requestCode == 2189) {
            // Only RESULT_OK with a BaseStock in the "object" extra is consumed, and the page then
            // receives selectStockInSearchPage with market, code and name. A cancelled result, or
            // an extra of another type, still falls through to mediaHelper.
            if (resultCode == Activity.RESULT_OK) {
                var obj: Serializable? = null
                if (null != data) {
                    obj = data.getSerializableExtra("object")
                }
                if (null != obj) {
                    if (obj is BaseStock) {
                        val stock = obj as BaseStock
                        val build = JsonBuilder()
                        build.put("market", stock.marketId)
                        build.put("code", stock.code)
                        build.put("name", stock.name)
                        this.callJs("selectStockInSearchPage", build.getJson())

                        toFlag = false
                    }
                }
            }
        }
        if (toFlag) {
            mediaHelper?.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Permission results are passed only to mediaHelper, which runs the file chooser.
        mediaHelper?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun enterCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
        listener?.onShowCustomView(view, callback)
    }

    fun loadUrl(newUrl: String) {
        bridgeWebView.loadUrl(newUrl)
    }

    fun loadData(baseUrl: String?, data: String, mimeType: String, encoding: String, historyUrl: String?) {
        bridgeWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
        // These settings stay on the shared web view after this call, so later loadUrl calls keep
        // autoplay without a gesture and the black background.
        bridgeWebView.settings.mediaPlaybackRequiresUserGesture = false
        bridgeWebView.setBackgroundColor(Color.parseColor("#000000"))
    }

    fun enterFullscreen(activity: Activity?, view: View?, callback: WebChromeClient.CustomViewCallback?) {
        // Only one fullscreen view is allowed at a time: a second request is declined at once
        // through its callback's onCustomViewHidden. A null activity, by contrast, returns without
        // notifying the callback.
        if (customView != null) {
            callback?.onCustomViewHidden()
            return
        }
        if (null == activity) {
            return
        }

        // Both the appearing and the disappearing animator come from WebActivity, and each runs
        // for 500 ms with no start delay.
        val time = 500L

        val transition = LayoutTransition()
        transition.setAnimator(LayoutTransition.APPEARING, WebActivity.applyStatusBarStyle())
        transition.setDuration(LayoutTransition.APPEARING, time)
        transition.setAnimator(LayoutTransition.DISAPPEARING, WebActivity.registerFinishReceiver())
        transition.setDuration(LayoutTransition.DISAPPEARING, time)
        transition.setStartDelay(LayoutTransition.APPEARING, 0L)
        transition.setStartDelay(LayoutTransition.DISAPPEARING, 0L)

        // The decor view is cast to FrameLayout, so this throws ClassCastException if the window's
        // decor view is any other type.
        val decor = activity.window.decorView as FrameLayout
        decor.layoutTransition = transition

        // The holder wraps the video view and is added to the decor view at full size, so it sits
        // over the whole window, web view included.
        fullscreenHolder = WebActivity.FullscreenHolder(context)
        fullscreenHolder!!.addView(view, layoutParams)
        decor.addView(fullscreenHolder, layoutParams)
        customView = view
        setFullscreenFlag(activity, false)
        customViewCallback = callback
    }

    fun exitCustomView(activity: Activity?) {
        exitFullscreenMode(activity, true)
    }

    fun exitFullscreenMode(activity: Activity?, fullscreen: Boolean) {
        // Does nothing unless a fullscreen view is showing and an activity is given. The state is
        // cleared before onCustomViewHidden runs, so a new enterFullscreen call is accepted
        // afterwards.
        if (customView == null || activity == null) {
            return
        }
        setFullscreenFlag(activity, fullscreen)
        val decor = activity.window.decorView as FrameLayout
        decor.removeView(fullscreenHolder)
        fullscreenHolder = null
        customView = null
        customViewCallback!!.onCustomViewHidden()
    }

    fun onBackKey(activity: Activity, keyCode: Int, event: KeyEvent): Boolean {
        // The back key first leaves fullscreen video, then steps back through web history. A false
        // result means neither applied, or the key was not back, and the caller must handle the
        // event.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false
        }
        if (hasCustomView()) {
            exitCustomView(activity)
            return true
        }
        if (canGoBack()) {
            navBack()
            return true
        }
        return false
    }

}
