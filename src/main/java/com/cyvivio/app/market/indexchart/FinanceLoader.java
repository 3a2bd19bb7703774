/*
 * Issues quotation requests for one stock: a finance list for given stocks, whose reply
 * FinanceCallback relays to onFinanceLoaded, and pages of sorted symbols, whose reply goes
 * straight to the same listener in its role as a ListResultListener of Symbol. Each request builds
 * a new QuotationRepository inside ThreadUtils.executeRequest.
 */
package com.cyvivio.app.market.indexchart;

import app.callback.BasePresenter;
import app.callback.ListResultListener;
import app.callback.LoadCallback;
import app.util.FeatureAccessUtil;
import app.util.UiUtil;
import app.util2.ThreadUtils;

import com.cyvivio.app.main.market.quotation.QuotationRepository;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.Symbol;

import java.util.ArrayList;
import java.util.List;

public class FinanceLoader implements BasePresenter {
    final FinanceListener listener;
    private final SimpleStock stock;
    private final List<SimpleStock> stocks;
    public FinanceLoader(SimpleStock stock, FinanceListener listener) {
        // A null stock is replaced by SimpleStock.empty so that reading stock.marketId in loadPage
        // never dereferences null.
        this.stock = stock == null ? SimpleStock.empty : stock;
        this.listener = listener;
        stocks = new ArrayList<>(4);
        stocks.add(this.stock);
    }

    /**
     * Queries the given list, not the stock held by this loader.
     */
    public void loadFinance(List<SimpleStock> sidList) {

        ThreadUtils.executeRequest(() -> {
            QuotationRepository repository = new QuotationRepository();
            repository.loadFinanceList(sidList, new FinanceCallback(this));
        });
    }

    public void loadPage(int offset, int sorting, int direction) {
        // Negative offsets clamp to the first page, for example -20 becomes 0.
        if (offset < 0) {
            offset = 0;
        }
        int filter = FeatureAccessUtil.checkMarketPermission(UiUtil.getApp(), stock.marketId);
        int pageSize = 20;
        // This copy is needed because offset is reassigned above, and the lambda may only capture
        // effectively final locals.
        int finalOffset = offset;
        ThreadUtils.executeRequest(() -> {
            QuotationRepository repository = new QuotationRepository();
            repository.requestSortedSymbols(stocks, sorting, finalOffset, pageSize, direction, filter, listener);
        });
    }

    public interface FinanceListener extends LoadCallback<FinanceLoader>, ListResultListener<Symbol> {
        void onFinanceLoaded(List<Finance> value);
    }
}
