/*
 * Page that shows five buy and five sell quote levels on one side of a ViewSwitcher and a paged
 * tick list on the other, toggled by two radio buttons. createView inflates once, caches the view,
 * wires the tick RecyclerView with a load-more scroll listener, and after layout calls
 * onViewsReady to give the tick adapter its row height. bindSymbol does nothing until createView
 * has run. It writes prices, volumes and colors into the ten rows, updates the stock's time and
 * price digits, resets the tick limit and requests ticks. Subclasses change sizing through
 * onViewsReady and the price-view getters.
 */
package com.cyvivio.app.stock.detail.chart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.Tick;

import dz.astock.shiji.R;

public class FiveDataTickPage extends TickDataWrap {

    /**
     * Index 0 is level 1 on both sides; the sell views are looked up from level 5 down, but they
     * are still indexed by level number.
     */
    private final TextView[] buyPriceViews = new TextView[5];
    private final TextView[] buyTurnoverViews = new TextView[5];
    private final TextView[] sellPriceViews = new TextView[5];
    private final TextView[] sellTurnoverViews = new TextView[5];
    /**
     * Kept so onViewsReady can read its measured height.
     */
    private ViewSwitcher switcher;

    FiveDataTickPage(Context context, ViewGroup container, BaseStock stock) {
        super(context, container, stock);
    }

    @Override
    public View createView() {
        // Makes createView repeatable: a second call returns the cached view without inflating
        // again.
        if (contentReady) {
            return contentView;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing the container as root attaches the layout to it, and LayoutInflater then returns
        // the container itself, so contentView is the container.
        View view = inflater.inflate(R.layout.item_five_data_tick, container);

        contentView = view;

        //买卖盘口价格
        sellPriceViews[4] = view.findViewById(R.id.stock_detial_fund_chartview_sell_price5);
        sellPriceViews[3] = view.findViewById(R.id.stock_detial_fund_chartview_sell_price4);
        sellPriceViews[2] = view.findViewById(R.id.stock_detial_fund_chartview_sell_price3);
        sellPriceViews[1] = view.findViewById(R.id.stock_detial_fund_chartview_sell_price2);
        sellPriceViews[0] = view.findViewById(R.id.stock_detial_fund_chartview_sell_price1);
        buyPriceViews[0] = view.findViewById(R.id.stock_detial_fund_chartview_buy_price1);
        buyPriceViews[1] = view.findViewById(R.id.stock_detial_fund_chartview_buy_price2);
        buyPriceViews[2] = view.findViewById(R.id.stock_detial_fund_chartview_buy_price3);
        buyPriceViews[3] = view.findViewById(R.id.stock_detial_fund_chartview_buy_price4);
        buyPriceViews[4] = view.findViewById(R.id.stock_detial_fund_chartview_buy_price5);

        //买卖盘口手
        sellTurnoverViews[0] = view.findViewById(R.id.stock_detial_fund_chartview_sell_turnover1);
        sellTurnoverViews[1] = view.findViewById(R.id.stock_detial_fund_chartview_sell_turnover2);
        sellTurnoverViews[2] = view.findViewById(R.id.stock_detial_fund_chartview_sell_turnover3);
        sellTurnoverViews[3] = view.findViewById(R.id.stock_detial_fund_chartview_sell_turnover4);
        sellTurnoverViews[4] = view.findViewById(R.id.stock_detial_fund_chartview_sell_turnover5);
        buyTurnoverViews[0] = view.findViewById(R.id.stock_detial_fund_chartview_buy_turnover1);
        buyTurnoverViews[1] = view.findViewById(R.id.stock_detial_fund_chartview_buy_turnover2);
        buyTurnoverViews[2] = view.findViewById(R.id.stock_detial_fund_chartview_buy_turnover3);
        buyTurnoverViews[3] = view.findViewById(R.id.stock_detial_fund_chartview_buy_turnover4);
        buyTurnoverViews[4] = view.findViewById(R.id.stock_detial_fund_chartview_buy_turnover5);

        RecyclerView recyclerView = view.findViewById(R.id.stock_detail_tick_list_view_id);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(tickAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                boolean isEnd = isAtEnd(recyclerView);
                // More ticks are requested only at the list end, with no load in progress, and
                // when at least the initial limit is loaded; a shorter first page means there is
                // nothing further. The last tick serves as the cursor for the next page.
                if (isEnd && !isLoadingMore()) {
                    int loadedCount = tickAdapter.getItemCount();
                    if (loadedCount >= getInitialTickLimit()) {
                        // Locks on the class object, so the lock is shared by every instance of
                        // this page.
                        synchronized (FiveDataTickPage.class)
                        {
                            Tick lastTick = tickAdapter.getLastTick();
                            if (lastTick != null){
                                requestMoreTicks(lastTick);
                            }
                        }
                    }
                }
            }
        });

        //切换
        ViewSwitcher viewSwitcher = view.findViewById(R.id.stock_detail_five_data_tick_switcher_id);
        this.switcher = viewSwitcher;
        RadioButton fiveDataButton = view.findViewById(R.id.stock_detail_fivedata_id);
        RadioButton tickButton = view.findViewById(R.id.stock_detail_tick_id);

        // Child 0 is the quote levels and child 1 the tick list; this order must match the layout.
        fiveDataButton.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked) {
                viewSwitcher.setDisplayedChild(0);
            }
        });

        tickButton.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked) {
                viewSwitcher.setDisplayedChild(1);

                // Ticks are fetched the first time the tick tab opens with nothing loaded.
                if (tickAdapter.getTickCount() == 0) {
                    requestTicks();
                }
            }
        });

        contentReady = true;
        // Posted so it runs after the switcher has been laid out and has a measured height.
        viewSwitcher.post(this::onViewsReady);

        return view;
    }

    final TextView[] getBuyPriceViews() {
        return buyPriceViews;
    }

    final TextView[] getSellPriceViews() {
        return sellPriceViews;
    }

    protected void onViewsReady() {
        // The switcher's full height is passed to the adapter as its fixed row height.
        int height = switcher.getMeasuredHeight();
        tickAdapter.setFixedRowHeight(height);
    }

    @Override
    public void bindSymbol(Symbol symbol) {
        // A null symbol, or a call before createView, is ignored.
        if (symbol == null || !contentReady) return;
        //初始化最大分笔数量
        setTickLimit(getInitialTickLimit());
        //更新一下stock对象
        stock.time = symbol.time;
        //取买卖盘口数据
        String[] buyPrices = symbol.getBuyPrices();
        String[] sellPrices = symbol.getSellPrices();
        String[] buyVolumes = symbol.getBuyVolumes(context);
        String[] sellVolumes = symbol.getSellVolumes(context);
        int[] buyColors = symbol.getBuyColors(context);
        int[] sellColors = symbol.getSellColors(context);
        // Each array from the symbol must hold at least five entries, or indexing throws.
        for (int i = 0; i < 5; i++) {
            buyPriceViews[i].setText(buyPrices[i]);
            sellPriceViews[i].setText(sellPrices[i]);
            buyTurnoverViews[i].setText(buyVolumes[i]);
            sellTurnoverViews[i].setText(sellVolumes[i]);
            buyPriceViews[i].setTextColor(buyColors[i]);
            sellPriceViews[i].setTextColor(sellColors[i]);
        }

        if (tickAdapter != null) {
            tickAdapter.setPriceDigits(symbol.getDec());
        }

        // Ticks are requested again on every bind, whichever tab is showing.
        requestTicks();
    }

}
