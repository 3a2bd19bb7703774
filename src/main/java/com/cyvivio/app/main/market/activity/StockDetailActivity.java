/*
 * Shows the detail pages for a list of stocks, one pager page per stock, with a bottom menu whose
 * buttons change with the current stock's market. The static start methods put the stock list into
 * OptionalStockUtil.stockListHolder and the selected index and origin string into the intent,
 * posting the launch to the main thread. The activity runs a WorkerThread that it hands out
 * through getThreadId and createHandler and quits on destroy. Chart events open the landscape
 * detail screen and set a flag that makes onResume reapply the saved locale. Results about related
 * derivatives and underlying stocks for the current stock decide whether those bottom buttons
 * show.
 */
package com.cyvivio.app.main.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import androidx.fragment.app.Fragment;

import app.util.AccountManager;
import app.util.FeatureAccessUtil;
import app.util.HashCodeHelper;
import app.util.OptionalStockUtil;
import app.util.AppUtil;
import app.util.ThemeUtil;
import app.util.UiUtil;
import app.bus.event.IntPair;
import app.callback.HandlerProvider;
import app.callback.StockItem;
import app.callback.WorkerThread;
import app.util2.PrintUtils;
import app.util2.ThreadUtils;

import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.entity.HotStock;
import com.cyvivio.app.main.market.feature.entity.AbnormalFundData;
import com.cyvivio.app.main.market.hkstock.adrah.entity.AHADRStock;
import com.cyvivio.app.main.market.hkstock.teletext.activity.TeletextActivity;
import com.cyvivio.app.main.market.quotation.MarketCache;
import com.cyvivio.app.main.market.quotation.MarketIndexStocks;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.QuotationRepository;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.SymbolMark;
import com.cyvivio.app.main.market.quotation.entity.OtherStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.Warrant;
import com.cyvivio.app.main.market.util.EnabledListener;
import com.cyvivio.app.main.market.util.MarketPageFactory;
import com.cyvivio.app.main.market.warning.activity.WAdditionActivity;
import com.cyvivio.app.main.search.activity.SearchActivity;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.chart.AbstractChartFragment;
import com.cyvivio.app.market.handicap.StockDetailPagerFragment;
import com.cyvivio.app.stock.detail.tab.AbsStockPagerFragment;
import com.cyvivio.app.optional.OptionalManager;
import com.cyvivio.app.stats.StatsReporter;
import com.zenretor.api.ndk.TechIndexLibHelper;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 个股详情页
 */
public class StockDetailActivity extends AbsCommonDetailActivity implements AbstractChartFragment.ChartEventListener,
        HandlerProvider, EnabledListener {

    /**
     * One static instance shared by every instance of this activity; createRegistry returns it
     * instead of creating a new one.
     */
    private static final HashCodeHelper DEFAULT_PAGE_ADAPTER = new HashCodeHelper(3);
    // 当前耗时处理任务的线程句柄
    private WorkerThread handlerThread = null;
    // 从横屏页返回时是否需要刷新
    private boolean shouldRefreshOnResume = false;

    /**
     * Sets the optional icon, the delayed-quote banner and the teletext button for the stock
     * returned by applyLanguage(), then turns off left-right swiping in the pager.
     */
    @Override
    protected void loadData() {
        refreshOptionalIcon();
        showLinkedProductDialog();
        updateViewVisibility(applyLanguage().marketId);

        viewPager.setCanLeftRightScroll(false);
    }

    @Override
    protected void initSubViews() {
        item0Text.setText(dz.astock.shiji.R.string.trade_order);
        item1Text.setText(dz.astock.shiji.R.string.optional);
        item2Text.setText(dz.astock.shiji.R.string.warning);
        item3Text.setText(dz.astock.shiji.R.string.teletext);

        // Created here, so getThreadId returns -1 and createHandler returns null until this method
        // has run; onDestroy quits it through quit().
        handlerThread = new WorkerThread("CyvivioIndex.HandlerThread.Portrait");
        item0Text.setBackgroundColor(UiUtil.getThemeAttrColor(this, dz.astock.shiji.R.attr.market_stock_detail_menu_text_order_bg));
        item0Text.setTextColor(UiUtil.getThemeAttrColor(this, dz.astock.shiji.R.attr.market_stock_detail_menu_text_order_text));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The worker thread is quit after the base teardown so it does not outlive the activity.
        quit();
    }

    @Override
    public void quit() {
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }

    @Override
    public int getThreadId() {
        // -1 signals that no worker thread exists yet.
        if (handlerThread != null) {
            return handlerThread.getThreadId();
        }
        return -1;
    }

    @Override
    public Handler createHandler(Handler.Callback callback) {
        // Delegates to the worker thread; null comes back when none exists, so callers must check
        // the result.
        if (handlerThread != null) {
            return handlerThread.createHandler(callback);
        }
        return null;
    }

    @Override
    protected void refreshPage(int position) {
        // After the base class switches pages, the banner and the teletext button are worked out
        // again for the newly current stock.
        super.refreshPage(position);

        showLinkedProductDialog();
        updateViewVisibility(applyLanguage().marketId);
    }

    private void updateViewVisibility(int marketId) {
        // The teletext button (item3) appears only for teletext or derivative markets.
        if (MarketUtils.isTeletextMarket(marketId) || MarketUtils.isDerivativeMarket(marketId)) {
            item3Text.setVisibility(View.VISIBLE);
        } else {
            item3Text.setVisibility(View.GONE);
        }
    }

    private void showLinkedProductDialog() {
        // 调试服务器下不展示延时行情提示
        int key = applyLanguage().marketId;
        // Delayed-quote markets get the banner text from UiUtil; every other market hides the
        // banner.
        if (MarketUtils.isDelayedQuoteMarket(key) && !FeatureAccessUtil.isDebugServer(this)) {
            String text = UiUtil.getDelayQuoteText(this);
            delayQuoteText.setText(text);
            delayQuoteText.setVisibility(View.VISIBLE);
        } else {
            delayQuoteText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMessageEvent(IntPair event) {
        super.onMessageEvent(event);
        // An IntPair whose first value is 7 closes the page, but only when from is "Methods", the
        // origin startForMethod uses.
        if (event.getFirst() == 7) {
            if (TextUtils.equals(from, "Methods")) {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set by onChartEvent before the landscape screen opens and cleared here, so the saved
        // locale is reapplied once per return.
        if (shouldRefreshOnResume) {
            shouldRefreshOnResume = false;
            ThemeUtil.applySavedLocale(this);
        }
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        // Forwards the enabled state to the pager's touch interception and to the current page
        // fragment if it listens; any exception from the fragment lookup or forwarding is logged
        // rather than thrown.
        viewPager.getTouchInterceptHelper().setNeedIntercept(enabled);
        try {
            Fragment fragment = pagerAdapter.getCachedFragment(viewPager.getCurrentItem());
            if (fragment instanceof EnabledListener) {
                ((EnabledListener) fragment).onEnabledChanged(enabled);
            }
        } catch (Exception e) {
            PrintUtils.debugLogger.e("StockDetailActivity", "setNeedIntercept() 函数调用异常。", e);
        }
    }

    // 搜索按钮点击
    @Override
    public void onSearchClicked(View v) {
        // Pages opened through startForMethod use SearchActivity.startFromMethod; every other
        // origin uses the base search.
        if (TextUtils.equals(from, "Methods")) {
            SearchActivity.startFromMethod(activity);
        } else {
            super.onSearchClicked(v);
        }
    }

    @Override
    protected void onScreenOn() {
        // The null checks cover a screen-on event that arrives before the pager exists; only an
        // AbsStockPagerFragment page is asked to refresh, with a delay.
        if (pagerAdapter != null && viewPager != null) {
            int currentPosition = viewPager.getCurrentItem();
            Fragment fragment = pagerAdapter.getCachedFragment(currentPosition);
            if (fragment instanceof AbsStockPagerFragment) {
                ((AbsStockPagerFragment) fragment).refreshWithDelay();
            }
        }
        PrintUtils.debugLogger.i(StockDetailActivity.class.getSimpleName(), "屏幕点亮，刷新界面请求");
    }

    @Override
    public HashCodeHelper createRegistry() {
        return DEFAULT_PAGE_ADAPTER;
    }

    @Override
    protected void applyTitleBackground(View titleBg) {
        // A guest is sent to the login screen instead of getting the default title styling.
        if (AccountManager.isGuest(activity)) {
            LoginActivity.startLoginActivity(activity);
        } else {
            AppUtil.applyDefaultStyle(activity, titleBg);
        }
    }

    @Override
    protected void setupLocale() {
        super.setupLocale();
        // The TechIndexLibHelper library is loaded only if it is not loaded yet, and the load time
        // in milliseconds is logged.
        if (!TechIndexLibHelper.isLoadOk()) {
            PrintUtils.debugLogger.d("StockDetailActivity", "我要准备加载指标库啦，千万别崩溃!");
            long time = System.currentTimeMillis();
            TechIndexLibHelper.load(this);
            long costTime = System.currentTimeMillis() - time;
            PrintUtils.debugLogger.d("StockDetailActivity", "加载指标库消耗时间：" + costTime + "ms");
        }
    }

    @Override
    public void onChartEvent(int marketCode, String stockCode, String name, int period, long dataSetId, boolean forHandicap) {
        shouldRefreshOnResume = true;
        // forHandicap replaces the origin with "ABHandicap" for the landscape screen; otherwise
        // the current from is passed on, along with the whole stock list and the current index.
        String fromString = forHandicap ? "ABHandicap" : from;
        StockDetailLandscapeActivity.launch(this, stockList, currentIndex, marketCode, false, stockCode, name, period, fromString, dataSetId);
        StatsReporter.reportStatistics(this, dz.astock.shiji.R.string.stat_detail_landscape);
    }

    /**
     * Collects items from firstVisibleIndex up to index maxCount and makes the selection relative
     * to that start: firstVisibleIndex 10 and selectedIndex 13 give position 3. A negative
     * firstVisibleIndex takes the whole adapter and keeps selectedIndex as the position.
     */
    public static void startFromAdapterRange(Context context, AdapterView<?> adapterView, int firstVisibleIndex, int maxCount, int selectedIndex, String from) {

        List<BaseStock> stockList = collectStocks(adapterView, firstVisibleIndex, maxCount, selectedIndex, false);
        Bundle bundle = new Bundle();
        int position = selectedIndex - Math.max(firstVisibleIndex, 0);
        startActivityWithStocks(context, bundle, stockList, position, from);
    }

    /**
     * Opens a single stock with method type 0 and the "Methods" origin; a null stock falls back as
     * in startForMethod.
     */
    public static void startWithStock(Context context, BaseStock stock) {
        startForMethod(context, stock, 0);
    }

    /**
     * Opens only the selected adapter item, so the position passed on is 0.
     */
    public static void startFromAdapterPosition(Context context, AdapterView<?> adapterView, int selectedIndex, String from) {
        List<BaseStock> stockList = collectStocks(adapterView, 0, 0, selectedIndex, true);
        Bundle bundle = new Bundle();
        startActivityWithStocks(context, bundle, stockList, 0, from);
    }

    /**
     * One-stock list with no origin string.
     */
    public static void startWithSingleStock(Context context, BaseStock stock) {
        List<BaseStock> stockList = new ArrayList<>(1);
        stockList.add(stock);
        Bundle bundle = new Bundle();
        startActivityWithStocks(context, bundle, stockList, 0, null);
    }

    /**
     * Posting to the main looper lets callers on any thread use this. The list goes through the
     * shared holder, not the intent; a null bundle is replaced, and the index and origin go under
     * "arg" and "from".
     */
    public static void startActivityWithStocks(final Context context, final Bundle bundle, final List<BaseStock> list, final int selectedIndex, final String from) {
        new Handler(Looper.getMainLooper()).post(() -> {
            OptionalStockUtil.stockListHolder.set(list);
            Bundle bundle1 = bundle;
            if (bundle1 == null) {
                bundle1 = new Bundle();
            }
            Intent intent = new Intent(context, StockDetailActivity.class);
            bundle1.putInt("arg", selectedIndex);
            bundle1.putString("from", from);
            intent.putExtras(bundle1);
            context.startActivity(intent);
        });
    }

    /**
     * Same launch as startActivityWithStocks, but always with a fresh bundle.
     */
    public static void startWithStockList(final Context context, final List<BaseStock> list, final int selectedIndex, final String from) {
        new Handler(Looper.getMainLooper()).post(() -> {
            OptionalStockUtil.stockListHolder.set(list);
            Intent intent = new Intent(context, StockDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("arg", selectedIndex);
            bundle.putString("from", from);
            intent.putExtras(bundle);
            context.startActivity(intent);
        });
    }

    /**
     * A null stock is replaced by the group cache's default stock, or by
     * MarketIndexStocks.HK_00001 when there is none; methodType goes under "method_type".
     */
    public static void startForMethod(final Context context, BaseStock stock, long methodType) {
        if (stock == null) {
            SimpleStock simpleStock = OptionalManager.Companion.getGroupCache().getDefaultStock();
            if (simpleStock == null) {
                stock = new BaseStock(MarketIndexStocks.HK_00001);
            } else {
                stock = new BaseStock(simpleStock);
            }
        }
        List<BaseStock> stockList = new ArrayList<>(1);
        stockList.add(stock);
        Bundle bundle = new Bundle();
        bundle.putLong("method_type", methodType);
        startActivityWithStocks(context, bundle, stockList, 0, "Methods");
    }

    /**
     * Picks an index range, then turns each adapter item of a known type into a BaseStock and
     * skips any other type; the loop also stops at the adapter count, so a single selection past
     * the end gives an empty list.
     */
    private static List<BaseStock> collectStocks(@NotNull AdapterView<?> adapterView, final int firstVisibleIndex, final int maxCount, final int selectedIndex, final boolean useSingleSelection) {
        BaseAdapter adapter = ((BaseAdapter) adapterView.getAdapter());
        int totalCount = adapter.getCount();
        int start;
        int end;

        if (useSingleSelection) {
            // A single selection covers only the range [selectedIndex, selectedIndex + 1).
            start = selectedIndex;
            end = selectedIndex + 1;
        } else if (firstVisibleIndex >= 0 && maxCount > 0) {
            // maxCount acts as an exclusive end index capped at the count: with 100 items, start
            // 10 and maxCount 20 give [10, 20), while a maxCount at or below the start gives an
            // empty range because end is raised to start.
            start = Math.min(Math.max(firstVisibleIndex, 0), totalCount);
            end = Math.max(start, Math.min(maxCount, totalCount));
        } else {
            start = 0;
            end = totalCount;
        }

        // end is never below start in any branch, so the capacity is never negative.
        List<BaseStock> stockList = new ArrayList<>(end - start);

        for (int i = start; i < end && i < totalCount; ++i) {
            Object item = adapter.getItem(i);
            if (item instanceof Symbol) {
                BaseStock stock = new BaseStock();
                stock.copyOnly((Symbol) item);
                stockList.add(stock);
            } else if (item instanceof BaseStock) {
                stockList.add((BaseStock) item);
            } else if (item instanceof HotStock) {
                stockList.add(((HotStock) item).getBaseStockForBlock());
            } else if (item instanceof AHADRStock) {
                AHADRStock ahadrStock = (AHADRStock) item;
                BaseStock stock = new BaseStock();
                stock.copyOnly(ahadrStock.mAHStock.isAH ? ahadrStock.mSecondStock : ahadrStock.mFirstStock);
                stockList.add(stock);
            } else if (item instanceof Warrant) {
                BaseStock stock = new BaseStock();
                Context context = adapterView.getContext();
                // Converting a warrant needs a Context, which is taken from the adapter view.
                stock.copy((Warrant) item, context);
                stockList.add(stock);
            } else if (item instanceof AbnormalFundData) {
                BaseStock stock = new BaseStock();
                stock.copy((AbnormalFundData) item);
                stockList.add(stock);
            } else if (item instanceof StockItem) {
                StockItem stockItem = (StockItem) item;
                stockList.add(new BaseStock(stockItem.getIStockMarket(), stockItem.getIStockCode()));
            }
        }
        return stockList;
    }

    @Override
    protected void showBottomLayout(BaseStock stock) {
        // The derivative (item4) and underlying (item5) buttons start hidden for every stock;
        // updateBottomButtons and onOtherStockChanged show them once results for the current stock
        // arrive.
        super.showBottomLayout(stock);
        item1Text.setVisibility(View.VISIBLE);
        item2Text.setVisibility(View.VISIBLE);

        item4Layout.setVisibility(View.GONE);
        item5Text.setVisibility(View.GONE);

        updateViewVisibility(stock.marketId);
    }

    /**
     * 更改底部按钮。
     */
    @Override
    protected void updateBottomButtons(String key, RelativeWarrantState state) {
        // Results for a key other than the current stock's, such as a page already swiped away,
        // are dropped; the view change is posted to the UI thread so callers on other threads can
        // use this.
        SymbolMark mark = applyLanguage();
        if (state != null && TextUtils.equals(mark.getKey(), key)) {
            runOnUiThread(() -> {
                if (state.isFuturesRelative() || state.isOptionRelative() || state.isTurbineOrUshikumaRelative()) {
                    item4Layout.setVisibility(View.VISIBLE);
                    item4Text.setVisibility(View.VISIBLE);
                    PrintUtils.debugLogger.d("StockDetailActivity", "展示衍生品底部按钮");
                } else {
                    item4Layout.setVisibility(View.GONE);
                    PrintUtils.debugLogger.d("StockDetailActivity", "不展示衍生品底部按钮");
                }
            });
        }
    }

    @Override
    protected BaseFragment createPageFragment(BaseStock stock, int position) {
        Bundle args = new Bundle();
        // Only the page at currentIndex gets true under "what".
        args.putBoolean("what", position == currentIndex);
        args.putString("from", from);

        try {
            // Teletext markets get a StockDetailPagerFragment unless opened through "Methods";
            // those pages, other markets and any exception fall through to the factory's quote
            // view.
            if (MarketUtils.isTeletextMarket(stock.marketId)) {
                if (!TextUtils.equals(from, "Methods")) {
                    StockDetailPagerFragment fragment = new StockDetailPagerFragment();
                    fragment.setArguments(args);
                    return fragment;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AbsStockPagerFragment f = new MarketPageFactory().createQuoteView(stock);
        f.setMoreContent(topBar);
        f.setArguments(args);
        return f;
    }

    @Override
    protected void onItemMenuSelected(View view, int index) {
        // Menu index 1 opens WAdditionActivity for the current stock. Index 2 reports a statistic,
        // then opens TeletextActivity for guests or on the debug server, and otherwise applies the
        // default style to the tapped view.
        if (index == 0) {
            registerFinishReceiver();
        } else if (index == 1) {
            WAdditionActivity.start(this, applyLanguage());
        } else if (index == 2) {
            StatsReporter.reportStatistics(this, dz.astock.shiji.R.string.stat_teletext);

            if (AccountManager.isGuest(this) || FeatureAccessUtil.isDebugServer(this)) {
                BaseStock stock = applyLanguage();
                List<BaseStock> stockList = new ArrayList<>(1);
                stockList.add(stock);
                TeletextActivity.start(this, stockList, 0);
            } else {
                AppUtil.applyDefaultStyle(this, view);
            }
        }
    }

    @Override
    protected void onOtherStockChanged(String mark, OtherStock stock) {
        // Acts only when the reported key is the current stock's. With a stock and an
        // AbsStockPagerFragment page it shows item5 and starts background requests; otherwise
        // item5 shows only if a stock was given, and stale fragments for the current stock are
        // removed.
        final BaseStock _mark = applyLanguage();

        if (_mark != null && TextUtils.equals(mark, _mark.getKey())) {
            Fragment fragment = pagerAdapter.getCachedFragment(viewPager.getCurrentItem());
            PrintUtils.debugLogger.i("StockDetailActivity", "handleSourceStockByDerivative() " + fragment);
            if (stock != null && fragment instanceof AbsStockPagerFragment) {
                PrintUtils.debugLogger.i("StockDetailActivity", "1正股=" + stock);

                item5Text.setVisibility(View.VISIBLE);

                QuotationRepository repository = new QuotationRepository();
                SimpleStock finalStock2 = new SimpleStock(stock.market, stock.code);

                // Other stocks are loaded only for markets that MarketCache does not mark as
                // tradable.
                if (!MarketCache.isTradableMarket(finalStock2.marketId)) {
                    ThreadUtils.executeRequest(() -> repository.loadOtherStocks(finalStock2, 1, new OtherStockCallback(this, fragment)));
                }

                // Symbols are requested only when the current stock is in a derivative market and
                // the feature is enabled for the underlying stock's market.
                if (MarketUtils.isDerivativeMarket(_mark.marketId) && FeatureAccessUtil.isFunctionEnabled(this, stock.market)) {
                    final ArrayList<SimpleStock> list = new ArrayList<>(1);
                    list.add(finalStock2);
                    ThreadUtils.executeRequest(() -> repository.requestSymbols(list, true, new SymbolResultCallback(this, fragment)));
                }
            } else {
                PrintUtils.debugLogger.i("StockDetailActivity", "2正股=" + stock);
                int visibility = stock == null ? View.GONE : View.VISIBLE;
                item5Text.setVisibility(visibility);

                if (fragment instanceof AbsStockPagerFragment) {
                    ((AbsStockPagerFragment) fragment).removeStaleFragments(_mark);
                }
            }
        }
    }

    @Override
    public void onFlagChanged(boolean shown) {
        // Posted to the UI thread so callers on any thread can use this; a null bottom layout is
        // skipped.
        runOnUiThread(() -> {
            if (bottomLayout != null) {
                bottomLayout.setVisibility(shown ? View.VISIBLE : View.GONE);
            }
        });
    }
}
