/*
 * Gson model for one fund-flow tick of a stock, built on BaseStock. It records buy and sell volume
 * and amount for each of four order-size tiers, alongside totals, per-transaction figures, trade
 * counts and change values. Field order does not matter to Gson, which matches each field by its
 * JSON key.
 */
package com.cyvivio.app.main.market.feature.entity;

import com.google.gson.annotations.SerializedName;

import com.cyvivio.app.entity.BaseStock;

public class StockFundTick extends BaseStock {

    /**
     * Tick time read into a long from JSON "Time".
     */
    @SerializedName("Time")
    public long fundTime;
    @SerializedName("PriceNew")
    public double priceNew;
    /**
     * Buy side: one volume field and one amount field per tier, from ExBig down to Small.
     */
    @SerializedName("ExBigBuyVol")
    public double exBigBuyVol;

    @SerializedName("ExBigBuyAmount")
    public double exBigBuyAmount;

    @SerializedName("BigBuyVol")
    public double bigBuyVol;

    @SerializedName("BigBuyAmount")
    public double bigBuyAmount;

    @SerializedName("MidBuyVol")
    public double midBuyVol;

    @SerializedName("MidBuyAmount")
    public double midBuyAmount;

    @SerializedName("SmallBuyVol")
    public double smallBuyVol;

    @SerializedName("SmallBuyAmount")
    public double smallBuyAmount;


    /**
     * Sell side follows the same tier pattern; here the amount is declared before the volume,
     * which has no effect on parsing.
     */
    @SerializedName("ExBigSellAmount")
    public double exBigSellAmount;
    @SerializedName("ExBigSellVol")
    public double exBigSellVol;

    @SerializedName("BigSellVol")
    public double bigSellVol;

    @SerializedName("BigSellAmount")
    public double bigSellAmount;

    @SerializedName("MidSellVol")
    public double midSellVol;

    @SerializedName("MidSellAmount")
    public double midSellAmount;

    @SerializedName("SmallSellVol")
    public double smallSellVol;

    @SerializedName("SmallSellAmount")
    public double smallSellAmount;

    /**
     * Rate and per-transaction statistics for the tick.
     */
    @SerializedName("BuyRate")
    public double buyRate;
    @SerializedName("StocksPerTrans")
    public double stocksPerTrans;
    @SerializedName("AmountPerTrans")
    public double amountPerTrans;
    @SerializedName("TradeTimes")
    public double tradeTimes;
    /**
     * Volumes read from the keys "MnSBuyVol" and "MnSSellVol".
     */
    @SerializedName("MnSBuyVol")
    public double mnSBuyVol;
    @SerializedName("MnSSellVol")
    public double mnSSellVol;
    @SerializedName("BigBuyChange")
    public double bigBuyChange;

    @SerializedName("ExBigChange")
    public double exBigChange;
    @SerializedName("BigChange")
    public double bigChange;

    /**
     * Buy and sell totals across all tiers.
     */
    @SerializedName("AllBuyAmount")
    public double allBuyAmount;

    @SerializedName("AllSellAmount")
    public double allSellAmount;
}
