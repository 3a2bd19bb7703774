/*
 * Coordinates the data behind one stock's large chart. It requests K-lines, today's trend and
 * five-day trend data through QuotationRepository, merges pushed quotes into the cached bars,
 * computes main-chart and sub-chart indicators, and hands every result to a
 * ChartPresenterCallback. Cached bars live in klines under the static DATA_LOCK, and trend points
 * live in two StockChartBean sets under CHART_LOCK. Responses and pushes become messages 100, 101
 * and 102 for a private HandlerThread, which computes indicators off the main thread and posts
 * drawing to the main looper through postKlineResult. chartMode, set before each request, decides
 * whether a late trend response is still drawn.
 */
package com.cyvivio.app.chart.bigchart;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cyvivio.app.base.AppConfig;
import com.cyvivio.app.index.cache.BufferProvider;
import com.cyvivio.app.index.cache.IndexCacheUtils;
import com.cyvivio.app.stats.StatsReporter;
import com.cyvivio.app.indicator.IndicatorCalculator;
import com.cyvivio.app.indicator.IndicatorUtils;
import com.cyvivio.app.indicator.TechIndexJsonBuilder;
import com.cyvivio.app.stock.detail.chart.TrendChartData;
import com.cyvivio.app.main.market.chart.entity.ChartDataSet;
import com.cyvivio.app.main.market.chart.entity.ChartParams;
import com.cyvivio.app.main.market.chart.entity.ChartSignalBinding;
import com.cyvivio.app.main.market.chart.entity.StockChartBean;
import com.cyvivio.app.main.market.chart.widget.layer.CandleSeries;
import com.cyvivio.app.main.market.chart.widget.layer.ChartBarsWidget;
import com.cyvivio.app.main.market.quotation.MarketCache;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.QuotationRepository;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.TradeTimeHelper;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.IOCTime;
import com.cyvivio.app.main.market.quotation.entity.ITradeTime;
import com.cyvivio.app.main.market.quotation.entity.KlineDataSet;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.SymbolOCTime;
import com.cyvivio.app.main.market.quotation.entity.TrendData;
import com.cyvivio.app.main.market.quotation.entity.TrendDataSet;
import com.cyvivio.app.main.market.util.QuotationUtils;

import app.util.BroadcastRegister;
import app.util.FeatureAccessUtil;
import app.util.OptionalStockUtil;
import app.util.ThemeUtil;
import app.util.UiUtil;
import app.callback.Keyed;
import app.callback.ListResultListener;
import app.callback.ResponseListener;
import app.callback.SimpleListener;
import app.util2.DateTimeUtils;
import app.util2.ListUtils;
import app.util2.NumberUtils;
import app.util2.PrintUtils;
import app.util2.RatioUtils;
import app.util2.ThreadUtils;

import dz.astock.shiji.R;

import com.android.volley.Request;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Data coordinator of the big chart, which is responsible for interacting with server, analyzing data, preparing data,
 * sending to CallBack, receiving push quotations and preparing data sent to CallBack.
 */
public class StockBigChartManager implements BufferProvider {
    /**
     * Static, so every instance shares it. It guards the items of intradayBean and fiveDayBean
     * while response listeners clear or fill them and getTrendDataAt reads them.
     */
    private static final Object CHART_LOCK = new Object();
    /**
     * Also static and shared by all instances. It is held for compound work on klines, such as
     * size checks, last-bar updates and merging pages, which the copy-on-write list alone does not
     * make atomic. Because it is reentrant, analyseKlines can call copyKlines while already
     * holding it.
     */
    private static final ReentrantLock DATA_LOCK = new ReentrantLock();
    protected Context context;
    /**
     * Cached bars, oldest first. analyseKlines inserts older pages at index 0, and onPushUpdate
     * appends new bars at the end.
     */
    private CopyOnWriteArrayList<CandleSeries.KlineBar> klines;
    private ChartPresenterCallback dataCallback = null;
    /**
     * The last Request handed back by QuotationRepository. It is assigned on the request thread or
     * in loadIntradayData, and it is cancelled by cancelPendingRequest, showIntradayTrend and
     * showFiveDayTrend.
     */
    private Request pendingRequest;
    private final BroadcastRegister indexParamReceiver;
    private final int market;
    private final String code;
    private final int marketType;
    /**
     * Today's trend points. Its sort key holds the previous close as text; loadIntradayData writes
     * it and dispatchTrend parses it back.
     */
    private final StockChartBean<TrendData> intradayBean;
    private final StockChartBean<TrendData> fiveDayBean;
    /**
     * Set to true once a trend response or error arrives, even if the chart mode has already
     * changed by then.
     */
    private boolean dataLoaded;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Recomputes bar boundaries for each push in onPushUpdate. It is reconfigured on every push,
     * so its settings only ever reflect the last quote.
     */
    private PushTimeCalculator pushTimer;
    /**
     * Worker thread and its handler. They run message 100 (push refresh), 101 (bars from a
     * response) and 102 (main-indicator change) away from the main thread.
     */
    private HandlerThread pushThread;
    private Handler pushHandler;
    /**
     * Current display mode. It is 1 for today's trend, 2 for five days, and 3, 4, 5 or 17 to 22
     * for the K-line loaders; it stays -1 until a mode is chosen. The trend listeners compare
     * against it to drop responses for a mode that is no longer shown.
     */
    private int chartMode = -1;
    /**
     * Scratch lists for the MACD result. loadMacd clears and refills them, then passes them to the
     * callback as they are, so a later MACD run changes lists the callback already received.
     */
    private final List<String> mainSkills = new ArrayList<>();
    private final List<String> subSkills = new ArrayList<>();
    private final List<ChartBarsWidget.MacdEntry> histogramValues = new ArrayList<>();
    /**
     * Period code passed to TechIndexJsonBuilder and IndicatorCalculator. Each load method sets it
     * before requesting; it starts at 7, the value loadDayKline uses.
     */
    private int periodType = 7;
    private StockDataSource quoteSource;
    private AxisLabelProvider skillSource;
    /**
     * Copy of the parameters of the latest K-line load. Its subLines and subtitle hold main-chart
     * indicator names, while mainLines and title hold sub-chart names, as setSkillLists and
     * reloadKlines show.
     */
    private ChartParams currentParams;

    /**
     * Creates the chart data coordinator.
     *
     * @param context    Android context used for broadcast registration and resources
     * @param market     market code of the tracked symbol
     * @param code       instrument code of the tracked symbol
     * @param marketType market type used for trade-time queries
     */
    public StockBigChartManager(Context context, int market, String code, int marketType) {
        this.context = context;
        this.market = market;
        this.code = code;
        this.marketType = marketType;
        this.intradayBean = new StockChartBean<>();
        this.fiveDayBean = new StockChartBean<>();
        this.klines = new CopyOnWriteArrayList<>();
        this.pushTimer = new PushTimeCalculator();

        // The local receiver for index parameter changes is registered and the push thread is
        // started right away, so push messages can be queued before any load.
        // getIndexParamReceiver exposes the receiver, and destroy stops the thread.
        indexParamReceiver = BroadcastRegister.createAndRegisterLocal(context, (ctx, intent) -> onIndexParamChanged(intent), new String[]{"broadcast.action.CHANGE_INDEX_PARAM_FROM_KLINE"});
        startPushThread();
    }

    /**
     * Builds a listener that converts K-line request callbacks into chart UI updates.
     *
     * @param params request and display options used to render the K-lines
     * @return listener delivering success, empty, or error K-line data
     */
    private ListResultListener<KlineDataSet> createKlineCallback(final ChartParams params) {
        // When params.source is set, results and errors go to that source and the manager's cache
        // is not touched. Otherwise bars go through analyseKlines and errors through
        // notifyKlineError. Error branches end with dismissLoading; on the cache path, the loading
        // flag is cleared later by analyseKlines or processKlineUpdate.
        return new ListResultListener<KlineDataSet>() {
            @Override
            public void onError(int code, String message) {
                try {
                    if (params.source != null) {
                        params.source.onLoadFailed(code, message);
                    } else {
                        // Passing this listener lets notifyKlineError feed a one-bar placeholder
                        // back through onList. That result takes the non-empty branch, so the
                        // chart draws a single blank bar.
                        StockBigChartManager.this.notifyKlineError(this, null, code, message);
                    }
                } finally {
                    StockBigChartManager.this.dismissLoading();
                }

            }

            @Override
            public void onList(List<KlineDataSet> list, int code, String errorMessage) {
                try {
                    // Only the first data set is read. An empty list throws here and is reported
                    // by the catch below with code 0.
                    KlineDataSet result = list.get(0);
                    if (result.klines != null && result.klines.size() != 0) {
                        if (params.source != null) {
                            params.source.onDataLoaded(result);
                            StockBigChartManager.this.dismissLoading();
                        } else {
                            // Queued push messages are dropped before the new bars are merged, so
                            // a push built on the old series does not redraw after them.
                            StockBigChartManager.this.clearPushMessages();
                            StockBigChartManager.this.analyseKlines(result.klines, params);
                            StockBigChartManager.this.notifyCallbackText(1, "Kline");
                        }
                    } else {
                        String errMsg;
                        // An empty bar list gets a no-data message in traditional or simplified
                        // script, chosen by ThemeUtil.isCustomLocaleEnabled. A source receives
                        // code 2018. Without a source, the response code goes to notifyKlineError
                        // together with the returned set, which then gets a placeholder bar.
                        if (ThemeUtil.isCustomLocaleEnabled(StockBigChartManager.this.context)) {
                            errMsg = "暫無數據";
                        } else {
                            errMsg = "暂无数据";
                        }
                        if (params.source != null) {
                            params.source.onLoadFailed(2018, errMsg);
                        } else {
                            StockBigChartManager.this.notifyKlineError(this, result, code, errMsg);
                        }

                        dismissLoading();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    StockBigChartManager.this.notifyKlineError(this, null, 0, e.getMessage());
                    dismissLoading();
                }

            }

            @Override
            public void onFailure(String t) {
                try {
                    if (params.source != null) {
                        // A transport failure carries no code, so 2018 is used on both routes.
                        params.source.onLoadFailed(2018, t);
                    } else {
                        StockBigChartManager.this.notifyKlineError(this, null, 2018, t);
                    }
                } finally {
                    StockBigChartManager.this.dismissLoading();
                }
            }
        };
    }

    /**
     * Clears the cached K-line list while holding the data lock.
     */
    private void clearKlines() {
        // Clearing under the lock keeps it from interleaving with analyseKlines or onPushUpdate,
        // which read the size and the last bar.
        DATA_LOCK.lock();
        try {
            this.klines.clear();
        } finally {
            DATA_LOCK.unlock();
        }
    }

    private void startPushThread() {
        // Only the constructor calls this method. A thread whose getThreadId is -1 is replaced as
        // well as a missing one.
        if (this.pushThread == null || this.pushThread.getThreadId() == -1) {
            this.pushThread = new HandlerThread("Pushing");
            this.pushThread.start();
            // Payload types are fixed per code: 100 and 102 carry a PushPayload, and 101 carries a
            // KlineUpdatePayload. Any other code returns false, leaving the message to the
            // Handler's own handling.
            this.pushHandler = new Handler(this.pushThread.getLooper(), msg -> {
                int what = msg.what;
                if (what == 100) {
                    StockBigChartManager.PushPayload param = (StockBigChartManager.PushPayload) msg.obj;
                    StockBigChartManager.this.pushKlineData(param.klines, param.params, param.replace);
                    return true;
                }

                if (what == 102) {
                    // Clears the ready flag that updateMainSkill set before it queued this
                    // message.
                    OptionalStockUtil.setReady(false);
                    StockBigChartManager.PushPayload param = (StockBigChartManager.PushPayload) msg.obj;
                    StockBigChartManager.this.updateMainIndicator(param.skillName, param.skillNames, param.removeOld);
                    return true;
                }

                if (what == 101) {
                    StockBigChartManager.this.processKlineUpdate((StockBigChartManager.KlineUpdatePayload) msg.obj);
                    return true;
                }
                return false;
            });
        }
    }

    /**
     * Hides the loading state from the main thread.
     */
    private void dismissLoading() {
        // 此处会被子线程调用，必须在UI线程中做UI操作
        this.mainHandler.post(() -> {
            // Clears the local flag that reloadKlines and updateMainSkill set to true. Posting
            // keeps the change on the main thread even when the push thread or a response thread
            // calls this method.
            OptionalStockUtil.setLocalFlag(false);
        });
    }

    /**
     * Loads five-day trend data, or displays an empty chart if the user has no quote permission.
     */
    final void fetchFiveDayTrendData() {
        // Without quote permission no request is made. In five-day mode an empty five-day model is
        // still sent after 500 ms.
        if (!FeatureAccessUtil.isFunctionEnabled(context, market)) {
            if (chartMode == 2) {
                mainHandler.postDelayed(() -> {
                    synchronized (CHART_LOCK) {
                        fiveDayBean.getItems().clear();
                        dispatchTrend(fiveDayBean, false);
                    }
                }, 500L);
            }
            PrintUtils.debugLogger.e("StockBigChartManager", "此市场[" + market + "]无行情数据权限，五日分时不处理。");
            return;
        }
        QuotationRepository quotationHelper = new QuotationRepository();
        SimpleStock symbol = new SimpleStock(market, code);
        quotationHelper.loadTrendDataForStock(
                MarketCache.getMarketInfo(market),
                symbol,
                new ListResultListener<TrendDataSet>() {
                    @Override
                    public void onList(List<TrendDataSet> list, int code, String errorMessage) {
                        // A response that arrives after the view left five-day mode is dropped,
                        // but it still marks data as loaded.
                        if (chartMode != 2) {
                            dataLoaded = true; // 数据已经收到，即便此时已经是K线图或者其它模式。
                            return;
                        }
                        synchronized (CHART_LOCK) {
                            fiveDayBean.getItems().clear();
                            // Permission is checked again when the response arrives. Without it
                            // the set stays empty and an empty chart is sent.
                            if (FeatureAccessUtil.isFunctionEnabled(context, market)) {
                                TradeTimeHelper tradeTimeHelper = TradeTimeHelper.getInstance();
                                for (TrendDataSet TrendDataSet : list) {
                                    if (TrendDataSet.trends != null) {
                                        // Each day's points are sorted by time before
                                        // buildTrendData, so the points are added in ascending
                                        // time order.
                                        Collections.sort(TrendDataSet.trends, (o1, o2) -> Long.compare(o1.getTimeMills(), o2.getTimeMills()));
                                    }
                                    AbstractSet<TrendData> trends = tradeTimeHelper.buildTrendData(context, TrendDataSet, marketType, false);
                                    fiveDayBean.getItems().addAll(trends);
                                }
                            }

                        }
                        // The model is dispatched after CHART_LOCK is released, once the set has
                        // been filled.
                        dispatchTrend(fiveDayBean, false);
                        dataLoaded = true;
                    }

                    // Clears the set, draws an empty five-day chart and marks data as loaded. It
                    // then reports -3 with the message whatever code came in; onFailure also
                    // routes here.
                    public void onError(int code, String message) {
                        synchronized (CHART_LOCK) {
                            fiveDayBean.getItems().clear();
                            dispatchTrend(fiveDayBean, false);
                            dataLoaded = true;
                        }
                        notifyCallback(-3, message, null);
                    }

                    public void onFailure(String message) {
                        onError(-4, message);
                    }
                });
    }

    /** Prepares market metadata before requesting five-day trend data. */
    private void requestFiveDayTrend() {
        // Runs on the request executor. When a positive marketType has no cached symbol trading
        // times, those are loaded first and KlineRefreshCallback receives the result; otherwise
        // the five-day request starts at once. A marketType of zero or below skips symbol times
        // entirely.
        ThreadUtils.executeRequest(() -> {
            QuotationRepository quotationHelper = new QuotationRepository();
            if (marketType > 0) {
                SymbolOCTime symbolOCTime = MarketCache.getSymbolOCTime(marketType);
                if (symbolOCTime == null) {
                    quotationHelper.loadSymbolOCTime(marketType, new KlineRefreshCallback(this));
                } else {
                    fetchFiveDayTrendData();
                }
            } else {
                fetchFiveDayTrendData();
            }
        });
    }

    /** Prepares market metadata before requesting intraday trend data. */
    private void requestIntradayTrend() {
        // Makes the same choice as requestFiveDayTrend, but missing symbol trading times are
        // loaded through KlineLoadCallback. A non-positive marketType passes null, so
        // loadIntradayData uses the market's own first open and last close.
        ThreadUtils.executeRequest(() -> {
            QuotationRepository quotationHelper = new QuotationRepository();
            if (marketType > 0) {
                SymbolOCTime symbolOCTime = MarketCache.getSymbolOCTime(marketType);
                if (symbolOCTime == null) {
                    quotationHelper.loadSymbolOCTime(marketType, new KlineLoadCallback(this));
                } else {
                    fetchIntradayTrend(symbolOCTime);
                }
            } else {
                fetchIntradayTrend((SymbolOCTime) null);
            }
        });
    }

    /**
     * Copies the cached K-line collection while holding the data lock.
     *
     * @return immutable-by-convention K-line list snapshot
     */
    private List<CandleSeries.KlineBar> copyKlines() {
        // The copy is a plain ArrayList, so callers can index and iterate it without the lock
        // while pushes keep changing klines.
        ArrayList<CandleSeries.KlineBar> list;
        DATA_LOCK.lock();
        try {
            if (this.klines != null && this.klines.size() > 0) {
                list = new ArrayList<>(this.klines.size());
                list.addAll(this.klines);
            } else {
                list = new ArrayList<>(0);
            }
        } finally {
            DATA_LOCK.unlock();
        }

        return list;
    }

    /**
     * Fetches the finance data along with the [PE]
     *
     * @return may be null
     */
    private Finance getFinanceWithPe() {
        // The P/E is the symbol price divided by perIncome through RatioUtils.divideNonNegative,
        // or 0 when there is no symbol. It is written into the Finance object that quoteSource
        // returned, so that object is changed in place.
        if (quoteSource != null) {
            Finance finance = quoteSource.getFinance();
            Symbol symbol = quoteSource.getSymbol();
            if (finance != null) {
                double pe = symbol != null ? RatioUtils.divideNonNegative(symbol.price, finance.perIncome) : 0.0;
                finance.setPe(pe);
                return finance;
            }
        }
        return null;
    }

    /**
     * Loads K-line data for the requested chart mode.
     *
     * @param params chart request settings and display callback
     */
    public void loadNinetyMinuteKline(ChartParams params) {
        // Each loader sets the period code and mode before calling loadKlines, so the indicator
        // builders and trend listeners already see the new values when the response arrives.
        periodType = 10;
        chartMode = 22;
        loadKlines(params);
    }

    /**
     * Loads K-line data for the requested chart mode.
     *
     * @param params chart request settings and display callback
     */
    public void loadDayKline(ChartParams params) {
        periodType = 7;
        chartMode = 3;
        loadKlines(params);
    }

    /**
     * Loads K-line data for the requested chart mode.
     *
     * @param params chart request settings and display callback
     */
    public void loadMonthKline(ChartParams params) {
        periodType = 9;
        chartMode = 5;
        loadKlines(params);
    }

    /**
     * Cancels pending network work and optionally clears cached chart state.
     *
     * @param removeAll whether for reloading the K-line data
     */
    private void cancelPendingRequest(boolean removeAll) {
        // loadKlines passes params.visible as removeAll. A visible load replaces the whole series,
        // so the cache is emptied; a hidden load, as from reloadKlines, keeps the cache so older
        // bars can be prepended. Queued push messages are always dropped because they hold bars
        // from the old series.
        Request request = this.pendingRequest;
        if (request != null) {
            request.cancel();
        }

        if (removeAll) {
            clearKlines();
        }

        clearPushMessages();
    }

    /** Requests K-line data and delivers parsed results to the callback owned by params. */
    private void loadKlines(ChartParams params) {
        // currentParams is created once and then overwritten with copyFrom on each load.
        // removeSubSkill, setSkillLists, reloadKlines and onPushUpdate read or change it
        // afterwards.
        if (currentParams == null) {
            currentParams = new ChartParams();
        }
        currentParams.copyFrom(params);
        cancelPendingRequest(params.visible);

        QuotationRepository repo = new QuotationRepository();
        SimpleStock symbol = new SimpleStock(market, code);
        ListResultListener<KlineDataSet> callback = createKlineCallback(params);
        if (FeatureAccessUtil.isFunctionEnabled(context, market)) {
            // The request is issued on the executor, and the returned Request is saved so
            // cancelPendingRequest can cancel it.
            ThreadUtils.executeRequest(() -> {
                this.pendingRequest = repo.loadKlineDataRaw(
                        symbol,
                        params.count,
                        params.adjustPriceMode,
                        params.timePeriod,
                        params.timeType,
                        params.beginTime,
                        params.endTime,
                        callback);
            });
        } else {
            // Without permission the listener is called directly with a single default bar. The
            // chart therefore takes its normal success path and shows one empty bar, and the case
            // is reported to StatsReporter.
            callback.onList(createEmptyKlineList(null), 0, "empty data");
            StatsReporter.reportCrash(context, "当前用户没有数据权限，K线展示为空[" + symbol + "]");
        }
    }

    /**
     * Recalculates the given sub-chart indicator on the cached K-lines.
     *
     * @param indicatorName indicator name to recalculate
     */
    public void refreshCustomIndicator(String indicatorName) {
        // Nothing happens while the cache is empty. Type 0 and push true are passed, as in the
        // other refresh methods.
        if (hasKlines()) {
            loadSubIndicator(copyKlines(), indicatorName, 17, indicatorName, 0, true);
        }
    }

    /**
     * Recalculates RSI on the cached K-lines.
     *
     * @param replace whether for reloading the K-line data
     */
    public void refreshRsi(boolean replace) {
        if (hasKlines()) {
            loadRsi(copyKlines(), 0, replace);
        }
    }

    /**
     * Reloads the volume indicator for the current cached K-line data.
     */
    public void refreshVolume() {
        if (hasKlines()) {
            loadVolume(copyKlines(), 0, true);
        }
    }

    /**
     * Loads K-line data for the requested chart mode.
     *
     * @param params chart request settings and display callback
     */
    public void loadFiveMinuteKline(ChartParams params) {
        periodType = 2;
        chartMode = 18;
        loadKlines(params);
    }

    /**
     * Loads K-line data for the requested chart mode.
     *
     * @param params chart request settings and display callback
     */
    public void loadSixtyMinuteKline(ChartParams params) {
        periodType = 3;
        chartMode = 21;
        loadKlines(params);
    }

    /**
     * Removes the push messages and stops the push thread.
     */
    public void destroy() {
        // Once quitSafely has run, sendMessage on pushHandler returns false. postKlineUpdate,
        // analyseKlines and updateMainSkill check for that and then do the work on the calling
        // thread or the main thread.
        pushHandler.removeCallbacksAndMessages(null);
        pushThread.quitSafely();
    }

    /**
     * Decides, for a pushed quote, whether it updates the last bar or opens a new one, and which
     * time that bar carries. A periodMs of 60000 compares unitMs slots, 86400000 compares calendar
     * dates, and any other value compares against getBarBoundary. getBarBoundary follows the
     * session times from setTradeTime whenever getSessionEnd finds a match.
     */
    private static class PushTimeCalculator {
        private long serverTime;
        private long lastKlineTime;
        private long unitMs;
        private long periodMs;
        private long offsetMs;
        private MarketInfo marketInfo;
        private ITradeTime tradeTime;
        /**
         * True when the period value passed to configure is a multiple of 60. Hourly bars then end
         * on whole hours; otherwise they end on half hours.
         */
        private boolean alignedToHour = true;

        PushTimeCalculator() {
        }

        /**
         * Formats serverTime, asks marketInfo for the current trade day, and parses the answer
         * with the same pattern. The returned string must match yyyy-M-d H:m:s, or the parse fails
         * and the fallback below is used.
         */
        private long getTradingDayStart() {
            if (marketInfo != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d H:m:s", Locale.getDefault());
                String date = format.format(new Date(this.serverTime));
                String tradeTime = marketInfo.getCurrentTradeDay(date);

                try {
                    Date tradeDate = format.parse(tradeTime);
                    if (tradeDate != null) {
                        return tradeDate.getTime();
                    }
                } catch (ParseException exception) {
                    exception.printStackTrace();
                }
            }

            // Fallback: floors serverTime to a whole day in epoch milliseconds, which is midnight
            // UTC. For example, 90061000 (one day, one hour, one minute and one second) becomes
            // 86400000.
            return this.serverTime / 1000 / 60 / 60 / 24 * 1000 * 60 * 60 * 24;
        }

        private boolean isNewBarDue() {
            // One-minute periods divide both times into unitMs slots. With unitMs 60000, offsetMs
            // is also 60000, so a quote at 120500 gives (120500 + 60000) / 60000 = 3, while a last
            // bar at 120000 gives 2, and a new bar is due.
            if (this.periodMs == 60000) {
                long time = getCurrentTime();
                long timeLong = time / unitMs;
                long lastKlineTimeLong = lastKlineTime / unitMs;
                PrintUtils.debugLogger.i("test", "serverTime=" + time + "/" + DateTimeUtils.formatDateTime(time)
                        + ",lastKlineTime=" + lastKlineTime + "/" + DateTimeUtils.formatDateTime(lastKlineTime)
                        + ",timeMode=" + unitMs);
                PrintUtils.debugLogger.i("test", "dayTime=" + timeLong + ", lastKlineDayTime=" + lastKlineTimeLong);
                return timeLong > lastKlineTimeLong;
            } else if (this.periodMs == 86400000L) {
                String serverTimeString = DateTimeUtils.formatMillis(getCurrentTime(), "yyyy-MM-dd");
                String lastKlineTimeString = DateTimeUtils.formatMillis(lastKlineTime, "yyyy-MM-dd");
                if (!TextUtils.equals(serverTimeString, lastKlineTimeString)) {
                    long serverDate = DateTimeUtils.parseMillisOrCurrent(serverTimeString, "yyyy-MM-dd");
                    long klineDate = DateTimeUtils.parseMillisOrCurrent(lastKlineTimeString, "yyyy-MM-dd");
                    return serverDate > klineDate;
                } else {
                    return false;
                }
            } else {
                // Other periods open a new bar once the boundary of the current period lies after
                // the last bar's time.
                return getBarBoundary() > this.lastKlineTime;
            }
        }

        private boolean isSameBar() {
            // Mirrors isNewBarDue: the same slot, date or boundary means the push updates the last
            // bar. Slot 0 never matches, so a time below unitMs is not treated as the same bar.
            if (this.periodMs == 60000) {
                long time = getCurrentTime();
                long timeLong = time / unitMs;
                long lastKlineTimeLong = lastKlineTime / unitMs;
                return timeLong == lastKlineTimeLong && timeLong != 0;
            } else if (this.periodMs == 86400000L) {
                String serverTimeString = DateTimeUtils.formatMillis(getCurrentTime(), "yyyy-MM-dd");
                String lastKlineTimeString = DateTimeUtils.formatMillis(lastKlineTime, "yyyy-MM-dd");
                return TextUtils.equals(serverTimeString, lastKlineTimeString);
            } else {
                return getBarBoundary() == this.lastKlineTime;
            }
        }

        private long getNextBoundary() {
            // delta is the number of minutes since the trade-day start. After the last close of a
            // market with a night session, the boundary moves to the trade-day start plus 86400000
            // ms. Otherwise it is serverTime plus offsetMs, which equals unitMs only when unitMs
            // is 60000 and is 0 otherwise.
            long tradeDayStart = getTradingDayStart();
            int delta = (int) ((this.serverTime - tradeDayStart) / 60000);
            long base;
            long offset;
            if (this.tradeTime != null && delta > this.tradeTime.getLastClose() && this.tradeTime.hasNightPlate()) {
                base = tradeDayStart;
                offset = 86400000L;
            } else {
                base = this.serverTime;
                offset = this.offsetMs;
            }

            return base + offset;
        }

        private long getBarBoundary() {
            // period is serverTime floored to unitMs. When getSessionEnd returns a session minute,
            // the boundary is the trade-day start plus that many minutes. Otherwise it is the next
            // multiple of periodMs; for example, periodMs 300000 and period 660000 give 600000 +
            // 300000 = 900000.
            long period = this.serverTime / this.unitMs * this.unitMs;
            int delta = getSessionEnd(0);
            // Hourly bars without a session match end at the next whole hour when aligned, and on
            // half hours otherwise. For a floored time 40 minutes past an epoch hour H, offset is
            // 40 minutes and dayBoundary is H:30, so the boundary is one hour later. At 20 minutes
            // past H, dayBoundary is H:00 and the boundary is H:30.
            if (this.periodMs == 3600000L) {
                if (delta != -1) {
                    return getTradingDayStart() + (long) delta * 60000L;
                } else if (this.alignedToHour) {
                    return period / this.periodMs * this.periodMs + this.periodMs;
                } else {
                    long offset = period % this.periodMs;
                    long dayBoundary = period / 1800000L * 1800000L;
                    return offset >= 1800000L ? dayBoundary + 3600000L : dayBoundary + 1800000L;
                }
            } else if (delta != -1) {
                return getTradingDayStart() + (long) delta * 60000L;
            } else {
                return period / this.periodMs * this.periodMs + this.periodMs;
            }
        }

        void setTradeTime(MarketInfo marketInfo, SymbolOCTime symbolTime) {
            // Symbol-specific trading times win over the market's when present. marketInfo is kept
            // separately for getTradingDayStart.
            this.tradeTime = symbolTime == null ? marketInfo : symbolTime;
            this.marketInfo = marketInfo;
        }

        void configure(long serverTime, long lastKlineTime, long unitMs, long periodMs, int period) {
            this.serverTime = serverTime;
            this.lastKlineTime = lastKlineTime;
            this.unitMs = unitMs;
            this.periodMs = periodMs;
            // offsetMs is unitMs only for one-minute units, which moves minute slots one unit
            // ahead. From onPushUpdate the period argument is the first-open minute, not a bar
            // length.
            this.offsetMs = unitMs != 60000L ? 0L : unitMs;
            this.alignedToHour = period % 60 == 0;
        }

        private long getCurrentTime() {
            // The time stamped on the updated or appended bar. It is serverTime plus offsetMs for
            // minute periods, the next boundary for daily bars, and the current bar boundary
            // otherwise.
            if (this.periodMs == 60000) {
                return this.serverTime + this.offsetMs;
            } else {
                return this.periodMs == 86400000L ? getNextBoundary() : getBarBoundary();
            }
        }

        private int getSessionEnd(int dayOffset) {
            // Walks the trading sessions to find the minute at which the bar holding timeValue
            // ends. It returns -1 before the first open, when a session is missing, or when there
            // are no trade times. dayOffset grows by 1440 on each recursion, so a night session
            // after the last close is searched as the next day.
            if (tradeTime != null) {
                int ocTimeCount = this.tradeTime.getOCTimeCount();
                // timeValue is what MarketUtils.toMinutes gives for the formatted serverTime. It
                // is compared against the session open and close values.
                int timeValue = (int) MarketUtils.toMinutes(DateTimeUtils.formatDateTime(this.serverTime));
                int periodMinutes = (int) (this.periodMs / 60000);
                PrintUtils.pushLogger.log("servertime=" + timeValue + ", period=" + periodMinutes);
                int ocTimeCounter = 0;
                int periodEnd = -1;
                int periodStart = -1;

                for (int i = 0; i < ocTimeCount; ++i) {
                    IOCTime ocTime = tradeTime.findOCTimeBy(i);
                    if (ocTime == null) {
                        return -1;
                    }

                    int open = ocTime.getOpen() + dayOffset;
                    int close = ocTime.getClose() + dayOffset;
                    ++ocTimeCounter;

                    if (i == 0) {
                        if (timeValue < open) {
                            return -1;
                        }
                    } else {
                        // Example with sessions 570–690 and 780–900 and 90-minute bars: the first
                        // session splits at 570 and 660, so its last piece, 660–690, lasts 30
                        // minutes. In the second session carryEnd is 90 − 30 + 780 = 840. A time
                        // of 790 therefore returns 690, and later slots start from 840.
                        int lastLength = periodEnd - periodStart;
                        // The previous session ended inside a period; its remainder continues in this session.
                        if (lastLength != periodMinutes) {
                            int carryEnd = periodMinutes - lastLength + open;
                            if (timeValue >= open && timeValue < carryEnd) {
                                return periodEnd;
                            }

                            open = carryEnd;
                        }
                    }

                    if (open != -1) {
                        int start = open;

                        while (true) {
                            int nextPeriodEnd = start + periodMinutes;

                            // A time inside a slot returns the slot's end, cut at the session
                            // close. For example, a session 570–690 with 60-minute bars and
                            // timeValue 600 gives min(630, 690) = 630.
                            if (timeValue >= start && timeValue < nextPeriodEnd) {
                                return Math.min(nextPeriodEnd, close);
                            }

                            // Past the close of the last session: with a night session the search
                            // repeats one day later; otherwise the last close is the boundary.
                            if (timeValue >= close && ocTimeCounter == ocTimeCount) {
                                if (tradeTime.hasNightPlate()) {
                                    return getSessionEnd(dayOffset + 1440);
                                }

                                return close;
                            }

                            // The slot runs past this session's close, so the partial slot is
                            // recorded for the next session's carry.
                            if (nextPeriodEnd >= close) {
                                periodEnd = close;
                                periodStart = start;
                                break;
                            }

                            start = nextPeriodEnd;
                        }
                    } else {
                        periodEnd = open;
                        periodStart = periodEnd;
                    }
                }
            }

            return -1;
        }
    }

    public void removeSubSkill(String skillName) {
        // Removes the name from currentParams.subLines, the list of main-chart indicator names.
        // Nothing is recalculated or redrawn here.
        ChartParams params = currentParams;
        if (params != null && params.subLines != null) {
            params.subLines.remove(skillName);
        }
    }

    /** Publishes a five-day trend model to the chart callback. */
    private void sendFiveDayUpdate(TrendChartData trendChartData) {
        // A null callback, or a failure inside it, is printed and swallowed. The other send
        // helpers and notifyCallback, notifyCallbackText and notifyIndicatorData behave the same
        // way.
        try {
            this.dataCallback.showFiveDayTrend(trendChartData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Loads a sub-chart indicator and sends it to the callback; does nothing for an empty name. */
    private void loadSubIndicator(
            List<CandleSeries.KlineBar> klines, String name, final int rsiParam, final String label, final int period, final boolean isPush) {
        // The result arrives through calculateIndicator's callback, and a null data set is
        // skipped. The lambda's serverTime value is sent as the event code with label as its text,
        // and period is passed to the callback as the type.
        if (!TextUtils.isEmpty(name)) {
            calculateIndicator(klines, name, (chartDataSet, serverTime, status) -> {
                if (chartDataSet != null) {
                    notifyCallbackText(serverTime, label);
                    notifyIndicatorData(chartDataSet, name, period, isPush);
                }
                PrintUtils.debugLogger.log("拉取副图指标数据：" + name + ", " + rsiParam);
            });
        }
    }

    /**
     * Calculates RSI and sends its three lines to the callback.
     */
    private void loadRsi(final List<CandleSeries.KlineBar> klines, final int type, final boolean isPush) {
        // Values above 100000 are treated as invalid. The first point becomes 0, and later points
        // repeat the previous value, so [50, 200000, 60] becomes [50, 50, 60]. The three rows of
        // dataGrid become the three RSI lines as strings.
        try {
            new TechIndexJsonBuilder(klines, "RSI", this.periodType)
                    .compute(getFinanceWithPe(), (chartDataSet, code, message) -> {
                        List<String> rsi1 = new ArrayList<>();
                        List<String> rsi2 = new ArrayList<>();
                        List<String> rsi3 = new ArrayList<>();
                        double[][] dataGrid = chartDataSet.dataGrid;
                        // Only row 0 is checked for length; rows 1 and 2 are read at the same
                        // indexes.
                        if (dataGrid != null && dataGrid.length != 0 && dataGrid[0] != null && dataGrid[0].length > 0) {
                            for (int i = 0; i < dataGrid[0].length; ++i) {
                                if (i == 0 && dataGrid[0][i] > 100000d) {
                                    dataGrid[0][i] = 0d;
                                } else if (i > 0 && dataGrid[0][i] > 100000d) {
                                    dataGrid[0][i] = dataGrid[0][i - 1];
                                }

                                rsi1.add(dataGrid[0][i] + "");
                                if (i == 0 && dataGrid[1][i] > 100000d) {
                                    dataGrid[1][i] = 0d;
                                } else if (i > 0 && dataGrid[1][i] > 100000d) {
                                    dataGrid[1][i] = dataGrid[1][i - 1];
                                }

                                rsi2.add(dataGrid[1][i] + "");
                                if (i == 0 && dataGrid[2][i] > 100000d) {
                                    dataGrid[2][i] = 0d;
                                } else if (i > 0 && dataGrid[2][i] > 100000d) {
                                    dataGrid[2][i] = dataGrid[2][i - 1];
                                }

                                rsi3.add(dataGrid[2][i] + "");
                            }

                            notifyCallbackText(5, "RSI");
                            sendRsiValues(rsi1, rsi2, rsi3, type, isPush);
                            return;
                        }

                        // Without data nothing is sent; the case is only logged. The catch below
                        // sends three empty lists when building or computing throws.
                        PrintUtils.debugLogger.d("StockBigChartManager", "RSI 指标没有数据");
                    });
        } catch (Exception e) {
            PrintUtils.debugLogger.logException("StockBigChartManager", "处理RSI指标异常：" + e.toString(), e);
            sendRsiValues(new ArrayList<>(0), new ArrayList<>(0), new ArrayList<>(0), type, isPush);
        }
    }

    /**
     * Sends the new [MACD] [MACD, DEA, DIF]
     */
    public void refreshMacd(boolean isPush) {
        if (hasKlines()) {
            loadMacd(copyKlines(), 0, isPush);
        }
    }

    /**
     * Loads K-line data for the requested chart mode.
     *
     * @param params chart request settings and display callback
     */
    public void loadThreeMinuteKline(ChartParams params) {
        periodType = 4;
        chartMode = 22;
        loadKlines(params);
    }

    /**
     * @return the receiver registered for index parameter changes
     */
    public BroadcastRegister getIndexParamReceiver() {
        return indexParamReceiver;
    }

    /**
     * The answer can change as soon as the lock is released, so callers take their own snapshot
     * with copyKlines afterwards.
     */
    public boolean hasKlines() {
        DATA_LOCK.lock();
        try {
            if (this.klines != null && this.klines.size() > 0) {
                return true;
            }

            return false;
        } finally {
            DATA_LOCK.unlock();
        }
    }

    /**
     * Sends the new [MACD] [MACD, DEA, DIF]
     */
    private void loadMacd(List<CandleSeries.KlineBar> klines, int type, final boolean isPush) {
        // Row 0 goes to subSkills and is sent as the DIF list, row 1 goes to mainSkills as DEA,
        // and row 2 becomes histogram entries. The same above-100000 replacement as in RSI is
        // applied first. On an exception, whatever the field lists hold at that moment is sent.
        if (klines != null && klines.size() != 0) {
            try {
                new TechIndexJsonBuilder(klines, "MACD", this.periodType)
                        .compute(getFinanceWithPe(), (chartDataSet, code, message) -> {
                            double[][] dataGrid = chartDataSet.dataGrid;
                            this.mainSkills.clear();
                            this.subSkills.clear();
                            this.histogramValues.clear();

                            for (int i = 0; i < dataGrid[0].length; ++i) {
                                if (i == 0 && dataGrid[0][i] > 100000d) {
                                    dataGrid[0][i] = 0d;
                                } else if (i > 0 && dataGrid[0][i] > 100000d) {
                                    dataGrid[0][i] = dataGrid[0][i - 1];
                                }

                                if (i == 0 && dataGrid[1][i] > 100000d) {
                                    dataGrid[1][i] = 0d;
                                } else if (i > 0 && dataGrid[1][i] > 100000d) {
                                    dataGrid[1][i] = dataGrid[1][i - 1];
                                }

                                if (i == 0 && dataGrid[2][i] > 100000d) {
                                    dataGrid[2][i] = 0d;
                                } else if (i > 0 && dataGrid[2][i] > 100000d) {
                                    dataGrid[2][i] = dataGrid[2][i - 1];
                                }

                                this.subSkills.add(dataGrid[0][i] + "");
                                this.mainSkills.add(dataGrid[1][i] + "");
                                ChartBarsWidget.MacdEntry entry = new ChartBarsWidget.MacdEntry((float) dataGrid[2][i]);
                                this.histogramValues.add(entry);
                            }

                            notifyCallbackText(3, "MACD");
                            sendMacdValues(this.subSkills, this.mainSkills, this.histogramValues, type, isPush);
                        });
            } catch (Exception e) {
                PrintUtils.debugLogger.logException("StockBigChartManager", "解析MACD指标异常。", e);
                sendMacdValues(this.subSkills, this.mainSkills, this.histogramValues, type, isPush);
            }
        }
    }

    /**
     * Requests today's intraday trend data.
     */
    public void showIntradayTrend() {
        // Order matters here. The mode is set before the request so the listener accepts the
        // response. Push messages and cached bars are cleared, and with klines empty, onPushUpdate
        // skips every push while the trend is shown.
        if (this.pendingRequest != null) {
            this.pendingRequest.cancel();
        }
        this.chartMode = 1;
        clearPushMessages();
        this.clearKlines();
        requestIntradayTrend();
    }

    /** Used by KlineLoadCallback once the symbol trading times are available. */
    static void onSymbolOCTimeLoaded(StockBigChartManager manager, SymbolOCTime time) {
        manager.fetchIntradayTrend(time);
    }

    /**
     * Loads K-line data for the requested chart mode.
     *
     * @param params chart request settings and display callback
     */
    public void loadMainForceDistribution(ChartParams params) {
        periodType = 8;
        chartMode = 4;
        loadKlines(params);
    }


    /**
     * Sends the new volume [value]
     */
    private void loadVolume(List<CandleSeries.KlineBar> klines, int replace, boolean pushRelace) {
        loadSubIndicator(klines, "成交量", 2, "成交量", replace, pushRelace);
    }

    /**
     * Loads K-line data for the requested chart mode.
     *
     * @param params chart request settings and display callback
     */
    public void loadThirtyMinuteKline(ChartParams params) {
        periodType = 6;
        chartMode = 20;
        loadKlines(params);
    }

    /**
     * The codes match those dispatchSkill passes to loadSubIndicator for the same names: 6 to 10
     * for the first five names and KD 11 through BRAR 16. Every other name gets 17, including
     * MACD, KDJ, RSI and the volume indicator.
     */
    private int skillCodeOf(String name) {
        switch (name) {
            case "三线出击":
                return 6;
            case "主力吸筹":
                return 7;
            case "主力出货":
                return 8;
            case "庄家抬轿":
                return 9;
            case "趋势柱线":
                return 10;
            case "KD":
                return 11;
            case "ASI":
                return 12;
            case "PSY":
                return 13;
            case "CR":
                return 14;
            case "VR":
                return 15;
            case "BRAR":
                return 16;
            default:
                return 17;
        }
    }

    private void sendKdjValues(List<String> kList, List<String> dList, List<String> jList, final int replace, final boolean pushRelace) {
        try {
            this.dataCallback.showKdj(kList, dList, jList, replace, pushRelace);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches intraday trend data after symbol-specific trading times have been loaded.
     *
     * @param timeBean stored symbol trading-time metadata, or null to use cached market information
     */
    void fetchIntradayTrend(SymbolOCTime timeBean) {
        // Market info that is missing, or that was read from the cache file, is reloaded from the
        // server first. Only the first MarketInfo in the reply is used. Errors are reported as -3
        // or -4 without drawing an empty chart.
        QuotationRepository quotationHelper = new QuotationRepository();
        MarketInfo marketInfo = MarketCache.getMarketInfo(market);
        if (marketInfo == null || marketInfo.isFromCacheFile()) {
            quotationHelper.loadMarketInfo(market, new SimpleListener<MarketInfo>() {
                @Override
                public void onList(List<MarketInfo> list, int code, String errorMessage) {
                    MarketInfo info = list.get(0);
                    StockBigChartManager.this.loadIntradayData(quotationHelper, info, timeBean);
                }

                @Override
                public void onError(int code, String errorMessage) {
                    StockBigChartManager.this.notifyCallback(-3, errorMessage, null);
                }

                public void onFailure(String t) {
                    StockBigChartManager.this.notifyCallback(-4, t, null);
                }
            });
            return;
        }

        loadIntradayData(quotationHelper, marketInfo, timeBean);
    }

    /**
     * Sends the new KDJ [value] [K, D, J]
     */
    public void refreshKdj(boolean isPush) {
        if (hasKlines()) {
            loadKdj(copyKlines(), 0, isPush);
        }
    }

    private void loadKdj(List<CandleSeries.KlineBar> klines, final int type, final boolean isPush) {
        // Works like RSI without the empty-grid check: rows 0 to 2 become K, D and J. A value
        // above 100000 becomes 0 at the start and repeats the previous value later on. A failure
        // caught here sends three empty lists.
        try {
            new TechIndexJsonBuilder(klines, "KDJ", this.periodType)
                    .compute(getFinanceWithPe(), (chartDataSet, code, message) -> {
                        double[][] dataGrid = chartDataSet.dataGrid;
                        List<String> kList = new ArrayList<>(dataGrid[0].length);
                        List<String> dList = new ArrayList<>(dataGrid[0].length);
                        List<String> jList = new ArrayList<>(dataGrid[0].length);

                        for (int i = 0; i < dataGrid[0].length; ++i) {
                            if (i == 0 && dataGrid[0][i] > 100000d) {
                                dataGrid[0][i] = 0d;
                            } else if (i > 0 && dataGrid[0][i] > 100000d) {
                                dataGrid[0][i] = dataGrid[0][i - 1];
                            }

                            if (i == 0 && dataGrid[1][i] > 100000d) {
                                dataGrid[1][i] = 0d;
                            } else if (i > 0 && dataGrid[1][i] > 100000d) {
                                dataGrid[1][i] = dataGrid[1][i - 1];
                            }

                            if (i == 0 && dataGrid[2][i] > 100000d) {
                                dataGrid[2][i] = 0d;
                            } else if (i > 0 && dataGrid[2][i] > 100000d) {
                                dataGrid[2][i] = dataGrid[2][i - 1];
                            }

                            kList.add(dataGrid[0][i] + "");
                            dList.add(dataGrid[1][i] + "");
                            jList.add(dataGrid[2][i] + "");
                        }

                        notifyCallbackText(4, "KDJ");
                        sendKdjValues(kList, dList, jList, type, isPush);
                    });
        } catch (Exception e) {
            PrintUtils.debugLogger.logException("StockBigChartManager", "处理KDJ指标异常：" + e.toString(), e);
            sendKdjValues(new ArrayList<>(0), new ArrayList<>(0), new ArrayList<>(0), type, isPush);
        }
    }

    /**
     * Loads K-line data for the requested chart mode.
     *
     * @param params chart request settings and display callback
     */
    public void loadOneMinuteKline(ChartParams params) {
        periodType = 1;
        chartMode = 17;
        loadKlines(params);
    }

    /**
     * Loads K-line data for the requested chart mode.
     *
     * @param params chart request settings and display callback
     */
    public void loadFifteenMinuteKline(ChartParams params) {
        periodType = 5;
        chartMode = 19;
        loadKlines(params);
    }

    /**
     * Requests new 5-day trend data.
     */
    public void showFiveDayTrend() {
        // Same order as showIntradayTrend, with mode 2 and the five-day request.
        if (this.pendingRequest != null) {
            this.pendingRequest.cancel();
        }
        this.chartMode = 2;
        clearPushMessages();
        this.clearKlines();
        requestFiveDayTrend();
    }

    public TrendData getTrendDataAt(int position) {
        // Returns null outside the two trend modes. Positions follow the iteration order of the
        // set.
        if (this.chartMode == 1) {
            synchronized (CHART_LOCK) {
                return this.findTrendAt(this.intradayBean.getItems(), position);
            }
        } else {
            if (this.chartMode == 2) {
                synchronized (CHART_LOCK) {
                    return this.findTrendAt(this.fiveDayBean.getItems(), position);
                }
            }

            return null;
        }
    }

    /**
     * Sends the three RSI lines to the callback.
     */
    private void sendRsiValues(List<String> key1, List<String> key2, List<String> key3, int type, boolean isPush) {
        try {
            this.dataCallback.showRsi(key1, key2, key3, type, isPush);
        } catch (Exception rsiE) {
            rsiE.printStackTrace();
        }
    }

    /** Publishes today's intraday trend model to the chart callback. */
    private void sendIntradayUpdate(TrendChartData trendChartBeanData) {
        try {
            dataCallback.showOneDayTrend(trendChartBeanData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Sends the MACD lines and histogram to the callback. */
    private void sendMacdValues(List<String> difList, List<String> deaList, List<ChartBarsWidget.MacdEntry> macdList, int type, boolean isPush) {
        try {
            this.dataCallback.showMacd(difList, deaList, macdList, type, isPush);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recalculates the main-chart indicators after one was added or removed.
     *
     * @param skillName  indicator name that was changed
     * @param skillNames current main indicator names
     * @param remove     whether the indicator is removed
     */
    private void updateMainIndicator(String skillName, List<String> skillNames, boolean remove) {
        // Runs on the push thread for message 102, or on the main thread if that thread has ended.
        // A removal sends a placeholder titled with the name and flagged hasData and isDirty. An
        // addition computes the indicator and sets hasData to false; a null result adds nothing.
        // With no bars or no names the list stays empty.
        int period = IndicatorCalculator.mapPeriodType(periodType);
        List<CandleSeries.KlineBar> list = copyKlines();
        // subtitle is always updated here; subLines is replaced only when there are bars and
        // names. Later pushes and reloads read both.
        currentParams.subtitle = skillName;
        List<IndicatorData> indices;
        try {
            if (list.size() > 0 && skillNames != null && skillNames.size() > 0) {
                currentParams.subLines = skillNames;
                Finance finance = getFinanceWithPe();
                indices = new ArrayList<>(1);
                if (remove) {
                    IndicatorData data = new IndicatorData();
                    data.title = skillName;
                    data.hasData = true;
                    data.isDirty = true;
                    indices.add(data);
                    PrintUtils.debugLogger.d("IndexCacheUtils", "我要删除主图指标了，创建一个空的IndexTransfer对象");
                } else {
                    IndicatorData data = IndicatorCalculator.computeIndex(list, skillName, periodType, finance);
                    if (data != null) {
                        data.hasData = false;
                        data.title = skillName;
                        data.isDirty = true;
                        indices.add(data);
                    }
                    PrintUtils.debugLogger.d("IndexCacheUtils", "我要添加新主图指标了，计算得到IndexTransfer对象>>" + data + ", skillOfMain=" + skillName);
                }
            } else {
                indices = new ArrayList<>(0);
            }
        } catch (Exception e) {
            indices = new ArrayList<>(0);
            PrintUtils.debugLogger.printError("IndexCacheUtils", "我在去更新K线主图指标的路上出了状况！", e);
        } finally {
            // The flag clear is posted in finally, so it happens on every outcome, including
            // failures.
            mainHandler.post(() -> OptionalStockUtil.setLocalFlag(false));
        }
        PrintUtils.debugLogger.d("IndexCacheUtils", "我要去更新K线主图指标了，加油！");
        // With remove set to true, postKlineResult calls only showVolume, so the bars themselves
        // are not redrawn. The mapped period is passed as removeLineCount.
        postKlineResult(list, indices, period, 0, false, true);
    }

    /**
     * Reloads the K-lines with the given sub-chart indicators.
     *
     * @param title     default sub-chart indicator name
     * @param skillName main-chart indicator name
     * @param mainLines sub-chart indicator names
     */
    public void reloadKlines(int offset, int count, String title, String skillName, List<String> mainLines) {
        // Builds a hidden load that starts from the oldest cached bar. With visible set to false,
        // cancelPendingRequest keeps the cache and analyseKlines prepends only bars not yet
        // cached.
        ChartParams params = new ChartParams();
        params.copyFrom(currentParams);
        try {
            DATA_LOCK.lock();
            List<CandleSeries.KlineBar> cached = klines;
            // beginTime gets the first cached bar's time, or IndicatorUtils.getCurrentTime()
            // when the cache is empty.
            params.beginTime = cached != null && cached.size() > 0 ? cached.get(0).getTime() : IndicatorUtils.getCurrentTime();
        } finally {
            DATA_LOCK.unlock();
        }
        // The local flag set here is cleared again by dismissLoading once the response has been
        // handled.
        OptionalStockUtil.setLocalFlag(true);
        params.visible = false;
        params.title = title;
        params.subtitle = skillName;
        params.mainLines = mainLines;
        loadKlines(params);
    }

    /**
     * Loads K-line data for the requested chart mode.
     *
     * @param params chart request settings and display callback
     */
    public void loadWeekKline(ChartParams params) {
        // Unlike the fixed-period loaders, this one takes the period code from params.timePeriod.
        periodType = params.timePeriod;
        chartMode = 22;
        loadKlines(params);
    }

    /**
     * Loads K-line data for the requested chart mode.
     *
     * @param params chart request settings and display callback
     */
    public void loadHundredTwentyMinuteKline(ChartParams params) {
        periodType = params.timePeriod;
        chartMode = 22;
        loadKlines(params);
    }

    /**
     * Loads K-line data for the requested chart mode.
     *
     * @param params chart request settings and display callback
     */
    public void loadKlineChart(ChartParams params) {
        periodType = 10;
        chartMode = 22;
        loadKlines(params);
    }

    /**
     * Builds a result list holding one K-line set with a single empty bar.
     *
     * @param dataSet set to fill, or null to create one for the tracked symbol
     */
    private List<KlineDataSet> createEmptyKlineList(KlineDataSet dataSet) {
        // When a set is passed in, its bar list is replaced, so the set notifyKlineError receives
        // ends up holding only the placeholder bar.
        KlineDataSet kline = dataSet;
        if (dataSet == null) {
            kline = new KlineDataSet();
            kline.market = market;
            kline.code = code;
        }
        kline.klines = new ArrayList<>(1);
        kline.klines.add(new CandleSeries.KlineBar());

        List<KlineDataSet> list = new ArrayList<>(1);
        list.add(kline);
        return list;
    }

    /**
     * Message payload for code 100 (klines, params, replace) and code 102 (skillNames, skillName,
     * removeOld). Each sender fills only its own fields.
     */
    private static class PushPayload {
        List<CandleSeries.KlineBar> klines;
        ChartParams params;
        boolean replace;
        List<String> skillNames;
        String skillName;
        boolean removeOld = false;
    }

    private void postKlineUpdate(List<CandleSeries.KlineBar> pushKlines, ChartParams params, boolean replace) {
        // The bars and params are copied because klines keeps changing under DATA_LOCK after the
        // message is queued, so the worker uses a snapshot. If the worker has quit, pushKlineData
        // runs at once on the calling thread with the live list, still inside onPushUpdate's lock.
        PushPayload payload = new PushPayload();
        payload.klines = new CopyOnWriteArrayList<>();
        payload.klines.addAll(pushKlines);
        payload.params = new ChartParams();
        payload.params.copyFrom(params);
        payload.replace = replace;
        Message message = Message.obtain();
        message.obj = payload;
        message.what = 100;
        boolean sentDone = this.pushHandler.sendMessage(message);
        if (!sentDone) {
            PrintUtils.errorLogger.e("StockBigChartManager", "更新K线推送的handle thread已经结束了，推送交由主线程处理。");
            pushKlineData(pushKlines, payload.params, replace);
        }

    }

    private void notifyKlineError(ListResultListener<KlineDataSet> callback, KlineDataSet kline, int code, String msg) {
        // The placeholder result lets the chart still draw. The code and message are then reported
        // with an empty KlineDataSet, and a stats report names the symbol.
        List<KlineDataSet> emptyData = createEmptyKlineList(kline);
        callback.onList(emptyData, 0, msg);
        notifyCallback(code, msg, new KlineDataSet());
        StatsReporter.reportCrash(context, "当前股票[" + market + ", " + this.code + "]没有返回K线数据！[" + code + ", " + msg + "]");
    }

    private void loadIntradayData(QuotationRepository quotationHelper, MarketInfo marketInfo, SymbolOCTime timeBean) {
        // Without permission, today's mode gets an empty chart after 500 ms, posted to the main
        // thread.
        if (!FeatureAccessUtil.isFunctionEnabled(context, market)) {
            if (chartMode == 1) {
                mainHandler.postDelayed(() -> {
                    intradayBean.getItems().clear();
                    dispatchTrend(intradayBean, true);
                }, 500L);
            }
            PrintUtils.debugLogger.e("StockBigChartManager", "此市场[" + market + "]无行情数据权限，今日分时不处理。");
            return;
        }
        // When symbol trading times are given, they replace the market's first open and last close
        // for both the trade-day choice and the request window.
        int firstOpen = timeBean == null ? marketInfo.getFirstOpen() : timeBean.getFirstOpen();
        int tradeClose = timeBean == null ? marketInfo.getLastClose() : timeBean.getLastClose();
        String tradeDay = TradeTimeHelper.getInstance().getTradeDayOf(marketInfo.serverTime, marketInfo, timeBean);
        SimpleStock symbol = new SimpleStock(market, this.code);
        this.pendingRequest = quotationHelper.loadTrendData(symbol, tradeDay, firstOpen, tradeClose, new ListResultListener<TrendDataSet>() {
            @Override
            public void onList(List<TrendDataSet> list, int code, String errorMessage) {
                if (chartMode != 1) {
                    dataLoaded = true; // 数据已经收到，即便此时已经是K线图或者其它模式。
                    return;
                }
                synchronized (CHART_LOCK) {
                    intradayBean.getItems().clear();
                    if (FeatureAccessUtil.isFunctionEnabled(context, market)) {
                        TrendDataSet data = list.get(0);
                        TradeTimeHelper tradeTimeHelper = TradeTimeHelper.getInstance();
                        intradayBean.setSortKey(String.valueOf(data.prevClose));
                        long offset;
                        // For delayed markets outside the debug server, serverTime is moved back
                        // by AppConfig.getDefaultType() minutes. A value of 15 shifts it by 900000
                        // ms, so the trading day and window are judged at the delayed time.
                        if (!FeatureAccessUtil.isDebugServer(UiUtil.getApp()) && MarketUtils.isDelayedMarket(market)) {
                            offset = AppConfig.getDefaultType() * 60L * 1000L;
                        } else {
                            offset = 0L;
                        }
                        long tmp = DateTimeUtils.parseMillisOrCurrent(data.serverTime, "yyyy-M-d H:m:s");
                        data.serverTime = DateTimeUtils.formatMillis(tmp - offset, "yyyy-M-d H:m:s");
                        String tradingDay = marketInfo.getCurrentTradeDay(data.serverTime);
                        // When isTimeWithinWindow returns true for this trading day, time,
                        // openTime and first open, no points are added and an empty chart is
                        // drawn.
                        boolean notTrading = tradeTimeHelper.isTimeWithinWindow(tradingDay, data.serverTime, marketInfo.openTime, firstOpen);
                        if (!notTrading) {
                            AbstractSet<TrendData> trends = tradeTimeHelper.buildTrendData(context, data, marketType, true);
                            intradayBean.getItems().addAll(trends);
                        }
                    }

                }
                dispatchTrend(intradayBean, true);
                dataLoaded = true;
            }

            // Unlike the five-day listener, this one reports the code it receives; onFailure maps
            // to -1.
            public void onError(int code, String message) {
                synchronized (CHART_LOCK) {
                    intradayBean.getItems().clear();
                    dispatchTrend(intradayBean, true);
                    dataLoaded = true;
                }
                notifyCallback(code, message, null);
            }

            public void onFailure(String t) {
                onError(-1, "没有分时数据" + t);
            }
        });
    }

    /**
     * 清空所有等待被Handler处理的消息。
     */
    public void clearPushMessages() {
        // Drops every queued message and runnable on the push thread, including pending 101 and
        // 102 work, not only pushes.
        pushHandler.removeCallbacksAndMessages(null);
    }

    /** Publishes the intraday (today) or five-day trend model to the chart callback. */
    private void dispatchTrend(StockChartBean<TrendData> trendBean, boolean e) {
        // Event code 0 is sent first. Flag e picks the intraday model with the stored previous
        // close, or the five-day model with NaN as the previous close.
        notifyCallbackText(0, "Trend");
        if (e) {
            double prevClose = NumberUtils.parseDouble(trendBean.getSortKey());
            sendIntradayUpdate(new TrendChartData(trendBean, prevClose, true));
        } else {
            sendFiveDayUpdate(new TrendChartData(trendBean, Double.NaN, false));
        }
    }

    /**
     * Builds evenly spaced y-axis labels for a value range.
     *
     * @param maxLabels number of labels
     * @param minValue  chart range minimum
     * @param maxValue  chart range maximum
     * @return map containing evenly spaced y-axis labels
     */
    public static Map<String, List<String>> buildScaleMap(int maxLabels, String minValue, String maxValue) {
        // Labels run from upper down to lower in maxLabels − 1 equal steps. With maxLabels 5,
        // upper 10 and lower 2, the step is 2 and the labels are 10, 8, 6, 4 and 2. A negative
        // lower bound is raised to 0, and rightscale is always empty.
        float min = NumberUtils.parseFloat(minValue);
        float max = NumberUtils.parseFloat(maxValue);
        float upper = IndicatorUtils.getUpperBound(min, max, maxLabels);
        float lower = IndicatorUtils.getLowerBound(upper, max, maxLabels);
        if (lower < 0f) {
            lower = 0f;
        }

        float step = (upper - lower) / (float) (maxLabels - 1);
        List<String> labels = new ArrayList<>();

        for (int i = 0; i < maxLabels; ++i) {
            float value = upper - step * (float) i;
            labels.add(value + "");
        }

        Map<String, List<String>> map = new HashMap<>();
        map.put("leftscale", labels);
        map.put("rightscale", new ArrayList<>());
        return map;
    }

    /**
     * Builds evenly spaced y-axis labels for the supplied value range.
     *
     * @param maxLabels number of labels
     * @param minValue  chart range minimum
     * @param maxValue  chart range maximum
     * @return list of left-axis labels
     */
    public static List<String> buildScaleValues(int maxLabels, float minValue, float maxValue) {
        // Two passes. The first pass's first label (its top value) becomes the new minimum and its
        // last label becomes the new maximum, and the second pass's left labels are returned.
        List<String> labels = buildScaleMap(maxLabels, "" + minValue, "" + maxValue).get("leftscale");
        String lower = labels == null ? RatioUtils.formatDefault(minValue, 3) : labels.get(0);
        String higher = labels == null ? RatioUtils.formatDefault(maxValue, 3) : labels.get(labels.size() - 1);
        return buildScaleMap(maxLabels, lower, higher).get("leftscale");
    }

    private TrendData findTrendAt(AbstractSet<TrendData> set, int position) {
        // The loop returns the element whose index equals position, so a position outside 0 to
        // size − 1 returns null.
        try {
            TrendData[] array = set.toArray(new TrendData[set.size()]);
            int i = 0;

            for (int len = array.length; i < len; ++i) {
                if (i == position) {
                    return array[i];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public ChartSignalBinding getKlineItem(int position) {
        // A position at or past the end leaves item null in the returned binding.
        ChartSignalBinding data = new ChartSignalBinding();
        DATA_LOCK.lock();
        try {
            if (position < this.klines.size()) {
                data.item = klines.get(position);
            }
        } finally {
            DATA_LOCK.unlock();
        }

        return data;
    }

    /** Posts K-line and indicator refresh work onto the main thread for UI callbacks. */
    private void postKlineResult(final List<CandleSeries.KlineBar> klines, final List<IndicatorData> indexDatas, final int removeLineCount, final int replace, final boolean addLineCount, final boolean remove) {
        // Runs the callbacks on the main thread after registering this manager as the
        // BufferProvider in IndexCacheUtils.threadBuffer. With remove set, only showVolume runs.
        // Otherwise showKline runs, and showVolume follows only when it returns true. Exceptions
        // are logged, not rethrown.
        mainHandler.post(() -> {
            try {
                IndexCacheUtils.threadBuffer.set(this);
                String date = formatKlineDate(klines);
                ChartPresenterCallback onKlineCallback = StockBigChartManager.this.dataCallback;
                if (remove) {
                    onKlineCallback.showVolume(klines, indexDatas, date, addLineCount);
                } else if (onKlineCallback.showKline(klines, removeLineCount, replace, addLineCount)) {
                    onKlineCallback.showVolume(klines, indexDatas, date, addLineCount);
                }

                if (remove) {
                    PrintUtils.debugLogger.e("StockBigChartManager", "只更新主图指标，不更新K线数据 >>");
                }
            } catch (Exception e) {
                PrintUtils.errorLogger.logException("StockBigChartManager", "更新K线数据异常 >>" + e.getMessage(), e);
            }

        });
    }

    private String formatKlineDate(List<CandleSeries.KlineBar> list) {
        return IndicatorUtils.getLastValue(list, "yyyy-MM-dd");
    }

    /**
     * Runs on the thread delivering the K-line response, and params.timePeriod becomes the
     * payload's period type. Any failure is rethrown, and createKlineCallback's catch turns it into
     * an error report.
     */
    private void analyseKlines(List<CandleSeries.KlineBar> pushKline, final ChartParams params) {
        PrintUtils.debugLogger.d("StockBigChartManager", "analysisKlineResult() Thread=" + Thread.currentThread().getName());
        List<String> mainSkills = resolveSkills(params.subLines, true);
        String defaultSkill = params.title;
        boolean visible = params.visible;
        int periodType = params.timePeriod;

        try {
            int addedCount = 0;
            try {
                DATA_LOCK.lock();
                // A hidden load merges by walking the response from its end and inserting each
                // uncached bar at index 0, which keeps time order. With cached [C, D] and response
                // [A, B, C], C is skipped, then B and A are inserted, giving [A, B, C, D] and
                // addedCount 2. The response list is then cleared and replaced by the whole cache.
                if (!visible) {
                    Map<String, ? super Keyed> cachedKey = QuotationUtils.toKeyedMap(copyKlines());

                    for (int i = pushKline.size() - 1; i >= 0; --i) {
                        CandleSeries.KlineBar bar = pushKline.get(i);
                        if (!cachedKey.containsKey(bar.getKey())) {
                            klines.add(0, bar);
                            ++addedCount;
                        }
                    }

                    pushKline.clear();
                    pushKline = klines;
                } else {
                    // A visible load replaces the cache with the response, and every bar counts as
                    // added.
                    if (klines == null) {
                        klines = new CopyOnWriteArrayList<>();
                    }

                    klines.clear();
                    klines.addAll(pushKline);
                    addedCount = pushKline.size();
                }
            } catch (Exception e) {
                addedCount = 0;
                PrintUtils.debugLogger.printError("StockBigChartManager", "追加/添加K线异常。", e);
            } finally {
                DATA_LOCK.unlock();
            }
            // With no new bars, only refresh is called and loading ends here. Otherwise message
            // 101 carries copies of the bars, main indicator names and params to the push thread,
            // and processKlineUpdate clears the loading flag.
            if (addedCount == 0) {
                try {
                    this.dataCallback.refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dismissLoading();
                }
            } else {
                KlineUpdatePayload payload = new KlineUpdatePayload();
                payload.params = new ChartParams();
                payload.params.copyFrom(params);
                payload.addedCount = addedCount;
                payload.replace = visible;
                payload.defaultSkill = defaultSkill;
                payload.periodType = periodType;
                payload.skillNames = new ArrayList<>(mainSkills.size());
                payload.skillNames.addAll(mainSkills);
                payload.klines = new ArrayList<>(pushKline.size());
                payload.klines.addAll(pushKline);
                Message message = Message.obtain();
                message.what = 101;
                message.obj = payload;
                boolean sent = this.pushHandler.sendMessage(message);
                // If the worker has quit, the update runs on the response thread.
                if (!sent) {
                    PrintUtils.errorLogger.e("StockBigChartManager", "更新K线数据的handle thread已经结束了，更新交由原来的线程【" + Thread.currentThread().getName() + "】处理。");
                    processKlineUpdate(payload);
                }

            }
        } catch (Exception e) {
            throw new RuntimeException("解析K线失败 >>" + e.getMessage(), e);
        }
    }

    private List<String> resolveSkills(List<String> mainSkills, boolean b) {
        // b picks the main (true) or sub (false) list of skillSource. When that list differs from
        // the given one, the given list is cleared and refilled, or created when null, so a params
        // list passed in is brought in line. The result is never null.
        if (skillSource != null) {
            List<String> skills;
            if (b) {
                skills = this.skillSource.getMainSkillList();
            } else {
                skills = this.skillSource.getSubSkillList();
            }
            if (skills != null && !ListUtils.isSameContent(skills, mainSkills)) {
                if (mainSkills == null) {
                    mainSkills = new ArrayList<>(skills.size());
                }

                mainSkills.clear();
                mainSkills.addAll(skills);
                PrintUtils.printList("使用最新指标", mainSkills);
            }
        }

        if (mainSkills == null) {
            return new ArrayList<>(0);
        } else {
            return mainSkills;
        }
    }

    private void processKlineUpdate(KlineUpdatePayload payload) {
        // Main indicators use the mapped period and null results are skipped. A failure stops the
        // loop, but the bars are still drawn with the indicators computed so far. Sub indicators
        // then run for each name, or for the default title alone when there are none, and loading
        // ends.
        int period = IndicatorCalculator.mapPeriodType(payload.periodType);
        List<IndicatorData> indices = new ArrayList<>(3);
        try {
            Finance finance = getFinanceWithPe();
            for (String skillName : payload.skillNames) {
                PrintUtils.debugLogger.e("StockBigChartManager", "分析主图指标：" + skillName);
                IndicatorData index = IndicatorCalculator
                        .computeIndex(payload.klines, skillName, period, finance);
                if (index != null) {
                    indices.add(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Argument order here: periodType goes in as removeLineCount, addedCount as replace and
        // payload.replace as addLineCount.
        postKlineResult(payload.klines, indices, payload.periodType, payload.addedCount, payload.replace, false);
        List<String> subSkills = resolveSkills(payload.params.mainLines, false);
        if (subSkills.size() > 0) {
            for (String skillName : subSkills) {
                PrintUtils.debugLogger.e("StockBigChartManager", "分析副图指标：" + skillName);
                dispatchSkill(payload.klines, skillName, payload.addedCount, payload.replace);
            }
        } else {
            PrintUtils.debugLogger.e("StockBigChartManager", "分析默认副图指标：" + payload.defaultSkill);
            dispatchSkill(payload.klines, payload.defaultSkill, payload.addedCount, payload.replace);
        }
        dismissLoading();
    }

    /**
     * Payload of message 101, adding the count of new bars and the period type.
     */
    private static class KlineUpdatePayload extends PushPayload {
        int addedCount;
        int periodType;
        String defaultSkill;

        private KlineUpdatePayload() {
        }
    }

    /**
     * The indicator library and the loaded index file hold the saved parameters before this
     * broadcast comes; the changed indicator ("currentBtnIndex") is computed again on the cached
     * K-lines, on the main chart when "arg" (its main-chart flag) is set and it is drawn there,
     * else below it.
     */
    private void onIndexParamChanged(Intent intent) {
        String id = intent.getStringExtra("currentBtnIndex");
        // Ignored before the first K-line load and while the cache is empty, for example in the
        // trend modes.
        if (id == null || currentParams == null || !hasKlines()) {
            return;
        }
        if (intent.getBooleanExtra("arg", false)) {
            if (currentParams.subLines != null && currentParams.subLines.contains(id)) {
                updateMainSkill(id, currentParams.subLines, false);
            }
        } else {
            dispatchSkill(copyKlines(), id, 0, true);
        }
    }

    /**
     * Updates the selected main technical indicator.
     *
     * @param skillName    indicator name that was changed
     * @param skillNames   current main indicator names
     * @param isAddOrDrop  whether the indicator is removed instead of added
     */
    public void updateMainSkill(String skillName, List<String> skillNames, boolean isAddOrDrop) {
        // Sets the local and ready flags, drops queued push work, and queues message 102 with a
        // copy of the names after 50 ms. The push thread then clears ready and runs
        // updateMainIndicator. If the worker has quit, the same work runs on the main thread after
        // 50 ms.
        OptionalStockUtil.setLocalFlag(true);
        this.clearPushMessages();
        OptionalStockUtil.setReady(true);
        StockBigChartManager.PushPayload payload = new StockBigChartManager.PushPayload();
        payload.skillNames = new CopyOnWriteArrayList<>();
        payload.skillNames.addAll(skillNames);
        payload.removeOld = isAddOrDrop;
        payload.skillName = skillName;
        Message msg = Message.obtain();
        msg.obj = payload;
        msg.what = 102;
        if (this.pushHandler.sendMessageDelayed(msg, 50L)) {
            PrintUtils.debugLogger.i("StockBigChartManager", "更新主图指标的message我已经发往handler了>>" + skillName + " remove>>" + isAddOrDrop);
        } else {
            this.mainHandler.postDelayed(() -> {
                PrintUtils.errorLogger.e("StockBigChartManager", "更新主图指标的handle thread已经结束了，现在将Message提交到主线程处理。[" + payload.skillName + ", " + payload.removeOld + "]");
                OptionalStockUtil.setReady(false);
                this.updateMainIndicator(payload.skillName, payload.skillNames, payload.removeOld);
            }, 50L);
        }

    }

    private void dispatchSkill(List<CandleSeries.KlineBar> klines, String key, int type, boolean replace) {
        // Volume, MACD, KDJ and RSI have their own loaders. The other known names go to
        // loadSubIndicator with the codes skillCodeOf uses, and unknown names use 17. type is
        // forwarded as the callback's type and replace as its push flag.
        switch (key) {
            case "成交量":
                loadVolume(klines, type, replace);
                break;
            case "MACD":
                loadMacd(klines, type, replace);
                break;
            case "KD":
                loadSubIndicator(klines, "KD", 11, "KD", type, replace);
                break;
            case "KDJ":
                loadKdj(klines, type, replace);
                break;
            case "RSI":
                loadRsi(klines, type, replace);
                break;
            case "三线出击":
                loadSubIndicator(klines, "三线出击", 6, "三线出击", type, replace);
                break;
            case "主力吸筹":
                loadSubIndicator(klines, "主力吸筹", 7, "主力吸筹", type, replace);
                break;
            case "主力出货":
                // This case reads a new snapshot of the cache instead of the klines argument.
                loadSubIndicator(copyKlines(), "主力出货", 8, "主力出货", type, replace);
                break;
            case "庄家抬轿":
                loadSubIndicator(klines, "庄家抬轿", 9, "庄家抬轿", type, replace);
                break;
            case "趋势柱线":
                loadSubIndicator(klines, "趋势柱线", 10, "趋势柱线", type, replace);
                break;
            case "ASI":
                loadSubIndicator(klines, "ASI", 12, "ASI", type, replace);
                break;
            case "PSY":
                loadSubIndicator(klines, "PSY", 13, "PSY", type, replace);
                break;
            case "CR":
                loadSubIndicator(klines, "CR", 14, "CR", type, replace);
                break;
            case "VR":
                loadSubIndicator(klines, "VR", 15, "VR", type, replace);
                break;
            case "BRAR":
                loadSubIndicator(klines, "BRAR", 16, "BRAR", type, replace);
                break;
            default:
                loadSubIndicator(klines, key, 17, key, type, replace);
        }

    }

    /**
     * Calculates and displays an auxiliary indicator for the current cached K-line data.
     *
     * @param name indicator name
     */
    public void loadNamedSkill(String name) {
        // Every name, even MACD or RSI, takes the generic sub-indicator path here, with type 0 and
        // push true.
        loadSubIndicator(copyKlines(), name, skillCodeOf(name), name, 0, true);
    }

    /**
     * Calculates an indicator over the supplied K-line data.
     *
     * @param klines   K-line source data
     * @param name     indicator name
     * @param callback callback delivering the calculated dataset
     */
    private void calculateIndicator(List<CandleSeries.KlineBar> klines, String name, ResponseListener<ChartDataSet> callback) {
        // With no bars the callback is never invoked, so nothing is sent.
        if (klines != null && klines.size() > 0) {
            new TechIndexJsonBuilder(klines, name, periodType)
                    .compute(getFinanceWithPe(), callback);
        }
    }

    /** Notifies the callback with a message code, status message, and optional payload. */
    private void notifyCallback(int code, String status, Object data) {
        try {
            dataCallback.logEvent(code, status, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Notifies the callback with a message code and status message. */
    private void notifyCallbackText(int code, String status) {
        try {
            dataCallback.logEvent(code, status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the callback that receives chart rendering events.
     *
     * @param callback listener for K-line, indicator, and trend display events
     */
    public void setDataCallback(ChartPresenterCallback callback) {
        // Set this before loading. Until then, the send helpers' calls on the null callback throw
        // and are printed, and postKlineResult logs the failure.
        dataCallback = callback;
    }

    /** Notifies the callback about a newly calculated auxiliary indicator dataset. */
    private void notifyIndicatorData(ChartDataSet chartDataSet, String name, int type, boolean isPush) {
        try {
            if (this.dataCallback != null) {
                this.dataCallback.showIndicatorLine(chartDataSet, name, type, isPush);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges a pushed quotation update into the current K-line series.
     *
     * @param symbol     latest quotation snapshot
     * @param pushCounts counters compared with the K-line count to decide a full refresh; index 0 counts appended bars
     */
    public void onPushUpdate(Symbol symbol, long serverTime, long elapsed, int[] pushCounts) {
        // Holds DATA_LOCK for the whole merge, and every early return still unlocks in finally. A
        // push is ignored when serverTime is 1000 or less, before the first K-line load, with an
        // empty cache, outside trading time, or when the quote carries nothing new.
        ChartParams params = currentParams;
        DATA_LOCK.lock();
        try {
            if (serverTime <= 1000) {
                return;
            }

            if (pushTimer == null) {
                pushTimer = new PushTimeCalculator();
            }

            if (params != null && klines != null && klines.size() > 0) {
                int total = klines.size();
                long serverMillis = DateTimeUtils.parseMillisOrCurrent(symbol.time, "yyyy-M-d H:m:s");
                CandleSeries.KlineBar lastKline = klines.get(total - 1);
                long tradeTime = DateTimeUtils.parseMillisOrCurrent(lastKline.getTime(), "yyyy-M-d H:m:s");
                MarketInfo marketInfo = MarketCache.getMarketInfo(context, symbol.market);

                if (isMarketOpen(marketInfo, symbol.time)) {
                    if (symbol.isPushingNothing()) {
                        return;
                    }

                    SymbolOCTime ocTime = MarketCache.getSymbolOCTime(marketType);

                    // The first open comes from symbol times, else market info, else 90. It only
                    // feeds alignedToHour; 90 is not a multiple of 60.
                    int open;
                    if (ocTime != null) {
                        open = ocTime.getFirstOpen();
                    } else {
                        if (marketInfo != null) {
                            open = marketInfo.getFirstOpen();
                        } else {
                            open = 90;
                        }
                    }

                    pushTimer.setTradeTime(marketInfo, ocTime);
                    // Argument mapping: the quote time becomes serverTime and the last bar's time
                    // becomes lastKlineTime. This method's serverTime becomes unitMs, and elapsed
                    // becomes periodMs.
                    pushTimer.configure(serverMillis, tradeTime, serverTime, elapsed, open);
                    // Same bar: the last bar takes the quote's values and the computed time. New
                    // bar: a bar seeded from the quote and from the last bar's previous close,
                    // close and cumulative volume is appended, pushCounts[0] grows, and queued
                    // messages are dropped. When neither holds, the bars stay as they are, but an
                    // update is still posted.
                    if (pushTimer.isSameBar()) {
                        long currentTime = pushTimer.getCurrentTime();
                        lastKline.update(symbol);
                        lastKline.setTime(DateTimeUtils.formatDateTime(currentTime));
                        lastKline.setTimeMillis(currentTime);
                    } else if (pushTimer.isNewBarDue()) {
                        long currentTime = pushTimer.getCurrentTime();
                        CandleSeries.KlineBar pushBar = new CandleSeries.KlineBar();
                        pushBar.initWith(symbol, lastKline.getPrevClose(), lastKline.getClose(), lastKline.getCumulativeVolume());
                        pushBar.setTime(DateTimeUtils.formatDateTime(currentTime));
                        pushBar.setTimeMillis(currentTime);
                        klines.add(pushBar);
                        ++pushCounts[0];
                        PrintUtils.debugLogger.d("[PUSH]", "追加一根新K线:" + pushBar.describe());
                        clearPushMessages();
                    }

                    // full becomes true once pushCounts[0] plus pushCounts[1] reaches the bar
                    // count. For example, {2, 98} with 100 bars is true; the value is passed to
                    // the worker as replace.
                    boolean full = this.isPushComplete(pushCounts, klines.size());
                    postKlineUpdate(klines, params, full);
                }
            }
        } finally {
            DATA_LOCK.unlock();
        } // end lock
    }

    private void pushKlineData(final List<CandleSeries.KlineBar> pushKline, final ChartParams params, final boolean replace) {
        // Runs for message 100. Main indicators use the names resolveSkills returns for
        // params.subLines, and each result is added as returned; a failure leaves the list empty.
        // The bars are posted with the unmapped period and with replace as addLineCount. Then
        // every sub indicator is recomputed with type 0.
        List<String> mainSkills = resolveSkills(params.subLines, true);
        int period = params.timePeriod;
        int peroid = IndicatorCalculator.mapPeriodType(period);
        List<IndicatorData> indices;
        try {
            if (mainSkills.size() > 0) {
                indices = new ArrayList<>(mainSkills.size());
                Finance finance = this.getFinanceWithPe();
                Iterator skillIterator = mainSkills.iterator();

                while (skillIterator.hasNext()) {
                    String s = (String) skillIterator.next();
                    PrintUtils.debugLogger.e("StockBigChartManager", "doPush() mainSkill=" + s);
                    IndicatorData act = IndicatorCalculator.computeIndex(pushKline, s, peroid, finance);
                    indices.add(act);
                }
            } else {
                PrintUtils.debugLogger.print("doPush() >>main skill list size=0");
                indices = new ArrayList<>(0);
            }
        } catch (Exception e) {
            PrintUtils.debugLogger.print("doPush() >> " + e.getMessage());
            indices = new ArrayList<>(0);
        }

        postKlineResult(pushKline, indices, period, 0, replace, false);
        mainSkills = resolveSkills(params.mainLines, false);

        try {
            if (mainSkills.size() > 0) {
                Iterator subIterator = mainSkills.iterator();

                while (subIterator.hasNext()) {
                    String mainSkill = (String) subIterator.next();
                    this.dispatchSkill(pushKline, mainSkill, 0, replace);
                }
            }
        } catch (Exception e) {
            PrintUtils.debugLogger.d("StockBigChartManager", "推送中刷新副图指标异常：" + e.toString());
        }

    }

    private boolean isMarketOpen(MarketInfo product, String currentTimeMillis) {
        // The second parameter is the quote's time string. Symbol trading times win over the
        // market's, and the check uses the time's value from MarketUtils.toMinutes.
        SymbolOCTime ocTime = MarketCache.getSymbolOCTime(UiUtil.getApp(), marketType);
        ITradeTime tradeTime = ocTime != null ? ocTime : product;
        return TradeTimeHelper.getInstance().isTradeTime(tradeTime, MarketUtils.toMinutes(currentTimeMillis));
    }


    private boolean isPushComplete(int[] pushCounts, int serverTime) {
        // onPushUpdate passes the bar count as serverTime.
        return pushCounts[0] + pushCounts[1] >= serverTime;
    }

    public void setQuoteSource(StockDataSource quoteSource) {
        // Supplies the Finance and Symbol used by getFinanceWithPe. Without it, indicators are
        // computed with a null Finance.
        this.quoteSource = quoteSource;
    }

    public void setSkillSource(AxisLabelProvider skillSource) {
        // Supplies the latest indicator lists, which resolveSkills prefers over the lists in
        // params.
        this.skillSource = skillSource;
    }

    @Override
    public BufferProvider.Buffer obtainBuffer() {
        // Each bar gets +1 with the up color when close is above open, and −1 with the down color
        // when close is below. With open equal to close, close against previous close decides, and
        // a flat bar gets 0 with the up color. For example, open 10, close 10 and previous close
        // 9.5 give +1. An empty cache returns the Buffer without its arrays set.
        List<CandleSeries.KlineBar> ks = this.copyKlines();
        BufferProvider.Buffer buff = new BufferProvider.Buffer();
        if (!ks.isEmpty()) {
            int len = ks.size();
            int upColor = IndicatorUtils.getDimenPx(context, R.attr.up_color);
            int downColor = IndicatorUtils.getDimenPx(context, R.attr.down_color);
            double[] values = new double[len];
            int[] counts = new int[len];

            for (int i = 0; i < len; ++i) {
                CandleSeries.KlineBar item = ks.get(i);
                values[i] = 0.0;
                counts[i] = upColor;
                if (item.getOpen() < item.getClose()) {
                    values[i] = 1.0;
                    counts[i] = upColor;
                } else if (item.getOpen() > item.getClose()) {
                    values[i] = -1.0;
                    counts[i] = downColor;
                } else if (item.getClose() > item.getPrevClose()) {
                    values[i] = 1.0;
                    counts[i] = upColor;
                } else if (item.getClose() < item.getPrevClose()) {
                    values[i] = -1.0;
                    counts[i] = downColor;
                } else {
                    values[i] = 0.0;
                    counts[i] = upColor;
                }
            }

            buff.values = values;
            buff.counts = counts;
        }

        return buff;
    }

    /**
     * Updates cached parameters with skill names selected by the user.
     */
    public void setSkillLists(List<String> mainSkills, List<String> subSkills) {
        // Main-chart names go to subLines and subtitle, and sub-chart names go to mainLines and
        // title. An empty list sets its subtitle or title to null, and a null argument leaves that
        // side unchanged. Nothing happens before the first load.
        if (currentParams != null) {
            if (mainSkills != null) {
                if (currentParams.subLines == null) {
                    currentParams.subLines = new ArrayList<>();
                }
                currentParams.subLines.clear();
                currentParams.subLines.addAll(mainSkills);
                currentParams.subtitle = mainSkills.size() > 0 ? mainSkills.get(0) : null;
            }
            if (subSkills != null) {
                if (currentParams.mainLines == null) {
                    currentParams.mainLines = new ArrayList<>();
                }
                currentParams.mainLines.clear();
                currentParams.mainLines.addAll(subSkills);
                currentParams.title = subSkills.size() > 0 ? subSkills.get(0) : null;
            }
        }
    }

}
