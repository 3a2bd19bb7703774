/*
 * Tick-by-tick trade tab: a header row and a RecyclerView in a fixed-height body, with loading
 * text stacked in the same frame. onList takes the first TickSet to set marketId, stockCode and
 * decimals and to replace the list. onTicks prepends pushed ticks for that stock only. Scrolling
 * to the bottom pages older ticks through TickLoader and appends them, with loading preventing
 * overlapping requests. Until onList runs, stockCode is unset and every push is filtered out.
 */
package com.cyvivio.app.market.handicap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtil;
import app.util.FeatureAccessUtil;
import app.util.UiUtil;
import app.util2.DateTimeUtils;

import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.TradeTimeHelper;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.Tick;
import com.cyvivio.app.main.market.quotation.entity.TickPush;
import com.cyvivio.app.main.market.quotation.entity.TickSet;
import com.cyvivio.app.main.market.util.TickPushListener;
import com.cyvivio.app.market.adapter.TickListAdapter;
import com.cyvivio.app.chart.bigchart.TickLoader;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

public class TickTabFragment extends AbsTeletextItem<TickSet> implements TickPushListener {

    private TickListAdapter tickAdapter;
    private RecyclerView recyclerView;
    private int marketId;
    private String stockCode;
    /**
     * True from the start of a page request until any loader callback; the scroll listener checks
     * it before loading more.
     */
    private boolean loading = false;
    /**
     * Main-looper handler: loader results are posted here before touching the adapter, and it
     * schedules re-allowing scroll interception.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    TickTabFragment(Context context) {
        super(context);
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_market_stock_detail_teletext_tab3;
    }

    private void refreshTickList() {
        // Posted so the scroll runs after the adapter change has been applied, bringing the newest
        // ticks into view.
        recyclerView.post(() -> {
            if (recyclerView != null) {
                recyclerView.smoothScrollToPosition(0);
            }
        });
    }

    /**
     * Symbol updates are ignored; this tab is fed only through onList and onTicks.
     */
    @Override
    public void updateData(Symbol stock) {

    }

    @Override
    public void onTicks(List<TickPush> ticks) {
        if (tickAdapter != null) {
            List<Tick> filteredTicks = new ArrayList<>();
            // Pushes for another market or code are dropped, as are all pushes before onList sets
            // stockCode.
            for (TickPush tick : ticks) {
                // 过滤掉不是当前stock的推送
                if (tick.marketId == marketId
                        && !TextUtils.isEmpty(stockCode)
                        && stockCode.equals(tick.code)) {
                    filteredTicks.add(tick);
                }
            }
            // Called even with an empty filtered list; the list then scrolls back to the top.
            tickAdapter.prependTicks(filteredTicks);
            refreshTickList();
        }
    }

    @Override
    public void onList(List<TickSet> list, int firstTime, String lastCode) {
        // Expects a non-empty list and uses only its first set; with no ticks in it, market, code
        // and decimals still change but the current list is kept.
        TickSet latestTickSet = list.get(0);
        marketId = latestTickSet.market;
        stockCode = latestTickSet.code;
        tickAdapter.setDecimals(marketId);
        if (latestTickSet.ticks != null && latestTickSet.ticks.size() > 0) {
            tickAdapter.setTicks(latestTickSet.ticks);
            refreshTickList();
        }
    }

    @Override
    void bindViews(View view) {
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.tab_root_layout_id);
        // header view.
        TickRowView titleRow = new TickRowView(context);
        int titleColor = UiUtil.getThemeAttrColor(context, R.attr.market_stock_detail_teletext_tick_title_value);
        titleRow.setTimeText(UiUtil.getResString(R.string.hk_deal_time), titleColor, 14);
        titleRow.setPriceText(UiUtil.getResString(R.string.hk_deal_price), titleColor, 14);
        titleRow.setVolumeText(UiUtil.getResString(R.string.hk_deal_volume), titleColor, 14);
        titleRow.getView().setBackgroundColor(UiUtil.getThemeAttrColor(context,
                R.attr.market_stock_detail_teletext_tick_title_bg));
        // Header height is pxToDp(40); the body and its children share the height pxToDp(275).
        layout.addView(titleRow.getView(), new LinearLayout.LayoutParams(-1, UiUtil.pxToDp(40)));
        FrameLayout body = new FrameLayout(context);
        body.setLayoutParams(new LinearLayout.LayoutParams(-1, UiUtil.pxToDp(275)));
        layout.addView(body);
        // recycler view.
        recyclerView = new RecyclerView(context) {
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        body.addView(recyclerView, new FrameLayout.LayoutParams(-1, UiUtil.pxToDp(275)));
        tickAdapter = new TickListAdapter(context);
        recyclerView.setAdapter(tickAdapter);
        // 滚动监听，滚动到底后加载更多数据
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Paging starts only at the bottom, with no load in flight, and with at least one
                // page (250) held, so a shorter list never asks for more.
                if (AppUtil.isScrolledToBottom(recyclerView) && !loading &&
                        tickAdapter.getItemCount() >= getPageSize()) {
                    Tick latestTick = tickAdapter.getLatestTick();
                    if (latestTick != null) {
                        loadMoreTicks(latestTick);
                    }
                    // 强制关闭scrollView的事件拦截，避免recyclerView上下滑动触发scrollView滚动
                    AppUtil.sendBroadcastAction(context, "Disallow ScrollView Intercept");
                    // Interception is re-allowed 1500 ms later through uiHandler, so nested
                    // scrolling returns to normal on its own.
                    uiHandler.postDelayed(() -> {
                        AppUtil.sendBroadcastAction(context, "Allow ScrollView Intercept");
                    }, 1500);
                }
            }
        });
        // no data view.
        noDataText = new TextView(context);
        // The loading text sits over the recycler in the same FrameLayout at the same height.
        noDataText.setTextColor(UiUtil.getThemeAttrColor(context,
                R.attr.quote_list_loading));
        noDataText.setTextSize(16);
        noDataText.setText(R.string.loading_data_in_child);
        noDataText.setGravity(Gravity.CENTER);
        body.addView(noDataText, new FrameLayout.LayoutParams(-1, UiUtil.pxToDp(275)));
    }

    private void loadMoreTicks(Tick boundaryTick) {
        // Paging happens only when the feature check passes for this market; otherwise loading
        // stays false and nothing is sent.
        if (FeatureAccessUtil.isFunctionEnabled(context, marketId)) {
            loading = true;
            // begin is seconds from the start of the trade day to the boundary tick; for example,
            // a tick parsed 34,200,000 ms after the trade-day time gives begin 34200.
            String fullTime = TradeTimeHelper.getInstance().getTradeDay(boundaryTick.time);
            long timestamp = DateTimeUtils.parseDateTime(fullTime);
            int begin = (int) ((DateTimeUtils.parseDateTime(boundaryTick.time) - timestamp) / 1000);
            // Every outcome clears loading; only onList changes data, appending the first set's
            // ticks on the main thread, and onLoaded does nothing.
            TickLoader loader = new TickLoader(new TickLoader.TickLoadListener() {

                @Override
                public void onError(int marketId, String errorMsg) {
                    loading = false;
                }

                @Override
                public void onList(List<TickSet> list, int firstTime, String lastCode) {
                    loading = false;
                    uiHandler.post(() -> tickAdapter.appendTicks(list.get(0).ticks));
                }

                @Override
                public void onFailure(String msg) {
                    loading = false;
                }

                @Override
                public void onLoaded(TickLoader loader) {
                }
            });
            // The request size grows by the held ticks matching the boundary time; for example,
            // three matches ask for 250 + 3 = 253 ticks.
            int n = loader.countMatchingTicks(tickAdapter.getTicks(), boundaryTick.time);
            loader.loadTicks(new SimpleStock(marketId, stockCode), fullTime, begin, getPageSize() + n);
        }
    }

    private int getPageSize() {
        // Fixed page size, used both as the paging threshold and as the base request size.
        return 250;
    }

}
