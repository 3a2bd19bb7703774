/*
 * A SymbolMark with convenience constructors that fix pushType to 1 and default idtype to 1, and
 * whose `toString` returns the market/code key.
 */
package com.cyvivio.app.main.market.quotation;

import android.os.Parcel;

public class SimpleStock extends SymbolMark {

    public static final Creator<SimpleStock> CREATOR = new Creator<SimpleStock>() {
        @Override
        public SimpleStock createFromParcel(Parcel source) {
            return new SimpleStock(source);
        }

        @Override
        public SimpleStock[] newArray(int size) {
            return new SimpleStock[size];
        }
    };

    /**
     * A placeholder with market -1, empty code, idtype 1 and pushType 1.
     */
    public static SimpleStock empty = new SimpleStock(-1, "");


    public SimpleStock(int market, String code) {
        this(market, code, 1);
    }

    public SimpleStock(int market, int idType){
        this(market, "", idType);
    }

    /**
     * pushType is forced to 1 here, while the Parcel constructor restores whatever value was
     * written.
     */
    public SimpleStock(int market, String code, int idType) {
        super(market, code);
        super.idtype = idType;
        super.pushType = 1;
    }

    public SimpleStock(Parcel in) {
        super(in);
    }

    @Override
    public String toString() {
        return getKey();
    }

    /**
     * Writes the same six fields as SymbolMark, which `super(in)` reads back in CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
