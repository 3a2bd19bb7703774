/*
 * Drives a stock's quotation chart screen: it builds the chart view, the period menu and the side
 * panel of depth data, then turns each period choice into a request on StockBigChartManager and
 * draws what comes back. Periods are radio-button resource ids, mapped to ChartPeriod values
 * through chartTypeMap and saved in SelectionPreferences, so getChartTypeId, refreshCurrentChart
 * and onRefresh all read the saved id rather than a field. bindViews must run before initViews,
 * which uses indexMenuHelper and the views found there; initViews creates chartDataRequester, and
 * onFragmentPause destroys it. Live data arrives through onSymbols and onTicks and updates the
 * newest candle or trend point, while CrossLineMoveHandler shows a detail popup for the candle
 * under the crosshair. Subclasses supply the two popup views and may override hooks for
 * orientation, period maps, menu setup and indicator clicks.
 */
package com.cyvivio.app.chart;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import app.util.AppUtil;
import app.util.OptionalStockUtil;
import app.util.ThemeUtil;
import app.util.UiUtil;
import app.util2.PrintUtils;
import app.util2.ToastUtils;
import app.util2.Throttle;
import app.util2.ViewUtils;

import com.cyvivio.app.main.index.entity.IndexCacheData;
import com.cyvivio.app.main.market.chart.entity.ChartParams;
import com.cyvivio.app.main.market.chart.entity.ChartSignalBinding;
import com.cyvivio.app.main.market.chart.widget.ChartPeriod;
import com.cyvivio.app.main.market.chart.widget.SimpleQuotationChartView;
import com.cyvivio.app.main.market.chart.widget.layer.CandleSeries;
import com.cyvivio.app.main.market.chart.widget.layer.CrossLineView;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.entity.BSTitle;
import com.cyvivio.app.main.market.quotation.entity.KlineDataSet;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.TickPush;
import com.cyvivio.app.main.market.quotation.entity.TrendData;
import com.cyvivio.app.main.market.util.SymbolListListener;
import com.cyvivio.app.main.market.util.TickPushListener;
import com.cyvivio.app.main.market.util.ValueListener;
import com.cyvivio.app.index.cache.IndexAccess;
import com.cyvivio.app.index.cache.IndexCacheUtils;
import com.cyvivio.app.index.cache.IndexThreadState;
import com.cyvivio.app.chart.bigchart.AxisLabelProvider;
import com.cyvivio.app.chart.bigchart.ChartPresenter;
import com.cyvivio.app.chart.bigchart.ChartViewCallback;
import com.cyvivio.app.chart.bigchart.StockBigChartManager;
import com.cyvivio.app.chart.bigchart.StockDataSource;
import com.cyvivio.app.stock.detail.chart.BaseDetailView;
import com.cyvivio.app.stock.detail.chart.CheckableGroup;
import com.cyvivio.app.stock.detail.chart.MinutePeriodPopup;
import com.cyvivio.app.stock.detail.chart.PanelFactory;
import com.cyvivio.app.stock.detail.chart.PlaceholderTickPage;
import com.cyvivio.app.stock.detail.chart.TickDataWrap;
import com.cyvivio.app.indicator.IndicatorUtils;
import com.cyvivio.app.market.handicap.TeletextBaseFragment;
import com.cyvivio.app.preference.PreferenceManager;
import com.cyvivio.app.preference.SelectionPreferences;
import com.cyvivio.app.stats.StatsReporter;
import com.cyvivio.app.widget.CustomBgTextView;
import com.cyvivio.app.widget.UnderlineTextView;
import com.cyvivio.app.widget.dialog.OptionPopup;

import dz.astock.shiji.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 股票图表 基类
 */
public abstract class AbstractChartFragment extends TeletextBaseFragment implements ChartViewCallback, ValueListener<Symbol>, TickPushListener, SymbolListListener, CandleSeries.CandleScrollListener, SimpleQuotationChartView.MinHeightChangeListener, AxisLabelProvider {
    /**
     * Static, so one throttle is shared by every chart fragment; logEvent only shows its K-line
     * error toast when isElapsed reports that the 2000 ms window has passed.
     */
    private static final Throttle minuteRefreshLimiter = new Throttle(2000L);
    public static final ThreadLocal<BSTitle> bsTitleHolder = new ThreadLocal<>();
    /**
     * Static and shared by all instances: switchChartType and initViews write it, and the
     * crosshair handler and onSymbols read it to choose which popup to fill.
     */
    protected static int currentChartId;
    /**
     * Keys are period button ids. The eight minute ids all map to K_MINUTES_SMALL, so only the id
     * tells one minute interval from another. After bindViews this is never null, but a lookup can
     * still return null, and each branch then falls back to a default period.
     */
    protected SparseArray<ChartPeriod> chartTypeMap;
    /**
     * Keyed by sub indicator name; the "OTHERS" entry, if present, serves every name that has no
     * entry of its own.
     */
    protected HashMap<String, ChartPeriod> subChartTypeMap;
    protected SimpleQuotationChartView quotationChartView = null;
    protected View trendMenuLayout = null, chartViewLayout, firstChildLayout;
    protected ViewGroup fiveDataLayout = null;
    protected View fiveDataDrawer = null;
    protected ImageView fiveDataDrawerIcon = null;
    protected ViewSwitcher chartSwitcher = null;
    protected TextView loadingText = null;
    /**
     * Built by PanelFactory in bindViews; receives tick pushes and symbol changes. When it is a
     * PlaceholderTickPage, initViews hides the drawer handle.
     */
    protected TickDataWrap chartDataHandler;
    /**
     * Recomputed in initViews from four market capabilities; it decides whether the depth panel
     * shows on time-share charts and whether the drawer handle stays when the panel is hidden.
     */
    protected boolean isSpecialMarket = true;
    /**
     * selectedMinuteLabel is the text of the chosen minute interval and preselects an item in
     * MinutePeriodPopup; subSkillName is the sub indicator name, used for the sub chart type and
     * sent as ChartParams.title.
     */
    protected String selectedMinuteLabel = null, subSkillName;
    /**
     * weight is sent as adjustPriceMode, and a fiveDataWidth of 0 means not yet measured.
     */
    protected int weight = 1, fiveDataWidth = 0, chartTypeId;
    /**
     * Holds the period buttons and their marks. Items added in initIndexButtons get positions 0 to
     * 4 in the order one day, five day, day, week, month, which match the menu positions stored by
     * switchChartType.
     */
    protected CheckableGroup indexMenuHelper;
    /**
     * Stays null until initViews runs, which is why refreshCurrentChart and onRefresh check it
     * first; onFragmentPause calls destroy on it.
     */
    protected StockBigChartManager chartDataRequester = null;
    protected UnderlineTextView minutesTextView, indexesTextView;
    /**
     * Carries no fields; it is sent as the "object" extra in startIndexDetail.
     */
    protected SerializableArgs chartParams = new SerializableArgs();
    /**
     * Reused buffer for getLocationOnScreen, so moving the crosshair does not allocate a new array
     * each time.
     */
    int[] screenLocation = new int[2];
    /**
     * Root view of whichever detail popup was shown last; the popup window is created around it.
     */
    View popupContentView;
    /**
     * Created on the first crosshair move and shared by the trend and K-line popups; onRelease
     * dismisses it and sets it to null, so the next touch builds a new window around the current
     * content view.
     */
    private PopupWindow chartPopupWindow;
    private BaseDetailView<TrendData> trendPopupView;
    private BaseDetailView<ChartSignalBinding> klinePopupView;
    /**
     * Time of the last candle scroll, in milliseconds; scheduleRefresh uses it to lengthen the
     * crosshair reset delay.
     */
    private long lastRefreshTime;

    @Override
    protected final void bindViews(View view) {
        // The maps are resolved before any view lookup because the chart setup below calls
        // getSubChartType, which reads subChartTypeMap.
        SparseArray<ChartPeriod> tempTypeMap = initActivity();
        // A subclass may return null from initActivity; an empty map keeps later get calls
        // returning null, so each period branch uses its default ChartPeriod.
        if (tempTypeMap == null)
            tempTypeMap = new SparseArray<>(0);
        chartTypeMap = tempTypeMap;
        HashMap<String, ChartPeriod> maps = createSubChartTypeMap();
        // A null or empty map from the subclass hook is replaced by the shared default map.
        if (maps == null || maps.size() == 0) {
            maps = getDefaultSubChartTypeMap();
        }
        subChartTypeMap = maps;

        quotationChartView = view.findViewById(R.id.chart_view_id);
        chartSwitcher = view.findViewById(R.id.chart_switcher);
        trendMenuLayout = view.findViewById(R.id.chart_trend_k_menu_layout_id);

        indexMenuHelper = new CheckableGroup();
        initIndexButtons(indexMenuHelper, view);

        View minutesLayout = view.findViewById(R.id.minutes_layout_id);
        this.minutesTextView = view.findViewById(R.id.minutes_id);
        if (minutesLayout != null && minutesTextView != null) {
            minutesTextView.setOnClickListener(v -> {
                // The popup width comes from the minutes layout's current width, passed through
                // IndicatorUtils.scaleFontSize at click time, so it follows the laid-out size.
                showMinutePicker(IndicatorUtils.scaleFontSize(minutesLayout.getWidth()));
            });

        }

        View indexesLayout = view.findViewById(R.id.indexes_layout_id);
        this.indexesTextView = view.findViewById(R.id.indexes_id);
        if (indexesLayout != null && indexesTextView != null) {
            indexesTextView.setOnClickListener(arg0 -> {
                onIndexesClicked();
            });
        }

        // Both tabs take the same underline gradient from theme attributes; each tab is optional
        // in the layout, hence the null checks.
        int gradientStart = ViewUtils.getThemeColor(getContext(), R.attr.underline_default_start);
        int gradientEnd = ViewUtils.getThemeColor(getContext(), R.attr.underline_default_end);
        if (minutesTextView != null) {
            minutesTextView.setGradientColors(gradientStart, gradientEnd);
        }
        if (indexesTextView != null) {
            indexesTextView.setGradientColors(gradientStart, gradientEnd);
        }

        this.fiveDataLayout = view.findViewById(R.id.chart_five_data_layout);
        this.fiveDataDrawerIcon = view.findViewById(R.id.chart_five_data_icon_drawer_id);
        this.fiveDataDrawer = view.findViewById(R.id.chart_five_data_drawer_id);
        // The layout must contain the drawer handle; unlike the tabs above, it is used without a
        // null check.
        fiveDataDrawer.setOnClickListener((view1) -> {
            toggleFiveDataDrawer();
        });

        this.loadingText = view.findViewById(R.id.chart_loading);
        this.chartViewLayout = view.findViewById(R.id.chart_view_layout_id);
        this.firstChildLayout = view.findViewById(R.id.switcher_first_child_id);

        { // 图表初始化
            // Grid lines: 5 vertical, 3 horizontal on the main chart and 2 on the sub chart.
            quotationChartView.setLongitudeNum(5);
            quotationChartView.setMainLatitudeNum(3);
            quotationChartView.setSubLatitudeNum(2);
            quotationChartView.setOnChangeMinimumHeightListener(this);
            // The sub chart starts with the type for subSkillName; getSubChartType falls back to
            // the "OTHERS" entry or a built default when the name has no entry.
            ChartPeriod chartType = getSubChartType(subSkillName);
            quotationChartView.setSubChartType(chartType);
            // Orientation 1 means landscape; the base getChartOrientation returns 0, so the chart
            // is in portrait unless a subclass overrides it.
            quotationChartView.setLandscapeState(getChartOrientation() == 1);
            quotationChartView.setOnCrossLineMoveListener(new CrossLineMoveHandler());
            quotationChartView.setOnCandleLineScrollListener(this);
            quotationChartView.requestDisallowInterceptTouchEvent(false);
            int dec;
            // In markets for which usesThreeDecimals is true, a stock with 2 decimals is drawn
            // with 3, while other decimal counts pass through: dec 2 gives 3, dec 3 stays 3, dec 4
            // stays 4. In other markets stock.dec is used as is.
            if (MarketUtils.usesThreeDecimals(stock.marketId)) {
                int decimal = stock.dec;
                dec = decimal == 2 ? decimal + 1 : decimal;
            } else {
                dec = stock.dec;
            }
            quotationChartView.setDec(dec);
        }

        { // 五档查看的图表Handler
            // The depth panel is created for fiveDataLayout, and the last close is set as its
            // price reference before createView draws it.
            chartDataHandler = new PanelFactory().create(activity, fiveDataLayout, stock, getChartOrientation());
            chartDataHandler.onPriceScale(stock.lastClose);
            chartDataHandler.createView();
        }

        // Hook called last, after every view above is bound; the base version does nothing.
        applyStatusBar(view);
    }

    protected SparseArray<ChartPeriod> initActivity() {
        // Default period map. Day, week, month and the two time-share ids get their own periods,
        // and every minute interval shares K_MINUTES_SMALL. The SparseArray grows past its initial
        // capacity of 10 to hold all 13 entries.
        SparseArray<ChartPeriod> tempTypeMap = new SparseArray<>(10);
        // 分时
        tempTypeMap.put(R.id.chart_one_day, ChartPeriod.ONE_DAY);
        tempTypeMap.put(R.id.chart_five_day, ChartPeriod.FIVE_DAY);
        tempTypeMap.put(R.id.chart_day_k, ChartPeriod.K_DAY_SMALL);
        tempTypeMap.put(R.id.chart_week_k, ChartPeriod.K_WEEK_SMALL);
        tempTypeMap.put(R.id.chart_month_k, ChartPeriod.K_MONTH_SMALL);
        tempTypeMap.put(R.id.chart_1minute_k, ChartPeriod.K_MINUTES_SMALL);
        tempTypeMap.put(R.id.chart_3minute_k, ChartPeriod.K_MINUTES_SMALL);
        tempTypeMap.put(R.id.chart_5minute_k, ChartPeriod.K_MINUTES_SMALL);
        tempTypeMap.put(R.id.chart_15minute_k, ChartPeriod.K_MINUTES_SMALL);
        tempTypeMap.put(R.id.chart_30minute_k, ChartPeriod.K_MINUTES_SMALL);
        tempTypeMap.put(R.id.chart_60minute_k, ChartPeriod.K_MINUTES_SMALL);
        tempTypeMap.put(R.id.chart_90minute_k, ChartPeriod.K_MINUTES_SMALL);
        tempTypeMap.put(R.id.chart_120minute_k, ChartPeriod.K_MINUTES_SMALL);
        return tempTypeMap;
    }

    /**
     * Subclass hook; an override returning null or an empty map makes bindViews use the default
     * map.
     */
    protected HashMap<String, ChartPeriod> createSubChartTypeMap() {
        return getDefaultSubChartTypeMap();
    }

    final protected HashMap<String, ChartPeriod> getDefaultSubChartTypeMap() {
        // Returns the static IndicatorUtils.SMALL_TYPES map itself, so entries taken from it, such
        // as the one getSubChartType relabels, are the shared objects in that map.
        return IndicatorUtils.SMALL_TYPES;
    }

    @Override
    public SimpleQuotationChartView getChartView() {
        return quotationChartView;
    }

    @Override
    protected void onShown(boolean withAnimation) {
        // When extraFlag is set, initViews has posted the first switch, so the flag is only
        // cleared here to avoid loading twice; on later shows the saved period is reapplied
        // through a posted switch.
        super.onShown(withAnimation);
        if (!extraFlag) {
            getHandler().post(() -> {
                switchChartType(getChartTypeId());
                PrintUtils.debugLogger.info("StockChartFragment", "onFragmentShown() ");
            });
        } else {
            extraFlag = false;
        }
    }

    @Override
    protected void restoreState(Bundle bundle) {
        // Reads back the sub indicator under "subSkill", the price adjustment under "weight"
        // (default 1) and the period under "type" (default day K).
        super.restoreState(bundle);

        // 恢复上次重建时保存的类型
        if (bundle != null) {
            subSkillName = bundle.getString("subSkill", null);
            weight = bundle.getInt("weight", 1);
            chartTypeId = bundle.getInt("type", R.id.chart_day_k);
        }

        // Without a saved name, the first indicator that IndexAccess reports as available becomes
        // the sub indicator.
        if (TextUtils.isEmpty(subSkillName)) {
            subSkillName = IndexAccess.getFirstAvailable(getContext());
        }
    }

    @Override
    protected void initViews() {
        final int marketId = stock.marketId;
        String code = stock.code;

        // Any one of the four market capabilities is enough to mark the market special.
        isSpecialMarket =
                MarketUtils.supportsFiveDayTrend(marketId) ||
                        MarketUtils.hasLevelTwoQuote(marketId) ||
                        MarketUtils.hasOrderQueue(marketId) ||
                        MarketUtils.hasAuctionQuote(marketId);
        chartDataRequester = new StockBigChartManager(activity, marketId, code, stock.tradeTimeId);
        // ChartPresenter sends loaded data back to this fragment through ChartViewCallback. The
        // cast on the next call requires the parent fragment to implement StockDataSource; any
        // other parent throws ClassCastException.
        chartDataRequester.setDataCallback(new ChartPresenter(stock, this));
        chartDataRequester.setQuoteSource((StockDataSource) getParentFragment());
        chartDataRequester.setSkillSource(this); // 图表页提供所选的主图和副图指标
        // The five-day button is hidden for markets without a five-day trend.
        indexMenuHelper.setGroupVisibility(R.id.chart_five_day, MarketUtils.supportsFiveDayTrend(marketId));

        // Posted so that it runs after layout. For a placeholder panel the drawer handle is made
        // invisible and toggleFiveDataDrawer runs once.
        getHandler().post(() -> {
            if (chartDataHandler instanceof PlaceholderTickPage) {
                fiveDataDrawer.setVisibility(View.INVISIBLE);
                toggleFiveDataDrawer();
            }
        });

        // A saved id that is not one of the 13 period ids becomes day K. The result is stored in
        // both the field and the static currentChartId, and the minute tab label is set from it.
        int defaultCheckId = normalizeChartId(PreferenceManager.getInstance().getSelectionPreferences().getDefaultCheckedCycleId());
        this.chartTypeId = defaultCheckId;
        currentChartId = defaultCheckId;
        updateChartTitle(defaultCheckId);

        // Posted, and gated on extraFlag, which onShown clears so the first display loads only
        // once.
        getHandler().post(() -> {
            if (extraFlag) {
                // 默认显示
                switchChartType(chartTypeId);
                PrintUtils.debugLogger.info("StockChartFragment", "initData()");
            }
        });
    }

    private ChartPeriod getSubChartType(String chartTypeName) {
        // A hit returns the map entry unchanged. On a miss the "OTHERS" entry, or a newly built
        // default, is relabelled with the requested name: "BRAR" with no entry of its own comes
        // back as the OTHERS type labelled "BRAR".
        ChartPeriod chartType = subChartTypeMap.get(chartTypeName);
        if (chartType == null) {
            chartType = subChartTypeMap.get("OTHERS");
            if (chartType == null) {
                chartType = createDefaultSubChartType(chartTypeName);
            }

            // setLabel changes the object held in the map, so the shared "OTHERS" entry keeps the
            // last name it was given.
            chartType.setLabel(chartTypeName);
        }

        return chartType;
    }

    protected ChartPeriod createDefaultSubChartType(String skill) {
        // The skill argument is not used; orientation 1 selects the landscape variant 1, and any
        // other value selects variant 0.
        int chartOrientation = getChartOrientation();
        return IndicatorUtils.getOthersType(chartOrientation != 1 ? 0 : 1);
    }

    protected void applySubChartType(String typeName) {
        // A switch on a String throws NullPointerException for null, so typeName must not be null.
        // Each named case sets the sub chart type and then asks the requester for that indicator's
        // data.
        switch (typeName) {
            // Volume, KDJ, MACD and RSI have their own refresh calls on the requester; the later
            // names go through loadNamedSkill with the same name.
            case "成交量":
                quotationChartView.setSubChartType(getSubChartType(typeName));
                chartDataRequester.refreshVolume();
                break;
            case "KDJ":
                quotationChartView.setSubChartType(getSubChartType(typeName));
                chartDataRequester.refreshKdj(true);
                break;
            case "MACD":
                quotationChartView.setSubChartType(getSubChartType(typeName));
                chartDataRequester.refreshMacd(true);
                break;
            case "RSI":
                quotationChartView.setSubChartType(getSubChartType(typeName));
                chartDataRequester.refreshRsi(true);
                break;
            case "三线出击":
                quotationChartView.setSubChartType(getSubChartType(typeName));
                chartDataRequester.loadNamedSkill("三线出击");
                break;
            case "主力吸筹":
                quotationChartView.setSubChartType(getSubChartType(typeName));
                chartDataRequester.loadNamedSkill("主力吸筹");
                break;
            case "主力出货":
                quotationChartView.setSubChartType(getSubChartType(typeName));
                chartDataRequester.loadNamedSkill("主力出货");
                break;
            case "庄家抬轿":
                quotationChartView.setSubChartType(getSubChartType(typeName));
                chartDataRequester.loadNamedSkill("庄家抬轿");
                break;
            case "趋势柱线":
                quotationChartView.setSubChartType(getSubChartType(typeName));
                chartDataRequester.loadNamedSkill("趋势柱线");
                break;
            case "KD":
                quotationChartView.setSubChartType(getSubChartType(typeName));
                chartDataRequester.loadNamedSkill("KD");
                break;
            case "ASI":
                quotationChartView.setSubChartType(getSubChartType(typeName));
                chartDataRequester.loadNamedSkill("ASI");
                break;
            case "PSY":
                quotationChartView.setSubChartType(getSubChartType(typeName));
                chartDataRequester.loadNamedSkill("PSY");
                break;
            case "CR":
                quotationChartView.setSubChartType(getSubChartType(typeName));
                chartDataRequester.loadNamedSkill("CR");
                break;

            case "VR":
                quotationChartView.setSubChartType(getSubChartType(typeName));
                chartDataRequester.loadNamedSkill("VR");
                break;

            case "BRAR":
                quotationChartView.setSubChartType(getSubChartType(typeName));
                chartDataRequester.loadNamedSkill("BRAR");
                break;

            default:
                // Any other name is drawn with the "OTHERS" type relabelled to that name and
                // loaded through refreshCustomIndicator. If the map has no "OTHERS" entry,
                // getSubChartType builds a default, labels it "OTHERS", and it is relabelled here.
                ChartPeriod chartType = getSubChartType("OTHERS");
                chartType.setLabel(typeName);
                quotationChartView.setSubChartType(chartType);
                chartDataRequester.refreshCustomIndicator(typeName);
                break;
        }
    }

    protected void reportKlineCycle(String cycle) {
        // The statistic is the localized title followed by the cycle text, for example the title
        // plus "日K".
        String title = ViewUtils.getString(getContext(), R.string.stat_detail_k_cycle);
        StatsReporter.sendStatistics(getContext(), title + cycle);
    }

    public void refreshCurrentChart() {
        // Reloads the saved period, the one read from preferences through getChartTypeId; an id
        // that matches no branch does nothing.
        PrintUtils.debugLogger.debug("chart", "onRefresh()");
        if (chartDataRequester != null) {
            int typeId = getChartTypeId();
            // The period is used only to size the request, through its point count in
            // createChartParams; the time-share branches below ignore it.
            ChartPeriod chartType = chartTypeMap.get(typeId);

            if (typeId == R.id.chart_one_day) {
                // 分时
                this.chartDataRequester.showIntradayTrend();
            } else if (typeId == R.id.chart_five_day) {
                // 五日
                this.chartDataRequester.showFiveDayTrend();
            } else if (typeId == R.id.chart_1minute_k) {
                // 1分钟
                if (chartType == null)
                    chartType = ChartPeriod.K_MINUTES_SMALL;
                // Period and timePeriod: 1 min → 1, 3 min → 4, 5 min → 2, 15 min → 5, 30 min → 6,
                // 60 min → 3, 90 min → 8, 120 min → 7, day → 10, week → 11, month → 20. Keep these
                // and the loaders in step with onRefresh and switchChartType.
                ChartParams params = createChartParams(1, chartType);
                this.chartDataRequester.loadOneMinuteKline(params);
            } else if (typeId == R.id.chart_3minute_k) {
                // 3分钟
                if (chartType == null)
                    chartType = ChartPeriod.K_MINUTES_SMALL;
                ChartParams params = createChartParams(4, chartType);
                this.chartDataRequester.loadThreeMinuteKline(params);
            } else if (typeId == R.id.chart_5minute_k) {
                // 5分钟
                if (chartType == null)
                    chartType = ChartPeriod.K_MINUTES_SMALL;
                ChartParams params = createChartParams(2, chartType);
                this.chartDataRequester.loadFiveMinuteKline(params);
            } else if (typeId == R.id.chart_15minute_k) {
                // 15分钟
                if (chartType == null)
                    chartType = ChartPeriod.K_MINUTES_SMALL;
                ChartParams params = createChartParams(5, chartType);
                this.chartDataRequester.loadFifteenMinuteKline(params);
            } else if (typeId == R.id.chart_30minute_k) {
                // 30分钟
                if (chartType == null)
                    chartType = ChartPeriod.K_MINUTES_SMALL;
                ChartParams params = createChartParams(6, chartType);
                this.chartDataRequester.loadThirtyMinuteKline(params);
            } else if (typeId == R.id.chart_60minute_k) {
                // 60分钟
                if (chartType == null)
                    chartType = ChartPeriod.K_MINUTES_SMALL;
                ChartParams params = createChartParams(3, chartType);
                this.chartDataRequester.loadSixtyMinuteKline(params);
            } else if (typeId == R.id.chart_90minute_k) {
                // 90分钟
                if (chartType == null)
                    chartType = ChartPeriod.K_MINUTES_SMALL;
                ChartParams targetParams = createChartParams(8, chartType);
                this.chartDataRequester.loadNinetyMinuteKline(targetParams);
            } else if (typeId == R.id.chart_120minute_k) {
                // 120分钟
                if (chartType == null)
                    chartType = ChartPeriod.K_MINUTES_SMALL;
                ChartParams targetParams = createChartParams(7, chartType);
                this.chartDataRequester.loadHundredTwentyMinuteKline(targetParams);
            } else if (typeId == R.id.chart_day_k) {
                // 日K
                if (chartType == null)
                    chartType = ChartPeriod.K_DAY_SMALL;
                ChartParams targetParams = createChartParams(10, chartType);
                this.chartDataRequester.loadDayKline(targetParams);
            } else if (typeId == R.id.chart_week_k) {
                // 周K
                if (chartType == null)
                    chartType = ChartPeriod.K_WEEK_SMALL;
                ChartParams targetParams = createChartParams(11, chartType);
                this.chartDataRequester.loadWeekKline(targetParams);
            } else if (typeId == R.id.chart_month_k) {
                // 月K
                if (chartType == null)
                    chartType = ChartPeriod.K_MONTH_SMALL;
                ChartParams targetParams = createChartParams(20, chartType);
                this.chartDataRequester.loadMonthKline(targetParams);
            }
        }
    }

    @Override
    public void onRefresh() {
        PrintUtils.debugLogger.debug("chart", "onRefresh()");
        if (chartDataRequester != null) {
            // This is the same dispatch as refreshCurrentChart, in a different branch order. The
            // id-to-timePeriod-to-loader pairs must stay identical in both methods.
            int typeId = getChartTypeId();
            // A null lookup is replaced per branch by the same defaults used in
            // refreshCurrentChart.
            ChartPeriod chartType = chartTypeMap.get(typeId);

            if (typeId == R.id.chart_one_day) {
                // 分时
                this.chartDataRequester.showIntradayTrend();
            } else if (typeId == R.id.chart_five_day) {
                // 五日
                this.chartDataRequester.showFiveDayTrend();
            } else if (typeId == R.id.chart_day_k) {
                // 日K

                if (chartType == null)
                    chartType = ChartPeriod.K_DAY_SMALL;
                ChartParams targetParams = createChartParams(10, chartType);
                this.chartDataRequester.loadDayKline(targetParams);
            } else if (typeId == R.id.chart_week_k) {
                // 周K
                if (chartType == null)
                    chartType = ChartPeriod.K_WEEK_SMALL;
                ChartParams targetParams = createChartParams(11, chartType);
                this.chartDataRequester.loadWeekKline(targetParams);
            } else if (typeId == R.id.chart_month_k) {
                // 月K
                if (chartType == null)
                    chartType = ChartPeriod.K_MONTH_SMALL;
                ChartParams targetParams = createChartParams(20, chartType);
                this.chartDataRequester.loadMonthKline(targetParams);
            } else if (typeId == R.id.chart_1minute_k) {
                // 1分钟
                if (chartType == null)
                    chartType = ChartPeriod.K_MINUTES_SMALL;
                ChartParams targetParams = createChartParams(1, chartType);
                this.chartDataRequester.loadOneMinuteKline(targetParams);
            } else if (typeId == R.id.chart_3minute_k) {
                // 3分钟
                if (chartType == null)
                    chartType = ChartPeriod.K_MINUTES_SMALL;
                ChartParams targetParams = createChartParams(4, chartType);
                this.chartDataRequester.loadThreeMinuteKline(targetParams);
            } else if (typeId == R.id.chart_5minute_k) {
                // 5分钟
                if (chartType == null)
                    chartType = ChartPeriod.K_MINUTES_SMALL;
                ChartParams targetParams = createChartParams(2, chartType);
                this.chartDataRequester.loadFiveMinuteKline(targetParams);
            } else if (typeId == R.id.chart_15minute_k) {
                // 15分钟
                if (chartType == null)
                    chartType = ChartPeriod.K_MINUTES_SMALL;
                ChartParams targetParams = createChartParams(5, chartType);
                this.chartDataRequester.loadFifteenMinuteKline(targetParams);
            } else if (typeId == R.id.chart_30minute_k) {
                // 30分钟
                if (chartType == null)
                    chartType = ChartPeriod.K_MINUTES_SMALL;
                ChartParams targetParams = createChartParams(6, chartType);
                this.chartDataRequester.loadThirtyMinuteKline(targetParams);
            } else if (typeId == R.id.chart_60minute_k) {
                // 60分钟
                if (chartType == null)
                    chartType = ChartPeriod.K_MINUTES_SMALL;
                ChartParams targetParams = createChartParams(3, chartType);
                this.chartDataRequester.loadSixtyMinuteKline(targetParams);
            } else if (typeId == R.id.chart_90minute_k) {
                // 90分钟
                if (chartType == null)
                    chartType = ChartPeriod.K_MINUTES_SMALL;
                ChartParams targetParams = createChartParams(8, chartType);
                this.chartDataRequester.loadNinetyMinuteKline(targetParams);
            } else if (typeId == R.id.chart_120minute_k) {
                // 120分钟
                if (chartType == null)
                    chartType = ChartPeriod.K_MINUTES_SMALL;
                ChartParams targetParams = createChartParams(7, chartType);
                this.chartDataRequester.loadHundredTwentyMinuteKline(targetParams);
            }
        }
    }

    @Override
    public void onKlineShown() {
        // Clears the flag that makes onSymbols skip pushes, so live updates start once a K-line
        // chart has been shown.
        OptionalStockUtil.setLocalFlag(false);
    }

    protected void updateChartTitle(int chartId) {
        // Minute ids get their own label and a highlighted tab. Any other id gets the generic
        // minute label, and the tab colour is left as it was, because this method only ever
        // highlights.
        String minuteName = getResString(R.string.chart_minute);
        if (chartId == R.id.chart_1minute_k) {
            minuteName = getResString(R.string.chart_1minute2);
        } else if (chartId == R.id.chart_3minute_k) {
            minuteName = getResString(R.string.chart_3minute2);
        } else if (chartId == R.id.chart_5minute_k) {
            minuteName = getResString(R.string.chart_5minute2);
        } else if (chartId == R.id.chart_15minute_k) {
            minuteName = getResString(R.string.chart_15minute2);
        } else if (chartId == R.id.chart_30minute_k) {
            minuteName = getResString(R.string.chart_30minute2);
        } else if (chartId == R.id.chart_60minute_k) {
            minuteName = getResString(R.string.chart_60minute2);
        } else if (chartId == R.id.chart_90minute_k) {
            minuteName = getResString(R.string.chart_90minute2);
        } else if (chartId == R.id.chart_120minute_k) {
            minuteName = getResString(R.string.chart_120minute2);
        }

        selectedMinuteLabel = minuteName;
        if (minutesTextView != null) {
            minutesTextView.setText(minuteName);
            // The generic label is compared as a resolved string, so only minute periods reach
            // highlightMinuteTab.
            if (!minuteName.equals(getResString(R.string.chart_minute))) {
                highlightMinuteTab();
            }
        }
    }

    protected void onChartTypeSelected(int selectedChartId) {
        // The group selection is updated first. A minute id then puts its own label on the tab and
        // highlights it; any other id restores the generic label and removes the highlight.
        indexMenuHelper.selectById(selectedChartId);
        if (minutesTextView != null &&
                (selectedChartId == R.id.chart_1minute_k ||
                        selectedChartId == R.id.chart_3minute_k ||
                        selectedChartId == R.id.chart_5minute_k ||
                        selectedChartId == R.id.chart_15minute_k ||
                        selectedChartId == R.id.chart_30minute_k ||
                        selectedChartId == R.id.chart_60minute_k ||
                        selectedChartId == R.id.chart_90minute_k ||
                        selectedChartId == R.id.chart_120minute_k)) {
            if (selectedChartId == R.id.chart_1minute_k) {
                this.selectedMinuteLabel = ViewUtils.getString(getContext(), R.string.chart_1minute2);
            } else if (selectedChartId == R.id.chart_3minute_k) {
                this.selectedMinuteLabel = ViewUtils.getString(getContext(), R.string.chart_3minute2);
            } else if (selectedChartId == R.id.chart_5minute_k) {
                this.selectedMinuteLabel = ViewUtils.getString(getContext(), R.string.chart_5minute2);
            } else if (selectedChartId == R.id.chart_15minute_k) {
                this.selectedMinuteLabel = ViewUtils.getString(getContext(), R.string.chart_15minute2);
            } else if (selectedChartId == R.id.chart_30minute_k) {
                this.selectedMinuteLabel = ViewUtils.getString(getContext(), R.string.chart_30minute2);
            } else if (selectedChartId == R.id.chart_60minute_k) {
                this.selectedMinuteLabel = ViewUtils.getString(getContext(), R.string.chart_60minute2);
            } else if (selectedChartId == R.id.chart_90minute_k) {
                this.selectedMinuteLabel = ViewUtils.getString(getContext(), R.string.chart_90minute2);
            } else {
                selectedMinuteLabel = ViewUtils.getString(getContext(), R.string.chart_120minute2);
            }
            this.minutesTextView.setText(selectedMinuteLabel);

            highlightMinuteTab();
        } else if (minutesTextView != null) {
            this.minutesTextView.setText(R.string.chart_minute);

            unhighlightMinuteTab();
        }
    }

    /**
     * 切换图表的类型：分时/五日/日k/周k/月k/1分/3分/5分/15分k/30分k/60分k/90分k/120分k
     */
    protected void switchChartType(int newTypeId) {
        // Set first so that crosshair moves during the load already pick the right popup.
        currentChartId = newTypeId;
        // The loading text is reset and made unclickable; each branch below then hides it once the
        // chart is switched.
        loadingText.setText(IndicatorUtils.getStringById(R.string.loading_data_in_child));
        loadingText.setClickable(false);

        ChartPeriod chartType = chartTypeMap.get(newTypeId);

        SelectionPreferences preferences = PreferenceManager.getInstance().getSelectionPreferences();
        // Starts as the saved menu position and is overwritten by each branch: 0 one day, 1 five
        // day, 2 day, 3 week, 4 month, 5 to 12 the minute intervals from 1 to 120. An id that
        // matches no branch keeps the old position but is still saved as the checked id.
        int menuAction = preferences.getDefaultCheckedPosition();
        if (newTypeId == R.id.chart_five_day || newTypeId == R.id.chart_one_day) {
            // animateFiveDataDrawer narrows the drawer whenever its measured width is at least
            // fiveDataWidth, so this animates from fiveDataWidth down to 0. Before the width is
            // first recorded fiveDataWidth is 0, and the animation then runs from 0 to 0.
            if (newTypeId == R.id.chart_five_day && fiveDataLayout.getMeasuredWidth() >= fiveDataWidth) {
                animateFiveDataDrawer();
            }
            menuAction = switchTimeShareChart(newTypeId);
        } else if (newTypeId == R.id.chart_day_k) {
            this.chartTypeId = newTypeId;
            // Day, week and month remove the minute tab highlight; the minute branches below do
            // not change it here.
            menuAction = 2;
            if (chartType == null)
                chartType = ChartPeriod.K_DAY_SMALL;

            unhighlightMinuteTab();
            showKlineChart(chartType, "日K");

            // The timePeriod value and the loader called for each period must match
            // refreshCurrentChart and onRefresh. For day K that is 10 with
            // loadDayKline.
            ChartParams targetParams = createChartParams(10, chartType);
            this.chartDataRequester.loadDayKline(targetParams);
            onChartTypeChanged(newTypeId);
        } else if (newTypeId == R.id.chart_week_k) {
            this.chartTypeId = newTypeId;
            menuAction = 3;
            if (chartType == null)
                chartType = ChartPeriod.K_WEEK_SMALL;
            unhighlightMinuteTab();
            showKlineChart(chartType, "周K");
            ChartParams targetParams = createChartParams(11, chartType);
            this.chartDataRequester.loadWeekKline(targetParams);

            onChartTypeChanged(newTypeId);
        } else if (newTypeId == R.id.chart_month_k) {
            chartTypeId = newTypeId;
            menuAction = 4;

            if (chartType == null)
                chartType = ChartPeriod.K_MONTH_SMALL;
            unhighlightMinuteTab();
            showKlineChart(chartType, "月K");
            ChartParams targetParams = createChartParams(20, chartType);
            this.chartDataRequester.loadMonthKline(targetParams);

            onChartTypeChanged(newTypeId);
        } else if (newTypeId == R.id.chart_1minute_k || newTypeId == 0) {
            chartTypeId = newTypeId;
            menuAction = 5;
            if (chartType == null)
                chartType = ChartPeriod.K_MINUTES_SMALL;
            showKlineChart(chartType, "1分钟");
            ChartParams targetParams = createChartParams(1, chartType);
            this.chartDataRequester.loadOneMinuteKline(targetParams);

            onChartTypeChanged(newTypeId);
        } else if (newTypeId == R.id.chart_3minute_k || newTypeId == 4) {
            chartTypeId = newTypeId;
            menuAction = 6;
            if (chartType == null)
                chartType = ChartPeriod.K_MINUTES_SMALL;
            showKlineChart(chartType, "3分钟");
            ChartParams targetParams = createChartParams(4, chartType);
            this.chartDataRequester.loadThreeMinuteKline(targetParams);

            onChartTypeChanged(newTypeId);
        } else if (newTypeId == R.id.chart_5minute_k || newTypeId == 1) {
            chartTypeId = newTypeId;
            menuAction = 7;
            if (chartType == null)
                chartType = ChartPeriod.K_MINUTES_SMALL;
            showKlineChart(chartType, "5分钟");

            ChartParams targetParams = createChartParams(2, chartType);
            chartDataRequester.loadFiveMinuteKline(targetParams);

            onChartTypeChanged(newTypeId);
        } else if (newTypeId == R.id.chart_15minute_k || newTypeId == 2) {
            chartTypeId = newTypeId;
            menuAction = 8;
            if (chartType == null)
                chartType = ChartPeriod.K_MINUTES_SMALL;
            showKlineChart(chartType, "15分钟");

            ChartParams targetParams = createChartParams(5, chartType);
            chartDataRequester.loadFifteenMinuteKline(targetParams);

            onChartTypeChanged(newTypeId);
        } else if (newTypeId == R.id.chart_30minute_k) {
            menuAction = 9;
            chartTypeId = newTypeId;
            if (chartType == null)
                chartType = ChartPeriod.K_MINUTES_SMALL;
            showKlineChart(chartType, "30分钟");

            ChartParams targetParams = createChartParams(6, chartType);
            chartDataRequester.loadThirtyMinuteKline(targetParams);

            onChartTypeChanged(newTypeId);
        } else if (newTypeId == R.id.chart_60minute_k || newTypeId == 3) {
            menuAction = 10;
            this.chartTypeId = newTypeId;
            if (chartType == null)
                chartType = ChartPeriod.K_MINUTES_SMALL;
            showKlineChart(chartType, "60分钟");

            ChartParams targetParams = createChartParams(3, chartType);
            chartDataRequester.loadSixtyMinuteKline(targetParams);

            onChartTypeChanged(newTypeId);
        } else if (newTypeId == R.id.chart_90minute_k) {
            menuAction = 11;
            this.chartTypeId = newTypeId;
            if (chartType == null)
                chartType = ChartPeriod.K_MINUTES_SMALL;
            showKlineChart(chartType, "90分钟");

            ChartParams targetParams = createChartParams(8, chartType);
            chartDataRequester.loadNinetyMinuteKline(targetParams);

            onChartTypeChanged(newTypeId);
        } else if (newTypeId == R.id.chart_120minute_k) {
            menuAction = 12;
            chartTypeId = newTypeId;
            if (chartType == null)
                chartType = ChartPeriod.K_MINUTES_SMALL;
            showKlineChart(chartType, "120分钟");

            ChartParams targetParams = createChartParams(7, chartType);
            chartDataRequester.loadHundredTwentyMinuteKline(targetParams);

            onChartTypeChanged(newTypeId);
        }

        // Preferences are written and saved only when the id changes, so choosing the current
        // period again costs no disk write.
        if (preferences.getDefaultCheckedCycleId() != newTypeId) {
            preferences.setDefaultCheckedCycleId(newTypeId);
            preferences.setDefaultCheckedPosition(menuAction);
            preferences.save(getContext());
        }

        // The button checked afterwards follows the saved id, not the menu position.
        indexMenuHelper.selectById(preferences.getDefaultCheckedCycleId());
    }

    private void onChartTypeChanged(int chartId) {
        // 竖屏下选择了分钟K线之后，默认就不去勾选指标了
        if (getChartOrientation() == 0) {
            if (chartId == R.id.chart_day_k || chartId == R.id.chart_week_k || chartId == R.id.chart_month_k) {
            } else {
                indexMenuHelper.setCheckedIndex(-1);
            }
        }

        // Every K-line period ends with zoom and pan turned on.
        unlockChartInteraction(chartId);
    }

    /**
     * Returns the menu position, 0 for one day and 1 for five day. The request is sent before the
     * view changes mode, and zoom and pan are turned off at the end.
     */
    private int switchTimeShareChart(int typeId) {
        loadingText.setVisibility(View.GONE);
        chartSwitcher.setDisplayedChild(0);
        unhighlightMinuteTab();

        // 切换图表类型
        int marketId = this.stock == null ? 0 : this.stock.marketId;

        ChartPeriod chartType;
        int menuAction;

        if (typeId == R.id.chart_one_day) {
            chartDataRequester.showIntradayTrend();
            menuAction = 0;
            chartType = getChartTypeFor(marketId, true);
        } else {
            chartDataRequester.showFiveDayTrend();
            menuAction = 1;
            chartType = getChartTypeFor(marketId, false);
        }

        // The depth panel shows only for special markets; both flags are the same, so a hidden
        // panel keeps its drawer handle only in a special market.
        setFiveDataVisibility(isSpecialMarket, isSpecialMarket);

        quotationChartView.switchToTrend();
        quotationChartView.setGlobalChartType(chartType);
        // The index selector is turned off in landscape (1) and dismissed in every case.
        quotationChartView.setIndexSelectorEnabled(getChartOrientation() != 1);
        quotationChartView.dismissIndexSelector();

        this.chartTypeId = typeId;
        lockChartInteraction(typeId);
        return menuAction;
    }

    private ChartPeriod getChartTypeFor(int marketId, boolean oneDay) {
        // Hong Kong is checked before US; every other market uses the generic one-day and five-day
        // periods.
        return MarketUtils.isHkMarket(marketId) ? (oneDay ? ChartPeriod.HK_ONE_DAY : ChartPeriod.HK_FIVE_DAY)
                : MarketUtils.isUsMarket(marketId) ? (oneDay ? ChartPeriod.US_ONE_DAY : ChartPeriod.US_FIVE_DAY)
                : (oneDay ? ChartPeriod.ONE_DAY : ChartPeriod.FIVE_DAY);
    }

    /**
     * chartType must not be null, because its point count sizes the request; every caller replaces
     * a null lookup with a default first.
     */
    private ChartParams createChartParams(int timePeriod, ChartPeriod chartType) {
        ChartParams params = new ChartParams();
        params.visible = true;
        // Fixed time type 2 for every K-line request.
        params.timeType = 2;
        // Both fields carry the server time.
        params.beginTime = getServerTime();
        params.endTime = getServerTime();

        // The sub indicator name is sent as the title, and weight as the price adjustment mode.
        params.title = subSkillName;
        params.adjustPriceMode = weight;
        params.timePeriod = timePeriod;
        // count is four times the period's point count. For example, a count of 60 gives 240.
        params.count = chartType.getPointCount() * 4;

        {
            // Both indicator lists are passed through IndexCacheUtils.filterExisting before they
            // are sent.
            List<String> subSkills = quotationChartView.getSkillListOnly();
            subSkills = IndexCacheUtils.filterExisting(getContext(), subSkills);
            params.mainLines = subSkills;
        }
        {
            List<String> mainSkills = quotationChartView.getMainSkillListOnly();
            mainSkills = IndexCacheUtils.filterExisting(getContext(), mainSkills);
            params.subLines = mainSkills;
        }
        return params;
    }

    private void showKlineChart(ChartPeriod chartType, String cycle) {
        // Hides the loading text, shows the chart page, hides both the depth panel and its drawer,
        // switches the view to K-line mode with the current sub types, then reports the cycle.
        loadingText.setVisibility(View.GONE);
        chartSwitcher.setDisplayedChild(0);
        setFiveDataVisibility(false, false);
        quotationChartView.switchToKline();
        quotationChartView.setGlobalChartType(chartType);
        quotationChartView.updateSubChartTypes(subChartTypeMap);
        quotationChartView.setIndexSelectorEnabled(getChartOrientation() != 1);
        quotationChartView.dismissIndexSelector();
        PrintUtils.debugLogger.info("AbstractChartFragment", "执行setKlineDataBefore() code=" + stock.code);
        reportKlineCycle(cycle);
    }

    /**
     * 五档的默认宽度
     */
    private int getFiveDataDefaultWidth() {
        // 90 dp in portrait (0) and 126 dp otherwise, converted to pixels.
        int orientation = getChartOrientation();
        int dpWidth = orientation == 0 ? 90 : 126;
        return IndicatorUtils.dipToPx(dpWidth);
    }

    private String getServerTime() {
        return IndicatorUtils.getServerTime();
    }

    @Override
    protected void onFragmentPause() {
        // Stops the K-line animation, unregisters the indicator parameter receiver, then destroys
        // the requester.
        super.onFragmentPause();
        this.quotationChartView.stopKlineAnimation();
        chartDataRequester.getIndexParamReceiver().unregisterLocalReceiver();
        chartDataRequester.destroy();
    }

    protected void lockChartInteraction(int typeId) {
        // Time-share charts stay touchable so the crosshair works, but cannot be zoomed or panned.
        // typeId is not used by the base version; it is passed for overrides.
        quotationChartView.setToucheAble(true);
        quotationChartView.setZoomable(false);
        quotationChartView.setMovable(false);
    }

    protected void unlockChartInteraction(int typeId) {
        // K-line charts allow touch, zoom and pan. typeId is passed for overrides.
        quotationChartView.setToucheAble(true);
        quotationChartView.setZoomable(true);
        quotationChartView.setMovable(true);
    }

    @Override
    public void onInitListeners() {
        super.onInitListeners();
        // Registers the scroll listener again, as bindViews also does.
        this.quotationChartView.setOnCandleLineScrollListener(this);
    }

    @Override
    public void onTrendPrepared() {
        // Posted through the fragment's handler so the view changes run on the handler's thread,
        // whatever thread calls this.
        getHandler().post(() -> {
            quotationChartView.setVisibility(View.VISIBLE);
            chartSwitcher.setDisplayedChild(0);
            loadingText.setVisibility(View.GONE);
        });
    }

    @Override
    public void onCandleLineScroll() {
        // Stamps the scroll time for scheduleRefresh, then redraws at once; the reload request is
        // posted so it reads the visible range after the redraw.
        this.lastRefreshTime = System.currentTimeMillis();
        quotationChartView.refreshKline();

        getHandler().post(() -> {
            int[] indexAndCount = quotationChartView.getDrawCandleIndexAndScreenCount();
            // The view gives the first drawn candle index and the number of candles on screen;
            // when it returns null, -1 and -1 are sent instead.
            if (indexAndCount != null) {
                // 请求副图数据
                chartDataRequester.reloadKlines(indexAndCount[0],
                        indexAndCount[1],
                        this.subSkillName,
                        null,
                        quotationChartView.getSkillListOnly());
            } else {
                chartDataRequester.reloadKlines(-1, -1, this.subSkillName, null, quotationChartView.getSkillListOnly());
            }
        });
    }

    @Override
    public int getChartTypeId() {
        // Returns the saved id, which every instance shares through preferences, not the
        // chartTypeId field.
        return PreferenceManager.getInstance().getSelectionPreferences().getDefaultCheckedCycleId();
    }

    /**
     * 延时重置K线十字线，刚滑动过时延时更长
     */
    private void scheduleRefresh() {
        // Resets the crosshair after a delay: 1000 ms when a scroll happened less than 500 ms ago,
        // otherwise 300 ms. A scroll 200 ms ago gives 1000 ms, and one 800 ms ago gives 300 ms.
        long delay;
        {
            long timeDelta = System.currentTimeMillis() - lastRefreshTime;
            delay = timeDelta < 500L ? 1000L : 300L;
        }

        getHandler().postDelayed(() -> quotationChartView.resetKlineCrossLine()
                , delay);
    }

    @Override
    public void onRefreshed() {
        // The "no more data" toast appears 1200 ms after the callback.
        getHandler().postDelayed(() -> ToastUtils.showResourceToast(getContext(), R.string.loading_no_more)
                , 1200L);
    }

    @Override
    public void onMinimumHeightChanged(int height) {
        // The loading text takes the chart's minimum height, so the placeholder fills the same
        // space as the chart.
        ViewGroup.LayoutParams layoutParams = loadingText.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = height;
            loadingText.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onTicks(List<TickPush> ticks) {
        // Ticks go to the depth panel through post; the list is handed over as received.
        if (this.chartDataHandler != null) {
            post(() -> {
                this.chartDataHandler.onTickPush(ticks);
            });
        }
    }

    private void setFiveDataVisibility(boolean visible, boolean stickVisible) {
        // A market that hides depth in portrait is sent down the hidden path, keeping the same
        // stickVisible flag.
        if (visible) {
            if (MarketUtils.hidesDepthInPortrait(stock.marketId)
                    && getChartOrientation() == 0) {
                setFiveDataVisibility(false, stickVisible);
            } else {
                // When the panel is shown, the drawer handle is made invisible and the panel
                // redraws through createView.
                this.fiveDataLayout.setVisibility(View.VISIBLE);
                this.fiveDataDrawer.setVisibility(View.INVISIBLE);
                chartDataHandler.createView();
            }
        } else {
            // When the panel is hidden, the handle stays only in a special market with
            // stickVisible set. For example, a special market in portrait whose depth is hidden
            // keeps the handle, while a K-line switch, which passes false, removes it.
            if (!isSpecialMarket || !stickVisible) {
                fiveDataDrawer.setVisibility(View.GONE);
            }
            fiveDataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 引发状态改变的事件
     */
    @Override
    public void logEvent(int eventType, String reason, Object payload) {
        // Every event stops candle scrolling and schedules a crosshair reset, whatever its
        // payload.
        quotationChartView.disableCandleScroll();

        scheduleRefresh();

        // The toast is only for K-line data payloads, and at most once per 2000 ms window across
        // all instances.
        if (payload instanceof KlineDataSet && minuteRefreshLimiter.isElapsed()) {
            int resourceId = OptionalStockUtil.getErrorMessageRes(eventType);
            String message = ViewUtils.getString(getContext(), resourceId);

            String prefix;
            // The prefix uses traditional characters when the custom locale flag is on.
            if (ThemeUtil.isCustomLocaleEnabled(getContext())) {
                prefix = "K線：";
            } else {
                prefix = "K线：";
            }

            // For non-recoverable errors a supplied reason replaces the resource message; every
            // other error uses the resource message.
            if (OptionalStockUtil.isNonRecoverableError(eventType)) {
                if (!TextUtils.isEmpty(reason)) {
                    String text = prefix + reason;
                    this.showToast(text);
                } else {
                    String text = prefix + message;
                    this.showToast(text);
                }
            } else {
                this.showToast(prefix + message);
            }
        }
    }


    @Override
    public void onSymbols(List<Symbol> symbols) {
        try {
            // One Symbol is reused for the whole batch: clean resets it for each item, and market
            // and code are set from this stock so isSameAs matches only pushes for the displayed
            // stock.
            Symbol temp = new Symbol();

            for (Symbol item : symbols) {
                temp.clean();
                temp.market = this.stock.marketId;
                temp.code = this.stock.code;

                // While the local flag is set, pushes are not applied; if OptionalStockUtil is
                // also not ready, the requester's queued pushes are cleared. onKlineShown clears
                // the flag.
                if (OptionalStockUtil.isLocalFlag()) {
                    if (!OptionalStockUtil.isReady()) {
                        chartDataRequester.clearPushMessages();
                    }
                } else {
                    if (temp.isSameAs(item)) {
                        temp.copyPush(item);
                        // The visible range is read before dispatch and passed along, so the
                        // requester can tell whether the updated candle is on screen.
                        int[] indexAndCount = quotationChartView.getDrawCandleIndexAndScreenCount();
                        int typeId = getChartTypeId();

                        // Decided by the saved period. No branch exists for five day, week or
                        // month, so pushes for those periods change nothing here.
                        if (R.id.chart_one_day == typeId) {
                            quotationChartView.loadPriceForSymbol(temp);
                            // Refreshes the trend popup at the last crosshair index;
                            // updateTrendPopup checks for a null view inside its posted task.
                            updateTrendPopup(trendPopupView, pendingCandleIndex);
                        } else if (R.id.chart_day_k == typeId) {
                            // One day in milliseconds, used both as the data period and as the
                            // candle length.
                            final long timePeroid = 86400000L/*一天*/;
                            chartDataRequester.onPushUpdate(temp, timePeroid, timePeroid, indexAndCount);

                            updateKlinePopup(klinePopupView, pendingCandleIndex, currentChartId);
                        } else if (R.id.chart_1minute_k == typeId) {
                            final long timePeroid = 60000L/*一分钟*/;
                            chartDataRequester.onPushUpdate(temp, timePeroid, timePeroid, indexAndCount);

                            updateKlinePopup(klinePopupView, pendingCandleIndex, currentChartId);
                        } else if (R.id.chart_3minute_k == typeId) {
                            // Minute periods send a 1-minute market period with the candle length
                            // as the second value; for 3 minutes that is 60000 and 180000 ms.
                            final long marketPeriod = 60000L;
                            final long timePeroid = 3 * 60000L/*三分钟*/;
                            chartDataRequester.onPushUpdate(temp, marketPeriod, timePeroid, indexAndCount);

                            updateKlinePopup(klinePopupView, pendingCandleIndex, currentChartId);
                        } else if (R.id.chart_5minute_k == typeId) {
                            final long marketPeriod = 60000L;
                            final long timePeroid = 5 * 60000L/*五分钟*/;
                            chartDataRequester.onPushUpdate(temp, marketPeriod, timePeroid, indexAndCount);

                            updateKlinePopup(klinePopupView, pendingCandleIndex, currentChartId);
                        } else if (R.id.chart_15minute_k == typeId) {
                            // 15 minutes gives 60000 and 900000 ms.
                            final long marketPeriod = 60000L;
                            final long timePeroid = 15 * 60000L/*十五分钟*/;
                            chartDataRequester.onPushUpdate(temp, marketPeriod, timePeroid, indexAndCount);

                            updateKlinePopup(klinePopupView, pendingCandleIndex, currentChartId);
                        } else if (R.id.chart_30minute_k == typeId) {
                            final long marketPeriod = 60000L;
                            final long timePeroid = 30 * 60000L/*三十分钟*/;
                            chartDataRequester.onPushUpdate(temp, marketPeriod, timePeroid, indexAndCount);

                            updateKlinePopup(klinePopupView, pendingCandleIndex, currentChartId);
                        } else if (R.id.chart_60minute_k == typeId) {
                            final long marketPeriod = 60000L;
                            final long timePeroid = 60 * 60000L/*六十分钟*/;
                            chartDataRequester.onPushUpdate(temp, marketPeriod, timePeroid, indexAndCount);

                            updateKlinePopup(klinePopupView, pendingCandleIndex, currentChartId);
                        } else if (R.id.chart_90minute_k == typeId) {
                            final long marketPeriod = 60000L;
                            final long timePeroid = 90 * 60000L/*九十分钟*/;
                            chartDataRequester.onPushUpdate(temp, marketPeriod, timePeroid, indexAndCount);

                            updateKlinePopup(klinePopupView, pendingCandleIndex, currentChartId);
                        } else if (R.id.chart_120minute_k == typeId) {
                            final long marketPeriod = 60000L/*一分钟*/;
                            // 120 minutes gives 60000 and 7200000 ms.
                            final long timePeroid = 120 * 60000L/*一百二十分钟*/;
                            chartDataRequester.onPushUpdate(temp, marketPeriod, timePeroid, indexAndCount);

                            updateKlinePopup(klinePopupView, pendingCandleIndex, currentChartId);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from a push is logged here and not passed back to the caller of
            // onSymbols.
            PrintUtils.errorLogger.log("K线分时图推送异常，原因：" + e.toString(), e);
        }
    }

    @Override
    public void logEvent(int eventType, String category, Object... varargs) {
        // Only event type 1 schedules a crosshair reset; every other type is ignored.
        if (eventType == 1) {
            scheduleRefresh();
        }
    }

    boolean toggleMainSkill(String skill, boolean fromPicker, boolean thirdConfirm) {
        // isSubOnlyMode decides which list is used below: the main-only list when true, the full
        // main list otherwise.
        boolean sub = isSubOnlyMode();

        // Picker path without confirmation: when main-only skills exist or sub-only mode is on,
        // the skill is toggled in that list and the result is true in both cases, since the list
        // holds at least the added skill. Otherwise nothing changes and the result says whether
        // the full main list is non-empty.
        if (fromPicker && !thirdConfirm) {
            List<String> mainSkillOnly = quotationChartView.getMainSkillListOnly();

            int size = mainSkillOnly.size();
            if (size != 0 || sub) {
                if (mainSkillOnly.contains(skill)) {
                    boolean visibility = false;
                    quotationChartView.removeDefaultIndex(skill, visibility);
                    chartDataRequester.removeSubSkill(skill);
                    mainSkillOnly.remove(skill);
                    return true;
                } else {
                    quotationChartView.addDefaultIndex(skill, false);
                    mainSkillOnly.add(skill);
                }

                return mainSkillOnly.size() == 0 ? false : true;
            } else {
                List<String> mainSkills = quotationChartView.getMainSkillList();
                return mainSkills.size() == 0 ? false : true;
            }
        }

        List<String> allSkiils = sub ?
                quotationChartView.getMainSkillListOnly()
                : quotationChartView.getMainSkillList();
        int size = allSkiils.size();
        boolean contains = allSkiils.contains(skill);

        // At most 3 main indicators: with [MA, BOLL, EXPMA] shown, adding SAR returns false, with
        // a toast only when the call did not come from the picker.
        if (size == 3 && !contains) {
            if (!fromPicker) {
                ToastUtils.showResourceToast(getContext(), R.string.chart_max_main_skill_tips);
            }
            return false;
        } else {
            boolean visibility;

            // A listed skill is removed from both the view and the requester; an unlisted one is
            // added with the confirmation flag, and true is returned either way.
            if (contains) {
                visibility = false;
                quotationChartView.removeDefaultIndex(skill, thirdConfirm);
                chartDataRequester.removeSubSkill(skill);
            } else {
                quotationChartView.addDefaultIndex(skill, thirdConfirm);
            }
            return true;
        }
    }

    /**
     * Hook for a chosen minute period. Group clicks call it after switchChartType, and the minute
     * picker calls it before.
     */
    protected void onMinuteChartSelected(int typeId) {

    }

    protected int getChartOrientation() {
        // 0 is portrait and 1 landscape, going by how the callers test it; subclasses override
        // this.
        return 0;
    }

    /**
     * Called after the five base items are added and before the click listener is set, so a
     * subclass can add its own items here.
     */
    protected void onIndexMenuCreated(CheckableGroup group,View menuView){

    }

    protected void applyStatusBar(View view) {

    }

    private void initIndexButtons(CheckableGroup group, View view) {
        RadioButton oneDayButton = view.findViewById(R.id.chart_one_day);
        RadioButton dayKButton = view.findViewById(R.id.chart_day_k);
        RadioButton weekKButton = view.findViewById(R.id.chart_week_k);
        RadioButton monthKButton = view.findViewById(R.id.chart_month_k);
        CustomBgTextView oneDayMark = view.findViewById(R.id.chart_one_day_mark);
        CustomBgTextView dayKMark = view.findViewById(R.id.chart_day_k_mark);
        CustomBgTextView weekKMark = view.findViewById(R.id.chart_week_k_mark);
        CustomBgTextView monthKMark = view.findViewById(R.id.chart_month_k_mark);
        // Items are added in the order one day, five day, day, week, month, so their positions 0
        // to 4 match the menu positions stored by switchChartType.
        group.addItem(oneDayButton, oneDayMark);
        // Position 1, as switchChartType numbers the menu; setGroupVisibility looks it up here.
        group.addItem(view.findViewById(R.id.chart_five_day), view.findViewById(R.id.chart_five_day_mark));
        group.addItem(dayKButton, dayKMark);
        group.addItem(weekKButton, weekKMark);
        group.addItem(monthKButton, monthKMark);
        onIndexMenuCreated(group, view);
        group.setClickListener(button -> {
            try {
                // A non-RadioButton item fails the cast, and the label falls back to the trend
                // string.
                selectedMinuteLabel = ((RadioButton) button).getText().toString();
            } catch (Exception e) {
                selectedMinuteLabel = IndicatorUtils.getStringById(R.string.chart_trend);
            }
            switchChartType(button.getId());
            onMinuteChartSelected(button.getId());
            if (minutesTextView != null) {
                // After a group click the minute tab shows the generic label again, because the
                // new period comes from the group.
                minutesTextView.setText(getResString(R.string.chart_minute));
            }
            PrintUtils.debugLogger.info("StockChartFragment", "initIndexButtonListener()");
        });
        // The initial check uses the saved menu position.
        group.setCheckedIndex(PreferenceManager.getInstance().getSelectionPreferences().getDefaultCheckedPosition());
    }

    /**
     * 显示分时线内容面板
     */
    private BaseDetailView<TrendData> showTrendPopup() {
        // The detail view is created by the subclass on first use, and its market, decimals and
        // price reference are set only then; onSymbolChanged keeps the price reference current
        // afterwards.
        if (trendPopupView == null) {
            trendPopupView = createTrendPopup(getContext());
            trendPopupView.setMarket(stock.marketId, stock.dec);
            trendPopupView.setPriceScale(stock.lastClose);
        }
        popupContentView = trendPopupView.getRootView();
        // 显示底部的布局
        if (chartPopupWindow == null) {
            chartPopupWindow = ViewUtils.createPopupWindow(activity, popupContentView, true, null);
        }

        // Before first layout the height is 0, so the view is measured without limits to get a
        // height. The popup's top is placed at the menu's screen y plus its bottom minus the popup
        // height: 1500 + 120 − 300 gives 1320.
        int measuredHeight = popupContentView.getHeight();
        trendMenuLayout.getLocationOnScreen(screenLocation);
        if (measuredHeight == 0) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            popupContentView.measure(widthSpec, heightSpec);
            chartPopupWindow.showAtLocation(trendMenuLayout, Gravity.NO_GRAVITY, 0, screenLocation[1] + trendMenuLayout.getBottom() - popupContentView.getMeasuredHeight());
        } else {
            chartPopupWindow.showAtLocation(trendMenuLayout, Gravity.NO_GRAVITY, 0,
                    screenLocation[1] + trendMenuLayout.getBottom() - popupContentView.getHeight());
        }

        // Only one of the two detail views is visible in the shared window at a time.
        if (klinePopupView != null) {
            klinePopupView.getRootView().setVisibility(View.GONE);
        }

        {
            trendPopupView.getRootView().setVisibility(View.VISIBLE);
        }
        return trendPopupView;
    }

    /**
     * The subclass supplies the view for time-share crosshair details.
     */
    protected abstract BaseDetailView<TrendData> createTrendPopup(Context context);

    /**
     * 显示K线内容面板
     */
    private BaseDetailView<ChartSignalBinding> showKlinePopup() {
        // Same lazy creation and placement as showTrendPopup, but the trend view is hidden before
        // measuring.
        if (klinePopupView == null) {
            klinePopupView = createKlinePopup(getContext());
            klinePopupView.setMarket(stock.marketId, stock.dec);
            klinePopupView.setPriceScale(stock.lastClose);
        }

        popupContentView = klinePopupView.getRootView();
        if (chartPopupWindow == null) {
            chartPopupWindow = ViewUtils.createPopupWindow(activity, popupContentView, true, null);
        }

        if (trendPopupView != null) {
            trendPopupView.getRootView().setVisibility(View.GONE);
        }

        int height = popupContentView.getHeight();
        trendMenuLayout.getLocationOnScreen(screenLocation);
        if (height == 0) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            popupContentView.measure(widthSpec, heightSpec);
            chartPopupWindow.showAtLocation(trendMenuLayout, Gravity.NO_GRAVITY, 0,
                    screenLocation[1] + trendMenuLayout.getBottom() - popupContentView.getMeasuredHeight());
        } else {
            chartPopupWindow.showAtLocation(trendMenuLayout, Gravity.NO_GRAVITY, 0,
                    screenLocation[1] + trendMenuLayout.getBottom() - popupContentView.getHeight());
        }

        {
            klinePopupView.getRootView().setVisibility(View.VISIBLE);
        }

        return klinePopupView;
    }

    /**
     * The subclass supplies the view for K-line crosshair details.
     */
    protected abstract BaseDetailView<ChartSignalBinding> createKlinePopup(Context context);

    private void hideAllPopups() {
        // Hides both detail views and shows the period menu again; the window itself is dismissed
        // by the caller.
        if (trendPopupView != null) {
            trendPopupView.getRootView().setVisibility(View.GONE);
        }
        if (klinePopupView != null) {
            klinePopupView.getRootView().setVisibility(View.GONE);
        }

        trendMenuLayout.setVisibility(View.VISIBLE);
    }

    protected void onIndexesClicked() {
        // 由各种图表Fragment实现
    }

    /**
     * Has no fields; the instance travels as a Serializable extra in startIndexDetail.
     */
    static class SerializableArgs implements Serializable {
    }

    @Override
    public void onResult(Symbol symbol) {
        // A symbol result from ValueListener is handled like any other symbol change.
        onSymbolChanged(symbol);
    }

    public void onSymbolChanged(Symbol symbol) {
        // The new data is copied into the existing stock object, so any other holder of that
        // object sees it, and is then passed to the depth panel.
        this.stock.copy(symbol);
        if (this.chartDataHandler != null) {
            this.chartDataHandler.bindSymbol(symbol);
        }

        // Only a positive, non-NaN last close replaces the popups' price reference; a 0 or NaN
        // value keeps the old one.
        if (symbol != null
                && !Double.isNaN(symbol.lastClose)
                && symbol.lastClose > 0) {
            if (klinePopupView != null) {
                klinePopupView.setPriceScale(symbol.lastClose);
            }
            if (trendPopupView != null) {
                trendPopupView.setPriceScale(symbol.lastClose);
            }
        }
    }

    /**
     * Checked colour plus underline marks the minute tab as the active period;
     * unhighlightMinuteTab undoes both.
     */
    private void highlightMinuteTab() {
        if (minutesTextView != null) {
            int checkedColor = IndicatorUtils.getDimenPx(getContext(), R.attr.market_stock_detail_circle_minute_checked);
            minutesTextView.setTextColor(checkedColor);
            minutesTextView.setUnderlineVisible(true);
        }
    }

    private void unhighlightMinuteTab() {
        if (minutesTextView != null) {
            int uncheckedColor = UiUtil.getThemeAttrColor(getContext(), R.attr.market_stock_detail_circle_minute_normal);
            minutesTextView.setTextColor(uncheckedColor);
            minutesTextView.setUnderlineVisible(false);
        }
    }

    public interface ChartEventListener {
        public void onChartEvent(int chartType, String code, String name, int skillId, long itemTime, boolean fromClick);
    }

    private class CrossLineMoveHandler implements CrossLineView.CrossLineListener {

        @Override
        public void onMove(int index, int visibleCandleCount) {
            // The flag stays true while the crosshair is held, until onRelease clears it.
            IndexThreadState.updatingFlag.set(true);
            // 显示底部的布局
            int typeId = currentChartId;

            if (R.id.chart_one_day == typeId || R.id.chart_five_day == typeId) {
                // 分时的情况
                pendingCandleIndex = index;
                BaseDetailView<TrendData> trendPopupView = showTrendPopup();
                updateTrendPopup(trendPopupView, index);
            } else if (R.id.chart_day_k == typeId
                    || R.id.chart_week_k == typeId
                    || R.id.chart_month_k == typeId
                    || R.id.chart_1minute_k == typeId
                    || R.id.chart_3minute_k == typeId
                    || R.id.chart_5minute_k == typeId
                    || R.id.chart_15minute_k == typeId
                    || R.id.chart_30minute_k == typeId
                    || R.id.chart_60minute_k == typeId
                    || R.id.chart_90minute_k == typeId
                    || R.id.chart_120minute_k == typeId) {

                BaseDetailView<ChartSignalBinding> popupView = showKlinePopup();
                // Market and decimals are set on every move, so a view created before a symbol
                // change still formats prices correctly.
                popupView.setMarket(stock.marketId, stock.dec);

                // K-line indexes are offset by visibleCandleCount: index 5 with 120 gives 125,
                // which is stored for push updates and used to look up the item.
                pendingCandleIndex = index + visibleCandleCount;
                updateKlinePopup(popupView, pendingCandleIndex, typeId);
            }
        }

        @Override
        public void onRelease() {
            // Clears the updating flag, hides both detail views and drops the window, so the next
            // move creates a new one.
            IndexThreadState.updatingFlag.set(false);
            hideAllPopups();

            if (chartPopupWindow != null) {
                chartPopupWindow.dismiss();
                chartPopupWindow = null;
            }
        }
    }

    /**
     * Last crosshair index; onSymbols uses it to refresh the open popup on each push. It starts at
     * 0.
     */
    private int pendingCandleIndex = 0;

    private void updateTrendPopup(BaseDetailView<TrendData> popupView, int index) {
        try {
            // The data is read on the calling thread and bound through post. popupView may be
            // null before the first time-share crosshair.
            TrendData data = chartDataRequester.getTrendDataAt(index);
            post(() -> {
                if (popupView != null)
                    popupView.bindData(data);
            });
        } catch (Exception e) {
            // A failed lookup is logged as a warning and the popup keeps its old content.
            PrintUtils.debugLogger.warn("AbstractChartFragment", "更新分时十字线内容异常。", e);
        }
    }

    private void updateKlinePopup(BaseDetailView<ChartSignalBinding> popupView, int index, int typeId) {
        // Returns at once if the K-line popup has not been created yet, as when a push arrives
        // before any crosshair use.
        if (popupView == null)
            return;

        try {
            ChartSignalBinding data = chartDataRequester.getKlineItem(index);

            // Minute periods mark the item with index 1 and show the date down to the minute; day,
            // week and month use index 0 and a full date.
            if (typeId == R.id.chart_1minute_k
                    || typeId == R.id.chart_3minute_k
                    || typeId == R.id.chart_5minute_k
                    || typeId == R.id.chart_15minute_k
                    || typeId == R.id.chart_30minute_k
                    || typeId == R.id.chart_60minute_k
                    || typeId == R.id.chart_90minute_k
                    || typeId == R.id.chart_120minute_k) {
                data.index = 1;
                // 显示时间精确到分钟
                popupView.setDateFormat("MM-dd HH:mm E");
            } else {
                data.index = 0;
                // 显示时间具体到天
                popupView.setDateFormat("yyyy-MM-dd E");
            }
            // The item is looked up on the calling thread, but bound inside post.
            post(() -> {
                popupView.bindData(data);
            });
        } catch (Exception e) {
            PrintUtils.debugLogger.warn("AbstractChartFragment", "更新K线十字线内容异常。", e);
        }
    }

    void startIndexDetail(String name, IndexCacheData cacheData, String action) {
        // Sent as a local broadcast with the given action, the indicator's name and cache data,
        // and the empty argument object.
        Intent intent = new Intent(action);
        intent.putExtra("title", name);
        intent.putExtra("mainSkill", cacheData);
        intent.putExtra("object", chartParams);
        AppUtil.sendLocalBroadcast(getContext(), intent);
    }

    protected void showMinutePicker(int width) {
        MinutePeriodPopup popup = new MinutePeriodPopup(activity, getChartOrientation());
        // While the picker is open, the arrow icon switches to the shrink triangle; onDismiss
        // restores the expansion triangle.
        popup.setPopupWidth(width);
        popup.show(trendMenuLayout, selectedMinuteLabel, new OptionPopup.PopupCallback() {
            @Override
            public void onItemClick(View anchor, String message) {
                // An empty choice is ignored. Any other choice updates and highlights the tab
                // before the matching period is loaded.
                if (!TextUtils.isEmpty(message)) {
                    selectedMinuteLabel = message;
                    minutesTextView.setText(message);
                    highlightMinuteTab();

                    // 选中具体的分钟值
                    selectMinuteInterval(message);
                }
            }

            @Override
            public void onDismiss() {
                minutesTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_expansion_triangle, 0);
            }
        });

        minutesTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_shrink_triangle, 0);
    }

    private void selectMinuteInterval(String message) {
        // The choice is matched against the localized labels. A text that matches none changes the
        // tab label but loads nothing.
        if (IndicatorUtils.getStringFromRes(getContext(), R.string.chart_1minute2).equals(message)) {
            onMinuteChartSelected(R.id.chart_1minute_k);
            switchChartType(R.id.chart_1minute_k);
        } else if (IndicatorUtils.getStringFromRes(getContext(), R.string.chart_3minute2).equals(message)) {
            onMinuteChartSelected(R.id.chart_3minute_k);
            switchChartType(R.id.chart_3minute_k);
        } else if (IndicatorUtils.getStringFromRes(getContext(), R.string.chart_5minute2).equals(message)) {
            onMinuteChartSelected(R.id.chart_5minute_k);
            switchChartType(R.id.chart_5minute_k);
        } else if (IndicatorUtils.getStringFromRes(getContext(), R.string.chart_15minute2).equals(message)) {
            onMinuteChartSelected(R.id.chart_15minute_k);
            switchChartType(R.id.chart_15minute_k);
        } else if (IndicatorUtils.getStringFromRes(getContext(), R.string.chart_30minute2).equals(message)) {
            onMinuteChartSelected(R.id.chart_30minute_k);
            switchChartType(R.id.chart_30minute_k);
        } else if (IndicatorUtils.getStringFromRes(getContext(), R.string.chart_60minute2).equals(message)) {
            onMinuteChartSelected(R.id.chart_60minute_k);
            switchChartType(R.id.chart_60minute_k);
        } else if (IndicatorUtils.getStringFromRes(getContext(), R.string.chart_90minute2).equals(message)) {
            onMinuteChartSelected(R.id.chart_90minute_k);
            switchChartType(R.id.chart_90minute_k);
        } else if (IndicatorUtils.getStringFromRes(getContext(), R.string.chart_120minute2).equals(message)) {
            onMinuteChartSelected(R.id.chart_120minute_k);
            switchChartType(R.id.chart_120minute_k);
        }
    }

    /**
     * Subclass hook; true makes toggleMainSkill work on the main-only indicator list.
     */
    protected boolean isSubOnlyMode() {
        return false;
    }

    private int normalizeChartId(int id) {
        // Any value outside the 13 period ids, such as a stale saved id, becomes day K.
        if (id == R.id.chart_day_k
                || id == R.id.chart_week_k
                || id == R.id.chart_month_k
                || id == R.id.chart_one_day
                || id == R.id.chart_five_day
                || id == R.id.chart_1minute_k
                || id == R.id.chart_3minute_k
                || id == R.id.chart_5minute_k
                || id == R.id.chart_15minute_k
                || id == R.id.chart_30minute_k
                || id == R.id.chart_60minute_k
                || id == R.id.chart_90minute_k
                || id == R.id.chart_120minute_k) {
            return id;
        }
        return R.id.chart_day_k;
    }

    private void toggleFiveDataDrawer() {
        // The width is recorded only once. When the layout has not been measured yet (0), the
        // orientation default is used instead, for example 90 dp in portrait.
        if (fiveDataWidth == 0) {
            fiveDataWidth = fiveDataLayout.getMeasuredWidth();
            if (fiveDataWidth == 0) {
                fiveDataWidth = getFiveDataDefaultWidth();
            }
        }

        // Right after the first measurement the measured width equals the target, so the drawer
        // narrows; when the default width was used, the measured 0 is below the target, so it
        // widens.
        animateFiveDataDrawer();
    }

    private void animateFiveDataDrawer() {
        int targetWidth = fiveDataWidth;
        // Below the target width, the panel widens from 0 to the target in 300 ms, redraws through
        // createView, and shows the right-pointing icon when the animation ends.
        if (fiveDataLayout.getMeasuredWidth() < targetWidth) {
            AppUtil.animateWidth(fiveDataLayout, 0, targetWidth, 300L, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    fiveDataDrawerIcon.setImageResource(R.mipmap.icon_right_triangle_drawer);
                }
            });
            chartDataHandler.createView();
        } else {
            // Otherwise it narrows from the target to 0 in 300 ms and shows the left-pointing icon
            // when the animation ends.
            AppUtil.animateWidth(fiveDataLayout, targetWidth, 0, 300L, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    fiveDataDrawerIcon.setImageResource(R.mipmap.icon_left_triangle_drawer);
                }
            });
        }
    }
}
