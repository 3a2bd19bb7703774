/*
 * A signal record for a stock. Gson loads it by the serialized names, and copy fills it from a
 * GetuiExdata. toBaseStock turns it into a BaseStock. It travels between Android components as a
 * Parcelable whose write and read orders mirror each other.
 */
package com.cyvivio.app.main.market.feature.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.service.entity.GetuiExdata;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FISignalRecord implements Parcelable, Serializable {
    public int id;
    @SerializedName("marketId")
    public int market;
    public String code;
    public String name;
    public int indexType;
    public int klineType;
    public int yjType;
    public double price;
    public String time;
    @SerializedName("klineTime")
    public String sigtime;
    /**
     * exdata is neither set by copy nor written to the parcel, so it is null after a Parcel round
     * trip.
     */
    public String exdata;

    public FISignalRecord() {
    }

    public void copy(GetuiExdata exdata) {
        if (exdata == null)
            return;

        name = exdata.name;
        market = exdata.stockMarket;
        code = exdata.stockCode;
        price = exdata.price;
        indexType = exdata.indexType;
        klineType = exdata.klineType;
        yjType = exdata.yjType;
        // Source times are in seconds, hence the ×1000. The pattern has no zero padding and uses
        // the default time zone, so 9 a.m. prints as 9, not 09.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d H:m:s", Locale.getDefault());
        time = format.format(new Date(exdata.time * 1000L));
        sigtime = format.format(new Date(exdata.kLineTime * 1000L));
        // The cast keeps only the low 32 bits, so ids beyond int range wrap.
        id = (int) exdata.id;
    }

    /**
     * dec and tradeTimeId are fixed values here, whatever the record's market.
     */
    public BaseStock toBaseStock() {
        BaseStock baseStock = new BaseStock();
        baseStock.marketId = market;
        baseStock.code = code;
        baseStock.name = name;
        baseStock.dec = 2;
        baseStock.tradeTimeId = 12;
        return baseStock;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the reads in the Parcel constructor exactly; a field added to one
        // must be added to the other at the same position.
        dest.writeInt(this.id);
        dest.writeInt(this.market);
        dest.writeString(this.code);
        dest.writeString(this.name);
        dest.writeInt(this.indexType);
        dest.writeInt(this.klineType);
        dest.writeInt(this.yjType);
        dest.writeDouble(this.price);
        dest.writeString(this.time);
        dest.writeString(this.sigtime);
    }

    /**
     * The Parcelable mechanism finds this field by the name CREATOR through reflection.
     */
    public static Creator<FISignalRecord> CREATOR = new Creator<FISignalRecord>() {
        @Override
        public FISignalRecord createFromParcel(Parcel source) {
            return new FISignalRecord(source);
        }

        @Override
        public FISignalRecord[] newArray(int size) {
            return new FISignalRecord[size];
        }
    };

    private FISignalRecord(Parcel in) {
        this.id = in.readInt();
        this.market = in.readInt();
        this.code = in.readString();
        this.name = in.readString();
        this.indexType = in.readInt();
        this.klineType = in.readInt();
        this.yjType = in.readInt();
        this.price = in.readDouble();
        this.time = in.readString();
        this.sigtime = in.readString();
    }
}
