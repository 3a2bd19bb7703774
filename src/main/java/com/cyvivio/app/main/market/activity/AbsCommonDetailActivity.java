/*
 * Base activity for a stock detail screen that the user can swipe through. It builds a stock list
 * from intent extras, a shared holder or saved state, and gives each stock a fragment page made by
 * the subclass through a pager adapter. It keeps the title bar, the optional icon and the bottom
 * buttons in step with the page shown. initViews reads the pager and title bar that initListeners
 * looks up, so initListeners has to run first. Quote pushes are forwarded to the fragment of the
 * current page. Background queries fill two keyed maps that drive the bottom buttons and the
 * linked-product popup.
 */
package com.cyvivio.app.main.market.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.util.AccountManager;
import app.util.AppUtil;
import app.util.BroadcastRegister;
import app.util.FeatureAccessUtil;
import app.util.OptionalStockUtil;
import app.util.ThemeUtil;
import app.util.UiUtil;
import app.callback.SimpleListener;
import app.util2.PrintUtils;
import app.util2.ThreadUtils;
import app.util2.ToastUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.base.LightModeActivity;
import com.cyvivio.app.base.quote.BaseModel;
import com.cyvivio.app.base.quote.PageRequest;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.feature.BigOrderUtil;
import com.cyvivio.app.main.market.feature.abnormal.SmartPoolManager;
import com.cyvivio.app.main.market.feature.entity.FISignalRecord;
import com.cyvivio.app.main.market.feature.entity.InvestData;
import com.cyvivio.app.main.market.hkstock.hkoption.activity.HKOptionActivity;
import com.cyvivio.app.main.market.hkstock.warrant.activity.WarrantActivity;
import com.cyvivio.app.main.market.quotation.CleanDataBroadcastReceiver;
import com.cyvivio.app.main.market.quotation.CleanDataListener;
import com.cyvivio.app.main.market.quotation.CleanDataListenerHost;
import com.cyvivio.app.main.market.quotation.MarketSyncManager;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.QuotationListener;
import com.cyvivio.app.main.market.quotation.QuotationRepository;
import com.cyvivio.app.main.market.quotation.QuoteSubscription;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.SymbolMark;
import com.cyvivio.app.main.market.quotation.entity.BSTitle;
import com.cyvivio.app.main.market.quotation.entity.BrokerSet;
import com.cyvivio.app.main.market.quotation.entity.OtherStock;
import com.cyvivio.app.main.market.quotation.entity.RelativeWarrantOption;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.TickPush;
import com.cyvivio.app.main.market.util.FlagListener;
import com.cyvivio.app.main.market.util.PushHelper;
import com.cyvivio.app.main.market.util.QuotationUtils;
import com.cyvivio.app.main.market.widget.NewViewPager;
import com.cyvivio.app.main.market.widget.TitleBar;
import com.cyvivio.app.main.search.activity.SearchActivity;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.index.cache.IndexCacheUtils;
import com.cyvivio.app.market.adapter.BaseStockPagerAdapter;
import com.cyvivio.app.stock.detail.chart.DerivativePopup;
import com.cyvivio.app.market.monitor.SymbolCallback;
import com.cyvivio.app.market.monitor.TradeNoticeListener;
import com.cyvivio.app.optional.NoOpOptionalListener;
import com.cyvivio.app.optional.OptionalManager;
import com.cyvivio.app.widget.dialog.OptionPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import dz.astock.shiji.R;

/**
 * 行情统一根类Activity
 * 获取数据loadData()方法中
 */
public abstract class AbsCommonDetailActivity extends LightModeActivity implements TitleBar.TitleBarListener, View.OnClickListener,
        QuotationListener, CleanDataListenerHost, TradeNoticeListener, SymbolCallback, FlagListener {
    /**
     * Local receiver: an optional add or delete, or a trade completion, refreshes the optional
     * icon, and a trade completion also finishes the screen. onStop unregisters it and onResume
     * registers it again, guided by receiverNeedsRestart.
     */
    private BroadcastRegister tradeOrderReceiver; //自选变化或交易后刷新自选状态
    /**
     * Routes system screen on/off broadcasts to the onScreenOn and onScreenOff hooks.
     */
    private BroadcastRegister screenReceiver;
    /**
     * setListener passes its listener on to this receiver; it is registered in initListeners and
     * unregistered in onDestroy.
     */
    private CleanDataBroadcastReceiver cleanDataReceiver;

    /**
     * Kept in sync by the page-change listener and the arrow clicks; it can come from extras or
     * saved state, and initViews resets it to 0 when it is past the last page.
     */
    protected int currentIndex = 0;      //当前显示的页卡
    protected int pageCount;             //页卡的个数
    /**
     * Set in onPause so that onResume refreshes the page only after a real pause, not on the first
     * resume.
     */
    protected boolean paused = false;

    protected BaseStockPagerAdapter pagerAdapter;
    /**
     * After loadStockList this list is never empty, because a blank BaseStock is added when no
     * stocks were supplied.
     */
    protected List<BaseStock> stockList;

    protected NewViewPager viewPager;
    private PushHelper pushHelper;
    /**
     * Set in onStop so that onResume knows the trade receiver was taken down and must be
     * registered again.
     */
    protected boolean receiverNeedsRestart = false;
    protected TextView item1Text, item4Text, item5Text, item2Text, item3Text, item0Text;
    protected View childBottomLayout, item4Layout;
    protected View bottomLayout;
    protected TitleBar topBar;
    protected TextView orderBuyText, orderSellText;
    protected View orderBsLayout;

    protected TextView delayQuoteText;

    /**
     * Together with methodType, handed to pages through resolve(PageRequest) and kept across
     * instance-state saves.
     */
    protected String from = null;
    protected long methodType = 2;

    private static final String TAG = "stock_detail";

    /**
     * Cache of related-derivative flags, keyed by stock key; when an entry exists,
     * updateDetailView uses it instead of querying again. The query callbacks write it under its
     * own lock.
     */
    protected final HashMap<String, RelativeWarrantState> warrantStateMap = new HashMap<>();
    /**
     * Maps an HK derivative's key to its linked stock, filled by queryOtherStock; item5 is shown
     * only when an entry exists, and a tap on it opens that stock.
     */
    protected final HashMap<String, BaseStock> hkStockMap = new HashMap<>();


    /**
     * Final, so every subclass shares one layout whose view ids initListeners looks up.
     */
    @Override
    protected final int getLayoutId() {
        return R.layout.activity_market_abs_common_detail;
    }

    @Override
    protected final void initViews() {
        // applyStatusBarStyle also fills stockList through loadStockList, so it has to run before
        // stockList is read below.
        pagerAdapter = applyStatusBarStyle();
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        int count = pagerAdapter.getCount();
        pageCount = count;
        // Example: a restored index of 3 with 2 stocks gives 0.
        currentIndex = currentIndex >= count ? 0 : currentIndex;

        // Created before loadData, so that startPush, which skips when the helper is null, has a
        // helper once a symbol arrives.
        pushHelper = new PushHelper(TAG);
        pushHelper.onCreate();

        runOnUiThread(() -> {
            // With a single stock the left and right arrows would wrap back to the same page, so
            // they are hidden.
            if (stockList.size() <= 1) {
                topBar.hideIcons();
            }
            viewPager.setCurrentItem(currentIndex);
            // Called directly so that the title and buttons are filled even if the pager reports
            // no page change for the start page.
            refreshPage(currentIndex);
        });

        loadData();
    }

    @Override
    protected final void initListeners() {
        View contentView = findViewById(R.id.top_layout_id);
        topBar = new TitleBar(contentView);

        viewPager = findViewById(R.id.view_pager_id);

        delayQuoteText = findViewById(R.id.delay_quote_id);

        orderBsLayout = findViewById(R.id.order_bs_layout_id);
        orderBuyText = findViewById(R.id.order_buy);
        orderSellText = findViewById(R.id.order_sell);

        childBottomLayout = findViewById(R.id.child_bottom_layout_id);
        bottomLayout = findViewById(R.id.bottom_layout_id);

        item0Text = findViewById(R.id.item0_id);
        item1Text = findViewById(R.id.item1_id);
        item2Text = findViewById(R.id.item2_id);
        item3Text = findViewById(R.id.item3_id);
        item4Text = findViewById(R.id.item4_id);
        item5Text = findViewById(R.id.item5_id);

        item4Layout = findViewById(R.id.item4_layout_id);

        //点击事件
        item0Text.setOnClickListener(this);
        item1Text.setOnClickListener(this);
        item2Text.setOnClickListener(this);
        item3Text.setOnClickListener(this);
        item4Text.setOnClickListener(this);
        item5Text.setOnClickListener(this);
        delayQuoteText.setOnClickListener(this);
        orderSellText.setOnClickListener(this);
        orderBuyText.setOnClickListener(this);

        topBar.setClickListener(this);

        // Swipes update currentIndex before the refresh, because refreshPage and applyLanguage
        // read it.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                refreshPage(position);
            }
        });

        // contentView is reused here for the search area.
        contentView = findViewById(R.id.search_layout_id);
        contentView.setOnClickListener(this);

        // Runs after all shared views are found, so subclasses can use them in their own setup.
        initSubViews();

        // 交易后改变自选按钮
        tradeOrderReceiver = BroadcastRegister.createAndRegisterLocal(this, (context, intent) -> {
            refreshOptionalIcon();
            if ("trade_order.done".equals(intent.getAction())) {
                finish();
            }
        }, new String[]{OptionalManager.Companion.getAddAction(), OptionalManager.Companion.getDeleteAction(), "trade_order.done"});

        // screen action
        screenReceiver = BroadcastRegister.createAndRegister(this, (context, intent) -> {
            PrintUtils.debugLogger.i(TAG, "action:" + intent.getAction());
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                onScreenOff();
            }
        }, new String[]{Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF});


        cleanDataReceiver = new CleanDataBroadcastReceiver();
        AppUtil.registerReceiver(this, cleanDataReceiver, cleanDataReceiver.getActions());

        // 初始化
        IndexCacheUtils.initDefaults(this);
    }



    /**
     * Loads the stocks, then builds an adapter with one page per stock. Each fragment is made
     * lazily by createPageFragment; subclasses may override this to change the adapter.
     */
    protected BaseStockPagerAdapter applyStatusBarStyle() {
        loadStockList();
        return new BaseStockPagerAdapter(getSupportFragmentManager(), stockList, stockList.size()) {
            @Override
            protected Fragment createFragment(BaseStock stock, int position) {
                PrintUtils.debugLogger.log("createFragment() position=" + position);
                return createPageFragment(stock, position);
            }
        };
    }

    /**
     * Supplies the fragment for one stock; the adapter calls it when a page is first needed.
     */
    protected abstract BaseFragment createPageFragment(BaseStock stock, int position);

    /**
     * Toggles the current stock's optional membership. A guest is sent to login and nothing
     * changes. item1 is disabled while the request runs so that a second tap can't start another,
     * and each callback path enables it again on the UI thread.
     */
    protected void registerFinishReceiver() {
        if (AccountManager.isGuest(this)) {
            LoginActivity.startLoginActivity(this);
            return;
        }

        setItem1Enabled(false);

        BaseStock stock = applyLanguage();
        if (isOptional()) {
            // Removal result code 0 refreshes the icon and shows success. Any other code shows
            // failure only and leaves the icon as it was, since membership did not change.
            new OptionalManager(AccountManager.getSessionCode(this), new NoOpOptionalListener() {
                @Override
                public void onStocksDeleted(int action, @NotNull List<? extends SimpleStock> stocks, int code, @Nullable String msg) {
                    if (code == 0) {
                        runOnUiThread(() -> {
                            setItem1Enabled(true);
                            refreshOptionalIcon();
                            ToastUtils.showResourceToast(UiUtil.getApp(), R.string.optional_delete_success);
                        });
                    } else {
                        runOnUiThread(() -> {
                            setItem1Enabled(true);
                            ToastUtils.showResourceToast(UiUtil.getApp(), R.string.optional_delete_failed);
                        });
                    }
                }
            }).removeStock(0, stock.getSimpleStock());
        } else {
            // The add goes through the group cache with its dialog; the callback enables item1 and
            // refreshes the icon whatever the result code.
            OptionalManager.Companion.getGroupCache().addStockWithDialog(this, stock.marketId, stock.code, 0, (code, msg) -> runOnUiThread(() -> {
                setItem1Enabled(true);
                refreshOptionalIcon();
            }));
        }
    }

    /**
     * Returns the current page's stock, or a new blank BaseStock when the list is null or the
     * index is out of range, so callers never get null. Example: size 2 with index 2 gives a blank
     * stock.
     */
    public BaseStock applyLanguage() {
        if (stockList != null && stockList.size() > currentIndex && currentIndex >= 0) {
            return stockList.get(currentIndex);
        } else {
            return new BaseStock();
        }
    }

    /**
     * Fills the title and subtitle for the page at index, using "--" when the name or code is
     * empty. It passes the market and trading-time id to the shared sync manager, sets the
     * adapter's current position and refreshes the optional icon, then lays out the bottom
     * buttons.
     */
    protected void refreshPage(int index) {
        BaseStock stock = pagerAdapter.getStock(index);

        if (stock != null) {
            if (MarketUtils.isOptionMarket(stock.marketId)) {
                if (TextUtils.isEmpty(stock.tradeCode)) {
                }
            }

            String title = !TextUtils.isEmpty(stock.name) ? stock.name : "--";

            String code = stock.code;

            code = TextUtils.isEmpty(code) ? "--" : code;

            topBar.setTitle(title);

            topBar.setSubtitle(code);

            MarketSyncManager.getInstance().setIndices(stock.marketId, stock.tradeTimeId);
        }


        runOnUiThread(() -> {
            if (pagerAdapter != null) {
                pagerAdapter.setCurrentPosition(index);
            }
        });
        refreshOptionalIcon();
        // A blank stock lets updateDetailView read marketId without a null check.
        stock = stock == null ? new BaseStock() : stock;
        updateDetailView(stock);
    }


    @Override
    public void onBackClicked(View view) {
        finish();
    }

    /**
     * Maps each tapped view to its action. The numbers passed to onItemMenuSelected are menu
     * positions; positions 6 to 8 come from the linked-product popup instead.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.delay_quote_id) {
            applyTitleBackground(v);
        }
        else if(id == R.id.item0_id) {
            // item0 toggles the buy/sell layout: it opens when the layout is gone and closes
            // otherwise.
            setOrderLayoutVisible(orderBsLayout.getVisibility() == View.GONE);
            onItemMenuSelected(v, 4);
        }
        else if(id == R.id.item1_id) {
            onItemMenuSelected(v, 0);
        }
        else if(id == R.id.item2_id) {
            onItemMenuSelected(v, 1);
        }
        else if(id == R.id.item3_id) {
            onItemMenuSelected(v, 2);
        }
        else if(id == R.id.item4_id) {
            showLinkedProductDialog();
        }
        else if(id == R.id.item5_id) {
            // Locked because queryOtherStock writes this map from its request callback. The detail
            // page gets a copy, not the cached entry.
            synchronized (hkStockMap) {
                BaseStock stock = applyLanguage();
                String key = stock.getKey();
                BaseStock cur = hkStockMap.get(key);
                if (null != cur) {
                    BaseStock newCopy = BaseStock.newCopy(cur);
                    StockDetailActivity.startWithSingleStock(activity, newCopy);
                }
            }
        }
        else if(id == R.id.search_layout_id) {
            onSearchClicked(v);
        }
        else if(id == R.id.order_buy) {
            // Buy and sell only close the layout here; subclasses see nothing of these taps.
            setOrderLayoutVisible(false);
        }
        else if(id == R.id.order_sell) {
            setOrderLayoutVisible(false);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared holder so that a later detail screen does not pick up stale stocks.
        OptionalStockUtil.detailStocks.set(null);

        warrantStateMap.clear();

        tradeOrderReceiver.unregisterLocalReceiver();
        screenReceiver.unregisterReceiver();

        AppUtil.unregisterReceiver(this, cleanDataReceiver);

        if (null != pushHelper) {
            pushHelper.onDestroy();
        }
    }



    @Override
    public void onLeftIconClicked(View view) {
        // Wraps to the last page: index 0 with 3 pages becomes 2. setCurrentItem then fires
        // onPageSelected, which refreshes the page.
        currentIndex--;
        if (currentIndex < 0)
            currentIndex = pageCount - 1;
        viewPager.setCurrentItem(currentIndex, true);
    }

    /**
     * Opens the value held in currentGroupId in the browser, and only when it is not empty.
     */
    public void onOpenOtherAppClicked(View v) {
        String url = OptionalStockUtil.currentGroupId;
        if (!TextUtils.isEmpty(url))
            AppUtil.openUrlWithBrowser(activity, url, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (null != pushHelper) {
            pushHelper.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the shared holder so that a list placed there later is not mixed with this
        // screen.
        OptionalStockUtil.detailStocks.set(null);
        if (null != pushHelper) {
            pushHelper.onResume();
        }
        // Refreshes only after a pause, so optional changes made on other screens show on return.
        if (paused) {
            paused = false;
            OptionalStockUtil.setBoolFlag(true);
            refreshPage(currentIndex);
        }
        if (receiverNeedsRestart) {
            receiverNeedsRestart = false;
            // Registers again only if onStop really took the receiver down.
            if (null != tradeOrderReceiver && !tradeOrderReceiver.isRegistered()) {
                tradeOrderReceiver.registerLocalReceiver();
            }
        }
    }

    @Override
    public void onRightIconClicked(View view) {
        // Wraps to the first page: index 2 of 3 becomes 3, which is at least pageCount, so it is
        // reset to 0.
        currentIndex++;
        if (currentIndex >= pageCount)
            currentIndex = 0;
        viewPager.setCurrentItem(currentIndex, true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PrintUtils.debugLogger.e(getClass().getSimpleName(), "我要崩溃啦，请拯救我的数据！");
        // putParcelableArrayList needs an ArrayList, so the list is copied into one. The keys
        // match those read by restoreState.
        ArrayList<BaseStock> stockArrayList = new ArrayList<>(stockList.size());
        stockArrayList.addAll(stockList);
        outState.putInt("arg", currentIndex);
        outState.putString("from", from);
        outState.putLong("method_type", methodType);
        outState.putParcelableArrayList("object", stockArrayList);
    }

    @Override
    public void onSearchClicked(View v) {
        SearchActivity.startFromAll(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (null != pushHelper) {
            pushHelper.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The trade receiver is dropped while the screen is stopped; this flag tells onResume to
        // add it back.
        receiverNeedsRestart = true;
        if (null != tradeOrderReceiver && tradeOrderReceiver.isRegistered()) {
            tradeOrderReceiver.unregisterLocalReceiver();
        }
        if (null != pushHelper) {
            pushHelper.onStop();
        }
    }


    /**
     * Takes stocks from the shared holder, clearing it so they are used once; restoreState also
     * puts a saved list there. Extras can then override the list or the index and origin.
     */
    protected void loadStockList() {
        Bundle bundle = getIntent().getExtras();
        List<BaseStock> stocks = OptionalStockUtil.detailStocks.get();
        OptionalStockUtil.detailStocks.set(null);
        if (null != bundle) {
            // A notification object replaces the list with that one stock. It fixes the origin and
            // method type, and stores a chart title in the shared detailTitle holder for the page.
            Parcelable o = bundle.getParcelable("notify.object");
            if (o instanceof FISignalRecord) {
                FISignalRecord record = (FISignalRecord) o;
                currentIndex = 0;
                from = "Methods";
                methodType = 629136;
                stocks = new ArrayList<>(1);
                stocks.add(new BaseStock(record.market, record.code));
                BSTitle title = SmartPoolManager.helper.createTitle("", methodType, record.indexType);
                title.klineCycleId = BigOrderUtil.getChartViewId(record.klineType);
                OptionalStockUtil.detailTitle.set(title);
            } else if (o instanceof InvestData) {
                InvestData data = (InvestData) o;
                currentIndex = 0;
                from = "Methods";
                methodType = 629137;
                stocks = new ArrayList<>(1);
                stocks.add(new BaseStock(data.getStockMarket(), data.getStockCode()));
                BSTitle title = SmartPoolManager.helper.createTitle(data.getIndexPoolName(), methodType, data.getIndexPoolId());
                title.klineCycleId = BigOrderUtil.getChartViewId(-1);
                OptionalStockUtil.detailTitle.set(title);
            } else {
                currentIndex = bundle.getInt("arg", currentIndex);
                from = bundle.getString("from", from);
                // Bundle.getLong returns 0 when the key is absent, so a missing key sets
                // methodType to 0 rather than keeping 2.
                methodType = bundle.getLong("method_type");
            }
            // A missing notify.id gives -1.
            ViewUtils.deleteNotificationChannel(this, bundle.getInt("notify.id", -1));
        }
        if (null == stocks)
            stocks = new ArrayList<>(1);

        // A blank stock gives the adapter at least one page.
        if (stocks.size() == 0) {
            stocks.add(new BaseStock());
        }
        stockList = stocks;
    }


    /**
     * Picks the theme's reduce icon when the current stock is optional and the add icon otherwise,
     * and sets it as item1's start drawable.
     */
    protected void refreshOptionalIcon() {
        boolean isOptional = isOptional();
        Drawable drawable = ViewUtils.getThemeDrawable(this, isOptional ? R.attr.optional_reduce_iv : R.attr.optional_add_iv);
        item1Text.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
    }

    /**
     * Looks up the current stock's market and code in the optional group cache.
     */
    protected boolean isOptional() {
        boolean optional = false;
        SymbolMark mark = applyLanguage();
        if (null != mark) {
            optional = OptionalManager.Companion.getGroupCache().isOptionalStock(mark.marketId, mark.code);
        }
        return optional;
    }

    /**
     * Pages ask for a PageRequest carrying this screen's methodType and origin; any other class
     * gets null.
     */
    @Override
    public BaseModel resolve(Class<?> clazz) {
        if (clazz == PageRequest.class) {
            return new PageRequest(methodType, from);
        }
        return null;
    }


    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        PrintUtils.debugLogger.e(getClass().getSimpleName(), "我胡汉三又回来啦，赶紧恢复数据。");
        // Reads the list as a parcelable list, then tries the serializable form under the same
        // key. The holder passes it on to loadStockList.
        List<BaseStock> list = savedInstanceState.getParcelableArrayList("object");
        if (null == list) {
            list = (ArrayList<BaseStock>) savedInstanceState.getSerializable("object");
        }
        OptionalStockUtil.detailStocks.set(list);
        currentIndex = savedInstanceState.getInt("arg");
        from = savedInstanceState.getString("from");
        methodType = savedInstanceState.getLong("method_type");
    }

    /**
     * Ticks go only to the fragment of the current page.
     */
    @Override
    public void onTickPush(List<TickPush> list, int marketId) {
        QuotationListener listener = currentFragmentListener();
        if (listener != null) {
            listener.onTickPush(list, marketId);
        }
    }

    protected void setItem1Enabled(boolean state) {
        item1Text.setEnabled(state);
    }

    protected void setOrderLayoutVisible(boolean visible) {
        if (orderBsLayout != null) {
            orderBsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Uses the pager's current item and the adapter's cached fragment. It returns null while the
     * adapter or pager is not yet made, or when the fragment is not cached or is no
     * QuotationListener; pushes are then dropped.
     */
    private QuotationListener currentFragmentListener() {
        if (pagerAdapter == null || viewPager == null) {
            return null;
        }
        int index = viewPager.getCurrentItem();
        Fragment fragment = pagerAdapter.getCachedFragment(index);
        QuotationListener listener = null;
        if (fragment instanceof QuotationListener) {
            listener = (QuotationListener) fragment;
        }
        return listener;
    }

    @Override
    public void onServerTime(String time) {
        QuotationListener listener = currentFragmentListener();
        if (listener != null) {
            listener.onServerTime(time);
        }
    }

    @Override
    public void onFlagChanged(boolean flag) {
    }

    @Override
    public void onNotice(String notice) {
        if (topBar != null) {
            topBar.setSubtitleAnimated(notice);
        }
    }

    /**
     * Called at the end of initViews, after the adapter, the start page and the push helper are
     * set up.
     */
    protected abstract void loadData();

    /**
     * Ignored before initListeners has created the receiver.
     */
    @Override
    public void setListener(CleanDataListener listener) {
        if (null != cleanDataReceiver) {
            cleanDataReceiver.setListener(listener);
        }
    }

    @Override
    public void onTradeNotice(String productNotice, String tradeNotice, int marketId) {
        if (topBar != null) {
            topBar.showPairedSubtitle(productNotice, tradeNotice, marketId);
        }
    }

    /**
     * Starts a push subscription for the current stock only when feature access allows its market.
     * Then, if the title is still "--" or empty and the symbol matches the current stock, it
     * copies the symbol into the stock and shows its display name.
     */
    @Override
    public void onSymbol(Symbol symbol) {
        BaseStock stock = applyLanguage();
        if (stock != null) {
            boolean enabled = FeatureAccessUtil.isFunctionEnabled(this, stock.marketId);    //鉴权
            if (enabled) {
                startPush(stock);
            }
        }
        //标题还没有名称时，用查到的名称刷新
        String name = topBar.getTitle();
        if (TextUtils.equals("--", name) || TextUtils.isEmpty(name)) {
            if (stock != null && stock.isSameAs(symbol)) {
                stock.copy(symbol);
                String title = QuotationUtils.getDisplayName(this, symbol);
                topBar.setTitle(title);
            }
        }
    }

    @Override
    public void onSymbolPush(List<Symbol> list, int marketId) {
        QuotationListener listener = currentFragmentListener();
        if (listener != null) {
            listener.onSymbolPush(list, marketId);
        }
    }

    @Override
    public void onBrokerSet(BrokerSet brokerSet) {
        QuotationListener listener = currentFragmentListener();
        if (listener != null) {
            listener.onBrokerSet(brokerSet);
        }
    }

    /**
     * Hook for the bottom buttons; state may be null when the queries found nothing. It is called
     * from updateDetailView and from the query callbacks inside the warrantStateMap lock, not
     * posted to the UI thread.
     */
    protected void updateBottomButtons(String key, RelativeWarrantState state) {
    }

    /**
     * Hook posted to the UI thread; stock is null when the lookup errored or failed.
     */
    protected void onOtherStockChanged(String key, OtherStock stock) {
    }

    /**
     * Wraps a one-entry push list in a subscription with this activity as listener and passes it
     * to pushHelper.resubscribe.
     */
    private void startPush(BaseStock stock) {
        if (pushHelper != null) {
            QuoteSubscription subscription = new QuoteSubscription(buildPushList(stock), this);
            pushHelper.resubscribe(subscription);
        }
        PrintUtils.debugLogger.d("AbsCommonDetail", "启动推送，stock>>" + stock);
    }

    /**
     * Hides item5 and the linked-product area first, so they only show again when this stock
     * qualifies.
     */
    private void updateDetailView(BaseStock stock) {
        int market = stock.marketId;
        SimpleStock simpleStock = stock.getSimpleStock();

        item5Text.setVisibility(View.GONE);
        item4Layout.setVisibility(View.GONE);
        // For an HK derivative, item5 shows at once if its linked stock is cached; otherwise the
        // linked stock is queried and onOtherStockChanged reports the result.
        if (MarketUtils.isHkDerivativeMarket(market)) {
            synchronized (hkStockMap) {
                BaseStock hkStock = hkStockMap.get(stock.getKey());
                if (null == hkStock) {
                    queryOtherStock(simpleStock);
                } else {
                    item5Text.setVisibility(View.VISIBLE);
                }
            }
            PrintUtils.debugLogger.i("AbsCommonDetail", "当前商品是香港衍生品");
        }

        // Stocks outside the HK stock and index markets get the plain bottom layout; HK ones use
        // cached derivative flags, or query both kinds of related products when nothing is cached.
        if (!MarketUtils.isHkStockMarket(market) && !MarketUtils.isHkIndexMarket(market)) {
            childBottomLayout.setVisibility(View.VISIBLE);
            item1Text.setVisibility(View.VISIBLE);
            item2Text.setVisibility(View.VISIBLE);
        } else {
            showBottomLayout(stock);

            RelativeWarrantState warrantState = warrantStateMap.get(stock.getKey());

            if (null == warrantState) {
                //查询是否有关联衍生品
                queryRelatedWarrants(simpleStock);
                queryDerivativeInfo(simpleStock);
            } else {
                //走缓存的流程
                updateBottomButtons(stock.getKey(), warrantState);
            }
        }
    }

    /**
     * By default shows the bottom area without item0; subclasses may override.
     */
    protected void showBottomLayout(BaseStock stock) {
        childBottomLayout.setVisibility(View.VISIBLE);
        item0Text.setVisibility(View.GONE);
    }

    /**
     * Builds a one-entry push list for the stock, with push type and language set. Order matters:
     * a market that matches the delayed or US test gets 1 even if a later test would also match.
     * Markets that match no test keep the stock's own pushType.
     */
    private List<SimpleStock> buildPushList(BaseStock stock) {
        List<SimpleStock> stockList = new ArrayList<>(1);
        SimpleStock mark = stock.getSimpleStock();

        if (MarketUtils.isDelayedQuoteMarket(stock.marketId) || MarketUtils.isUsMarket(stock.marketId)) {
            mark.pushType = 1;
        } else if (MarketUtils.isAShareMarket(stock.marketId)) {
            mark.pushType = 3;
        } else if (MarketUtils.isFuturesMarket(stock.marketId)) {
            mark.pushType = 7;
        } else {
            if (MarketUtils.isOptionMarket(stock.marketId) || MarketUtils.isWarrantMarket(stock.marketId)) {
                mark.pushType = 3;
            }
        }
        mark.language = ThemeUtil.getRegionCodeDefault(this);
        stockList.add(mark);
        return stockList;
    }

    /**
     * Runs the lookup through executeRequest. On a list, the first entry is stored under the HK
     * derivative's key and onOtherStockChanged is posted; errors post null.
     */
    private void queryOtherStock(SimpleStock stock) {
        SimpleListener<OtherStock> listener = new SimpleListener<OtherStock>() {
            @Override
            public void onList(List<OtherStock> list, int code, String message) {
                synchronized (hkStockMap) {
                    OtherStock otherStock = list.get(0);
                    hkStockMap.put(stock.getKey(), new BaseStock(otherStock.market, otherStock.code));
                    runOnUiThread(() -> onOtherStockChanged(stock.getKey(), otherStock));
                }
            }

            @Override
            public void onError(int code, String message) {
                runOnUiThread(() -> onOtherStockChanged(stock.getKey(), null));
            }

            @Override
            public void onFailure(String message) {
                runOnUiThread(() -> onOtherStockChanged(stock.getKey(), null));
            }
        };

        ThreadUtils.executeRequest(() -> {
            QuotationRepository repository = new QuotationRepository();
            repository.loadOtherStock(stock, listener);
        });
    }

    /**
     * 查询有没有窝轮或牛熊衍生品，再更新按钮
     */
    private void queryRelatedWarrants(SimpleStock stock) {
        final String key = stock.getKey();
        SimpleListener<RelativeWarrantOption> listener = new SimpleListener<RelativeWarrantOption>() {
            @Override
            public void onList(List<RelativeWarrantOption> list, int code, String message) {
                synchronized (warrantStateMap) {
                    boolean listEmpty = list == null || list.size() <= 0;
                    if (!listEmpty) {
                        RelativeWarrantState warrantState = warrantStateMap.get(key);

                        if (null == warrantState) {
                            warrantState = new RelativeWarrantState();
                            warrantStateMap.put(key, warrantState);
                        }

                        for (RelativeWarrantOption relativeWarrantOption : list) {
                            warrantState.addOption(relativeWarrantOption);
                        }

                        updateBottomButtons(key, warrantState);
                        PrintUtils.debugLogger.d("AbsCommon", key + "有窝轮或牛熊衍生品");
                    } else {
                        RelativeWarrantState state = warrantStateMap.get(key);
                        updateBottomButtons(key, state);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                synchronized (warrantStateMap) {
                    RelativeWarrantState state = warrantStateMap.get(key);
                    updateBottomButtons(key, state);
                }
                PrintUtils.debugLogger.d("AbsCommon", key + "判断窝轮或牛熊衍生品接口失败err");
            }

            @Override
            public void onFailure(String message) {
                synchronized (warrantStateMap) {
                    RelativeWarrantState state = warrantStateMap.get(key);
                    updateBottomButtons(key, state);
                }
                PrintUtils.debugLogger.d("AbsCommon", key + "判断窝轮或牛熊衍生品接口失败empty");
            }
        };

        ThreadUtils.executeRequest(() -> {
            QuotationRepository repository = new QuotationRepository();
            repository.loadRelativeWarrants(stock.code, listener);
        });
    }

    /**
     * Queries related futures; only the first entry returned is merged. It shares the per-key
     * state with queryRelatedWarrants under the same lock, so whichever result comes first creates
     * the entry and the other merges into it.
     */
    private void queryDerivativeInfo(SimpleStock stock) {
        final String key = stock.getKey();
        SimpleListener<RelativeWarrantOption> listener = new SimpleListener<RelativeWarrantOption>() {
            @Override
            public void onList(List<RelativeWarrantOption> list, int code, String message) {
                synchronized (warrantStateMap) {
                    RelativeWarrantState warrantState = warrantStateMap.get(key);
                    if (null == warrantState) {
                        warrantState = new RelativeWarrantState();
                    }

                    RelativeWarrantOption relativeWarrantOption = list.get(0);
                    warrantState.addOption(relativeWarrantOption);
                    warrantStateMap.put(key, warrantState);
                    updateBottomButtons(key, warrantState);

                    PrintUtils.debugLogger.d("AbsCommon", stock.getKey() + "有期货衍生品");
                }
            }

            @Override
            public void onError(int code, String message) {
                synchronized (warrantStateMap) {
                    RelativeWarrantState state = warrantStateMap.get(key);
                    updateBottomButtons(key, state);
                }
                PrintUtils.debugLogger.d("AbsCommon", key + "判断期货衍生品接口失败err");
            }

            @Override
            public void onFailure(String message) {
                synchronized (warrantStateMap) {
                    RelativeWarrantState state = warrantStateMap.get(key);
                    updateBottomButtons(key, state);
                }
                PrintUtils.debugLogger.d("AbsCommon", key + "判断期货衍生品接口失败empty");
            }
        };

        ThreadUtils.executeRequest(() -> {
            QuotationRepository repository = new QuotationRepository();
            repository.loadRelativeFutures(stock, listener);
        });
    }

    /**
     * Receives menu positions: 0 to 2 and 4 from the bottom items, 6 to 8 from the linked-product
     * popup.
     */
    protected abstract void onItemMenuSelected(View itemView, int position);

    protected void onScreenOn() {
        //亮屏时
    }

    /**
     * Called with the delayed-quote view as the anchor.
     */
    protected abstract void applyTitleBackground(View anchor);

    protected void onScreenOff() {
        //熄屏时
    }

    /**
     * Called at the end of initListeners, when the shared views exist.
     */
    protected abstract void initSubViews();

    /**
     * Shows nothing when there are no items. A tap is matched against the same string resources
     * used to build the items, opens the matching list screen and reports the position.
     */
    private void showLinkedProductDialog() {
        String[] options = buildLinkedProductItems();
        if (options != null) {
            DerivativePopup dialog = new DerivativePopup(activity);
            dialog.show(item4Layout, options, new OptionPopup.PopupCallback() {
                @Override
                public void onItemClick(View view, String title) {
                    if (ViewUtils.getString(activity, R.string.option).equals(title)) {
                        HKOptionActivity.start(activity, applyLanguage());
                        onItemMenuSelected(view, 7);
                    } else if (ViewUtils.getString(activity, R.string.warrant_only).equals(title)) {
                        BaseStock stock = applyLanguage();
                        WarrantActivity.start(activity, stock);
                        onItemMenuSelected(view, 6);
                    } else if (ViewUtils.getString(activity, R.string.futures).equals(title)) {
                        BaseStock stock = applyLanguage();
                        RelativeFuturesSymbolListActivity.start(activity, stock.getSimpleStock());
                        onItemMenuSelected(view, 8);
                    }
                }

                @Override
                public void onDismiss() {
                }
            });
        }
    }

    /**
     * Returns up to three labels, for futures, option and warrant, each only when both its
     * presence flag and its relative flag are set, or null. Example: hasOption true with
     * optionRelative false leaves option out.
     */
    private String[] buildLinkedProductItems() {
        SymbolMark stock = applyLanguage();
        if (stock != null) {
            String key = stock.getKey();
            RelativeWarrantState warrantState = warrantStateMap.get(key);
            if (warrantState == null) {
                return null;
            } else {
                List<String> list = new ArrayList<>(3);
                if (warrantState.hasFuturesFlag() && warrantState.isFuturesRelative()) {
                    list.add(ViewUtils.getString(activity, R.string.futures));
                }
                if (warrantState.hasOptionFlag() && warrantState.isOptionRelative()) {
                    list.add(ViewUtils.getString(activity, R.string.option));
                }
                if ((warrantState.hasTurbineFlag() || warrantState.hasUshikumaFlag()) && warrantState.isTurbineOrUshikumaRelative()) {
                    list.add(ViewUtils.getString(activity, R.string.warrant_only));
                }
                int size = list.size();
                if (size > 0) {
                    return list.toArray(new String[size]);
                }
            }
        }
        return null;
    }

    /**
     * Per-stock flags built from related-product query results, read by the bottom buttons and the
     * popup.
     */
    public static final class RelativeWarrantState {
        private boolean hasTurbine; //窝轮
        private boolean hasOption; //期权
        private boolean hasUshikuma; //牛熊
        private boolean hasFutures; //期货
        private boolean turbineOrUshikumaRelative;  //t/u是否联动
        private boolean optionRelative; //期权是否联动
        private boolean futuresRelative; //期货是否联动

        RelativeWarrantState() {
        }

        /**
         * Checked in order, so an entry that counts as an option is never counted as a turbine.
         * For options and futures the last entry decides the relative flag; for turbines and
         * ushikuma it is OR-ed. Example: two turbine entries, the first with a relative symbol and
         * the second without, leave the flag true.
         */
        public void addOption(RelativeWarrantOption option) {
            if (option.isOption()) {
                this.hasOption = true;
                this.optionRelative = option.hasRelativeSymbol();
            } else if (option.isTurbine() || option.isUshikuma()) {
                this.hasTurbine |= option.isTurbine();
                this.hasUshikuma |= option.isUshikuma();
                this.turbineOrUshikumaRelative |= option.hasRelativeSymbol();
            } else if (option.isFutures()) {
                this.hasFutures = true;
                this.futuresRelative = option.hasRelativeSymbol();
            }
        }

        public boolean isOptionRelative() {
            return optionRelative;
        }

        public boolean isTurbineOrUshikumaRelative() {
            return turbineOrUshikumaRelative;
        }

        public boolean hasFuturesFlag() {
            return hasFutures;
        }

        public boolean hasOptionFlag() {
            return hasOption;
        }

        public boolean hasTurbineFlag() {
            return hasTurbine;
        }

        public boolean hasUshikumaFlag() {
            return hasUshikuma;
        }

        public boolean isFuturesRelative() {
            return futuresRelative;
        }
    }
}
