/*
 * Hosts four tabs in a ViewFlipper (buy/sell list, brokers, ticks, deal statistics), switched
 * through an underline tab group and built only on first visit. bindViews fills the flipper with
 * four placeholders, installs a QuotePresenter as dataRequester, and posts the display of tab 0.
 * Selecting a tab calls bindItem, which builds and shows the tab and then asks dataRequester for
 * its data, recording currentTab. Pushed and loaded data is posted to the handler and forwarded
 * only to a tab slot that already exists. Loading and error states go through dispatchToTab, which
 * uses a count code to address one tab.
 */
package com.cyvivio.app.market.handicap;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.util.AccountManager;
import app.util.AppUtil;
import app.util.FeatureAccessUtil;
import app.util.ThemeUtil;
import app.util.UiUtil;
import app.bus.callback.OnActionListener;
import app.callback.ItemBinder;
import app.util2.ViewUtils;

import com.cyvivio.app.main.market.quotation.MarketCache;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.BrokerSet;
import com.cyvivio.app.main.market.quotation.entity.DealStatistics;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.TickPush;
import com.cyvivio.app.main.market.quotation.entity.TickSet;
import com.cyvivio.app.main.market.util.BrokerSetListener;
import com.cyvivio.app.main.market.util.QuotationUtils;
import com.cyvivio.app.main.market.util.SymbolListListener;
import com.cyvivio.app.main.market.util.TickPushListener;
import com.cyvivio.app.main.market.util.UnderlineTabGroup;
import com.cyvivio.app.main.market.util.ValueListener;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.indicator.IndicatorUtils;
import com.cyvivio.app.market.monitor.QuotePresenter;
import com.cyvivio.app.market.monitor.StockInfoView;
import com.cyvivio.app.market.monitor.StockQuoteView;
import com.cyvivio.app.stats.StatsReporter;
import com.cyvivio.app.widget.UnderlineTextView;

import dz.astock.shiji.R;

import java.util.List;

public class TeletextFragment extends TeletextBaseFragment implements ItemBinder<Integer>,
        StockInfoView, ValueListener<Symbol>, TickPushListener, SymbolListListener,
        BrokerSetListener, OnActionListener {

    /**
     * One slot per tab index 0 to 3, null until showTab first builds it; the index is also the
     * flipper child position.
     */
    private final AbsTeletextItem[] tabs = new AbsTeletextItem[4];
    /**
     * Set only by requestTabData; dispatchToTab and the tick and statistics callbacks compare
     * against it to decide whether a status update applies.
     */
    private int currentTab = 0;
    private ViewFlipper flipper;
    private UnderlineTabGroup tabSwitcher;
    private StockQuoteView dataRequester;
    private TextView buyLevel2Text;
    /**
     * Latest symbol, handed to each tab when it is created so a tab built later still shows the
     * current quote; null until the first onResult.
     */
    private Symbol symbol;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_market_stock_detail_teletext;
    }

    /**
     * Placeholder keeps a flipper position filled until the real tab exists: full width (-1),
     * wrap-content height (-2), themed background.
     */
    private View createPlaceholderView() {
        View view = new View(activity);
        view.setBackgroundColor(IndicatorUtils.getDimenPx(activity,
                R.attr.market_stock_detail_teletext_bg));
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        return view;
    }

    private void showTab(int index) {
        // Replacing the placeholder at the same index keeps child index equal to tab index, so
        // setDisplayedChild(index) shows the new tab; if the factory returns null the placeholder
        // stays and the slot stays null.
        if (tabs[index] == null) {
            AbsTeletextItem tab = TabFactory.createTab(activity, index);
            if (tab != null) {
                flipper.removeViewAt(index);
                flipper.addView(tab.getItemView(), index);
                tabs[index] = tab;
                tab.updateData(symbol);
            }
        }
        // Display and tab highlight are synced on every call, including when the tab already
        // existed.
        flipper.setDisplayedChild(index);
        syncTabSelection(index);
    }

    private void syncTabSelection(int index) {
        tabSwitcher.select(index);
    }

    @Override
    protected void initViews() {
        // The level-2 banner is shown only when isDebugServer returns false.
        boolean flag = !FeatureAccessUtil.isDebugServer(activity);
        String txt = getResString(R.string.hk_buy_level2);
        String buyText = getResString(R.string.hk_buy_level2_now);
        String color = IndicatorUtils.getTextById(IndicatorUtils.getDimenPx(getContext(), R.attr.market_stock_detail_tick_hk_buy_level2_lock));
        String color2 = IndicatorUtils.getTextById(IndicatorUtils.getDimenPx(getContext(), R.attr.market_stock_detail_tick_hk_buy_level2_text));
        // The two theme colors are placed in HTML font tags: the first part is plain text, the
        // second is underlined.
        buyLevel2Text.setText(ViewUtils.fromHtml("<font color="+color2+">"+txt+"</font><font color="+color+"><u>" + buyText + "</u></font>"));
        buyLevel2Text.setVisibility(flag ? View.VISIBLE : View.GONE);
        // Guests are sent to login; other users get applyDefaultStyle on the clicked view.
        buyLevel2Text.setOnClickListener((view)-> {
            if (AccountManager.isGuest(activity)) {
                LoginActivity.startLoginActivity(activity);
            } else {
                AppUtil.applyDefaultStyle(activity, view);
            }
        });

    }

    @Override
    public void onResult(Symbol symbol) {
        onSymbolChanged(symbol);
    }

    /**
     * Only tabs already built are updated here; tabs built later receive the stored symbol in
     * showTab.
     */
    public void onSymbolChanged(Symbol symbol) {
        this.symbol = symbol;
        for (AbsTeletextItem item : tabs) {
            if (item != null) {
                item.updateData(symbol);
            }
        }
    }

    @Override
    protected void bindViews(View view) {
        // Menu views are ordered item1 to item4, so a tab group position equals the tab index used
        // by bindItem and showTab.
        UnderlineTextView[] menuViews = new UnderlineTextView[4];
        menuViews[0] = (UnderlineTextView) view.findViewById(R.id.item1_id);
        menuViews[1] = (UnderlineTextView) view.findViewById(R.id.item2_id);
        menuViews[2] = (UnderlineTextView) view.findViewById(R.id.item3_id);
        menuViews[3] = (UnderlineTextView) view.findViewById(R.id.item4_id);
        tabSwitcher = new UnderlineTabGroup(menuViews);
        // The fragment itself receives selections, which arrive in bindItem.
        tabSwitcher.setSelectListener(this);
        int normalColor = UiUtil.getThemeAttrColor(getContext(), R.attr.market_stock_detail_teletext_menu_normal);
        int checkedColor = UiUtil.getThemeAttrColor(getContext(), R.attr.market_stock_detail_teletext_menu_checked);
        tabSwitcher.setColors(checkedColor, normalColor);
        flipper = (ViewFlipper) view.findViewById(R.id.view_flipper_id);
        buyLevel2Text = (TextView) view.findViewById(R.id.teletext_buy_level2_id);

        // 初始化占位View
        for (int i = 0; i < 4; i++) {
            // The four placeholders reserve child positions 0 to 3, which showTab later replaces
            // one by one.
            flipper.addView(createPlaceholderView());
        }
        // The presenter is stored in dataRequester through setPresenter and must exist before any
        // requestTabData call.
        setPresenter(new QuotePresenter(this));
        // Posted so tab 0 is built after bindViews returns; this path does not call
        // requestTabData, so no data request or statistics report happens for the first display.
        post(()-> {
            syncTabSelection(0);
            showTab(0);
        });
    }

    @Override
    public void onTicks(List<TickPush> ticks) {
        // Ticks go only to tab 2, and only if it has been built and listens for pushes; ticks
        // arriving earlier are dropped.
        post(() -> {
            AbsTeletextItem tab = tabs[2];
            if (tab instanceof TickPushListener) {
                ((TickPushListener) tab).onTicks(ticks);
            }
        });
    }

    @Override
    public void onDealStatistics(List<DealStatistics> tickStat) {
        // Count 4 addresses tab 3 in dispatchToTab. The statistics list is delivered whenever slot
        // 3 exists, and the cast relies on TabFactory placing TeletextDealStatisticsTab there.
        if (currentTab == 3) {
            dispatchToTab(-1, 4, false);
        }
        getHandler().post(() -> {
            if (tabs[3] != null) {
                ((TeletextDealStatisticsTab) tabs[3]).onList(tickStat, 0, "");
            }
        });
    }

    @Override
    public void onTickSets(List<TickSet> sets) {
        // Count 3 addresses tab 2; the cast relies on TabFactory placing TickTabFragment in slot
        // 2.
        if (currentTab == 2) {
            dispatchToTab(-1, 3, false);
        }
        getHandler().post(() -> {
            if (tabs[2] != null) {
                ((TickTabFragment) tabs[2]).onList(sets, 0, "");
            }
        });
    }

    @Override
    public void bindItem(View view, Integer content, int position) {
        // The tab is built and shown before its data is requested, so loaded results find a
        // target; isClick false means the selection is reported to statistics.
        showTab(position);
        requestTabData(position, false);
    }

    @Override
    public void onBrokerSet(BrokerSet brokerSet) {
        post(() -> {
            // Broker sets go only to tab 1, and only once it exists and listens for them.
            AbsTeletextItem tab = tabs[1];
            if (tab instanceof BrokerSetListener) {
                ((BrokerSetListener) tab).onBrokerSet(brokerSet);
            }
        });
    }

    @Override
    public void onAction(int action, String message) {
        // Reached when the retry listener installed by an error is tapped; it reloads currentTab
        // with isClick true, which skips the statistics report.
        requestTabData(currentTab, true);
    }

    /**
     * Records currentTab and, for tabs 1 to 3, starts a load through dataRequester for a
     * SimpleStock built from the restored stock's marketId and code; tab 0 starts no load here. An
     * index outside 0 to 3 leaves currentTab unchanged.
     */
    private void requestTabData(int index, boolean isClick) {
        switch (index) {
            case 0:
                currentTab = 0;
                if (!isClick) {
                    StatsReporter.reportStatistics(getContext(), R.string.stat_detail_bs_handicap);
                }
                break;
            case 1:
                currentTab = 1;
                SimpleStock stock = new SimpleStock(this.stock.marketId, this.stock.code);
                dataRequester.loadDeals(stock, ThemeUtil.getRegionCodeDefault(activity));
                if (!isClick) {
                    StatsReporter.reportStatistics(getContext(), R.string.stat_detail_bs_broker);
                }
                break;
            case 2:
                currentTab = 2;
                stock = new SimpleStock(this.stock.marketId, this.stock.code);
                dataRequester.loadTickPage(stock, this.stock.tradeTimeId);
                if (!isClick) {
                    StatsReporter.reportStatistics(getContext(), R.string.stat_detail_tick_deal);
                }
                break;
            case 3:
                currentTab = 3;
                SimpleStock stock2 = new SimpleStock(this.stock.marketId, this.stock.code);
                // Tab 3 first looks up the stock market's MarketInfo in MarketCache and passes it
                // with the stock.
                MarketInfo marketInfo = MarketCache.getMarketInfo(this.stock.marketId);
                dataRequester.loadMarketInfo(marketInfo, stock2);
                if (!isClick) {
                    StatsReporter.reportStatistics(getContext(), R.string.stat_detail_deal_stat);
                }
                break;
        }
    }

    @Override
    public void onSymbols(List<Symbol> data) {
        // The finally block clears the list even when tab 0 is not built, is not a listener, or
        // throws.
        post(() -> {
            try {
                AbsTeletextItem tab = tabs[0];
                if (tab instanceof SymbolListListener) {
                    ((SymbolListListener) tab).onSymbols(data);
                }
            } finally {
                QuotationUtils.clearSymbols(data);
            }
        });
    }

    @Override
    public void onSymbol(Symbol stock) {

    }

    @Override
    public void onProgress(int count) {
        // The count from the presenter selects the tab by the dispatchToTab codes; the no-data
        // message is shown without a retry listener.
        dispatchToTab(R.string.no_data_req, count, false);
    }

    @Override
    public void setPresenter(StockQuoteView requester) {
        this.dataRequester = requester;
    }

    @Override
    public void onBrokerSetLoaded(BrokerSet data) {
        // Count 2 addresses tab 1, and only while tab 1 is current.
        if (currentTab == 1) {
            dispatchToTab(-1, 2, false);
        }
    }

    @Override
    public void onFinanceInfo(Finance finance) {

    }

    @Override
    public void onError(int totalSymbols, int totalQuotes, String message) {
        // totalSymbols is used as the tab code, so the failure text appears only when it matches
        // the current tab's code; isError makes this fragment the click listener for retry.
        dispatchToTab(R.string.loading_fail_in_child, totalSymbols, true);
    }

    /**
     * Codes 0, 2, 3 and 4 map to tabs 0, 1, 2 and 3, and each applies only if that tab is still
     * current when the posted runnable runs. For example, with currentTab 2, onTickSets sends
     * count 3, so tabs[2] gets setCount(-1) and a null listener, which also clears an earlier
     * retry listener.
     */
    private void dispatchToTab(int resId, int count, boolean isError) {
        OnActionListener listener = isError ? this : null;
        getHandler().post(() -> {
            AbsTeletextItem[] array = tabs;
            if (count == 4 && currentTab == 3) {
                if (array[3] != null) {
                    array[3].setCount(resId);
                    array[3].setClickListener(listener);
                }
            } else if (count == 3 && currentTab == 2) {
                if (array[2] != null) {
                    array[2].setCount(resId);
                    array[2].setClickListener(listener);
                }
            } else if (count == 2 && currentTab == 1) {
                if (array[1] != null) {
                    array[1].setCount(resId);
                    array[1].setClickListener(listener);
                }
            } else if (count == 0 && currentTab == 0) {
                if (array[0] != null) {
                    array[0].setCount(resId);
                    array[0].setClickListener(listener);
                }
            }
        });
    }

    private static class TabFactory {

        /**
         * Indices 0 to 3 map to the four tab types; any other index returns null, which showTab
         * handles by keeping the placeholder.
         */
        static AbsTeletextItem createTab(Context context, int index) {
            switch (index) {
                case 0:
                    return new BuySellTeletextView(context);
                case 1:
                    return new BrokerListView(context);
                case 2:
                    return new TickTabFragment(context);
                case 3:
                    return new TeletextDealStatisticsTab(context);
            }
            return null;
        }

    }
}
