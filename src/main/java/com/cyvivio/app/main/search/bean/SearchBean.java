package com.cyvivio.app.main.search.bean;

import com.cyvivio.app.main.market.quotation.entity.Symbol;

/**
 * One search hit: the symbol's static data and whether it is in the current watchlist group.
 */
public class SearchBean extends Symbol {

    public boolean isAddOptional;
}
