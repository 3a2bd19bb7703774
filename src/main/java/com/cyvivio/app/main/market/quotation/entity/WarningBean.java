/*
 * Price and percentage alerts for one market code, each bound paired with an on/off switch. The
 * bean is passed between Android components as a Parcelable and read from JSON with priceMax,
 * priceMin, riseMax and fallMax as the bound keys. Bounds start as NaN.
 */
package com.cyvivio.app.main.market.quotation.entity;

import android.os.Parcel;
import android.os.Parcelable;

import app.callback.Keyed;
import com.google.gson.annotations.SerializedName;

import com.cyvivio.app.main.market.quotation.MarketUtils;

public class WarningBean implements Parcelable, Keyed {
	public int id;
	@SerializedName("market")
	public int marketId;
	@SerializedName("code")
	public String code;
	public String stockName = "--";
	public String section = "";
	@SerializedName("priceMax")
	public double upPrice = Double.NaN;
	public boolean upPriceSwitch = false;
	@SerializedName("priceMin")
	public double downPrice = Double.NaN;
	public boolean downPriceSwitch = false;
	@SerializedName("riseMax")
	public double upPct = Double.NaN;
	public boolean upPctSwitch = false;
	@SerializedName("fallMax")
	public double downPct = Double.NaN;
	public boolean downPctSwitch = false;
	public int userId;
	public String setTime;
	public boolean isSection = false;
	public boolean setting;

	@Override
	public String getKey() {
		return MarketUtils.marketKey(marketId, code);
	}

	public WarningBean() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Reordering either side shifts
	 * every later value.
	 */
	private WarningBean(Parcel in) {
		id = in.readInt();
		marketId = in.readInt();
		code = in.readString();
		stockName = in.readString();
		section = in.readString();
		upPrice = in.readDouble();
		downPrice = in.readDouble();
		upPct = in.readDouble();
		downPct = in.readDouble();
		userId = in.readInt();
		setTime = in.readString();
		// The six switches travel as one boolean array whose positions must match the array built
		// in writeToParcel.
		boolean[] bools = new boolean[6];
		in.readBooleanArray(bools);
		upPriceSwitch = bools[0];
		downPriceSwitch = bools[1];
		upPctSwitch = bools[2];
		downPctSwitch = bools[3];
		isSection = bools[4];
		setting = bools[5];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(marketId);
		dest.writeString(code);
		dest.writeString(stockName);
		dest.writeString(section);
		dest.writeDouble(upPrice);
		dest.writeDouble(downPrice);
		dest.writeDouble(upPct);
		dest.writeDouble(downPct);
		dest.writeInt(userId);
		dest.writeString(setTime);
		// The switch order here fixes the indexes the parcel constructor reads: price up, price
		// down, percent up, percent down, isSection, setting.
		dest.writeBooleanArray(new boolean[]{upPriceSwitch, downPriceSwitch, upPctSwitch, downPctSwitch, isSection, setting});
	}

	/**
	 * Creator required by the Parcelable contract. It rebuilds beans through the private parcel
	 * constructor.
	 */
	public static final Creator<WarningBean> CREATOR = new Creator<WarningBean>() {
		@Override
		public WarningBean createFromParcel(Parcel in) {
			return new WarningBean(in);
		}

		@Override
		public WarningBean[] newArray(int size) {
			return new WarningBean[size];
		}
	};
}
