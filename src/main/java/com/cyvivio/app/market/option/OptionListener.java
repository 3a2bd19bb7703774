/*
 * Request side of the option screen, implemented by OptionLoader; each result reaches either the
 * caller's ListResultListener or the OptionView given to the loader.
 */
package com.cyvivio.app.market.option;

import android.content.Context;

import app.callback.BasePresenter;
import app.callback.ListResultListener;

import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;

public interface OptionListener extends BasePresenter {

    void loadAvgQuote(Context context, SimpleStock sid, ListResultListener<Symbol> listener);

    void loadStockQuote(Context context, SimpleStock stock, ListResultListener<Symbol> listener);

    void loadOptionGroups();

    /**
     * The int is sent with the request and returned as the last argument of
     * OptionView.onOptionChain.
     */
    void loadOptionChain(Context context, SimpleStock sid, int num);

    void loadOptionChainByCode(String groupCode, int num);
}
