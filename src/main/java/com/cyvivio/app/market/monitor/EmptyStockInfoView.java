/*
 * A StockInfoView whose every callback, including the one taking the quote presenter, ignores its
 * arguments. A caller can hold it in place of null and skip null checks.
 */
package com.cyvivio.app.market.monitor;

import com.cyvivio.app.main.market.quotation.entity.BrokerSet;
import com.cyvivio.app.main.market.quotation.entity.DealStatistics;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.TickSet;

import java.util.List;

public class EmptyStockInfoView implements StockInfoView {
    @Override
    public void onError(int err, int action, String errorMsg) {

    }

    @Override
    public void onLoaded(StockQuoteView quoteView) {

    }

    @Override
    public void onBrokerSetLoaded(BrokerSet set) {

    }

    @Override
    public void onSymbol(Symbol symbol) {

    }

    @Override
    public void onTickSets(List<TickSet> list) {

    }

    @Override
    public void onFinanceInfo(Finance financeInfo) {

    }

    @Override
    public void onProgress(int len) {

    }

    @Override
    public void onDealStatistics(List<DealStatistics> statistics) {

    }
}
