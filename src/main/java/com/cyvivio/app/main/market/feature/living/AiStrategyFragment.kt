/*
 * Shows a stock-pick screen made of a grid of strategy titles, an optional row of sub-options, a
 * date field and a stock list, with SmartPoolManager fetching the data and calling back through
 * StockStrategyView. A click on a title, sub-option, tab or date changes selectedType, dayTime or
 * the tab underline and then calls reloadStocks, which picks one of three request paths by
 * selectedType. onStrategyListLoaded only applies a non-empty list whose type matches
 * selectedType. It sorts that list latest hit first, pushes it into stockAdapter and the child
 * StrategyListFragment, and requests prices; fund data arriving in onFundsLoaded is merged into
 * the same items. initViews needs the views that bindViews looks up, and the options bar is moved
 * between its inline parent and a pinned holder as the page scrolls.
 */
package com.cyvivio.app.main.market.feature.living

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.base.recycler.ColorDividerDecoration
import com.cyvivio.app.base.recycler.InsetItemDecoration
import com.cyvivio.app.base.recycler.SimpleRecyclerAdapter
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.activity.StockDetailActivity
import com.cyvivio.app.main.market.feature.ContextHolder
import com.cyvivio.app.main.market.feature.aistrategy.AiStrategyAdapter
import com.cyvivio.app.main.market.feature.abnormal.SmartPoolManager
import com.cyvivio.app.main.market.feature.abnormal.StockStrategyView
import com.cyvivio.app.main.market.feature.entity.ArtificialStocks
import com.cyvivio.app.main.market.feature.entity.SjStrategyData
import com.cyvivio.app.main.market.feature.entity.SjStrategyRmqlSelect
import com.cyvivio.app.main.market.feature.entity.StockFund
import com.cyvivio.app.main.market.feature.widget.CalendarDialog
import com.cyvivio.app.main.market.feature.widget.SjStrategyPoolsDialog
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.entity.BSTitle
import com.cyvivio.app.main.market.quotation.entity.MarketInfo
import com.cyvivio.app.main.market.widget.NewNestedScrollView
import com.cyvivio.app.widget.MyNestedScrollView
import com.cyvivio.app.widget.UnderlineTextView
import dz.astock.shiji.R
import app.util.StrategyListUtil
import app.util.FeatureAccessUtil
import lib.core.callback.ItemCallback
import app.callback.ListResultHandler
import app.util2.DateTimeUtils
import app.util2.NumberUtils
import app.util2.PrintUtils
import app.util2.ViewUtils
import java.util.Calendar
import java.util.Date

class AiStrategyFragment : BaseFragment(), StockStrategyView {

    /**
     * Created in initViews; it stays unset until then, which is why onShown checks isInitialized
     * before touching it.
     */
    private lateinit var presenter: SmartPoolManager
    private lateinit var stocksListLayout: FrameLayout
    /**
     * Child fragment inside ai_strategy_stocks_list_layout_id; the tab clicks replace it with
     * StrategyListFragment(0) or StrategyListFragment(1), and every applied list is pushed to it
     * through updateList.
     */
    private lateinit var stocksListFragment: StrategyListFragment
    private lateinit var specialPickAdapter: SimpleRecyclerAdapter<String>

    /**
     * Adapter over rmqlSelectList, shown in the tsxg row only while the "热门强龙" title is chosen.
     */
    private lateinit var selectTypeAdapter: SimpleRecyclerAdapter<SjStrategyRmqlSelect>
    private lateinit var stockAdapter: AiStrategyAdapter

    private lateinit var stockRecycler: RecyclerView
    private lateinit var typeButton: TextView
    private lateinit var dateText: TextView
    private lateinit var emptyText: TextView
    private lateinit var shadowParent: LinearLayout
    private lateinit var shadowLayout: FrameLayout
    private lateinit var shadowParentLayout: LinearLayout
    private lateinit var scrollView: MyNestedScrollView
    private lateinit var optionsLayout: View
    private lateinit var optionsRoot: View
    /**
     * Made visible only by the old-pick tab and hidden by the new-pick tab.
     */
    private lateinit var oldSelectedLayout:ConstraintLayout
    private lateinit var tsxgLayout: LinearLayout
    private lateinit var tsxgRecycler: RecyclerView
    private lateinit var typeRecycler: RecyclerView
    private lateinit var newSelectView: UnderlineTextView

    private lateinit var oldSelectView: UnderlineTextView
    /**
     * Position in presenter.getTitleNameArray(); it picks the title whose newType becomes
     * selectedType and the default entry of the type dialog.
     */
    private var selectedIndex: Int = 0
    /**
     * Strategy type key that drives reloadStocks and filters incoming results; 2576980377L and
     * 137438953472L have their own request paths, and this starting value is what onTitlesLoaded
     * requests first.
     */
    private var selectedType = 8589959176L

    // 滚动位置超过该值时选项栏吸顶
    private var lastScrollY = 0

    private val datePattern: String = "MM/dd/yyyy"

    /**
     * Start of the chosen day in milliseconds plus eight hours; it is used only on the old-pick
     * tab, and callbacks compare their day value against dayTime / 1000.
     */
    private var dayTime = 0L

    /**
     * Grid items are highlighted by comparing their text with this name, not by position.
     */
    private var selectedTypeName: String = ""
    /**
     * Currently chosen name in the "特色选股" row; presenter.typeFromName turns it into selectedType.
     */
    private var specialName: String = ""
    /**
     * Buckets for selectType 125, 126 and 127 filled by buildStrategyList from the adapter items;
     * only the 137438953472L branch of reloadStocks clears them, so they keep growing across calls
     * until then.
     */
    private var bigStrengthList:MutableList<SjStrategyData> = arrayListOf()
    private var hotStrengthList:MutableList<SjStrategyData> = arrayListOf()
    private var capitalStrengthList:MutableList<SjStrategyData> = arrayListOf()
    /**
     * Union of the three buckets that buildStrategyList searches by name.
     */
    private var rmqlSumList: MutableList<SjStrategyData> = arrayListOf()
    /**
     * Three toggle entries seeded in initViews; each one marked isSelect triggers its own
     * requestStrategy call.
     */
    private var rmqlSelectList: MutableList<SjStrategyRmqlSelect> = arrayListOf()

    /**
     * Minimum gap in milliseconds between two calls of isThrottleElapsed for it to return true.
     */
    private val throttleInterval = 80
    /**
     * Time of the last isThrottleElapsed call, whatever that call returned.
     */
    private var lastThrottleTime = 0L

    /**
     * 获取最近一个交易日（周末取前一个周五）0点的时间戳加8小时，单位毫秒
     */
    private fun getLastTradeDayMillis(): Long {
        val cal = Calendar.getInstance()
        cal.time = Date()

        // 判断当前日期是否是周末
        val week = getWeekday(cal[Calendar.YEAR], cal[Calendar.MONTH], cal[Calendar.DATE])
        // DAY_OF_WEEK is 1 for Sunday and 7 for Saturday, so a Sunday steps back two days and a
        // Saturday one day to reach Friday, while any weekday, today included, is kept.
        if (week == 1) {
            // 周日，前一个交易日是周五，往前推2天
            cal.add(Calendar.DATE, -2)
        } else if (week == 7) {
            // 周六，前一个交易日是周五，往前推1天
            cal.add(Calendar.DATE, -1)
        }
        val midnight = DateTimeUtils.dayStartMillis(cal.time)
        return midnight + 8 * 60 * 60 * 1000
    }

    /**
     * Places popups just below the options bar by taking its bottom minus the scroll offset, 10 dp
     * and the status bar height, floored at 65 dp minus half the status bar. With a bottom of 900
     * px, scrollY 300, 10 dp = 30 px and a 72 px status bar this gives 900 - 300 - 102 = 498.
     * After scrolling to 850 it would be -52, so the floor is used instead (195 - 36 = 159 at 3x
     * density).
     */
    private fun calcPopupOffset(): Int {

            val scrollYAi = scrollView.scrollY
            val statusWidth = ViewUtils.getDimension(context, R.dimen.status_height).toInt()

            val px = ViewUtils.dp2px(context, 10f)
            var offset = optionsRoot.bottom - scrollYAi - (px + statusWidth)
            val minOffset = ViewUtils.dp2px(context, 65f) - statusWidth/ 2

            return if (offset < minOffset) minOffset else offset
    }

    /**
     * Runs after onStrategyListLoaded has put a list into stockAdapter, so it reads the adapter
     * items rather than the raw callback list.
     */
    private fun buildStrategyList(){
        // Items are appended to the buckets on every call, so the same item can end up in a bucket
        // more than once if this runs again before reloadStocks clears them.
        stockAdapter.items.forEach {
            if (it.selectType == 125) bigStrengthList.add(it)
            if (it.selectType == 126) hotStrengthList.add(it)
            if (it.selectType == 127) capitalStrengthList.add(it)
        }
        // Only the 137438953472L type goes on to merge the buckets; for any other type the buckets
        // are filled and nothing else changes.
        if (selectedType == 137438953472L) {
            val firstList = arrayListOf<String>()
            val secondList = arrayListOf<String>()
            val thirdList = arrayListOf<String>()

            if (bigStrengthList.size > 0) {
                bigStrengthList.forEach {
                    firstList.add(it.name ?: "--")
                }
            }
            if (hotStrengthList.size > 0) {
                hotStrengthList.forEach {
                    secondList.add(it.name ?: "--")
                }
            }
            if (capitalStrengthList.size > 0) {
                capitalStrengthList.forEach {
                    thirdList.add(it.name ?: "--")
                }
            }
            // Empty buckets are left out, so mergeLists only receives the name lists that actually
            // have entries.
            val finalList = arrayListOf<MutableList<String>>()
            if (firstList.size > 0){
                finalList.add(firstList)
            }
            if (secondList.size > 0){
                finalList.add(secondList)
            }
            if (thirdList.size > 0){
                finalList.add(thirdList)
            }
            // The names returned by mergeLists decide which stocks are kept and in what order they
            // appear.
            val sharedData = StrategyListUtil.mergeLists(finalList)
            val rmqlSumLists = arrayListOf<SjStrategyData>()
            rmqlSumList.addAll(bigStrengthList)
            rmqlSumList.addAll(hotStrengthList)
            rmqlSumList.addAll(capitalStrengthList)

            // 按名称取出每个结果对应的第一条数据
            for (name in sharedData) {
                // The combined list is re-sorted on each pass, so for each name the item kept is
                // the first one sortByHitTime places; if two items share a name, only that first
                // one is used.
                rmqlSumList = StrategyListUtil.sortByHitTime(rmqlSumList)
                for (item in rmqlSumList) {
                    if (item.name == name) {
                        rmqlSumLists.add(item)
                        break
                    }
                }
            }
            // With no picks, the adapter is cleared and both list views are hidden; otherwise the
            // picks replace the adapter items, which the caller then reads for its price request.
            if (rmqlSumLists.size == 0){
                post {
                    stockAdapter.setIndexType(selectedType)
                    stockAdapter.replaceItems(arrayListOf())
                    emptyText.visibility = View.VISIBLE
                    stockRecycler.visibility = View.GONE
                    stocksListLayout.visibility = View.GONE
                }
            }else{
                stockAdapter.replaceItems(rmqlSumLists)
            }

        }
    }

    /**
     * Wires the two tabs, the type button, the date field and the scroll listener; it needs
     * presenter and the views, so it runs from initViews after they exist.
     */
    private fun bindClickListeners() {
        // Replaces the child list with StrategyListFragment(0), hides the old-pick panel and
        // underlines this tab; reloadStocks reads that underline to request the latest data
        // instead of dayTime.
        newSelectView.setOnClickListener() {
            scrollView.fullScroll(View.FOCUS_UP)
            stocksListLayout.removeAllViews()
            stocksListFragment = StrategyListFragment(0)
            val transaction_new = childFragmentManager.beginTransaction()
            transaction_new.replace(R.id.ai_strategy_stocks_list_layout_id,stocksListFragment)
            // commitAllowingStateLoss lets the swap go through even after the host state has been
            // saved, but the transaction is not kept if that state is restored.
            transaction_new.commitAllowingStateLoss()

            oldSelectedLayout.setVisibility(View.GONE)
            newSelectView.setUnderlineVisible(true)
            oldSelectView.setUnderlineVisible(false)
            newSelectView.setTextColor(ViewUtils.getThemeColor(context, R.attr.strategy_ai_select_checked_color))
            oldSelectView.setTextColor(ViewUtils.getThemeColor(context, R.attr.strategy_ai_select_default_color))
            reloadStocks()
        }

        // Same steps as the new-pick tab but with StrategyListFragment(1) and the old-pick panel
        // shown, so the following requests use dayTime.
        oldSelectView.setOnClickListener() {
            scrollView.fullScroll(View.FOCUS_UP)
            stocksListLayout.removeAllViews()
            stocksListFragment = StrategyListFragment(1)
            val transaction_old = childFragmentManager.beginTransaction()

            transaction_old.replace(R.id.ai_strategy_stocks_list_layout_id,stocksListFragment)
            transaction_old.commitAllowingStateLoss()

            oldSelectedLayout.setVisibility(View.VISIBLE)
            newSelectView.setUnderlineVisible(false)
            oldSelectView.setUnderlineVisible(true)

            newSelectView.setTextColor(ViewUtils.getThemeColor(context, R.attr.strategy_ai_select_default_color))
            oldSelectView.setTextColor(ViewUtils.getThemeColor(context, R.attr.strategy_ai_select_checked_color))

            reloadStocks()
        }

        // When getTitleAt returns null, selectedType is left as it was and nothing is reloaded.
        typeButton.setOnClickListener {
            val values = presenter.getTitleNameArray()
            if (values != null && values.isNotEmpty()) {
                val onItemClick: ItemCallback<String> = object : ItemCallback<String> {
                    override fun onItemResult(data: String?, position: Int, msg: String?) {
                        if (!TextUtils.isEmpty(data)) {
                            // Maps the picked text back to its position in the same array; that
                            // position selects the title whose newType is loaded.
                            selectedIndex = presenter.indexOfName(values, data)
                            val item = presenter.getTitleAt(selectedIndex)
                            if (item != null) {
                                selectedType = item.newType

                                reloadStocks()
                            }
                        }
                    }
                }
                val offset = calcPopupOffset()
                // Opens the dialog preselected on the current title.
                val defaultValue = values[selectedIndex]
                val dialog = SjStrategyPoolsDialog(requireContext(), offset, values, defaultValue, onItemClick)
                dialog.show()
            }
        }
        // Opens CalendarDialog on dayTime's date; Calendar.MONTH is passed through zero-based, and
        // the chosen day travels through updateDate as a datePattern string.
        dateText.setOnClickListener {
            val calendar = Calendar.getInstance()
            calendar.time = Date(dayTime)
            val dateValue = CalendarDialog.DataItem(calendar[Calendar.YEAR], calendar[Calendar.MONTH],
                    calendar[Calendar.DATE], calendar[Calendar.DAY_OF_WEEK])
            val onItemClick: ItemCallback<CalendarDialog.DataItem> = object : ItemCallback<CalendarDialog.DataItem> {
                override fun onItemResult(data: CalendarDialog.DataItem, position: Int, msg: String?) {
                    val newCalendar = Calendar.getInstance()
                    // Sets year, month and day while keeping the current time of day; formatting
                    // with datePattern then drops that time.
                    newCalendar[data.year, data.month] = data.day
                    val date = newCalendar.time
                    val dateString = DateTimeUtils.formatWithPattern(date.time, datePattern)
                    updateDate(dateString)
                }
            }
            val offset = calcPopupOffset()
            val dialog = CalendarDialog(requireContext(), offset, dateValue, onItemClick)
            dialog.show()
        }

        // Moves optionsLayout into shadowLayout when scrolling down past lastScrollY and back into
        // shadowParent when scrolling up above it, so the bar stays visible at the top.
        scrollView.setOnScrollBottomListener(object : NewNestedScrollView.OnScrollBottomListener {
            override fun onScrollChanged(scrollX: Int, scrollY: Int, oldX: Int, oldY: Int) {
                val oldt = lastScrollY
                PrintUtils.DebugLog.log("滑动显示：" + lastScrollY + ",oldt" + oldY)
                // The direction comes from comparing with oldY, while the threshold is always
                // lastScrollY.
                if (scrollY > oldY) {
                    if (scrollY > oldt) {
                        if (isThrottleElapsed()) {
                            // The child-count check makes the move happen only once per crossing,
                            // even though the scroll events keep arriving.
                            if (shadowLayout.childCount == 0) {
                                shadowParent.removeView(optionsLayout)
                                // A view that still has a parent cannot be added to another
                                // ViewGroup (addView throws IllegalStateException), so any
                                // remaining parent is cleared first.
                                optionsLayout.parent?.let {
                                    (it as ViewGroup).removeView(optionsLayout)
                                }
                                shadowLayout.addView(optionsLayout)
                                shadowLayout.setVisibility(View.VISIBLE)
                                shadowParentLayout.setVisibility(View.VISIBLE)
                            }
                        }
                    }
                } else {
                    if (scrollY < oldt) {
                        if (isThrottleElapsed()) {
                            // Moves the bar back only while its inline home is empty, so it cannot
                            // be added twice.
                            if (shadowParent.childCount == 0) {
                                shadowLayout.removeView(optionsLayout)
                                optionsLayout.parent?.let {
                                    (it as ViewGroup).removeView(optionsLayout)
                                }
                                shadowParent.addView(optionsLayout)
                                shadowLayout.setVisibility(View.GONE)
                                shadowParentLayout.setVisibility(View.GONE)
                            }
                        }
                    }
                }
            }

            override fun onScrollPosition(view: View, state: Int) {
            }

            override fun onScrollBottomReached(view: View, scrollX: Int, scrollY: Int, oldX: Int, oldY: Int) {
            }
        })
    }

    /**
     * Posted so that layout has run and shadowParent.top is known; with a top of 1200 px and a 72
     * px status bar the threshold becomes 1128.
     */
    private fun scrollToSelectList() {
        post {
            lastScrollY = shadowParent.top - ViewUtils.getDimension(context, R.dimen.status_height).toInt()
        }
    }

    /**
     * Chooses the request by selectedType; on each path the new-pick tab, detected only through
     * newSelectView's underline, asks for the latest data and the old-pick tab uses dayTime.
     */
    private fun reloadStocks() {
            when (selectedType) {
                    2576980377L -> {
                    // The day goes as the string "0" for the new-pick tab, or as dayTime formatted
                    // yyyy-MM-dd.
                    presenter.fetchArtificialStocks(requireContext(), if (newSelectView.isUnderlineVisible)"0" else DateTimeUtils.formatWithPattern(dayTime, "yyyy-MM-dd") , object : ListResultHandler<ArtificialStocks>() {
                        override fun onResult(data: List<ArtificialStocks>?, count: Int, msg: String?) {
                            val rmbList = arrayListOf<SjStrategyData>()
                            // Each ArtificialStocks row becomes an SjStrategyData of type
                            // 2576980377L with the fields it lacks set to NaN, 0 or empty strings.
                            for (i:ArtificialStocks in data!!){
                                // An empty price string becomes NaN instead of going to
                                // parseDouble.
                                val selectPriceValue = if (i.selectPrice.isNotEmpty()) NumberUtils.parseDouble(i.selectPrice) else Double.NaN
                                val nowPriceValue = if (i.nowPrice.isNotEmpty()) NumberUtils.parseDouble(i.nowPrice) else Double.NaN
                                val rmb = SjStrategyData(i.marketCode,
                                    i.stockCode, i.selectTime,selectPriceValue,
                                    i.stockName,nowPriceValue,Double.NaN,
                                    2576980377L,0L,"","",Double.NaN,
                                    "",i.maxRate,0)
                                PrintUtils.DebugLog.log("测试:${rmb.market}，最新价格：${rmb.price}")
                                rmbList.add(rmb)
                            }
                            // Hands the mapped rows to the presenter under type 2576980377L with
                            // day 0L.
                            presenter.fillSymbols(rmbList,2576980377L,0L,"",0)
                            PrintUtils.DebugLog.log("获得数据:"+ data.size)
                        }
                    })
                }
                137438953472L -> {

                    // Clears the buckets before the new requests, so buildStrategyList starts from
                    // only the results of this reload.
                    bigStrengthList.clear()
                    hotStrengthList.clear()
                    capitalStrengthList.clear()
                    rmqlSumList.clear()
                    // Sends one request per selected entry; if all three entries are deselected,
                    // nothing is requested for this type.
                    if (newSelectView.isUnderlineVisible) {
                        rmqlSelectList.forEach {
                            if (it.isSelect){
                                // On the new-pick tab this path uses the last trade day, while the
                                // other two paths pass 0.
                                presenter.requestStrategy(getLastTradeDayMillis(),it.type)
                            }

                        }
                    }else{
                        rmqlSelectList.forEach {
                            if (it.isSelect){
                                presenter.requestStrategy(dayTime,it.type)
                            }

                        }
                    }

                }
                else -> {
                    if (newSelectView.isUnderlineVisible) {
                        presenter.requestPoolData(selectedType, 0L)
                    }else{
                        presenter.requestPoolData(selectedType, dayTime)
                    }

                }
            }

    }

    /**
     * Sets the default day, seeds the three toggle entries, creates the presenter, then builds the
     * title grid and both sub-option adapters before binding listeners.
     */
    override fun initViews() {
        val ca = Calendar.getInstance()
        ca.add(Calendar.MONTH, -1)
        // Starts one month back at that day's start plus 28,800,000 ms, the same eight-hour shift
        // that updateDate applies.
        dayTime = DateTimeUtils.dayStartMillis(ca.time) + 28800000
        rmqlSelectList.clear()
        // Only the 125 entry starts selected, so the first 137438953472L load requests just that
        // one.
        rmqlSelectList.add(SjStrategyRmqlSelect(125, "大单强势股", true))
        rmqlSelectList.add(SjStrategyRmqlSelect(126, "热门强势股", false))
        rmqlSelectList.add(SjStrategyRmqlSelect(127, "资金强势股", false))
        presenter = SmartPoolManager(this)
        // The trade day from MarketInfo is only logged, and dayTime keeps the value set above.
        presenter.fetchMarketInfo(requireContext(), 1) { mi: MarketInfo ->
            val td = mi.currentTradeDay
            if ("" != td) {
                // Adds timeZone hours; for example, a timeZone of 8 adds 28,800,000 ms to the
                // parsed time.
                val newDayTime = DateTimeUtils.parseTimeMillis(td, "yyyy-M-d H:m:s") + mi.timeZone * 3600000
                PrintUtils.DebugLog.d(SmartPoolManager.getPoolName(),
                        "dayTime=" + dayTime + ", newDayTime=" + newDayTime + ", td=" + td)
            }
        }
        val items = presenter.getTitles()
        val typeNames = arrayListOf<String>()
        if (items != null) {
            // The first title starts highlighted, which matches the first entry of the grid only
            // if its name is not empty.
            selectedTypeName = items[0].name
            for (data in items) {
                if (!data.name.isNullOrEmpty()) {
                    typeNames.add(data.name)
                }
            }
        }
        val dividerHeight = ViewUtils.dp2px(context, 1f)
        val dividerColor = ViewUtils.getThemeColor(context, R.attr.strategy_ai_dialog_item_divide)
        val decoration = ColorDividerDecoration(dividerColor, 0, 0, dividerHeight, 0)
        // Four titles per row, separated by a 1 dp themed divider.
        typeRecycler.layoutManager = GridLayoutManager(context, 4)
        typeRecycler.addItemDecoration(decoration)
        PrintUtils.DebugLog.log("选择数量：" + typeNames.size)
        val typeAdapter = object : SimpleRecyclerAdapter<String>(requireContext(), R.layout.item_sj_strategy_list_item, typeNames,
                { view: View, data: String, _: Int ->
                    val bgView = view.findViewById<View>(R.id.item_utv_layout_id)
                    val tv = view.findViewById<UnderlineTextView>(R.id.item_utv_id)
                    val drawable = ViewUtils.getThemeDrawable(context,
                            if (data == selectedTypeName) R.attr.strategy_ai_item_checked_bg
                            else R.attr.strategy_ai_item_default_bg)
                    val color = ViewUtils.getThemeColor(context,
                            if (data == selectedTypeName) R.attr.strategy_ai_text_checked
                            else R.attr.strategy_ai_text)
                    bgView.background = drawable
                    tv.text = data
                    tv.setTextColor(color)
                }) {}
        typeRecycler.adapter = typeAdapter
        // A grid click scrolls to the top, switches the sub-option row for the two special titles,
        // loads the new type and then redraws the highlight.
        typeAdapter.setOnItemClickListener(AdapterView.OnItemClickListener { _, _, position, _ ->
            scrollView.fullScroll(View.FOCUS_UP)
            if (!TextUtils.isEmpty(typeNames[position])) {
                selectedTypeName = typeNames[position]
                selectedIndex = presenter.indexOfName(presenter.getTitleNameArray(), typeNames[position])
                // "特色选股" takes its type from the current specialName rather than from the title,
                // and requests pool data directly.
                if ("特色选股" == selectedTypeName) {
                    tsxgRecycler.adapter = specialPickAdapter
                    tsxgLayout.visibility = View.VISIBLE
                    selectedType = presenter.typeFromName(specialName)
                    PrintUtils.DebugLog.log("特色选股选择：" + specialName + ",type:" + selectedType)
                    if (newSelectView.isUnderlineVisible) {
                        presenter.requestPoolData(selectedType, 0L)
                    } else {
                        presenter.requestPoolData(selectedType, dayTime)
                    }
                } else {
                    // "热门强龙" shows the rmql toggles; every other title hides the sub-option row.
                    if ("热门强龙" == selectedTypeName) {
                        tsxgLayout.visibility = View.VISIBLE
                        tsxgRecycler.adapter = selectTypeAdapter
                    } else {
                        tsxgLayout.visibility = View.GONE
                    }
                    val title = presenter.getTitleAt(selectedIndex)
                    if (title != null) {
                        selectedType = title.newType
                        reloadStocks()
                    }
                }
            }
            // Posted so the rebind that moves the highlight runs after the click handling
            // finishes.
            post {
                typeAdapter.notifyDataSetChanged()
            }
        })
        // The first strategy name becomes the default specialName used when "特色选股" is first
        // chosen.
        val specialNames = SmartPoolManager.getStrategyNames()
        val specialList = arrayListOf<String>()
        if (specialNames != null) {
            specialName = specialNames[0]
            for (name in specialNames) {
                if (!name.isNullOrEmpty()) {
                    specialList.add(name)
                }
            }
        }
        tsxgRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        specialPickAdapter = object : SimpleRecyclerAdapter<String>(requireContext(), R.layout.item_sj_strategy_select_item, specialList,
                { view: View, data: String, _: Int ->
                    val bgView = view.findViewById<View>(R.id.item_utv_layout_id)
                    val tv = view.findViewById<UnderlineTextView>(R.id.item_utv_id)
                    val drawable = ViewUtils.getThemeDrawable(context,
                            if (data == specialName) R.attr.strategy_ai_tsxg_item_checked_bg
                            else R.attr.strategy_ai_tsxg_item_default_bg)
                    val color = ViewUtils.getThemeColor(context,
                            if (data == specialName) R.attr.strategy_ai_tsxg_text_checked
                            else R.attr.strategy_ai_tsxg_text)
                    bgView.background = drawable
                    tv.text = data
                    tv.setTextColor(color)
                }) {}
        // Highlights each toggle by its own isSelect flag, so several can look selected at once.
        selectTypeAdapter = object : SimpleRecyclerAdapter<SjStrategyRmqlSelect>(requireContext(), R.layout.item_sj_strategy_select_item, rmqlSelectList,
                { view: View, data: SjStrategyRmqlSelect, _: Int ->
                    val bgView = view.findViewById<View>(R.id.item_utv_layout_id)
                    val tv = view.findViewById<UnderlineTextView>(R.id.item_utv_id)
                    val drawable = ViewUtils.getThemeDrawable(context,
                            if (data.isSelect) R.attr.strategy_ai_tsxg_item_checked_bg
                            else R.attr.strategy_ai_tsxg_item_default_bg)
                    val color = ViewUtils.getThemeColor(context,
                            if (data.isSelect) R.attr.strategy_ai_tsxg_text_checked
                            else R.attr.strategy_ai_tsxg_text)
                    bgView.background = drawable
                    tv.text = data.typeName
                    tv.setTextColor(color)
                }) {}
        // The row starts with the special-pick adapter and is switched by the grid clicks.
        tsxgRecycler.adapter = specialPickAdapter
        // Picks a special strategy by position, derives its type from the name and requests pool
        // data for the current tab.
        specialPickAdapter.setOnItemClickListener(AdapterView.OnItemClickListener { _, _, position, _ ->
            scrollView.fullScroll(View.FOCUS_UP)
            if (!TextUtils.isEmpty(specialNames!![position])) {
                specialName = specialNames[position]
                selectedType = presenter.typeFromName(specialName)
                PrintUtils.DebugLog.log("特色选股选择：" + specialName + ",type:" + selectedType)
                if (newSelectView.isUnderlineVisible) {
                    presenter.requestPoolData(selectedType, 0L)
                } else {
                    presenter.requestPoolData(selectedType, dayTime)
                }
            }
            specialPickAdapter.notifyDataSetChanged()
        })
        // Flips only the clicked entry, redraws the row and reloads with the new set of selected
        // entries.
        selectTypeAdapter.setOnItemClickListener(AdapterView.OnItemClickListener { _, _, position, _ ->
            rmqlSelectList[position].isSelect = !rmqlSelectList[position].isSelect
            selectTypeAdapter.notifyDataSetChanged()
            reloadStocks()
        })
        // initStockList creates stockAdapter, which the callbacks and buildStrategyList need, and
        // scrollToSelectList posts the sticky threshold once layout is done.
        bindClickListeners()
        initStockList(requireContext())
        scrollToSelectList()
    }

    /**
     * Every call moves lastThrottleTime to now, so calls at 0, 50 and 100 ms all return false
     * after the first, because each gap is under 80 ms.
     */
    fun isThrottleElapsed(): Boolean {
        val now = System.currentTimeMillis()
        val elapsed = now - lastThrottleTime >= throttleInterval
        lastThrottleTime = now
        return elapsed
    }

    /**
     * Shows the picked date, turns it back into dayTime and reloads with it.
     */
    private fun updateDate(date: String) {
        dateText.text = date
        // Parses to the day's start and adds eight hours, so dayTime keeps the same shape as in
        // initViews.
        val value = DateTimeUtils.parseTimeMillis(date, datePattern) + 8 * 60 * 60 * 1000
        dayTime = value
        reloadStocks()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Closes the presenter together with the view.
        presenter.close()
    }

    /**
     * Looks up every view the fragment uses and adds the first child list fragment; the views
     * looked up here must be set before initViews runs.
     */
    override fun bindViews(view: View) {
        val headView = view.findViewById<ImageView>(R.id.cyvivio_selection_head_id)
        stockRecycler = view.findViewById(R.id.has_scroll_view_id)
        typeButton = view.findViewById(R.id.cyvivio_selection_type_id)
        typeRecycler = view.findViewById(R.id.rv_type)
        dateText = view.findViewById(R.id.cyvivio_selection_days_id)
        shadowLayout = view.findViewById(R.id.cyvivio_selection_item_shadow_layout_id)
        shadowParentLayout = view.findViewById(R.id.cyvivio_selection_item_shadow_parent_layout_id)
        optionsLayout = view.findViewById(R.id.cyvivio_selection_item_options_layout_id)
        // The bar's parent in the layout becomes its inline home, which the scroll listener moves
        // it back into.
        shadowParent = optionsLayout.parent as LinearLayout
        scrollView = view.findViewById(R.id.new_nested_scroll_view_id)
        emptyText = view.findViewById(R.id.cyvivio_selection_empty_data_id)
        optionsRoot = view.findViewById(R.id.bs_options_root_layout_id)
        oldSelectedLayout = view.findViewById(R.id.cl_old_be_selected)
        tsxgLayout = view.findViewById(R.id.ll_tsxg)
        tsxgRecycler = view.findViewById(R.id.rv_tsxg)
        newSelectView = view.findViewById(R.id.tv_new_select)
        oldSelectView = view.findViewById(R.id.tv_old_select)
        stocksListLayout = view.findViewById(R.id.ai_strategy_stocks_list_layout_id)
        stockRecycler.layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
        // Fixes the header to 375:200, for example 1080 px wide gives 576 px high.
        ViewUtils.setAspectRatio(headView, 375f / 200f)
        stocksListFragment = StrategyListFragment(0)
        val transaction = childFragmentManager.beginTransaction()
        // The first child list is StrategyListFragment(0), which matches the new-pick tab.
        transaction.add(R.id.ai_strategy_stocks_list_layout_id,stocksListFragment)
        transaction.commitAllowingStateLoss()
    }

    /**
     * Copies the fund fields into the adapter items whose name matches, taking the first matching
     * fund per item; items with no match keep their values, and an empty adapter skips the whole
     * update.
     */
    override fun onFundsLoaded(list: List<StockFund>) {
        if (stockAdapter.items.size > 0) {
            stockAdapter.items.forEach { innerData ->
                val fund = list.firstOrNull {
                    it.name == innerData.name
                }
                if (fund != null) {
                    innerData.short = fund.iShort
                    innerData.mid = fund.mid
                    innerData.riseRate = fund.riseRate
                    innerData.blockName = fund.blockName ?: "--"
                    innerData.lastClose = fund.close
                }}
            // Pushes the updated items to the child list as well, since it shows the same data.
            stocksListFragment.updateList(stockAdapter.items)
        }

    }
    override fun onHidden(isReady: Boolean) {
        super.onHidden(isReady)
        // Clears the shared last context while the page is hidden.
        ContextHolder.lastContext.set(null)
    }

    override fun onShown(isVisible: Boolean) {
        super.onShown(isVisible)
        // Titles are fetched again only when the view exists, the presenter has been created and
        // it holds no titles.
        if (rootView != null) {
            if (this::presenter.isInitialized) {
                if (presenter.isTitlesEmpty()) {
                    presenter.refreshTitles(true)
                }
            }
        }
    }

    /**
     * Builds stockAdapter on an empty list, asks the presenter for titles and shows the starting
     * date.
     */
    private fun initStockList(context: Context) {
        val list = arrayListOf<SjStrategyData>()
        stockAdapter = AiStrategyAdapter(context, list)
        stockRecycler.adapter = stockAdapter
        stockRecycler.addItemDecoration(InsetItemDecoration(0, 0, 0, 0))
        // This call leads to the first load, because onTitlesLoaded requests pool data when isReq
        // is true.
        presenter.refreshTitles(true)
        emptyText.visibility = View.GONE
        dateText.text = DateTimeUtils.formatWithPattern(dayTime, datePattern)
        stockAdapter.setOnItemClickListener(AdapterView.OnItemClickListener { _, _, position, _ ->
            val item = stockAdapter.getItem(position) as SjStrategyData?
            val title = SmartPoolManager.getTypeCode(selectedType)
            // The detail page opens only after FeatureAccessUtil approves the code that
            // getTypeCode returns for the current type.
            if (item != null && FeatureAccessUtil.handleAccessCheck(this.context, stockRecycler, title)) {
                val stocks = arrayListOf<BaseStock>()
                stockAdapter.items.forEach { data ->
                    stocks.add(BaseStock(data!!.market, data.code))
                }

                // Opens the detail page with every listed stock, starting at the clicked position.
                StockDetailActivity.startActivityWithStocks(requireContext(), Bundle(), stocks, position, "")
            }
        })
    }

    /**
     * dataFrom must be 0, the list must be non-empty and its type must equal selectedType; day is
     * in seconds, so a match with dayTime compares against dayTime / 1000.
     */
    override fun onStrategyListLoaded(list: List<SjStrategyData>, cache: Boolean, type: Long, day: Long, dataFrom: Int, code: String?) {
        // The branch for the chosen day also calls buildStrategyList and builds its price request
        // from the adapter items, which that call may just have replaced.
        if (dataFrom == 0 && list.isNotEmpty() && type == selectedType && day == dayTime / 1000) {
            post {
                list.forEach {
                    it.indexType = type
                }
                val sortedList = list.sortedWith(HitTimeComparator())
                stockAdapter.setIndexType(type)
                stockAdapter.replaceItems(sortedList)
                val isEmpty = stockAdapter.itemCount == 0
                emptyText.visibility = if (isEmpty) View.VISIBLE else View.GONE
                stockRecycler.visibility = if (isEmpty) View.GONE else View.VISIBLE
                stocksListLayout.visibility = if (isEmpty) View.GONE else View.VISIBLE
                stocksListFragment.updateList(sortedList)
                if (!isEmpty) {
                    buildStrategyList()
                    val stocks = mutableListOf<SimpleStock>()
                    stockAdapter.items.forEach { data ->
                        stocks.add(SimpleStock(data.market, data.code))
                    }
                    presenter.requestPrices(stocks)
                }
            }
        } else if (dataFrom == 0 && list.isNotEmpty() && type == selectedType && day == 0L) {
            // For the latest-data day 0 the list is applied without buildStrategyList, and the
            // price request uses the raw list.
            post {
                list.forEach {
                    it.indexType = type
                }
                val sortedList = list.sortedWith(HitTimeComparator())
                stockAdapter.setIndexType(type)
                stockAdapter.replaceItems(sortedList)
                val isEmpty = stockAdapter.itemCount == 0
                emptyText.visibility = if (isEmpty) View.VISIBLE else View.GONE
                stockRecycler.visibility = if (isEmpty) View.GONE else View.VISIBLE
                stocksListLayout.visibility = if (isEmpty) View.GONE else View.VISIBLE
                stocksListFragment.updateList(sortedList)
                if (!isEmpty) {
                    val stocks = mutableListOf<SimpleStock>()
                    list.forEach { data ->
                        stocks.add(SimpleStock(data.market, data.code))
                    }
                    presenter.requestPrices(stocks)
                }
            }
        }  else if (dataFrom == 0 && list.isNotEmpty() && type == selectedType && day != 0L) {
            // Any other non-zero day is applied like the chosen day, but the price request is
            // built from the raw list.
            post {
                list.forEach {
                    it.indexType = type
                }
                val sortedList = list.sortedWith(HitTimeComparator())
                stockAdapter.setIndexType(type)
                stockAdapter.replaceItems(sortedList)
                val isEmpty = stockAdapter.itemCount == 0
                emptyText.visibility = if (isEmpty) View.VISIBLE else View.GONE
                stockRecycler.visibility = if (isEmpty) View.GONE else View.VISIBLE
                stocksListLayout.visibility = if (isEmpty) View.GONE else View.VISIBLE
                stocksListFragment.updateList(sortedList)
                if (!isEmpty) {
                    buildStrategyList()
                    val stocks = mutableListOf<SimpleStock>()
                    list.forEach { data ->
                        stocks.add(SimpleStock(data.market, data.code))
                    }
                    presenter.requestPrices(stocks)
                }
            }
        } else {
            // Other results, including empty lists and other types, show the empty view without
            // clearing the adapter items.
            post {
                emptyText.visibility = View.VISIBLE
                stockRecycler.visibility = View.GONE
                stocksListLayout.visibility = View.GONE
            }
        }

    }

    /**
     * Titles are not drawn on this page; when isReq is set, pool data for the current type is
     * requested for day 0.
     */
    override fun onTitlesLoaded(text: List<BSTitle>?, isReq: Boolean) {
        post {
            showTitles(text)
            if (isReq) {
                presenter.requestPoolData(selectedType,0L)
            }
        }

    }

    /**
     * All three branches do the same thing, so any failure clears the list and shows the empty
     * view whatever the type or date.
     */
    override fun onStrategyFailed(type:Long,date:Long,errorMsg: String?) {
        if (selectedType == type && date == dayTime / 1000) {
            post {
                stockAdapter.setIndexType(type)
                stockAdapter.replaceItems(arrayListOf())
                emptyText.visibility = View.VISIBLE
                stockRecycler.visibility = View.GONE
                stocksListLayout.visibility = View.GONE
            }
        } else if (selectedType == type && date == 0L) {
            post {
                stockAdapter.setIndexType(type)
                stockAdapter.replaceItems(arrayListOf())
                emptyText.visibility = View.VISIBLE
                stockRecycler.visibility = View.GONE
                stocksListLayout.visibility = View.GONE
            }
        }else {
            post {
                stockAdapter.setIndexType(type)
                stockAdapter.replaceItems(arrayListOf())
                emptyText.visibility = View.VISIBLE
                stockRecycler.visibility = View.GONE
                stocksListLayout.visibility = View.GONE
            }
        }
    }

    /**
     * dataFrom is not used; an error is handled like a failure.
     */
    override fun onStrategyError(type: Long, date: Long, dataFrom: Int, errorMsg: String?) {
        onStrategyFailed(type,date,errorMsg)
    }

    /**
     * Uses a fresh Calendar set to the given day with the current time kept, and returns its
     * DAY_OF_WEEK value, from 1 for Sunday to 7 for Saturday.
     */
    private fun getWeekday(year: Int, month: Int, day: Int): Int {
        val calendar = Calendar.getInstance()
        calendar[year, month] = day
        return calendar[Calendar.DAY_OF_WEEK]
    }

    // 此页面不显示标题
    private fun showTitles(titles: List<BSTitle>?) {}

    override fun getLayoutRes(): Int {
        return R.layout.fragment_new_cyvivio_selection
    }
}
