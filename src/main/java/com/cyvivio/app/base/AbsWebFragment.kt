/*
 * Base fragment for pages built on a bridge web view. bindViews looks up the root, title layout,
 * web view and progress bar in fragment_web, creates a WebBridgeHelper with this fragment as
 * listener, then calls initWebView; initViews next loads url if set and calls onWebViewReady. All
 * loading goes through the helper, which stays null until bindViews. Progress and URL-override
 * events arrive through the listener callbacks, and most of those hooks are empty defaults for
 * subclasses to override.
 */
package com.cyvivio.app.base

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.cyvivio.app.main.web.bean.CommandBean
import com.cyvivio.app.main.web.bridge.WebBridgeHelper
import com.cyvivio.app.main.web.callback.WebViewListener
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.CallBackFunction
import app.util2.PrintUtils
import dz.astock.shiji.R
import kotlin.math.abs

/**
 * 使用此网页的模板使用的网页请实现AbsWebFragment
 * implement in your sub-class and do some preparing steps.
 * if you want use titlebar, use titleLayout to adjust.
 */
abstract class AbsWebFragment : BaseFragment(), BridgeWebView.b_2, WebViewListener {
  /**
   * 获取当前的链接
   *
   * @return 当前的链接
   */
  /**
   * @param url the current url
   */
  var url = ""
  /**********************View  */
  var rootLayout: LinearLayout? = null
    private set
  var titleLayout: LinearLayout? = null
    private set
  var webView: BridgeWebView? = null
    private set
  private var progressBar: ProgressBar? = null
  /**********************Object  */
  private var webHelper: WebBridgeHelper? = null
  /**
   * should web view loading progress shown.
   */
  abstract val isShown: Boolean

  /**
   * call when init views after *bindView view*
   *
   * 子类请在此方法中按需要进行数据添加
   */
  abstract fun onWebViewReady()
  /**
   * Final so the order stays fixed: load first, then hand over to the subclass; an empty url skips
   * loading.
   */
  final override fun initViews() {
    if (!TextUtils.isEmpty(url)) {
      loadUrl(url)
      PrintUtils.debugLogger.d("AbsWebFragment", "我的地址>>$url")
    }
    onWebViewReady()
  }

  /**
   * judge if web scroll to bottom
   */
  fun isAtBottom(webView: BridgeWebView?): Boolean {
    // Compares the content height scaled to pixels with the viewport's bottom edge, within one
    // pixel. Example: contentHeight 1000 at scale 2.0 gives 2000; height 800 plus scrollY 1200 is
    // also 2000, so true. Requires a non-null webView.
    return abs(webView!!.contentHeight * webView.scale - (webView.height + webView.scrollY)) < 1
  }

  /**
   * judge if web scroll to top
   */
  fun isAtTop(webView: BridgeWebView?): Boolean {
    // A null view counts as not at the top.
    return webView != null && webView.scrollY == 0
  }

  /**
   * bind views to fields
   */
  final override fun bindViews(rootView: View?) {
    rootLayout = rootView?.findViewById(R.id.web_view_root_layout_id)
    titleLayout = rootView?.findViewById(R.id.web_view_title_layout_id)
    webView = rootView?.findViewById(R.id.has_scroll_view_id)
    progressBar = rootView?.findViewById(R.id.web_view_progress_bar_id)
    // Requires the layout to contain has_scroll_view_id; the helper exists before initWebView
    // runs.
    webHelper = WebBridgeHelper(context, webView!!, this)
    webView!!.setOnWebViewScrollChangeListener(this)
    initWebView()
  }

  override fun restoreState(savedState: Bundle?) {
    super.restoreState(savedState)
    // A missing saved url resets it to empty, so initViews will then skip loading.
    url = savedState?.getString("url") ?: ""
  }

  /**
   * prepare web view in this method
   */
  abstract fun initWebView()
  abstract fun shouldOverrideUrl(view: WebView?, request: WebResourceRequest?): Boolean
  fun loadUrl(url: String) {
    // Calls made before bindViews are dropped, because webHelper is still null.
    if (webHelper != null)
      webHelper!!.loadUrl(url)
  }

  override fun onProgressChanged(view: WebView?, newProgress: Int) {
    // With isShown false the bar always stays hidden; otherwise it hides at 100 and shows the
    // value below that.
    if (isShown) {
      if (newProgress == 100) {
        progressBar?.visibility = View.GONE
      } else {
        progressBar?.visibility = View.VISIBLE
        progressBar?.progress = newProgress
      }
    } else {
      progressBar?.visibility = View.GONE
    }
  }

  override fun onReceivedTitle(view: WebView?, title: String?) {}
  override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
    // Routes the listener callback to the subclass's abstract decision.
    return shouldOverrideUrl(view, request)
  }

  override fun onPageFinished(view: WebView?, url: String?) {}

  /**
   * 初始化Activity
   * 子类重写
   */
  open fun initActivity() {}
  override fun onDestroyView() {
    super.onDestroyView()
    // initActivity runs only after the base class has torn the view down.
    initActivity()
  }

  final override fun getLayoutRes(): Int {
    return R.layout.fragment_web
  }

  //========================WebListener
  override fun setFullscreen(visible: Boolean) {}
  override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {}
  /**
   * Default reports the command as not handled.
   */
  override fun handleJsCommand(type: Int, bean: CommandBean?, function: CallBackFunction?): Boolean {
    return false
  }

  override fun refreshWebView() {}
  /**
   * Default reports the login callback as not handled.
   */
  override fun onLoginCallback(jsCommand: String?): Boolean {
    return false
  }

  override fun setRightButton(url: String?, bean: CommandBean?) {}
}
