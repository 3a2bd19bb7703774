/*
 * Extends Symbol with option figures read from JSON: two open-interest values, best buy and sell
 * prices, an instrument code and a currency; the figures start as NaN, so values the server omits
 * are not read as 0.
 */
package com.cyvivio.app.main.market.quotation.entity;

import com.google.gson.annotations.SerializedName;

public class Option extends Symbol {
    /**
     * 持仓量
     */
    @SerializedName("netoi")
    public double netoi = Double.NaN;

    /**
     * 未平仓合约
     */
    @SerializedName("grossoi")
    public double grossoi = Double.NaN;

    /**
     * 最优买入价格
     */
    @SerializedName("bestbuyprice")
    public double bestBuyPrice = Double.NaN;
    /**
     * 最优卖出价格
     */
    @SerializedName("bestsellprice")
    public double bestSellPrice = Double.NaN;


    @SerializedName("instrumentcode")
    public int instrumentCode;
    @SerializedName("currencycode")
    public String currencyCode;


    /**
     * Returns the inherited dec field as it is.
     */
    @Override
    public int getDec() {
        return dec;
    }
}
