/*
 * Test fragment that fills the quote list with 2000 generated symbols and ten numbered column
 * titles. Its adapter sets every cell's text itself, so the fragment's own fallback binding is
 * never used.
 */
package com.cyvivio.app.widget.quote2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.cyvivio.app.main.market.quotation.entity.Symbol;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类仅仅用于测试
 */
public class SymbolQuoteFragment extends StockQuoteFragment<Symbol> {

    private List<Symbol> createSymbols() {
        List<Symbol> list = new ArrayList<Symbol>(2000);
        for (int i = 1; i < 2001; i++) {
            Symbol symbol = new Symbol();
            symbol.name = "内容" + i;
            list.add(symbol);
        }
        return list;
    }

    @Override
    protected void initViews() {
        // super must run first: it creates the adapter, the title row and the header row that the
        // extra view is placed above.
        super.initViews();

        // Inflating with the list as parent but not attached resolves the layout params from the
        // XML without adding the view to the list.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.test_quote_list_header, listView, false);
        listView.addHeaderContent(view);
    }

    @Override
    protected StockQuoteAdapter<Symbol> createAdapter(Context context, CellBinder<Symbol> cellBinder) {
        SymbolStockQuoteAdapter adapter = new SymbolStockQuoteAdapter(context, cellBinder);
        adapter.setItems(createSymbols(), false);
        return adapter;
    }

    @Override
    protected List<String> initActivity() {
        List<String> d = new ArrayList<String>(10);
        for (int i = 0; i < 10; i++) {
            d.add("列名" + (i + 1));
        }
        return d;
    }

    @Override
    protected int[] getColumnWidths(List<String> titles) {
        int[] wi = new int[titles.size()];
        for (int n = 0; n < wi.length; n++) {
            // Column n gets width n+1, so ten titles give widths 1 to 10.
            wi[n] = n + 1;
        }
        return wi;
    }

    static class SymbolStockQuoteAdapter extends StockQuoteAdapter<Symbol> {
        SymbolStockQuoteAdapter(Context context, CellBinder<Symbol> cellBinder) {
            super(context, cellBinder);
        }

        @Override
        protected boolean bindCell(QuoteCell cell, Symbol symbol, int position, String label) {
            List<TextStyle> wi = new ArrayList<TextStyle>(1);
            // The first column arrives with position -1 and shows name+"0". Example: symbol "内容5"
            // at position 2 shows "内容53".
            wi.add(new TextStyle(symbol.name + (position + 1)));
            cell.setCellTexts(wi);
            // Returning true for every cell means the CellBinder fallback is never called.
            return true;
        }
    }
}
