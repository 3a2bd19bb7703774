/*
 * Shows a pop-up calendar with six month tabs and a seven-column day grid, and reports the tapped
 * day to a listener before dismissing. onCreate wires views and the grid adapter, then
 * postDayCells builds six months ending at last month, sorts them oldest first and binds them to
 * the tabs on the main looper. Each tab click rebuilds the header position and the grid through
 * updateHeader and buildDays. Day data is passed around as DataItem values whose month and weekday
 * follow java.util.Calendar numbering.
 */
package com.cyvivio.app.main.market.feature.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback.TypedResponseListener
import app.util2.DateTimeUtils
import app.util2.PrintUtils
import app.util2.ViewUtils
import com.cyvivio.app.base.recycler.ColorDividerDecoration
import com.cyvivio.app.base.recycler.SimpleRecyclerAdapter
import com.cyvivio.app.widget.TriangleWidget
import dz.astock.shiji.R
import java.util.Calendar
import java.util.Collections
import java.util.Date

/**
 * topMargin becomes the top tab widget's top margin once the window is positioned; selectedDay is
 * drawn selected in the grid, and selectionListener receives the tapped day.
 */
class CalendarDialog(
    context: Context,
    val topMargin: Int,
    val selectedDay: DataItem?,
    val selectionListener: TypedResponseListener<DataItem>?
) : Dialog(context) {

    companion object {
        /**
         * Shared by all instances; runnables posted here run on the main thread after onCreate
         * returns, in the order they were posted.
         */
        private val handler = Handler(Looper.getMainLooper())
    }

    private lateinit var topTabWidget: TriangleWidget
    private lateinit var currentMonthView: TextView
    private lateinit var divider: View
    private lateinit var recyclerView: RecyclerView

    /**
     * The six month tabs, oldest to newest after postDayCells binds them.
     */
    private val dayViews = mutableListOf<TextView>()
    /**
     * Captured once at construction, so a dialog left open past midnight keeps the old date for
     * hiding days and choosing months.
     */
    private val today = createToday()
    private lateinit var adapter: SimpleRecyclerAdapter<DataItem>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_sj_calendar)

        val calendar = Calendar.getInstance()
        calendar.add(Calendar.MONTH, -1)
        DateTimeUtils.dayStartMillis(calendar.time)

        val dividerHeight = ViewUtils.dpToPx(context, 1f)
        val dividerColor = ViewUtils.getThemeColor(context, R.attr.strategy_ai_dialog_item_divide)
        val gridDivider = ColorDividerDecoration(dividerColor, 0, 0, 0, dividerHeight)

        topTabWidget = findViewById(R.id.top_tab_id)
        dayViews += listOf<TextView>(
            findViewById(R.id.month_item1_id),
            findViewById(R.id.month_item2_id),
            findViewById(R.id.month_item3_id),
            findViewById(R.id.month_item4_id),
            findViewById(R.id.month_item5_id),
            findViewById(R.id.month_item6_id)
        )
        // The last tab holds the most recent month after sorting, so it starts highlighted.
        dayViews[5].isSelected = true
        currentMonthView = findViewById(R.id.current_month_id)
        divider = findViewById(R.id.divide2_id)

        recyclerView = findViewById(R.id.recycle_view_id)
        recyclerView.layoutManager = GridLayoutManager(context, 7)
        recyclerView.addItemDecoration(gridDivider)
        topTabWidget.setColorAndShape(
            ViewUtils.getThemeColor(context, R.attr.strategy_ai_dialog_bg),
            0
        )

        val targetDay = selectedDay ?: today // 默认当天
        // This initial grid is replaced when postDayCells' posted runnable loads last month's
        // days.
        val arraySrc = buildDays(targetDay)
        val daysList = arraySrc.toMutableList()
        adapter = object : SimpleRecyclerAdapter<DataItem>(
            context,
            R.layout.dialog_sj_calendar_day,
            daysList,
            { view, data, position ->
                val itemText = view.findViewById<TextView>(R.id.item_tv_id)

                // Leading placeholders carry day -1 and show as empty cells.
                itemText.text = if (data.day == -1) {
                    ""
                } else {
                    data.day.toString()
                }
                itemText.tag = data

                // Logs week - 1, so Sunday appears as 0.
                PrintUtils.debugLogger.i(
                    "自定义日历",
                    "${data.year}-${data.month + 1}-${data.day} 星期${data.week - 1}"
                )

                // Only year, month and day are compared, so the weekday field never affects
                // selection.
                if (isSameDay(selectedDay, data)) {
                    itemText.isSelected = true
                    itemText.setTextColor(Color.WHITE)
                } else {
                    // Calendar.SUNDAY is 1 and Calendar.SATURDAY is 7, so both weekend columns get
                    // the weekend color.
                    val attr = if (data.week == 1 || data.week == 7) {
                        R.attr.strategy_ai_dialog_cal_text_weekend
                    } else {
                        R.attr.strategy_ai_dialog_cal_text
                    }
                    val color = ViewUtils.getThemeColor(context, attr)
                    itemText.isSelected = false
                    itemText.setTextColor(color)
                }

                // 上个月中晚于今天日期的天隐藏
                if (today.month == (data.month + 1) % 12) { // data.month：0~11
                    if (data.day > today.day) {
                        itemText.visibility = View.INVISIBLE
                    } else {
                        itemText.visibility = View.VISIBLE
                    }
                } else {
                    itemText.visibility = View.VISIBLE
                }
            }
        ) {}
        adapter.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                val data = adapter.getItem(position)
                // Taps on placeholders or positions without an item are ignored and keep the
                // dialog open.
                if (data == null || data.day == -1) {
                    return
                }
                // The listener always gets 0 and an empty string alongside the day.
                selectionListener?.onResponse(data, 0, "")
                dismiss()
            }

        })
        recyclerView.adapter = adapter

        val rootContent = findViewById<View>(R.id.content_root_layout_id)
        val rootLayout = findViewById<View>(R.id.sj_calendar_root_layout_id)
        // Hidden until the last posted block sets gravity and top margin, so it first appears at
        // its final position.
        rootLayout.visibility = View.INVISIBLE
        // 处理点击外部区域关闭窗口
        rootContent.setOnClickListener {
            dismiss()
        }
        rootLayout.setOnClickListener {
            dismiss()
        }

        setCancelable(true)
        // postDayCells posts before the positioning block below, so tabs and grid are bound before
        // the root layout becomes visible.
        postDayCells()
        setupWindow()
        handler.post {
            window?.apply {
                setGravity(Gravity.START or Gravity.TOP)
            }
            val layoutParams = topTabWidget.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topMargin = topMargin
            topTabWidget.layoutParams = layoutParams
            rootLayout.visibility = View.VISIBLE
        }
    }

    // 创建当前时间（默认选中）
    private fun createToday(): DataItem {
        val calendar = Calendar.getInstance()
        val now = Date()
        calendar.time = now
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]
        PrintUtils.debugLogger.log("当前,月：" + month + "，日" + day)
        return DataItem(
            year,
            month,
            day,
            getDayOfWeek(year, month, day)
        )
    }

    // 从上个月往前的六个月
    private fun buildCurrentMonthDays(): List<DataItem> {
        // 一月时上个月为前一年的十二月
        if (today.month == 0) {
            // January's previous month is December of the prior year, so the six months span the
            // year boundary.
            return buildMonthDays(today.year - 1, 11)
        }
        return buildMonthDays(today.year, today.month - 1)
    }

    /**
     * 初始化 Dialog 宽度、背景等
     */
    private fun setupWindow() {
        window?.apply {
            this.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            val metrics = context.resources.displayMetrics
            val params = attributes
            // Full screen width keeps the seven grid columns aligned with updateHeader's
            // screenWidth / 7 cell width.
            params.width = metrics.widthPixels
            attributes = params
            decorView.setBackgroundColor(Color.TRANSPARENT)
            decorView.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * 处理月份点击
     */
    private fun postDayCells() {
        val days = buildCurrentMonthDays()
        // buildMonthDays returns newest first; sorting by year then month puts the oldest month on
        // the first tab and the newest on the last.
        Collections.sort<DataItem>(days, MonthComparator)
        val updateAction: Runnable = object : Runnable {
            override fun run() {
                for ((index, view) in dayViews.withIndex()) {
                    // buildMonthDays always returns six months here, so the else branch only
                    // clears tabs if fewer months are produced.
                    if (index < days.size) {
                        view.text = "${days[index].month + 1}月"
                        view.tag = days[index]
                        view.setOnClickListener {
                            updateHeader(days[index])
                            highlightSelected(view)
                            setAdapterData(buildDays(days[index]))
                        }
                    } else {
                        view.tag = null
                        view.text = ""
                        view.isSelected = false
                        view.setOnClickListener(null)
                    }
                }
                // Shows the newest month by default, matching the tab preselected in onCreate.
                val lastDay = days.last()
                updateHeader(lastDay)
                highlightSelected(dayViews.last())
                setAdapterData(buildDays(lastDay))
            }
        }
        handler.post(updateAction)
    }

    /**
     * 细粒度 UI 更新
     */
    private fun updateHeader(day: DataItem) {
        currentMonthView?.text = "${day.month + 1}月"
        val screenWidth = context.resources.displayMetrics.widthPixels
        val cellWidth = screenWidth / 7
        // Places the label over the column of the month's first day: on a 1080 px screen each cell
        // is 154 px, and a month starting Wednesday (week 4) gets a start margin of 462.
        val startMargin = (day.week - 1) * cellWidth
        layoutColumn(currentMonthView, startMargin, cellWidth)
        layoutColumn(divider, startMargin, cellWidth)
    }

    private fun layoutColumn(
        view: View,
        startMargin: Int,
        width: Int
    ) {
        val params = view.layoutParams as ConstraintLayout.LayoutParams
        // Only the label takes the cell width; the divider keeps its own width and only moves.
        if (view is TextView) {
            params.width = width
        }
        params.marginStart = startMargin
        view.layoutParams = params
    }

    /**
     * 构建从指定月份往前的六个月
     */
    private fun buildMonthDays(year: Int, month: Int): List<DataItem> {
        val months = mutableListOf<DataItem>()
        val needMonths = 6

        // 当前月 ≥ 5（六月、七月...） → 六个月全部倒序
        for (count in 0 until needMonths) {
            // For month 7 (August) this yields months 7, 6, 5, 4, 3, 2 of the same year, each as
            // the first day with its weekday.
            if (month >= 5) {
                val m = month - count
                months += DataItem(year, m, 1, getDayOfWeek(year, m, 1))
            }
        }

        // 如果 months 为空，说明 month < 5（0=一月, 1=二月, ...）
        if (months.isEmpty() && month in 0..4) {
            val currentYear = year

            // 先从 当前月 往前补到 1 月
            for (m in month downTo 0) {
                months += DataItem(currentYear, m, 1, getDayOfWeek(currentYear, m, 1))
            }
            // 不足6个月，补前一年 12、11、10 月
            val prevYear = currentYear - 1
            // For month 1 (February) the loop above adds February and January, need is 4, and
            // December to September of the prior year follow.
            val need = 6 - (month + 1)
            for (m in 11 downTo 11 - need + 1) {
                months += DataItem(prevYear, m, 1, getDayOfWeek(prevYear, m, 1))
            }
        }

        return months
    }

    private fun setAdapterData(days: List<DataItem>) {
        adapter.replaceItems(days)
    }

    private fun highlightSelected(view: TextView) {
        for (day in dayViews) {
            // Exactly one tab, the one passed in, ends up selected.
            day.isSelected = day == view
        }
    }

    /**
     * 判断是否同一天
     */
    private fun isSameDay(src: DataItem?, dest: DataItem?): Boolean {
        return src != null && dest != null &&
                src.year == dest.year &&
                src.month == dest.month &&
                src.day == dest.day
    }

    /**
     * 获取星期
     */
    private fun getDayOfWeek(year: Int, month: Int, day: Int): Int {
        val calendar = Calendar.getInstance()
        // Sets year, 0-based month and day of month while keeping the current time of day;
        // DAY_OF_WEEK then runs 1 for Sunday to 7 for Saturday.
        calendar[year, month] = day
        return calendar[Calendar.DAY_OF_WEEK]
    }

    /**
     * 构建日历网格（前面补空白占位）
     */
    private fun buildDays(day: DataItem): List<DataItem> {
        val dayList = mutableListOf<DataItem>()
        val lastDay = getDaysInMonth(day.year, day.month)
        // The first day's weekday sets the number of blanks before it in a Sunday-first row: a
        // month starting Wednesday (4) gets three placeholders. The result is only correct when
        // day is the first of the month, as buildMonthDays provides.
        val startWeekPos = day.week - 1
        for (i in 1..startWeekPos) {
            dayList.add(DataItem(day.year, -1, -1, -1))
        }
        for (d in 1..lastDay) {
            dayList += DataItem(
                day.year,
                day.month,
                d,
                getDayOfWeek(day.year, day.month, d)
            )
        }
        return dayList
    }

    private fun getDaysInMonth(year: Int, monthIndex: Int): Int {
        return DateTimeUtils.getDaysInMonth(year, monthIndex)
    }

    /**
     * 排序规则
     */
    private object MonthComparator : Comparator<DataItem> {
        /**
         * Orders items by year, then by 0-based month, ignoring day and weekday.
         */
        override fun compare(o1: DataItem, o2: DataItem): Int {
            if (o1.year != o2.year) {
                return o1.year - o2.year
            }
            return o1.month - o2.month
        }
    }

    /**
     * 时间数据
     */
    data class DataItem(
        val year: Int,
        val month: Int,
        val day: Int,
        val week: Int
    )

}
