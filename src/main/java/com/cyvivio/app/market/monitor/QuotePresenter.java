/*
 * Starts the quote-detail requests for one stock and routes their results to a single
 * StockInfoView. Tick pages and tick sets go through TickLoader with inline listeners. Broker
 * sets, deal statistics, symbols, finance and spread tables are queued through
 * ThreadUtils.executeRequest, each with a new QuotationRepository and a per-request callback.
 * Errors and failures reach the view with a numeric id naming the request: 1 for finance, 2 for
 * broker sets, 3 for ticks and 4 for deal statistics.
 */
package com.cyvivio.app.market.monitor;

import android.content.Context;

import app.util.FeatureAccessUtil;
import app.callback.ListResultListener;
import app.util2.DateTimeUtils;
import app.util2.ThreadUtils;

import com.cyvivio.app.chart.bigchart.TickLoader;
import com.cyvivio.app.main.market.quotation.QuotationRepository;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.TradeTimeHelper;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.SpreadTable;
import com.cyvivio.app.main.market.quotation.entity.Tick;
import com.cyvivio.app.main.market.quotation.entity.TickSet;

import java.util.ArrayList;
import java.util.List;

public class QuotePresenter implements StockQuoteView {
    /**
     * May be null; every listener here checks it before use and drops the result when it is null.
     */
    final StockInfoView callback;

    public QuotePresenter(StockInfoView infoView) {
        callback = infoView;
    }

    @Override
    public void loadTickPage(SimpleStock stock, int page) {
        // onLoaded is left empty, so only list, error and failure outcomes reach the view.
        TickLoader.TickLoadListener tickLoadListener = new TickLoader.TickLoadListener() {
            @Override
            public void onList(List<TickSet> sets, int code, String err_msg) {
                if (callback != null) {
                    callback.onTickSets(sets);
                }
            }

            @Override
            public void onError(int code, String err_msg) {
                if (callback != null) {
                    callback.onError(3, code, err_msg);
                }
            }

            @Override
            public void onLoaded(TickLoader loader) {

            }

            @Override
            public void onFailure(String msg) {
                if (callback != null) {
                    callback.onProgress(3);
                }
            }
        };
        TickLoader tickLoader = new TickLoader(tickLoadListener);
        // The last argument is getStatus(), which always returns 250.
        tickLoader.loadTicks(stock, page, getStatus());
    }

    @Override
    public void loadDeals(SimpleStock stock, int page) {
        // Despite the method name, this fetches broker sets, and BrokerCallback forwards only the
        // first set.
        ThreadUtils.executeRequest(() ->
                new QuotationRepository().loadBrokerSets(stock, page, new BrokerCallback(this)));

    }

    @Override
    public void loadMarketInfo(MarketInfo marketInfo, SimpleStock stock) {
        ThreadUtils.executeRequest(() ->
                new QuotationRepository().loadDealStatistics(marketInfo, stock, new DealStatisticsCallback(this)));
    }

    @Override
    public void loadTicks(Context context, SimpleStock tick) {
        // Despite its name, this requests symbol data for the one stock, wrapped in a one-element
        // list. The feature check for its market is read here, before the request is queued.
        List<SimpleStock> list = new ArrayList<>(1);
        list.add(tick);
        boolean overseas = FeatureAccessUtil.isFunctionEnabled(context, tick.marketId);
        ThreadUtils.executeRequest(() ->
                new QuotationRepository().requestSymbols(list, overseas, new SymbolRequestCallback(this)));
    }

    @Override
    public void loadFinanceTable(SimpleStock stock) {
        ThreadUtils.executeRequest(() ->
                new QuotationRepository().loadFinance(stock, new FinanceCallback(this)));
    }

    @Override
    public int getStatus() {
        // Fixed at 250; loadTickSet adds a tick count to it.
        return 250;
    }

    @Override
    public void loadSpreadTable(int marketid, ListResultListener<SpreadTable> listListener) {
        // The caller's listener receives the spread tables directly, with no forwarding to the
        // view and no null check here.
        ThreadUtils.executeRequest(() ->
                new QuotationRepository().loadSpreadTable(marketid, listListener));
    }

    @Override
    public void loadTickSet(SimpleStock stock, List<Tick> ticks, Tick tick) {
        TradeTimeHelper tradeTimeHelper = TradeTimeHelper.getInstance();
        // cpos is the difference between the parsed tick time and the parsed start of its trade
        // day, divided by 1000 and cast to int. For example, parsed values 5,000,000 and 5,090,000
        // give 90.
        String tradeDay = tradeTimeHelper.getTradeDay(tick.time);
        long td = DateTimeUtils.parseDateTime(tradeDay);
        long tt = DateTimeUtils.parseDateTime(tick.time);
        int cpos = (int) ((tt - td) / 1000L);
        TickLoader tickLoader = new TickLoader(new TickLoader.TickLoadListener() {
            @Override
            public void onList(List<TickSet> sets, int code, String err_msg) {
                if (callback != null) {
                    callback.onTickSets(sets);
                }
            }

            @Override
            public void onError(int code, String err_msg) {
                if (callback != null) {
                    callback.onError(3, code, err_msg);
                }
            }

            @Override
            public void onLoaded(TickLoader loader) {

            }

            @Override
            public void onFailure(String msg) {
                if (callback != null) {
                    callback.onProgress(3);
                }
            }
        });
        // The result of countMatchingTicks for the held ticks and the tick's time is added to
        // getStatus(), so a result of 3 gives 253.
        int count = tickLoader.countMatchingTicks(ticks, tick.time);
        tickLoader.loadTicks(stock, tradeDay, cpos, getStatus() + count);
    }
}
