/*
 * Carries a batch of candle bars for one symbol along with the server time, the time of the last
 * old-format entry, the kline type and a weight; getKey combines market and code through
 * MarketUtils.buildKey.
 */
package com.cyvivio.app.main.market.quotation.entity;

import app.callback.Keyed;
import com.google.gson.annotations.SerializedName;

import com.cyvivio.app.main.market.chart.widget.layer.CandleSeries;
import com.cyvivio.app.main.market.quotation.MarketUtils;

import java.io.Serializable;
import java.util.List;

public class KlineDataSet implements Serializable, Keyed {

    //服务器时间
    public String serverTime;
    //K线数据
    public List<CandleSeries.KlineBar> klines;
    //服务器数据的旧格式的时间
    @SerializedName("lastoldtime")
    public String lastOldTime;
    @SerializedName("weight")
    public int weight;

    @SerializedName("market")
    public int market;
    @SerializedName("code")
    public String code;

    @SerializedName("klinetype")
    public int klineType;

    @Override
    public String getKey() {
        return MarketUtils.buildKey(market, code);
    }
}
