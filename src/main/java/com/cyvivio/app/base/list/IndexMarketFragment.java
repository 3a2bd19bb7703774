/*
 * Shows three groups of index quotes, each in its own section laid out three per row, and keeps
 * them current with pushed quotes. A SymbolLoader set in initViews receives rank requests for
 * groups 30000, 30001 and 30002. Its results arrive in onSymbolsLoaded, which maps them to cache
 * keys 1111, 1112 and 1113, stores them in stockCache and redraws that section. Two seconds after
 * the last load, run resubscribes the PushHelper for every cached stock, and pushes are copied
 * into those cached objects and redrawn. Reads and writes of stockCache are made under the
 * fragment's own lock, and market-phase broadcasts and refreshes request the quotes again.
 */
package com.cyvivio.app.base.list;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.AppUtil;
import app.util.FeatureAccessUtil;
import app.util.OptionalStockUtil;
import app.util.RefreshController;
import app.util.UiUtil;
import app.callback.ItemBinder;
import app.callback.ViewBinder;
import app.util2.PrintUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.activity.IndexSymbolListActivity;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.entity.Field;
import com.cyvivio.app.main.market.quotation.CleanDataBroadcastReceiver;
import com.cyvivio.app.main.market.quotation.CleanDataListener;
import com.cyvivio.app.main.market.quotation.EmptyQuotationListener;
import com.cyvivio.app.main.market.quotation.MarketSyncManager;
import com.cyvivio.app.main.market.quotation.QuoteSubscription;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.ThrottledCleanDataListener;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.PushHelper;
import com.cyvivio.app.main.market.util.QuotationUtils;
import com.cyvivio.app.market.monitor.RankChangeListener;
import com.cyvivio.app.market.monitor.SymbolListView;
import com.cyvivio.app.market.monitor.SymbolLoader;
import com.cyvivio.app.widget.StockIndexLayout;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 国际指数
 */
public class IndexMarketFragment extends BaseFragment implements ItemBinder<BaseStock>, ViewBinder, SymbolListView, Runnable {

    /**
     * Stays null until setPresenter runs from initViews, and requestQuotes skips all requests
     * while it is null.
     */
    private RankChangeListener quoteSubscriber;

    private LinearLayout hkIndexLayout;
    private LinearLayout hsIndexLayout;
    private LinearLayout usIndexLayout;

    private RefreshController swipeRefresher;

    private CleanDataBroadcastReceiver cleanDataReceiver;

    /**
     * Holds the last loaded list for each of the keys 1111, 1112 and 1113. Every read and write of
     * it is made inside synchronized (this).
     */
    private final SparseArray<List<BaseStock>> stockCache = new SparseArray<>(3);

    /**
     * Makes the first shown event request quotes once. Later requests come from refresh, from
     * broadcasts and from bindView.
     */
    private boolean firstLoad = true;

    /**
     * Asks the subscriber for the three groups 30000, 30001 and 30002. Nothing happens until
     * setPresenter has run. The third group asks for 24 rows when
     * OptionalStockUtil.canShowQuotes() is false, and 6 otherwise.
     */
    private void requestQuotes() {
        if (quoteSubscriber != null) {
            quoteSubscriber.onRankChanged(30000, 6);
            quoteSubscriber.onRankChanged(30001, 6);
            quoteSubscriber.onRankChanged(30002, !OptionalStockUtil.canShowQuotes() ? 24 : 6);
        }
    }

    /**
     * Unknown keys and null lists are ignored. Every caller posts this through a handler, because
     * it adds and updates views.
     */
    private void fillGroup(int type, List<BaseStock> stocks) {
        if (stocks == null) {
            return;
        }
        switch (type) {
            case 1111:
                bindGroupLayout(hkIndexLayout, stocks);
                break;
            case 1112:
                bindGroupLayout(hsIndexLayout, stocks);
                break;
            case 1113:
                bindGroupLayout(usIndexLayout, stocks);
                break;
        }
    }

    /**
     * Returns a new list in the fixed order 1111, 1112, 1113, and an empty list when the cache is
     * empty. The BaseStock objects are the cached ones, so changing them also changes the cache.
     */
    private List<BaseStock> collectStocks() {
        synchronized (this) {
            if (stockCache == null || stockCache.size() <= 0) {
                return new ArrayList<>(0);
            }

            List<BaseStock> stocks = new ArrayList<>(6 * 3);
            List<BaseStock> hkStocks = stockCache.get(1111);
            List<BaseStock> hsStocks = stockCache.get(1112);
            List<BaseStock> usStocks = stockCache.get(1113);

            if (hkStocks != null && hkStocks.size() > 0) {
                stocks.addAll(hkStocks);
            }
            if (hsStocks != null && hsStocks.size() > 0) {
                stocks.addAll(hsStocks);
            }
            if (usStocks != null && usStocks.size() > 0) {
                stocks.addAll(usStocks);
            }

            return stocks;
        }
    }

    private CleanDataListener createCleanCallback() {
        // Each of the four market-phase callbacks reacts the same way, by asking again for all
        // three groups.
        return new ThrottledCleanDataListener(2, 1, 1, 1) {

            @Override
            protected void handleInCallAuction(Context context, MarketInfo marketInfo, String message) {
                requestQuotes();
            }

            @Override
            protected void handleBetweenCallAuctionAndOpen(Context context, MarketInfo marketInfo, String message) {
                requestQuotes();
            }

            @Override
            protected void handleSyncTrendData(Context context, MarketInfo marketInfo, String message) {
                requestQuotes();
            }

            @Override
            protected void handleClearData(Context context, MarketInfo marketInfo, String message) {
                requestQuotes();
            }
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in bindViews.
        AppUtil.unregisterReceiver(activity, cleanDataReceiver);

        if (pushHelper != null) {
            pushHelper.onDestroyView();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        synchronized (this) {
            // Cleared under the same lock that guards every other access to the cache.
            stockCache.clear();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pushHelper != null) {
            pushHelper.onPause();
        }

        PrintUtils.debugLogger.i("IndexMarket", "onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pushHelper != null) {
            pushHelper.onResume();
        }

        PrintUtils.debugLogger.i("IndexMarket", "onResume()");
    }

    @Override
    protected void initViews() {
        // Posted so the placeholders draw after the views are bound. Six empty entries per section
        // give two rows of three.
        getHandler().post(() -> {
            bindGroupLayout(hkIndexLayout, BaseStock.createEmptyList(6));
            bindGroupLayout(hsIndexLayout, BaseStock.createEmptyList(6));
            bindGroupLayout(usIndexLayout, BaseStock.createEmptyList(6));
        });

        // The loader gets this fragment as its SymbolListView, so its results come back through
        // onSymbolsLoaded.
        setPresenter(new SymbolLoader(this));
    }

    @Override
    protected void onHidden(boolean hidden) {
        if (pushHelper != null) {
            pushHelper.onFragmentHidden();
        }
    }

    @Override
    protected void onShown(boolean shown) {
        super.onShown(shown);

        // Runs on hide as well as on show, because it comes before the shown check.
        MarketSyncManager.getInstance().setIndices(2002, 0);

        if (!shown) {
            return;
        }
        if (firstLoad) {
            firstLoad = false;
            requestQuotes();
        }

        if (pushHelper != null) {
            // pushStarted makes pushHelper.onCreate run once here. restoreState can set it from
            // the saved "arg" flag, and bindViews then calls onCreate itself.
            if (!pushStarted) {
                pushStarted = true;
                pushHelper.onCreate();
            }

            pushHelper.onFragmentShown();
        }
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        if (null != savedInstanceState) {
            pushStarted = savedInstanceState.getBoolean("arg", false);
        }
    }

    /**
     * Records whether pushHelper.onCreate has been called, and is read back from the "arg" key in
     * restoreState.
     */
    private boolean pushStarted = false;

    private PushHelper pushHelper;

    /**
     * Runs 2000 ms after the most recent onSymbolsLoaded. It builds a SimpleStock for each cached
     * stock and hands the PushHelper one subscription covering all of them.
     */
    @Override
    public void run() {
        final List<BaseStock> stocks = collectStocks();
        List<SimpleStock> simpleStocks = new ArrayList<>(stocks.size());
        for (BaseStock stock : stocks) {
            simpleStocks.add(stock.getSimpleStock());
        }

        pushHelper.resubscribe(new QuoteSubscription(simpleStocks, 1, new EmptyQuotationListener() {
            @Override
            public void onSymbolPush(List<Symbol> symbolList, int alertType) {
                List<BaseStock> stocks = collectStocks();
                if (stocks.size() > 0) {
                    // Pushed symbols are matched to cached stocks by key. A stock takes the pushed
                    // values only when FeatureAccessUtil enables its market.
                    Map<String, Symbol> symbolMap = QuotationUtils.mapByKey(symbolList);

                    for (BaseStock stock : stocks) {
                        boolean enable = FeatureAccessUtil.isFunctionEnabled(getContext(), stock.marketId);
                        Symbol symbol = symbolMap.get(stock.getKey());
                        if (symbol != null && enable) {
                            stock.copyPush(symbol);
                        }
                    }

                    // The redraw is skipped while loading or while the fragment is not visible.
                    // The copied values stay in the cached objects and show on the next fillGroup.
                    if (stockCache != null && stockCache.size() > 0 && !isLoading() && isVisibleToUser) {
                        synchronized (IndexMarketFragment.this) {
                            post(() -> {
                                fillGroup(1111, stockCache.get(1111));
                                fillGroup(1112, stockCache.get(1112));
                                fillGroup(1113, stockCache.get(1113));
                            });
                        }

                    }
                }
                // Clears only the temporary list from collectStocks, and the cached lists keep
                // their entries.
                stocks.clear();
            }
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pushHelper != null) {
            pushHelper.onDestroy();
        }
    }

    @Override
    protected void bindViews(View view) {
        View hkIndexSection = view.findViewById(R.id.hk_index_section_id);
        View hsIndexSection = view.findViewById(R.id.hs_index_section_id);
        View usIndexSection = view.findViewById(R.id.us_index_section_id);

        hkIndexLayout = view.findViewById(R.id.hk_index_layout_id);
        hsIndexLayout = view.findViewById(R.id.hs_index_layout_id);
        usIndexLayout = view.findViewById(R.id.us_index_layout_id);

        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout_id);
        // The RefreshController gets this fragment as its ViewBinder, and bindView answers by
        // requesting the quotes again.
        swipeRefresher = new RefreshController(swipeRefreshLayout, getHandler(), this);

        // Each section header hides its icon and makes its mark invisible, so the mark still keeps
        // its space.
        bindIndexCell(hkIndexSection, R.string.america_index);
        bindIndexCell(hsIndexSection, R.string.un_index);
        bindIndexCell(usIndexSection, R.string.asia_index);

        // A tap on a section opens the full list for that group, using the same group numbers that
        // requestQuotes sends.
        hkIndexSection.setOnClickListener(v -> IndexSymbolListActivity.start(activity
                , UiUtil.getResString(R.string.america_index)
                , buildField(30000)));

        hsIndexSection.setOnClickListener(v -> IndexSymbolListActivity.start(activity
                , UiUtil.getResString(R.string.un_index)
                , buildField(30001)));

        usIndexSection.setOnClickListener(v -> IndexSymbolListActivity.start(activity
                , UiUtil.getResString(R.string.asia_index)
                , buildField(30002)));

        cleanDataReceiver = new CleanDataBroadcastReceiver(createCleanCallback());
        // Registered for the receiver's own actions, and unregistered in onDestroyView.
        AppUtil.registerReceiver(activity, cleanDataReceiver, cleanDataReceiver.getActions());

        // Created again with each view. onCreate is called here only when push had already been
        // started, as after a restore.
        pushHelper = new PushHelper("IndexMarket", 1);
        if (pushStarted) {
            pushHelper.onCreate();
        }
    }

    private void bindIndexCell(View view, int titleId) {
        view.findViewById(R.id.icon_id).setVisibility(View.GONE);
        view.findViewById(R.id.mark_id).setVisibility(View.INVISIBLE);
        ((TextView) view.findViewById(R.id.title_id)).setText(titleId);
    }

    /**
     * Opens details with every cached stock, in group order, so the user can page through all of
     * them. The tapped item is found with indexOf, and 0 is used when it is not in the cache.
     * Example: the second stock of group 1112, after six stocks in 1111, gets index 7.
     */
    @Override
    public void bindItem(View itemView, BaseStock item, int position) {
        // 从数据缓存区得到数据
        List<BaseStock> stocks = new ArrayList<>(6 * 3);
        synchronized (this) {
            List<BaseStock> hkStocks = stockCache.get(1111);
            List<BaseStock> hsStocks = stockCache.get(1112);
            List<BaseStock> usStocks = stockCache.get(1113);

            appendStocks(stocks, hkStocks);
            appendStocks(stocks, hsStocks);
            appendStocks(stocks, usStocks);
        }

        int index = stocks.indexOf(item);

        StockDetailActivity.startWithStockList(activity, stocks, index == -1 ? 0 : index, "international index");
    }

    @Override
    public void onSymbolsLoaded(int cacheType, List<Symbol> symbolList) {
        // cacheType 30000 maps to 1111, 30001 maps to 1112, and any other value maps to 1113.
        List<BaseStock> stocks = QuotationUtils.toBaseStocks(symbolList);
        int cacheKey = groupForSymbol(cacheType);
        synchronized (this) {
            stockCache.put(cacheKey, stocks);
        }
        // The posted redraw captures this load's list, so it draws these stocks even if the cache
        // has changed by then.
        getHandler().post(() -> fillGroup(cacheKey, stocks));

        // debounce the push subscription until loading settles
        getHandler().removeCallbacks(this);
        // Three loads 500 ms apart, for example, give a single resubscribe 2000 ms after the
        // third.
        getHandler().postDelayed(this, 2000);
    }

    /**
     * Appends every entry of the second list to the first, and does nothing when the second is
     * null or empty.
     */
    private void appendStocks(List<BaseStock> src, List<BaseStock> dst) {
        if (null != dst && dst.size() > 0) {
            src.addAll(dst);
        }
    }

    private void bindGroupLayout(LinearLayout layout, List<BaseStock> stocks) {
        // Every redraw ends the refresh spinner, even one that returns early for an empty list.
        swipeRefresher.stopRefreshing();
        if (null == stocks || stocks.size() <= 0) {
            return;
        }

        // 填充Item数据
        int count = stocks.size();
        // Rows needed minus rows already present. For example, 7 stocks need 7 / 3 + 1 = 3 rows,
        // so a layout with 2 children gets 1 more. A zero or negative result adds no rows.
        count = count / 3 + (count % 3 == 0 ? 0 : 1) - layout.getChildCount();

        int textColor = ViewUtils.getThemeColor(getContext(), R.attr.market_index_item_text);

        for (int i = 0; i < count; i++) {
            StockIndexLayout itemLayout = new StockIndexLayout(activity, true, 14);
            itemLayout.setItemBackgroundResource(R.drawable.bg_shape_for_index_item_r4);
            itemLayout.setNameTextColor(textColor);
            itemLayout.setHideEmptyItem(true);
            itemLayout.setOnItemSelectedListener(this);
            layout.addView(itemLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Every child is refilled, including rows that already existed.
        count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
            StockIndexLayout itemLayout = (StockIndexLayout) layout.getChildAt(i);
            itemLayout.setStocks(sliceStocks(i * 3, stocks));
        }
    }

    /**
     * Returns up to three items from start, and fewer at the end of the list. For example, start 6
     * on 7 items returns one item, and start 9 returns an empty list.
     */
    private List<BaseStock> sliceStocks(int start, List<BaseStock> items) {
        int size = items.size();
        final List<BaseStock> stocks = new ArrayList<>(3);
        for (int i = start; i < start + 3; i++) {
            if (i < size) {
                stocks.add(items.get(i));
            }
        }
        return stocks;
    }

    @Override
    public void bindView(View view) {
        requestQuotes();
    }

    @Override
    public void setPresenter(RankChangeListener subscriber) {
        this.quoteSubscriber = subscriber;
    }

    private Field buildField(int type) {
        // The group type becomes the only entry of the Field's int array.
        return new Field(2, 0, 0, new int[]{type});
    }

    private int groupForSymbol(int symbolType) {
        if (30000 == symbolType) {
            return 1111;
        }
        if (30001 == symbolType) {
            return 1112;
        }
        return 1113;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_market_index;
    }
}
