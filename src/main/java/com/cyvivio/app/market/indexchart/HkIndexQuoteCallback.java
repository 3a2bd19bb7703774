/*
 * Turns the first symbol of a single-index quote reply into an HSHKBaseStock with a derived
 * netFundFlow. It then hands that stock, together with the flag given at construction, to the
 * IndexChartLoader's listener.
 */
package com.cyvivio.app.market.indexchart;

import app.callback.SimpleListener;

import com.cyvivio.app.main.market.hkstock.hkhs.entity.HSHKBaseStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;

import java.util.List;

class HkIndexQuoteCallback extends SimpleListener<Symbol> {
    final IndexChartLoader loader;
    final boolean secondary;
    HkIndexQuoteCallback(IndexChartLoader loader, boolean secondary) {
        this.loader = loader;
        this.secondary = secondary;
    }

    @Override
    public void onList(List<Symbol> data, int source, String fromDescription) {
        // Only the first symbol is used, so an empty list makes get(0) throw.
        Symbol symbol = data.get(0);
        HSHKBaseStock stock = new HSHKBaseStock();
        stock.copyOnly(data.get(0));
        stock.restLimit = symbol.price;
        stock.riseRate = symbol.riseRate;
        stock.price = symbol.price;
        // The formula is chosen by the code copied into the stock, not by the secondary flag. For
        // the two codes named, a price of 41800 gives 200 through offsetFromLower; for any other
        // code it gives 10200 through offsetFromUpper.
        if ("SHHK04".equals(stock.code) || "SZHK04".equals(stock.code)) {
            stock.netFundFlow = IndexChartLoader.offsetFromLower(stock.price);
        } else {
            stock.netFundFlow = IndexChartLoader.offsetFromUpper(stock.price);
        }
        if (loader.listener != null) {
            loader.listener.onIndexQuote(stock, secondary);
        }
    }
}
