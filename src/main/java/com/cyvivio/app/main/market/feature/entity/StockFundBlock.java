/*
 * Gson model for a block's (sector's) fund-flow figures, keyed by market and code through Keyed.
 * It holds net volumes and amounts, buy and sell amounts per order-size tier, turnover changes and
 * per-trade statistics. Two converters copy parts of it: toBigOrderRanking builds a ranking entry,
 * and toBigOrderStatistics builds a buy and sell statistics model.
 */
package com.cyvivio.app.main.market.feature.entity;

import app.callback.Keyed;
import com.google.gson.annotations.SerializedName;

import com.cyvivio.app.main.market.quotation.MarketUtils;

public class StockFundBlock implements Keyed{

    @SerializedName("Market")
    public int maket;
    @SerializedName("Code")
    public String code;

    @SerializedName("Name")
    public String name;
    @SerializedName("Now")
    public double price;

    @SerializedName("BigNetVol")
    public double bigNetVol;
    @SerializedName("BigChange")
    public double bigChange;
    @SerializedName("ExBigNetVol")
    public double exBigNetVol;
    @SerializedName("MidNetVol")
    public double midNetVol;
    @SerializedName("SmallNetVol")
    public double smallNetVol;

    @SerializedName("ExBigChange")
    public double exBigChange;

    /**
     * Total buy and sell amounts, which become the buy and sell totals in toBigOrderStatistics.
     */
    @SerializedName("TotalBuyAmount")
    public double totalBuyAmount;
    @SerializedName("TotalSellAmount")
    public double totalSellAmount;

    @SerializedName("ExBigNetAmount")
    public double exBigNetAmount;
    @SerializedName("BigNetAmount")
    public double bigNetAmount;

    @SerializedName("MidNetAmount")
    public double midNetAmount;
    @SerializedName("SmallNetAmount")
    public double smallNetAmount;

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
     * Rate and per-trade figures that neither converter copies.
     */
    @SerializedName("BuyRate")
    public double buyRate;
    @SerializedName("StockPerTrade")
    public double stockPerTrade;
    @SerializedName("AmountPerTrade")
    public double amountPerTrade;
    @SerializedName("TradeCounts")
    public double tradeCounts;

    @SerializedName("Time")
    public long fundTime;

    @Override
    public String getKey() {
        return MarketUtils.buildMarketKey(maket, code);
    }

    /**
     * 转换大单排行模型
     * @param type      大单排行榜的类型
     * @return          转换之后的模型了
     */
    public BigOrderRanking toBigOrderRanking(int type) {
        // Sets name, code and market directly, then passes itself and the same type to
        // BigOrderRanking.copy to fill the remaining values.
        BigOrderRanking ranking = new BigOrderRanking(type);
        ranking.name = name;
        ranking.code = code;
        ranking.marketId = maket;
        ranking.copy(this, type);
        return ranking;
    }

    /**
     * 转换为大单统计模型
     */
    public BigOrderStatistics toBigOrderStatistics(){
        // Carries over both totals, per-tier buy and sell amounts, the ExBig net volume and
        // amount, the other tiers' net amounts and the ExBig and Big changes, plus identity and
        // price. Big, Mid and Small net volumes and the per-trade fields are left out.
        BigOrderStatistics bigOrderStatistics = new BigOrderStatistics();
        bigOrderStatistics.buyTotalAmount = totalBuyAmount;
        bigOrderStatistics.sellTotalAmount = totalSellAmount;
        bigOrderStatistics.exBigBuyAmount = exBigBuyAmount;
        bigOrderStatistics.bigBuyAmount = bigBuyAmount;
        bigOrderStatistics.midBuyAmount = midBuyAmount;
        bigOrderStatistics.smallBuyAmount = smallBuyAmount;

        bigOrderStatistics.exBigSellAmount = exBigSellAmount;
        bigOrderStatistics.bigSellAmount = bigSellAmount;
        bigOrderStatistics.midSellAmount = midSellAmount;
        bigOrderStatistics.smallSellAmount = smallSellAmount;

        // ExBig net values map to the super fields, and the ExBig and Big changes map to superHsl
        // and bigHsl.
        bigOrderStatistics.superVolume = exBigNetVol;
        bigOrderStatistics.superAmount = exBigNetAmount;

        bigOrderStatistics.bigAmount = bigNetAmount;
        bigOrderStatistics.middleAmount = midNetAmount;
        bigOrderStatistics.smallAmount = smallNetAmount;

        bigOrderStatistics.superHsl = exBigChange;
        bigOrderStatistics.bigHsl = bigChange;

        fundTime = fundTime;
        // Identity and price go last; with them the statistics model can be shown without the
        // source block.
        bigOrderStatistics.market = maket;
        bigOrderStatistics.code = code;
        bigOrderStatistics.name = name;
        bigOrderStatistics.price = price;
        return bigOrderStatistics;
    }
}
