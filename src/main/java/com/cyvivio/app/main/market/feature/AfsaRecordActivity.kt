/*
 * Lists paged records in a RecyclerView and loads them through AfsaAllLoader, which reports back
 * through onList, onFailure or onError. pageNumber, loadingMore and noMoreData tie the parts
 * together: pull-to-refresh resets them to page 1, reaching the bottom asks for the next page, and
 * the callback uses the saved loadingMore flag to choose between appending and replacing rows.
 * Callback UI work goes through runOnUiThread, so it runs on the main thread whichever thread the
 * loader reports on. Tapping a row that has a pdfUrl opens it in PdfActivity.
 */
package com.cyvivio.app.main.market.feature

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.callback.ListResultListener
import app.callback.ViewBinder
import app.resource.ViewIds
import app.util.AccountManager
import app.util.AppUtil
import app.util.FeatureAccessUtil
import app.util.ThemeUtil
import app.util2.ViewUtils
import com.cyvivio.app.base.AppBaseActivity
import com.cyvivio.app.base.recycler.InsetItemDecoration
import com.cyvivio.app.base.recycler.LoadMoreScrollListener
import com.cyvivio.app.main.market.feature.abnormal.AfsaAllLoader
import com.cyvivio.app.main.market.feature.aistrategy.AbnormalFluctuationAdapter
import com.cyvivio.app.main.market.feature.entity.AfsaAllRecord
import com.cyvivio.app.main.market.feature.entity.AfsaRecord
import com.cyvivio.app.main.web.activity.PdfActivity
import dz.astock.shiji.R

class AfsaRecordActivity : AppBaseActivity(), ListResultListener<AfsaAllRecord> {
    private var recordLoader: AfsaAllLoader? = null
    private var adapter: AbnormalFluctuationAdapter? = null
    private val records = ArrayList<AfsaRecord>()
    private var pageNumber = 1
    private var loadingMore = false
    private var noMoreData = false
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * The page size is the basis of the paging check in loadNextPage: only a row count that is a
     * whole multiple of it can ask for another page.
     */
    private var pageSize = 20
    override fun initContent() {
        setTitle(R.string.afsa_top_record)
        if (FeatureAccessUtil.checkFunctionPermission(this, "zjsd") != 1) {
            finish()
        }
        // requestPage uses a safe call, so it does nothing while recordLoader is still null; the
        // loader is created at the end of applyTitleBackground.
        requestPage()
    }

    override fun applyTitleBackground(view: View?) {
        val recyclerView: RecyclerView = view!!.findViewById(R.id.recycle_view_id)
        val swipeRefreshLayout: SwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout_id)
        swipeRefreshLayout.setBackgroundColor(ViewUtils.getThemeColor(this, R.attr.afsa_bg))
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        adapter = AbnormalFluctuationAdapter(this, records)
        recyclerView.adapter = adapter
        val dp12 = ViewUtils.dpToPx(this, 12f)
        val dp10 = ViewUtils.dpToPx(this, 10f)
        recyclerView.setPadding(dp12, dp10, dp12, dp10)
        recyclerView.addItemDecoration(InsetItemDecoration(0, 0, 0, dp10))
        setResultVisible(false)
        ViewUtils.setIndeterminateDrawable(
            this,
            findViewById<ProgressBar>(ViewIds.progress_bar_id),
            R.drawable.loading_anim
        )
        recyclerView.addOnScrollListener(object : LoadMoreScrollListener() {
            override fun onScrolledDown(dy: Int) {

            }

            override fun onScrolledUp(dy: Int) {

            }

            override fun onReachTop(view: View?) {

            }

            override fun onReachBottom(view: View) {
                loadNextPage()
            }
        })
        adapter?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // A null item, or a record with an empty pdfUrl, is ignored instead of opening an
                // empty viewer.
                val record = adapter?.getItem(position) as AfsaRecord?
                if (record == null || TextUtils.isEmpty(record.pdfUrl)) {
                    return
                }
                PdfActivity.start(this@AfsaRecordActivity, record.pdfUrl, record.title)
            }
        })
        AppUtil.setupSwipeRefresh(this, swipeRefreshLayout,mainHandler,object :ViewBinder{
            override fun bindView(view: View?) {
                onRefresh()
                // If the spinner is still showing after 10 seconds, it is stopped and a timeout
                // toast is shown; a normal response clears isRefreshing first, so this check then
                // finds nothing to do.
                mainHandler.postDelayed({
                    if (swipeRefreshLayout.isRefreshing) {
                        swipeRefreshLayout.isRefreshing = false
                        showRefreshTimeout()
                    }
                }, 10000L)
            }

        })
        val customerId = AccountManager.getCustomerId(this)
        val lang = ThemeUtil.getLanguageForParams(this)
        recordLoader = AfsaAllLoader(customerId, lang)
    }

    override fun registerFinishReceiver(): Int {
        return R.layout.activity_recycler_view
    }
    private fun onRefresh() {
        // A refresh is not started while a load-more request is in flight; the spinner is only
        // dismissed after 1 second. Otherwise paging goes back to page 1 and noMoreData is cleared
        // so loading more can resume.
        if (!loadingMore) {
            pageNumber = 1
            noMoreData = false
            requestPage()
        } else {
            mainHandler.postDelayed({
                val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_layout_id)
                swipeRefreshLayout.isRefreshing = false
            }, 1000L)
        }
    }
    private fun loadNextPage() {
        if (loadingMore || noMoreData) {
            // Once the end is known, the toast repeats only if more than one page's worth of rows
            // is loaded.
            if (noMoreData && adapter!!.dataSize > pageSize) {
                showToast(R.string.loading_no_more)
            }
            return
        }
        val size = adapter!!.dataSize
        if (size <= 0) return
        // Only a list made of full pages can have another page behind it
        if (size % pageSize == 0) {
            loadingMore = true
            pageNumber++
            requestPage()
            findViewById<ProgressBar>(ViewIds.progress_bar_id)?.visibility = View.VISIBLE
        } else if (size > pageSize) {
            showToast(R.string.loading_no_more)
            noMoreData = true
        } else {
            noMoreData = true
        }
    }

    private fun requestPage() {
        recordLoader?.loadRecords(pageNumber, pageSize,this)
    }

    override fun onList(list: List<AfsaAllRecord>?, errorCode: Int, msg: String?) {
        // loadingMore is read before it is cleared, because the UI block below runs later and
        // still needs to know whether to append or replace.
        val wasLoadingMore = loadingMore
        loadingMore = false
        runOnUiThread(Runnable {
            findViewById<ProgressBar>(ViewIds.progress_bar_id)?.visibility = View.GONE
            val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_layout_id)
            swipeRefreshLayout.isRefreshing = false
        })
        if (list != null && list.isNotEmpty()) {
            runOnUiThread({
                if (isFinishing) {
                    return@runOnUiThread
                }
                setResultVisible(false)
                // Only the first element is used, and its inner list holds the page's rows.
                val record = list[0]
                if (!record.list.isEmpty()) {
                    if (wasLoadingMore) {
                        adapter?.appendItems(record.list)
                    } else {
                        adapter?.replaceItems(record.list)
                    }
                } else {
                    markNoMore(wasLoadingMore)
                    // loadingMore was already cleared above, so the markNoMore call inside
                    // onFailure adds no second toast.
                    onFailure(msg)
                }
            })
        } else {
            markNoMore(wasLoadingMore)
            onFailure(msg)
        }
    }

    /**
     * 处理加载更多到底的提示
     */
    private fun markNoMore(loadMore: Boolean) {
        // The end toast and flag apply only to a load-more request; an empty first page or refresh
        // leaves paging open.
        if (loadMore) {
            showToast(R.string.loading_no_more)
            noMoreData = true
        }
    }

    private fun setResultVisible(hasData: Boolean) {
        val recyclerView = findViewById<RecyclerView>(ViewIds.recycle_view_id)
        // Passing true shows the result text and hides the list; onError passes true when the
        // adapter holds no rows.
        recyclerView.visibility = if (hasData) View.GONE else View.VISIBLE
        val resultView = findViewById<TextView>(ViewIds.tv_result_id)
        resultView.visibility = if (hasData) View.VISIBLE else View.GONE
    }

    override fun onFailure(msg: String?) {
        markNoMore(loadingMore)
        // Failures go through onError with the code -2020, so they share its page rollback and
        // spinner reset.
        onError(-2020, msg)
    }

    override fun onError(errorCode: Int, msg: String?) {
        if (loadingMore) {
            // A failed load-more rolls back its page increment, so the next time the list reaches
            // the bottom it asks for the same page again.
            pageNumber--
        }
        loadingMore = false
        val size = adapter?.dataSize
        if (size != null && size == 0) {
            runOnUiThread({
                setResultVisible(true)
            })
        }
        runOnUiThread({
            findViewById<ProgressBar>(ViewIds.progress_bar_id)?.visibility = View.GONE
            val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_layout_id)
            swipeRefreshLayout.isRefreshing = false
        })
    }

    private fun showRefreshTimeout() {
        showToastText("刷新超时！")
    }
}
