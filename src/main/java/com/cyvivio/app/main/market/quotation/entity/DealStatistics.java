/*
 * Keeps buy, sell and total traded volume for one symbol and turns them into ratios; every ratio
 * goes through getRate, which yields 0 instead of dividing by zero.
 */
package com.cyvivio.app.main.market.quotation.entity;

import app.callback.Keyed;
import com.google.gson.annotations.SerializedName;

import com.cyvivio.app.main.market.quotation.MarketUtils;

/**
 * 记录买卖数据统计
 */

public class DealStatistics implements Keyed {
    public String code;
    public int market;

    @SerializedName("bvolumn")
    public double buyVolume;
    @SerializedName("svolumn")
    public double sellVolume;

    //上一次总量与cur总量差=吃的量
    @SerializedName("avolumn")
    public double curTotalVolume;
    //记录得到当前计数时的价格
    @SerializedName("price")
    public double price;

    /**
     * 获取买入占比
     */
    public double getBuyRate() {
        // Example: buy 300 and sell 100 give 300 / 400 = 0.75; with both at 0 the result is 0.
        return getRate(buyVolume, buyVolume + sellVolume);
    }

    @Override
    public String getKey() {
        //TODO 这里是应该用code+productCode 还是用 market+code
        return MarketUtils.buildKey(market, code);
    }

    /**
     * 获取卖出占比
     */
    public double getSellRate() {
        return getRate(sellVolume, buyVolume + sellVolume);
    }

    public double getVolume() {
        return curTotalVolume;
    }

    public double getVolumeRate(double maxVolume) {

        // getRate already returns 0 for a zero maxVolume, so NaN here only comes from a NaN volume
        // or maxVolume, and that is mapped to 0 as well.
        double rate = getRate(curTotalVolume, maxVolume);
        return Double.isNaN(rate) ? 0 : rate;
    }

    private double getRate(double numerator, double denominator) {
        if (denominator != 0) {
            return numerator / denominator;
        }
        return 0;
    }

}
