/*
 * Callbacks for a stock information screen, typed as a LoadCallback over StockQuoteView. It
 * receives an error with code and action, a broker set, one symbol, tick sets, finance data, a
 * progress length and deal statistics. EmptyStockInfoView implements each one as a no-op.
 */
package com.cyvivio.app.market.monitor;

import app.callback.LoadCallback;

import com.cyvivio.app.main.market.quotation.entity.BrokerSet;
import com.cyvivio.app.main.market.quotation.entity.DealStatistics;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.TickSet;

import java.util.List;

public interface StockInfoView extends LoadCallback<StockQuoteView> {
    void onError(int err, int action, String errorMsg);

    void onBrokerSetLoaded(BrokerSet set);

    void onSymbol(Symbol symbol);

    void onTickSets(List<TickSet> list);

    void onFinanceInfo(Finance finance);

    void onProgress(int len);

    void onDealStatistics(List<DealStatistics> statistics);
}
