/*
 * Lists a teacher's videos or articles, fetched page by page from LivingApi with this fragment as
 * the callback; type 1 requests videos and any other value requests articles. newInstance stores
 * the type and teacher id under "type" and "TEACHER_ID", and restoreState reads them back under
 * the same keys. loadPage, the adapter's layout choice and its click handling all branch on type,
 * so those fields must be set before the first load. Paging follows the text live list: page 1 on
 * start and refresh, and the next page is derived from the item count. Load failures are swallowed
 * without a message.
 */
package com.cyvivio.app.main.market.feature.living

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.util2.ImageLoader
import app.util2.PrintUtils
import app.util2.ViewUtils
import com.cyvivio.app.base.recycler.AbsRecyclerFragment
import com.cyvivio.app.base.recycler.BaseListAdapter
import com.cyvivio.app.main.market.feature.TeacherArticleDetailActivity
import com.cyvivio.app.main.market.feature.abnormal.LivingApi
import com.cyvivio.app.main.market.feature.entity.LivingTeacherVideoArticle
import com.cyvivio.app.main.web.activity.PdfActivity
import com.cyvivio.app.main.web.activity.SpecialLiveClassWebActivity
import com.cyvivio.app.main.web.activity.WebActivity
import com.cyvivio.app.widget.RoundCornerImageView
import dz.astock.shiji.R

/**
 * 老师视频/文章列表
 */

class TeacherArticleFragment : AbsRecyclerFragment<LivingTeacherVideoArticle>() {

    /**
     * Set only by restoreState; 1 selects videos throughout this class, and any other value
     * selects articles.
     */
    private var type: Int = 0
    private var teacherId: Int = 0
    private var rootLayout: FrameLayout? = null
    private var page = 1
    private val pageSize = 20

    private val repository = LivingApi()

    /**
     * Both requests share teacherId, page and pageSize and report back to this fragment.
     */
    private fun loadPage() {
        if (type == 1) {
            repository.getVideoList(requireContext(), teacherId, page, pageSize, this)
        } else {
            repository.getArticleList(requireContext(), teacherId, page, pageSize, this)
        }
    }

    override fun initViews() {
        // Uses the fragment's own view, so it is only found once the view exists; otherwise the
        // calls below are skipped.
        rootLayout = view?.findViewById<FrameLayout>(R.id.recycle_view_root_layout_id)
        rootLayout?.setBackgroundColor(ViewUtils.getThemeColor(activity, R.attr.living_master_bottom_tab_bg))
        rootLayout?.setPadding(0, ViewUtils.dpToPx(activity, 13f), 0, 0)

        loadPage()

    }


    override fun createAdapter(): BaseListAdapter<LivingTeacherVideoArticle, TeacherArticleViewHolder> {
        return TeacherArticleAdapter(requireContext(), ArrayList<LivingTeacherVideoArticle>())
    }

    /**
     * Without a bundle, type and teacherId stay 0, which loads articles for teacher id 0.
     */
    override fun restoreState(savedState: Bundle?) {
        if (savedState != null) {
            type = savedState.getInt("type")
            teacherId = savedState.getInt("TEACHER_ID")
        }
    }
    /**
     * Starts again from page 1 and clears the loading flag so the reload is not blocked.
     */
    override fun onRefresh() {
        page = 1
        clearLoadingFlag()
        loadPage()
    }

    class TeacherArticleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Nullable; only the video branch of onBindItem uses it, with !!, so the video layout must
         * contain this id.
         */
        val head: RoundCornerImageView? = itemView.findViewById(R.id.tool_head_id)
        val title: TextView = itemView.findViewById(R.id.tool_title_id)
        val time: TextView = itemView.findViewById(R.id.tool_time_id)
        val root: ConstraintLayout = itemView.findViewById(R.id.cl_root)

    }

    override fun onLoadMoreItem(item: LivingTeacherVideoArticle?) {
        val count: Int = adapter.dataCount
        if (count > 0) {
            // For example, 20 items gives page (20 + 20) / 20 = 2, while 13 items means the last
            // page was short, so the footer is shown and loading ends.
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
     * 通过图片加载器加载封面图
     * @param holder 图片控件
     * @param url String
     */
    private fun loadImage(holder: RoundCornerImageView, url: String?) {
        // Delegates loading and caching entirely to ImageLoader.loadImageCached.
        ImageLoader.loadImageCached(activity, url, holder)
    }

    companion object {
        /**
         * Puts the arguments under the keys that restoreState reads.
         */
        fun newInstance(type: Int, teacherId: Int): TeacherArticleFragment {
            val fragment = TeacherArticleFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putInt("TEACHER_ID", teacherId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Overrides the base failure handling with nothing, so a failed page leaves the list as it is.
     */
    override fun onFailure(msg: String?) {
        // 加载失败时不提示
    }

    /**
     * Inner class, so it reads the outer type and can call requireContext and loadImage.
     */
    private inner class TeacherArticleAdapter(
        context: Context,
        items: MutableList<LivingTeacherVideoArticle>
    ) : BaseListAdapter<LivingTeacherVideoArticle, TeacherArticleViewHolder>(context, items) {

        override fun onBindItem(holder: TeacherArticleViewHolder, position: Int) {
            val item: LivingTeacherVideoArticle = getItem(position)
            if (type == 1) {
                holder.title.text = item.title
                holder.time.text = item.createTime
                holder.root.setOnClickListener {
                    SpecialLiveClassWebActivity.start(context, item.url)
                }
                // The cover is only loaded when img is non-empty; otherwise the head view is left
                // untouched.
                if (!TextUtils.isEmpty(item.img))
                    loadImage(holder.head!!, item.img)
            } else {
                holder.title.text = item.title
                holder.time.text = item.createTime
                holder.root.setOnClickListener {
                    PrintUtils.debugLogger.log("投资有道url：" + item.url + "，是否PDF：" + PdfActivity.isPdfUrl(item.contentUrl))
                    // A non-empty url takes priority over contentUrl.
                    if (item.url.isNotEmpty()){
                        // A url without the substring "http" opens the native detail screen by
                        // item id; otherwise it opens in a WebActivity.
                        if (item.url.indexOf("http") == -1){
                            TeacherArticleDetailActivity.start(requireContext(), item.id)
                        }else {
                            WebActivity.startWebPage(context,item.url, "文章详情")
                        }
                    }else {
                        // With no url, a contentUrl that PdfActivity recognises as a PDF opens in
                        // PdfActivity; every other case opens the native detail screen.
                        if (item.contentUrl.isNotEmpty() && PdfActivity.isPdfUrl(item.contentUrl)) {
                            PdfActivity.start(context, item.contentUrl, item.title, 0)
                        } else {
                            TeacherArticleDetailActivity.start(requireContext(), item.id)
                        }
                    }
                }
            }
        }

        override fun onCreateItem(parent: ViewGroup, position: Int): TeacherArticleViewHolder {
            // The layout depends on type rather than on the position, so every row in one list
            // uses the same layout.
            val view: View = if (type == 1) {
                LayoutInflater.from(activity).inflate(R.layout.item_teacher_video, parent, false)
            } else {
                LayoutInflater.from(activity).inflate(R.layout.item_teacher_article, parent, false)
            }
            return TeacherArticleViewHolder(view)
        }
    }
}
