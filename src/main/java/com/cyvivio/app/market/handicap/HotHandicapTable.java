/*
 * Fills the quote panel for hot-list quotes with high, low, open, last close, volume divided by
 * the market's volume unit, and amount formatted by formatAmountCapped. The two amount values get
 * a unit word from number_unit when MarketUtils.useNumberUnit is true for the market. Only high
 * and low are colored, by their difference from lastClose. getRowLabels returns null and
 * updateHandicapRow does nothing, so no rows are shown below the panel.
 */
package com.cyvivio.app.market.handicap;

import app.util2.RatioUtils;
import app.util.UiUtil;

import com.cyvivio.app.main.market.quotation.MarketCache;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.widget.HandicapLineView;
import com.cyvivio.app.main.market.widget.StockQuotePanel;

import dz.astock.shiji.R;

public class HotHandicapTable extends AbsHandicapFragment {

    @Override
    protected String[] getTitles() {
        return activity.getResources().getStringArray(R.array.hot_common_handicap_titles);
    }

    @Override
    protected String[] getRowLabels() {
        return null;
    }

    @Override
    protected void updateHandicap(Symbol symbol, Finance finance, StockQuotePanel stockQuotePanel) {
        int dp = initActivity();
        boolean isDay = MarketUtils.useNumberUnit(symbol.market);
        long volDiv = MarketCache.getVolumeUnit(activity, symbol.market);
        String[] unit = activity.getResources().getStringArray(R.array.number_unit);

        stockQuotePanel.setValues(
                RatioUtils.formatDefault(symbol.high, dp),
                RatioUtils.formatDefault(symbol.low, dp),
                RatioUtils.formatDefault(symbol.open, dp),
                RatioUtils.formatDefault(symbol.lastClose, dp),
                RatioUtils.formatAmountUnits(RatioUtils.divideByLong(symbol.volume, volDiv), dp, isDay, unit),
                RatioUtils.formatAmountCapped(symbol.amount, dp, isDay, unit)
                );
        int tc0 = UiUtil.getTrendColorByIndex(activity, RatioUtils.subtract(symbol.high, symbol.lastClose), R.attr.market_stock_detail_handicap_value);
        stockQuotePanel.setValueColor(0, tc0);

        int tc1 = UiUtil.getTrendColorByIndex(activity, RatioUtils.subtract(symbol.low, symbol.lastClose), R.attr.market_stock_detail_handicap_value);
        stockQuotePanel.setValueColor(1, tc1);
    }

    @Override
    protected void updateHandicapRow(Symbol symbol, Finance finance, HandicapLineView stockQuoteRow, int position) {

    }
}
