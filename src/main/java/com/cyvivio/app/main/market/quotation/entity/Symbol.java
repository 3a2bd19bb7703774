/*
 * Holds one instrument's quote as Gson reads it: identity and names, prices, volumes, up to ten
 * bid and ask levels of price, volume and broker, and auction imbalance data. Numeric market
 * fields start as NaN and broker ids as -1, and these mean "no value" throughout. copyPush merges
 * a push only where the push has a value, clean resets fields to these defaults, and the getters
 * format, colour or sum the levels from them. Static data arrives through copy(Symbol),
 * copySymbolDetail or copyOnly, and pushes through copyPush. Finance and warrant data attach only
 * when both market and code match; up/down counts need only the market to match.
 */
package com.cyvivio.app.main.market.quotation.entity;

import android.content.Context;
import android.text.TextUtils;

import app.util.UiUtil;
import app.callback.Keyed;
import app.util2.RatioUtils;
import com.google.gson.annotations.SerializedName;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.MarketCache;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.SimpleStock;

import dz.astock.shiji.R;

import java.io.Serializable;

/**
 * description: 股票实体类
 * <p>
 * 股票的详细信息，包括最新价，最高，最低，买卖盘，等
 * <p>
 */
public class Symbol implements Serializable, Keyed {

    /**
     * Trade code, copied by copy(Symbol), copySymbolDetail and copyOnly and set to null by clean;
     * getKey does not use it, so it does not count toward identity.
     */
    @SerializedName("tradecode")
    public String tradeCode;

    /**
     * 市场代码
     */
    @SerializedName("market")
    public int market;

    /**
     * 股票代码
     */
    @SerializedName("code")
    public String code;

    /**
     * 商品代码
     */
    @SerializedName("commoditycode")
    public String commodityCode;

    /**
     * 股票名称
     */
    @SerializedName("name")
    public String name;

    /**
     * Short name. copy(Symbol) and copySymbolDetail replace it even when the source's value is
     * null, and clean sets it to null.
     */
    @SerializedName("shortname")
    public String shortName;

    /**
     * 股票英文名称
     */
    @SerializedName("enname")
    public String enName;

    /**
     * Short English name, paired with enName. It is copied and cleared at the same points as the
     * other name fields.
     */
    @SerializedName("ensname")
    public String ensName;

    /**
     * 股票繁体名称
     */
    @SerializedName("twname")
    public String twName;

    /**
     * Short traditional-Chinese name, paired with twName. It follows the same copy and clean rules
     * as the other names.
     */
    @SerializedName("twsname")
    public String twsName;

    /**
     * 数据精度
     */
    @SerializedName("dec")
    public int dec;

    /**
     * Read from the JSON key "expiredate". clean sets it to null; none of the copy methods shown
     * here write it.
     */
    @SerializedName("expiredate")
    public String endDate;

    /**
     * Spread table code, filled only by deserialization and set to null by clean.
     */
    @SerializedName("spreadtablecode")
    public String spreadTableCode;

    /**
     * Flag word read from the JSON key "symflag". No method here reads it, and clean leaves it as
     * it was.
     */
    @SerializedName("symflag")
    public long systemFlag;

    /**
     * 股票当前时间
     */
    @SerializedName("time")
    public String time;

    /**
     * 股票服务器时间
     */
    public String serverTime;

    /**
     * Millisecond part of the quote time, filled only by deserialization. clean leaves it as it
     * was.
     */
    @SerializedName("millisecond")
    public long millisecond;

    /******************************
     * 行情数据
     *******************************/

    /**
     * 股票价格（最新成交价）
     */
    @SerializedName("now")
    public double price = Double.NaN;

    // 今开
    @SerializedName("open")
    public double open = Double.NaN;

    /**
     * Gson creates objects through the no-argument constructor, so a JSON key that is absent keeps
     * this NaN default; the NaN is what copyPush and formatVolume treat as missing. The close
     * price is merged by copyPush, but getChange and getColor measure change against lastClose or
     * lastSettle, never against this field.
     */
    @SerializedName("close")
    public double close = Double.NaN;
    // 最高
    @SerializedName("high")
    public double high = Double.NaN;
    // 最低
    @SerializedName("low")
    public double low = Double.NaN;

    // 全日均价
    @SerializedName("avg")
    public double average = Double.NaN;

    // 昨收
    @SerializedName("lastclose")
    public double lastClose = Double.NaN;

    // 昨结
    @SerializedName("lastsettle")
    public double lastSettle = Double.NaN;

    // 结算
    @SerializedName("settle")
    public double settle = Double.NaN;

    /**
     * 今日成交总量（包含买卖）
     */
    @SerializedName("curvolume")
    public double currVolume = Double.NaN;

    // 当日总成交手数
    @SerializedName("volume")
    public double volume = Double.NaN;

    /**
     * 成交金额
     */
    @SerializedName("amount")
    public double amount = Double.NaN;
    /**
     * 量比
     */
    @SerializedName("volumerate")
    public double volumeRate = Double.NaN;

    /**
     * 内盘
     */
    @SerializedName("buyvolume")
    public double buyVolume = Double.NaN;
    /**
     * 外盘
     */
    @SerializedName("sellvolume")
    public double sellVolume = Double.NaN;

    /**
     * 市盈
     */
    @SerializedName("pe")
    public double pe = Double.NaN;
    /**
     * 换手率
     */
    @SerializedName("traderate")
    public double tradeRate = Double.NaN;

    /**
     * Read only from JSON. copyPush does not merge it and clean does not reset it, so it keeps its
     * last deserialized value.
     */
    @SerializedName("moneyin")
    public double moneyIn = Double.NaN;

    /**
     * Merged by copyPush when the push has a value, and reset to NaN by clean.
     */
    @SerializedName("riserate")
    public double riseRate = Double.NaN;

    /**
     * Merged by copyPush when the push has a value, and reset to NaN by clean.
     */
    @SerializedName("sellamount")
    public double sellAmount = Double.NaN;

    // 上日持仓量
    @SerializedName("lasthold")
    public double lastHold = Double.NaN;

    // 本次持仓量
    @SerializedName("curhold")
    public double curHold = Double.NaN;

    // 当天持仓量
    @SerializedName("hold")
    public double hold = Double.NaN;

    // 上涨停版的价格
    @SerializedName("riselimit")
    public double riseLimit = Double.NaN;

    // 下跌停板的价格
    @SerializedName("falllimit")
    public double fallLimit = Double.NaN;

    // 期权合约的执行价
    @SerializedName("strikeprice")
    public double strikePrice = Double.NaN;

    // 买1价
    @SerializedName("buyprice0")
    public double buyPrice0 = Double.NaN;

    // 买2价
    @SerializedName("buyprice1")
    public double buyPrice1 = Double.NaN;

    // 买3价
    @SerializedName("buyprice2")
    public double buyPrice2 = Double.NaN;

    // 买4价
    @SerializedName("buyprice3")
    public double buyPrice3 = Double.NaN;

    // 买5价
    @SerializedName("buyprice4")
    public double buyPrice4 = Double.NaN;
    /**
     * Levels 6 to 10 (index 5 to 9) add to the bid totals only when MarketUtils.isTenLevelMarket
     * is true for this market. Index 8 and 9 also give the tick size in getMinChangePrice.
     */
    @SerializedName("buyprice5")
    public double buyPrice5 = Double.NaN;
    @SerializedName("buyprice6")
    public double buyPrice6 = Double.NaN;
    @SerializedName("buyprice7")
    public double buyPrice7 = Double.NaN;
    @SerializedName("buyprice8")
    public double buyPrice8 = Double.NaN;
    @SerializedName("buyprice9")
    public double buyPrice9 = Double.NaN;


    // 买1量
    @SerializedName("buyvol0")
    public double buyVolume0 = Double.NaN;

    // 买2量
    @SerializedName("buyvol1")
    public double buyVolume1 = Double.NaN;

    // 买3量
    @SerializedName("buyvol2")
    public double buyVolume2 = Double.NaN;

    // 买4量
    @SerializedName("buyvol3")
    public double buyVolume3 = Double.NaN;

    // 买5量
    @SerializedName("buyvol4")
    public double buyVolume4 = Double.NaN;
    /**
     * Bid volumes at index 5 to 9 are counted by getFiveBuyVolume only for ten-level markets, but
     * getVolume and getBuyVolumes always return all ten.
     */
    @SerializedName("buyvol5")
    public double buyVolume5 = Double.NaN;
    @SerializedName("buyvol6")
    public double buyVolume6 = Double.NaN;
    @SerializedName("buyvol7")
    public double buyVolume7 = Double.NaN;
    @SerializedName("buyvol8")
    public double buyVolume8 = Double.NaN;
    @SerializedName("buyvol9")
    public double buyVolume9 = Double.NaN;

    // 买1券商
    @SerializedName("buybroker0")
    public long buyBroker0 = -1;
    /**
     * 买二券商
     */
    @SerializedName("buybroker1")
    public long buyBroker1 = -1;
    /**
     * -1 means no broker. checkValue(long) treats any negative push value as missing, so a pushed
     * 0 is accepted as a real id.
     */
    @SerializedName("buybroker2")
    public long buyBroker2 = -1;
    @SerializedName("buybroker3")
    public long buyBroker3 = -1;
    @SerializedName("buybroker4")
    public long buyBroker4 = -1;
    @SerializedName("buybroker5")
    public long buyBroker5 = -1;
    @SerializedName("buybroker6")
    public long buyBroker6 = -1;
    @SerializedName("buybroker7")
    public long buyBroker7 = -1;
    @SerializedName("buybroker8")
    public long buyBroker8 = -1;
    @SerializedName("buybroker9")
    public long buyBroker9 = -1;

    // 卖1价
    @SerializedName("sellprice0")
    public double sellPrice0 = Double.NaN;

    // 卖2价
    @SerializedName("sellprice1")
    public double sellPrice1 = Double.NaN;

    // 卖3价
    @SerializedName("sellprice2")
    public double sellPrice2 = Double.NaN;

    // 卖4价
    @SerializedName("sellprice3")
    public double sellPrice3 = Double.NaN;

    // 卖5价
    @SerializedName("sellprice4")
    public double sellPrice4 = Double.NaN;
    /**
     * The ask side keeps the same ten-level layout as the bid side. Index 5 to 9 feed
     * getSellPrices and getSellColors whatever the market's level count.
     */
    @SerializedName("sellprice5")
    public double sellPrice5 = Double.NaN;
    @SerializedName("sellprice6")
    public double sellPrice6 = Double.NaN;
    @SerializedName("sellprice7")
    public double sellPrice7 = Double.NaN;
    @SerializedName("sellprice8")
    public double sellPrice8 = Double.NaN;
    @SerializedName("sellprice9")
    public double sellPrice9 = Double.NaN;

    // 卖1量
    @SerializedName("sellvol0")
    public double sellVolume0 = Double.NaN;

    // 卖2量
    @SerializedName("sellvol1")
    public double sellVolume1 = Double.NaN;

    // 卖3量
    @SerializedName("sellvol2")
    public double sellVolume2 = Double.NaN;

    // 卖4量
    @SerializedName("sellvol3")
    public double sellVolume3 = Double.NaN;

    // 卖5量
    @SerializedName("sellvol4")
    public double sellVolume4 = Double.NaN;
    /**
     * Counted in getFiveSellVolume only for ten-level markets. getVolume and getSellVolumes always
     * return all ten levels.
     */
    @SerializedName("sellvol5")
    public double sellVolume5 = Double.NaN;
    @SerializedName("sellvol6")
    public double sellVolume6 = Double.NaN;
    @SerializedName("sellvol7")
    public double sellVolume7 = Double.NaN;
    @SerializedName("sellvol8")
    public double sellVolume8 = Double.NaN;
    @SerializedName("sellvol9")
    public double sellVolume9 = Double.NaN;

    // 卖1券商
    @SerializedName("sellbroker0")
    public long sellBroker0 = -1;
    /**
     * 卖二券商
     */
    @SerializedName("sellbroker1")
    public long sellBroker1 = -1;
    /**
     * Ask broker ids use the same -1 "no broker" default as the bid side. Negative pushed values
     * never replace a stored id.
     */
    @SerializedName("sellbroker2")
    public long sellBroker2 = -1;
    @SerializedName("sellbroker3")
    public long sellBroker3 = -1;
    @SerializedName("sellbroker4")
    public long sellBroker4 = -1;
    @SerializedName("sellbroker5")
    public long sellBroker5 = -1;
    @SerializedName("sellbroker6")
    public long sellBroker6 = -1;
    @SerializedName("sellbroker7")
    public long sellBroker7 = -1;
    @SerializedName("sellbroker8")
    public long sellBroker8 = -1;
    @SerializedName("sellbroker9")
    public long sellBroker9 = -1;

    /**
     * 交易手数
     */
    @SerializedName("lotsize")
    public long lotSize;

    /**
     * Filled only by deserialization. No copy or clean method here writes it.
     */
    @SerializedName("incomeseason")
    public int incomeSeason;

    // 参考价
    @SerializedName("referenceprice")
    public double referencePrice = Double.NaN;

    // 参考竞价成交价下界
    @SerializedName("referencelowerprice")
    public double referenceLowerPrice = Double.NaN;

    // 参考竞价成交价上界
    @SerializedName("referenceupperprice")
    public double referenceUpperPrice = Double.NaN;

    // 未匹配数量
    @SerializedName("orderimbquantity")
    public double orderImbQuantity = Double.NaN;

    /**
     * copyPush keeps the current value when the pushed string is null or empty, using
     * TextUtils.isEmpty, rather than the NaN test used for numbers.
     */
    @SerializedName("orderimbdirection")
    public String orderImbDirection;

    /******************************
     * 推送数据不需要字段
     ******************************/
    public int reqId = 1;
    /**
     * Not part of the push payload and not touched by any copy or clean method in this class.
     */
    public int sortId = 0;
    /**
     * Set by clean and cleared by resetCleanState, both while holding this object's monitor.
     */
    private boolean isClean = false;
    /**
     * Set to true by each copyPush call. Only clearCopyPushState and setCopyPushState set it back;
     * clean leaves it as it was.
     */
    private boolean isCopyPush = false;
    /**
     * Copied by copy(Symbol), copySymbolDetail and copyOnly. It survives clean.
     */
    public int tradeTimeId;

    /**
     * Stays null until copy(SymbolWarrant) gets a warrant whose market and code match; until then
     * getSymbolWarrant returns a new empty instance.
     */
    private SymbolWarrant warrant;
    /**
     * Replaced by reference, not field by field, in copy(Finance), so the attached object is
     * shared with the caller.
     */
    private Finance finance;
    /**
     * Unlike finance, copy(UpDownNum) writes into this instance, so the constructor must create it
     * before any copy.
     */
    private UpDownNum upDownNum;

    /**
     * Creates the finance and up/down holders up front, so copy(UpDownNum) can write into
     * upDownNum without a null check.
     */
    public Symbol() {
        finance = new Finance();
        upDownNum = new UpDownNum();
    }

    /**
     * Identity comes only from market and code, so a cleaned symbol, which keeps both, still
     * yields the same key.
     */
    @Override
    public String getKey() {
        return MarketUtils.makeKey(market, code);
    }

    /**
     * 复制静态数据
     *
     * @param symbol 股票相关实体
     */
    public void copy(Symbol symbol) {
        // A null source leaves this object unchanged, and the push flag is not set.
        if (symbol == null) {
            return;
        }

        // Identity, names and precision are overwritten outright, so null or zero values in the
        // source replace local ones here.
        market = symbol.market;
        code = symbol.code;
        tradeCode = symbol.tradeCode;
        name = symbol.name;
        shortName = symbol.shortName;
        enName = symbol.enName;
        ensName = symbol.ensName;
        twName = symbol.twName;
        twsName = symbol.twsName;
        dec = symbol.dec;

        this.time = symbol.time;
        this.serverTime = symbol.serverTime;
        // These fields are assigned directly before copyPush runs. For price, settle and
        // orderImbQuantity, copyPush then compares the source value with a copy of itself, so the
        // source always wins, even when it is NaN. The same holds for orderImbDirection when it is
        // null or empty.
        this.price = symbol.price;
        this.lastSettle = symbol.lastSettle;
        this.settle = symbol.settle;
        this.lastClose = symbol.lastClose;
        this.lotSize = symbol.lotSize;
        this.tradeTimeId = symbol.tradeTimeId;
        this.orderImbDirection = symbol.orderImbDirection;
        this.orderImbQuantity = symbol.orderImbQuantity;
        // Merges the remaining market fields, which keep the local value wherever the source has
        // NaN or a negative broker id, and marks this object as push-updated.
        copyPush(symbol);
    }

    /**
     * Takes only market and code from the light SimpleStock. All other fields keep their values.
     */
    public void copy(SimpleStock simple) {
        if (simple == null) {
            return;
        }
        market = simple.marketId;
        code = simple.code;
    }

    /**
     * Overwrites name, codes, price, precision and trade-time id from the BaseStock without any
     * NaN check. The push flag and the bid/ask levels are left unchanged.
     */
    public void copyOnly(BaseStock stock) {
        if (stock == null) {
            return;
        }
        name = stock.name;
        commodityCode = stock.commodityCode;
        market = stock.marketId;
        code = stock.code;
        tradeCode = stock.tradeCode;
        price = stock.price;
        dec = stock.dec;
        tradeTimeId = stock.tradeTimeId;
    }

    /**
     * 复制推送数据
     *
     * @param symbol 股票相关实体
     */
    public void copyPush(Symbol symbol) {
        // A null push is ignored, and the push flag stays as it was.
        if (symbol == null) {
            return;
        }
        // The flag is raised before any field is merged, so it reports that a push was applied
        // even when every pushed value was missing.
        this.isCopyPush = true;
        // Server time and quote time are taken as pushed, with no empty check, so a push without
        // times sets both to null.
        this.serverTime = symbol.serverTime;
        this.time = symbol.time;
        // 如果接口没有值则使用本地数据
        price = checkValue(symbol.price, price);
        // Each checkValue keeps the stored value when the push has NaN. For example, stored high
        // 12.5 with pushed NaN stays 12.5, while pushed 12.8 replaces it. Fields not listed here,
        // such as lastClose and lastSettle, are left untouched.
        volume = checkValue(symbol.volume, volume);
        amount = checkValue(symbol.amount, amount);
        pe = checkValue(symbol.pe, pe);
        tradeRate = checkValue(symbol.tradeRate, tradeRate);
        volumeRate = checkValue(symbol.volumeRate, volumeRate);
        high = checkValue(symbol.high, high);
        low = checkValue(symbol.low, low);
        close = checkValue(symbol.close, close);
        open = checkValue(symbol.open, open);
        settle = checkValue(symbol.settle, settle);
        average = checkValue(symbol.average, average);
        buyVolume = checkValue(symbol.buyVolume, buyVolume);
        sellVolume = checkValue(symbol.sellVolume, sellVolume);
        sellAmount = checkValue(symbol.sellAmount, sellAmount);
        hold = checkValue(symbol.hold, hold);
        curHold = checkValue(symbol.curHold, curHold);
        currVolume = checkValue(symbol.currVolume, currVolume);
        riseRate = checkValue(symbol.riseRate, riseRate);

        strikePrice = checkValue(symbol.strikePrice, strikePrice);

        buyPrice0 = checkValue(symbol.buyPrice0, buyPrice0);
        buyPrice1 = checkValue(symbol.buyPrice1, buyPrice1);
        buyPrice2 = checkValue(symbol.buyPrice2, buyPrice2);
        buyPrice3 = checkValue(symbol.buyPrice3, buyPrice3);
        buyPrice4 = checkValue(symbol.buyPrice4, buyPrice4);
        buyPrice5 = checkValue(symbol.buyPrice5, buyPrice5);
        buyPrice6 = checkValue(symbol.buyPrice6, buyPrice6);
        buyPrice7 = checkValue(symbol.buyPrice7, buyPrice7);
        buyPrice8 = checkValue(symbol.buyPrice8, buyPrice8);
        buyPrice9 = checkValue(symbol.buyPrice9, buyPrice9);

        buyVolume0 = checkValue(symbol.buyVolume0, buyVolume0);
        buyVolume1 = checkValue(symbol.buyVolume1, buyVolume1);
        buyVolume2 = checkValue(symbol.buyVolume2, buyVolume2);
        buyVolume3 = checkValue(symbol.buyVolume3, buyVolume3);
        buyVolume4 = checkValue(symbol.buyVolume4, buyVolume4);
        buyVolume5 = checkValue(symbol.buyVolume5, buyVolume5);
        buyVolume6 = checkValue(symbol.buyVolume6, buyVolume6);
        buyVolume7 = checkValue(symbol.buyVolume7, buyVolume7);
        buyVolume8 = checkValue(symbol.buyVolume8, buyVolume8);
        buyVolume9 = checkValue(symbol.buyVolume9, buyVolume9);

        // Broker ids use the long overload, so any negative pushed id, such as the default -1,
        // keeps the stored broker.
        buyBroker0 = checkValue(symbol.buyBroker0, buyBroker0);
        buyBroker1 = checkValue(symbol.buyBroker1, buyBroker1);
        buyBroker2 = checkValue(symbol.buyBroker2, buyBroker2);
        buyBroker3 = checkValue(symbol.buyBroker3, buyBroker3);
        buyBroker4 = checkValue(symbol.buyBroker4, buyBroker4);
        buyBroker5 = checkValue(symbol.buyBroker5, buyBroker5);
        buyBroker6 = checkValue(symbol.buyBroker6, buyBroker6);
        buyBroker7 = checkValue(symbol.buyBroker7, buyBroker7);
        buyBroker8 = checkValue(symbol.buyBroker8, buyBroker8);
        buyBroker9 = checkValue(symbol.buyBroker9, buyBroker9);

        sellPrice0 = checkValue(symbol.sellPrice0, sellPrice0);
        sellPrice1 = checkValue(symbol.sellPrice1, sellPrice1);
        sellPrice2 = checkValue(symbol.sellPrice2, sellPrice2);
        sellPrice3 = checkValue(symbol.sellPrice3, sellPrice3);
        sellPrice4 = checkValue(symbol.sellPrice4, sellPrice4);
        sellPrice5 = checkValue(symbol.sellPrice5, sellPrice5);
        sellPrice6 = checkValue(symbol.sellPrice6, sellPrice6);
        sellPrice7 = checkValue(symbol.sellPrice7, sellPrice7);
        sellPrice8 = checkValue(symbol.sellPrice8, sellPrice8);
        sellPrice9 = checkValue(symbol.sellPrice9, sellPrice9);

        sellVolume0 = checkValue(symbol.sellVolume0, sellVolume0);
        sellVolume1 = checkValue(symbol.sellVolume1, sellVolume1);
        sellVolume2 = checkValue(symbol.sellVolume2, sellVolume2);
        sellVolume3 = checkValue(symbol.sellVolume3, sellVolume3);
        sellVolume4 = checkValue(symbol.sellVolume4, sellVolume4);
        sellVolume5 = checkValue(symbol.sellVolume5, sellVolume5);
        sellVolume6 = checkValue(symbol.sellVolume6, sellVolume6);
        sellVolume7 = checkValue(symbol.sellVolume7, sellVolume7);
        sellVolume8 = checkValue(symbol.sellVolume8, sellVolume8);
        sellVolume9 = checkValue(symbol.sellVolume9, sellVolume9);

        sellBroker0 = checkValue(symbol.sellBroker0, sellBroker0);
        sellBroker1 = checkValue(symbol.sellBroker1, sellBroker1);
        sellBroker2 = checkValue(symbol.sellBroker2, sellBroker2);
        sellBroker3 = checkValue(symbol.sellBroker3, sellBroker3);
        sellBroker4 = checkValue(symbol.sellBroker4, sellBroker4);
        sellBroker5 = checkValue(symbol.sellBroker5, sellBroker5);
        sellBroker6 = checkValue(symbol.sellBroker6, sellBroker6);
        sellBroker7 = checkValue(symbol.sellBroker7, sellBroker7);
        sellBroker8 = checkValue(symbol.sellBroker8, sellBroker8);
        sellBroker9 = checkValue(symbol.sellBroker9, sellBroker9);

        referencePrice = checkValue(symbol.referencePrice, referencePrice);
        referenceLowerPrice = checkValue(symbol.referenceLowerPrice, referenceLowerPrice);
        referenceUpperPrice = checkValue(symbol.referenceUpperPrice, referenceUpperPrice);

        orderImbQuantity = checkValue(symbol.orderImbQuantity, orderImbQuantity);
        // An empty or null pushed direction keeps the stored one; any other string replaces it.
        orderImbDirection = TextUtils.isEmpty(symbol.orderImbDirection)
                ? orderImbDirection
                : symbol.orderImbDirection;
    }

    /**
     * NaN is the double sentinel for "no value", so only a real number, including 0.0, replaces
     * the old value.
     */
    private double checkValue(double newValue, double oldValue) {
        return Double.isNaN(newValue) ? oldValue : newValue;
    }

    /**
     * Negative means missing for long fields. For example, a stored 5 with a pushed -1 stays 5,
     * and a pushed 0 gives 0.
     */
    private long checkValue(long newValue, long oldValue) {
        return newValue < 0 ? oldValue : newValue;
    }

    // 复制详情页属性
    public void copySymbolDetail(Symbol symbol) {
        // The symbol must not be null, because unlike copy(Symbol) there is no guard. Only
        // identity, names, precision, times, lot size and trade-time id are copied; quote fields
        // keep their values.
        this.market = symbol.market;
        this.code = symbol.code;
        this.tradeCode = symbol.tradeCode;
        this.name = symbol.name;
        this.shortName = symbol.shortName;
        this.enName = symbol.enName;
        this.ensName = symbol.ensName;
        this.twName = symbol.twName;
        this.twsName = symbol.twsName;
        this.dec = symbol.dec;

        this.time = symbol.time;
        this.serverTime = symbol.serverTime;

        this.lotSize = symbol.lotSize;
        this.tradeTimeId = symbol.tradeTimeId;
    }

    // 获取买盘券商
    public long[] getBuyBrokers() {
        // Returns a new array each call, in level order from index 0 to 9. Entries still at -1
        // mean no broker for that level.
        long[] res = new long[10];
        res[0] = buyBroker0;
        res[1] = buyBroker1;
        res[2] = buyBroker2;
        res[3] = buyBroker3;
        res[4] = buyBroker4;
        res[5] = buyBroker5;
        res[6] = buyBroker6;
        res[7] = buyBroker7;
        res[8] = buyBroker8;
        res[9] = buyBroker9;
        return res;
    }

    public double getVolume(Context context, String prefix, int index) {
        // Volumes are divided by a per-market unit from MarketCache before one is picked, so the
        // result is in that market's display unit.
        long unit = MarketCache.getVolumeUnit(context, market);
        double[] allDouble;
        // Exactly "B" selects the bid side; any other string selects the ask side. A null prefix
        // throws NullPointerException.
        if (prefix.equals("B")) {
            allDouble = new double[]{
                    RatioUtils.divideByLong(buyVolume0, unit),
                    RatioUtils.divideByLong(buyVolume1, unit),
                    RatioUtils.divideByLong(buyVolume2, unit),
                    RatioUtils.divideByLong(buyVolume3, unit),
                    RatioUtils.divideByLong(buyVolume4, unit),
                    RatioUtils.divideByLong(buyVolume5, unit),
                    RatioUtils.divideByLong(buyVolume6, unit),
                    RatioUtils.divideByLong(buyVolume7, unit),
                    RatioUtils.divideByLong(buyVolume8, unit),
                    RatioUtils.divideByLong(buyVolume9, unit)
            };
        } else {
            allDouble = new double[]{
                    RatioUtils.divideByLong(sellVolume0, unit),
                    RatioUtils.divideByLong(sellVolume1, unit),
                    RatioUtils.divideByLong(sellVolume2, unit),
                    RatioUtils.divideByLong(sellVolume3, unit),
                    RatioUtils.divideByLong(sellVolume4, unit),
                    RatioUtils.divideByLong(sellVolume5, unit),
                    RatioUtils.divideByLong(sellVolume6, unit),
                    RatioUtils.divideByLong(sellVolume7, unit),
                    RatioUtils.divideByLong(sellVolume8, unit),
                    RatioUtils.divideByLong(sellVolume9, unit)
            };
        }

        // All ten levels are divided, then one is returned. index must be 0 to 9, or an
        // ArrayIndexOutOfBoundsException is thrown.
        return allDouble[index];
    }

    /**
     * Ask-side version of getBuyBrokers, returning a new ten-element array where -1 marks an empty
     * level.
     */
    public long[] getSellBrokers() {
        long[] res = new long[10];
        res[0] = sellBroker0;
        res[1] = sellBroker1;
        res[2] = sellBroker2;
        res[3] = sellBroker3;
        res[4] = sellBroker4;
        res[5] = sellBroker5;
        res[6] = sellBroker6;
        res[7] = sellBroker7;
        res[8] = sellBroker8;
        res[9] = sellBroker9;
        return res;
    }

    // 获取数据精度
    // 某些行情推送数据没有精度，界面取精度要加一层判断
    public int getDec() {
        // A dec of 0 is read as missing and becomes 2 decimals. For example, dec 0 gives 2 and dec
        // 3 gives 3.
        return dec == 0 ? 2 : dec;
    }

    /**
     * Same rule as getDec: 0 becomes 2, any other value is returned unchanged, negatives included.
     */
    public int getOtherDec() {
        return dec == 0 ? 2 : dec;
    }

    public String[] getSellPrices() {
        // This local shadows the dec field so that the 0-becomes-2 default applies to every level
        // formatted below.
        int dec = getDec();
        return new String[]{
                RatioUtils.formatDefault(sellPrice0, dec),
                RatioUtils.formatDefault(sellPrice1, dec),
                RatioUtils.formatDefault(sellPrice2, dec),
                RatioUtils.formatDefault(sellPrice3, dec),
                RatioUtils.formatDefault(sellPrice4, dec),
                RatioUtils.formatDefault(sellPrice5, dec),
                RatioUtils.formatDefault(sellPrice6, dec),
                RatioUtils.formatDefault(sellPrice7, dec),
                RatioUtils.formatDefault(sellPrice8, dec),
                RatioUtils.formatDefault(sellPrice9, dec),
        };
    }

    /**
     * Formats volumes with the price precision from getDec. Use the two-argument overload for a
     * different decimal count.
     */
    public String[] getSellVolumes(Context context) {
        int dec = getDec();
        return getSellVolumes(context, dec);
    }

    public String[] getSellVolumes(Context context, int dec) {
        // Each level is divided by the market's volume unit, then formatted with the unit names
        // from the number_unit string array. The special-unit flag is passed to the formatter
        // unchanged.
        boolean isJPMarket = MarketUtils.isSpecialUnitMarket(market);
        long unit = MarketCache.getVolumeUnit(context, market);
        String[] unitName = context.getResources().getStringArray(R.array.number_unit);
        return new String[]{
                RatioUtils.formatAmountUnits(RatioUtils.divideByLong(sellVolume0, unit), dec, isJPMarket, unitName),
                RatioUtils.formatAmountUnits(RatioUtils.divideByLong(sellVolume1, unit), dec, isJPMarket, unitName),
                RatioUtils.formatAmountUnits(RatioUtils.divideByLong(sellVolume2, unit), dec, isJPMarket, unitName),
                RatioUtils.formatAmountUnits(RatioUtils.divideByLong(sellVolume3, unit), dec, isJPMarket, unitName),
                RatioUtils.formatAmountUnits(RatioUtils.divideByLong(sellVolume4, unit), dec, isJPMarket, unitName),
                RatioUtils.formatAmountUnits(RatioUtils.divideByLong(sellVolume5, unit), dec, isJPMarket, unitName),
                RatioUtils.formatAmountUnits(RatioUtils.divideByLong(sellVolume6, unit), dec, isJPMarket, unitName),
                RatioUtils.formatAmountUnits(RatioUtils.divideByLong(sellVolume7, unit), dec, isJPMarket, unitName),
                RatioUtils.formatAmountUnits(RatioUtils.divideByLong(sellVolume8, unit), dec, isJPMarket, unitName),
                RatioUtils.formatAmountUnits(RatioUtils.divideByLong(sellVolume9, unit), dec, isJPMarket, unitName),
        };
    }

    /**
     * Bid-side version of getSellVolumes(Context). Volume decimals again come from getDec.
     */
    public String[] getBuyVolumes(Context context) {
        int dec = getDec();
        return getBuyVolumes(context, dec);
    }

    /**
     * Same steps as the ask-side overload: look up the unit and unit names once, then divide and
     * format each of the ten bid volumes.
     */
    public String[] getBuyVolumes(Context context, int dec) {
        boolean isJPMarket = MarketUtils.isSpecialUnitMarket(market);
        long unit = MarketCache.getVolumeUnit(context, market);
        String[] unitName = context.getResources().getStringArray(R.array.number_unit);
        return new String[]{
                RatioUtils.formatAmountUnits(RatioUtils.divideByLong(buyVolume0, unit), dec, isJPMarket, unitName),
                RatioUtils.formatAmountUnits(RatioUtils.divideByLong(buyVolume1, unit), dec, isJPMarket, unitName),
                RatioUtils.formatAmountUnits(RatioUtils.divideByLong(buyVolume2, unit), dec, isJPMarket, unitName),
                RatioUtils.formatAmountUnits(RatioUtils.divideByLong(buyVolume3, unit), dec, isJPMarket, unitName),
                RatioUtils.formatAmountUnits(RatioUtils.divideByLong(buyVolume4, unit), dec, isJPMarket, unitName),
                RatioUtils.formatAmountUnits(RatioUtils.divideByLong(buyVolume5, unit), dec, isJPMarket, unitName),
                RatioUtils.formatAmountUnits(RatioUtils.divideByLong(buyVolume6, unit), dec, isJPMarket, unitName),
                RatioUtils.formatAmountUnits(RatioUtils.divideByLong(buyVolume7, unit), dec, isJPMarket, unitName),
                RatioUtils.formatAmountUnits(RatioUtils.divideByLong(buyVolume8, unit), dec, isJPMarket, unitName),
                RatioUtils.formatAmountUnits(RatioUtils.divideByLong(buyVolume9, unit), dec, isJPMarket, unitName),
        };
    }

    /**
     * Each level is formatted with the same getDec precision. How NaN levels are shown depends on
     * RatioUtils.formatDefault.
     */
    public String[] getBuyPrices() {
        int dec = getDec();
        return new String[]{
                RatioUtils.formatDefault(buyPrice0, dec),
                RatioUtils.formatDefault(buyPrice1, dec),
                RatioUtils.formatDefault(buyPrice2, dec),
                RatioUtils.formatDefault(buyPrice3, dec),
                RatioUtils.formatDefault(buyPrice4, dec),
                RatioUtils.formatDefault(buyPrice5, dec),
                RatioUtils.formatDefault(buyPrice6, dec),
                RatioUtils.formatDefault(buyPrice7, dec),
                RatioUtils.formatDefault(buyPrice8, dec),
                RatioUtils.formatDefault(buyPrice9, dec),
        };
    }

    /**
     * Colours each bid level by its price's change against lastClose. The levels line up index by
     * index with getBuyPrices.
     */
    public int[] getBuyColors(Context context) {
        return new int[]{
                getColor(context, buyPrice0),
                getColor(context, buyPrice1),
                getColor(context, buyPrice2),
                getColor(context, buyPrice3),
                getColor(context, buyPrice4),
                getColor(context, buyPrice5),
                getColor(context, buyPrice6),
                getColor(context, buyPrice7),
                getColor(context, buyPrice8),
                getColor(context, buyPrice9),
        };
    }

    /**
     * Ask-side version of getBuyColors, aligned index by index with getSellPrices.
     */
    public int[] getSellColors(Context context) {
        return new int[]{
                getColor(context, sellPrice0),
                getColor(context, sellPrice1),
                getColor(context, sellPrice2),
                getColor(context, sellPrice3),
                getColor(context, sellPrice4),
                getColor(context, sellPrice5),
                getColor(context, sellPrice6),
                getColor(context, sellPrice7),
                getColor(context, sellPrice8),
                getColor(context, sellPrice9),
        };
    }

    /**
     * Uses the raw lastClose field, not getRealLastClose, so markets that measure change from
     * lastSettle still colour depth levels against lastClose.
     */
    public int getColor(Context context, double value) {
        double change = RatioUtils.subtract(value, lastClose);
        return UiUtil.getTrendColor(context, change);
    }

    /**
     * 买盘量（总成交量减去卖盘量）
     *
     * @return double
     */
    public double getBuyVolume() {
        // Plain subtraction. If either volume or sellVolume is NaN, the result is NaN.
        return volume - sellVolume;
    }

    // 缺失的挂单量按0计算
    private double formatVolume(double value) {
        // Maps NaN to 0 so that one empty level does not turn a depth sum into NaN.
        return Double.isNaN(value) ? 0.0 : value;
    }

    // 买盘挂单总量，十档行情累加全部十档
    public double getFiveBuyVolume() {
        // For example, buyVolume0 = 300, buyVolume1 = 200 and all other levels NaN gives 500, and
        // levels 5 to 9 are added only for ten-level markets.
        double total = formatVolume(buyVolume0) + formatVolume(buyVolume1) + formatVolume(buyVolume2)
                + formatVolume(buyVolume3) + formatVolume(buyVolume4);
        if (MarketUtils.isTenLevelMarket(market)) {
            total += formatVolume(buyVolume5) + formatVolume(buyVolume6) + formatVolume(buyVolume7)
                    + formatVolume(buyVolume8) + formatVolume(buyVolume9);
        }
        return total;
    }

    // 卖盘挂单总量，十档行情累加全部十档
    public double getFiveSellVolume() {
        // Ask-side version of getFiveBuyVolume, with the same NaN-as-zero rule and the same
        // ten-level extension.
        double total = formatVolume(sellVolume0) + formatVolume(sellVolume1) + formatVolume(sellVolume2)
                + formatVolume(sellVolume3) + formatVolume(sellVolume4);
        if (MarketUtils.isTenLevelMarket(market)) {
            total += formatVolume(sellVolume5) + formatVolume(sellVolume6) + formatVolume(sellVolume7)
                    + formatVolume(sellVolume8) + formatVolume(sellVolume9);
        }
        return total;
    }

    /**
     * Attaches the Finance only when its marketId equals market and its code equals this non-empty
     * code. A null or empty local code never matches, and any mismatch keeps the current finance.
     */
    public void copy(Finance finance) {
        if (finance == null) {
            return;
        }
        if (finance.marketId != market) {
            return;
        }
        if (!TextUtils.isEmpty(code) && code.equals(finance.code)) {
            this.finance = finance;
        }
    }

    /**
     * The fallback instance is not stored, so changes made to it are lost.
     */
    public Finance getFinance() {
        if (finance == null) {
            return new Finance();
        }
        return finance;
    }

    /**
     * Picks the first available of price, best bid, best ask and the reference close. The context
     * check comes first, so a null context gives NaN even when price is known.
     */
    public double getAvgOptionNewPrice(Context context) {
        if (context == null) {
            return Double.NaN;
        }
        if (!Double.isNaN(price)) {
            return price;
        }

        // For example, price NaN, buyPrice0 NaN and sellPrice0 10.2 gives 10.2.
        if (!Double.isNaN(buyPrice0)) {
            return buyPrice0;
        } else if (!Double.isNaN(sellPrice0)) {
            return sellPrice0;
        } else {
            // The last fallback follows the same lastClose or lastSettle choice that the change
            // calculations use.
            double realLastClose = getRealLastClose(context);
            if (!Double.isNaN(realLastClose)) {
                return realLastClose;
            }
        }
        return Double.NaN;
    }

    /**
     * Reads the flag under this object's monitor, the same lock that clean and resetCleanState
     * hold while writing it.
     */
    public boolean isClean() {
        synchronized (this) {
            return isClean;
        }
    }

    /**
     * Clears only the flag. Fields that clean emptied stay at their sentinels until new data is
     * copied in.
     */
    public void resetCleanState() {
        synchronized (this) {
            isClean = false;
        }
    }

    /**
     * Only the flag change holds the lock; the field resets after it do not. market, code, dec,
     * lastClose, lastSettle, tradeTimeId and the attached finance, warrant and up/down objects are
     * kept, so getKey and getRealLastClose still work after cleaning.
     */
    public void clean() {
        synchronized (this) {
            isClean = true;
        }
        this.name = null;
        this.twName = null;
        this.twsName = null;
        this.tradeCode = null;
        this.enName = null;
        this.ensName = null;
        this.endDate = null;
        this.strikePrice = Double.NaN;
        this.commodityCode = null;
        this.spreadTableCode = null;
        // 0 is used here, not the -1 broker sentinel. copyOnly and the copy methods restore it
        // from source data.
        this.lotSize = 0;
        this.serverTime = null;
        this.time = null;

        this.price = Double.NaN;
        this.volume = Double.NaN;
        this.amount = Double.NaN;
        this.pe = Double.NaN;
        this.tradeRate = Double.NaN;
        this.volumeRate = Double.NaN;
        this.high = Double.NaN;
        this.low = Double.NaN;
        this.close = Double.NaN;
        this.open = Double.NaN;
        this.settle = Double.NaN;
        this.average = Double.NaN;
        this.buyVolume = Double.NaN;
        this.sellVolume = Double.NaN;

        this.sellAmount = Double.NaN;
        this.hold = Double.NaN;
        this.curHold = Double.NaN;
        this.currVolume = Double.NaN;
        this.riseRate = Double.NaN;

        this.buyPrice0 = Double.NaN;
        this.buyPrice1 = Double.NaN;
        this.buyPrice2 = Double.NaN;
        this.buyPrice3 = Double.NaN;
        this.buyPrice4 = Double.NaN;
        this.buyPrice5 = Double.NaN;
        this.buyPrice6 = Double.NaN;
        this.buyPrice7 = Double.NaN;
        this.buyPrice8 = Double.NaN;
        this.buyPrice9 = Double.NaN;

        this.buyVolume0 = Double.NaN;
        this.buyVolume1 = Double.NaN;
        this.buyVolume2 = Double.NaN;
        this.buyVolume3 = Double.NaN;
        this.buyVolume4 = Double.NaN;
        this.buyVolume5 = Double.NaN;
        this.buyVolume6 = Double.NaN;
        this.buyVolume7 = Double.NaN;
        this.buyVolume8 = Double.NaN;
        this.buyVolume9 = Double.NaN;

        // Brokers go back to -1 so that a later copyPush's negative check treats them as empty
        // again.
        this.buyBroker0 = -1;
        this.buyBroker1 = -1;
        this.buyBroker2 = -1;
        this.buyBroker3 = -1;
        this.buyBroker4 = -1;
        this.buyBroker5 = -1;
        this.buyBroker6 = -1;
        this.buyBroker7 = -1;
        this.buyBroker8 = -1;
        this.buyBroker9 = -1;

        this.sellPrice0 = Double.NaN;
        this.sellPrice1 = Double.NaN;
        this.sellPrice2 = Double.NaN;
        this.sellPrice3 = Double.NaN;
        this.sellPrice4 = Double.NaN;
        this.sellPrice5 = Double.NaN;
        this.sellPrice6 = Double.NaN;
        this.sellPrice7 = Double.NaN;
        this.sellPrice8 = Double.NaN;
        this.sellPrice9 = Double.NaN;

        this.sellVolume0 = Double.NaN;
        this.sellVolume1 = Double.NaN;
        this.sellVolume2 = Double.NaN;
        this.sellVolume3 = Double.NaN;
        this.sellVolume4 = Double.NaN;
        this.sellVolume5 = Double.NaN;
        this.sellVolume6 = Double.NaN;
        this.sellVolume7 = Double.NaN;
        this.sellVolume8 = Double.NaN;
        this.sellVolume9 = Double.NaN;

        this.sellBroker0 = -1;
        this.sellBroker1 = -1;
        this.sellBroker2 = -1;
        this.sellBroker3 = -1;
        this.sellBroker4 = -1;
        this.sellBroker5 = -1;
        this.sellBroker6 = -1;
        this.sellBroker7 = -1;
        this.sellBroker8 = -1;
        this.sellBroker9 = -1;

        this.referencePrice = Double.NaN;
        this.referenceLowerPrice = Double.NaN;
        this.referenceUpperPrice = Double.NaN;

        this.orderImbQuantity = Double.NaN;
        this.orderImbDirection = null;
    }

    /**
     * Estimates the tick size as the gap between the two deepest bid levels. When those levels are
     * missing, ten-level markets fall back to a price band table and other markets to a fixed
     * 0.01.
     */
    public double getMinChangePrice() {
        double max;
        double min;

        if (MarketUtils.isTenLevelMarket(market)) {
            //如果是十档行情，取十档前后两个买盘行情数据
            if (Double.isNaN(buyPrice9) || Double.isNaN(buyPrice8)) {
                return getDefaultMinChangePrice();
            } else {
                // For example, buyPrice8 = 10.50 and buyPrice9 = 10.45 gives about 0.05, from
                // plain double subtraction with no rounding.
                min = buyPrice9;
                max = buyPrice8;
            }
        } else {
            //如果不是，取五档买盘行情数据最后两个
            if (Double.isNaN(buyPrice3) || Double.isNaN(buyPrice4)) {
                //如果没有下限，显示0.01
                return 0.01;
            } else {
                min = buyPrice4;
                max = buyPrice3;
            }
        }

        return max - min;
    }

    //获取默认最小变化价格
    private double getDefaultMinChangePrice() {
        // The two arrays line up by index: a price in the band boundary[i] to boundary[i + 1] maps
        // to codeArray[i].
        double[] boundary = {0.01, 0.25, 0.5, 10, 20, 100, 200, 500, 1000, 2000, 5000};
        double[] codeArray = {0.001, 0.005, 0.01, 0.02, 0.05, 0.1, 0.2, 0.5, 1, 2, 5};
        double newestPrice = price;
        // Falls back to lastClose when there is no latest price, and to the smallest tick, 0.001,
        // when both are missing.
        if (Double.isNaN(newestPrice)) {
            if (Double.isNaN(lastClose)) {
                return codeArray[0];
            } else {
                newestPrice = lastClose;
            }
        }

        for (int i = 0; i < boundary.length - 1; i++) {
            // Both ends are inclusive and lower bands are checked first, so a price of exactly 10
            // gets 0.01, not 0.02. A price of 15 gets 0.02.
            if (newestPrice >= boundary[i] && newestPrice <= boundary[i + 1]) {
                return codeArray[i];
            }

            // This check runs on the first pass, so any price of 5000 or more returns 5 at once.
            // For example, 6000 fails the first band test and then returns codeArray[10] = 5.
            if (newestPrice >= boundary[boundary.length - 1]) {
                return codeArray[boundary.length - 1];
            }
        }
        // Reached only for prices below 0.01, negatives included. These get the smallest tick,
        // 0.001.
        return codeArray[0];
    }

    /**
     * Uses the price given by the caller instead of the price field, with the same choice of base
     * as getChange(Context).
     */
    public double getChange(Context context, double price) {
        //有些特殊市场需要用昨结来计算
        double lastClose = this.lastClose;
        // When MarketCache.isStockMarket returns true for this market, lastSettle replaces
        // lastClose as the base.
        if (MarketCache.isStockMarket(context, market)) {
            lastClose = getSettlePrice();
        }
        return RatioUtils.subtract(price, lastClose);
    }

    // 获取涨跌
    public double getChange(Context context) {
        //有些特殊市场需要用昨结来计算
        double lastClose = this.lastClose;
        // For example, price 10.5 with lastSettle 10.0 on such a market gives 0.5; otherwise
        // lastClose is the base.
        if (MarketCache.isStockMarket(context, market)) {
            lastClose = getSettlePrice();
        }
        return RatioUtils.subtract(price, lastClose);
    }

    //获取涨跌幅
    public double getChangePct(Context context) {
        //有些特殊市场需要用昨结来计算
        double lastClose = this.lastClose;
        // The percentage comes from RatioUtils.changeRate on the same base that getChange picks.
        if (MarketCache.isStockMarket(context, market)) {
            lastClose = getSettlePrice();
        }
        return RatioUtils.changeRate(price, lastClose);
    }

    // 获取昨收
    public double getRealLastClose(Context context) {
        //有些特殊市场需要用昨结来计算
        double lastClose = this.lastClose;
        // This is the single place a caller can get the base that getChange and getChangePct
        // actually use.
        if (MarketCache.isStockMarket(context, market)) {
            lastClose = getSettlePrice();
        }
        return lastClose;
    }

    //获取结算价
    public double getSettlePrice() {
        // Returns only the previous settlement. The settle field is a different value and is not
        // used here.
        return lastSettle;
    }


    /**
     * The fallback is a fresh, unstored object, so writes to it do not reach this symbol.
     */
    public UpDownNum getUpDownNum() {
        if (upDownNum == null) {
            return new UpDownNum();
        }
        return upDownNum;
    }

    /**
     * Matches on market alone; UpDownNum carries no code to compare.
     */
    public boolean isSameAs(UpDownNum upDownNum) {
        return upDownNum != null && upDownNum.market == market;
    }

    /**
     * Writes the four fields into the existing upDownNum instead of keeping the caller's object.
     * Counts for a different market are ignored.
     */
    public void copy(UpDownNum upDownNum) {
        if (isSameAs(upDownNum)) {
            this.upDownNum.market = upDownNum.market;
            this.upDownNum.block = upDownNum.block;
            this.upDownNum.up = upDownNum.up;
            this.upDownNum.down = upDownNum.down;
        }
    }

    /**
     * Debug text of code, market, name and key quote fields. NaN values print as "NaN", and the
     * output ends with ",]".
     */
    public String getShowString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[")
                .append(code)
                .append(", ")
                .append(market)
                .append(", ")
                .append(name)
                .append(", ")
                .append(price)
                .append(",")
                .append(average)
                .append(",")
                .append(currVolume)
                .append(",")
                .append(amount)
                .append(",]");
        return builder.toString();

    }

    /**
     * 获取涡轮信息
     */
    public SymbolWarrant getSymbolWarrant() {
        // Returns a new empty warrant when none is attached. That instance is not stored.
        if (warrant == null) {
            return new SymbolWarrant();
        } else {
            return warrant;
        }
    }

    @Override
    public String toString() {
        // Short text of market, code, commodity code and name. Null fields print as "null".
        return "[" + market + ", " + code + "/" + commodityCode + ", " + name + "]";
    }

    /**
     * 是否正在推送无用数据
     */
    public boolean isPushingNothing() {
        // True only when price, currVolume, amount and average are all NaN; any one real value
        // makes it false. A cleaned symbol is in this state.
        if (Double.isNaN(price)
                && Double.isNaN(currVolume)
                && Double.isNaN(amount)
                && Double.isNaN(average)
                ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resets the flag that copyPush raises. It is not synchronized, unlike isClean.
     */
    public void clearCopyPushState() {
        isCopyPush = false;
    }

    /**
     * Lets a caller set the push flag directly without merging any data.
     */
    public void setCopyPushState(boolean isCopyPush) {
        this.isCopyPush = isCopyPush;
    }

    /**
     * True after any copyPush since the last clear, even if that push carried no values.
     */
    public boolean isCopyPush() {
        return isCopyPush;
    }

    /**
     * Attaches the warrant only when its marketId equals market and its non-empty code equals this
     * code. Any mismatch keeps the current warrant.
     */
    public void copy(SymbolWarrant symbolWarrant) {
        if (symbolWarrant == null) {
            return;
        }
        if (symbolWarrant.marketId != market) {
            return;
        }
        // The check runs on the warrant's code, so an empty warrant code never matches, while a
        // null local code simply fails equals.
        if (!TextUtils.isEmpty(symbolWarrant.code) && symbolWarrant.code.equals(code)) {
            warrant = symbolWarrant;
        }
    }

    /**
     * Two symbols match on the same market and the same non-empty code, which are the same parts
     * getKey is built from. An empty code on this side never matches.
     */
    public boolean isSameAs(Symbol symbol) {
        if (symbol == null) {
            return false;
        }
        if (market != symbol.market) {
            return false;
        }
        if (!TextUtils.isEmpty(code) && code.equals(symbol.code)) {
            return true;
        }
        return false;
    }

    /**
     * Same rule as copy(Finance), so this returns true exactly when copy(Finance) would attach
     * that object.
     */
    public boolean isSameAs(Finance finance) {
        if (finance == null) {
            return false;
        }
        if (market != finance.marketId) {
            return false;
        }
        return !TextUtils.isEmpty(code) && code.equals(finance.code);
    }

}
