/*
 * Holds one watchlist stock and, once a Symbol is attached, reads live quote values from it
 * instead of from the inherited stock fields. A Symbol is attached either by copyOnly, which keeps
 * the caller's object, or by copySymbolDetail, which creates a new one carrying only market and
 * code. copyPush, copyFinance and clearCopyPushState pass their data on to that symbol. Before a
 * Symbol is attached, those calls only act on the inherited state, and each getter falls back to
 * an inherited field, 0 or NaN.
 */
package com.cyvivio.app.main.optional.entity;

import android.content.Context;

import app.util2.RatioUtils;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.Symbol;

/**
 * 自选股股票类
 */
public class OptionalBean extends BaseStock {

    /**
     * Null until copyOnly or copySymbolDetail runs; every getter below checks it before reading.
     */
    private Symbol symbol;
    /**
     * 排序id
     */
    public int sortId = 0;

    public OptionalBean() {
    }

    public OptionalBean(SimpleStock stock){
        super(stock);
    }

    @Override
    public void clearCopyPushState() {
        super.clearCopyPushState();
        // Both levels are cleared, because isCopyPush reports a pending push if either level still
        // has one.
        if(symbol!=null)
            symbol.clearCopyPushState();
    }

    public void copyFinance(Finance finance) {
        // Finance data is dropped without notice when no symbol has been attached yet.
        if (symbol != null)
            symbol.copy(finance);
    }

    @Override
    public void copyOnly(Symbol other) {
        super.copyOnly(other);
        // The reference itself is stored, so later changes made through the caller's Symbol show
        // through these getters.
        this.symbol = other;
    }

    @Override
    public void copyPush(Symbol other) {
        super.copyPush(other);
        if(symbol!=null)
            symbol.copyPush(other);
    }

    @Override
    public void copySymbolDetail(Symbol other) {
        super.copySymbolDetail(other);
        // Any earlier symbol is replaced; the new one has only market and code set, and every
        // other field stays as new Symbol() leaves it until copyPush or copyFinance fills it.
        this.symbol = new Symbol();
        this.symbol.market = other.market;
        this.symbol.code = other.code;
    }

    /**
     * 振幅
     */
    public double getAmplitudeRate() {
        if (symbol == null) {
            return 0d;
        }
        return RatioUtils.growthOver(symbol.high, symbol.low, symbol.lastClose);
    }

    public double getChange(Context context) {
        if (symbol != null) {
            return symbol.getChange(context);
        }

        return super.getChange();
    }

    public double getChangePct(Context context) {
        if (symbol != null) {
            return symbol.getChangePct(context);
        }

        return super.getChangePct();
    }

    /**
     * 成交额
     */
    public double getDealAmount() {
        if (symbol == null) {
            return 0d;
        }

        return symbol.amount;
    }

    /**
     * 成交量
     */
    public double getDealVolume() {
        if (symbol == null) {
            return 0d;
        }

        return symbol.volume;
    }

    public int getDec() {
        if (symbol != null) {
            return symbol.getDec();
        }

        return dec;
    }

    /**
     * 换手率
     */
    public double getHSRate() {
        if (symbol == null) {
            return 0d;
        }

        return symbol.tradeRate;
    }

    public double getLastClose() {
        if (symbol != null) {
            return symbol.lastClose;
        }

        return lastClose;
    }

    /**
     * 总市值
     */
    public double getMv() {
        if (symbol == null) {
            return 0d;
        }
        // Multiplies the inherited price field, not symbol.price, with the symbol's total capital.
        return RatioUtils.scale(price, symbol.getFinance().allCapital);
    }

    public int getOtherDec() {
        if (symbol != null) {
            return symbol.getOtherDec();
        }
        // With no symbol, a dec of 0 gives 2 and a dec of 3 gives 3.
        return dec == 0 ? 2 : dec;
    }

    /**
     * 市盈率
     */
    public double getPe() {
        if (symbol == null) {
            return 0d;
        }
        double pe = RatioUtils.divideNonNegative(symbol.price, symbol.getFinance().perIncome);
        // When the price and per-share income give NaN, the symbol's own pe field is returned
        // instead.
        if (Double.isNaN(pe)) {
            pe = symbol.pe;
        }
        return pe;
    }

    public double getPrice() {
        if (symbol != null) {
            return symbol.price;
        }

        return price;
    }

    public double getVolumeRate() {
        if (symbol != null) {
            return symbol.volumeRate;
        }

        // Unlike the other quote getters, the fallback here is NaN, not 0.
        return Double.NaN;
    }

    /**
     * 委比
     */
    public double getWb() {
        if (symbol == null) {
            return 0d;
        }
        return RatioUtils.ratioDifference(symbol.getFiveBuyVolume(), symbol.getFiveSellVolume());
    }

    @Override
    public boolean isCopyPush() {
        // True when either this object or its attached symbol still carries a pushed update.
        return super.isCopyPush() || (symbol!=null && symbol.isCopyPush());
    }
}
