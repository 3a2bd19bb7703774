/*
 * Describes one market data query as a Parcelable value: an integer kind (one of the TYPE_
 * constants), a sort type, a desc flag and a list of SimpleStock targets. Constructors fill the
 * list from raw ids, from one stock, or from a placeholder stock with id -1. writeToParcel and the
 * private Parcel constructor move the same four fields in the same order, so the object can travel
 * inside a Bundle.
 */
package com.cyvivio.app.main.market.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyvivio.app.main.market.quotation.SimpleStock;

import java.util.ArrayList;
import java.util.List;

public class Field implements Parcelable {
    public static final int TYPE_RANKING = 0;
    public static final int TYPE_COMPONENT = 1;//获取板块构成
    public static final int TYPE_INDEXES = 2;
    public static final int TYPE_MARKETS = 3;
    public static final int TYPE_HOT = 4;
    public static final int TYPE_STOCKS = 5;
    public static final int TYPE_WS_STOCK = 6;//websocket股票

    private int type = 0;
    private int sortType = 0;
    private int desc = 0;
    private List<SimpleStock> mStocks = null;

    public int getDesc() {
        return desc;
    }

    /**
     * Never returns null. With no list set, a fresh empty list is returned, and anything added to
     * it is not kept in this Field; otherwise the stored list itself is returned, so changing it
     * changes this Field.
     */
    public List<SimpleStock> getMarketIds() {
        if (mStocks == null) {
            return new ArrayList<SimpleStock>(0);
        }

        return mStocks;
    }

    public int getSortType() {
        return sortType;
    }

    public int getType() {
        return type;
    }

    /**
     * A null argument leaves the current stocks untouched; otherwise the contents are copied into
     * this Field's own list, reusing that list when one exists.
     */
    public void replaceMarkets(List<SimpleStock> list){
        if(list != null){
            if(mStocks == null){
                mStocks = new ArrayList<>(list.size());
            }else{
                mStocks.clear();
            }

            mStocks.addAll(list);
        }
    }

    public void setDesc(int desc) {
        this.desc = desc;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public Field() {

    }

    public Field(Field field) {
        if (field != null) {
            type = field.getType();
            sortType = field.getSortType();
            desc = field.getDesc();
            // Takes the source's list object itself, or a new empty list when the source has none,
            // so both Fields then share one list.
            mStocks = field.getMarketIds();
        }
    }

    public Field(int type, int sortType, int desc, int[] marketIds) {
        this.type = type;
        this.sortType = sortType;
        this.desc = desc;

        if (marketIds != null) {
            mStocks = new ArrayList<>(marketIds.length);

            for (int stockId : marketIds) {
                // Each id becomes a stock with an empty name; e.g. {1, 2} gives two stocks with
                // ids 1 and 2.
                SimpleStock stock = new SimpleStock(stockId, "");
                mStocks.add(stock);
            }
        }
    }

    public Field(int type, int sortType, int desc, SimpleStock stock) {
        this.type = type;
        this.sortType = sortType;
        this.desc = desc;
        if (stock != null) {
            mStocks = new ArrayList<>(1);
            mStocks.add(stock);
        }
    }

    public Field(int type, int sortType, int desc) {
        // The target defaults to one placeholder stock with id -1, so the list holds exactly one
        // entry.
        this(type, sortType, desc, new SimpleStock(-1, ""));
    }

    public Field(int sortType, int desc) {
        this(TYPE_RANKING, sortType, desc, new SimpleStock(-1, ""));
    }

    /** Parcelable 相关 */

    private Field(Parcel in) {
        // Reads must follow writeToParcel's order: type, sortType, desc, then the stock list.
        type = in.readInt();
        sortType = in.readInt();
        desc = in.readInt();
        in.readList(mStocks = new ArrayList(), Field.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(sortType);
        dest.writeInt(desc);
        dest.writeList(mStocks);
    }

    public static final Parcelable.Creator<Field> CREATOR = new Parcelable.Creator<Field>() {
        @Override
        public Field createFromParcel(Parcel source) {
            return new Field(source);
        }

        @Override
        public Field[] newArray(int size) {
            return new Field[size];
        }
    };
}
