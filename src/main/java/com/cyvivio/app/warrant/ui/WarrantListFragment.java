/*
 * Shows a paged, sortable list of warrants and keeps its rows current from three sources.
 * WarrantLoader delivers pages to onList, which subscribes pushes for at most the first ten rows,
 * requests a full quote snapshot through WarrantSymbolCallback, and appends the page on the
 * handler from getHandler. Pushed symbols reach the listener built in createQuoteRequest, are
 * applied on the worker thread, and then trigger a refresh of the visible rows; scroll stops
 * resubscribe the visible range through a throttle. onStockUpdated forwards the underlying price
 * into WarrantRowAdapter so that its dependent columns are recomputed.
 */
package com.cyvivio.app.warrant.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.callback.ListResultListener;
import app.callback.WorkerThread;
import app.util2.PrintUtils;
import app.util2.Throttle;
import app.util2.ThreadUtils;
import app.util2.ToastUtils;
import app.util.ThemeUtil;
import app.util.UiUtil;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.quotation.EmptyQuotationListener;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.QuoteFilter;
import com.cyvivio.app.main.market.quotation.QuoteSubscription;
import com.cyvivio.app.main.market.quotation.QuotationRepository;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.Warrant;
import com.cyvivio.app.main.market.util.PushHelper;
import com.cyvivio.app.main.market.util.QuotationUtils;
import com.cyvivio.app.base.list.AbsTitledQuoteFragment;
import com.cyvivio.app.warrant.quote.WarrantRowAdapter;
import com.cyvivio.app.market.warrant.loader.WarrantLoader;
import com.cyvivio.app.widget.RefreshAndLoadView;
import com.cyvivio.app.widget.quote.MultiColumnAdapter;
import com.cyvivio.app.widget.quote.QuoteLeftColumnAdapter;
import com.cyvivio.app.widget.quote.QuoteSortHeader;
import com.cyvivio.app.widget.quote.SingleColumnAdapter;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WarrantListFragment extends AbsTitledQuoteFragment<Warrant> implements ListResultListener<Warrant> {
    private PushHelper pushHelper;

    /**
     * Assigned the WorkerThread's handler in onInitData, so push symbols are applied off the UI
     * thread.
     */
    private Handler mainHandler;
    private WorkerThread workerThread;
    /**
     * Gates scroll-stop resubscriptions: logScrollStop resubscribes only when isElapsed reports
     * that the interval has passed.
     */
    private final Throttle refreshThrottle = new Throttle(300L);
    /**
     * True from onLoadMore until the posted runnable of onList, onError or onFailure resets it; it
     * decides how appendData is called and whether a failure shows the full error or loading
     * state.
     */
    private boolean loadingMore = false;

    private WarrantLoader warrantLoader;
    /**
     * Filter, sort and begin position reused for every load; onInitData takes it from the "object"
     * argument or creates a fresh QuoteFilter, and sorting and updateListParams change it in
     * place.
     */
    private QuoteFilter listParams;

    private void pushVisibleWarrants(List<Warrant> list, boolean isLoadMore) {
        // Only a fresh page resubscribes pushes, covering row 0 up to at most ten rows: a 25-item
        // page subscribes rows 0 to 9, and a 4-item page rows 0 to 3. A null or empty list leaves
        // the current subscription as it is.
        if (!isLoadMore && list != null && list.size() > 0) {
            int lastVisibleItem = list.size();
            pushHelper.resubscribe(createQuoteRequest(list, 0, Math.min(lastVisibleItem, 10)));
        }
    }

    private void requestQuotes(final List<Warrant> list) {
        // The whole page is converted on the calling thread; the repository request then runs
        // through ThreadUtils.executeRequest, and WarrantSymbolCallback copies the snapshot into
        // these same Warrant objects.
        final List<SimpleStock> stockList = toSimpleStocks(list, 0, list.size());
        ThreadUtils.executeRequest(() -> {
            new QuotationRepository().requestSymbols(stockList, true, new WarrantSymbolCallback(WarrantListFragment.this, list));
        });
    }

    private void applyPushSymbols(List<Symbol> symbols) {
        // Pushed symbols are matched to the current rows by key; a row with no matching symbol
        // keeps its values.
        Map<String, Symbol> map = QuotationUtils.mapByKey(symbols);

        List<Warrant> warrants = getRightAdapter().getItems();
        for (Warrant warrant : warrants) {
            Symbol symbol = map.get(warrant.getKey());
            if (symbol != null) {
                warrant.copyPush(symbol);
            }
        }

        // The refresh of the visible rows goes through post only after every item is updated,
        // since this method runs on the worker thread.
        post(this::refreshVisibleRows);
    }

    private void reloadData(int beginPos) {
        if (warrantLoader != null) {
            // beginPos 0 means a fresh load, so the empty state is shown first. Nothing loads
            // before onInitData has created the loader.
            if (beginPos == 0) {
                showEmptyStatus();
            }

            listParams.setBeginPos(beginPos);
            warrantLoader.loadWarrants(listParams);
        }
    }

    /**
     * The lifecycle callbacks forward to the PushHelper created in onInitData, so the push state
     * follows the fragment's start, resume, pause and stop.
     */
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
    public void onLoadMore() {
        loadingMore = true;
        // The next page begins at the current row count; for example, 40 loaded rows request from
        // position 40, and loadingMore is then passed to appendData when that page arrives.
        int beginPos = getRightCount();
        reloadData(beginPos);
    }

    @Override
    public void onPause() {
        super.onPause();
        pushHelper.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        pushHelper.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onInitData() {
        Bundle extras = getArguments();
        // The arguments may carry a QuoteFilter under "object"; without one, a default filter is
        // used.
        QuoteFilter filterParams = extras == null ? null : (QuoteFilter) extras.getSerializable("object");
        this.listParams = filterParams == null ? new QuoteFilter() : filterParams;

        // The view, push helper and worker thread are set up before the first load, because onList
        // and the push callbacks use pushHelper and mainHandler.
        attachContentView();
        this.pushHelper = new PushHelper("WarrantList", 1);
        this.pushHelper.onCreate();

        this.workerThread = new WorkerThread("Warrant");
        this.mainHandler = this.workerThread.getHandler();

        // The sort header is synced to the filter's sub type and direction before any data
        // arrives.
        updateSortState(listParams.getSubType(), listParams.getDesc());

        loadingMore = false;
        // The loader must exist before reloadData, which does nothing while the loader is null.
        warrantLoader = new WarrantLoader(this);

        // 立即刷新数据
        reloadData(0);
    }

    @Override
    protected void onLoadingRetry() {
        super.onLoadingRetry();

        // 立即刷新
        reloadData(0);
    }

    @Override
    protected SingleColumnAdapter<Warrant> createLeftAdapter() {
        return new QuoteLeftColumnAdapter<Warrant>(activity, this) {
            @Override
            protected boolean bindContent(SingleColumnAdapter.SingleRowHolder holder, Warrant item) {
                // With a custom locale enabled the row shows twName, otherwise name; either way it
                // gets the same padding, code line and theme colors.
                boolean isEnglish = ThemeUtil.isCustomLocaleEnabled(context);

                getContentFactory().setContentPadding(holder.view, UiUtil.pxToDp(10), 0, 0, 0);
                getContentFactory().bindContent(holder.view, isEnglish ? item.twName : item.name, item.code, null, 14f);

                TextView nameView = holder.view.findViewById(R.id.title_id);
                TextView codeView = holder.view.findViewById(R.id.code_id);

                nameView.setTextColor(UiUtil.getThemeAttrColor(WarrantListFragment.this.activity, R.attr.market_hk_warrant_list_item_name));
                codeView.setTextColor(UiUtil.getThemeAttrColor(WarrantListFragment.this.activity, R.attr.market_hk_warrant_list_item_code));
                return true;
            }
        };
    }

    private WarrantRowAdapter rowAdapter;

    @Override
    protected MultiColumnAdapter<Warrant> createRightAdapter() {
        // The adapter is also kept in rowAdapter so that pushUnderlyingPrice can reach it later.
        return rowAdapter = new WarrantRowAdapter(activity, this);
    }

    @Override
    protected int createSortClickListener() {
        return R.array.warrant_titles;
    }

    @Override
    protected void onHidden(boolean hidden) {
        super.onHidden(hidden);
        pushHelper.onFragmentHidden();
    }

    @Override
    protected void onShown(boolean shown) {
        super.onShown(shown);
        pushHelper.onFragmentShown();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int begin = getFirstVisible();
        int end = begin + getVisibleCount();
        // The tapped position is passed together with the currently visible range begin to begin
        // plus the visible count.
        StockDetailActivity.startFromAdapterRange(activity, parent, begin, end, position, "Warrant");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pushHelper.onDestroyView();
        // The worker thread started in onInitData is stopped together with the push helper's view
        // teardown.
        workerThread.quit();
    }

    @Override
    public void onList(List<Warrant> results, int pos, String extraInfo) {
        PrintUtils.Logger.i("StockQuote>>Warrant", "onUpdateDataList()");

        // 查看是否需要显示推送
        pushVisibleWarrants(results, loadingMore);
        // The snapshot request covers the whole page, while the push subscription above covers at
        // most ten rows.
        requestQuotes(results);

        // 所有数据内容都会在UI线程中运作

        Handler handler = getHandler();
        handler.post(() -> {
            // 结束刷新的状态
            showSuccessStatus();
            // loadingMore is read here before it is reset on the next line, so the order of these
            // two lines matters.
            appendData(results, loadingMore);
            loadingMore = false;

            hideEmptyHint();
        });
    }

    @Override
    public void onRefresh(RefreshAndLoadView view) {
        startRefreshing();
        hideEmptyHint();
        reloadData(0);
    }

    @Override
    public void onError(int errType, String errMsg) {
        pushVisibleWarrants(null, loadingMore);

        Handler handler = getHandler();
        handler.post(() -> {
            // A failure during load more keeps the existing list on screen; only a fresh load
            // switches to the error state.
            if (!loadingMore) {
                showErrorStatus();
            }

            loadingMore = false;

            hideEmptyHint();
        });
    }

    @Override
    public void onFailure(String errMsg) {
        pushVisibleWarrants(null, loadingMore);

        final Handler handler = getHandler();
        handler.post(() -> {
            // 重置为加载中状态
            if (!loadingMore) {
                showLoadingStatus();
                initActivity();
            } else {
                Context context = activity == null ? UiUtil.getApp() : activity;
                ToastUtils.showResourceToast(context, R.string.loading_no_more);
            }

            loadingMore = false;

            hideEmptyHint();
        });
    }

    @Override
    public void onSortChanged(QuoteSortHeader header, String sortKey, int index) {
        // A cleared sort (-1) falls back to index 0; "D" gives desc 1 and any other key gives 0.
        // For example, index 3 with "D" sets sub type 3, the sort type from getSortType(3) and
        // desc 1, then reloads from 0.
        if (index == -1) {
            index = 0;
        }

        listParams.setSubType(index);
        int sortType = MarketUtils.getSortType(index);
        listParams.setSortType(sortType);
        int sortKeyIndex = "D".equals(sortKey) ? 1 : 0;
        listParams.setDesc(sortKeyIndex);
        reloadData(0);
    }

    private List<SimpleStock> toSimpleStocks(List<Warrant> warrantList, int startIndex, int count) {
        // Takes the market and code of rows from startIndex up to startIndex plus count, stopping
        // at the end of the list: 12 rows with start 8 and count 10 yield rows 8 to 11.
        List<SimpleStock> requestList = new ArrayList<>(count);
        int totalSize = warrantList.size();
        for (int i = startIndex; i < totalSize && i < startIndex + count; i++) {
            final Warrant warrant = warrantList.get(i);
            requestList.add(new SimpleStock(warrant.marketId, warrant.code));
        }
        return requestList;
    }

    public void updateListParams(QuoteFilter filter) {
        // Both the base fields and the full fields are copied from the filter; a null filter skips
        // the copy but still reloads from 0.
        if (filter != null) {
            listParams.copyBaseFrom(filter);
            listParams.copyFrom(filter);
        }

        // 立即刷新
        reloadData(0);
    }

    public void onStockUpdated(Object entity, int diffId, String code) {
        if (entity instanceof Symbol) {
            Symbol base = (Symbol) entity;
            // Symbol and BaseStock both fall back to lastClose when price is NaN; any other entity
            // type is ignored.
            double price = Double.isNaN(base.price) ? base.lastClose : base.price;
            pushUnderlyingPrice(price);
        } else if (entity instanceof BaseStock) {
            BaseStock base = (BaseStock) entity;
            double price = Double.isNaN(base.price) ? base.lastClose : base.price;
            pushUnderlyingPrice(price);
        }
    }

    private QuoteSubscription createQuoteRequest(List<Warrant> data, int startIndex, int count) {
        List<SimpleStock> stocks = toSimpleStocks(data, startIndex, count);
        // The push listener for these stocks hands its symbols to mainHandler, so applyPushSymbols
        // runs on the worker thread.
        return new QuoteSubscription(stocks, 1, 1, new EmptyQuotationListener() {
            @Override
            public void onSymbolPush(List<Symbol> list, int infoExchId) {
                // main-worker thread
                mainHandler.post(() -> {
                    PrintUtils.Logger.d("StockQuote>>Warrant", "thread=" + Thread.currentThread().getName());

                    applyPushSymbols(list);
                });
            }
        });
    }

    @Override
    protected void logScrollStop(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.logScrollStop(firstVisibleItem, visibleItemCount, totalItemCount);
        // Only the rows of the range scrolled to are subscribed, from firstVisibleItem for
        // visibleItemCount rows.
        if (refreshThrottle.isElapsed()) {
            List<Warrant> data = getRightAdapter().getItems();
            pushHelper.resubscribe(createQuoteRequest(data, firstVisibleItem, visibleItemCount));
        }
    }

    private void pushUnderlyingPrice(double price) {
        // The field is read once into a local and is null until createRightAdapter runs;
        // notifyDataSetChanged runs only when the price actually changed, and any exception is
        // printed and dropped.
        WarrantRowAdapter rowAdapter = this.rowAdapter;
        if (rowAdapter != null) {
            try {
                if (rowAdapter.updateUnderlyingPrice(price)) {
                    rowAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
