/*
 * Shows a tabbed futures quote list. It reads a SimpleStock from the activity's intent extras, or
 * falls back to a default, embeds a FuturesPageFragment in the container and asks a
 * StockQuoteLoader presenter for sub-markets and a sorted page of symbols. The page reports
 * refresh, sort, load-more and scroll-stop events back through FuturesPageListener, and each of
 * these ends in a new loadCandles request. Results come back through onList, onError and
 * onFailure, which post their UI changes to the current page. A tab click swaps the market,
 * replaces the page and requests again. When the permission check returns 1, a PushHelper keeps
 * the visible symbols subscribed, and its pause, resume and release follow the fragment lifecycle.
 */
package com.cyvivio.app.base.list;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import app.util2.PrintUtils;
import app.util2.ViewUtils;

import app.util.FeatureAccessUtil;

import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.main.market.quotation.EmptyQuotationListener;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.QuoteSubscription;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.SymbolMark;
import com.cyvivio.app.main.market.quotation.entity.FuturesSubMarket;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.PushHelper;
import com.cyvivio.app.market.monitor.QuoteSubscriptionListener;
import com.cyvivio.app.market.monitor.StockQuoteLoader;
import com.cyvivio.app.market.monitor.SubMarketListener;
import com.cyvivio.app.widget.UnderlineTextView;
import com.cyvivio.app.widget.quote.QuoteSortHeader;

import java.util.ArrayList;
import java.util.List;

import dz.astock.shiji.R;

public class FuturesListFragment extends BaseFragment
        implements SubMarketListener, FuturesPageFragment.FuturesPageListener{
    /**
     * The embedded page. It is replaced by a new instance on each tab switch, and the callbacks
     * read this field when they run, so they reach whichever page is current.
     */
    private FuturesPageFragment listFragment;
    /**
     * Assigned in initViews through setPresenter. onRefresh returns early while it is null, but
     * the other request paths call it directly.
     */
    private QuoteSubscriptionListener presenter;
    private UnderlineTextView tabZjs, tabSqs, tabZss, tabDss;
    /**
     * Market being listed. bindViews sets it from the intent and selectTab overwrites it, and
     * getMarketType and every request read it.
     */
    private SimpleStock stock;
    /**
     * When it is non-null, requestQuote asks for this stock instead of stock.
     */
    private SimpleStock selectedStock;
    /**
     * Sort parameters sent with every loadCandles call. onSortChanged rewrites both, and tab
     * switches keep them; descending is 1 for descending order and 0 otherwise.
     */
    private int sortField = 54;
    private int descending = 0;
    /**
     * Created only in initViews when the market type is 1. Every use checks it for null, so other
     * markets simply run without push.
     */
    private PushHelper pushHelper;
    /**
     * True while a load-more request is outstanding. The callbacks read it to choose between
     * appending and replacing, and between a toast and a page status, then reset it to false.
     */
    private boolean loadingMore = false;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_futures_list;
    }

    @Override
    protected void initViews() {
        // The presenter has to exist before the two requests below, and stock must already be set
        // by bindViews, or stock.marketId fails.
        setPresenter(new StockQuoteLoader(this));
        int marketType=getMarketType();
        presenter.requestSubMarkets(stock.marketId);
        presenter.loadCandles(stock, 0,
                sortField, descending, marketType);
        // Push is wired up only for market type 1. Every later push call checks pushHelper for
        // null, so other types stay request-only.
        if (marketType == 1) {
            pushHelper = new PushHelper("futures_list");
            pushHelper.start();
        }
    }

    /**
     * Recomputed on every request from the current stock's marketId, so a tab switch picks up the
     * new market's permission level.
     */
    private int getMarketType() {
        return FeatureAccessUtil.checkMarketPermission(activity, stock.marketId);
    }

    @Override
    protected void bindViews(View view) {
        tabZjs = view.findViewById(R.id.tv_zjs);
        tabSqs = view.findViewById(R.id.tv_sqs);
        tabZss = view.findViewById(R.id.tv_zss);
        tabDss = view.findViewById(R.id.tv_dss);

        // Must run before the page is created, since the page's callbacks lead to requests that
        // read stock.
        loadStockFromIntent();

        //装配
        listFragment=new FuturesPageFragment();
        listFragment.setInteraction(this);
        FragmentTransaction trans= activity.getSupportFragmentManager().beginTransaction();
        trans.add(R.id.futures_container_id, listFragment);
        // commitAllowingStateLoss lets the transaction go through even after the activity has
        // saved its state, at the risk of the change being lost on restore.
        trans.commitAllowingStateLoss();

        bindTabClicks();
    }

    private void loadStockFromIntent() {
        // Missing extras, or no parcelable under "object", lead to new SimpleStock(3003,1), the
        // same value the first tab selects.
        final Bundle args=activity.getIntent().getExtras();
        SimpleStock tempStock=args!=null?(SimpleStock)args.getParcelable("object"):null;
        stock=tempStock!=null?tempStock:new SimpleStock(3003,1);
    }

    private void bindTabClicks() {
        tabZjs.setOnClickListener(v->{
            selectTab(0);
        });

        tabSqs.setOnClickListener(v->{
            selectTab(1);
        });

        tabZss.setOnClickListener(v->{
            selectTab(2);
        });

        tabDss.setOnClickListener(v->{
            selectTab(3);
        });
    }

    /**
     * Tab indexes map to market ids out of numeric order: 0→3003, 1→3000, 2→3002 and 3→3001. Only
     * the chosen tab is underlined and given the checked theme colour. Any other index keeps the
     * current stock and styling but still rebuilds the page and requests again.
     */
    private void selectTab(int market){
        switch (market){
            case 0:
                stock=new SimpleStock(3003,1);
                tabZjs.setUnderlineVisible(true);
                tabSqs.setUnderlineVisible(false);
                tabZss.setUnderlineVisible(false);
                tabDss.setUnderlineVisible(false);

                tabZjs.setTextColor(ViewUtils.getThemeColor(activity,R.attr.strategy_ai_select_checked_color));
                tabSqs.setTextColor(ViewUtils.getThemeColor(activity,R.attr.strategy_ai_select_default_color));
                tabZss.setTextColor(ViewUtils.getThemeColor(activity,R.attr.strategy_ai_select_default_color));
                tabDss.setTextColor(ViewUtils.getThemeColor(activity,R.attr.strategy_ai_select_default_color));
                break;
            case 1:
                stock=new SimpleStock(3000,1);
                tabZjs.setUnderlineVisible(false);
                tabSqs.setUnderlineVisible(true);
                tabZss.setUnderlineVisible(false);
                tabDss.setUnderlineVisible(false);

                tabZjs.setTextColor(ViewUtils.getThemeColor(activity,R.attr.strategy_ai_select_default_color));
                tabSqs.setTextColor(ViewUtils.getThemeColor(activity,R.attr.strategy_ai_select_checked_color));
                tabZss.setTextColor(ViewUtils.getThemeColor(activity,R.attr.strategy_ai_select_default_color));
                tabDss.setTextColor(ViewUtils.getThemeColor(activity,R.attr.strategy_ai_select_default_color));
                break;

            case 2:
                stock=new SimpleStock(3002,1);
                tabZjs.setUnderlineVisible(false);
                tabSqs.setUnderlineVisible(false);
                tabZss.setUnderlineVisible(true);
                tabDss.setUnderlineVisible(false);

                tabZjs.setTextColor(ViewUtils.getThemeColor(activity,R.attr.strategy_ai_select_default_color));
                tabSqs.setTextColor(ViewUtils.getThemeColor(activity,R.attr.strategy_ai_select_default_color));
                tabZss.setTextColor(ViewUtils.getThemeColor(activity,R.attr.strategy_ai_select_checked_color));
                tabDss.setTextColor(ViewUtils.getThemeColor(activity,R.attr.strategy_ai_select_default_color));
                break;

            case 3:
                stock=new SimpleStock(3001,1);
                tabZjs.setUnderlineVisible(false);
                tabSqs.setUnderlineVisible(false);
                tabZss.setUnderlineVisible(false);
                tabDss.setUnderlineVisible(true);

                tabZjs.setTextColor(ViewUtils.getThemeColor(activity,R.attr.strategy_ai_select_default_color));
                tabSqs.setTextColor(ViewUtils.getThemeColor(activity,R.attr.strategy_ai_select_default_color));
                tabZss.setTextColor(ViewUtils.getThemeColor(activity,R.attr.strategy_ai_select_default_color));
                tabDss.setTextColor(ViewUtils.getThemeColor(activity,R.attr.strategy_ai_select_checked_color));
                break;
            default:
        }

        //装配
        listFragment=new FuturesPageFragment();
        listFragment.setInteraction(this);
        FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
        // replace, not add, removes the previous page from the container, so rows from the old
        // market cannot remain.
        trans.replace(R.id.futures_container_id, listFragment);
        trans.commitAllowingStateLoss();

        // The request keeps the current sortField and descending and starts at offset 0, so the
        // chosen sort survives a tab change.
        int marketType=getMarketType();
        PrintUtils.debugLogger.print("行情getQuote:"+marketType);
        presenter.requestSubMarkets(stock.marketId);
        presenter.loadCandles(stock, 0,
                sortField, descending, marketType);
    }

    @Override
    public void setPresenter(QuoteSubscriptionListener presenter) {
        this.presenter=presenter;
    }

    /**
     * Sub-market results are deliberately ignored.
     */
    @Override
    public void onSubMarkets(List<FuturesSubMarket> list) {

    }

    @Override
    public void onList(List<Symbol> symbolList, int i, String s) {
        // The loadingMore value captured here decides whether the page appends and whether push is
        // resubscribed. It is reset only after both, and the finally block hides the empty hint
        // even if appending throws.
        if (listFragment!=null) {
            post(() -> {
                try {
                    listFragment.showSuccessStatus();
                    listFragment.appendData(symbolList, loadingMore);
                    subscribePush(symbolList, loadingMore);
                    loadingMore = false;
                }finally {
                    listFragment.hideEmptyHint();
                }
            });
        }
    }

    @Override
    public void onError(int i, String s) {
        // During load-more, a failure only shows a toast and keeps the rows already shown. A
        // first-page failure puts the page in error status instead.
        post(()->{
            if (loadingMore) {
                showToastRes(R.string.loading_fail_in_child);
            } else {
                if(listFragment!=null) {
                    listFragment.showErrorStatus();
                }
            }
            loadingMore = false;
            if(listFragment!=null){
                listFragment.finishRefresh();
                listFragment.hideEmptyHint();
            }
        });
    }

    @Override
    public void onFailure(String s) {
        // A failure during load-more is reported as having no more rows. Otherwise the page goes
        // back to loading status. In both cases the flag resets and the pull-to-refresh finishes.
        post(()->{
            if (loadingMore) {
                showToastRes(R.string.loading_no_more);
            } else {
                if(listFragment!=null) {
                    listFragment.showLoadingStatus();
                }
            }
            loadingMore = false;
            if(listFragment!=null){
                listFragment.finishRefresh();
                listFragment.hideEmptyHint();
            }
        });
    }

    @Override
    public void onSortChanged(QuoteSortHeader titleHeader, String direction, int trueIndex) {
        // For example, direction "D" with trueIndex -1 gives descending 1 and sortField
        // MarketUtils.getSortField(0). The list then reloads from row 0 rather than appending.
        descending="D".equals(direction) ? 1 : 0;
        sortField  = MarketUtils.getSortField(trueIndex == -1 ? 0 : trueIndex);

        loadingMore = false;
        requestQuote(0);
    }

    @Override
    public void onSymbolsUpdated(List<Symbol> symbols) {
        subscribePush(symbols, false);
    }

    @Override
    public void onLoadMore(int start) {
        PrintUtils.debugLogger.print("加载更多:"+start);
        loadingMore = true;
        requestQuote(start);
    }

    private void requestQuote(int start){
        // Offset 0 means a fresh list, so the page shows empty status until onList arrives.
        if (start == 0 && listFragment != null) {
            listFragment.showEmptyStatus();
        }
        SimpleStock target=selectedStock==null?stock:selectedStock;
        presenter.loadCandles(target, start,
                sortField, descending,getMarketType());
    }

    @Override
    public void onRefresh() {
        // Refreshes that arrive before initViews has set the presenter are dropped.
        if (presenter == null)
            return;

        presenter.requestSubMarkets(stock.marketId);

        loadingMore=false;
        requestQuote(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(pushHelper!=null) {
            // Push delivery follows the fragment's visibility: paused here, resumed in onResume
            // and released in onDestroy.
            pushHelper.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(pushHelper!=null) {
            pushHelper.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(pushHelper!=null) {
            pushHelper.release();
        }
    }

    /**
     * When single is true nothing happens, so appended pages leave the subscription as it was.
     * First pages and scroll-stop updates pass false and replace the whole subscription with the
     * given symbols.
     */
    private void subscribePush(List<Symbol> symbols, boolean single) {
        if (pushHelper == null)
            return;

        if (!single) {
            QuoteSubscription subscription = new QuoteSubscription(toSymbolMarks(symbols),
                    1,
                    quoteListener);
            pushHelper.resubscribe(subscription);
        }
    }

    private List<SymbolMark> toSymbolMarks(List<Symbol> symbols) {
        // Copies each symbol's market and code into a new SymbolMark, keeping the input order.
        List<SymbolMark> marks = new ArrayList<>(symbols.size());
        for (Symbol symbol : symbols) {
            marks.add(new SymbolMark(symbol.market, symbol.code));
        }
        return marks;
    }

    /**
     * Forwards pushed symbols to whichever page is current and ignores the flag.
     */
    private final EmptyQuotationListener quoteListener = new EmptyQuotationListener() {
        @Override
        public void onSymbolPush(List<Symbol> symbols, int flag) {
            if (listFragment != null) {
                listFragment.onSymbols(symbols);
            }
        }
    };
}
