/*
 * Builds a home-screen block that shows videos in a two-column grid under a row of category tabs,
 * plus an optional row of sub-category tabs. TabBar owns the category tabs, the RecyclerView and
 * the adapter, and calls back into the creator object below. Each time a category tab view is
 * created, that category's sub-tab TextViews are built and cached in subTabViews under the
 * category name. Selecting a category moves its cached sub-tabs into the shared sub-tab row and
 * asks the listener to load videos, using the selected sub-tab id or else the category id.
 */
package com.cyvivio.app.home.datashow

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.OptionalStockUtil
import app.util2.DateTimeUtils
import app.util2.ImageLoader
import app.util2.NumberUtils
import app.util2.PrintUtils
import app.util2.ToastUtils
import app.util2.ViewUtils
import com.cyvivio.app.base.recycler.InsetItemDecoration
import com.cyvivio.app.base.recycler.SimpleRecyclerAdapter
import com.cyvivio.app.main.market.feature.abnormal.LivingApi
import com.cyvivio.app.main.market.feature.abnormal.TabBar
import com.cyvivio.app.main.market.feature.entity.LcSubType
import com.cyvivio.app.main.market.feature.entity.LcType
import com.cyvivio.app.main.market.feature.entity.LcTypeLives
import com.cyvivio.app.main.web.activity.SpecialLiveClassWebActivity
import com.cyvivio.app.widget.UnderlineTextView
import dz.astock.shiji.R

/**
 * 热门视频控件
 */
class HotVideoSection(val context: Context, private val rootView: View
                      , private val recyclerView: RecyclerView, var listener: HotVideoListener? = null) {
    /**
     * Single adapter instance, handed to TabBar through createAdapter so the grid shows the rows
     * set via setHotVideos.
     */
    private val hotVideoAdapter: SimpleRecyclerAdapter<LcTypeLives>
    private val tabController: TabBar<LcType, LcTypeLives>

    /**
     * Shared sub-tab row, assigned from rootView in init; nullable, so a layout without these ids
     * just skips sub-tab work.
     */
    private var subScrollView: HorizontalScrollView? = null
    private var subTabLayout: LinearLayout? = null
    /**
     * Sub-tab views per category name; categories with equal names share one entry, and the later
     * build replaces its contents.
     */
    private val subTabViews = HashMap<String, MutableList<TextView>>()

    init {
        val listData = mutableListOf<LcTypeLives>()
        val cacheViewHolder = LinkedHashMap<String, Any>()
        // The bind lambda runs for every row and resizes the cover each time, so all cells get the
        // same size.
        hotVideoAdapter = SimpleRecyclerAdapter(context, R.layout.item_hot_video2, listData, { itemView, itemData, position ->
            val titleId = itemView.findViewById<TextView>(R.id.hot_video_title_id)
            val hotTimeId = itemView.findViewById<TextView>(R.id.hot_video_hot_time_id)
            val hotNumberId = itemView.findViewById<TextView>(R.id.hot_video_hot_number_id)
            val imageId = itemView.findViewById<ImageView>(R.id.hot_video_image_id)

            titleId.text = itemData.title
            // Start time arrives as "yyyy-MM-dd HH:mm:ss" and is shown as "yyyy.MM.dd - HH:mm".
            hotTimeId.text = DateTimeUtils.reformat(itemData.startTime, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd - HH:mm")

            val resources = context.resources
            val dm = resources.displayMetrics
            // Screen width minus 44dp, split in two columns; e.g. 1080px at density 3 gives (1080
            // - 132) / 2 = 474px wide and 474 * 400 / 668 = 283px tall.
            val imageWidth = (dm.widthPixels - ViewUtils.dpToPx(context, 44f)) / 2
            val imageHeight = (imageWidth * 400f / 668f).toInt()
            imageId.layoutParams = ConstraintLayout.LayoutParams(imageWidth, imageHeight)

            // Counts from 10000 up are shown in units of ten thousand with a "W" suffix, e.g.
            // 12345 becomes 1.2345 before two-decimal formatting; smaller counts are shown as is.
            val hotNumber = if (itemData.showCount >= 10000) {
                NumberUtils.formatDecimal((itemData.showCount / 10000f).toDouble(), 2, true) + "W"
            } else {
                itemData.showCount.toString()
            }
            hotNumberId.text = "浏览 $hotNumber"
            // An empty image URL falls back to a bundled placeholder.
            if (itemData.img.isNotEmpty()) {
                ImageLoader.loadImageCached(context, itemData.img, imageId)
            } else {
                imageId.setImageResource(R.mipmap.video1)
            }

        })

        hotVideoAdapter.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // A null item is ignored without feedback.
                val item = hotVideoAdapter.getItem(position)
                if (item != null) {
                    if (item.liveUrl.isNotEmpty()) {
                        val holder = OptionalStockUtil.bitmapHolder
                        // Requires the context to be an Activity, otherwise the cast throws; the
                        // screenshot is stored before the web screen is started.
                        holder.set(ViewUtils.captureScreen(context as Activity))   // 传递的图片为Activity的截屏
                        PrintUtils.debugLogger.log("视频路径：" + item.liveUrl)
                        SpecialLiveClassWebActivity.start(context, item.liveUrl)    // 使用web
                        // 处理直播
                        LivingApi().handleLivingAction(item.id)
                    } else {
                        // With no liveUrl, only a toast is shown and nothing is opened or
                        // reported.
                        ToastUtils.showIfNotEmpty(context, "ERR：liveUrl不存在")
                    }
                }
            }

        })

        val tabCreator = object : TabBar.TabCreator<LcType, LcTypeLives> {
            override fun createTabView(position: Int, data: LcType): UnderlineTextView {
                val tab = UnderlineTextView(context)
                val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
                layoutParams.setMarginEnd(ViewUtils.dpToPx(context, 15f))
                tab.layoutParams = layoutParams
                tab.gravity = Gravity.CENTER
                tab.text = data.name
                tab.setStretchMode(2)
                tab.setUnderlineSize(ViewUtils.dpToPx(context, 5f), ViewUtils.dpToPx(context, 3f))

                // Building sub-tabs here means they exist before onTabSelected looks them up by
                // name.
                buildSubTabs(data.name, data.childTypeList)
                return tab
            }

            override fun onTabSelected(position: Int, type: LcType?) {
                if (type != null) {
                    // A view can have only one parent, so the previous category's sub-tabs are
                    // removed before the cached views of this one are added.
                    subTabLayout?.removeAllViews()

                    val subTypes = subTabViews[type.name]
                    if (subTypes.isNullOrEmpty()) {
                        subScrollView?.visibility = View.GONE
                    } else {
                        subScrollView?.visibility = View.VISIBLE
                        for (tab in subTypes) {
                            subTabLayout?.addView(tab)
                        }
                    }
                    // 分发ID
                    val subId = findSelectedSubTabId(type.name)
                    // -1 means no selected sub-tab (or none built), so the category id is used;
                    // e.g. a category with id 7 and no sub-types loads 7.
                    listener?.loadLcTypeLives(if (subId != -1) subId else type.id)
                }
            }

            // Recomputed from theme attributes on every read, so it follows the current theme.
            override val style: TabBar.TabStyle get() {
                val utvDefaultColor = ViewUtils.getThemeColor(context, R.attr.underline_default_checked)
                val defaultTitle = ViewUtils.getThemeColor(context, R.attr.home_hot_video_title_default)
                val selectedTitle = ViewUtils.getThemeColor(context, R.attr.home_hot_video_title_checked)
                val divideColor = ViewUtils.getThemeColor(context, R.attr.home_hot_video_divide)

                return TabBar.TabStyle(defaultTitle, selectedTitle, utvDefaultColor = utvDefaultColor, divideColor = divideColor)
            }

            override fun createAdapter(): SimpleRecyclerAdapter<LcTypeLives> {
                return hotVideoAdapter
            }

            // Two-column grid with nested scrolling off; the bottom inset is doubled relative to
            // the other three sides.
            override fun bindRecyclerView(recyclerView: RecyclerView) {
                val padding = ViewUtils.dpToPx(context, 5f)
                recyclerView.isNestedScrollingEnabled = false
                recyclerView.layoutManager = GridLayoutManager(context, 2)
                recyclerView.scrollToPosition(0)
                recyclerView.addItemDecoration(InsetItemDecoration(padding, padding, padding, padding * 2))
            }
        }

        val hsvTabs = rootView.findViewById<HorizontalScrollView>(R.id.home_hot_video_hor_scroll_view_id)
        val hltTabs = rootView.findViewById<LinearLayout>(R.id.home_hot_video_hor_tab_layout_id)

        subScrollView = rootView.findViewById(R.id.home_hot_video_sub_hor_scroll_view_id)
        subTabLayout = rootView.findViewById(R.id.home_hot_video_sub_hor_tab_layout_id)
        // The !! throws if the layout lacks the main tab scroll view or tab row.
        tabController = TabBar(context, hsvTabs!!, hltTabs!!, recyclerView, tabCreator)
    }

    /**
     * Category list goes to TabBar, which creates tab views and thereby builds the sub-tabs.
     */
    fun setTypes(list: List<LcType>) {
        tabController.setTitles(list)
    }

    /**
     * Video rows go to TabBar, which feeds the shared adapter.
     */
    fun setHotVideos(list: List<LcTypeLives>) {
        tabController.setItems(list)
    }

    /**
     * Reuses the cached list for this name, clears it, then inflates one TextView per sub-type,
     * with the first one preselected so findSelectedSubTabId has a default.
     */
    private fun buildSubTabs(tabName: String, list: List<LcSubType>) {
        val margin = ViewUtils.dpToPx(context, 10f)
        var tabList = subTabViews[tabName]
        if (tabList == null) {
            tabList = mutableListOf()
        }
        tabList.clear()

        var index = 0
        for (type in list) {
            // Inflated with the sub-tab row as parent but not attached; the views are added only
            // when their category is selected.
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_tab_tv, subTabLayout, false)
            val titleId = itemView.findViewById<TextView>(R.id.item_tab_id)
            titleId.isSelected = index == 0
            titleId.text = type.name
            // The tag carries the sub-type so findSelectedSubTabId can read its id back.
            titleId.tag = type
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                    , LinearLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.rightMargin = margin
            titleId.layoutParams = layoutParams
            titleId.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    selectSubTabItem(tabName, titleId, type)
                }
            })
            tabList.add(titleId)
            index++
        }
        subTabViews[tabName] = tabList
    }

    /**
     * Keeps exactly one sub-tab selected in the named group; the load is dispatched only if the
     * clicked view is found in that group.
     */
    private fun selectSubTabItem(name: String, selected: TextView, type: LcSubType) {
        val tabList = subTabViews[name]
        if (tabList != null) {
            for (tv in tabList) {
                if (selected != tv) {
                    tv.isSelected = false
                } else {
                    selected.isSelected = true
                    // 分发TabType
                    dispatchSubTabId(type)
                }
            }
        }
    }

    /**
     * Returns the id of the first selected sub-tab whose tag is an LcSubType, or -1 when the name
     * is unknown or nothing qualifies.
     */
    private fun findSelectedSubTabId(name: String): Int {
        val tabList = subTabViews[name]
        if (tabList != null) {
            for (tv in tabList) {
                if (tv.isSelected) {
                    if (tv.tag is LcSubType) {
                        return (tv.tag as LcSubType).id
                    }
                }
            }
        }
        return -1
    }

    /**
     * Reloads the grid for one sub-type; a null listener makes this a no-op.
     */
    private fun dispatchSubTabId(type: LcSubType) {
        listener?.loadLcTypeLives(type.id)
    }
}
