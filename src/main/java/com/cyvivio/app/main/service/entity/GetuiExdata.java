/*
 * Holds the extra data of a push message, filled by Gson from JSON and Serializable as a whole.
 * The keys "c", "m", "code", "marketId", "name" and "price" map onto fields with different names,
 * and the other fields use their own names as keys.
 */
package com.cyvivio.app.main.service.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class GetuiExdata implements Serializable {
    public int indexType;
    public int yjType;
    public int klineType;
    public long id;

    public long time;

    /**
     * The key "c" fills code while the key "code" fills stockCode, so these are two separate
     * values with different JSON keys.
     */
    @SerializedName(value = "c")
    public String code;

    @SerializedName(value = "m")
    public int market;

    /**
     * 股票代码
     */
    @SerializedName(value = "code")
    public String stockCode;

    /**
     * 股票市场
     */
    @SerializedName(value = "marketId")
    public int stockMarket;

    /**
     * 股票名称
     */
    @SerializedName(value = "name")
    public String name;

    /**
     * 股票价格
     */
    @SerializedName(value = "price")
    public double price;

    /**
     * 行情时间
     */
    public long quoteTime;

    public long kLineTime;

    /**
     * app跳转的url
     */
    public String infoURLApp;
}
