/*
 * Drives a broker-tracking screen for one stock, with a "today" summary block, a "phase" summary
 * block for the chosen cycle, and a switcher holding a ranking fragment and a seat-detail
 * fragment. onViewCreated binds the views, the cycle buttons and the tab listeners, and
 * onViewReady creates both fragments through subclass hooks and attaches them to the switcher's
 * two children. Results arrive through the BrokerView callbacks and are kept only when their
 * checkKey matches a key built from trackingType, defaultStock's market id and code, and either a
 * day count or the seat filter. Which tab is selected is stored only as the ranking tab's
 * underline visibility, and getFilter, onToggle and isRankingTabShown all read it. All view
 * updates go through post.
 */
package com.cyvivio.app.main.market.feature.brokertracking

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.appcompat.app.AppCompatActivity

import com.cyvivio.app.base.ViewController
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.entity.Field
import com.cyvivio.app.main.market.feature.abnormal.BrokerApi
import com.cyvivio.app.main.market.feature.abnormal.BrokerView
import com.cyvivio.app.main.market.feature.abnormal.BrokerView.BrokerFilter
import com.cyvivio.app.main.market.feature.entity.BtBroker
import com.cyvivio.app.main.market.feature.entity.BtBrokerRank
import com.cyvivio.app.main.market.feature.entity.BtSeatRank
import com.cyvivio.app.main.market.feature.entity.BtSymbolBrokerCalc
import com.cyvivio.app.main.market.feature.entity.BtSymbolRank
import com.cyvivio.app.main.market.feature.living.BaseRankFragment
import com.cyvivio.app.main.market.feature.living.SeatRankFragment as BtBrokerSeatDetailFragment
import com.cyvivio.app.main.market.quotation.MarketIndexStocks
import com.cyvivio.app.widget.UnderlineTextView

import app.util.ThemeUtil
import app.util.UiUtil
import app.util2.PrintUtils
import app.util2.RatioUtils
import app.util2.Throttle
import app.util2.ViewUtils

import dz.astock.shiji.R

/**
 * Subclasses supply the two fragments, their container ids, the stock-picker action and reload.
 * This base keeps both filters, matches results to the current stock and cycle, and fills the
 * summary blocks.
 */
abstract class BrokerTrackingBase(context: Context, parentView: ViewGroup?) : ViewController(
    context, parentView
), BrokerView, BrokerView.BrokerViewCallback {
    /**
     * This is the first segment of every check key and of trackingCacheKey, so a result keyed with
     * another type never matches.
     */
    protected var trackingType = 0

    /**
     * Holds 1 for the today button and 5, 10, 20 or 30 otherwise. getFilter copies it into both
     * filters' count, and buildCheckKeyForCycle uses it for the phase key.
     */
    protected var cycleDays = 5
        private set
    /**
     * Only this stock's market id and code go into the check keys, so results for any other stock
     * are dropped.
     */
    protected val defaultStock: BaseStock = BaseStock.newCopy(MarketIndexStocks.HK_00001_BASE)
    /**
     * Replaced in onViewCreated. Until then this default is the value the two filters below are
     * constructed with, because field initializers run in declaration order.
     */
    protected var language = "zh-Hant"
        private set
    protected var rankingFragment: BaseRankFragment<*>? = null
        private set
    protected var seatFragment: BaseRankFragment<*>? = null
        private set
    private var searchButton: ImageView? = null
    protected var stockNameView: TextView? = null
        private set
    protected var stockCodeView: TextView? = null
        private set
    protected var todayBrokerNumView: TextView? = null
        private set
    protected var phaseBrokerNumView: TextView? = null
        private set
    /**
     * The collapsible section that openCloseButton shows and hides.
     */
    private var todayPhaseLayout: View? = null
    private var openCloseButton: TextView? = null
    protected var todayTrackingTitleSideView: TextView? = null
        private set
    protected var todayTotalNumTitleView: TextView? = null
        private set
    protected var todayTotalNumView: TextView? = null
        private set
    protected var todayBlock1Value1View: TextView? = null
        private set
    protected var todayBlock1Value2View: TextView? = null
        private set
    protected var todayBlock2Value1View: TextView? = null
        private set
    protected var todayBlock2Value2View: TextView? = null
        private set
    protected var todayBlock3Value1View: TextView? = null
        private set
    protected var todayBlock3Value2View: TextView? = null
        private set
    protected var phaseEntrustTitleView: TextView? = null
        private set
    protected var phaseEntrustTitleSideView: TextView? = null
        private set
    protected var phaseEntrustTotalNumTitleView: TextView? = null
        private set
    protected var phaseEntrustTotalNumView: TextView? = null
        private set
    protected var phaseBlock1Value1View: TextView? = null
        private set
    protected var phaseBlock1Value2View: TextView? = null
        private set
    protected var phaseBlock2Value1View: TextView? = null
        private set
    protected var phaseBlock2Value2View: TextView? = null
        private set
    protected var phaseBlock3Value1View: TextView? = null
        private set
    protected var phaseBlock3Value2View: TextView? = null
        private set
    /**
     * Child 0 hosts the ranking fragment and child 1 the seat fragment. displayedChild decides
     * which fragment updateCycleDays and the open/close toggle act on.
     */
    protected var brokerSwitcher: ViewSwitcher? = null
        private set
    /**
     * The visibility of this tab's underline is the tab selection state, and it starts true in
     * onViewCreated.
     */
    protected var rankingTab: UnderlineTextView? = null
        private set
    protected var seatDetailTab: UnderlineTextView? = null
        private set
    private var loadingLayout: View? = null
    /**
     * Copied onto every seat row in onSeatRanks before the rows are dispatched.
     */
    protected var brokerName = ""
    protected var presenter: BrokerApi? = null
        private set
    /**
     * Only the cycle buttons' click listeners consult it; onCycleSelected runs from a click only
     * when isElapsed is true.
     */
    private val clickThrottle = Throttle(300)
    /**
     * The ranking tab's filter. Its count starts at 5, but getFilter overwrites it with cycleDays
     * on every call, and onViewCreated replaces its label with the resolved language.
     */
    private val rankParams = BrokerFilter("all_count", false, 0, 50, 5, language)
    /**
     * The seat tab's filter. Its string form is part of buildCheckKey, so any change to its
     * symbol, enabled flag, count or label changes which seat results are accepted.
     */
    private val seatParams = BrokerFilter("all_count", false, 0, 50, cycleDays, language)

    /**
     * The ids returned by the two view-id hooks are assigned to the switcher's children and used
     * as transaction containers, so they should differ from each other.
     */
    protected abstract fun createRankingFragment(): BaseRankFragment<*>
    protected abstract fun getRankingViewId(): Int
    protected abstract fun createSeatFragment(): BaseRankFragment<*>
    protected abstract fun getSeatViewId(): Int

    /**
     * The language is resolved first so that both filters carry it before any request. All views
     * are then bound before bindClickListeners, whose listeners dereference them with !!.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ThemeUtil.isCustomLocaleEnabled(context)
        language = ThemeUtil.getLanguageForParams(context)
        rankParams.label = language
        seatParams.label = language
        presenter = BrokerApi(this)
        searchButton =
            view.findViewById<ImageView>(R.id.search_id)
        stockNameView =
            view.findViewById<TextView>(R.id.stock_name_id)
        stockCodeView =
            view.findViewById<TextView>(R.id.stock_code_id)
        todayBrokerNumView =
            view.findViewById<TextView>(R.id.today_broker_num_id)
        phaseBrokerNumView =
            view.findViewById<TextView>(R.id.phase_broker_num_id)
        openCloseButton =
            view.findViewById<TextView>(R.id.bt_open_close_id)
        todayPhaseLayout =
            view.findViewById(R.id.bt_today_phase_layout_id)
        view.findViewById<TextView>(R.id.bt_today_tracking_title_id)
        todayTrackingTitleSideView = view.findViewById<TextView>(
            R.id.bt_today_tracking_title_side_id
        )
        todayTotalNumTitleView = view.findViewById<TextView>(
            R.id.bt_today_total_num_title_id
        )
        todayTotalNumView =
            view.findViewById<TextView>(R.id.bt_today_total_num_id)
        todayBlock1Value1View = view.findViewById<TextView>(
            R.id.bt_today_block1_value1_id
        )
        todayBlock1Value2View = view.findViewById<TextView>(
            R.id.bt_today_block1_value2_id
        )
        todayBlock2Value1View = view.findViewById<TextView>(
            R.id.bt_today_block2_value1_id
        )
        todayBlock2Value2View = view.findViewById<TextView>(
            R.id.bt_today_block2_value2_id
        )
        todayBlock3Value1View =
            view.findViewById<TextView>(R.id.bt_today_block3_value1_id)
        todayBlock3Value2View =
            view.findViewById<TextView>(R.id.bt_today_block3_value2_id)
        phaseEntrustTitleView =
            view.findViewById<TextView>(R.id.bt_phase_entrust_title_id)
        phaseEntrustTitleSideView = view.findViewById<TextView>(
            R.id.bt_phase_entrust_title_side_id
        )
        phaseEntrustTotalNumTitleView = view.findViewById<TextView>(
            R.id.bt_phase_entrust_total_num_title_id
        )
        phaseEntrustTotalNumView = view.findViewById<TextView>(
            R.id.bt_phase_entrust_total_num_id
        )
        phaseBlock1Value1View = view.findViewById<TextView>(
            R.id.bt_phase_entrust_block1_value1_id
        )
        phaseBlock1Value2View = view.findViewById<TextView>(
            R.id.bt_phase_entrust_block1_value2_id
        )
        phaseBlock2Value1View = view.findViewById<TextView>(
            R.id.bt_phase_entrust_block2_value1_id
        )
        phaseBlock2Value2View = view.findViewById<TextView>(
            R.id.bt_phase_entrust_block2_value2_id
        )
        phaseBlock3Value1View = view.findViewById<TextView>(
            R.id.bt_phase_entrust_block3_value1_id
        )
        phaseBlock3Value2View = view.findViewById<TextView>(
            R.id.bt_phase_entrust_block3_value2_id
        )
        brokerSwitcher =
            view.findViewById<ViewSwitcher>(R.id.bt_view_switcher_id)
        rankingTab = view.findViewById<UnderlineTextView>(
            R.id.bt_phase_ranking_tab_id
        )
        seatDetailTab = view.findViewById<UnderlineTextView>(
            R.id.bt_broker_seat_detail_tab_id
        )
        loadingLayout =
            view.findViewById(R.id.loading_layout_id)
        val startColorUnderline = ViewUtils.getThemeColor(
            context, R.attr.underline_default_start
        )
        val endColorUnderline = ViewUtils.getThemeColor(
            context, R.attr.underline_default_end
        )
        val textColorNormal = ViewUtils.getThemeColor(
            context, R.attr.broker_tracking_tab_normal
        )
        val textColorChecked = ViewUtils.getThemeColor(
            context, R.attr.broker_tracking_tab_checked
        )
        // Starting with the ranking underline visible makes getFilter return rankParams until the
        // seat tab is tapped.
        rankingTab!!.isUnderlineVisible = true
        rankingTab!!.setGradientColors(startColorUnderline, endColorUnderline)
        rankingTab!!.setTextColors(textColorNormal, textColorChecked)
        seatDetailTab!!.isUnderlineVisible = false
        seatDetailTab!!.setGradientColors(startColorUnderline, endColorUnderline)
        seatDetailTab!!.setTextColors(textColorNormal, textColorChecked)
        val buttonGroup =
            view.findViewById<RadioGroup>(R.id.bt_cycle_day_group_id)
        bindCycleButtons(view, buttonGroup)
        bindClickListeners()
    }

    // Creates both tab fragments and attaches them to the switcher's two children.
    override fun onViewReady() {
        // Resets both summary blocks to "--" before any data arrives.
        showPlaceholder(true)
        rankingFragment = createRankingFragment()
        seatFragment = createSeatFragment()
        val rankingViewId = getRankingViewId()
        val seatViewId = getSeatViewId()
        // Fragments are attached only when the context is an AppCompatActivity; in any other
        // context they are created but never added.
        if (context is AppCompatActivity) {
            rankingFragment!!.setArguments(createFragmentArgs())
            seatFragment!!.setArguments(createFragmentArgs())
            rankingFragment!!.setListener(this)
            seatFragment!!.setListener(this)
            // The switcher's children are given the subclass ids so that transaction.add can find
            // a container for each fragment.
            brokerSwitcher!!.getChildAt(0).id = rankingViewId
            brokerSwitcher!!.getChildAt(1).id = seatViewId
            val transaction = (context as AppCompatActivity).supportFragmentManager.beginTransaction()
            transaction.add(rankingViewId, rankingFragment!!)
            transaction.add(seatViewId, seatFragment!!)
            // This commit does not throw when the activity's state is already saved, but then the
            // add can be lost on restore.
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * Builds a new bundle on each call, so the two fragments never share one instance.
     */
    private fun createFragmentArgs(): Bundle {
        val bundle = Bundle()
        bundle.putParcelable("object", Field(1, 1))
        bundle.putBoolean("arg", false)
        return bundle
    }

    /**
     * A selection change on the group and a click on any of the five buttons both lead to
     * onCycleSelected; only the click path is gated by clickThrottle.
     */
    private fun bindCycleButtons(view: View, buttonGroup: RadioGroup) {
        buttonGroup.setOnCheckedChangeListener { group: RadioGroup?, checkedId: Int ->
            clickThrottle.isElapsed
            onCycleSelected(checkedId)
        }
        val listener = View.OnClickListener { clickedView: View ->
            if (clickThrottle.isElapsed) {
                onCycleSelected(clickedView.id)
            }
        }
        view.findViewById<RadioButton>(R.id.cycle_today_id)
            .setOnClickListener(listener)
        view.findViewById<RadioButton>(R.id.cycle_day5_id)
            .setOnClickListener(listener)
        view.findViewById<RadioButton>(R.id.cycle_day10_id)
            .setOnClickListener(listener)
        view.findViewById<RadioButton>(R.id.cycle_day20_id)
            .setOnClickListener(listener)
        view.findViewById<RadioButton>(R.id.cycle_day30_id)
            .setOnClickListener(listener)
    }

    /**
     * Maps a button id to a day count, and unknown ids do nothing. For example, tapping
     * cycle_day10_id sets cycleDays to 10, so the next getFilter sets both counts to 10 and the
     * phase key ends in "|10".
     */
    private fun onCycleSelected(checkedId: Int) {
        when (checkedId) {
            R.id.cycle_day10_id -> updateCycleDays(10)
            R.id.cycle_day20_id -> updateCycleDays(20)
            R.id.cycle_day30_id -> updateCycleDays(30)
            R.id.cycle_day5_id -> updateCycleDays(5)
            R.id.cycle_today_id -> updateCycleDays(1)
            else -> {}
        }
    }

    /**
     * Collapsing sets the text to bt_open, puts the arrow at the bottom and refreshes the visible
     * fragment's adapter. Expanding puts the arrow on top, and its notifyCurrentAdapter(false)
     * call does nothing.
     */
    private fun bindClickListeners() {
        openCloseButton!!.setOnClickListener { v: View? ->
            if (todayPhaseLayout!!.visibility == View.VISIBLE) {
                todayPhaseLayout!!.visibility = View.GONE
                openCloseButton!!.setText(R.string.bt_open)
                openCloseButton!!.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, 0,
                    R.mipmap.icon_arrow_close
                )
                notifyCurrentAdapter(true)
            } else {
                todayPhaseLayout!!.visibility = View.VISIBLE
                openCloseButton!!.setText(R.string.bt_close)
                openCloseButton!!.setCompoundDrawablesWithIntrinsicBounds(
                    0, R.mipmap.icon_arrow_open,
                    0, 0
                )
                notifyCurrentAdapter(false)
            }
        }
        // A tab click moves the underline, which is the selection state, flips the switcher, and
        // then resets the newly shown fragment through the overridable refresh hook.
        rankingTab!!.setOnClickListener { v: View? ->
            rankingTab!!.isUnderlineVisible = true
            seatDetailTab!!.isUnderlineVisible = false
            brokerSwitcher!!.displayedChild = 0
            refreshRankingFragment()
        }
        seatDetailTab!!.setOnClickListener { v: View? ->
            rankingTab!!.isUnderlineVisible = false
            seatDetailTab!!.isUnderlineVisible = true
            brokerSwitcher!!.displayedChild = 1
            refreshSeatFragment()
        }
        // The search icon, the stock name and the stock code all pass the tapped view to the
        // subclass's setupContent.
        val setupClickListener = View.OnClickListener { v: View ->
            setupContent(v)
        }
        searchButton!!.setOnClickListener(setupClickListener)
        stockNameView!!.setOnClickListener(setupClickListener)
        stockCodeView!!.setOnClickListener(setupClickListener)
    }

    protected abstract fun setupContent(view: View)
    /**
     * Only the phase block is reset here (isToday false), so the today figures stay on screen
     * while the new cycle loads. Only the fragment currently displayed in the switcher is reset to
     * its empty status.
     */
    protected open fun updateCycleDays(days: Int) {
        cycleDays = days
        onDestroy()
        showPlaceholder(false)
        showLoading()
        if (brokerSwitcher!!.displayedChild == 0) {
            if (rankingFragment != null) {
                rankingFragment!!.showEmptyStatus()
            }
        } else {
            if (seatFragment != null) {
                seatFragment!!.showEmptyStatus()
            }
        }
    }

    /**
     * Acts only when reverse is true. The fragment fields are dereferenced with !!, so this
     * expects onViewReady to have created both fragments before the first collapse.
     */
    private fun notifyCurrentAdapter(reverse: Boolean) {
        if (reverse) {
            if (isRankingTabShown) {
                rankingFragment!!.rightAdapter.notifyDataSetChanged()
            } else {
                seatFragment!!.rightAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * With isToday true both blocks are reset, and with false only the phase block is. The total
     * view of each reset block also has its color restored to the broker_tracking_title theme
     * color.
     */
    protected fun showPlaceholder(isToday: Boolean) {
        val defColor = ViewUtils.getThemeColor(
            context, R.attr.broker_tracking_title
        )
        if (isToday) {
            todayTotalNumView?.setText("--")
            todayBlock1Value1View?.setText("--")
            todayBlock1Value2View?.setText("--")
            todayBlock2Value1View?.setText("--")
            todayBlock2Value2View?.setText("--")
            todayBlock3Value1View?.setText("--")
            todayBlock3Value2View?.setText("--")
            todayTotalNumView?.setTextColor(defColor)
        }
        phaseEntrustTotalNumView?.setText("--")
        phaseBlock1Value1View?.setText("--")
        phaseBlock1Value2View?.setText("--")
        phaseBlock2Value1View?.setText("--")
        phaseBlock2Value2View?.setText("--")
        phaseBlock3Value1View?.setText("--")
        phaseBlock3Value2View?.setText("--")
        phaseEntrustTotalNumView?.setTextColor(defColor)
    }

    abstract fun reload()
    /**
     * Syncs both counts with cycleDays on each call, then returns the filter of the selected tab.
     * For example, with cycleDays 20 and the ranking underline visible, it returns rankParams with
     * count 20.
     */
    override fun getFilter(): BrokerFilter {
        rankParams.count = cycleDays
        seatParams.count = cycleDays
        return if (rankingTab!!.isUnderlineVisible)
            rankParams
        else
            seatParams
    }

    /**
     * Inflated with a null root, so the layout params of the root element in the XML are not
     * applied against a parent.
     */
    override fun createView(inflater: LayoutInflater): View? {
        return inflater.inflate(R.layout.item_broker_tracking_base, null)
    }

    override fun onError(
        eid: Int,
        symbol: String?,
        type: Int,
        key: String?
    ) {
    }

    override fun onBrokers(list: List<BtBroker>?, code: Int, message: String?) {
    }

    override fun onSymbolRanks(
        arrays: List<BtSymbolRank>?, checkKey: String?,
        hasMore: Boolean, trackType: Int, message: String?
    ) {
    }

    /**
     * Only the first element is used, and only when trackType is 0. The list is dereferenced with
     * !!, so it is expected to be non-null.
     */
    override fun onSymbolBrokerCalc(
        list: List<BtSymbolBrokerCalc>?, checkKey: String?,
        trackType: Int, message: String?, hasMore: Boolean
    ) {
        PrintUtils.logger.d(
            "BtBase", "今日/阶段委托追踪，checkKey=" + checkKey
                    + "，needKline=" + hasMore
        )
        // Every branch ends by hiding the loading layout, including an empty list or a nonzero
        // trackType.
        if (!list!!.isEmpty() && trackType == 0) {
            val calc = list[0]
            // With trackingType 0, market id M, code C and cycleDays 10, the today key is
            // "0|M|C|1" and the phase key is "0|M|C|10".
            val checkKey1 = buildCheckKeyForCycle(1)
            val phaseCheckKey = buildCheckKeyForCycle(cycleDays)
            if ((checkKey == checkKey1)) {
                hideLoading()
                post {
                    val array = buildCalcTexts(calc)
                    // When hasMore is true, the total shows changePct with two decimals and a
                    // percent sign, colored by its sign, and a null changePct shows "--" with the
                    // color for 0. Otherwise the total shows the buy plus sell count, colored by
                    // that number.
                    if (hasMore) {
                        val changePct = calc.changePct
                        todayTotalNumView?.setTextColor(
                            UiUtil.getTrendColorByIndex(
                                context,
                                (changePct ?: 0).toDouble(),
                                R.attr.broker_tracking_title
                            )
                        )
                        if (changePct == null) {
                            todayTotalNumView?.setText("--")
                        } else {
                            todayTotalNumView
                                ?.setText(
                                    RatioUtils.formatDefault(
                                        changePct.toDouble(),
                                        2
                                    ) + "%"
                                )
                        }
                    } else {
                        todayTotalNumView?.setText(array[0])
                        todayTotalNumView?.setTextColor(
                            UiUtil.getTrendColorByIndex(
                                context,
                                array[0].toDouble(),
                                R.attr.broker_tracking_title
                            )
                        )
                    }
                    todayBlock1Value1View?.setText(array[1])
                    todayBlock1Value2View?.setText(array[2])
                    todayBlock2Value1View?.setText(array[3])
                    todayBlock2Value2View?.setText(array[4])
                    todayBlock3Value1View?.setText(array[5])
                    todayBlock3Value2View?.setText(array[6])
                }
                // When cycleDays is 1 both keys are equal, so the same calc fills the today block
                // and the phase block.
                if ((checkKey == phaseCheckKey)) {
                    updateCalcView(calc, hasMore)
                }
            } else {
                if ((checkKey == phaseCheckKey)) {
                    hideLoading()
                    updateCalcView(calc, hasMore)
                } else {
                    // A key that matches neither belongs to an earlier cycle or another stock, so
                    // the data is dropped and only the loading layout is hidden.
                    hideLoading()
                }
            }
        } else {
            hideLoading()
        }
    }

    override fun onBrokerRanks(
        arrays: List<BtBrokerRank>?, checkKey: String?,
        trackType: Int, message: String?
    ) {
    }

    /**
     * Stores the symbol and the flag in the selected tab's filter. Before onViewCreated,
     * rankingTab is null, so rankParams is used. The change also alters the seat check key when
     * seatParams is updated, and reload then asks the subclass to load again.
     */
    override fun onToggle(symbol: String?, hasMore: Boolean) {
        if (rankingTab == null || rankingTab!!.isUnderlineVisible) {
            rankParams.symbol = symbol
            rankParams.enabled = hasMore
        } else {
            seatParams.symbol = symbol
            seatParams.enabled = hasMore
        }
        reload()
    }

    override fun onBrokerFailure(
        eid: Int,
        symbol: String?,
        type: Int,
        key: String?
    ) {
    }

    /**
     * Produces seven strings in a fixed order: total count, buy_high and sell_high to three
     * places, the buy and sell shares as percentages, then the buy and sell counts. For example,
     * buy_count 30 with all_buy_count 120 gives 25 with two decimals plus "%". A zero denominator
     * yields "--".
     */
    protected fun buildCalcTexts(data: BtSymbolBrokerCalc): ArrayList<String> {
        val texts = ArrayList<String>()
        texts.add((data.buy_count + data.sell_count).toString())
        texts.add(RatioUtils.formatDefault(data.buy_high, 3))
        texts.add(RatioUtils.formatDefault(data.sell_high, 3))
        texts.add(
            if (data.all_buy_count != 0)
                RatioUtils.formatDefault(
                    data.buy_count.toDouble() / data.all_buy_count * 100,
                    2
                ) + "%"
            else
                "--"
        )
        texts.add(
            if (data.all_sell_count != 0)
                RatioUtils.formatDefault(
                    data.sell_count.toDouble() / data.all_sell_count * 100,
                    2
                ) + "%"
            else
                "--"
        )
        texts.add(data.buy_count.toString())
        texts.add(data.sell_count.toString())
        return texts
    }

    /**
     * Each label has its hyphens removed and is followed by the count in a colored font tag
     * rendered as HTML. A checkKey that equals both keys updates both labels with the same count,
     * and one that matches neither changes nothing.
     */
    protected fun updateCountViews(
        count: Int, checkKey: String?, todayKey: String?,
        phaseKey: String?, text1: String, text2: String
    ) {
        val numberColor = ViewUtils.getThemeColor(
            context, R.attr.broker_tracking_count
        )
        if ((checkKey == todayKey)) {
            post {
                val textToday = text1.replace("-", "")
                todayBrokerNumView!!.text = ViewUtils.fromHtml(
                    "$textToday<font color='" + numberColor + "'>" + count + "</font>"
                )
                if ((checkKey == phaseKey)) {
                    val textPhase = text2.replace("-", "")
                    phaseBrokerNumView!!.text = ViewUtils.fromHtml(
                        "$textPhase<font color='" + numberColor + "'>" + count + "</font>"
                    )
                }
            }
        } else if ((checkKey == phaseKey)) {
            post {
                val textPhase = text2.replace("-", "")
                phaseBrokerNumView!!.text = ViewUtils.fromHtml(
                    "$textPhase<font color='" + numberColor + "'>" + count + "</font>"
                )
            }
        }
    }

    /**
     * Builds "trackingType|marketId|code|days", which is the format compared against checkKey in
     * onSymbolBrokerCalc.
     */
    private fun buildCheckKeyForCycle(days: Int): String {
        return (trackingType.toString() + "|" + defaultStock.marketId
                + "|" + defaultStock.code + "|" + days)
    }

    /**
     * Fills the phase block with the same rules that onSymbolBrokerCalc applies to the today
     * block.
     */
    private fun updateCalcView(
        data: BtSymbolBrokerCalc,
        hasMore: Boolean
    ) {
        post {
            val array = buildCalcTexts(data)
            if (hasMore) {
                val changePct = data.changePct
                phaseEntrustTotalNumView?.setTextColor(
                    UiUtil.getTrendColorByIndex(
                        context,
                        (changePct ?: 0).toDouble(),
                        R.attr.broker_tracking_title
                    )
                )
                if (changePct == null) {
                    phaseEntrustTotalNumView?.setText(
                        "--"
                    )
                } else {
                    phaseEntrustTotalNumView
                        ?.setText(
                            RatioUtils.formatDefault(
                                changePct.toDouble(),
                                2
                            )
                                    + "%"
                        )
                }
            } else {
                phaseEntrustTotalNumView?.setText(array[0])
                phaseEntrustTotalNumView?.setTextColor(
                    UiUtil.getTrendColorByIndex(
                        context,
                        array[0].toDouble(),
                        R.attr.broker_tracking_title
                    )
                )
            }
            phaseBlock1Value1View?.setText(array[1])
            phaseBlock1Value2View?.setText(array[2])
            phaseBlock2Value1View?.setText(array[3])
            phaseBlock2Value2View?.setText(array[4])
            phaseBlock3Value1View?.setText(array[5])
            phaseBlock3Value2View?.setText(array[6])
        }
    }

    override fun onSeatRanks(
        arrays: List<BtSeatRank>?, checkKey: String?,
        trackType: Int, message: String?
    ) {
        PrintUtils.logger.d(
            "BtBase", "经纪席位明细，checkKey=" + checkKey + "，currCheckKey=" + buildCheckKey()
                    + ", size=" + arrays?.size
        )
        // A null list is ignored entirely, so even the fragment status stays unchanged.
        if (arrays == null) {
            return
        }
        // Only results whose key matches the current seat filter's string are applied, so
        // responses to an older filter state are discarded.
        if ((checkKey == buildCheckKey())) {
            if (arrays.size > 0 && trackType == 0) {
                // The cast expects createSeatFragment to return the aliased seat fragment type;
                // any other type makes this cast throw.
                val fragment = seatFragment as BtBrokerSeatDetailFragment
                for (data: BtSeatRank in arrays) {
                    data.brokerName = brokerName
                }
                dispatchResult(fragment, arrays, trackType, message)
            } else {
                // An empty list, or a trackType other than 0, only changes the fragment status:
                // trackType 2018 shows loading, and every other value shows success.
                if (trackType == 2018) {
                    post { seatFragment?.showLoadingStatus() }
                } else {
                    post { seatFragment?.showSuccessStatus() }
                }
            }
        }
    }

    /**
     * Uses seatParams' string form as the last segment, so the key changes whenever that filter's
     * fields change.
     */
    private fun buildCheckKey(): String {
        return (trackingType.toString() + "|" + defaultStock.marketId
                + "|" + defaultStock.code + "|" + seatParams)
    }

    /**
     * Unlike the check keys, this key has no trackingType segment.
     */
    val cacheKey: String
        get() = ("${defaultStock.marketId}|" + defaultStock.code
                + "|" + rankParams)

    /**
     * Calling getFilter here also writes cycleDays into both counts, and it dereferences
     * rankingTab with !!, so this is valid only after onViewCreated.
     */
    val trackingCacheKey: String
        get() = trackingType.toString() + "|" + getFilter()

    override fun <T> onItemClick(itemView: View?, obj: T, adapterPos: Int, fitActivity: Int) {
    }

    fun showLoading() {
        post { loadingLayout?.visibility = View.VISIBLE }
    }

    fun hideLoading() {
        // INVISIBLE keeps the layout's space, so hiding the spinner does not shift the surrounding
        // views.
        post { loadingLayout?.visibility = View.INVISIBLE }
    }

    /**
     * A null rankingTab, before onViewCreated, counts as the ranking tab being shown.
     */
    val isRankingTabShown: Boolean
        get() = rankingTab == null || rankingTab!!.isUnderlineVisible

    protected open fun refreshRankingFragment() {
        if (rankingFragment != null) {
            rankingFragment!!.showEmptyStatus()
        }
    }

    protected open fun refreshSeatFragment() {
        if (seatFragment != null) {
            seatFragment!!.showEmptyStatus()
        }
    }

    /**
     * Re-posts itself every 500 ms until the ranking fragment exists and is active. It then shows
     * the empty status only if the fragment holds no rows; until the fragment becomes active it
     * keeps polling.
     */
    fun refreshWhenReady() {
        if (rankingFragment != null && rankingFragment!!.isActive) {
            if (rankingFragment!!.dataCount == 0) {
                rankingFragment!!.showEmptyStatus()
            }
        } else {
            postDelayed(500) { this.refreshWhenReady() }
        }
    }

    /**
     * Posts the result to the fragment on the UI thread.
     */
    fun <T> dispatchResult(
        fragment: BaseRankFragment<T>?, data: List<T>?,
        betType: Int, message: String?
    ) {
        // Routing works as follows: type 0 with rows goes to onList; 2018 with an empty list goes
        // to onFailure; 2018 with rows, and any other type including an empty type 0, goes to
        // onError. data is dereferenced only for types 0 and 2018, so for other types it may be
        // null.
        if (betType == 0 && !data!!.isEmpty()) {
            post(ListCallbackTask(fragment, data, betType, message))
        } else {
            if (betType == 2018) {
                if (data!!.isEmpty()) {
                    post(MessageCallbackTask(fragment, message))
                } else {
                    post(ErrorCallbackTask(fragment, betType, message))
                }
            } else {
                post(ErrorCallbackTask(fragment, betType, message))
            }
        }
    }

    /**
     * Captures the fragment and the result at dispatch time so the posted call uses them later. A
     * null fragment makes run do nothing.
     */
    private class ListCallbackTask<T>(
        fragment: BaseRankFragment<T>?,
        list: List<T>?,
        private val code: Int,
        private val message: String?
    ) : Runnable {
        private val fragment: BaseRankFragment<T>?
        private val list: List<T>?

        init {
            this.fragment = fragment
            this.list = list
        }

        override fun run() {
            fragment?.onList(list, code, message)
        }
    }

    /**
     * Delivers only the code and the message, so any rows are dropped on this path.
     */
    private class ErrorCallbackTask<T>(
        fragment: BaseRankFragment<T>?, private val code: Int,
        private val message: String?
    ) : Runnable {
        private val fragment: BaseRankFragment<T>?

        init {
            this.fragment = fragment
        }

        override fun run() {
            fragment?.onError(code, message)
        }
    }

    /**
     * Used only for trackType 2018 with an empty list, and forwards just the message to onFailure.
     */
    private class MessageCallbackTask<T>(
        fragment: BaseRankFragment<T>?,
        message: String?
    ) : Runnable {
        private val fragment: BaseRankFragment<T>?
        private val message: String?

        init {
            this.fragment = fragment
            this.message = message
        }

        override fun run() {
            fragment?.onFailure(message)
        }
    }
}
