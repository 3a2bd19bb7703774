/*
 * Hosts LivingRecordFragment as the live room chat screen and answers its LivingHost queries for
 * tab containers, tab titles and host-side requests. readArguments must supply livingTitle before
 * initViews and initListeners use it. initViews sends an "online" notice, and onDestroy sends the
 * matching "offline" notice through applyStatusBarStyle. initListeners finds the views, wires the
 * page controls, adds the fragment and then asks the server whether to show manual page turning.
 * Activity and permission results are passed on to the fragment.
 */
package com.cyvivio.app.main.market.feature

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.callback.KeyedResultListener
import app.callback.ListResultListener
import app.util2.PrintUtils
import com.cyvivio.app.base.BaseActivity
import com.cyvivio.app.main.market.feature.abnormal.LivingApi
import com.cyvivio.app.main.market.feature.entity.Living
import com.cyvivio.app.main.market.feature.entity.LivingPageParam
import com.cyvivio.app.main.market.feature.entity.LivingTitle
import com.cyvivio.app.main.market.feature.living.LivingRecordFragment
import dz.astock.shiji.R

/**
 * <pre>
 *     desc   : 互动直播间面板
 * </pre>
 */
open class LivingRecordActivity : BaseActivity(), LivingRecordFragment.LivingHost {
    private var titleView: TextView? = null
    private var horizontalTabLayout: HorizontalScrollView? = null
    private var tabLayout: LinearLayout? = null
    private var recordFragment: LivingRecordFragment? = null
    private var settingsView: TextView? = null
    private var livingTitle: LivingTitle? = null
    private var pageNumberView: TextView? = null
    private var pageTurningLayout: ConstraintLayout? = null
    private var prevPageView: ImageView? = null
    private var nextPageView: ImageView? = null
    /**
     * One LivingApi serves the online and offline notices as well as the chat config request.
     */
    private val presenter = LivingApi()

    override fun initViews() {
        //发送直播间上线通知
        if (livingTitle!!.id != 0) {
            // An id of 0 sends no notice; applyStatusBarStyle uses the same check, so online and
            // offline notices are sent for the same rooms.
            presenter.sendNotice(this, livingTitle!!.id, "online", 0, OnlineCallback())
        }
    }

    /**
     * Besides listeners, this method looks up every view and creates the fragment, so getView and
     * registerFinishReceiver depend on it having run.
     */
    override fun initListeners() {
        //标题
        titleView = findViewById(R.id.title_id)
        //页码
        pageNumberView = findViewById(R.id.tv_page_number)
        // Tab容器
        horizontalTabLayout = findViewById(R.id.living_record_hor_tab_layout_id)
        tabLayout = findViewById(R.id.living_record_tab_layout_id)
        //设置
        settingsView = findViewById(R.id.right_text_id)
        //上一页箭头
        prevPageView = findViewById(R.id.img_pre_page)
        //下一页箭头
        nextPageView = findViewById(R.id.img_next_page)
        //翻页容器
        pageTurningLayout = findViewById(R.id.cl_manual_page_turning)
        settingsView!!.visibility = View.VISIBLE
        //页码
        pageNumberView!!.setOnClickListener {
            // These click lambdas read recordFragment only when tapped, by which point the
            // fragment created later in this method is assigned.
            recordFragment!!.showPageSelector(this)
        }
        //设置聊天窗口显示策略
        settingsView!!.setOnClickListener {
            // The result for request code 1000 is handled in the fragment, because
            // onActivityResult forwards every result to it.
            startActivityForResult(Intent(this, LivingRecordShowSettingActivity::class.java), 1000)
        }
        //上一页
        prevPageView!!.setOnClickListener {
            recordFragment!!.goPreviousPage()
        }
        //下一页
        nextPageView!!.setOnClickListener {
            recordFragment!!.goNextPage()
        }
        //返回
        findViewById<View>(R.id.back_icon_layout_id).setOnClickListener { finish() }

        // The fragment is built from the same livingTitle that supplies the room id and the header
        // name.
        recordFragment = LivingRecordFragment.newInstance(livingTitle)
        //设置页码输入框
        recordFragment!!.setPageNumberView(pageNumberView!!)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(
            R.id.lr_fragment_container_id, recordFragment!!,
            "living record"
        )
        // commit() is asynchronous, so the fragment is attached later, but recordFragment is
        // already set for the callbacks below.
        fragmentTransaction.commit()
        // The header reads "<room name>-互动直播间".
        if (livingTitle != null) titleView!!.text = livingTitle!!.name + "-互动直播间"
        registerFinishReceiver()

    }

    /**
     * 页面退出时发送直播间下线通知
     */
    fun applyStatusBarStyle() {
        // 发送下线通知
        if (livingTitle!!.id != 0) {
            presenter.sendNotice(this, livingTitle!!.id, "offline", 0, OfflineCallback())
        }
    }

    override fun getView(): Pair<HorizontalScrollView, LinearLayout> {
        // Both views come from initListeners; calling this before then throws on the !! operators.
        return Pair(horizontalTabLayout!!, tabLayout!!)
    }

    /**
     * 获取是否显示翻页的配置，请求出错时显示翻页
     */
    open fun registerFinishReceiver() {
        presenter.getChatConfig(this, object : ListResultListener<String> {
            override fun onList(list: List<String>?, requestId: Int, msg: String?) {
                runOnUiThread {
                    // Views are changed on the UI thread. An empty list changes nothing, and only
                    // a first element equal to "1" turns page turning on.
                    if (list!!.isNotEmpty()) {
                        val isShow = list[0]
                        PrintUtils.debugLogger.log("是否显示翻页：$isShow")
                        if ("1" == isShow) {
                            //显示翻页
                            pageTurningLayout!!.visibility = View.VISIBLE
                            // Page turning and the title share the header area, so exactly one of
                            // them is visible.
                            titleView!!.visibility = View.GONE
                            recordFragment!!.setHasNextPage(true)
                        } else {
                            //隐藏翻页
                            pageTurningLayout!!.visibility = View.GONE
                            titleView!!.visibility = View.VISIBLE
                            recordFragment!!.setHasNextPage(false)
                        }
                    }
                }
            }

            override fun onFailure(errMsg: String?) {}
            override fun onError(statusCode: Int, msg: String?) {
                runOnUiThread {
                    pageTurningLayout!!.visibility = View.VISIBLE
                    titleView!!.visibility = View.GONE
                    // Errors follow the same path as a "1" result and turn page turning on.
                    recordFragment!!.setHasNextPage(true)
                }
            }
        })
    }

    override fun getTitles(): List<LivingTitle>? {
        // Three fixed tabs with ids 1 to 3, in display order; every call builds a new list.
        return mutableListOf(
            LivingTitle(1, "查看全部"),
            LivingTitle(2, "只看老师"),
            LivingTitle(3, "只看我")
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        recordFragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        PrintUtils.debugLogger.log("APP被杀死")

        // The offline notice is sent before super.onDestroy so it goes out while the activity is
        // still valid.
        applyStatusBarStyle()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        recordFragment?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun readArguments(args: Bundle?) {
        super.readArguments(args)
        //页面标题
        livingTitle = args?.getParcelable("object") ?: LivingTitle()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_living_record
    }

    override fun requestRecordsFromHost(
        presenter: LivingApi,
        titleId: Int,
        requestDirection: Int,
        pageIdx: Long,
        pageSize: Long,
        cancelHistoryMessage: Boolean,
        callback: KeyedResultListener<Living, LivingPageParam>?
    ) = false

    override fun queryHistoryFromHost(
        presenter: LivingApi,
        message: String,
        callback: ListResultListener<Living>?
    ) = false

    override fun postCommentFromHost(
        presenter: LivingApi,
        imageUrl: String,
        callback: ListResultListener<Living>?
    ) = false

    override fun getLoadState(): Int {
        return 0
    }

    companion object Launcher {
        fun start(context: Context, title: LivingTitle?) {
            val intent = Intent(context, LivingRecordActivity::class.java)
            val bundle = Bundle()
            // A null title is allowed here; readArguments replaces it with a default.
            bundle.putParcelable("object", title)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

}
