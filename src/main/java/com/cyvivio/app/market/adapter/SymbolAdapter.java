/*
 * Exposes the shared symbol quote-table adapter under this package, passing its context and data
 * provider straight to the parent class.
 */
package com.cyvivio.app.market.adapter;

import android.content.Context;

import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.widget.quote.QuoteDataProvider;
import com.cyvivio.app.widget.quote.SymbolQuoteAdapter;

public class SymbolAdapter extends SymbolQuoteAdapter {
    public SymbolAdapter(Context context, QuoteDataProvider<Symbol> dataProvider) {
        super(context, dataProvider);
    }
}
