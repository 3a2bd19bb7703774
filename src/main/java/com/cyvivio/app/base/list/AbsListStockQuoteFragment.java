/*
 * Drives a paged, sortable quote list that takes live pushes. A page request goes to a worker
 * thread through loadPageFrom, the subclass's loadData answers through onList, onError or
 * onFailure, and those callbacks post all view work to the handler. After a first page, the marks
 * of the rows that fit on screen are subscribed through pushHelper, and each scroll stop
 * resubscribes the rows then in view. Pushed symbols reach onSymbols only when no load is running,
 * no horizontal scroll is active and setupHeader allows it. queryField holds the sort and market
 * set, loadingMore tells a first page from an appended one, and clean-data broadcasts reload the
 * list at most once per 30 seconds.
 */
package com.cyvivio.app.base.list;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import app.callback.ListResultListener;
import app.callback.SimpleListener;
import app.util.AppUtil;
import app.util.FeatureAccessUtil;
import app.util2.PrintUtils;
import app.util2.ThreadUtils;
import app.util2.ToastUtils;

import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.entity.Field;
import com.cyvivio.app.main.market.quotation.CleanDataBroadcastReceiver;
import com.cyvivio.app.main.market.quotation.CleanDataListener;
import com.cyvivio.app.main.market.quotation.EmptyQuotationListener;
import com.cyvivio.app.main.market.quotation.MarketSyncManager;
import com.cyvivio.app.main.market.quotation.QuotationListener;
import com.cyvivio.app.main.market.quotation.QuotationRepository;
import com.cyvivio.app.main.market.quotation.QuoteSubscription;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.SymbolMark;
import com.cyvivio.app.main.market.quotation.ThrottledCleanDataListener;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.PushHelper;
import com.cyvivio.app.main.market.util.QuotationUtils;
import com.cyvivio.app.main.market.util.SymbolListListener;
import com.cyvivio.app.widget.RefreshAndLoadView;
import com.cyvivio.app.widget.quote.MultiColumnAdapter;
import com.cyvivio.app.widget.quote.QuoteSortHeader;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 可接收push的行情列表
 *
 */
public abstract class AbsListStockQuoteFragment<T> extends AbsTitledQuoteFragment<T>
        implements ListResultListener<T>, SymbolListListener {

    /**
     * Current sort type, sort direction and market list. restoreState sets it and never leaves it
     * null, updateSortAndMarkets swaps in a whole new Field, and onSortChanged edits it in place.
     */
    protected Field queryField;
    /**
     * Sent by applyPushData once rows hold new push values; handleMessage turns it into
     * refreshFromMessage.
     */
    private static final int MSG_PUSH_UPDATE_UI = 1000;
    /**
     * Registered in initViews and unregistered in onDestroyView.
     */
    private CleanDataBroadcastReceiver cleanDataReceiver;
    /**
     * Time in ms of the last page request, stamped by loadPageFrom and refreshIfStale;
     * refreshIfStale measures its 30-second gap from here.
     */
    private long lastRefreshTime;
    /**
     * Taken from queryField in initViews; only the first entry's marketId is read, to seed
     * MarketSyncManager.
     */
    protected List<SimpleStock> marketStocks;
    // 是否正在加载更多
    private boolean loadingMore = false;
    /**
     * Read from the "arg" argument, which defaults to true when arguments exist and stays false
     * without them. When false, initViews skips pushHelper.onCreate and the first onShown runs it
     * and sets this true, so onCreate runs once either way.
     */
    private boolean pushEnabled = false;
    /**
     * Created in initViews. onStart, onResume, onPause, onStop, onDestroyView and onDestroy call
     * it without a null check, while onShown, onHidden and setLoading do check for null.
     */
    private PushHelper pushHelper;

    /**
     * Runs in initViews after queryField and marketStocks are set and before super.initViews.
     */
    protected abstract void prepareRequest();

    /**
     * A subclass returns false to keep quote push off for the fragment's whole life.
     */
    protected boolean isQuotePushEnabled() {
        return true;
    }

    /**
     * 加载数据
     */
    protected abstract void loadData(int code, int count);

    /**
     * Third gate in the push listener: pushed symbols are applied only while this returns true.
     */
    protected boolean setupHeader() {
        return true;
    }

    /**
     * loadingMore is cleared first so the first result is handled as a first page. Attaching the
     * content view and the sort header state are posted to the handler, and the first page is
     * requested one second later only when needsDelayedLoad returns true.
     */
    @Override
    protected void onInitData() {
        setLoadingMore(false);
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                attachContentView();
                // queryField is non-null here because restoreState already ran in initViews.
                updateSortState(queryField.getSortType(), queryField.getDesc());
            }
        });

        if (needsDelayedLoad()) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPageFrom(0);
                }
            }, 1000);
        }
    }

    /**
     * A subclass returns false to skip the delayed first-page load in onInitData.
     */
    protected boolean needsDelayedLoad() {
        return true;
    }

    private void reloadFirstPage() {
        // Reloads as many rows as are shown now, so a refresh keeps the list length. With an empty
        // list it falls back to one page. loadData runs on a worker thread through ThreadUtils.
        int firstPageSize = getRightCount();
        // For example, 45 rows on screen reload 45 rows from index 0, while zero rows reload
        // getPageSize rows.
        final int size = firstPageSize == 0 ? getPageSize() : firstPageSize;
        ThreadUtils.executeRequest(new Runnable() {
            @Override
            public void run() {
                loadData(0, size);
            }
        });

    }

    /**
     * Only as many rows as fit the screen height are subscribed: a 1920 screen height and 120 item
     * height give 16, so a 20-row page subscribes rows 0 to 15. Load-more results pass true and
     * subscribe nothing; a null or empty mark list also skips.
     */
    private void submitSymbolMarks(List<T> data, boolean isRefresh) {
        int visibleCount = getScreenHeight() / getItemHeight();
        List<T> temp;
        if (data.size() > visibleCount) {
            temp = data.subList(0, visibleCount);
        } else {
            temp = data;
        }
        List<SymbolMark> marks = removeDuplicates(temp);

        if (!isRefresh && marks != null && !marks.isEmpty()) {
            QuoteSubscription subscription = new QuoteSubscription(marks, 1,
                    createQuoteUpdateCallback());
            pushHelper.resubscribe(subscription);
        }
    }

    protected abstract List<SymbolMark> removeDuplicates(List<T> temp);

    /**
     * Each subscription gets a new listener. isLoading mirrors the state that setLoading also
     * passes to pushHelper, and setupAdapters returns the horizontal-scroll flag, so a push is
     * dropped during a load, during a sideways scroll, or when setupHeader returns false.
     */
    private QuotationListener createQuoteUpdateCallback() {
        return new EmptyQuotationListener() {
            @Override
            public void onSymbolPush(List<Symbol> symbols, int requestId) {
                boolean lock = isLoading();
                boolean lr = setupAdapters();// 滚动的时候不刷新，防止发送消息，达到频繁刷新
                boolean fragmentShow = setupHeader();
                PrintUtils.debugLogger.v("AbsListStockQuoteFragment", "intercept=" + lock + ", lrscrolling=" + lr + ", fragmentShow=" + fragmentShow);
                if (!lock && !lr && fragmentShow) {
                    onSymbols(symbols);
                }
            }
        };
    }


    /**
     * All four market-state callbacks lead to the same throttled reload in refreshIfStale; the
     * constructor arguments go to ThrottledCleanDataListener as they stand.
     */
    private CleanDataListener createCleanDataCallback() {
        return new ThrottledCleanDataListener(2, 1, 1, 1) {
            @Override
            protected void handleBetweenCallAuctionAndOpen(Context context, MarketInfo info, String frequency) {
                refreshIfStale();
            }

            @Override
            protected void handleClearData(Context context, MarketInfo info, String frequency) {
                refreshIfStale();
            }

            @Override
            protected void handleSyncTrendData(Context context, MarketInfo info, String frequency) {
                refreshIfStale();
            }

            @Override
            protected void handleInCallAuction(Context context, MarketInfo info, String frequency) {
                refreshIfStale();
            }
        };
    }

    /**
     * Falls back to 2002 when there are no markets; the result seeds MarketSyncManager in
     * initViews.
     */
    private int getFirstMarketId() {
        if (marketStocks != null && marketStocks.size() > 0) {
            return marketStocks.get(0).marketId;
        }

        return 2002;
    }

    /**
     * Does nothing for an empty list. The reply goes through SymbolListCallback to onSymbols, not
     * through onList, so loadingMore and the status views are left as they are.
     */
    public final void requestStockDetails(final List<SimpleStock> stockList) {
        if (stockList.size() > 0) {
            ThreadUtils.executeRequest(new Runnable() {
                @Override
                public void run() {
                    new QuotationRepository().requestSymbols(stockList, true, new SymbolListCallback(AbsListStockQuoteFragment.this));
                }
            });
        }
    }

    /**
     * Index 0 is a first page and shows the empty status before the request; any other index is a
     * load-more offset, e.g. 40 rows on screen request from 40. Each call stamps lastRefreshTime,
     * which restarts the 30-second throttle in refreshIfStale.
     */
    public final void loadPageFrom(final int beginIndex) {
        if (beginIndex == 0) {
            showEmptyStatus();
        }

        lastRefreshTime = System.currentTimeMillis();
        ThreadUtils.executeRequest(new Runnable() {
            @Override
            public void run() {
                loadData(beginIndex, getPageSize());
            }
        });
    }

    /**
     * Returns a new empty list when no field is set; initViews calls it after restoreState has set
     * queryField.
     */
    private List<SimpleStock> loadMarketIds() {
        if (queryField == null) {
            return new ArrayList<>(0);
        }
        return queryField.getMarketIds();
    }

    /**
     * Arguments are read first so queryField is ready for prepareRequest and super.initViews. The
     * receiver and pushHelper are created after super.initViews, and pushHelper.onCreate runs here
     * only when both the "arg" flag and isQuotePushEnabled allow it.
     */
    @Override
    protected final void initViews() {
        restoreState(getArguments());

        marketStocks = loadMarketIds();
        prepareRequest();

        super.initViews();

        MarketSyncManager.getInstance().setIndices(getFirstMarketId(), 0);
        // 清除数据时刷新
        cleanDataReceiver = new CleanDataBroadcastReceiver(createCleanDataCallback());
        AppUtil.registerReceiver(activity, cleanDataReceiver, cleanDataReceiver.getActions());

        // 注册推送
        pushHelper = new PushHelper("abs_list_quotation", 1);
        if (pushEnabled && isQuotePushEnabled()) {
            pushHelper.onCreate();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initViews.
        AppUtil.unregisterReceiver(activity, cleanDataReceiver);
        pushHelper.onDestroyView();
    }

    @Override
    public void onList(final List<T> list, int startIndex, String code) {
        PrintUtils.debugLogger.d("onUpdateDataList list:" + list.size() + "code:" + startIndex + "，msg:" + code);
        // Results may arrive off the main thread, so all view work is posted. loadingMore tells a
        // load-more result from a first page.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!isLoadingMore()) {// 正常数据
                    PrintUtils.debugLogger.d("AbsListStockQuoteFragment", "数据加载，数量：" + list.size());
                    // 刷新
                    finishRefresh();// 刷新完成，隐藏加载组件
                    // The append flag is false here and true in the load-more branch below.
                    appendData(list, false);
                    // Only a first page resubscribes pushes; the load-more branch passes true,
                    // which submitSymbolMarks skips.
                    submitSymbolMarks(list, false);
                } else {// 加载更多
                    PrintUtils.debugLogger.d("AbsListStockQuoteFragment", "数据加载更多，数量：" + list.size());
                    hideEmptyHint();// 加载更多完成后，隐藏列表为空提示
                    appendData(list, true);
                    submitSymbolMarks(list, true);
                }

                setLoadingMore(false);// 加载更多，加载完成
                showSuccessStatus();
            }
        });
    }

    /**
     * A load-more error shows a toast and keeps the current rows; a first-page error shows the
     * error status.
     */
    @Override
    public void onError(int startIndex, String code) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (isLoadingMore()) {
                    ToastUtils.showResourceToast(getContext(), R.string.fail_get_data);
                } else {
                    showErrorStatus();
                }

                // isLoadingMore() is still read before setLoadingMore(false), so the reported
                // count is the data count only for a load-more, else 0.
                if (getMarketCallback() != null)
                    getMarketCallback().onLoadFinished(
                            isLoadingMore() ? getDataCount() : 0,
                            getItemHeight() + getLeftDividerHeight());
                hideEmptyHint();
                finishRefresh();
                setLoadingMore(false);
            }
        });
    }

    /**
     * Same flow as onError, but a failed load-more shows the no-more-data toast and a failed first
     * page shows the loading status.
     */
    @Override
    public void onFailure(String msg) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (isLoadingMore()) {
                    ToastUtils.showResourceToast(getContext(), R.string.loading_no_more);
                } else {
                    showLoadingStatus();
                }
                if (getMarketCallback() != null)
                    getMarketCallback().onLoadFinished(
                            isLoadingMore() ? getDataCount() : 0,
                            getItemHeight() + getLeftDividerHeight());
                hideEmptyHint();
                finishRefresh();
                setLoadingMore(false);
            }
        });
    }

    /**
     * Returns loadingMore, true while a load-more is in flight. It is synchronized because worker
     * callbacks and the UI both read and write the flag.
     */
    public synchronized boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * Set only by onLoadMore; cleared at the end of each result callback and by onInitData,
     * onRefresh and onSortChanged.
     */
    public synchronized void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only MSG_PUSH_UPDATE_UI is handled here; any other message goes to the superclass.
        switch (msg.what) {
            case MSG_PUSH_UPDATE_UI:
                refreshFromMessage();
                return true;
        }
        return super.handleMessage(msg);
    }

    /**
     * Subclasses can override this to change how a push repaints; by default it refreshes the rows
     * on screen.
     */
    protected void refreshFromMessage() {
        refreshVisibleRows();
    }

    /**
     * The detail screen gets the visible range from first to first plus the visible count, the
     * clicked position and getDetailTag.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int first = getFirstVisible();
        int last = first + getVisibleCount();
        StockDetailActivity.startFromAdapterRange(activity, parent, first,
                last, position, getDetailTag());
    }

    /**
     * Runs the deferred pushHelper.onCreate on the first showing when initViews skipped it;
     * pushEnabled keeps it from running twice.
     */
    @Override
    protected void onShown(boolean savedState) {
        super.onShown(savedState);

        if (pushHelper != null && isQuotePushEnabled()) {
            if (!pushEnabled) {
                pushEnabled = true;
                pushHelper.onCreate();
            }
            pushHelper.onFragmentShown();
        }
    }

    @Override
    protected void onHidden(boolean savedState) {
        super.onHidden(savedState);

        if (pushHelper != null) {
            pushHelper.onFragmentHidden();
        }
    }

    /**
     * Fed the fragment arguments by initViews, with the field under "object" and the push flag
     * under "arg". Without arguments pushEnabled stays false, and a missing field falls back to
     * new Field(0, 0).
     */
    @Override
    protected void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            queryField = savedInstanceState.getParcelable("object");
            pushEnabled = savedInstanceState.getBoolean("arg", true);
        }

        if (queryField == null) {
            queryField = new Field(0, 0);
        }
    }

    /**
     * Matches pushed symbols to adapter rows by getKey and copies push values into the row objects
     * in place, skipping rows whose market FeatureAccessUtil reports as not enabled; pushed
     * symbols with no row are dropped. The repaint goes out as a message so it runs on the
     * handler's thread.
     */
    protected void applyPushData(final List<Symbol> symbols,
                                 final MultiColumnAdapter<Symbol> adapter) {
        List<Symbol> stockList = adapter.getItems();
        Map<String, Symbol> map = QuotationUtils.mapByKey(symbols);
        for (Symbol stock : stockList) {
            Symbol pushed = map.get(stock.getKey());
            if (pushed != null && FeatureAccessUtil.isFunctionEnabled(getContext(), stock.market)) {
                stock.copyPush(pushed);
            }
        }
        getHandler().sendEmptyMessage(MSG_PUSH_UPDATE_UI);
    }

    /**
     * Pull-to-refresh clears loadingMore so the result replaces the list, reloads from index 0 and
     * scrolls to the top.
     */
    @Override
    public void onRefresh(RefreshAndLoadView loadView) {
        setLoadingMore(false);// 不是加载更多，状态重置
        loadPageFrom(0);
        scrollToTop();
    }

    /**
     * While the fragment is not resumed, the call retries itself every 500 ms until it is. A copy
     * of the current Field gets the new sort and markets, the header is updated, and only then is
     * the copy swapped in and the first page reloaded.
     */
    public void updateSortAndMarkets(final List<SimpleStock> markets, final int sortType,
                                     final int desc) {
        if (isResumed) {
            Field newField = new Field(queryField);
            newField.setSortType(sortType);
            newField.replaceMarkets(markets);// 设置代码集合
            newField.setDesc(desc);
            updateSortState(sortType, desc);

            queryField = newField;

            loadPageFrom(0);
        } else {// 数据未初始化完成
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateSortAndMarkets(markets, sortType, desc);
                }
            }, 500);
        }
    }

    /**
     * sortIndex "D" sets desc to 1, and "A" or any other value leaves it 0; sortType -1 is stored
     * as 0. loadingMore is cleared so the reload is treated as a first page.
     */
    @Override
    public void onSortChanged(QuoteSortHeader sortView, String sortIndex, int sortType) {
        int desc = 0;
        if ("D".equals(sortIndex)) {
            desc = 1;
        } else if("A".equals(sortIndex)) {
            desc = 0;
        }
        queryField.setDesc(desc);

        if (sortType == -1) {
            queryField.setSortType(0);
        } else
            queryField.setSortType(sortType);

        setLoadingMore(false);
        PrintUtils.debugLogger.info("设置的SortType:" + sortType);
        loadPageFrom(0);
    }

    @Override
    public synchronized void setLoading(boolean loading) {
        super.setLoading(loading);

        // pushHelper is still null before initViews, so loading can change earlier without
        // touching it.
        if (pushHelper != null) {
            // Pushes are blocked while the page loads.
            pushHelper.setPushBlocked(loading);
        }
    }

    /**
     * Resubscribes pushes to the rows from num to num plus left, cut to the adapter size and with
     * a negative start clamped to 0. With 30 rows, num 25 and left 10 give rows 25 to 29, and num
     * 35 gives all 30 rows. Any exception is printed and the current subscription stays.
     */
    @Override
    protected void logScrollStop(int num, int left, int isRightAdapter) {
        super.logScrollStop(Math.max(0, num), left, isRightAdapter);
        try {
            int startNum = Math.max(0, num);
            int endNum = startNum + left;
            List<T> visibleData = getRightAdapter().getItems();

            // 防止滚动距离太长，边界问题，引起下标越界
            int rightCount = visibleData.size();
            List<T> tempVisibleData;
            if (endNum >= rightCount) {
                if (startNum >= rightCount) {
                    tempVisibleData = visibleData.subList(0, rightCount);
                } else {
                    tempVisibleData = visibleData.subList(startNum, rightCount);
                }
            } else {
                tempVisibleData = visibleData.subList(startNum, endNum);
            }
            List<SymbolMark> marks = removeDuplicates(tempVisibleData);
            if (marks == null || marks.size() <= 0) {
                return;
            }
            QuoteSubscription subscription = new QuoteSubscription(marks, 1,
                    createQuoteUpdateCallback());
            pushHelper.resubscribe(subscription);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This and the other lifecycle overrides call the superclass first, then forward the same
     * event to pushHelper.
     */
    @Override
    public void onStop() {
        super.onStop();

        pushHelper.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();

        pushHelper.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        pushHelper.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        pushHelper.onDestroy();
    }

    /**
     * Ignored while a load-more is running; otherwise the next page starts at the current
     * right-side row count.
     */
    @Override
    public void onLoadMore() {
        if (!isLoadingMore()) {// 没有加载更多
            setLoadingMore(true);
            loadPageFrom(getRightCount());
            PrintUtils.debugLogger.i(getClass().getSimpleName(), "加载更多，begin=" + getRightCount());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pushHelper.onPause();
    }

    /**
     * Reloads at most once per 30 seconds since the last request: a broadcast 20 s after
     * loadPageFrom does nothing, one at 31 s reloads and restarts the timer.
     */
    private void refreshIfStale() {
        final long currTimeMillis = System.currentTimeMillis();
        if (currTimeMillis - lastRefreshTime > 30000L) {
            lastRefreshTime = currTimeMillis;
            reloadFirstPage();
        }
    }

    /**
     * The request list is built from a copy of symbols. On reply, finance values are copied by
     * getKey onto the original symbol objects, and listener gets a new list holding those same
     * objects. Errors and failures pass straight through; a null listener gets nothing.
     */
    public final void requestFinanceData(List<Symbol> symbols, final ListResultListener<Symbol> listener) {
        List<SimpleStock> stocks = new ArrayList<>(symbols.size());
        List<Symbol> tmpStockList = new ArrayList<>(symbols.size());
        tmpStockList.addAll(symbols);

        for (Symbol symbol : tmpStockList) {
            stocks.add(new SimpleStock(symbol.market, symbol.code));
        }
        PrintUtils.debugLogger.info("商品列表请求财务数据stocks:" + stocks.size() + "，tmpStockList：" + tmpStockList.size());
        final ListResultListener<Finance> modifyListener = new SimpleListener<Finance>() {
            @Override
            public void onList(List<Finance> list, int startIndex, String code) {
                List<Symbol> results = new ArrayList<>(symbols.size());
                results.addAll(symbols);
                Map<String, ?> financeMap = QuotationUtils.toKeyedMap(list);
                for (Symbol symbol : symbols) {
                    Finance finance = (Finance) financeMap.get(symbol.getKey());
                    if (finance != null) {
                        symbol.copy(finance);
                    }
                }

                if (listener != null) {
                    listener.onList(results, startIndex, code);
                }
            }

            @Override
            public void onError(int startIndex, String code) {
                if (listener != null) {
                    listener.onError(startIndex, code);
                }
            }

            @Override
            public void onFailure(String msg) {
                if (listener != null) {
                    listener.onFailure(msg);
                }
            }
        };
        ThreadUtils.executeRequest(new Runnable() {
            @Override
            public void run() {
                // 请求数据接口
                new QuotationRepository().loadFinanceList(stocks, modifyListener);
            }
        });
    }

    /**
     * Pushed symbols get their finance fields first, then are applied to the adapter's rows.
     */
    public final void requestFinanceData(List<Symbol> symbols, final MultiColumnAdapter<Symbol> adapter) {
        requestFinanceData(symbols, new SimpleListener<Symbol>() {
            @Override
            public void onList(List<Symbol> list, int startIndex, String code) {
                applyPushData(list, adapter);
            }
        });
    }

    /**
     * Default null; passed to StockDetailActivity on item click.
     */
    protected String getDetailTag() {
        return null;
    }
}
