/*
 * Holds one instrument's identity and latest quote, fills them from several server types and
 * carries them between screens as a Parcel. Quote fields start as NaN, meaning not known. Identity
 * copies overwrite fields outright, while the push methods replace a price only when the incoming
 * one is not NaN. The copyPush flag records that a quote was taken in.
 */
package com.cyvivio.app.entity;

import android.content.Context;
import android.os.Parcel;

import app.util2.RatioUtils;

import com.cyvivio.app.main.market.feature.entity.AbnormalFundData;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.SymbolMark;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.TickPush;
import com.cyvivio.app.main.market.quotation.entity.Warrant;
import com.cyvivio.app.main.market.util.QuotationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The quote of one instrument as lists, pages and the detail screen hold it: its identity
 * (market, code, names) and the few quote fields every list shows. Full quotes arrive as Symbol
 * and are copied in with copy, copyOnly and copyPush.
 */
public class BaseStock extends SymbolMark {

    public String name;
    public String cnName;
    public String twName;
    public String enName;
    public String tradeCode;
    public String commodityCode;
    public int dec;
    public int tradeTimeId;
    public String time;

    /**
     * NaN marks a price not yet received; checkValue, isPriceNaN and formatValueNaN all test for
     * it.
     */
    public double price = Double.NaN;
    public double lastClose = Double.NaN;
    public double buyPrice0 = Double.NaN;
    public double sellPrice0 = Double.NaN;

    /**
     * None of these three flags is written to the Parcel. copy(BaseStock) takes over none of them
     * either, so a new copy starts with selected and priceNaN false.
     */
    private boolean selected;
    private boolean priceNaN;
    private boolean copyPush;

    public BaseStock() {
        // Market -1 and an empty code: isSameAs never matches such a placeholder, so pushes leave
        // it alone.
        super(-1, "");
    }

    public BaseStock(int marketId, String code) {
        super(marketId, code);
    }

    public BaseStock(SymbolMark mark) {
        super(mark.marketId, mark.code);
        // idtype, pushType and language are taken only here, not by copy(BaseStock).
        blockId = mark.blockId;
        idtype = mark.idtype;
        pushType = mark.pushType;
        language = mark.language;
    }

    public BaseStock(int marketId, String code, String name, String twName, String enName, int tradeTimeId) {
        super(marketId, code);
        this.name = name;
        // cnName starts equal to name, as copyOnly also sets it.
        this.cnName = name;
        this.twName = twName;
        this.enName = enName;
        this.tradeTimeId = tradeTimeId;
    }

    public BaseStock(Parcel in) {
        // Reads must follow the order writeToParcel writes, after the SymbolMark fields that super
        // reads.
        super(in);
        name = in.readString();
        cnName = in.readString();
        twName = in.readString();
        enName = in.readString();
        tradeCode = in.readString();
        commodityCode = in.readString();
        dec = in.readInt();
        tradeTimeId = in.readInt();
        time = in.readString();
        price = in.readDouble();
        lastClose = in.readDouble();
        buyPrice0 = in.readDouble();
        sellPrice0 = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(cnName);
        dest.writeString(twName);
        dest.writeString(enName);
        dest.writeString(tradeCode);
        dest.writeString(commodityCode);
        dest.writeInt(dec);
        dest.writeInt(tradeTimeId);
        dest.writeString(time);
        dest.writeDouble(price);
        dest.writeDouble(lastClose);
        dest.writeDouble(buyPrice0);
        dest.writeDouble(sellPrice0);
    }

    public static final Creator<BaseStock> CREATOR = new Creator<BaseStock>() {
        @Override
        public BaseStock createFromParcel(Parcel source) {
            return new BaseStock(source);
        }

        @Override
        public BaseStock[] newArray(int size) {
            return new BaseStock[size];
        }
    };

    public static BaseStock createEmpty() {
        return new BaseStock();
    }

    /**
     * Placeholders for list rows that have no quote yet.
     */
    public static List<BaseStock> createEmptyList(int count) {
        // A negative count gives an empty list; Math.max keeps ArrayList from throwing on a
        // negative capacity.
        List<BaseStock> list = new ArrayList<>(Math.max(count, 0));
        for (int i = 0; i < count; i++) {
            list.add(createEmpty());
        }
        return list;
    }

    public static BaseStock newCopy(BaseStock stock) {
        // A BaseStock resolves to the SymbolMark constructor, which takes idtype, pushType and
        // language. copy then adds names and quote and sets the copyPush flag.
        BaseStock copy = new BaseStock(stock);
        copy.copy(stock);
        return copy;
    }

    public static BaseStock newCopy(SimpleStock stock) {
        return new BaseStock(stock);
    }

    public SimpleStock getSimpleStock() {
        // Only the mark fields are passed on; names and quote stay behind.
        SimpleStock stock = new SimpleStock(marketId, code, idtype);
        stock.pushType = pushType;
        stock.blockId = blockId;
        stock.language = language;
        return stock;
    }

    /**
     * Static data and the quote, the same fields Symbol.copy takes, then the push fields.
     */
    public void copy(Symbol symbol) {
        if (symbol == null) {
            return;
        }
        // Identity and time are replaced even when the symbol's time is null. lastClose is taken
        // as sent, so a NaN there clears the held value, which copyPush would otherwise keep.
        copySymbolDetail(symbol);
        lastClose = symbol.lastClose;
        commodityCode = symbol.commodityCode;
        copyPush(symbol);
    }

    public void copy(BaseStock stock) {
        if (stock == null) {
            return;
        }
        marketId = stock.marketId;
        code = stock.code;
        blockId = stock.blockId;
        name = stock.name;
        cnName = stock.cnName;
        twName = stock.twName;
        enName = stock.enName;
        tradeCode = stock.tradeCode;
        commodityCode = stock.commodityCode;
        dec = stock.dec;
        tradeTimeId = stock.tradeTimeId;
        time = stock.time;
        price = stock.price;
        lastClose = stock.lastClose;
        buyPrice0 = stock.buyPrice0;
        sellPrice0 = stock.sellPrice0;
        // idtype, pushType, language, selected and priceNaN keep their own values.
        copyPush = true;
    }

    public void copy(Warrant warrant, Context context) {
        if (warrant == null) {
            return;
        }
        marketId = warrant.marketId;
        code = warrant.code;
        // name follows the app language, while cnName, twName and enName keep all three spellings.
        name = QuotationUtils.pickName(context, warrant.name, warrant.twName, warrant.enName);
        cnName = warrant.name;
        twName = warrant.twName;
        enName = warrant.enName;
        // Precision depends on the market alone. The copyPush flag, time and tradeCode are left as
        // they were.
        dec = MarketUtils.getDecimals(warrant.marketId);
        price = warrant.price;
        lastClose = warrant.lastClose;
        buyPrice0 = warrant.buyPrice;
        sellPrice0 = warrant.sellPrice;
    }

    public void copy(AbnormalFundData data) {
        if (data == null) {
            return;
        }
        marketId = data.getMarket();
        code = data.getCode();
        name = data.getName();
        twName = data.getTwname();
        commodityCode = data.getCommoditycode();
        dec = MarketUtils.getDecimals(data.getMarket());
        // Only price among the quote fields, so getChange works with whatever lastClose was held
        // before.
        price = data.getNow();
    }

    /**
     * Identity only: market, code, names and precision. The quote fields keep their values.
     */
    public void copyOnly(Symbol symbol) {
        if (symbol == null) {
            return;
        }
        marketId = symbol.market;
        code = symbol.code;
        tradeCode = symbol.tradeCode;
        commodityCode = symbol.commodityCode;
        name = symbol.name;
        cnName = symbol.name;
        twName = symbol.twName;
        enName = symbol.enName;
        dec = symbol.dec;
        tradeTimeId = symbol.tradeTimeId;
    }

    /**
     * Like Symbol.copyPush: a NaN in the push means "not sent" and keeps the value held here.
     */
    public void copyPush(Symbol symbol) {
        if (symbol == null) {
            return;
        }
        copyPush = true;
        // A push without a time keeps the previous one.
        if (symbol.time != null) {
            time = symbol.time;
        }
        // Example: held price 10.5 and push NaN keeps 10.5, while push 10.6 stores 10.6.
        price = checkValue(symbol.price, price);
        lastClose = checkValue(symbol.lastClose, lastClose);
        buyPrice0 = checkValue(symbol.buyPrice0, buyPrice0);
        sellPrice0 = checkValue(symbol.sellPrice0, sellPrice0);
    }

    public void copySymbolDetail(Symbol symbol) {
        if (symbol == null) {
            return;
        }
        copyOnly(symbol);
        // Unlike copyPush, a null time here clears the held time.
        time = symbol.time;
    }

    private static double checkValue(double newValue, double oldValue) {
        // Only NaN means absent; 0 is a real value and replaces the held one.
        return Double.isNaN(newValue) ? oldValue : newValue;
    }

    public boolean isSameAs(Symbol symbol) {
        // Both the market and a non-empty, equal code must match; a null or empty code never
        // matches.
        return symbol != null && symbol.market == marketId
                && code != null && !code.isEmpty() && code.equals(symbol.code);
    }

    public boolean isSameAs(TickPush push) {
        return push != null && push.marketId == marketId
                && code != null && !code.isEmpty() && code.equals(push.code);
    }

    /**
     * A tick push carries the last trade: its price and time replace the held ones.
     */
    public void copyPush(TickPush push) {
        if (push == null) {
            return;
        }
        copyPush = true;
        if (push.time != null) {
            time = push.time;
        }
        // Bid, ask and lastClose are not taken from a tick and keep their values.
        price = checkValue(push.price, price);
    }

    /**
     * The name in the app's language, "--" when none is known.
     */
    public String getCurrentName(Context context) {
        return QuotationUtils.getDisplayName(context, this);
    }

    /**
     * The exchange label shown as a mark next to the code (SH, SZ, HK, US).
     */
    public String getMark() {
        return MarketUtils.getMarketCode(marketId);
    }

    public double getPrice() {
        return price;
    }

    public int getDec() {
        return dec;
    }

    public double getChange() {
        return RatioUtils.subtract(price, lastClose);
    }

    public double getChangePct() {
        return RatioUtils.changeRate(price, lastClose);
    }

    /**
     * Drops the quote but keeps the identity, so the row stays in place until the next quote.
     */
    public void clean() {
        // The copyPush flag is reset too, while selected, priceNaN and identity stay.
        price = Double.NaN;
        lastClose = Double.NaN;
        buyPrice0 = Double.NaN;
        sellPrice0 = Double.NaN;
        time = null;
        copyPush = false;
    }

    /**
     * JSON has no NaN: before the stock is stored as JSON every unknown price becomes 0.
     */
    public void formatValueNaN() {
        if (Double.isNaN(price)) {
            // Afterwards an unknown price can no longer be told from zero. For example, price NaN
            // becomes 0, and isPriceNaN turns false unless the flag was set.
            price = 0;
        }
        if (Double.isNaN(lastClose)) {
            lastClose = 0;
        }
        if (Double.isNaN(buyPrice0)) {
            buyPrice0 = 0;
        }
        if (Double.isNaN(sellPrice0)) {
            sellPrice0 = 0;
        }
    }

    public boolean isPriceNaN() {
        // The flag lets a caller mark the price unknown even while a number is held.
        return priceNaN || Double.isNaN(price);
    }

    public void setPriceNaN(boolean priceNaN) {
        this.priceNaN = priceNaN;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Set by copy(BaseStock) and both copyPush methods; cleared by clean and clearCopyPushState.
     */
    public boolean isCopyPush() {
        return copyPush;
    }

    public void setCopyPushState(boolean copyPush) {
        this.copyPush = copyPush;
    }

    public void clearCopyPushState() {
        copyPush = false;
    }

    @Override
    public String toString() {
        // Only market, code, name and price, for logs.
        return "[" + marketId + ", " + code + ", " + name + ", " + price + "]";
    }
}
