/*
 * Fills the quote panel for a warrant: high, low, open, last close, volume in market units, and
 * capped amount. High, low and open are each colored by their difference from last close. Warrants
 * have no extra rows, so updateHandicapRow does nothing and getRowLabels returns null.
 */
package com.cyvivio.app.market.handicap;

import app.util.UiUtil;
import app.util2.RatioUtils;

import com.cyvivio.app.main.market.quotation.MarketCache;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.widget.HandicapLineView;
import com.cyvivio.app.main.market.widget.StockQuotePanel;

import dz.astock.shiji.R;

/**
 *  窝轮
 */
public class WarrantHandicapInfo extends AbsHandicapFragment {


    @Override
    protected void updateHandicap(Symbol symbol, Finance finance, StockQuotePanel view) {
        int dec = initActivity();
        boolean isChineseUnit = MarketUtils.isChineseUnit(symbol.market);
        long volumeUnit = MarketCache.getVolumeUnit(activity, symbol.market);
        String[] numberUnit = activity.getResources().getStringArray(R.array.number_unit);
        String[] values = new String[6];
        values[0] = RatioUtils.formatDefault(symbol.high,dec);
        values[1] = RatioUtils.formatDefault(symbol.low,dec);
        values[2] = RatioUtils.formatDefault(symbol.open,dec);
        values[3] = RatioUtils.formatDefault(symbol.lastClose,dec);
        // Volume is divided by the market's volume unit before formatting, as in the stock panel;
        // for example, 1,250,000 with a unit of 100 gives 12,500.
        values[4] = RatioUtils.formatAmountUnits(RatioUtils.divideByLong(symbol.volume, volumeUnit), dec,
                isChineseUnit,numberUnit);
        values[5] = RatioUtils.formatAmountCapped(symbol.amount, dec,isChineseUnit, numberUnit);
        view.setValues(values);

        int color = UiUtil.getTrendColorByIndex(activity,
                RatioUtils.subtract(symbol.high,symbol.lastClose), R.attr.market_stock_detail_handicap_value);
        view.setValueColor(0,color);
        color = UiUtil.getTrendColorByIndex(activity,
                RatioUtils.subtract(symbol.low,symbol.lastClose), R.attr.market_stock_detail_handicap_value);
        view.setValueColor(1,color);
        // Open gets its trend color too; last close in cell 3 is the baseline and keeps the
        // default color.
        color = UiUtil.getTrendColorByIndex(activity,
                RatioUtils.subtract(symbol.open,symbol.lastClose), R.attr.market_stock_detail_handicap_value);
        view.setValueColor(2,color);
    }

    @Override
    protected String[] getTitles(){
        return activity.getResources().getStringArray(R.array.warrant_common_handicap_titles);
    }

    @Override
    protected void updateHandicapRow(Symbol symbol, Finance finance, HandicapLineView handicapLineView, int position) {
        //无多余字段
    }

    @Override
    protected String[] getRowLabels(){
        return null;
    }

}
