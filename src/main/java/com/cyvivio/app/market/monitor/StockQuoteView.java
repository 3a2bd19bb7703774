/*
 * Presenter contract for a stock quote screen. It loads spread tables by request id, ticks,
 * finance tables, tick pages with a decimals value, tick sets from a tick list plus a next tick,
 * market info and paged deals, and reports an int status.
 */
package com.cyvivio.app.market.monitor;

import android.content.Context;

import app.callback.BasePresenter;
import app.callback.ListResultListener;

import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.SpreadTable;
import com.cyvivio.app.main.market.quotation.entity.Tick;

import java.util.List;

public interface StockQuoteView extends BasePresenter {
    void loadSpreadTable(int requestId, ListResultListener<SpreadTable> callback);

    void loadTicks(Context context, SimpleStock stock);

    void loadFinanceTable(SimpleStock stock);

    void loadTickPage(SimpleStock stock, int decimals);

    void loadTickSet(SimpleStock stock, List<Tick> list, Tick next);

    void loadMarketInfo(MarketInfo market, SimpleStock stock);

    void loadDeals(SimpleStock stock, int currentPage);

    int getStatus();

}
