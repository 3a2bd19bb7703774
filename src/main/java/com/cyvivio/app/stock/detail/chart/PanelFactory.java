/*
 * Picks the tick-panel class for a stock from its market type, as returned by
 * MarketUtils.getMarketType.
 */
package com.cyvivio.app.stock.detail.chart;

import android.content.Context;
import android.view.ViewGroup;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.MarketUtils;

public class PanelFactory {

    public TickDataWrap create(Context context, ViewGroup container, BaseStock stock, int index) {
        int marketType = MarketUtils.getMarketType(stock.marketId);
        // Types 8, 9 and 19 share the US-style panel. The index matters only for type 1, where
        // index 1 gives the stats page, and every other case falls back to the placeholder page.
        if (marketType == 8 || marketType == 9 || marketType == 19) {
            return new UsTickDataWrap(context, container, stock);
        } else if (marketType == 6) {
            return new FiveDataTickPage(context, container, stock);
        } else if (marketType == 3) {
            return new FiveDataCompactPage(context, container, stock);
        } else if (marketType == 1 && index == 1) {
            return new HkTickStatsPage(context, container, stock);
        }
        return new PlaceholderTickPage(context, container, stock);
    }

}
