/*
 * Fills the futures quote panel and four extra rows from a Symbol. Prices use the decimal count
 * from initActivity. Volumes are divided by the market's volume unit from MarketCache before
 * formatAmountUnits adds a unit word from number_unit when MarketUtils.useNumberUnit is true for
 * the market. Trend colors compare prices with getSettlePrice, not with lastClose. The panel shows
 * high, low, last settle, hold, volume and current hold, and only high and low are colored.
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

public class FuturesHandicapTable extends AbsHandicapFragment {

    @Override
    protected void updateHandicap(Symbol symbol, Finance finance, StockQuotePanel stockQuotePanel) {
        int dp = initActivity();
        boolean isDay = MarketUtils.useNumberUnit(symbol.market);
        String[] unit = activity.getResources().getStringArray(R.array.number_unit);
        long volDiv = MarketCache.getVolumeUnit(activity, symbol.market);
        stockQuotePanel.setValues(
                RatioUtils.formatDefault(symbol.high, dp),
                RatioUtils.formatDefault(symbol.low, dp),
                RatioUtils.formatDefault(symbol.lastSettle, dp),
                RatioUtils.formatAmountUnits(symbol.hold, dp, isDay, unit),
                RatioUtils.formatAmountUnits(RatioUtils.divideByLong(symbol.volume, volDiv), dp, isDay, unit),
                RatioUtils.formatAmountUnits(symbol.curHold, dp, isDay, unit)
        );
        int tc0 = UiUtil.getTrendColorByIndex(activity, RatioUtils.subtract(symbol.high, symbol.getSettlePrice()), R.attr.market_stock_detail_handicap_value);
        stockQuotePanel.setValueColor(0, tc0);
        int tc1 = UiUtil.getTrendColorByIndex(activity, RatioUtils.subtract(symbol.low, symbol.getSettlePrice()), R.attr.market_stock_detail_handicap_value);
        stockQuotePanel.setValueColor(1, tc1);
    }


    @Override
    protected String[] getTitles() {
        return activity.getResources().getStringArray(R.array.futures_common_handicap_titles);
    }

    @Override
    protected String[] getRowLabels() {
        return activity.getResources().getStringArray(R.array.futures_more_handicap_titles);
    }

    @Override
    protected void updateHandicapRow(Symbol symbol, Finance finance, HandicapLineView stockQuoteRow, int position) {
        int dp = initActivity();
        // 防止无精度
        int dpi = dp == 0 ? 2 : dp;
        boolean isDay = MarketUtils.useNumberUnit(symbol.market);
        String[] unit = activity.getResources().getStringArray(R.array.number_unit);
        long volDiv = MarketCache.getVolumeUnit(activity, symbol.market);
        String[] units;
        // Each row holds three values, and only the first is colored against the settle price. Row
        // 0 is open, sell volume and the five-level buy/sell ratio; row 1 is rise limit, buy
        // volume and volume ratio; row 2 is fall limit, total volume and amplitude; row 3 is
        // average, "--" and settle. Any other position shows three dashes.
        switch (position){
            case 0:
                units = new String[]{
                        RatioUtils.formatDefault(symbol.open, dp),
                        RatioUtils.formatAmountUnits(RatioUtils.divideByLong(symbol.sellVolume, volDiv), dp, isDay, unit),
                        RatioUtils.formatRatioPercent(symbol.getFiveBuyVolume(), symbol.getFiveSellVolume(), dpi), //买卖比

                };
                int bs = UiUtil.getTrendColorByIndex(activity, RatioUtils.subtract(symbol.open, symbol.getSettlePrice()), R.attr.market_stock_detail_handicap_value);
                stockQuoteRow.setValueColor(0, bs);
                break;
            case 1:
                units = new String[]{
                        RatioUtils.formatDefault(symbol.riseLimit, dp),
                        RatioUtils.formatAmountUnits(RatioUtils.divideByLong(symbol.getBuyVolume(), volDiv), dp, isDay, unit),
                        RatioUtils.formatDefault(symbol.volumeRate, dpi), //量比
                };
                int bc0 = UiUtil.getTrendColorByIndex(activity, RatioUtils.subtract(symbol.riseLimit, symbol.getSettlePrice()), R.attr.market_stock_detail_handicap_value);
                stockQuoteRow.setValueColor(0, bc0);
                break;
            case 2:
                units = new String[]{

                        RatioUtils.formatDefault(symbol.fallLimit, dp),
                        RatioUtils.formatAmountUnits(RatioUtils.divideByLong(symbol.volume, volDiv), dp, isDay, unit),//总量
                        RatioUtils.formatGrowth(symbol.high, symbol.low, symbol.lastClose, dp),//振幅
                };
                int sc0 = UiUtil.getTrendColorByIndex(activity, RatioUtils.subtract(symbol.fallLimit, symbol.getSettlePrice()), R.attr.market_stock_detail_handicap_value);
                stockQuoteRow.setValueColor(0, sc0);
                break;
            case 3:
                units = new String[]{
                        RatioUtils.formatDefault(symbol.average, dp),
                        "--",
                        RatioUtils.formatDefault(symbol.settle, dp),
                };
                int ac0 = UiUtil.getTrendColorByIndex(activity, RatioUtils.subtract(symbol.average, symbol.getSettlePrice()), R.attr.market_stock_detail_handicap_value);
                stockQuoteRow.setValueColor(0, ac0);
                break;
            default:
                units = new String[]{"--", "--", "--"};
                break;
        }
        stockQuoteRow.setValues(units);
    }

}
