/*
 * Shows a paged list of text live posts in a RecyclerView, fetched 20 at a time from LivingApi
 * with this fragment passed as the result callback. initViews requests page 1, onRefresh resets to
 * page 1, and onLoadMoreItem works out the next page from how many items the adapter already
 * holds. Each row shows the teacher name, the formatted push time and the message with emoticons
 * replaced. Avatars come from LivingApi's bitmap cache or are downloaded and then cached. The head
 * view's tag holds the URL it expects, so a late download cannot land in a recycled row.
 */
package com.cyvivio.app.main.market.feature.living

import android.graphics.Bitmap
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bus.callback.ItemBinder
import app.util.AppUtil
import app.util2.BitmapLoader
import app.util2.ViewUtils
import com.cyvivio.app.base.recycler.AbsRecyclerFragment
import com.cyvivio.app.base.recycler.BaseListAdapter
import com.cyvivio.app.base.recycler.ColorDividerDecoration
import com.cyvivio.app.main.market.feature.Emoticons
import com.cyvivio.app.main.market.feature.TodayLivingActivity
import com.cyvivio.app.main.market.feature.abnormal.LivingApi
import com.cyvivio.app.main.market.feature.entity.Living
import com.cyvivio.app.widget.RoundCornerImageView
import dz.astock.shiji.R

/**
 * 盘中直播
 */
class LivingFragment : AbsRecyclerFragment<Living>() {

    /**
     * Next page to request, 1-based; onRefresh and onLoadMoreItem rewrite it before each loadPage.
     */
    private var page = 1
    private val pageSize = 20

    private val repository = LivingApi()

    /**
     * The fragment is passed as the callback, so results and failures come back through
     * AbsRecyclerFragment's handlers.
     */
    private fun loadPage() {
        repository.getTeacherTextLiveList(requireContext(), 0, page, pageSize, this)
    }

    override fun initViews() {
        loadPage()
        refreshLayout?.setBackgroundColor(ViewUtils.getThemeColor(context, R.attr.living_sub_bg))
        // Tapping a row opens TodayLivingActivity for that item; the avatar has its own click
        // handler set in onBindItem.
        adapter.setListener(object : ItemBinder<Living> {
            override fun onItemClick(holder: RecyclerView.ViewHolder, item: Living, position: Int) {
                TodayLivingActivity.start(requireContext(), item)
            }
        })
    }

    override fun bindViews(view: View?) {
        super.bindViews(view)
        // Assumes the base class always passes the inflated view; a null view throws here.
        val rootLayout = view!!.findViewById<View>(R.id.recycle_view_root_layout_id)
        val padding = ViewUtils.dpToPx(
            context,
            10f
        )
        rootLayout.setPadding(padding, padding, padding, padding)
        rootLayout.setBackgroundColor(ViewUtils.getThemeColor(context, R.attr.living_sub_bg))
        // Gives the adapter the same page size that onLoadMoreItem uses in its paging arithmetic.
        adapter.setPageSize(pageSize)
    }

    /**
     * Draws a 1dp divider between rows in the living_bg theme colour.
     */
    override fun initActivity(): RecyclerView.ItemDecoration {
        return ColorDividerDecoration(
            ViewUtils.getThemeColor(context, R.attr.living_bg),
            ViewUtils.dpToPx(context, 1f)
        )
    }

    override fun createAdapter(): BaseListAdapter<Living, LivingViewHolder> {
        return object : BaseListAdapter<Living, LivingViewHolder>(
            context,
            ArrayList<Living>()
        ) {
            override fun onBindItem(holder: LivingViewHolder, position: Int) {
                val item: Living = getItem(position)
                holder.root.setBackgroundColor(ViewUtils.getThemeColor(context, R.attr.living_sub_bg))
                holder.title.text = item.teacherName
                // pushTime is converted to Long before formatting, so it must hold a numeric
                // value.
                holder.time.text = LivingApi.formatTime(item.pushTime.toLong())
                // A null message is bound as an empty string, so the row never shows stale text.
                holder.content.text = Emoticons.replaceEmoticons(context, item.message ?: "")
                holder.mark.visibility =
                    View.GONE
                holder.head.setOnClickListener {
                    AppUtil.openGreatMaster(context, item)
                }
                // A load starts only for a non-empty header URL. Otherwise the head view is cleared.
                if (!TextUtils.isEmpty(item.header)) {
                    loadImage(holder.head, item.header)
                } else {
                    holder.head.tag = null
                    holder.head.setImageBitmap(null)
                }
            }

            override fun onCreateItem(parent: ViewGroup, position: Int): LivingViewHolder {
                val view: View = LayoutInflater.from(activity)
                    .inflate(R.layout.item_home_living, parent, false)
                return LivingViewHolder(view)
            }
        }
    }

    /**
     * Starts again from page 1 and clears the loading flag so the request is not blocked by one
     * still marked as running.
     */
    override fun onRefresh() {
        page = 1
        clearLoadingFlag()
        loadPage()
    }

    class LivingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val root: View = itemView.findViewById(R.id.home_living_root_layout_id)
        val title: TextView = itemView.findViewById(R.id.living_title_id)
        val time: TextView = itemView.findViewById(R.id.living_time_id)
        val content: TextView = itemView.findViewById(R.id.living_content_id)
        val head: RoundCornerImageView = itemView.findViewById(R.id.living_head_id)
        val mark: ProgressBar = itemView.findViewById(R.id.living_head_mark_id)

    }

    /**
     * A count of 0 does nothing, which leaves the first page to initViews or onRefresh.
     */
    override fun onLoadMoreItem(item: Living?) {
        val count: Int = adapter.dataCount
        if (count > 0) {
            // A full last page suggests more data. For example, 40 items gives page (40 + 20) / 20
            // = 3, while 45 items means the last page was short, so the no-more footer is shown
            // instead.
            if (count % pageSize == 0) {
                page = (count + pageSize) / pageSize
                loadPage()
            } else {
                adapter.showNoMoreFooter()
                clearLoadingFlag()
            }
        }
    }

    /**
     * 先从内存缓存取头像，没有再异步加载并放入缓存
     * @param holder 头像控件
     * @param url String
     */
    private fun loadImage(holder: RoundCornerImageView, url: String) {
        // The tag is set before any lookup, so the async callback below can tell whether this view
        // still wants this URL.
        holder.tag = url
        val bitmap: Bitmap? = LivingApi.getBitmap(url)
        if (bitmap == null) {
            // Cache miss: the bitmap is fetched in the background and a null result is ignored.
            BitmapLoader.loadBitmapAsync(url, object : BitmapLoader.SimpleBitmapCallback() {
                override fun onBitmapLoaded(url1: String?, bitmap: Bitmap?) {
                    bitmap?.let {
                        // Caching and binding are posted rather than run in the loader's callback.
                        post(Runnable {
                            LivingApi.putBitmap(url, it)
                            // The view may have been rebound to another URL, or cleared, while
                            // loading; it only takes the bitmap if its tag still matches.
                            if (holder.tag == url) {
                                holder.setImageBitmap(it)
                            }
                        })
                    }
                }
            })
        } else {
            holder.setImageBitmap(bitmap)
        }
    }
}
