/*
 * Fills a stock's handicap: a six-value summary panel and six rows of three values each. Every
 * value is formatted with the decimal count from initActivity; volumes and amounts also use the
 * market's volume unit, its three-digit flag and the number unit labels. updateHandicap writes
 * high, low, open, turnover, volume and amount, and colors the first three by their difference
 * from the last close. updateHandicapRow picks row i's three values by index. getHandicapItem
 * finds a row object through its view's position in handicapContent, and showWhenCached supplies
 * the last cell of row 5.
 */
package com.cyvivio.app.market.handicap;

import android.view.View;

import app.util2.RatioUtils;
import app.util.UiUtil;

import com.cyvivio.app.main.market.quotation.MarketCache;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.widget.HandicapLineView;
import com.cyvivio.app.main.market.widget.StockQuotePanel;

import dz.astock.shiji.R;

/**
 * description:单只股票行情 - 盘口页面
 */
public class HandicapFragment extends AbsHandicapFragment {

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected String[] getTitles() {
        return activity.getResources().getStringArray(R.array.stock_common_handicap_titles);
    }

    @Override
    protected String[] getRowLabels() {
        return activity.getResources().getStringArray(R.array.stock_more_handicap_titles);
    }

    @Override
    protected void updateHandicap(Symbol symbol, Finance finance, StockQuotePanel handicapPanel) {
        // The value from initActivity is the decimal count passed to every formatter below.
        int decimal = initActivity();
        boolean threeDigit = MarketUtils.isThreeDigit(symbol.market);
        long unit = MarketCache.getVolumeUnit(activity,symbol.market);
        String[] units = activity.getResources().getStringArray(R.array.number_unit);

        /*最高    最低    开盘    换手率    成交量    成交额
         */
        String high = RatioUtils.formatDefault(symbol.high, decimal);
        String low = RatioUtils.formatDefault(symbol.low, decimal);
        String open = RatioUtils.formatDefault(symbol.open, decimal);
        String turn = RatioUtils.formatPercent(symbol.tradeRate, decimal);

        // Volume is passed through divideByLong with the market's volume unit before formatting,
        // while amount is formatted as it stands.
        String volumeStr = RatioUtils.formatAmountUnits(RatioUtils.divideByLong(symbol.volume, unit), decimal, threeDigit, units);
        String amountStr = RatioUtils.formatAmountCapped(symbol.amount, decimal, threeDigit ,units);
        handicapPanel.setValues(new String[]{high, low, open, turn, volumeStr, amountStr});

        // Each of the first three cells gets its color from getTrendColorByIndex, using its
        // difference from lastClose; turnover, volume and amount are not recolored here.
        int[] colors = new int[3];
        /*高，低，开盘*/
        colors[0] = UiUtil.getTrendColorByIndex(activity, RatioUtils.subtract(symbol.high, symbol.lastClose), R.attr.market_stock_detail_handicap_value);
        handicapPanel.setValueColor(0, colors[0]);
        colors[1] = UiUtil.getTrendColorByIndex(activity, RatioUtils.subtract(symbol.low, symbol.lastClose), R.attr.market_stock_detail_handicap_value);
        handicapPanel.setValueColor(1, colors[1]);
        colors[2] = UiUtil.getTrendColorByIndex(activity, RatioUtils.subtract(symbol.open, symbol.lastClose), R.attr.market_stock_detail_handicap_value);
        handicapPanel.setValueColor(2, colors[2]);
    }

    protected HandicapLineView getHandicapItem(int i) {
        int len = handicapContent.getChildCount();
        // The row object is kept as the child view's tag; an index outside 0 to childCount - 1
        // gives null.
        if (i >= 0 && i < len) {
            View view = handicapContent.getChildAt(i);
            return (HandicapLineView) view.getTag();
        }
        return null;
    }

    @Override
    protected void updateHandicapRow(Symbol symbol, Finance finance, HandicapLineView handicapItem, int i) {

        int decimal = initActivity();
        boolean threeDigit = MarketUtils.isThreeDigit(symbol.market);
        long unit = MarketCache.getVolumeUnit(activity,symbol.market);
        String[] units = activity.getResources().getStringArray(R.array.number_unit);
        String[] tmp;

        // Each case fills one row's three cells in column order; any i above 5 gets three "--"
        // placeholders.
        switch (i) {
            case 0:
                // Row 0: last close, circulating capital, and its market value as price times
                // circCapital.
                double market = RatioUtils.multiply(symbol.price, finance.circCapital);
                String lastClose = RatioUtils.formatDefault(symbol.lastClose, decimal);
                String circ = RatioUtils.formatAmountCapped(finance.circCapital, decimal, threeDigit, units);
                String capitalAmount = RatioUtils.formatAmountCapped(market, decimal,threeDigit, units);
                tmp = new String[]{lastClose, circ, capitalAmount};
                break;

            case 1:
                double totalAmount = RatioUtils.scale(symbol.price, finance.allCapital);
                // The range cell is built from today's high, low and lastClose, not from the
                // finance 52-week fields.
                String week52Range = RatioUtils.formatGrowth(symbol.high, symbol.low, symbol.lastClose, decimal);
                String totalCapitalStr = RatioUtils.formatAmountCapped(finance.allCapital, decimal, threeDigit,units);
                String totalAmountStr = RatioUtils.formatAmountCapped(totalAmount, decimal,threeDigit, units);
                tmp = new String[]{week52Range, totalCapitalStr, totalAmountStr};
                break;

            case 2:
                // Row 2: the first cell compares the five-level buy and sell volumes, and the PE
                // cell uses divideNonNegative of price by perIncome.
                String innerPlate = RatioUtils.formatRatioPercent(symbol.getFiveBuyVolume(), symbol.getFiveSellVolume(), decimal);
                String netProfit = RatioUtils.formatDefault(finance.yearYield, decimal);
                String pe = RatioUtils.formatDefault(RatioUtils.divideNonNegative(symbol.price, finance.perIncome), decimal);
                tmp = new String[]{innerPlate, netProfit, pe};
                break;

            case 3:
                String quantityRate = RatioUtils.formatDefault(symbol.volumeRate, decimal);
                String eps = RatioUtils.formatDefault(finance.dividendps, decimal);
                String pbStr = RatioUtils.formatRatio(symbol.price, finance.perPureAsset, decimal);
                tmp = new String[]{quantityRate, eps, pbStr};
                break;

            case 4:
                double buyAmount = RatioUtils.divideByLong(symbol.getBuyVolume(),unit);
                // buyFiveSum holds sellVolume divided by the unit; both amounts are scaled by the
                // market volume unit, while the lot size is shown unformatted.
                double buyFiveSum = RatioUtils.divideByLong(symbol.sellVolume, unit);

                String buy5AmountStr = RatioUtils.formatAmountCapped(buyAmount, decimal, threeDigit,units);
                String buy5SumStr = RatioUtils.formatAmountCapped(buyFiveSum, decimal, threeDigit,units);
                String pickUpGrain = String.valueOf(symbol.lotSize);
                tmp = new String[]{buy5AmountStr, buy5SumStr, pickUpGrain};
                break;

            case 5:
                // When buyRatio or sellRatio is NaN, its cell shows finance.week52High or
                // week52Low instead.
                String tradeUp = RatioUtils.formatDefault(Double.isNaN(buyRatio) ? finance.week52High : buyRatio, decimal);
                String tradeDown = RatioUtils.formatDefault(Double.isNaN(sellRatio) ? finance.week52Low : sellRatio, decimal);
                String impulsation = showWhenCached();
                tmp = new String[]{tradeUp, tradeDown, impulsation};
                break;

            default:
                tmp = new String[]{"--", "--", "--"};
                break;

        }
        handicapItem.setValues(tmp);
    }

    /**
     * Returns "--" for row 5's third cell unless a subclass overrides it.
     */
    protected String showWhenCached(){
        return "--";
    }
}
