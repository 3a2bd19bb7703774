/*
 * Wraps SymbolQuoteAdapter for the HSHK stock list, handing the context and quote data provider
 * straight to the parent and adding nothing else.
 */
package com.cyvivio.app.hshk.adapter;

import android.content.Context;

import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.widget.quote.QuoteDataProvider;
import com.cyvivio.app.widget.quote.SymbolQuoteAdapter;

public class HshkSymbolAdapter extends SymbolQuoteAdapter {
    public HshkSymbolAdapter(Context context, QuoteDataProvider<Symbol> dataProvider) {
        super(context, dataProvider);
    }
}
