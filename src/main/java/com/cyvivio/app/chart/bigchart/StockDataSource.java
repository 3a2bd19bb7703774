/*
 * Gives access to the current symbol and its finance data.
 */
package com.cyvivio.app.chart.bigchart;

import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.Symbol;

public interface StockDataSource {

    Symbol getSymbol();

    Finance getFinance();
}
