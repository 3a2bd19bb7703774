/*
 * Shows one stock's basic quote panel: prices, volume and ratios, a ten-row buy and sell broker
 * table, a buy/sell strength bar, the spread and a scrolling tick list. initViews builds a
 * QuotePresenter whose callbacks keep the current Symbol. Each symbol, finance or push update is
 * merged into that Symbol, and a posted onResult then redraws the views from it. Tick pages arrive
 * through showTickSets and pushed ticks through onTicks. Scrolling to the bottom of the list asks
 * for the next page, and loadingMore keeps only one such request pending. bindViews must run
 * before onResult, which writes to the views without null checks.
 */
package com.cyvivio.app.teletext;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtil;
import app.util.UiUtil;
import app.util2.RatioUtils;

import com.cyvivio.app.market.handicap.TeletextBaseFragment;
import com.cyvivio.app.market.monitor.EmptyStockInfoView;
import com.cyvivio.app.market.monitor.QuotePresenter;
import com.cyvivio.app.market.monitor.StockQuoteView;
import com.cyvivio.app.market.teletext.SymbolSelectListener;
import com.cyvivio.app.market.teletext.tick.TickAdapter;
import com.cyvivio.app.main.market.quotation.MarketCache;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.SpreadTable;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.Tick;
import com.cyvivio.app.main.market.quotation.entity.TickPush;
import com.cyvivio.app.main.market.quotation.entity.TickSet;
import com.cyvivio.app.main.market.util.SymbolListListener;
import com.cyvivio.app.main.market.util.TickPushListener;
import com.cyvivio.app.main.market.util.ValueListener;
import com.cyvivio.app.main.market.widget.ProportionLayout;

import app.callback.SimpleListener;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 基本行情
 */
public class BasicQuotationFragment extends TeletextBaseFragment
        implements ValueListener<Symbol>, SymbolListListener, TickPushListener {

    /**
     * Set in initViews and then replaced by whatever StockQuoteView onLoaded hands back. refresh,
     * the scroll listener and loadSpreadTable all load through it.
     */
    private StockQuoteView tickLoader;
    /**
     * Null until the loader's first onSymbol. onSymbols and onFinanceInfo merge into this same
     * object, and onResult redraws from it.
     */
    private Symbol symbol;
    /**
     * Stays null until loadSpreadTable finds a table in MarketCache. While it is null, showSpread
     * leaves the spread text unchanged, and a later onSymbol may request the table again.
     */
    private SpreadTable spreadTable;

    private TextView highView;//最高
    private TextView lowView;//最低
    private TextView openView;//开盘
    private TextView lastCloseView;//昨收
 	private TextView volumeView;//成交量
    private TextView amountView;//成交额
	private TextView marketValueView;//市值
    private TextView peRatioView;//市盈率
    private TextView weekDividendView;//周息率
    private TextView avgPriceView;//平均
    private TextView diffPriceView;//价差
    private TextView eachHandStocksView;//每手股数
    private TextView high52View;//52周高
    private TextView low52View;//52周低
    private ProportionLayout proportionLayout;//买卖力比

    //港股
    private TextView hkBuyPriceView;
    private TextView hkSellPriceView;

    private TextView[] buyVolumeViews;
    private TextView[] sellVolumeViews;
    private TextView[] sellBrokerViews;//卖经纪商
    private TextView[] buyBrokerViews;//买经纪商

    private TickAdapter tickAdapter;
    /**
     * True from the moment a next tick page is requested until showTickSets, a progress of id 3 or
     * an error of type 3 clears it. The scroll listener will not request another page while it is
     * true.
     */
    private boolean loadingMore = false;

    /**
     * Only the first set is used, so data must hold at least one. loadingMore is cleared first, so
     * paging can resume even when that set has no ticks. The ticks are copied in reverse, so
     * loaded [t1, t2, t3] become [t3, t2, t1]. They reach the adapter on the handler's thread,
     * while setMarket runs on the calling thread.
     */
    private void showTickSets(final List<TickSet> data) {
        loadingMore = false;
        TickSet set = data.get(0);
        tickAdapter.setMarket(set.market);
        if (set.ticks != null && set.ticks.size() > 0) {
            final int size = set.ticks.size();
            final List<Tick> ticks = new ArrayList<>(size);
            //倒序
            for (int i = size - 1; i >= 0; i--) {
                ticks.add(set.ticks.get(i));
            }

            getHandler().post(() -> tickAdapter.setTicks(ticks));
        }
    }

    @Override
    protected void initViews() {
        // The anonymous view receives the loader's results. The callbacks that touch views post to
        // the handler instead of drawing directly.
        tickLoader = new QuotePresenter(new EmptyStockInfoView() {
            @Override
            public void onFinanceInfo(final Finance info) {
                if (BasicQuotationFragment.this.symbol != null && info != null) {
                    // The finance figures are copied into the current symbol, so the next onResult
                    // reads market value, P/E, yield and 52-week values from symbol.getFinance().
                    BasicQuotationFragment.this.symbol.copy(info);

                    getHandler().post(() -> onResult(BasicQuotationFragment.this.symbol));
                }
            }

            @Override
            public void onProgress(int progressId) {
                if (progressId == 3) {
                    loadingMore = false;
                }
            }

            @Override
            public void onTickSets(List<TickSet> data) {
                showTickSets(data);
            }

            @Override
            public void onSymbol(Symbol symbol) {
                BasicQuotationFragment.this.symbol = symbol;
                // A spread table is requested only for markets that use one, and loadSpreadTable
                // returns at once if a table is already held.
                if (null != symbol && MarketUtils.isSpreadTableMarket(symbol.market)) {
                    loadSpreadTable(symbol.market, symbol.spreadTableCode);
                }
                // The view is redrawn first, and then the parent, when it is a
                // SymbolSelectListener such as TeletextFragment, gets the symbol through
                // onSymbolChanged. Both steps run on the handler's thread.
                getHandler().post(() -> {
                    onResult(symbol);
                    if (getParentFragment() instanceof SymbolSelectListener) {
                        ((SymbolSelectListener) getParentFragment()).onSymbolChanged(symbol);
                    }
                });
                // After each symbol arrives, the finance table is requested for the stock's market
                // and code. The answer comes back through onFinanceInfo above.
                SimpleStock checkStock = new SimpleStock(stock.marketId, stock.code);
                tickLoader.loadFinanceTable(checkStock);
            }

            @Override
            public void onLoaded(StockQuoteView manager) {
                // Later calls use whichever loader the presenter reports here, which may not be
                // the one built in initViews.
                BasicQuotationFragment.this.tickLoader = manager;
            }

            @Override
            public void onError(int type, int code, String msg) {
                if (type == 3) {
                    loadingMore = false;
                }
            }
        });
        // This is the first load, made right after the loader exists. Before this point refresh
        // does nothing.
        refresh();
    }

    /**
     * Requests the ticks for the current stock: initViews once it has made the loader, and
     * TeletextFragment on each market change. It does nothing until the loader exists.
     */
    public void refresh() {
        if (tickLoader != null) {
            SimpleStock simpleStock = stock.getSimpleStock();
            tickLoader.loadTicks(getContext(), simpleStock);
            tickLoader.loadTickPage(simpleStock, stock.tradeTimeId);
        }
    }

    @Override
    public void onResult(Symbol symbol) {
        if (symbol == null) { return; }

        // dec is the symbol's decimal count, and every number formatted below uses it.
        int dec = symbol.getDec();
        // Passing lastClose on both sides gives a difference of zero, so fall is the
        // unchanged-price trend color. The volume, amount and ratio rows use it, while each price
        // row is colored by its own difference from lastClose.
        int fall = compareColor(symbol.lastClose, symbol.lastClose);//用来涨跌的颜色

        final Context context = getContext();

        //最高
        highView.setText(RatioUtils.formatDefault(symbol.high, dec));
        highView.setTextColor(compareColor(symbol.high, symbol.lastClose));

        //最低
        lowView.setText(RatioUtils.formatDefault(symbol.low, dec));
        lowView.setTextColor(compareColor(symbol.low, symbol.lastClose));

        //开盘
        openView.setText(RatioUtils.formatDefault(symbol.open, dec));
        openView.setTextColor(compareColor(symbol.open, symbol.lastClose));

        //昨收
        lastCloseView.setText(RatioUtils.formatDefault(symbol.lastClose, dec));
        lastCloseView.setTextColor(compareColor(symbol.lastClose, symbol.lastClose));

        // Raw volume is divided by the per-market unit from MarketCache before formatting. For
        // example, a volume of 1250000 with a unit of 100 gives 12500.
        long volumeUnit = MarketCache.getVolumeUnit(context, stock.marketId);
        double volumeUnified = RatioUtils.divideByLong(symbol.volume, volumeUnit);
        volumeView.setText(RatioUtils.formatAmountUnits(volumeUnified, dec, true, null));
        volumeView.setTextColor(fall);

        //成交额
        amountView.setText(RatioUtils.formatAmountCapped(symbol.amount, dec, true, null));
        amountView.setTextColor(fall);

        //市值
        double marketCap = RatioUtils.scale(symbol.price, symbol.getFinance().allCapital);
         marketValueView.setText(RatioUtils.formatAmountCapped(marketCap, dec, true, null));
        marketValueView.setTextColor(fall);

        //市盈率
         peRatioView.setText(RatioUtils.formatDefault(
                RatioUtils.divideNonNegative(symbol.price, symbol.getFinance().perIncome), dec));
        peRatioView.setTextColor(fall);

        //周息率
         weekDividendView.setText(RatioUtils.formatDefault(symbol.getFinance().yearYield, dec));
        weekDividendView.setTextColor(fall);

        //平均价
        avgPriceView.setText(RatioUtils.formatDefault(symbol.average, dec));
        avgPriceView.setTextColor(compareColor(symbol.average, symbol.lastClose));

        //价差
         diffPriceView.setTextColor(fall);

        //每手股数
        eachHandStocksView.setText(String.valueOf(symbol.lotSize));
        eachHandStocksView.setTextColor(fall);

        // The 52-week high and low rows get new text but keep their existing color.
        Finance finance = symbol.getFinance();

        high52View.setText(RatioUtils.formatDefault(finance.week52High, dec));
        low52View.setText(RatioUtils.formatDefault(finance.week52Low, dec));

        hkBuyPriceView.setText(RatioUtils.formatDefault(symbol.buyPrice0, dec));
        hkSellPriceView.setText(RatioUtils.formatDefault(symbol.sellPrice0, dec));

        //买/卖 10档
        showBrokerRows(buyVolumeViews, buyBrokerViews, symbol.getBuyVolumes(context, dec), symbol.getBuyBrokers());
        showBrokerRows(sellVolumeViews, sellBrokerViews, symbol.getSellVolumes(context, dec), symbol.getSellBrokers());

        //买/卖力量图
        double otherVolume = symbol.volume - symbol.buyVolume - symbol.sellVolume;
        if (Double.isNaN(otherVolume)) {
            otherVolume = 0;
        }
        proportionLayout.setProportionValues((int) symbol.buyVolume, (int) otherVolume, (int) symbol.sellVolume);
        proportionLayout.resetArrows();

        //买/卖占比
        double buyRatio = RatioUtils.safeDivide(symbol.buyVolume, symbol.volume);
        double sellRatio = RatioUtils.safeDivide(symbol.sellVolume, symbol.volume);
        proportionLayout.setTexts(
                RatioUtils.formatPercentValue(buyRatio, 2),
                RatioUtils.formatPercentValue(sellRatio, 2));

        // The spread is redrawn here as well, so once a table is held it follows the latest
        // buyPrice0 and sellPrice0.
        showSpread(spreadTable, symbol);
    }

    @Override
    protected void bindViews(View view) {
        //开高--成交价差
        highView = (TextView) view.findViewById(R.id.high_id);
        lowView = (TextView) view.findViewById(R.id.low_id);
        openView = (TextView) view.findViewById(R.id.open_id);
        lastCloseView = (TextView) view.findViewById(R.id.last_close_id);
        volumeView = (TextView) view.findViewById(R.id.volume_id);
        amountView = (TextView) view.findViewById(R.id.amount_id);
        marketValueView = (TextView) view.findViewById(R.id.market_value_id);
        peRatioView = (TextView) view.findViewById(R.id.pe_ratio_id);
        weekDividendView = (TextView) view.findViewById(R.id.week_dividend_id);
        avgPriceView = (TextView) view.findViewById(R.id.avg_price_id);
        diffPriceView = (TextView) view.findViewById(R.id.diff_price_id);
        eachHandStocksView = (TextView) view.findViewById(R.id.each_hand_stocks_id);
        high52View = (TextView) view.findViewById(R.id.high52_value_id);
        low52View = (TextView) view.findViewById(R.id.low52_value_id);
        proportionLayout = (ProportionLayout) view.findViewById(R.id.proportion_five);
        setupProportionLayout(proportionLayout);

        //港股
        hkBuyPriceView = (TextView) view.findViewById(R.id.hk_handicap_buy_price);
        hkSellPriceView = (TextView) view.findViewById(R.id.hk_handicap_sell_price);

        //买/卖 10档
        LinearLayout buySellLayout = (LinearLayout) view.findViewById(R.id.buy_sell_10_layout_id);
        // There are four parallel arrays of ten. Index i in each array holds a view from the i-th
        // inflated row, and showBrokerRows relies on that pairing.
        buyVolumeViews = new TextView[10];
        sellVolumeViews = new TextView[10];
        sellBrokerViews = new TextView[10];
        buyBrokerViews = new TextView[10];
        for (int i = 0; i < 10; i++) {
            // The row is inflated without a parent, so the layout attributes on its XML root are
            // not applied. addView then gives it the LinearLayout's default layout params.
            View item = LayoutInflater.from(activity).inflate(R.layout.item_teletext_bs_10_line, null);

            buyVolumeViews[i] = (TextView) item.findViewById(R.id.teletext_buy_volume_id);
            sellVolumeViews[i] = (TextView) item.findViewById(R.id.teletext_sell_volume_id);
            buyBrokerViews[i] = (TextView) item.findViewById(R.id.teletext_buy_broker_id);
            sellBrokerViews[i] = (TextView) item.findViewById(R.id.teletext_sell_broker_id);

            buySellLayout.addView(item);
        }

        //逐笔
        tickAdapter = new TickAdapter(activity, stock.dec, 2);
        tickAdapter.setTextSize(13.0F);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycle_view_id);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(tickAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A next page is requested only when three things hold: the list is at its bottom,
                // no request is pending, and the adapter holds at least as many ticks as
                // tickLoader.getStatus() reports. The request passes the current tick list and its
                // last tick.
                if (!AppUtil.isScrolledToBottom(recyclerView)) {
                    return;
                }
                if (loadingMore != false) {
                    return;
                }
                if (tickAdapter.getTickCount() < tickLoader.getStatus()) {
                    return;
                }
                //滚到底部时加载更多逐笔
                Tick lastTick = tickAdapter.getLastTick();
                if (lastTick != null) {
                    // loadingMore is set before the request, so further scroll events in the same
                    // fling do not repeat it.
                    loadingMore = true;
                    tickLoader.loadTickSet(stock.getSimpleStock(), tickAdapter.getTicks(), lastTick);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Every state change sends one of the two actions through AppUtil. A listener sees
                // a disallow for each drag or settle and an allow once the list is idle.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    AppUtil.sendBroadcastAction(getContext(), "Allow ScrollView Intercept");
                }else {
                    AppUtil.sendBroadcastAction(getContext(), "Disallow ScrollView Intercept");
                }
            }
        });

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_market_teletext_center_left;
    }

    /**
     * Pushed ticks go to the front of the adapter, and TickPush must be a Tick for addAll to
     * accept them. This runs inside the runnable TeletextFragment posts. Before bindViews the
     * adapter is null and the push is dropped.
     */
    @Override
    public void onTicks(final List<TickPush> data) {
        if (this.tickAdapter != null) {
            final List<Tick> ticks = new ArrayList<>(data.size());
            ticks.addAll(data);
            this.tickAdapter.prependTicks(ticks);
        }
    }

    /**
     * Shows an even 50/0/50 placeholder until the first onResult supplies real volumes. The colors
     * come from three theme attributes in buy, other, sell order, the same order
     * setProportionValues takes its counts in onResult.
     */
    private void setupProportionLayout(ProportionLayout proportionLayout) {
        int[] attrs = new int[]{
                R.attr.teletext_right_prop_buy,
                R.attr.teletext_right_prop_other,
                R.attr.teletext_right_prop_sell
        };
        int[] colors = UiUtil.getThemeAttrColors(getContext(), attrs);

        proportionLayout.setProportionValues(50, 0, 50);
        proportionLayout.setTexts("50%", "50%");
        proportionLayout.resetArrows();
        proportionLayout.setRoundRect(false);
        proportionLayout.setProportion(colors[0], colors[1], colors[2]);
    }

    /**
     * Fills min(volumeViews.length, volumes.length) rows and leaves the rest untouched. brokers is
     * read at the same index, so it must be at least as long as volumes. A row shows "--" in both
     * cells when its volume is "--", or when its volume is "0" and its broker is 0. Otherwise, for
     * example, volume "3200" with broker 8 shows "3200" and "(8)".
     */
    private void showBrokerRows(TextView[] volumeViews, TextView[] brokerViews,
                                String[] volumes, long[] brokers) {
        int count = volumeViews.length;
        int total = volumes.length;
        for (int i = 0; i < count; i++) {
            if (i >= total) {
                break;
            }

            long broker = brokers[i];
            TextView vv = volumeViews[i];
            TextView bv = brokerViews[i];
            // The text color is reset on every row, so these cells never keep a trend color.
            vv.setTextColor(UiUtil.getThemeAttrColor(getContext(), R.attr.teletext_right_text));

            if ("--".equals(volumes[i]) || ("0".equals(volumes[i]) && broker == 0)) {
                vv.setText("--");
                bv.setText("--");
            } else {
                vv.setText(volumes[i]);
                bv.setText("(" + broker + ")");
            }
        }
    }

    /**
     * The difference value minus compare, from RatioUtils.subtract, goes to getTrendColorByIndex
     * together with the teletext_left_value attribute, and that call picks the color.
     */
    private int compareColor(double value, double compare) {
        return UiUtil.getTrendColorByIndex(getContext(), RatioUtils.subtract(value, compare), R.attr.teletext_left_value);
    }

    /**
     * Needs both a table and a symbol. The text is the table value for buyPrice0, a slash, then
     * the value for sellPrice0, each at the symbol's decimals.
     */
    private void showSpread(SpreadTable spread, Symbol symbol) {
        if (spread != null && symbol != null) {
            double ask = spread.getValue(symbol.buyPrice0, true);
            double bid = spread.getValue(symbol.sellPrice0, false);
            String txt = RatioUtils.formatDigits(ask, symbol.getDec(), false) +
                    "/" + RatioUtils.formatDigits(bid, symbol.getDec(), false);
            diffPriceView.setText(txt);
        }
    }

    /**
     * Merges only the pushes that isSameAs the current symbol, and ignores the batch before
     * onSymbol has set one. The redraw is posted even when nothing matched. TeletextFragment
     * clears the list right after this returns, so nothing here may keep a reference to it.
     */
    @Override
    public void onSymbols(final List<Symbol> data) {
        if (this.symbol == null) {
            return;
        }
        for (Symbol item : data) {
            if (this.symbol.isSameAs(item)) {
                this.symbol.copyPush(item);
            }
        }
        post(() -> onResult(BasicQuotationFragment.this.symbol));
    }

    /**
     * No request is made while a table is held. The callback ignores its list and reads the table
     * from MarketCache by market and code. If the table is absent there, spreadTable stays null
     * and a later onSymbol can request it again.
     */
    private void loadSpreadTable(final int marketId, final String spreadTableCode) {
        if (null != spreadTable) {
            return;
        }
        tickLoader.loadSpreadTable(marketId, new SimpleListener<SpreadTable>() {
            @Override
            public void onList(List<SpreadTable> blocks, int errNo, String message) {
                getHandler().post(() -> {
                    spreadTable = MarketCache.getSpreadTable(marketId, spreadTableCode);
                    showSpread(spreadTable, symbol);
                });
            }
        });
    }
}
