/*
 * Plain broker record that Android can carry in an Intent through Parcelable.
 */
package com.cyvivio.app.main.market.feature.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A broker that broker tracking can follow. Handed between screens as the "object" extra.
 */
public class BtBroker implements Parcelable {

    public String brokerId;
    public String name;

    public BtBroker() {
    }

    protected BtBroker(Parcel in) {
        // Fields must be read in the order writeToParcel writes them, id first then name, or they
        // swap.
        brokerId = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(brokerId);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the static field Parcelable requires to rebuild instances and arrays.
     */
    public static final Creator<BtBroker> CREATOR = new Creator<BtBroker>() {
        @Override
        public BtBroker createFromParcel(Parcel in) {
            return new BtBroker(in);
        }

        @Override
        public BtBroker[] newArray(int size) {
            return new BtBroker[size];
        }
    };
}
