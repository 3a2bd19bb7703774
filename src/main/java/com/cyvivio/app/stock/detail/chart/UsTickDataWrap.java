/*
 * Builds a tick panel with one level of bid and ask above a scrolling tick list, and pages in
 * older ticks when the list is scrolled to its end. A symbol or list height that arrives before
 * createView is kept and applied once the views exist. The first symbol bound to ready views also
 * starts the first tick request if the list is empty.
 */
package com.cyvivio.app.stock.detail.chart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.ViewUtils;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.Tick;

import dz.astock.shiji.R;

public class UsTickDataWrap extends TickDataWrap {

    private RecyclerView tickList;
    private TextView buyPriceView;
    private TextView buyVolumeView;
    private TextView sellPriceView;
    private TextView sellVolumeView;
    private TextView sellTitleView;
    private TextView buyTitleView;
    /**
     * Copy of a symbol received before the views existed; it is bound at the end of createView.
     */
    private Symbol pendingSymbol;
    /**
     * List height waiting to be applied; -1 means none has been received yet.
     */
    private int pendingHeight = -1;

    UsTickDataWrap(Context context, ViewGroup container, BaseStock stock) {
        super(context, container, stock);
        // Tick rows use a smaller text size, and the request limit starts at 350 instead of the
        // base 100.
        tickAdapter.setTextSize(9f);
        setTickLimit(getInitialTickLimit());
    }

    @Override
    int getInitialTickLimit() {
        return 350;
    }

    private void applyTextSize() {
        buyPriceView.setTextSize(10f);
        buyVolumeView.setTextSize(10f);
        sellPriceView.setTextSize(10f);
        sellVolumeView.setTextSize(10f);
        sellTitleView.setTextSize(10f);
        buyTitleView.setTextSize(10f);
    }

    @Override
    public View createView() {
        // The views are built once, and later calls return the same view.
        if (contentReady) {
            return contentView;
        }

        // With a non-null container the layout is attached to it and the container itself is
        // returned, so the lookups below search the container.
        View root = LayoutInflater.from(context).inflate(R.layout.item_us_bs_tick_data_wrap, container);
        buyPriceView = root.findViewById(R.id.item_us_bs_tick_buy_price_id);
        buyVolumeView = root.findViewById(R.id.item_us_bs_tick_buy_volume_id);
        sellPriceView = root.findViewById(R.id.item_us_bs_tick_sell_price_id);
        sellVolumeView = root.findViewById(R.id.item_us_bs_tick_sell_volume_id);
        sellTitleView = root.findViewById(R.id.item_us_bs_tick_sell_title_id);
        buyTitleView = root.findViewById(R.id.item_us_bs_tick_buy_title_id);
        applyTextSize();

        RecyclerView listRv = root.findViewById(R.id.recycle_view_id);
        listRv.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        listRv.setAdapter(tickAdapter);
        listRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (isAtEnd(recyclerView)) {
                    // More ticks are requested only when no page is in flight and the list already
                    // holds at least 350 rows, so a shorter first batch never pages.
                    if (!isLoadingMore() && tickAdapter.getItemCount() >= UsTickDataWrap.this.getInitialTickLimit()) {
                        synchronized (UsTickDataWrap.class) {
                            Tick lastTick = tickAdapter.getLastTick();
                            if (lastTick != null) {
                                UsTickDataWrap.this.requestMoreTicks(lastTick);
                            }
                        }
                    }
                }
            }
        });
        this.tickList = listRv;
        // contentReady must be true before the pending symbol is bound below, because bindSymbol
        // fills views only once it is set.
        contentReady = true;

        if (pendingHeight != -1) {
            // Posted so the height is set after the new views are laid out in the container.
            root.post(() -> applyListHeight(pendingHeight));
        }

        Symbol pendingSymbol = this.pendingSymbol;
        if (pendingSymbol != null) {
            bindSymbol(pendingSymbol);
        }
        contentView = root;
        return root;
    }

    @Override
    public void onListHeight(int height) {
        // Only heights above 40dp are accepted. The reduced height is kept for createView, and
        // is also applied at once.
        int h = height - ViewUtils.dpToPx(context, 40f);
        // If 40dp converts to 80 px, a height of 500 gives 420, while 60 gives -20 and is ignored.
        if (h > 0) {
            pendingHeight = h;
            applyListHeight(h);
        }
    }

    @Override
    public void bindSymbol(Symbol s) {
        if (s != null && contentReady) {
            applyTextSize();
            // Only the first level of each side is shown.
            buyPriceView.setText(s.getBuyPrices()[0]);
            buyVolumeView.setText(s.getBuyVolumes(context)[0]);
            sellPriceView.setText(s.getSellPrices()[0]);
            sellVolumeView.setText(s.getSellVolumes(context)[0]);
            buyPriceView.setTextColor(s.getBuyColors(context)[0]);
            sellPriceView.setTextColor(s.getSellColors(context)[0]);

            // The first tick request waits until a symbol is bound to ready views while the list
            // is still empty.
            if (tickAdapter.getItemCount() == 0) {
                requestTicks();
            }

            tickAdapter.setPriceDigits(s.getDec());
            // Text scaling is posted so it runs after the new texts are laid out.
            sellTitleView.post(refreshTask);
        } else if (s != null) {
            // Without views yet, a copy of the symbol is kept, and a later symbol replaces it.
            pendingSymbol = new Symbol();
            pendingSymbol.copy(s);
        }
    }

    private void applyListHeight(int height) {
        if (tickList != null) {
            // Views without layout params are left as they are.
            ViewGroup.LayoutParams lp = tickList.getLayoutParams();
            if (lp != null) {
                lp.height = height;
                tickList.setLayoutParams(lp);
            }
        }
    }

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            ViewUtils.autoScaleText(buyPriceView);
            ViewUtils.autoScaleText(sellPriceView);
        }
    };

}
