/*
 * Describes one futures sub-market read from JSON, with simplified and traditional names, a trade
 * code, a pinyin-initials field and the id of its parent market.
 */
package com.cyvivio.app.main.market.quotation.entity;

import app.callback.Keyed;
import com.google.gson.annotations.SerializedName;

import com.cyvivio.app.main.market.quotation.MarketUtils;

/**
 * 期货子市场的信息
 */

public class FuturesSubMarket implements Keyed {

    //子市场id
    @SerializedName("submarketid")
    public int marketId;
    @SerializedName("submarketname")
    public String name;
    @SerializedName("submarkettname")
    public String tName;
    //子市场下的代码
    @SerializedName("tradecode")
    public String code;
    //拼音首字母
    @SerializedName("py")
    public String py;

    /**
     * 子市场对应父市场
     */
    @SerializedName("market")
    public int parentMarketId;

    /**
     * The key pairs the sub-market id, not parentMarketId, with the trade code, so two sub-markets
     * under one parent get different keys.
     */
    @Override
    public String getKey() {
        return MarketUtils.buildKey(marketId, code);
    }
}
