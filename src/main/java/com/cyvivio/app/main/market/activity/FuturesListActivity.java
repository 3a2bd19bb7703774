/*
 * Lists futures quotes for one market, with a row of sub-market tabs above a FuturesPageFragment
 * that shows the list. applyTitleBackground reads the Intent, builds the views and fragment, and
 * installs a StockQuoteLoader presenter; initContent then asks it for sub-markets and the first
 * page. The presenter answers through the SubMarketListener callbacks, which move to the UI thread
 * before touching views. The fragment drives refresh, paging and sorting through
 * FuturesPageListener. The shared loadingMore flag tells each callback whether a reply belongs to
 * a next-page load or a fresh load. For market id 1, a PushHelper also subscribes to live updates
 * for the listed symbols.
 */
package com.cyvivio.app.main.market.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.util.FeatureAccessUtil;
import app.util.ThemeUtil;
import app.util.UiUtil;
import app.util2.ThrottledClickListener;

import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.market.monitor.QuoteSubscriptionListener;
import com.cyvivio.app.market.monitor.StockQuoteLoader;
import com.cyvivio.app.market.monitor.SubMarketListener;
import com.cyvivio.app.base.list.FuturesPageFragment;
import com.cyvivio.app.main.market.quotation.EmptyQuotationListener;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.QuoteSubscription;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.SymbolMark;
import com.cyvivio.app.main.market.quotation.entity.FuturesSubMarket;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.PushHelper;
import com.cyvivio.app.widget.quote.QuoteSortHeader;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 行情-期货列表
 */
public class FuturesListActivity extends AppBaseActivity implements SubMarketListener, FuturesPageFragment.FuturesPageListener {
    private LinearLayout subMarketLayout;
    private TextView selectAllView;        // 全部
    private LinearLayout subMarketContentLayout;    // 期货市场标签

    private FuturesPageFragment contentFragment;    // 内容

    private QuoteSubscriptionListener presenter;

    /**
     * Market taken from the Intent, or SimpleStock(3000, 1) when none is given; it is also used
     * for the sub-market request and the permission check.
     */
    private SimpleStock defaultStock;  //进入该页面的默认市场
    /**
     * Null means the "all" tab is active, so loadData falls back to defaultStock.
     */
    private SimpleStock selectedStock;
    /**
     * Sort field and order sent with every load; onSortChanged replaces both.
     */
    private int sortType = 54;
    private int sortOrder = 0;
    /**
     * True only while a next-page request is pending; each result or error callback resets it.
     */
    private boolean loadingMore;
    /**
     * Created only when getMarketId returns 1, so every use checks it for null.
     */
    private PushHelper pushHelper;

    @Override
    protected int registerFinishReceiver() {
        return R.layout.activity_futures_list;
    }

    /**
     * parseIntent runs first, because defaultStock must be set before initContent uses it, and the
     * presenter is installed last, after the fragment it reports to exists.
     */
    @Override
    protected void applyTitleBackground(View contentRoot) {
        showSearchLayout();
        hideTipsLayout();
        parseIntent();

        subMarketLayout = (LinearLayout) contentRoot.findViewById(R.id.sub_market_layout_id);
        selectAllView = (TextView) contentRoot.findViewById(R.id.select_all_id);
        subMarketContentLayout = (LinearLayout) contentRoot.findViewById(R.id.sub_market_content_layout_id);
        selectAllView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Clicks before the presenter is installed are ignored; otherwise the sub-market
                // selection is cleared, the tab colours are updated and page 0 is reloaded.
                if (presenter != null) {
                    selectedStock = null;
                    loadingMore = false;
                    updateTabColors(v);
                    loadData(0);
                }

            }
        });
        // 创建内容管理fragment
        contentFragment = new FuturesPageFragment();
        // The fragment calls back into this activity for refresh, load-more and sort changes.
        contentFragment.setInteraction(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.futures_container_id, contentFragment);
        // commitAllowingStateLoss lets the transaction go through even if the state has already
        // been saved.
        transaction.commitAllowingStateLoss();
        setPresenter(new StockQuoteLoader(this));
    }

    @Override
    protected void initContent() {
        // The market id passed to the loader is the result of the permission check, not
        // defaultStock.marketId itself.
        final int marketId = getMarketId();
        presenter.requestSubMarkets(defaultStock.marketId);
        presenter.loadCandles(defaultStock, 0, sortType, sortOrder, marketId);

        // Live pushes exist only for market id 1; other markets get a single snapshot per load.
        if (marketId == 1) {
            pushHelper = new PushHelper("futures_list");
            pushHelper.onCreate();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards lifecycle events to the push helper when it exists.
        if (pushHelper != null) {
            pushHelper.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pushHelper != null) {
            pushHelper.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pushHelper != null) {
            pushHelper.onDestroy();
        }
    }

    @Override
    public void setPresenter(QuoteSubscriptionListener presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSubMarkets(final List<FuturesSubMarket> subMarkets) {
        // Presenter callbacks may arrive off the main thread, so view changes are posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (subMarkets != null && subMarkets.size() > 0) {
                    subMarketLayout.setVisibility(View.VISIBLE);
                } else {
                    subMarketLayout.setVisibility(View.GONE);
                }
                // Called even for an empty list, but addSubMarkets returns early then, so the old
                // tabs stay in a hidden layout.
                addSubMarkets(subMarkets);
            }
        });
    }
    @Override
    public void onList(final List<Symbol> symbols, int total, String srcName) {
        // Results that arrive before the fragment exists are dropped.
        if (contentFragment == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    contentFragment.showSuccessStatus();
                    // Uses loadingMore before it is reset, so the fragment and pushSymbols can
                    // tell a next-page reply from a fresh page.
                    contentFragment.appendData(symbols, loadingMore);
                    pushSymbols(symbols, loadingMore);
                    loadingMore = false;
                } finally {
                    // In finally, so the empty hint is hidden even if appending or subscribing
                    // throws.
                    contentFragment.hideEmptyHint();
                }
            }
        });
    }
    /**
     * Resubscribes to pushes only when push is enabled and the data is not a next-page load, so
     * appended pages keep the existing subscription.
     */
    private void pushSymbols(List<Symbol> symbols, boolean clearBefore) {
        if (pushHelper != null && !clearBefore) {
            QuoteSubscription quotation = new QuoteSubscription(
                    toSymbolMarks(symbols), 1, FuturesListActivity.this.quotationListener);
            pushHelper.resubscribe(quotation);
        }
    }

    /**
     * Converts symbols into market/code pairs, in the same order, for the push subscription.
     */
    private List<SymbolMark> toSymbolMarks(List<Symbol> symbols) {
        List<SymbolMark> stocks = new ArrayList<>(symbols.size());
        for (Symbol symbol : symbols) {
            stocks.add(new SymbolMark(symbol.market, symbol.code));
        }
        return stocks;
    }

    /**
     * Live quote updates for the subscribed symbols go straight to the fragment.
     */
    private final EmptyQuotationListener quotationListener = new EmptyQuotationListener() {
        @Override
        public void onSymbolPush(List<Symbol> symbols, int total) {
            if (contentFragment != null) {
                contentFragment.onSymbols(symbols);
            }
        }
    };

    @Override
    public void onSymbolsUpdated(List<Symbol> symbols) {
        pushSymbols(symbols, false);
    }

    @Override
    public void onError(int status, String errorMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failed next page shows only a toast and keeps the rows already listed; a
                // failed fresh load switches the fragment to its error state.
                if (loadingMore) {
                    showToast(R.string.loading_fail_in_child);
                } else if (contentFragment != null) {
                    contentFragment.showErrorStatus();
                }
                loadingMore = false;
                if (contentFragment != null) {
                    contentFragment.finishRefresh();
                    contentFragment.hideEmptyHint();
                }
            }
        });

    }

    @Override
    public void onFailure(String errorMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same structure as onError, but a next-page failure is reported as "no more" and
                // a fresh-load failure shows the loading state.
                if (loadingMore) {
                    showToast(R.string.loading_no_more);
                } else if (contentFragment != null) {
                    contentFragment.showLoadingStatus();
                }
                loadingMore = false;
                if (contentFragment != null) {
                    contentFragment.finishRefresh();
                    contentFragment.hideEmptyHint();
                }
            }
        });
    }

    // 解析 intent
    private void parseIntent() {
        // Missing extras fall back to a default stock and to the exchange name resource for the
        // title.
        SimpleStock stock = null;
        String title = null;
        Bundle b = getIntent().getExtras();
        if (b != null) {
            stock = b.getParcelable("object");
            title = b.getString("title");
        }
        if (stock == null) {
            stock = new SimpleStock(3000, 1);
        }
        if (TextUtils.isEmpty(title)) {
            title = getResources().getString(R.string.exchange_sqs);
        }
        this.defaultStock = stock;
        setTitle(title);
    }

    /**
     * 切换tab
     *
     * @param v view
     */
    private void updateTabColors(View v) {
        // 全部
        if (v == selectAllView) {
            selectAllView.setTextColor(UiUtil.getThemeAttrColor(this, R.attr.futures_title_checked));
        } else {
            selectAllView.setTextColor(UiUtil.getThemeAttrColor(this, R.attr.futures_title_normal));
        }
        // 子市场
        int scount = subMarketContentLayout.getChildCount();
        // Every child is cast to TextView, which holds because addSubMarkets only adds views from
        // createSubMarketView.
        for (int i = 0; i < scount; i++) {
            TextView tv = (TextView) subMarketContentLayout.getChildAt(i);
            if (tv == v) {
                tv.setTextColor(UiUtil.getThemeAttrColor(this, R.attr.futures_title_checked));
            } else {
                tv.setTextColor(UiUtil.getThemeAttrColor(this, R.attr.futures_title_normal));
            }
        }
    }

    /**
     * 计算tab 的宽度
     *
     * @return tab 的宽度
     */
    private int getTabWidth() {
        // Three tabs share the screen width minus a fixed margin; for example, a 1080 width with
        // pxToDp(80) returning 40 gives (1080 - 40) / 3 = 346, and integer division drops any
        // remainder.
        return (UiUtil.getScreenWidth() - UiUtil.pxToDp(80)) / 3;
    }

    /***
     * 添加子市場
     * @param stocks 子市場
     */
    private void addSubMarkets(List<FuturesSubMarket> stocks) {
        // A null or empty result leaves the existing tabs untouched.
        if (stocks == null || stocks.isEmpty()) {
            return;
        }
        // Clearing first stops a refresh, which requests the sub-markets again, from adding
        // duplicate tabs.
        subMarketContentLayout.removeAllViews();
        for (FuturesSubMarket stock : stocks) {
            subMarketContentLayout.addView(createSubMarketView(stock));
        }
    }

    /**
     * 创建子市場view
     *
     * @param market stock
     * @return TextView
     */
    private TextView createSubMarketView(FuturesSubMarket market) {

        // Builds one tab with the sub-market as its tag, so the click handler can read the market
        // back from the tapped view.
        TextView tv = new TextView(this);
        tv.setLayoutParams(new LinearLayout.LayoutParams(getTabWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        tv.setGravity(Gravity.CENTER);
        tv.setTag(market);
        tv.setTextSize(16f);
        tv.setTextColor(UiUtil.getThemeAttrColor(this, R.attr.futures_title_normal));

        String tName = market.tName;
        String name = market.name;
        tv.setText(ThemeUtil.chooseLanguageTag(this, tName, name));
        tv.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                updateTabColors(v);
                FuturesSubMarket tag = (FuturesSubMarket) v.getTag();
                // Builds the selection from the tag's marketId; the type value differs from the
                // default stock's.
                selectedStock = new SimpleStock(tag.marketId, 2);
                loadData(0);
            }
        });
        return tv;
    }


    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the sub-market tabs and page 0 but keeps the current tab
        // selection.
        if (presenter != null) {
            presenter.requestSubMarkets(defaultStock.marketId);
            loadingMore = false;
            loadData(0);
        }
    }

    @Override
    public void onLoadMore(int start) {
        // Set before the request so that the result or error callback treats the reply as an
        // appended page.
        loadingMore = true;
        loadData(start);
    }

    @Override
    public void onSortChanged(QuoteSortHeader header, String name, int sortType) {
        // update sort type
        sortOrder = "D".equals(name) ? 1 : 0;
        // A header value of -1 is mapped to 0 before lookup; name "D" selects order 1 and anything
        // else selects 0.
        this.sortType = MarketUtils.getSortField(sortType == -1 ? 0 : sortType);
        loadingMore = false;
        loadData(0);
    }

    private void loadData(int start) {
        // Only a fresh load (start 0) resets the fragment to its empty state; a next page keeps
        // the rows already shown.
        if (start == 0 && contentFragment != null) {
            contentFragment.showEmptyStatus();
        }
        SimpleStock stock = selectedStock == null ? defaultStock : selectedStock;
        int marketId = getMarketId();
        presenter.loadCandles(stock, start, sortType, sortOrder, marketId);
    }

    /**
     * @return 对应市场
     */
    private int getMarketId(){
        // Recomputed on every load, so a permission change between loads affects the next request.
        return FeatureAccessUtil.checkMarketPermission(activity, defaultStock.marketId);
    }
}
