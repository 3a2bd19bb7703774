/*
 * Shows the warrant list for one underlying stock, with a live header of that stock's code, name
 * and price. applyTitleBackground reads the stock from the intent, wires the header views and the
 * filter panel, and adds a WarrantListFragment seeded with the panel's condition. initContent then
 * asks WarrantLoader for the stock's full symbol. onResult fills the shared stock field, draws the
 * header and starts a push subscription; each push writes into the same field and posts message 1
 * to a main-looper handler, which redraws the header and passes the stock to the list. Filter
 * changes go straight to the list fragment, and the back key first closes an open filter menu.
 */
package com.cyvivio.app.main.market.hkstock.warrant.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.util.ThemeUtil;

import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.quotation.MarketIndexStocks;
import com.cyvivio.app.main.market.quotation.QuoteFilter;
import com.cyvivio.app.main.market.quotation.QuoteSubscription;
import com.cyvivio.app.main.market.quotation.EmptyQuotationListener;
import com.cyvivio.app.main.market.quotation.SymbolMark;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.PushHelper;
import com.cyvivio.app.main.market.util.QuotationUtils;
import com.cyvivio.app.main.market.util.StockTextBinder;
import com.cyvivio.app.main.market.util.ValueListener;
import com.cyvivio.app.main.search.activity.SearchActivity;
import com.cyvivio.app.stats.StatsReporter;
import com.cyvivio.app.warrant.ui.WarrantListFragment;
import com.cyvivio.app.market.warrant.loader.WarrantLoader;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 窝轮页面
 */

public class WarrantActivity extends AppBaseActivity implements ValueListener<Symbol>, Handler.Callback {

    /**
     * Container shared with WarrantFilterPanel for its drop-down menus and condition panel; being
     * visible means one of them is open.
     */
    private FrameLayout searchLayout;

    //相关股票信息
    private BaseStock stock;

    //正股代码和名称
    private TextView nameView;

    //股价展示部分
    private StockTextBinder priceHelper;

    /**
     * Owns the four filter tabs and builds the QuoteFilter that the list fragment receives.
     */
    private WarrantFilterPanel filterPanel;

    //窝轮列表
    private WarrantListFragment listFragment;

    //行情推送
    private PushHelper pushHelper;
    /**
     * Bound to the main looper with this activity as callback, so the message sent from the push
     * listener is handled in handleMessage on the UI thread.
     */
    private Handler handler;

    //如果搜索框在打开状态，则关闭并返回true，否则返回false
    private boolean closeSearchIfOpen() {
        // Hiding the container is not enough: resetOthers(-1) matches no tab index, so it clears
        // the underline and restores the color of all four tabs.
        if (searchLayout != null && searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.setVisibility(View.GONE);
            filterPanel.resetOthers(-1);
            return true;
        }
        return false;
    }

    /**
     * Fills stock from the "object" extra. When extras exist but hold no such stock, it falls back
     * to the HK_00388 index stock; later steps read stock, so this runs first in
     * applyTitleBackground.
     */
    private void loadStockFromIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            stock = bundle.getParcelable("object");
            if (stock == null) {
                stock = new BaseStock(MarketIndexStocks.HK_00388);
            }
        }
    }

    /**
     * Subscribes to pushes for this one stock, tagged with the device region code; onResult calls
     * it only after stock holds the loaded symbol.
     */
    private void pushStockQuote() {
        List<SymbolMark> stocks = new ArrayList<>(1);
        SymbolMark simpleStock = stock.getSimpleStock();
        simpleStock.language = ThemeUtil.getRegionCodeDefault(this);
        stocks.add(simpleStock);
        QuoteSubscription subscription = new QuoteSubscription(stocks, new EmptyQuotationListener() {
            @Override
            public void onSymbolPush(List<Symbol> stocks, int priceBase) {
                // A push only updates the shared stock field in place and posts message 1, leaving
                // all view work to handleMessage on the main looper.
                try {
                    for (Symbol item : stocks) {
                        stock.copyPush(item);
                    }
                    handler.sendEmptyMessage(1);
                } finally {
                    // In a finally block, so the pushed symbols are cleared even when copying or
                    // posting throws.
                    QuotationUtils.clearSymbols(stocks);
                }
            }
        });
        pushHelper.updateQuote(subscription);
    }

    /**
     * The result arrives in onResult because this activity is passed as the ValueListener.
     */
    private void requestStockInfo() {
        WarrantLoader warrantLoader = new WarrantLoader();
        warrantLoader.loadSymbol(this, stock.getSimpleStock(), this);
    }

    @Override
    public void onResult(Symbol symbol) {
        // Posted to the UI thread because every step below touches views or the fragment.
        runOnUiThread(() -> {
            // The header is drawn from a fresh copy, while stock itself takes the full symbol plus
            // a display name, so later pushes and the trend screen start from it.
            BaseStock baseStock = new BaseStock();
            baseStock.copyOnly(symbol);

            stock.copy(symbol);
            stock.name = QuotationUtils.getDisplayName(activity, symbol);

            priceHelper.bindStatic(baseStock);
            nameView.setText(baseStock.code + " " + baseStock.name);

            // Subscribing only now means the push request is built from the symbol just loaded.
            pushStockQuote();

            if (listFragment != null) {
                listFragment.onStockUpdated(symbol, 0, "");
            }
        });
    }

    @Override
    public boolean handleMessage(Message message) {
        // Message 1 is the push signal; stock is copied first so the header and the list work on
        // their own object rather than the field that pushes keep writing.
        if (message.what == 1) {
            BaseStock baseStock = new BaseStock();
            baseStock.copy(stock);

            priceHelper.bindStatic(baseStock);
            nameView.setText(baseStock.code + " " + baseStock.name);

            if (listFragment != null) {
                listFragment.onStockUpdated(baseStock, 0, "");
            }
            return true;
        }
        // Other message codes are left for other handlers.
        return false;
    }

    @Override
    protected int registerFinishReceiver() {
        // Supplies this screen's layout resource to the base class.
        return R.layout.activity_market_warrant;
    }

    @Override
    protected void initContent() {
        setTitle(R.string.warrant);
        requestStockInfo();
    }

    @Override
    protected void onSearchClick() {
        SearchActivity.startFromWarrant(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The push helper and main-looper handler are created here; the push callback posts
        // through handler, so it must exist before any push arrives.
        super.onCreate(savedInstanceState);
        pushHelper = new PushHelper("Warrant");
        pushHelper.onCreate();
        handler = new Handler(Looper.getMainLooper(), this);
        StatsReporter.reportStatistics(this, R.string.stat_hk_warrant);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each lifecycle hook is forwarded to pushHelper with a null guard, so the subscription
        // follows the screen's state.
        if (pushHelper != null) {
            pushHelper.onDestroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open filter menu first and consumes the key; the default back handling
        // runs only when no menu is open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (closeSearchIfOpen()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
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
    protected void onStop() {
        super.onStop();
        if (pushHelper != null) {
            pushHelper.onStop();
        }
    }

    @Override
    protected void applyTitleBackground(View view) {
        // The order matters: the filter panel needs searchLayout, and the fragment's first filter
        // needs both the panel and the loaded stock.
        loadStockFromIntent();
        showSearchLayout();
        showTipsLayout();
        View warrantTopLayout = view.findViewById(R.id.warrant_top_layout_id);
        nameView = view.findViewById(R.id.name_id);
        priceHelper = new StockTextBinder(this,
                (TextView) view.findViewById(R.id.price_id),
                (TextView) view.findViewById(R.id.stock_change_id),
                (TextView) view.findViewById(R.id.stock_change_pct_id));

        searchLayout = view.findViewById(R.id.warrant_search_layout_id);
        // Starts hidden so no menu shows until a tab is tapped.
        searchLayout.setVisibility(View.GONE);
        filterPanel = new WarrantFilterPanel(this, view, searchLayout);
        // Every filter change is passed to the list and closes the container.
        filterPanel.setListener((filterCondition, code, msg) -> {
            if (listFragment != null) {
                listFragment.updateListParams(filterCondition);
            }
            searchLayout.setVisibility(View.GONE);
        });

        view.findViewById(R.id.check_trend_id).setOnClickListener(v -> {
            StockDetailActivity.startWithSingleStock(activity,
                    BaseStock.newCopy(stock));
        });

        // Tapping the container itself or the header area closes any open menu.
        searchLayout.setOnClickListener(v -> {
            closeSearchIfOpen();
        });

        warrantTopLayout.setOnClickListener(v -> {
            closeSearchIfOpen();
        });

        // The fragment's first filter is the panel's own condition object with the underlying
        // attached, passed under the "object" argument.
        listFragment = new WarrantListFragment();
        QuoteFilter filter = filterPanel.buildCondition();
        filter.setStock(stock.getSimpleStock());

        Bundle bundle = new Bundle();
        bundle.putSerializable("object", filter);
        listFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.warrant_layout_id, listFragment);
        // commitAllowingStateLoss lets the add go through even after state has been saved, at the
        // cost of that add not being restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Starts this screen behind the base login check, passing the stock under the same "object"
     * key that loadStockFromIntent reads.
     */
    public static void start(Context context, BaseStock stock) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("object", stock);
        BaseActivity.startActivityWithLoginCheck(context, true, bundle, WarrantActivity.class);
    }

}
