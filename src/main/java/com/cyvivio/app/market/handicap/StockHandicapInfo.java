/*
 * Fills the quote panel and extra rows for a stock or index. updateHandicap writes high, low,
 * volume and amount into the six-cell panel and colors high and low against last close. Cells 2
 * and 3 are left null for updateUpDownNum, which writes the up and down counts. updateHandicapRow
 * fills two three-value rows under the index row labels, and any other position shows dashes.
 */
package com.cyvivio.app.market.handicap;

import app.util.UiUtil;
import app.util2.RatioUtils;

import com.cyvivio.app.main.market.quotation.MarketCache;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.UpDownNum;
import com.cyvivio.app.main.market.widget.HandicapLineView;
import com.cyvivio.app.main.market.widget.StockQuotePanel;

import dz.astock.shiji.R;

import java.util.Arrays;

/**
 * 股票盘口数据
 */
public class StockHandicapInfo extends AbsHandicapFragment {


    @Override
    protected void updateHandicap(Symbol symbol, Finance finance, StockQuotePanel view) {
        // dec, returned by initActivity(), is the decimal count given to every formatter below.
        int dec = initActivity();
        boolean isChineseUnit = MarketUtils.isChineseUnit(symbol.market);
        long volumeUnit = MarketCache.getVolumeUnit(activity, symbol.market);
        String[] numberUnit = activity.getResources().getStringArray(R.array.number_unit);
        String[] values = new String[6];
        values[0] = RatioUtils.formatDefault(symbol.high,dec);
        values[1] = RatioUtils.formatDefault(symbol.low,dec);
        // Left empty for the up and down counts written by updateUpDownNum.
        values[2] = null;
        values[3] = null;
        // Volume is first divided by the market's volume unit; for example, 1,250,000 with a unit
        // of 100 gives 12,500. The result is then formatted with Chinese or other number units.
        values[4] = RatioUtils.formatAmountUnits(RatioUtils.divideByLong(symbol.volume, volumeUnit),
                dec,isChineseUnit,numberUnit);
        values[5] = RatioUtils.formatAmountCapped(symbol.amount, dec,isChineseUnit, numberUnit);
        view.setValues(values);

        // High and low are colored by their difference from last close, so a high above last close
        // takes the up color.
        int color = UiUtil.getTrendColorByIndex(activity,
                RatioUtils.subtract(symbol.high,symbol.lastClose), R.attr.market_stock_detail_handicap_value);
        view.setValueColor(0,color);
        color = UiUtil.getTrendColorByIndex(activity,
                RatioUtils.subtract(symbol.low,symbol.lastClose), R.attr.market_stock_detail_handicap_value);
        view.setValueColor(1,color);
    }

    @Override
    protected String[] getTitles(){
        return activity.getResources().getStringArray(R.array.index_common_handicap_titles);
    }

    @Override
    protected String[] getRowLabels(){
        return activity.getResources().getStringArray(R.array.index_more_handicap_titles);
    }

    @Override
    protected void updateHandicapRow(Symbol symbol, Finance finance, HandicapLineView handicapLineView, int position) {
        int dec = initActivity();
        String[] values;
        switch (position){
            case 0:
                values = new String[]{
                        RatioUtils.formatDefault(symbol.open,dec),
                        RatioUtils.formatPercent(symbol.tradeRate,dec),
                        RatioUtils.formatDefault(Double.isNaN(buyRatio)?finance.week52High:buyRatio,dec)
                };
                int color = UiUtil.getTrendColorByIndex(activity,
                        RatioUtils.subtract(symbol.open,symbol.lastClose), R.attr.market_stock_detail_handicap_value);
                handicapLineView.setValueColor(0,color);
                break;
            case 1:
                values = new String[]{
                        RatioUtils.formatDefault(symbol.lastClose,dec),
                        RatioUtils.formatGrowth(symbol.high,symbol.low,symbol.lastClose,dec),
                        RatioUtils.formatDefault(Double.isNaN(sellRatio)?finance.week52Low:sellRatio,dec)
                };
                break;
            default:
                // Positions beyond the two known rows show three dashes instead of stale values.
                values = new String[3];
                Arrays.fill(values,"--");
                break;
        }
        handicapLineView.setValues(values);
    }

    @Override
    protected void updateUpDownNum(UpDownNum upDownNum,StockQuotePanel view) {
        // A null count leaves cells 2 and 3 as updateHandicap left them. The colors are fixed by
        // passing 1 and -1, not derived from the counts.
        if(upDownNum != null){
            view.setValueText(2, String.valueOf(upDownNum.up));
            view.setValueText(3, String.valueOf(upDownNum.down));
            view.setValueColor(2,UiUtil.getTrendColor(activity,1d));
            view.setValueColor(3,UiUtil.getTrendColor(activity,-1d));
        }
    }
}
