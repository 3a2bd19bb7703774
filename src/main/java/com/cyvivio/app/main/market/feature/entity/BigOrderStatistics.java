/*
 * Holds one period's fund-flow figures for a symbol. These are buy and sell amounts split into
 * four order sizes, net amounts per size, super net volume and the two change ratios. Three copy
 * overloads fill it from a tick, a block or a plain fund record. Each overload writes only the
 * fields its source supplies, so the rest keep prior values.
 */
package com.cyvivio.app.main.market.feature.entity;

import com.cyvivio.app.main.market.quotation.entity.Symbol;

public class BigOrderStatistics extends Symbol {
    /**
     * Written by every copy overload, unlike the totals and ratios.
     */
    public long fundTime;
    // 总买
    public double buyTotalAmount;
    // 总卖
    public double sellTotalAmount;
    public double exBigBuyAmount;
    public double bigBuyAmount;
    public double midBuyAmount;
    public double smallBuyAmount;
    public double exBigSellAmount;
    public double bigSellAmount;
    public double midSellAmount;
    public double smallSellAmount;
    /**
     * Net super-order volume: buy minus sell for ticks, copied directly for blocks.
     */
    public double superVolume;
    public double superAmount;
    public double bigAmount;
    public double middleAmount;
    public double smallAmount;
    public double superHsl;
    public double bigHsl;

    /**
     * The tick source has no net fields, so nets are derived as buy minus sell, with NaN counted
     * as 0: buy 500 and sell NaN give 500. The raw buy and sell fields are copied as they are, NaN
     * included.
     */
    public void copy(StockFundTick fund) {
        if (fund != null) {
            buyTotalAmount = fund.allBuyAmount;
            sellTotalAmount = fund.allSellAmount;
            exBigBuyAmount = fund.exBigBuyAmount;
            bigBuyAmount = fund.bigBuyAmount;
            midBuyAmount = fund.midBuyAmount;
            smallBuyAmount = fund.smallBuyAmount;
            exBigSellAmount = fund.exBigSellAmount;
            bigSellAmount = fund.bigSellAmount;
            midSellAmount = fund.midSellAmount;
            smallSellAmount = fund.smallSellAmount;
            superVolume = checkValue(fund.exBigBuyVol) - checkValue(fund.exBigSellVol);
            superAmount = checkValue(fund.exBigBuyAmount) - checkValue(fund.exBigSellAmount);
            bigAmount = checkValue(fund.bigBuyAmount) - checkValue(fund.bigSellAmount);
            middleAmount = checkValue(fund.midBuyAmount) - checkValue(fund.midSellAmount);
            smallAmount = checkValue(fund.smallBuyAmount) - checkValue(fund.smallSellAmount);
            superHsl = fund.exBigChange;
            bigHsl = fund.bigChange;
            fundTime = fund.fundTime;
        }
    }

    /**
     * The block source carries nets directly; they are copied without NaN cleaning.
     */
    public void copy(StockFundBlock fund) {
        if (fund != null) {
            buyTotalAmount = fund.totalBuyAmount;
            sellTotalAmount = fund.totalSellAmount;
            exBigBuyAmount = fund.exBigBuyAmount;
            bigBuyAmount = fund.bigBuyAmount;
            midBuyAmount = fund.midBuyAmount;
            smallBuyAmount = fund.smallBuyAmount;
            exBigSellAmount = fund.exBigSellAmount;
            bigSellAmount = fund.bigSellAmount;
            midSellAmount = fund.midSellAmount;
            smallSellAmount = fund.smallSellAmount;
            superVolume = fund.exBigNetVol;
            superAmount = fund.exBigNetAmount;
            bigAmount = fund.bigNetAmount;
            middleAmount = fund.midNetAmount;
            smallAmount = fund.smallNetAmount;
            superHsl = fund.exBigChange;
            bigHsl = fund.bigChange;
            fundTime = fund.fundTime;
        }
    }

    /**
     * This source supplies no totals, super volume or change ratios. buyTotalAmount,
     * sellTotalAmount, superVolume, superHsl and bigHsl keep their previous values, which are 0 on
     * a new object.
     */
    public void copy(StockFund fund) {
        if (fund != null) {
            superAmount = fund.exBigNetAmount;
            bigAmount = fund.bigNetAmount;
            middleAmount = fund.midNetAmount;
            smallAmount = fund.smallNetAmount;
            exBigBuyAmount = fund.exBigBuyAmount;
            bigBuyAmount = fund.bigBuyAmount;
            midBuyAmount = fund.midBuyAmount;
            smallBuyAmount = fund.smallBuyAmount;
            exBigSellAmount = fund.exBigSellAmount;
            bigSellAmount = fund.bigSellAmount;
            midSellAmount = fund.midSellAmount;
            smallSellAmount = fund.smallSellAmount;
            fundTime = fund.fundTime;
        }
    }

    /**
     * Maps NaN to 0 so a missing side does not turn a derived net into NaN.
     */
    private double checkValue(double val) {
        return Double.isNaN(val) ? 0 : val;
    }
}
