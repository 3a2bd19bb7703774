/*
 * Lists the constituent stocks of the current stock, with sortable price and change-percent
 * headers and live push updates. refreshData shows the loading state and then calls loadStockList.
 * That method chooses a request on ConstituentStockPresenter from the stock's identity: the two
 * fixed index marks, a block market, a special market or index type, or a plain constituents
 * query. Results come back through onList, which fills HotStockAdapter and resubscribes
 * PushHelper, and each push then patches the adapter's rows in place. Item clicks come through
 * bindItem; openRelatedStocks uses the same branching as loadStockList to launch the full list.
 */
package com.cyvivio.app.market.handicap;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.ItemBinder;
import app.callback.ListResultListener;
import app.util.FeatureAccessUtil;
import app.util.UiUtil;
import app.util2.NumberUtils;
import app.util2.PrintUtils;
import app.util2.ThrottledClickListener;
import app.util2.ViewUtils;

import com.cyvivio.app.base.recycler.InsetItemDecoration;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.market.adapter.HotStockAdapter;
import com.cyvivio.app.market.monitor.ConstituentStockPresenter;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.activity.SymbolListActivity;
import com.cyvivio.app.main.market.quotation.EmptyQuotationListener;
import com.cyvivio.app.main.market.quotation.MarketIndexStocks;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.QuoteSubscription;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.SymbolMark;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.LoadingStateView;
import com.cyvivio.app.main.market.util.PushHelper;
import com.cyvivio.app.main.market.util.QuotationUtils;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IndexStocksFragment extends TeletextBaseFragment implements ListResultListener<Symbol>, ItemBinder<BaseStock> {

    /**
     * 54 is the unsorted value that toggleSort restores on its third click; it is also the value
     * the first toggle in initViews sets.
     */
    protected int sortType = 54;
    /**
     * 1 means descending and 0 means ascending; the value is sent with every load request.
     */
    protected int sortDesc = 0;
    protected TextView priceView;
    protected TextView changePctView;
    protected ConstituentStockPresenter stockLoader;
    protected HotStockAdapter stockAdapter;

    protected LoadingStateView loadingView;
    protected PushHelper pushHelper;

    // 按当前排序字段换算插件页的排序类型
    private int getSortTypeCode() {
        switch (sortType) {
            case 1:
                return 4;
            case 3:
                return 2;
            default:
                return 1;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pushHelper != null) {
            pushHelper.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pushHelper != null) {
            pushHelper.onResume();
        }
    }

    @Override
    protected void initViews() {
        // The loader must be set before toggleSort can trigger refreshData, because loadStockList
        // calls it.
        setStockLoader(new ConstituentStockPresenter(this));
        // Both headers start with tag -1, so this first toggle gives state 0: sortType 54,
        // sortDesc 0, and no arrows. With extraFlag set, the push helper starts and the list loads
        // at once. Otherwise initFlag true skips the load, and onShown does it later.
        if (extraFlag) {
            pushHelper.onCreate();
            toggleSort(changePctView, priceView, sortType, false);
        } else {
            toggleSort(changePctView, priceView, sortType, true);
        }
    }

    @Override
    public void onList(List<Symbol> list, int codes, String msg) {
        // The conversion runs on the calling thread; only the adapter and loading-state changes
        // are posted to the UI handler.
        List<BaseStock> stocks = QuotationUtils.toBaseStocks(list);
        getHandler().post(() -> {
            loadingView.showSuccess();
            stockAdapter.setStocks(stocks);
        });
        // Each result set replaces the push subscription with one covering exactly the stocks just
        // shown.
        pushHelper.resubscribe(new QuoteSubscription(stocks, 1, new EmptyQuotationListener() {
            @Override
            public void onSymbolPush(List<Symbol> list, int filed) {
                try {
                    // Pushes that arrive during a reload are dropped so they are not applied to
                    // rows that are about to be replaced. The finally block still clears the list.
                    if (isLoading()) {
                        return;
                    }
                    Map<String, Symbol> symbolMap = QuotationUtils.mapByKey(list);
                    List<BaseStock> stocks = stockAdapter.getStocks();
                    // The push is matched to a row by key and copied into that BaseStock; rows
                    // with no matching symbol keep their old values.
                    for (BaseStock stock : stocks) {
                        Symbol symbol = symbolMap.get(stock.getKey());
                        if (symbol != null) {
                            stock.copyPush(symbol);
                        }
                    }
                    post(() -> stockAdapter.notifyDataSetChanged());
                } finally {
                    QuotationUtils.clearSymbols(list);
                }
            }
        }));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_index_stocks;
    }

    @Override
    protected void bindViews(View rootView) {
        priceView = rootView.findViewById(R.id.price_id);
        changePctView = rootView.findViewById(R.id.stock_change_pct_id);

        // Tag -1 is the state before any toggle, so the first toggleSort on a header lands on
        // state 0.
        priceView.setTag(-1);
        changePctView.setTag(-1);
        rootView.findViewById(R.id.price_layout_id).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Clicking the price header cycles it through descending, ascending and unsorted
                // on type 3. The change-percent header is reset to tag 0 with no arrow, so only
                // one column sorts at a time.
                toggleSort(priceView, changePctView, 3, false);
            }
        });
        rootView.findViewById(R.id.stock_change_pct_layout_id).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                toggleSort(changePctView, priceView, 1, false);
            }
        });


        stockAdapter = new HotStockAdapter(activity);
        final RecyclerView recyclerView = rootView.findViewById(R.id.recycle_view_id);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new InsetItemDecoration(0, 0, 0, 1));
        recyclerView.setAdapter(stockAdapter);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setFocusable(false);
        stockAdapter.setOnItemClickListener(this);

        TextView tvInfo = rootView.findViewById(R.id.tv_loading_id);
        loadingView = new LoadingStateView(recyclerView, tvInfo) {
            @Override
            protected void onStateChanged(ViewState state) {
                // Every state except SUCCESS hides the list, so stale rows do not show under a
                // loading, empty or error message.
                if (state != ViewState.SUCCESS) {
                    recyclerView.setVisibility(View.INVISIBLE);
                }
            }
        };
        loadingView.setRetryListener(() -> {
            refreshData();
            PrintUtils.errorLogger.i("成份股", "重试：blockId=" + stock.blockId);
        });

        pushHelper = new PushHelper("index_stocks",1);
    }

    /**
     * 打开成份股详情
     */
    protected void openRelatedStocks() {
        // The branches follow the same order as loadStockList, so the launched page lists the same
        // constituents as the inline list.
        String title = ((BaseStock) stock).name + UiUtil.getResString(R.string.index_stocks);
        int indexType = MarketUtils.getIndexType(stock.getSimpleStock());
        SymbolMark mark = MarketIndexStocks.CSI_300_SZ;
        if (mark.marketId == stock.marketId && mark.code.equals(stock.code)) {
            SymbolListActivity.launchForStockType(activity, MarketIndexStocks.CSI_300_SH, title, 6);
        } else if (MarketIndexStocks.STAR_50_INDEX.marketId == stock.marketId
                && MarketIndexStocks.STAR_50_INDEX.code.equals(stock.code)) {
            SymbolListActivity.launchForStockType(activity, MarketIndexStocks.STAR_50_INDEX, title, 6);
        } else if (MarketUtils.isBlockMarket(stock.marketId)) {
            // A block market uses blockId, or tradeCode parsed as an int when blockId is 0, as the
            // market of the list query.
            int marketId = stock.blockId;
            if (marketId == 0) {
                marketId = NumberUtils.parseInt(stock.tradeCode);
            }
            SimpleStock stock2 = new SimpleStock(marketId, this.stock.code, 3);
            SymbolListActivity.launchForStockType(activity, stock2, title, 3);
        } else if (MarketUtils.isSpecialMarket(stock.marketId) || indexType != -1) {
            // A special market with no index type gets its list id from resolveListId.
            if (indexType == -1) {
                indexType = resolveListId(stock.marketId, stock.code);
            }
            SimpleStock stock1 = new SimpleStock(indexType, "");
            SymbolListActivity.launchForStockType(activity, stock1, title, 3);
        } else {
            SimpleStock stock1 = new SimpleStock(stock.marketId, stock.code);
            SymbolListActivity.launchForStock(activity, stock1, title);
        }
    }

    /**
     * The loading state is posted before the request starts, so the loader shows even if the
     * result arrives quickly.
     */
    public final void refreshData() {
        post(() -> loadingView.showLoading());
        loadStockList();
    }

    /**
     * 查询成分股列表
     */
    protected void loadStockList() {
        int indexType = MarketUtils.getIndexType(stock.getSimpleStock());
        SymbolMark mark = MarketIndexStocks.CSI_300_SZ;
        // The first fixed mark is queried through the plugin page of the other CSI 300 mark; the
        // STAR 50 mark is queried through its own page.
        if (mark.marketId == stock.marketId && mark.code.equals(stock.code)) {
            requestFirstSymbolQuote();
        } else if (MarketIndexStocks.STAR_50_INDEX.marketId == stock.marketId
                && MarketIndexStocks.STAR_50_INDEX.code.equals(stock.code)) {
            requestSecondSymbolQuote();
        } else if (MarketUtils.isBlockMarket(stock.marketId)) {
            int marketId = stock.blockId;
            if (marketId == 0) {
                marketId = NumberUtils.parseInt(stock.tradeCode);
            }
            SimpleStock stock2 = new SimpleStock(marketId, this.stock.code, 3);
            List<SimpleStock> stocks = new ArrayList<>(1);
            stocks.add(stock2);
            // Block and special-market queries ask for rows 0 to 10 with the current sort.
            stockLoader.loadQuotes(stocks, sortType, 0, 10, sortDesc, 1);
        } else if (MarketUtils.isSpecialMarket(stock.marketId) || indexType != -1) {
            List<SimpleStock> stocks = new ArrayList<>(1);
            if (indexType == -1) {
                indexType = resolveListId(stock.marketId, stock.code);
            }
            stocks.add(new SimpleStock(indexType, 1));
            stockLoader.loadQuotes(stocks, sortType, 0, 10, sortDesc, 1);
        } else {
            // The plain constituents query also sends the user's market permission level for this
            // market.
            int limits = FeatureAccessUtil.checkMarketPermission(activity, stock.marketId);
            SimpleStock stock1 = new SimpleStock(stock.marketId, stock.code, 3);
            stockLoader.loadConstituents(stock1, sortType, sortDesc, limits);
        }
    }

    private void requestFirstSymbolQuote() {
        SymbolMark mark = MarketIndexStocks.CSI_300_SH;
        stockLoader.loadPluginPage(mark.marketId, mark.code, sortDesc, getSortTypeCode());
    }

    private void requestSecondSymbolQuote() {
        SymbolMark mark = MarketIndexStocks.STAR_50_INDEX;
        stockLoader.loadPluginPage(mark.marketId, mark.code, sortDesc, getSortTypeCode());
    }

    @Override
    protected void onHidden(boolean hidden) {
        super.onHidden(hidden);
        if (pushHelper != null) {
            pushHelper.onFragmentHidden();
        }
    }

    @Override
    protected void onShown(boolean extraFlag) {
        super.onShown(extraFlag);
        // When extraFlag was set, initViews has already started pushes and loaded data, so the
        // first show skips both. Clearing the flag makes every later show refresh.
        if (!this.extraFlag) {
            pushHelper.onCreate();
            refreshData();
        }
        this.extraFlag = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pushHelper != null) {
            pushHelper.onDestroy();
        }
    }

    /**
     * The clicked header's tag moves through 0 to 1 to 2 and back to 0. For example, tag 1
     * (descending) plus one gives 2, which sets sortDesc 0 with an up arrow, and 2 plus one wraps
     * to 0, which restores 54. The other header is always reset to 0, so switching columns starts
     * again at descending.
     */
    private void toggleSort(TextView textView, TextView anotherView, int type, boolean initFlag) {
        int state = (int) textView.getTag() + 1;
        if (state > 2) {
            state = 0;
        }
        int resID;
        if (state == 1) {
            sortType = type;
            sortDesc = 1;
            resID = R.attr.sort_down;
        } else if (state == 2) {
            sortType = type;
            sortDesc = 0;
            resID = R.attr.sort_up;
        } else {
            sortType = 54;
            sortDesc = 0;
            resID = R.attr.sort_none;
        }
        Drawable drawable = ViewUtils.getThemeDrawable(getContext(), resID);
        textView.setTag(state);
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
        anotherView.setTag(0);
        anotherView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                ViewUtils.getThemeDrawable(getContext(), R.attr.sort_none), null);
        if (!initFlag) {
            refreshData();
        }
    }

    @Override
    public void onFailure(String msg) {
        getHandler().post(() -> loadingView.showEmpty());
    }

    @Override
    public void onError(int code, String msg) {
        getHandler().post(() -> loadingView.showError());
    }

    public void setStockLoader(ConstituentStockPresenter stockLoader) {
        this.stockLoader = stockLoader;
    }

    @Override
    public void bindItem(View view, BaseStock stock, int position) {
        // A row whose marketId is -1 opens the full constituent list instead of a stock detail
        // page.
        if (stock.marketId == -1) {
            getHandler().post(this::openRelatedStocks);
        } else {
            List<BaseStock> list = stockAdapter.getStocks();
            ArrayList<BaseStock> stocks = new ArrayList<>(list.size());
            stocks.addAll(list);
            // The last adapter entry is removed by index before the list goes to the detail page;
            // position is passed unchanged.
            stocks.remove(list.size() - 1);
            StockDetailActivity.startActivityWithStocks(activity, new Bundle(), stocks, position, "IndexStocks");
        }
    }

    /**
     * Maps a market to the list id that the quote request needs. Market 0 becomes 1, the ChiNext
     * mark becomes 1008, the 395003 mark becomes 1004, and 1000 becomes 1001. Any other market is
     * returned unchanged; for example, 5 returns 5.
     */
    private int resolveListId(int marketId, String code) {
        int userSelectMarketID = marketId;
        if (marketId == 0) {
            userSelectMarketID = 1;
        } else if (MarketIndexStocks.CHINEXT_INDEX.marketId == marketId &&
                MarketIndexStocks.CHINEXT_INDEX.code.equals(code)) {
            userSelectMarketID = 1008;
        } else if (MarketIndexStocks.SZ_INDEX_395003.marketId == marketId &&
                MarketIndexStocks.SZ_INDEX_395003.code.equals(code)) {
            userSelectMarketID = 1004;
        } else if (1000 == marketId) {
            userSelectMarketID = 1001;
        } else if (marketId == 0 && MarketIndexStocks.STAR_50_INDEX.code.equals(code)) {
            userSelectMarketID = 7;
        }
        return userSelectMarketID;
    }
}
