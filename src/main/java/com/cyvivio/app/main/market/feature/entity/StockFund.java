/*
 * Gson model for one stock's fund-flow figures, built on BaseStock and mapped from capitalized
 * JSON keys. It groups net, buy and sell amounts across four order-size tiers (ExBig, Big, Mid,
 * Small), together with their proportions and total positions. It also carries week, month and
 * year rises. StockFundCell reads the rise values and the Short and Mid codes to draw list
 * columns.
 */
package com.cyvivio.app.main.market.feature.entity;

import com.google.gson.annotations.SerializedName;

import com.cyvivio.app.entity.BaseStock;

public class StockFund extends BaseStock {

    @SerializedName("chooseMaxRate")
    public double chooseMaxRate;
    /**
     * 涨幅
     */
    @SerializedName("RiseRate")
    public double riseRate;
    /**
     * 收盘价
     */
    @SerializedName("Close")
    public double close;

    /**
     * Read from the JSON key "Time" into a long.
     */
    @SerializedName("Time")
    public long fundTime;

    /**
     * Short and Mid arrive as string codes; StockFundCell maps "0" to "3" to a symbol and color,
     * and shows any other value as an empty cell.
     */
    @SerializedName("Short")
    public String iShort;
    @SerializedName("Mid")
    public String mid;

    /**
     * Net amounts for the four order-size tiers, from largest (ExBig) to smallest (Small).
     */
    @SerializedName("ExBigNetAmount")
    public double exBigNetAmount;

    @SerializedName("BigNetAmount")
    public double bigNetAmount;

    @SerializedName("MidNetAmount")
    public double midNetAmount;

    @SerializedName("SmallNetAmount")
    public double smallNetAmount;

    /**
     * Buy and sell amounts per tier, each tier read from its own pair of JSON keys.
     */
    @SerializedName("ExBigBuyAmount")
    public double exBigBuyAmount;

    @SerializedName("ExBigSellAmount")
    public double exBigSellAmount;

    @SerializedName("BigBuyAmount")
    public double bigBuyAmount;

    @SerializedName("BigSellAmount")
    public double bigSellAmount;

    @SerializedName("SmallBuyAmount")
    public double smallBuyAmount;

    @SerializedName("SmallSellAmount")
    public double smallSellAmount;

    @SerializedName("MidSellAmount")
    public double midSellAmount;

    @SerializedName("MidBuyAmount")
    public double midBuyAmount;

    /**
     * The field name and its JSON key must stay spelled exactly as the server sends them for Gson
     * to fill the field.
     */
    @SerializedName("CapticalFlow")
    public double capticalFlow;

    @SerializedName("AllNetAmount")
    public double allNetAmount;

    /**
     * Share of each tier's net amount, one field per tier.
     */
    @SerializedName("ExBigNetAmountProportion")
    public double exBigNetAmountProportion;

    @SerializedName("BigNetAmountProportion")
    public double bigNetAmountProportion;

    @SerializedName("SmallNetAmountProportion")
    public double smallNetAmountProportion;

    @SerializedName("MidNetAmountProportion")
    public double midNetAmountProportion;



    //大单头寸
    @SerializedName("ExBigNetTotalAmount")
    public double exBigNetTotalAmount;
    /**
     * Total net position for the remaining tiers; the ExBig entry sits just above.
     */
    @SerializedName("BigNetTotalAmount")
    public double bigNetTotalAmount;
    @SerializedName("MidNetTotalAmount")
    public double midNetTotalAmount;
    @SerializedName("SmallNetTotalAmount")
    public double smallNetTotalAmount;

    //大单头寸占比
    @SerializedName("ExBigNetTotalAmountProportion")
    public double exBigNetTotalAmountProportion;
    /**
     * Proportions of those total positions, tier by tier.
     */
    @SerializedName("BigNetTotalAmountProportion")
    public double bigNetTotalAmountProportion;
    @SerializedName("MidNetTotalAmountProportion")
    public double midNetTotalAmountProportion;
    @SerializedName("SmallNetTotalAmountProportion")
    public double smallNetTotalAmountProportion;



    //近一周涨幅
    @SerializedName("WeekRise")
    public double weekRise;
    //近一月涨幅
    @SerializedName("MonthRise")
    public double monthRise;
    //近一年涨幅
    @SerializedName("AnnualRise")
    public double annualRise;
    //板块
    @SerializedName("BlockName")
    public String blockName;

    @SerializedName("Name")
    public String name;
}
