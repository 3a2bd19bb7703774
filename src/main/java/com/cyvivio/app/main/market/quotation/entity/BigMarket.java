/*
 * Describes one top-level market read from JSON, mapping the server's marketCode, marketName,
 * twMarketName, orderNo and type keys onto shorter field names.
 */
package com.cyvivio.app.main.market.quotation.entity;

import com.google.gson.annotations.SerializedName;

public class BigMarket {
    /**
     * 大市场代码
     */
    @SerializedName("marketCode")
    public String code;
    /**
     * 大市场简体名
     */
    @SerializedName("marketName")
    public String name;
    /**
     * 大市场繁体名
     */
    @SerializedName("twMarketName")
    public String twname;
    /**
     * 大市场排序号
     */
    @SerializedName("orderNo")
    public int order;
    /**
     * 大市场的Type值
     */
    @SerializedName("type")
    public int type;
}
