/*
 * US-market handicap that keeps HandicapFragment's rows except row 4, which shows buy and sell
 * volume, and that reads its titles and row labels from US string arrays.
 */
package com.cyvivio.app.market.handicap;

import app.util2.RatioUtils;

import com.cyvivio.app.main.market.quotation.MarketCache;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.widget.HandicapLineView;

import dz.astock.shiji.R;

public class UsHandicapFragment extends HandicapFragment {

    @Override
    protected void updateHandicapRow(Symbol stock, Finance finance, HandicapLineView row, int index) {
        // Row 4 divides buy (getBuyVolume()) and sell (field) volume by the market volume unit and
        // formats them with the unit strings, leaving the third cell blank; every other index goes
        // to the parent.
        if (index == 4) {
            int decimals = initActivity();
            boolean isLargeCurrency = MarketUtils.isSpecialMarket(stock.market);
            long volumeUnit = MarketCache.getVolumeUnit(activity, stock.market);
            String[] units = activity.getResources().getStringArray(R.array.number_unit);
            double buy = RatioUtils.divideByLong(stock.getBuyVolume(), volumeUnit);
            double sell = RatioUtils.divideByLong(stock.sellVolume, volumeUnit);
            String buyStr = RatioUtils.formatAmountCapped(buy, decimals, isLargeCurrency, units);
            String sellStr = RatioUtils.formatAmountCapped(sell, decimals, isLargeCurrency, units);
            row.setValues(buyStr, sellStr, "");
        } else {
            super.updateHandicapRow(stock, finance, row, index);
        }
    }

    @Override
    protected String[] getTitles() {
        return activity.getResources().getStringArray(R.array.us_common_handicap_titles);
    }

    @Override
    protected String[] getRowLabels() {
        return activity.getResources().getStringArray(R.array.us_more_handicap_titles);
    }

}
