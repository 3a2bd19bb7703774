/*
 * Adapts a single-symbol quote reply for the option screen. It converts the first symbol to a
 * BaseStock, reprices that stock with the symbol's average option price for the given context and
 * passes it to OptionLoader's view, then forwards the unchanged reply to the caller's listener.
 * Errors and failures go only to that listener.
 */
package com.cyvivio.app.market.option;

import android.content.Context;

import app.callback.ListResultListener;
import app.callback.SimpleListener;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.QuotationUtils;

import java.util.List;

class OptionQuoteCallback extends SimpleListener<Symbol> {
    final OptionLoader owner;
    final Context context;
    final ListResultListener listener;

    OptionQuoteCallback(OptionLoader owner, Context context, ListResultListener listener) {
        this.owner = owner;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onError(int errorCode, String message) {
        if (listener != null) {
            listener.onError(errorCode, message);
        }
    }

    @Override
    public void onList(List<Symbol> data, int source, String fromDescription) {
        if (owner.view != null) {
            List<BaseStock> list = QuotationUtils.toBaseStocks(data);
            Symbol symbol = data.get(0);
            BaseStock stock = list.get(0);
            // The NaN check must run before the price is overwritten; otherwise the flag would
            // describe the new price instead of the converted one.
            if (Double.isNaN(stock.price)) {
                stock.setPriceNaN(true);
            }
            stock.price = symbol.getAvgOptionNewPrice(context);
            owner.view.onResult(stock);
        }
        if (listener != null) {
            listener.onList(data, source, fromDescription);
        }
    }

    @Override
    public void onFailure(String message) {

        if (listener != null) {
            listener.onFailure(message);
        }
    }
}
