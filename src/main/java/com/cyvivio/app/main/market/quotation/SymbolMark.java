/*
 * Identifies a security by market id and code, and carries sort, block, id-type, push-type and
 * language fields. Equality and ordering both use marketId, code and pushType, while `getKey` uses
 * only market and code. Parceling writes six fields in a fixed order that the Parcel constructor
 * must read in the same order. language is not parceled, so a restored instance reads -1 and falls
 * back to the region default.
 */
package com.cyvivio.app.main.market.quotation;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.callback.StockItem;

import app.util.ThemeUtil;

import com.cyvivio.app.base.AppContext;

import java.io.Serializable;

public class SymbolMark implements Serializable, Parcelable, Comparable<SymbolMark>, StockItem {
    public int marketId;
    public String code;
    public int blockId;
    public int sortId = 0;
    public int idtype = 1;
    public int pushType = 1;
    /**
     * -1 means unset, and `getLanguage` treats any value other than 0 or 1 as unset.
     */
    public int language = -1;

    public SymbolMark(int marketId, String code) {
        this.marketId = marketId;
        this.code = code;
    }

    /**
     * A mark with null or empty code is never equal to any SymbolMark, itself included. A
     * non-SymbolMark argument falls back to Object identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof SymbolMark) {
            SymbolMark ds = (SymbolMark)obj;
            return marketId == ds.marketId
                    && !TextUtils.isEmpty(code) && code.equals(ds.code)
                    && pushType == ds.pushType;
        }
        return super.equals(obj);
    }

    /**
     * Two marks that differ only in pushType share the same key but are not equal.
     */
    @Override
    public final String getKey() {
        return MarketUtils.buildKey(marketId, code);
    }

    @Override
    public int getIStockMarket() {
        return marketId;
    }

    @Override
    public String getIStockCode() {
        return code;
    }

    /**
     * For example, a language of 2 or -1 returns the region code from ThemeUtil, while 0 or 1 is
     * returned as it is.
     */
    public int getLanguage() {
        if (this.language == -1 || (this.language != 1 && this.language != 0)) {
            return ThemeUtil.getRegionCodeDefault(AppContext.getInstance().getContext());
        }
        return this.language;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is marketId, code, pushType, sortId, idtype, blockId, and the Parcel constructor
     * reads it in exactly this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.marketId);
        dest.writeString(this.code);
        dest.writeInt(this.pushType);
        dest.writeInt(this.sortId);
        dest.writeInt(this.idtype);
        dest.writeInt(this.blockId);
    }

    /**
     * Orders by marketId, then code, then pushType, the same fields that equals uses.
     */
    @Override
    public int compareTo(SymbolMark o) {
        // Uses comparisons rather than subtraction, so extreme ids cannot overflow. For example,
        // market 1 against 2 gives -1.
        if (marketId != o.marketId) {
            return marketId < o.marketId ? -1 : 1;
        }
        // A null code orders the same as "", even though equals rejects both.
        String a = code == null ? "" : code;
        String b = o.code == null ? "" : o.code;
        int c = a.compareTo(b);
        if (c != 0) {
            return c;
        }
        return pushType < o.pushType ? -1 : (pushType == o.pushType ? 0 : 1);
    }

    public SymbolMark(Parcel in) {
        this.marketId = in.readInt();
        this.code = in.readString();
        this.pushType = in.readInt();
        this.sortId = in.readInt();
        this.idtype = in.readInt();
        this.blockId = in.readInt();
    }

    public static final Creator<SymbolMark> CREATOR = new Creator<SymbolMark>() {
        @Override
        public SymbolMark createFromParcel(Parcel source) {
            return new SymbolMark(source);
        }

        @Override
        public SymbolMark[] newArray(int size) {
            return new SymbolMark[size];
        }
    };
}
