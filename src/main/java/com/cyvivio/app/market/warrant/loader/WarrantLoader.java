/*
 * Starts warrant and single-symbol loads from QuotationRepository through
 * ThreadUtils.executeRequest. Warrant results go to the listener given at construction, which the
 * no-argument constructor leaves null. loadSymbol does not use that stored listener, so it works
 * with either constructor.
 */
package com.cyvivio.app.market.warrant.loader;

import android.content.Context;

import app.callback.BasePresenter;
import app.callback.ListResultListener;
import app.util.FeatureAccessUtil;
import app.util2.ThreadUtils;

import com.cyvivio.app.main.market.quotation.QuotationRepository;
import com.cyvivio.app.main.market.quotation.QuoteFilter;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.Warrant;
import com.cyvivio.app.main.market.util.ValueListener;

import java.util.ArrayList;
import java.util.List;

public class WarrantLoader implements BasePresenter {
    private ListResultListener<Warrant> callback;

    public WarrantLoader(ListResultListener<Warrant> callback) {
        this.callback = callback;
    }

    public void loadWarrants(final QuoteFilter filter) {
        // The repository is created on the background thread, and filter and callback pass through
        // unchanged.
        ThreadUtils.executeRequest(() -> new QuotationRepository().loadWarrant(filter, callback));
    }

    public WarrantLoader() {
    }

    public void loadSymbol(Context context, SimpleStock stock, ValueListener<Symbol> listener) {
        // Feature access for the stock's market is checked on the caller's thread, before the
        // background task. The result fills the second requestSymbols argument, the position where
        // ConstituentStockPresenter.loadSymbols passes its abnormal flag.
        boolean deepHasAuthority = FeatureAccessUtil.isFunctionEnabled(context, stock.marketId);
        List<SimpleStock> stockList = new ArrayList<>(1);
        stockList.add(stock);
        ThreadUtils.executeRequest(() -> new QuotationRepository().requestSymbols(stockList, deepHasAuthority, new FirstSymbolCallback(this, listener)));
    }
}
