/*
 * Fills a six-value quote panel for forex quotes: high, low, first buy price, first sell price,
 * open, and growthOver(high, low, lastClose). Every value uses the decimal count returned by
 * initActivity. Each price is colored by its difference from lastClose, while the sixth value
 * keeps the panel's default color. getRowLabels returns null and updateHandicapRow does nothing,
 * so no rows are shown below the panel.
 */
package com.cyvivio.app.market.handicap;

import app.util2.RatioUtils;
import app.util.UiUtil;

import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.widget.HandicapLineView;
import com.cyvivio.app.main.market.widget.StockQuotePanel;

import dz.astock.shiji.R;

public class ForexHandicapTable extends AbsHandicapFragment {

    @Override
    protected String[] getTitles() {
        return activity.getResources().getStringArray(R.array.forex_common_handicap_titles);
    }

    @Override
    protected void updateHandicap(Symbol symbol, Finance finance, StockQuotePanel stockQuotePanel) {
        int dp = initActivity();
        stockQuotePanel.setValues(
                RatioUtils.formatDefault(symbol.high, dp),
                RatioUtils.formatDefault(symbol.low, dp),
                RatioUtils.formatDefault(symbol.buyPrice0, dp),
                RatioUtils.formatDefault(symbol.sellPrice0, dp),
                RatioUtils.formatDefault(symbol.open, dp),
                RatioUtils.formatDefault(RatioUtils.growthOver(symbol.high, symbol.low, symbol.lastClose),dp)
        );
        // Color indexes follow the setValues order: 0 high, 1 low, 2 buy, 3 sell, 4 open; index 5
        // is not colored.
        int hc0 = UiUtil.getTrendColorByIndex(activity, RatioUtils.subtract(symbol.high, symbol.lastClose), R.attr.market_stock_detail_handicap_value);
        stockQuotePanel.setValueColor(0, hc0);
        int lc0 = UiUtil.getTrendColorByIndex(activity, RatioUtils.subtract(symbol.low, symbol.lastClose), R.attr.market_stock_detail_handicap_value);
        stockQuotePanel.setValueColor(1, lc0);
        int oc0 = UiUtil.getTrendColorByIndex(activity, RatioUtils.subtract(symbol.open, symbol.lastClose), R.attr.market_stock_detail_handicap_value);
        stockQuotePanel.setValueColor(4, oc0);
        int bc0 = UiUtil.getTrendColorByIndex(activity, RatioUtils.subtract(symbol.buyPrice0, symbol.lastClose), R.attr.market_stock_detail_handicap_value);
        stockQuotePanel.setValueColor(2, bc0);
        int sc0 = UiUtil.getTrendColorByIndex(activity, RatioUtils.subtract(symbol.sellPrice0, symbol.lastClose), R.attr.market_stock_detail_handicap_value);
        stockQuotePanel.setValueColor(3, sc0);
    }

    @Override
    protected String[] getRowLabels() {
        return null;
    }

    @Override
    protected void updateHandicapRow(Symbol symbol, Finance finance, HandicapLineView stockQuoteRow, int position) {

    }
}
