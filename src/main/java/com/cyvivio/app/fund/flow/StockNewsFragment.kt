/*
 * Shows pages about one stock in a WebView, with a row of four tabs above it. Each tab loads a
 * different remote page built from the stock's code. restoreState reads the stock from the saved
 * bundle and sets the first tab's URL. Tapping a tab records its index in currentTab, highlights
 * it and loads its URL through buildUrl, which first matches the user agent's hxtheme token to the
 * current theme. When a page finishes, onPageFinished uses currentTab to inject JavaScript that
 * darkens the page in dark mode and removes or hides some elements, and scroll changes go to an
 * optional ScrollListener.
 */
package com.cyvivio.app.fund.flow

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import app.util.ThemeUtil
import app.util2.PrintUtils
import app.util2.ViewUtils
import com.cyvivio.app.base.AbsWebFragment
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.web.activity.WebActivity
import com.cyvivio.app.widget.UnderlineTextView
import com.github.lzyzsd.jsbridge.BridgeWebView
import dz.astock.shiji.R

/**
 * A股资讯
 */
class StockNewsFragment : AbsWebFragment() {

    /**
     * Callback for a host that reacts to the WebView's scroll position; onScrollChanged picks
     * which method to call.
     */
    interface ScrollListener {
        fun onScrolledToTop(view: BridgeWebView?)
        fun onScrolledAway(view: BridgeWebView?)
    }

    private var stock: BaseStock? = null
    private var scrollListener: ScrollListener? = null
    /**
     * Index of the tab whose page is loading or shown; onPageFinished reads it to choose which
     * scripts to inject, so it must be set before the page loads.
     */
    private var currentTab = 0
    /**
     * Tab views in display order, filled in initWebView; highlightTab walks this list to clear
     * every tab.
     */
    private val tabViews = mutableListOf<UnderlineTextView>()
    /**
     * The position of a label is the index passed to buildUrl, so reordering this array changes
     * which page each tab opens.
     */
    private val tabNames = arrayOf("简况", "公告", "研报", "财务")

    override fun onWebViewReady() {
        // no-op
    }

    override fun initWebView() {
        // The title layout becomes the horizontal tab row, tinted with the theme's tab background.
        titleLayout!!.orientation = LinearLayout.HORIZONTAL
        titleLayout!!.setBackgroundColor(
            ViewUtils.getThemeColor(
                context,
                R.attr.stock_detail_info_a_tab_bg
            )
        )
        titleLayout!!.visibility = View.VISIBLE

        // Inserts a 1dp divider line as child index 1 of the root layout.
        rootLayout!!.addView(createDivider(), 1)

        tabNames.forEachIndexed { i, text ->
            createTab(text).also {
                // Only the first tab starts highlighted, matching restoreState, which loads the
                // URL for tab 0.
                it.setUnderlineVisible(i == 0)
                it.setSelected(i == 0)
                it.tag = text
                titleLayout!!.addView(it)
                tabViews.add(it)
                // The third tab drops its weight and takes a fixed 70dp width, while the other
                // tabs share the remaining width equally.
                if (i == 2) {
                    // 第三个标签使用固定宽度
                    (it.layoutParams as LinearLayout.LayoutParams).weight = 0f
                    it.layoutParams.width = ViewUtils.dpToPx(context, 70f)
                }
                // Order matters: currentTab is updated before loadTab starts the page, so
                // onPageFinished applies the scripts of the newly chosen tab.
                it.setOnClickListener { _ ->
                    currentTab = i
                    highlightTab(it)
                    loadTab(text, i)
                }
            }
        }
    }

    private fun createTab(title: String): UnderlineTextView {
        return UnderlineTextView(context).apply {
            // Width 0 with weight 1 lets the tabs split the row equally; the height comes from the
            // title_height dimension.
            layoutParams = LinearLayout.LayoutParams(0, getTitleHeight()).also { lp ->
                lp.weight = 1f
            }
            setStretchMode(0)
            text = title
            textSize = 14f
            gravity = Gravity.CENTER
            isSelected = false
            setUnderlineColor(
                ViewUtils.getThemeColor(
                    this@StockNewsFragment.context,
                    R.attr.underline_default_checked
                )
            )
            // The color comes from a state list, so the selected flag set by highlightTab drives
            // the text color.
            setTextColor(
                ViewUtils.getColorStateList(
                    this@StockNewsFragment.context,
                    R.color.selector_text_utv
                )
            )
        }
    }

    private fun createDivider(): View {
        return TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ViewUtils.dpToPx(this@StockNewsFragment.context, 1f)
            )
            setBackgroundColor(
                ViewUtils.getThemeColor(
                    this@StockNewsFragment.context,
                    R.attr.stock_detail_info_a_tab_divide
                )
            )
        }
    }

    private fun getTitleHeight(): Int {
        return ViewUtils.getDimension(context, R.dimen.title_height).toInt()
    }

    /**
     * Exposes the root layout, not only the tab row.
     */
    fun getTabsLayout(): LinearLayout? {
        return rootLayout
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        // The stock is read from the key "object", and the URL is then built for tab 0.
        stock = savedInstanceState?.getParcelable("object")
        url = buildUrl(0)
    }

    /**
     * Reports false no matter whether the fragment is visible.
     */
    override val isShown: Boolean = false

    override fun shouldOverrideUrl(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url.toString()

        return if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("yy://")) {
                WebActivity.startWebPage(context, url, "")
            }
            true
        } else {
            false
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        // Dark styling differs per tab because each tab loads a different page; tab 3 gets no dark
        // script.
        if (ThemeUtil.isDarkMode(context)) {
            when (currentTab) {
                0 -> {
                    // Gives the body the id night, so the style rules below, all scoped under
                    // #night, take effect.
                    val str1 = "var body = document.getElementsByTagName(\"body\")[0];" +
                        "var att = document.createAttribute(\"id\");att.value = \"night\";"

                    val str2 = str1 + "body.setAttributeNode(att);"

                    val str3 =
                        "#night .mod{background: #020202}" +
                                "#night .compony_stock{background: #020202}" +
                                "#night .dividend_list .dividend_item:nth-child(n+2){background: #020202;color:#D3D9DE;}" +
                                "#night .executive_overview{background: #020202}" +
                                "#night .hold_table th,#night .hold_table td{background:#020202;color:#8C9197;}"

                    // str3 is placed inside single quotes in the script, so the CSS must not
                    // contain a single quote.
                    loadUrl("javascript:" + str2 + "var style = document.createElement('style'); style.innerHTML = '$str3'; document.head.appendChild(style);")
                }

                1 -> {
                    loadUrl(
                        "javascript:" +
                                "var style = document.createElement('style'); style.innerHTML = '" +
                                ".black .info-cont, .black .main-cont, body.black { background-color : #020202!important }" +
                                "'; document.head.appendChild(style);"
                    )
                }

                // Swaps the body class, then sets one card's background after a 200 ms delay.
                2 -> {
                    loadUrl(
                        "javascript:" +
                                "document.body.classList.replace('androidBlack','black-new');" +
                                "setTimeout(function(){ document.querySelector('.thsc-f10-card').style.backgroundColor='#020202';}, 200)"
                    )
                }
            }
        }

        // These edits run in both themes.
        when (currentTab) {
            1 -> {
                // 公告页去除"免责声明"
                loadUrl(
                    "javascript:" +
                            "var disclaimer = document.getElementById('f10_disclaimer');" +
                            "if (disclaimer) disclaimer.parentNode.removeChild(disclaimer);"
                )
            }

            // Because of the 500 ms delay, only elements present at that moment are hidden.
            2 -> {
                // 研报页隐藏 .basic-text-jump-blue 元素
                loadUrl(
                    "javascript:" +
                            "setTimeout(function(){" +
                            "var listAll = document.querySelectorAll('.basic-text-jump-blue');" +
                            "listAll.forEach(function(element){element.style.display = 'none'});" +
                            "}, 500);"
                )
            }
        }
    }

    override fun onScrollChanged(
        webView: BridgeWebView?,
        i: Int,
        i2: Int,
        i3: Int,
        i4: Int
    ) {
        PrintUtils.LOGGER.debug(
            "AStockWeb",
            "t=$i2, oldt=$i4, scrollY=${webView?.scrollY}"
        )

        // Reports the top when the WebView is at the top or scrollY is at most 2; for example,
        // scrollY 2 still counts as the top. Further down, the listener hears onScrolledAway only
        // when isAtBottom holds, and in between no callback fires.
        if (!isAtTop(webView) && webView!!.scrollY > 2) {
            if (isAtBottom(webView)) {
                scrollListener?.onScrolledAway(webView)
            }
        } else {
            scrollListener?.onScrolledToTop(webView)
        }
    }

    fun setScrollListener(scrollListener: ScrollListener?) {
        this.scrollListener = scrollListener
    }

    fun setNestedScrollingEnabled(enabled: Boolean) {
        // Does nothing while the WebView is null.
        webView?.isNestedScrollingEnabled = enabled
    }

    /**
     * Clears every tab before marking the target, so exactly one tab stays selected.
     */
    private fun highlightTab(target: UnderlineTextView) {
        tabViews.forEach {
            it.setUnderlineVisible(false)
            it.setSelected(false)
        }
        target.setUnderlineVisible(true)
        target.setSelected(true)
    }

    /**
     * Keeps the hxtheme token in the user agent in step with the theme. In dark mode hxtheme/0 is
     * rewritten to hxtheme/1, and if neither token is present, " hxtheme/1" is appended; light
     * mode is the mirror image. For example, a user agent ending in "hxtheme/0" ends in
     * "hxtheme/1" after a dark-mode call, and one that already holds the right token is left as
     * is.
     */
    private fun updateUserAgent() {
        // A null WebView gives an empty string, and the later safe calls then set nothing.
        val userAgent = webView?.settings?.userAgentString ?: ""
        val isDark = ThemeUtil.isDarkMode(context)
        PrintUtils.LOGGER.error("UserAgent", "UserAgent=$userAgent")

        if (isDark) {
            when {
                userAgent.contains("hxtheme/0") -> {
                    val ua = userAgent.replace("hxtheme/0", "hxtheme/1")
                    webView?.settings?.userAgentString = ua
                }

                !userAgent.contains("hxtheme/1") -> {
                    val ua = "$userAgent hxtheme/1"
                    webView?.settings?.userAgentString = ua
                }
            }
        } else {
            when {
                userAgent.contains("hxtheme/1") -> {
                    val ua = userAgent.replace("hxtheme/1", "hxtheme/0")
                    webView?.settings?.userAgentString = ua
                }

                !userAgent.contains("hxtheme/0") -> {
                    val ua = "$userAgent hxtheme/0"
                    webView?.settings?.userAgentString = ua
                }
            }
        }
    }

    /**
     * Builds and loads the page for the index and logs it; callers must set currentTab first.
     */
    private fun loadTab(tab: String, index: Int) {
        val url = buildUrl(index)
        loadUrl(url)
        PrintUtils.LOGGER.debug("A股资讯", "tab=$tab, url=$url")
    }

    /**
     * updateUserAgent runs before the URL is returned, so the user agent matches the theme at the
     * moment each page is requested. Indices 0 to 3 map to the four tab pages in tabNames order,
     * each filled with the stock's code, and any other index yields an empty string.
     */
    private fun buildUrl(tabIndex: Int): String {
        updateUserAgent()

        return when (tabIndex) {
            0 -> "https://f.upchina.com/mobile/${stock?.code}.html"
            1 -> "https://basic.10jqka.com.cn/mobile/${stock?.code}/pubn.html"
            2 -> "https://basic.10jqka.com.cn/astockph/research/index.html?code=${stock?.code}"
            3 -> "https://basic.10jqka.com.cn/mobile/${stock?.code}/financen.html"
            else -> ""
        }
    }
}
