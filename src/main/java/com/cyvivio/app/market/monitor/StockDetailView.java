/*
 * Receives the results of StockActionView requests as a LoadCallback typed on that presenter.
 * MarketDataPresenter calls it with one warrant, one up-down count, a symbol list or one finance
 * record.
 */
package com.cyvivio.app.market.monitor;

import app.callback.LoadCallback;

import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.SymbolWarrant;
import com.cyvivio.app.main.market.quotation.entity.UpDownNum;

import java.util.List;

public interface StockDetailView extends LoadCallback<StockActionView> {
    void onWarrant(SymbolWarrant warrant);

    void onUpDown(UpDownNum upDownNum);

    void onSymbols(List<Symbol> data);

    void onFinance(Finance finance);
}
