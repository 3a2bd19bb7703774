/*
 * A stock row in the big-order ranking list. titleType, fixed at construction, picks which single
 * metric the row holds and shows. copy fills just that metric from a tick or block fund record.
 * getValueBy, getDecBy and getRightTitleId turn it into the display value, decimal count and
 * column title.
 */
package com.cyvivio.app.main.market.feature.entity;

import com.cyvivio.app.entity.BaseStock;

import dz.astock.shiji.R;

/**
 * 大单排名
 */
public class BigOrderRanking extends BaseStock {

    /**
     * 超大单
     */
    public static final int SUPER_AMOUNT = 111;
    /**
     * Type codes are not contiguous, so they are checked one by one rather than as a range.
     */
    public static final int SUPER_HSL = 125;
    /**
     * 大单
     */
    public static final int BIG_AMOUNT = 113;
    public static final int BIG_HSL = 126;
    public static final int DEAL_VOLUME = 128;
    public static final int EACH_AMOUNT = 129;
    public static final int EACH_VOLUME = 130;
    public static final int BUY_RATE = 131;

    /**
     * SUPER_HSL for the no-arg constructor and for any unrecognised code, so exactly one of the
     * is* checks below is true for every row.
     */
    private int titleType = SUPER_HSL;
    /**
     * amount is shared by both amount types and hsl by both hsl types; the super/big distinction
     * lives only in titleType.
     */
    public double amount;
    public double hsl;
    public double buyRate;
    public double volume;
    public double eachAmount;
    public double eachVolume;

    public BigOrderRanking() {
    }

    public BigOrderRanking(int titleType) {
        if (titleType == SUPER_HSL || titleType == BIG_HSL
                || titleType == SUPER_AMOUNT || titleType == BIG_AMOUNT
                || titleType == DEAL_VOLUME || titleType == EACH_AMOUNT
                || titleType == EACH_VOLUME || titleType == BUY_RATE) {
            this.titleType = titleType;
        } else {
            this.titleType = SUPER_HSL;
        }
    }

    /**
     * copyTitleType is passed separately and need not equal this row's titleType; only the one
     * field it selects is written. Any code outside the seven named branches, DEAL_VOLUME
     * included, writes volume from tradeTimes.
     */
    public void copy(StockFundTick tick, int copyTitleType) {
        if (tick == null)
            return;
        if (copyTitleType == SUPER_AMOUNT)
            amount = tick.exBigBuyAmount;
        else if (copyTitleType == BIG_AMOUNT)
            amount = tick.bigBuyAmount;
        else if (copyTitleType == SUPER_HSL)
            hsl = tick.exBigChange;
        else if (copyTitleType == BIG_HSL)
            hsl = tick.bigChange;
        else if (copyTitleType == EACH_AMOUNT)
            eachAmount = tick.amountPerTrans;
        else if (copyTitleType == EACH_VOLUME)
            eachVolume = tick.stocksPerTrans;
        else if (copyTitleType == BUY_RATE)
            buyRate = tick.buyRate;
        else
            volume = tick.tradeTimes;
    }

    /**
     * Same dispatch as the tick overload, reading the block's field names (amountPerTrade,
     * stockPerTrade, tradeCounts).
     */
    public void copy(StockFundBlock block, int copyTitleType) {
        if (block == null)
            return;
        if (copyTitleType == SUPER_AMOUNT)
            amount = block.exBigBuyAmount;
        else if (copyTitleType == BIG_AMOUNT)
            amount = block.bigBuyAmount;
        else if (copyTitleType == SUPER_HSL)
            hsl = block.exBigChange;
        else if (copyTitleType == BIG_HSL)
            hsl = block.bigChange;
        else if (copyTitleType == EACH_AMOUNT)
            eachAmount = block.amountPerTrade;
        else if (copyTitleType == EACH_VOLUME)
            eachVolume = block.stockPerTrade;
        else if (copyTitleType == BUY_RATE)
            buyRate = block.buyRate;
        else
            volume = block.tradeCounts;
    }

    /**
     * The two volume types show no decimals; every other type, hsl included, shows 2.
     */
    public int getDecBy() {
        if (isAmount() || isEachAmount() || isBuyRate())
            return 2;
        if (isVolume() || isEachVolume())
            return 0;
        return 2;
    }

    /**
     * The hsl title is the fallback, matching the SUPER_HSL default.
     */
    public int getRightTitleId() {
        if (isAmount())
            return R.string.big_order_amount;
        if (isVolume())
            return R.string.big_order_volume;
        if (isEachAmount())
            return R.string.big_order_each_amount;
        if (isEachVolume())
            return R.string.big_order_each_volume;
        if (isBuyRate())
            return R.string.big_order_buy_rate;
        return R.string.big_order_hsl;
    }

    /**
     * Amounts are divided by 10,000, so 2,500,000 shows as 250. Buy rate and hsl are multiplied by
     * 100, so 0.0345 becomes 3.45 with the 2 decimals from getDecBy. Volumes are returned as
     * stored.
     */
    public double getValueBy() {
        if (isAmount())
            return amount / 10000d;
        if (isVolume())
            return volume;
        if (isEachAmount())
            return eachAmount / 10000d;
        if (isEachVolume())
            return eachVolume;
        if (isBuyRate())
            return buyRate * 100;
        return hsl * 100;
    }

    public boolean isHsl() {
        return titleType == SUPER_HSL || titleType == BIG_HSL;
    }

    public boolean isAmount() {
        return titleType == SUPER_AMOUNT || titleType == BIG_AMOUNT;
    }

    public boolean isEachAmount() {
        return titleType == EACH_AMOUNT;
    }

    public boolean isVolume() {
        return titleType == DEAL_VOLUME;
    }

    public boolean isEachVolume() {
        return titleType == EACH_VOLUME;
    }

    public boolean isBuyRate() {
        return titleType == BUY_RATE;
    }

    public int getTitleType() {
        return titleType;
    }
}
