/*
 * Runs a live-broadcast screen: a bridge WebView plays the page built by AccountManager.getH5Url
 * for /live.html, while two tabs switch a ViewFlipper between a summary child fragment and an
 * interaction record fragment. initViews adds both children and requests live info. The result
 * arrives in onList, which stores it in detail, passes it to both children and posts
 * UpdateViewTask to refresh the counts and send an online notice. Hiding the screen blanks the
 * page, sends an offline notice and pauses the record child; showing it reloads the page and
 * requests the info again.
 */
package com.cyvivio.app.main.market.feature.living

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper

import app.util.AccountManager
import app.util.OptionalStockUtil
import app.util.ThemeUtil
import app.util2.PrintUtils
import app.util2.ViewUtils
import app.callback.ListResultListener
import app.callback.SimpleListener

import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.main.market.feature.abnormal.LivingApi
import com.cyvivio.app.main.market.feature.abnormal.TitleTabStrip
import com.cyvivio.app.main.market.feature.entity.LivingClassDetail
import com.cyvivio.app.main.market.feature.entity.LivingTitle
import com.cyvivio.app.main.web.bean.CommandBean
import com.cyvivio.app.main.web.bridge.WebBridgeHelper
import com.cyvivio.app.main.web.callback.WebViewListener
import com.cyvivio.app.widget.UnderlineTextView
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.CallBackFunction

import dz.astock.shiji.R

/**
 * 直播
 */
class LivingVideoFragment: BaseFragment(),
    WebViewListener, ListResultListener<LivingClassDetail> {

    /**
     * Starts as an empty LivingClassDetail so toggleZan and leaveLiveRoom can read id and
     * teacherId before any response arrives; both skip their requests while those values are 0.
     */
    private var detail = LivingClassDetail()
    /**
     * Empty until bindViews sets it; the refresh icon and onShown only reload the page when it is
     * non-empty.
     */
    private var url = ""
    private val repository = LivingApi()

    /**
     * These view references are filled in bindViews and later dereferenced with !!, so bindViews
     * must run before initViews and before any click handler fires.
     */
    private var webView: BridgeWebView? = null
    private var playCountView: TextView? = null
    private var zanCountView: TextView? = null
    private var firstTab: UnderlineTextView? = null
    private var secondTab: UnderlineTextView? = null
    private var contentFlipper: ViewFlipper? = null
    /**
     * Created in initViews; onList, showTab and the lifecycle hooks reach them through ?. or null
     * checks, so calls made before initViews skip them.
     */
    private var summaryFragment: SummaryFragment? = null
    private var chatFragment: LivingRecordFragment? = null
    private var titleLayout: View? = null
    private var tipsLayout: FrameLayout? = null
    private var tipsIcon: ImageView? = null
    private var webViewHelper: WebBridgeHelper? = null
    /**
     * Null until bindViews builds it, and highlightTab does nothing while it is null.
     */
    private var tabStyle: TitleTabStrip.TabStyle? = null

    override fun getLayoutRes(): Int {
        return R.layout.fragment_live_video
    }

    companion object {
        /**
         * Packs url into the arguments Bundle under the key "url".
         */
        fun newInstance(url: String): LivingVideoFragment {
            val args = Bundle()
            args.putString("url", url)
            val fragment = LivingVideoFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun bindViews(view: View?) {
        // The !! means bindViews expects a non-null inflated root.
        val title = view!!.findViewById<TextView>(R.id.title_id)

        webView = view.findViewById(R.id.live_video_web_view_id)
        playCountView = view.findViewById(R.id.live_video_play_count_id)
        zanCountView = view.findViewById(R.id.live_video_zan_count_id)
        firstTab = view.findViewById(R.id.live_video_first_tab_id)
        secondTab = view.findViewById(R.id.live_video_second_tab_id)
        contentFlipper = view.findViewById(R.id.live_video_content_layout_id)

        titleLayout = view.findViewById(R.id.v_title)
        // The refresh button sits inside the title bar, so tipsLayout and tipsIcon are looked up
        // in titleLayout rather than the root; the icon variant follows dark mode.
        tipsLayout = titleLayout!!.findViewById(R.id.tips_layout_id)
        tipsIcon = titleLayout!!.findViewById(R.id.tips_id)
        tipsLayout!!.visibility = View.VISIBLE
        if (ThemeUtil.isDarkMode(context))
            tipsIcon!!.setImageResource(R.mipmap.icon_white_refresh)
        else
            tipsIcon!!.setImageResource(R.mipmap.icon_black_refresh)

        val backLayout = view.findViewById<View>(R.id.back_icon_layout_id)
        // INVISIBLE rather than GONE keeps the back button's space in the title bar.
        backLayout.visibility = View.INVISIBLE

        // The helper gets this fragment as its WebViewListener, so page callbacks and fullscreen
        // requests arrive in the overrides below.
        webViewHelper = WebBridgeHelper(requireContext(), webView!!, this)
        url = AccountManager.getH5Url(context, "/live.html")
        webViewHelper!!.loadUrl(url)

        val textColor = ViewUtils.getThemeColor(context, R.attr.living_video_tab_default_text)
        val checkedColor = ViewUtils.getThemeColor(context, R.attr.living_video_tab_checked_text)
        val underlineColor = ViewUtils.getThemeColor(context, R.attr.living_video_tab_checked_text)
        // Both text sizes are 16f, so selecting a tab changes colour and underline but not text
        // size.
        tabStyle = TitleTabStrip.TabStyle(
            defaultColor = textColor,
            selectedColor = checkedColor,
            utvDefaultColor = underlineColor,
            defaultTextSize = 16f,
            selectedTextSize = 16f
        )

        val tabLayout = view.findViewById<View>(R.id.live_video_tab_layout_id)
        val chatLayout = view.findViewById<FrameLayout>(R.id.live_video_content_second_layout_id)
        // Posted so it runs after layout, when tabLayout.top has been measured. The chat area
        // height is screen height minus tab top minus 90dp, plus the status bar height; for
        // example a 2000px screen, top 700, 90dp at 3x density = 270px and a 75px status bar give
        // 2000-700-270+75 = 1105px.
        post(Runnable {
            val dm = resources.displayMetrics
            val height = dm.heightPixels - tabLayout.top - ViewUtils.dpToPx(context, 90f)
            val lp = chatLayout.layoutParams
            lp.height = OptionalStockUtil.statusBarHeight + height
            chatLayout.layoutParams = lp
            PrintUtils.debugLogger.debug("直播", "top=${tabLayout.top}, restHeight=$height")
        })

        title.text = "示例直播"
    }

    override fun initViews() {
        // Index 0 never touches chatFragment, so selecting the summary tab here does not need the
        // children to exist yet.
        showTab(0)
        tipsLayout!!.setOnClickListener {
            if (url.isNotEmpty())
                webViewHelper?.loadUrl(url)
        }
        firstTab!!.setOnClickListener {
            showTab(0)
        }
        secondTab!!.setOnClickListener {
            showTab(1)
        }
        zanCountView!!.setOnClickListener {
            toggleZan()
        }

        summaryFragment = SummaryFragment.getInstance()
        chatFragment = LivingRecordFragment.getInstance(LivingTitle(0, "互动"))
        chatFragment!!.setViewMode(1)
        chatFragment!!.setHasPreviousPage(false)
        val transaction = childFragmentManager.beginTransaction()
        // The record fragment goes into the same container whose height bindViews set.
        transaction.add(R.id.live_video_content_first_layout_id, summaryFragment!!, "summary")
        transaction.add(R.id.live_video_content_second_layout_id, chatFragment!!)
        transaction.commit()

        // The result comes back through this fragment's onList.
        repository.getLiveInfo(requireContext(), this)
    }

    override fun onHidden(isLazyLoad: Boolean) {
        super.onHidden(isLazyLoad)
        // Loading about:blank unloads the live page while the screen is hidden; onShown loads url
        // again.
        webViewHelper?.loadUrl("about:blank")
        leaveLiveRoom()
        if (chatFragment != null)
            // Child lifecycle methods are called by hand so the record list pauses and resumes
            // with this fragment's visibility.
            chatFragment!!.onPause()
    }

    override fun onShown(isLazyLoad: Boolean) {
        super.onShown(isLazyLoad)
        if (chatFragment != null)
            chatFragment!!.onResume()
        // Runs only after bindViews has set url; the refetch goes through onList again, which
        // posts another online notice.
        if (url.isNotEmpty()) {
            webViewHelper?.loadUrl(url)
            repository.getLiveInfo(requireContext(), this)
        }
    }

    override fun onAppKilled() {
        super.onAppKilled()
        PrintUtils.debugLogger.info("APP被杀死")
        // Sends the same offline notice as hiding when onAppKilled is delivered.
        leaveLiveRoom()
    }

    /**
     * Reads the flag once: liked sends "down", otherwise "up"; nothing is sent while detail.id is
     * 0. On a non-empty reply the first element becomes the count and the captured flag is
     * inverted; a null or empty reply changes nothing. Example: upFlag false, count 12, sends
     * "up", reply [13], shows 13 with the pressed icon.
     */
    private fun toggleZan() {
        val isChecked = detail.upFlag
        val action = if (isChecked) "down" else "up"
        if (detail.id != 0) {
            repository.updateUpCount(requireContext(), detail.id, action, object : SimpleListener<Int>() {
                override fun onList(list: MutableList<Int>?, flag: Int, msg: String?) {
                    if (!list.isNullOrEmpty()) {
                        detail.upCount = list[0]
                        detail.upFlag = !isChecked
                        bindDetail(detail)
                    }
                }
            })
        }
    }

    /**
     * Index 0 shows the summary and any other index shows the record list and asks it to refresh;
     * the index is used directly as the ViewFlipper's displayed child.
     */
    private fun showTab(index: Int) {
        if (index == 0)
            highlightTab(firstTab!!, secondTab!!)
        else {
            highlightTab(secondTab!!, firstTab!!)
            chatFragment?.refreshWhenVisible()
        }

        contentFlipper!!.displayedChild = index
    }

    /**
     * Only the selected tab gets an underline colour, because the other tab's underline is hidden.
     */
    private fun highlightTab(selectedTab: UnderlineTextView, otherTab: UnderlineTextView) {
        if (tabStyle != null) {
            selectedTab.isSelected = true
            selectedTab.setUnderlineVisible(true)
            selectedTab.setUnderlineColor(tabStyle!!.utvDefaultColor)
            selectedTab.setTextColor(tabStyle!!.selectedColor)
            selectedTab.setTextSize(tabStyle!!.selectedTextSize)

            otherTab.isSelected = false
            otherTab.setUnderlineVisible(false)
            otherTab.setTextColor(tabStyle!!.defaultColor)
            otherTab.setTextSize(tabStyle!!.defaultTextSize)
        }
    }

    override fun handleJsCommand(type: Int, data: CommandBean?, function: CallBackFunction?): Boolean {
        return false
    }

    /**
     * Counterpart of onShowCustomView: leaves the fullscreen custom view and forces portrait
     * again.
     */
    override fun refreshWebView() {
        webViewHelper?.run {
            this.exitCustomView(context as Activity)
        }

        mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    /**
     * The fragment context is cast to Activity for the helper, and the activity is then locked to
     * landscape for fullscreen video.
     */
    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
        webViewHelper?.run {
            this.enterFullscreen(context as Activity, view, callback)
        }

        mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
    }

    override fun setRightButton(type: String?, data: CommandBean?) {
    }

    override fun onLoginCallback(type: String?): Boolean {
        return false
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return false
    }

    override fun onPageFinished(view: WebView?, url: String?) {
    }

    override fun onError(errCode: Int, description: String?) {
    }

    override fun onFailure(msg: String?) {
    }

    override fun setFullscreen(fullscreen: Boolean) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Activity results reach the record fragment before the base class handles them.
        chatFragment?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * A null list is ignored, while an empty one keeps the previous detail but still rebinds it
     * and passes it to the children. The record fragment gets a LivingTitle built from teacherId
     * and name, plus the begin and end dates.
     */
    override fun onList(data: MutableList<LivingClassDetail>?, flag: Int, msg: String?) {
        if (data != null) {
            if (data.size > 0)
                detail = data[0]
            bindDetail(detail)

            summaryFragment?.bindData(detail)
            val method = detail
            chatFragment?.setLiveParams(LivingTitle(method.teacherId, method.name), method.beginDate, method.endDate)
        }
    }

    private fun bindDetail(detail: LivingClassDetail?) {
        if (detail != null) {
            // View updates and the online notice go through post rather than running inside the
            // callback.
            post(UpdateViewTask(detail, this))

            PrintUtils.debugLogger.debug("直播", "owner=${detail.ownerid}, key=${detail.key}")
        }
    }

    /**
     * Skips sending while teacherId is 0, which means no info has loaded. Any exception thrown
     * while sending is logged and does not leave the lifecycle callbacks that call this.
     */
    fun leaveLiveRoom() {
        try {
            if (detail.teacherId != 0)
                repository.sendNotice(mActivity, detail.teacherId, "offline", 1, OfflineCallback())
        } catch (e: Exception) {
            PrintUtils.debugLogger.error(e.message)
        }
    }

    /**
     * Holds the detail passed at post time, so a later onList that replaces the field does not
     * change what this run shows. Each run also sends an online notice when teacherId is non-zero,
     * so every rebind sends one, including the rebind after a like.
     */
    private class UpdateViewTask(private val detail: LivingClassDetail, private val fragment: LivingVideoFragment): Runnable {
        override fun run() {
            fragment.run {
                // The play count is shown with the 次浏览 suffix, and the like text colour and icon
                // both follow upFlag.
                playCountView!!.text = "${detail.showCount}次浏览"
                zanCountView!!.text = detail.upCount.toString()
                if (detail.upFlag) {
                    zanCountView!!.setTextColor(ViewUtils.getThemeColor(context, R.attr.living_video_zan_checked))
                    zanCountView!!.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.zan_pressed, 0, 0, 0)
                } else {
                    zanCountView!!.setTextColor(ViewUtils.getThemeColor(context, R.attr.living_video_zan_normal))
                    zanCountView!!.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.zan_normal, 0, 0, 0)
                }

                if (detail.teacherId != 0)
                    repository.sendNotice(mActivity, detail.teacherId, "online", 1, OnlineCallback())
            }
        }

        /**
         * The online and offline callbacks only log and do not inspect the reply.
         */
        class OnlineCallback: SimpleListener<Int>() {
            override fun onList(list: MutableList<Int>?, flag: Int, msg: String?) {
                PrintUtils.debugLogger.info("直播间上线通知")
            }
        }
    }

    internal class OfflineCallback: SimpleListener<Int>() {
        override fun onList(list: MutableList<Int>?, flag: Int, msg: String?) {
            PrintUtils.debugLogger.info("直播间下线通知")
        }
    }
}
