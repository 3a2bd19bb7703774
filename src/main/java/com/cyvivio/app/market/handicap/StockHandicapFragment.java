/*
 * Turns a stock's Symbol and Finance fields into the text and colors of the stock detail handicap
 * panel and its extra rows. updateHandicap fills the six headline values and colors the first
 * three by comparing high, low and open with the previous close. updateHandicapRow fills one extra
 * row per index, under labels from getRowLabels. Both methods repeat the market-dependent setup
 * (decimals, volume unit, unit strings) on every call. Rows 0 and 1 may write a computed rise or
 * fall limit back onto the passed Symbol, so later calls reuse that value.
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

public class StockHandicapFragment extends AbsHandicapFragment {

    /**
     * Adds nothing to the base class setup; kept as an override point.
     */
    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void updateHandicap(Symbol stock, Finance finance, StockQuotePanel panel) {
        // Decimals come from initActivity in the base class and drive every format call below.
        int decimals = initActivity();
        boolean isLargeCurrency = MarketUtils.isSpecialMarket(stock.market);
        long volumeUnit = MarketCache.getVolumeUnit(activity, stock.market);
        String[] units = activity.getResources().getStringArray(R.array.number_unit);

        String highPx = RatioUtils.formatDefault(stock.high, decimals);
        String lowPx = RatioUtils.formatDefault(stock.low, decimals);
        String openPx = RatioUtils.formatDefault(stock.open, decimals);
        String tumPct = RatioUtils.formatPercent(stock.tradeRate, decimals);
        // Volume is divided by the market's volume unit before formatting, while amount below is
        // formatted as received.
        double quantity = RatioUtils.divideByLong(stock.volume, volumeUnit);
        String volume = RatioUtils.formatAmountUnits(quantity, decimals, isLargeCurrency, units);
        String amount = RatioUtils.formatAmountCapped(stock.amount, decimals, isLargeCurrency, units);
        // The value order must match the titles from getTitles and the color indices 0 to 2 used
        // below.
        panel.setValues(highPx, lowPx, openPx, tumPct, volume, amount);
        // The sign of the difference from the previous close picks the trend color; for example,
        // high 10.5 against close 10.0 gives 0.5 for the high cell.
        double change = RatioUtils.subtract(stock.high, stock.lastClose);
        panel.setValueColor(0, UiUtil.getTrendColorByIndex(activity, change, R.attr.market_stock_detail_handicap_value));
        double change2 = RatioUtils.subtract(stock.low, stock.lastClose);
        panel.setValueColor(1, UiUtil.getTrendColorByIndex(activity, change2, R.attr.market_stock_detail_handicap_value));
        double change3 = RatioUtils.subtract(stock.open, stock.lastClose);
        panel.setValueColor(2, UiUtil.getTrendColorByIndex(activity, change3, R.attr.market_stock_detail_handicap_value));
    }

    @Override
    protected String[] getTitles() {
        return activity.getResources().getStringArray(R.array.stock_common_handicap_titles);
    }

    @Override
    protected String[] getRowLabels() {
        return activity.getResources().getStringArray(R.array.stock_a_more_handicap_titles);
    }

    @Override
    protected void updateHandicapRow(Symbol stock, Finance finance, HandicapLineView row, int rowIndex) {
        // Rows are updated one index at a time, so the per-market setup is rebuilt for each row.
        int decimals = initActivity();
        boolean isLargeCurrency = MarketUtils.isSpecialMarket(stock.market);
        long volumeUnit = MarketCache.getVolumeUnit(activity, stock.market);
        String[] units = activity.getResources().getStringArray(R.array.number_unit);
        String[] valueArray;
        switch (rowIndex) {
            case 0:
                // Row 0 combines price with allCapital through scale, while row 1 reuses the same
                // variable for price times circCapital.
                double circMarketVal = RatioUtils.scale(stock.price, finance.allCapital);
                // A rise limit of zero or NaN is filled from the name, last close and change
                // percent, and range[0] is stored on the stock itself.
                if (RatioUtils.isZeroOrNaN(stock.riseLimit)) {
                    double[] range = RatioUtils.priceLimits(stock.name, stock.lastClose, stock.getChangePct(getContext()));
                    stock.riseLimit = range[0];
                }
                String lastClose = RatioUtils.formatDefault(stock.lastClose, decimals);
                String riseLimit = RatioUtils.formatDefault(stock.riseLimit, decimals);
                String allMarketVal = RatioUtils.formatAmountCapped(circMarketVal, decimals, isLargeCurrency, units);
                valueArray = new String[]{lastClose, riseLimit, allMarketVal};
                // The rise limit cell is always colored as a rise (1), whatever its value.
                row.setValueColor(1, UiUtil.getTrendColorByIndex(activity, 1D, R.attr.market_stock_detail_handicap_value));
                break;
            case 1:
                circMarketVal = RatioUtils.multiply(stock.price, finance.circCapital);
                // Same fallback as the rise limit, taking range[1] and storing it on the shared
                // Symbol.
                if (RatioUtils.isZeroOrNaN(stock.fallLimit)) {
                    double[] range = RatioUtils.priceLimits(stock.name, stock.lastClose, stock.getChangePct(getContext()));
                    stock.fallLimit = range[1];
                }
                // The P/E value divides price by per-share income through divideNonNegative.
                double petTTM = RatioUtils.divideNonNegative(stock.price, finance.perIncome);
                String peValueText = RatioUtils.formatDefault(petTTM, decimals);
                String fallPriceText = RatioUtils.formatDefault(stock.fallLimit, decimals);
                String freeMarketValText = RatioUtils.formatAmountCapped(circMarketVal, decimals, isLargeCurrency, units);
                valueArray = new String[]{peValueText, fallPriceText, freeMarketValText};
                // The fall limit cell is always colored as a fall (-1).
                row.setValueColor(1, UiUtil.getTrendColorByIndex(activity, -1D, R.attr.market_stock_detail_handicap_value));
                break;
            case 2:
                // Buy volume comes from getBuyVolume() and sell volume from the field; both are
                // divided by the market volume unit before formatting.
                double buy = RatioUtils.divideByLong(stock.getBuyVolume(), volumeUnit);
                double sell = RatioUtils.divideByLong(stock.sellVolume, volumeUnit);
                String buyStr = RatioUtils.formatAmountCapped(buy, decimals, isLargeCurrency, units);
                String sellStr = RatioUtils.formatAmountCapped(sell, decimals, isLargeCurrency, units);
                valueArray = new String[]{buyStr, sellStr, ""};
                break;
            // Any index other than 0 to 2 shows "--" in all three cells.
            default:
                valueArray = new String[]{"--", "--", "--"};
        }
        row.setValues(valueArray);
    }

}
