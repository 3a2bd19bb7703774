/*
 * Adds nothing to SymbolQuoteAdapter: the constructor only forwards the context and the quote data
 * provider, so all list behaviour is inherited.
 */
package com.cyvivio.app.market.adapter;

import android.content.Context;

import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.widget.quote.QuoteDataProvider;
import com.cyvivio.app.widget.quote.SymbolQuoteAdapter;

public class SymbolSelectAdapter extends SymbolQuoteAdapter {

    public SymbolSelectAdapter(Context context, QuoteDataProvider<Symbol> provider) {
        super(context, provider);
    }

}
