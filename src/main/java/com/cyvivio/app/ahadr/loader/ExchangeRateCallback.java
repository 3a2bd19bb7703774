/*
 * Applies the lastClose of the single quote requested by fetchQuote as the exchange rate of every
 * loaded pair, then hands the list on with code 0.
 */
package com.cyvivio.app.ahadr.loader;

import app.callback.SimpleListener;

import com.cyvivio.app.main.market.hkstock.adrah.entity.AHADRStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;

import java.util.List;

class ExchangeRateCallback extends SimpleListener<Symbol> {
    final AhAdrLoaderImpl loader;

    ExchangeRateCallback(AhAdrLoaderImpl loader) {
        this.loader = loader;
    }

    @Override
    public void onList(List<Symbol> data, int code, String msg) {
        // fetchQuote asks for exactly one symbol, so the first entry is that quote.
        Symbol symbol = data.get(0);
        //更新汇率
        for (AHADRStock ahadrStock : loader.stocks) {
            ahadrStock.exchangeRate = symbol.lastClose;
        }
        if (loader.listener != null) {
            loader.listener.onList(loader.stocks, 0, "");
        }
    }
}
