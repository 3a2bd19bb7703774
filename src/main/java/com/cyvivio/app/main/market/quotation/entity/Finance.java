/*
 * Holds a symbol's financial and warrant-related figures as read from JSON, one double per metric,
 * identified by market id and code through getKey. Most metrics start as NaN, so a value the
 * server omits stays distinct from a real zero; the warrant block from subscriptionRate to
 * amplitudeExplicate and pe start at 0 instead. showUnit and currencyCode carry the unit and
 * currency that go with the figures. pe alone is private and is reached through getPe and setPe.
 */
package com.cyvivio.app.main.market.quotation.entity;

import app.callback.Keyed;
import com.google.gson.annotations.SerializedName;

import com.cyvivio.app.main.market.quotation.MarketUtils;

import java.io.Serializable;

/**
 * Serializable lets an instance be written whole with Java serialization, and Keyed exposes the
 * market-and-code key through getKey.
 */
public class Finance implements Serializable, Keyed {

    /**
     * Filled from the JSON key market; together with code it forms the key returned by getKey.
     */
    @SerializedName("market")
    public int marketId;
    @SerializedName("code")
    public String code;

    /**
     * 单位
     */
    @SerializedName("showunit")
    public String showUnit;
    /**
     * 报告日期
     */
    @SerializedName("reportdate")
    public String reportDate;
    /**
     * 货币单位
     */
    @SerializedName("currencycode")
    public String currencyCode;

    /**
     * 纾缓比率(%)
     */
    @SerializedName("subscriptionrate")
    public double subscriptionRate;
    /**
     * 可换股市场(百万)
     */
    @SerializedName("warrantinmarket")
    public double warrantInMarket;
    /**
     * 可换股市占率
     */
    @SerializedName("warrantinmarketper")
    public double warrantInMarketPer;
    /**
     * 杠杆
     */
    @SerializedName("leverageratio")
    public double leverageRatio;
    /**
     * 实际杠杆
     */
    @SerializedName("levertrue")
    public double levertrue;
    /**
     * 溢价
     */
    @SerializedName("premium")
    public double premium;

    /**
     * 德尔塔
     */
    @SerializedName("delta")
    public double delta;
    /**
     * 内外比例
     */
    @SerializedName("inout")
    public double inout;
    /**
     * 回收价
     */
    @SerializedName("recycling")
    public double recycling;
    /**
     * 距离回收价
     */
    @SerializedName("recyclingdiff")
    public double recyclingDiff;
    /**
     * 振幅解释
     */
    @SerializedName("amplitudeexplicate")
    public double amplitudeExplicate;

    /**
     * 所属指数
     */
    @SerializedName("indexname")
    public String indexName;

    /**
     * 所属指数权重
     */
    @SerializedName("indexweight")
    public double indexWeight = Double.NaN;
    /**
     * 指数标普
     */
    @SerializedName("indexsp")
    public double indexSp = Double.NaN;
    /**
     * 市值
     */
    @SerializedName("marketcap")
    public double marketCap = Double.NaN;
    /**
     * 总股本
     */
    @SerializedName("allcapital")
    public double allCapital = Double.NaN;
    /**
     * 流通股本
     */
    @SerializedName("circcapital")
    public double circCapital = Double.NaN;
    /**
     * 总资产
     */
    @SerializedName("allasset")
    public double allAsset = Double.NaN;
    /**
     * 流通负债
     */
    @SerializedName("flowdebt")
    public double flowDebt = Double.NaN;
    /**
     * 每股公积金
     */
    @SerializedName("perfund")
    public double perFund = Double.NaN;
    /**
     * 经营利润
     */
    @SerializedName("businessprofit")
    public double businessProfit = Double.NaN;
    /**
     * 每股未分利润
     */
    @SerializedName("pernodistribute")
    public double pernoDistribute = Double.NaN;
    /**
     * 每股收益
     */
    @SerializedName("perincome")
    public double perIncome = Double.NaN;
    /**
     * 每股净资产
     */
    @SerializedName("perpureasset")
    public double perPureAsset = Double.NaN;
    /**
     * 分红派息率(%)
     */
    @SerializedName("dorrightrate")
    public double dorRightRate = Double.NaN;
    /**
     * 净资产回报率(%)
     */
    @SerializedName("chperpureasset")
    public double chgPerPureAsset = Double.NaN;
    /**
     * 季度收益(%)
     */
    @SerializedName("incomeseason")
    public double incomeSeason = Double.NaN;
    /**
     * 52周股息收益率(%)
     */
    @SerializedName("yearyield")
    public double yearYield = Double.NaN;
    //每股分派
    @SerializedName("dividendps")
    public double dividendps = Double.NaN;
    /**
     * 52周最高
     */
    @SerializedName("yearhigh")
    public double yearHigh = Double.NaN;
    /**
     * 52周最低
     */
    @SerializedName("yearlow")
    public double yearLow = Double.NaN;
    /**
     * 52周最高(复权)
     */
    @SerializedName("week52high")
    public double week52High = Double.NaN;
    /**
     * 52周最低(复权)
     */
    @SerializedName("week52low")
    public double week52Low = Double.NaN;
    /**
     * 一年股价变化
     */
    @SerializedName("yearpricechange")
    public double yearPriceChange = Double.NaN;
    /**
     * 一年涨幅
     */
    @SerializedName("yearmarketchange")
    public double yearMarketChange = Double.NaN;
    /**
     * 一个月交易股数
     */
    @SerializedName("avgvolume")
    public double avgvolume = Double.NaN;
    /**
     * 一个月成交金额
     */
    @SerializedName("avgturnover")
    public double avgTurnover = Double.NaN;
    /**
     * 10日平均价格
     */
    @SerializedName("ma10")
    public double ma10 = Double.NaN;
    /**
     * 20日平均价格
     */
    @SerializedName("ma20")
    public double ma20 = Double.NaN;
    /**
     * 50日平均价格
     */
    @SerializedName("ma50")
    public double ma50 = Double.NaN;
    /**
     * 90日平均价格
     */
    @SerializedName("ma90")
    public double ma90 = Double.NaN;
    /**
     * 250日平均价格
     */
    @SerializedName("ma250")
    public double ma250 = Double.NaN;
    /**
     * RSI10
     */
    @SerializedName("rsi10")
    public double rsi10 = Double.NaN;
    /**
     * 震荡指数
     */
    @SerializedName("osc10")
    public double osc10 = Double.NaN;
    /**
     * 前一日市盈率
     */
    @SerializedName("lastpe")
    public double lastPE = Double.NaN;
    /**
     * 股价与资产比
     */
    @SerializedName("lastprice2pa")
    public double lastPrice2Pa = Double.NaN;
    /**
     * 股价与现金比
     */
    @SerializedName("lastprice2cashps")
    public double lastPrice2CashPs = Double.NaN;
    /**
     * 股价与债务比
     */
    @SerializedName("lastprice2debtps")
    public double lastPrice2DebtPs = Double.NaN;
    /**
     * 以往每股盈利增长
     */
    @SerializedName("lastepsgrowth")
    public double lastEpsGrowth = Double.NaN;
    /**
     * 每股现金
     */
    @SerializedName("cashps")
    public double cashPs = Double.NaN;
    /**
     * 每股债务
     */
    @SerializedName("debtps")
    public double debtPs = Double.NaN;
    /**
     * 每股经营现金流量
     */
    @SerializedName("cashflowps")
    public double cashFlowPs = Double.NaN;
    /**
     * 周转率(%)
     */
    @SerializedName("turnover")
    public double turnover = Double.NaN;
    /**
     * 除税前业务利润
     */
    @SerializedName("pecialitem")
    public double pecialItem = Double.NaN;
    /**
     * 除税前权利与特殊项目
     */
    @SerializedName("profitbeforetax")
    public double profitBeforeTax = Double.NaN;
    /**
     * 税
     */
    @SerializedName("tax")
    public double tax = Double.NaN;
    /**
     * 股东应占溢利
     */
    @SerializedName("shareholdertoprofit")
    public double shareHolderToProfit = Double.NaN;
    /**
     * 折旧及摊销
     */
    @SerializedName("depreciation")
    public double depreciation = Double.NaN;
    /**
     * 固定资产
     */
    @SerializedName("fixasset")
    public double fixAsset = Double.NaN;
    /**
     * 于联营公司权益/于合营公司权益
     */
    @SerializedName("invest")
    public double invest = Double.NaN;
    /**
     * 流动资产
     */
    @SerializedName("currentasset")
    public double currentAsset = Double.NaN;
    /**
     * 现金及等价物
     */
    @SerializedName("cash")
    public double cash = Double.NaN;
    /**
     * 存货
     */
    @SerializedName("inventory")
    public double inventory = Double.NaN;

    /**
     * 短期债务
     */
    @SerializedName("shortdebt")
    public double shortDebt = Double.NaN;
    /**
     * 长期债务
     */
    @SerializedName("longdebt")
    public double longDebt = Double.NaN;
    /**
     * 股东权益
     */
    @SerializedName("shareholderequity")
    public double shareHolderEquity = Double.NaN;
    /**
     * 流动比率
     */
    @SerializedName("currentratio")
    public double currentRatio = Double.NaN;
    /**
     * 速动比率
     */
    @SerializedName("quickratio")
    public double quickRatio = Double.NaN;
    /**
     * 长期债务率(%)
     */
    @SerializedName("longdebt2equity")
    public double longDebt2Equity = Double.NaN;
    /**
     * 总负债/股东权益(%)
     */
    @SerializedName("alldebt2equity")
    public double allDebt2Equity = Double.NaN;
    /**
     * 总负债/已运用资本(%)
     */
    @SerializedName("alldebt2capex")
    public double allDebt2CapEx = Double.NaN;
    /**
     * 净负债股权(%)
     */
    @SerializedName("netdebt2equity")
    public double fNetDebt2Equity = Double.NaN;
    /**
     * 股本回报(%)
     */
    @SerializedName("returnonequity")
    public double returnOnEquity = Double.NaN;
    /**
     * 资产回报(%)
     */
    @SerializedName("returnontotalasset")
    public double returnOnTotalAsset = Double.NaN;
    /**
     * 营运边际(%)
     */
    @SerializedName("operatingmargin")
    public double operatingMargin = Double.NaN;
    /**
     * 利润率(%)
     */
    @SerializedName("profitmargin")
    public double profitMargin = Double.NaN;
    /**
     * 存货周转率
     */
    @SerializedName("inventoryturnoverrate")
    public double inventoryTurnoverRate = Double.NaN;

    /**
     * Has no description, unlike the fields above it; like them it starts as NaN, so it reads NaN
     * when the JSON lacks dividendpayoutratio.
     */
    @SerializedName("dividendpayoutratio")
    public double fDividendPayoutRatio = Double.NaN;

    private double pe;

    /**
     * Gson builds objects through a no-arg constructor when one exists, which runs the field
     * initializers; without this one Gson would allocate the object without running them, and
     * every NaN default would read as 0. The warrant fields have no initializer and read 0 when
     * absent either way.
     */
    public Finance() {}

    /**
     * Sets only the identity; every metric keeps its default, NaN for most and 0 for the warrant
     * fields and pe, until something assigns it.
     */
    public Finance(int marketId, String code) {
        this.marketId = marketId;
        this.code = code;
    }

    /**
     * Nothing in this class computes pe, so this returns whatever setPe last stored, or 0 before
     * any call.
     */
    public double getPe() {
        return pe;
    }

    public void setPe(double pe) {
        this.pe = pe;
    }

    /**
     * Built from marketId and code on each call, so changing either field changes the key.
     */
    @Override
    public String getKey() {
        return MarketUtils.buildKey(marketId, code);
    }
}
