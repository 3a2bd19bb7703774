/*
 * Holds the criteria for a quote list query (paging, sort, type, publisher, end date, stock,
 * leverage ratio and six numeric ranges) and turns them into the request JSON with toJson. Scalar
 * settings start from fixed defaults and the stock falls back to MarketIndexStocks.HK_00388. Each
 * range is a low/high pair of doubles where NaN marks an unset bound, and hasAnyFilter and toJson
 * share that rule: a range counts, and is written, only when both bounds are numbers. copyBaseFrom
 * and copyFrom copy two separate groups of fields, and neither copies the stock, paging or sort
 * values.
 */
package com.cyvivio.app.main.market.quotation;

import app.net.JsonBuilder;

import com.cyvivio.app.index.cache.IndexCodec;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 行情牛熊筛选条件
 */
public final class QuoteFilter implements Serializable {

    //基本条件
    /**
     * 类型
     */
    private int type = 5;
    /**
     * 发行商
     */
    private String publisher;
    /**
     * 到期日期
     */
    private int endDate = 1;
    /**
     * 所属股票
     */
    private SimpleStock stock = MarketIndexStocks.HK_00388;

    /**
     * Paging and ordering values are written to the request as beginpos, count, sorttype and desc;
     * subType is stored and readable through getSubType, but toJson does not send it.
     */
    private int beginPos = 0;
    private int count = 20;
    private int sortType = 1;
    private int subType = 2;
    private int desc = 1;

    /**
     * 杠杆比率
     */
    private int leverageRatio = 5;
    /**
     * 行权价
     */
    private double strikePriceLow = Double.NaN;
    /**
     * Every range starts with both bounds NaN, meaning no constraint, and a range with only one
     * numeric bound stays inactive: setStrikePrice(10, Double.NaN) is neither counted by
     * hasAnyFilter nor sent by toJson.
     */
    private double strikePriceHigh = Double.NaN;
    /**
     * 街货量
     */
    private double warrantInMarketPerLow = Double.NaN;
    private double warrantInMarketPerHigh = Double.NaN;
    /**
     * 换股比率
     */
    private double subscriptionRateLow = Double.NaN;
    private double subscriptionRateHigh = Double.NaN;
    /**
     * 溢价
     */
    private double premiumLow = Double.NaN;
    private double premiumHigh = Double.NaN;
    /**
     * 收回价
     */
    private double recyclingLow = Double.NaN;
    private double recyclingHigh = Double.NaN;
    /**
     * 摆幅
     */
    private double amplitudeLow = Double.NaN;
    private double amplitudeHigh = Double.NaN;


    public QuoteFilter() {
    }

    /**
     * A null stock is ignored and the previous one is kept, so the field keeps the value it was
     * given at construction or by an earlier call.
     */
    public void setStock(SimpleStock stock) {
        if (stock != null) {
            this.stock = stock;
        }
    }

    public void setDesc(int desc) {
        this.desc = desc;
    }

    public void setEndDate(int endDate) {
        this.endDate = endDate;
    }

    public void setLeverageRatio(int leverageRatio) {
        this.leverageRatio = leverageRatio;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getRecyclingHigh() {
        return recyclingHigh;
    }

    public double getRecyclingLow() {
        return recyclingLow;
    }

    public int getSubType() {
        return subType;
    }

    public double getStrikePriceHigh() {
        return strikePriceHigh;
    }

    public double getStrikePriceLow() {
        return strikePriceLow;
    }

    public double getSubscriptionRateHigh() {
        return subscriptionRateHigh;
    }

    public double getSubscriptionRateLow() {
        return subscriptionRateLow;
    }

    public double getWarrantInMarketPerHigh() {
        return warrantInMarketPerHigh;
    }

    public double getWarrantInMarketPerLow() {
        return warrantInMarketPerLow;
    }

    /**
     * True when leverageRatio is below its initial value of 5 or any range has both bounds set.
     * For example, leverageRatio 5 with premium (NaN, 20) gives false, while premium (0, 20) gives
     * true. publisher, type, endDate, stock and the paging fields are not considered.
     */
    public boolean hasAnyFilter() {

        return leverageRatio < 5
                || !(Double.isNaN(strikePriceLow) || Double.isNaN(strikePriceHigh))
                || !(Double.isNaN(warrantInMarketPerLow) || Double.isNaN(warrantInMarketPerHigh))
                || !(Double.isNaN(subscriptionRateLow) || Double.isNaN(subscriptionRateHigh))
                || !(Double.isNaN(premiumLow) || Double.isNaN(premiumHigh))
                || !(Double.isNaN(recyclingLow) || Double.isNaN(recyclingHigh))
                || !(Double.isNaN(amplitudeLow) || Double.isNaN(amplitudeHigh));
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setPremium(double premiumLow, double premiumHigh) {
        this.premiumLow = premiumLow;
        this.premiumHigh = premiumHigh;
    }

    public void setRecycling(double recyclingLow, double recyclingHigh) {
        this.recyclingLow = recyclingLow;
        this.recyclingHigh = recyclingHigh;
    }

    /**
     * Both bounds are stored as given, with no check that low is at most high; passing NaN for
     * either bound turns the range off.
     */
    public void setStrikePrice(double strikePriceLow, double strikePriceHigh) {
        this.strikePriceLow = strikePriceLow;
        this.strikePriceHigh = strikePriceHigh;
    }

    public void setSubscriptionRate(double subscriptionRateLow, double subscriptionRateHigh) {
        this.subscriptionRateLow = subscriptionRateLow;
        this.subscriptionRateHigh = subscriptionRateHigh;
    }

    public void setWarrantInMarketPer(double warrantInMarketPerLow, double warrantInMarketPerHigh) {
        this.warrantInMarketPerLow = warrantInMarketPerLow;
        this.warrantInMarketPerHigh = warrantInMarketPerHigh;
    }

    public double getPremiumLow() {
        return premiumLow;
    }

    public void setBeginPos(int beginPos) {
        this.beginPos = beginPos;
    }

    public void setAmplitude(double amplitudeLow, double amplitudeHigh) {
        this.amplitudeLow = amplitudeLow;
        this.amplitudeHigh = amplitudeHigh;
    }

    /**
     * Copies only type, publisher and endDate, the fields copyFrom leaves alone; a null source
     * leaves this filter unchanged.
     */
    public void copyBaseFrom(QuoteFilter other) {
        if (other != null) {
            this.type = other.type;
            this.publisher = other.publisher;
            this.endDate = other.endDate;
        }
    }
    public JSONObject toJson()
    {
        JsonBuilder builder = new JsonBuilder();
        builder.put("market", (stock == null ? MarketIndexStocks.HK_00388 : stock).marketId);
        builder.put("code", (stock == null ? MarketIndexStocks.HK_00388 : stock).code);
        builder.put("beginpos", beginPos);
        builder.put("count", count);
        builder.put("sorttype", sortType);
        builder.put("desc",desc);
        builder.put("type",type);
        builder.put("enddate",endDate);
        // The publisher passes through IndexCodec before it goes into the JSON, while every other
        // value is put in as it is.
        builder.put("publisher", IndexCodec.INSTANCE.encode(publisher));

        // leverageratio is always sent, even at its initial value, while each range below is added
        // only when both of its bounds are set.
        builder.put("leverageratio",leverageRatio);

        putRange(builder,strikePriceLow,strikePriceHigh,"strikeprice");
        putRange(builder,warrantInMarketPerLow,warrantInMarketPerHigh,"warrantinmarketper");
        putRange(builder,subscriptionRateLow,subscriptionRateHigh,"subscriptionrate");
        putRange(builder,premiumLow,premiumHigh,"premium");
        putRange(builder,recyclingLow,recyclingHigh,"recycling");
        // The amplitude range goes out under the key amplitudeexplicate, so the JSON key differs
        // from the field name.
        putRange(builder,amplitudeLow,amplitudeHigh,"amplitudeexplicate");

        return builder.getJson();
    }

    /**
     * Writes a nested object with low and high under the key only when both bounds are numbers.
     * For example, premium (1.5, 3.0) becomes "premium":{"low":1.5,"high":3.0}, and a NaN on
     * either side leaves the key out.
     */
    private void putRange(JsonBuilder builder, double low, double high, String key) {
        if (!Double.isNaN(low) && !Double.isNaN(high)) {
            JsonBuilder rangeBuilder = new JsonBuilder();
            rangeBuilder.put("low",low);
            rangeBuilder.put("high",high);
            builder.put(key,rangeBuilder.getJson());
        }
    }

    public int getDesc() {
        return desc;
    }

    public int getLeverageRatio() {
        return leverageRatio;
    }

    public double getPremiumHigh() {
        return premiumHigh;
    }

    /**
     * Copies leverageRatio and all twelve range bounds, leaving type, publisher, endDate, stock,
     * paging and sort untouched; a null source is ignored.
     */
    public void copyFrom(QuoteFilter data) {
        if (data != null) {
            leverageRatio = data.leverageRatio;
            strikePriceLow = data.strikePriceLow;
            strikePriceHigh = data.strikePriceHigh;
            warrantInMarketPerLow = data.warrantInMarketPerLow;
            warrantInMarketPerHigh = data.warrantInMarketPerHigh;
            subscriptionRateLow = data.subscriptionRateLow;
            subscriptionRateHigh = data.subscriptionRateHigh;
            premiumLow = data.premiumLow;
            premiumHigh = data.premiumHigh;
            recyclingLow = data.recyclingLow;
            recyclingHigh = data.recyclingHigh;
            amplitudeLow = data.amplitudeLow;
            amplitudeHigh = data.amplitudeHigh;
        }
    }

    public double getAmplitudeLow() {
        return amplitudeLow;
    }

    public double getAmplitudeHigh() {
        return amplitudeHigh;
    }
}
