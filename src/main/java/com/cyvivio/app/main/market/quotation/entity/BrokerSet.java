/*
 * Carries one broker-queue push for a symbol: buy and sell broker lists with their own counts and
 * validity flags, a size and a time string, and a key built from market and code for the Keyed
 * interface.
 */
package com.cyvivio.app.main.market.quotation.entity;

import app.callback.Keyed;
import com.google.gson.annotations.SerializedName;

import com.cyvivio.app.main.market.quotation.MarketUtils;

import java.util.List;

/**
 * 经纪商订阅推送
 */
public final class BrokerSet implements Keyed {

    public int market;
    public String code;

    public int size;

    public String time;

    @SerializedName("buycount")
    public int buyCount;
    @SerializedName("sellcount")
    public int sellCount;

    @SerializedName("buy")
    public List<BrokerList> buyList;

    @SerializedName("sell")
    public List<BrokerList> sellList;

    @SerializedName("buyvalid")
    public boolean buyValid;

    @SerializedName("sellvalid")
    public boolean sellValid;

    @Override
    public String getKey() {
        return MarketUtils.buildKey(market, code);
    }
}
