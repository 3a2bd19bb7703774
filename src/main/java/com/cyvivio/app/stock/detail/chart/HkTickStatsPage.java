/*
 * Landscape page that switches between a tick list and a deal-statistics list, with a tappable
 * hint line above them. The constructor sets the tick adapter's layout type to 3 and the tick
 * limit to 250, the same value getInitialTickLimit returns. createView inflates once, wires
 * load-more paging on the tick list, builds a statistics adapter seeded from the stock, and maps
 * the radio group to switcher children. Choosing statistics starts a fresh load each time.
 * bindSymbol stores the symbol, updates the statistics bases and price digits, and requests ticks
 * when needsLoad is set.
 */
package com.cyvivio.app.stock.detail.chart;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AccountManager;
import app.util.AppUtil;
import app.util.FeatureAccessUtil;
import app.util2.ViewUtils;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.MarketCache;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.DealStatistics;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.Tick;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.market.adapter.DealStatisticsAdapter;
import com.cyvivio.app.indicator.IndicatorUtils;
import com.cyvivio.app.market.monitor.EmptyStockInfoView;
import com.cyvivio.app.market.monitor.QuotePresenter;

import dz.astock.shiji.R;

import java.util.List;

public class HkTickStatsPage extends TickDataWrap
{
    private ViewSwitcher switcher;
    //港股逐笔特色：买入Level2提示
    private TextView buyLevel2View;
    private DealStatisticsAdapter statsAdapter;
    /**
     * Starts true so the first bindSymbol requests ticks; bindSymbol clears it and
     * loadDealStatistics sets it again, so the next bind after opening statistics requests ticks
     * once more.
     */
    private boolean needsLoad = true;
    /**
     * The latest bound symbol, kept so refreshStatsAdapter can apply its values whether the
     * adapter or the symbol arrives first.
     */
    private Symbol symbol;

    HkTickStatsPage(Context context, ViewGroup container, BaseStock stock) {
        super(context, container, stock);
        tickAdapter.setLayoutType(3);
        setTickLimit(250);
    }

    private void setupBuyLevel2Hint() {
        // The hint is hidden when FeatureAccessUtil reports a debug server.
        boolean entryVisible = !FeatureAccessUtil.isDebugServer(context);
        String level2Text = context.getResources().getString(R.string.hk_buy_level2);
        String levelNow = context.getResources().getString(R.string.hk_buy_level2_now);
        // A theme attribute is resolved to a resource id, and that id to the text used as a font
        // color in the markup below.
        int lockId = IndicatorUtils.getDimenPx(context, R.attr.market_stock_detail_tick_hk_buy_level2_lock);
        String lockColor = IndicatorUtils.getTextById(lockId);
        int textId = IndicatorUtils.getDimenPx(context, R.attr.market_stock_detail_tick_hk_buy_level2_text);
        String textColor = IndicatorUtils.getTextById(textId);
        // Two spans: the label in the text color, then the underlined call to action in the lock
        // color.
        String text = "<font color=" + textColor + ">" +
                level2Text + "</font>" + "<font color=" + lockColor + "><u>" + levelNow + "</u></font>";
        Spanned html = ViewUtils.fromHtml(text);
        buyLevel2View.setText(html);
        buyLevel2View.setVisibility(entryVisible ? View.VISIBLE : View.GONE);

        buyLevel2View.setOnClickListener(view -> {
            // Guests are sent to log in first.
            if (AccountManager.isGuest(context)) {
                LoginActivity.startLoginActivity(context);
            }
            else {
                AppUtil.applyDefaultStyle(context, view);
            }
        });
    }

    private void loadDealStatistics() {
        QuotePresenter presenter = new QuotePresenter(new EmptyStockInfoView() {
            @Override
            public void onDealStatistics(List<DealStatistics> result) {
                // Posted to the switcher so the adapter is updated on the UI thread.
                switcher.post(() -> {
                    statsAdapter.setStatistics(result);
                });
            }
        });
        // A new presenter is built on each call, with market info looked up by the stock's market
        // id.
        presenter.loadMarketInfo(MarketCache.getMarketInfo(stock.marketId), new SimpleStock(stock.marketId, stock.code));
        needsLoad = true;
    }

    private void refreshStatsAdapter() {
        // Does nothing until both a symbol and the adapter exist.
        if (symbol != null && statsAdapter != null) {
            statsAdapter.setBaseVolume(symbol.volume);
            statsAdapter.setBasePrice(symbol.lastClose);
            statsAdapter.setDecimals(symbol.getDec());
        }
    }

    @Override
    public View createView() {
        if (contentReady) return contentView;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to the container makes the returned view the container itself.
        View view = inflater.inflate(R.layout.item_hk_landscape_tick_stats, container);

        RecyclerView tickListView = view.findViewById(R.id.stock_detail_tick_list_view_id);
        RecyclerView statsView = view.findViewById(R.id.stock_detail_stats_list_view_id);
        buyLevel2View = view.findViewById(R.id.teletext_buy_level2_id);

        tickListView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        tickListView.setAdapter(tickAdapter);

        tickListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Same paging rule as the five-level page, with the end test taken from
                // AppUtil.isScrolledToBottom and no lock.
                boolean isEnd = AppUtil.isScrolledToBottom(recyclerView);
                if (isEnd && !isLoadingMore()) {
                    int loadedCount = tickAdapter.getItemCount();
                    if (loadedCount >= getInitialTickLimit()) {
                        Tick tick = tickAdapter.getLastTick();
                        if (tick != null) {
                            requestMoreTicks(tick);
                        }
                    }
                }
            }
        });

        statsAdapter = new DealStatisticsAdapter(context, 2);
        // Seeded from the stock so the adapter has a base price and decimals before any symbol;
        // refreshStatsAdapter then applies the symbol's values if one is already bound.
        statsAdapter.setBasePrice(stock.lastClose);
        statsAdapter.setDecimals(stock.dec);
        refreshStatsAdapter();
        statsView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        statsView.setAdapter(statsAdapter);

        RadioGroup radioGroup = view.findViewById(R.id.stock_detail_radio_group_id);
        // The listener reads switcher when it fires; switcher is assigned just below, before any
        // user check can happen.
        radioGroup.setOnCheckedChangeListener((group, checkId) -> {
            if (checkId == R.id.stock_detail_tick_id) {
                switcher.setDisplayedChild(0);
            } else if (checkId == R.id.stock_detail_stats_id) {
                switcher.setDisplayedChild(1);
                loadDealStatistics();
            }
        });

        switcher = view.findViewById(R.id.stock_detail_hk_tick_stats_switcher_id);
        // Posted so the height is read after layout.
        switcher.post(() -> {
            int height = switcher.getMeasuredHeight();
            tickAdapter.setFixedRowHeight(height);
        });

        setupBuyLevel2Hint();

        contentReady = true;
        return view;
    }

    @Override
    public void bindSymbol(Symbol symbol) {
        // There is no null or readiness guard here: a null symbol throws at getDec, and a call
        // before createView only stores values.
        this.symbol = symbol;
        refreshStatsAdapter();

        if (tickAdapter != null) {
            tickAdapter.setPriceDigits(symbol.getDec());
        }

        if (needsLoad) {
            needsLoad = false;
            requestTicks();
        }
    }

    @Override
    int getInitialTickLimit() {
        // Matches the constructor's limit; the paging listener compares the loaded count against
        // it.
        return 250;
    }

}
