/*
 * Quote and terms for one warrant or bull/bear contract as Gson reads them. Most numeric fields
 * default to NaN, so a missing value stays distinct from zero. calculate fills the in/out amount
 * and recycling price from the underlying price through BaseWarrant helpers. The market id decides
 * which kind of contract it is.
 */
package com.cyvivio.app.main.market.quotation.entity;

import app.callback.Keyed;
import app.util2.DateTimeUtils;
import com.google.gson.annotations.SerializedName;

import com.cyvivio.app.main.market.quotation.MarketUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * 窝轮 界内证
 */
public class SymbolWarrant extends BaseWarrant implements Keyed, Serializable {
	@SerializedName("market")
	public int marketId;
	public String code;
	@SerializedName("tradecode")
	public String tradeCode;
	public String name;
	public String enname;
	public String twname;
	@SerializedName("shortname")
	public String shortName;
	public String ensname;
	public String twsname;
	@SerializedName("putorcall")
	public int putOrCall;
	@SerializedName("expiredate")
	public String expireDate;
	/*
	剩余的截至日
	 */
	@SerializedName("lasttradeday")
	public String lastTradeDay;
	public double unit;
	/*
	街货量
	 */
	@SerializedName("streetvolumn")
	public double streetVolume;
	/*
	街货比率
	 */
	@SerializedName("streetratio")
	public double streetRatio;
	/**
	 * 分拆比率
	 */
	@SerializedName("splitoffratio")
	public double splitOffRatio = Double.NaN;
	/*
	缩股比率
	 */
	@SerializedName("subscriptionrate")
	public double subscriptionRate = Double.NaN;
	/*
	入出价
	 */
	@SerializedName("inandoutamount")
	public double inAndOutAmount = Double.NaN;
	/*
	实际杠杆
	 */
	@SerializedName("effectivelever")
	public double effectiveLever = Double.NaN;
	/*
	对冲值
	 */
	public double delta = Double.NaN;
	/*
	行使价
	 */
	@SerializedName("strikeprice")
	public double strikePrice = Double.NaN;
	/*
	变动价差
	 */
	public double andsome = Double.NaN;
	/*
	收购价
	 */
	@SerializedName("callprice")
	public double callPrice = Double.NaN;
	/*
引伸杠杆
	 */
	@SerializedName("levertrue")
	public double levertrue = Double.NaN;
	/*
	杠杆比率
	 */
	@SerializedName("leverratio")
	public double leverageRatio = Double.NaN;
	@SerializedName("stretchband")
	public double stretchBand = Double.NaN;
	/*
	回收价
	 */
	@SerializedName("recyclingprice")
	public double recyclingPrice = Double.NaN;
	@SerializedName("now")
	public double price = Double.NaN;
	public double open = Double.NaN;
	public double high = Double.NaN;
	public double low = Double.NaN;
	/*
	平均价
	 */
	@SerializedName("avg")
	public double average = Double.NaN;
	/*
	裁决价/结算价
	 */
	@SerializedName("settle")
	public double settlePrice = Double.NaN;
	@SerializedName("lastclose")
	public double lastClose = Double.NaN;
	/*
	昨日为裁决价
	 */
	@SerializedName("lastsettle")
	public double lastSettle = Double.NaN;
	@SerializedName("holdamount")
	public double holdAmount;
	@SerializedName("curvolume")
	public double curVolume = Double.NaN;
	public double volume = Double.NaN;
	public double amount = Double.NaN;
	/*
	* 溢价
	* */
	public double premium;

	public String serverTime;

	/**
	 * Overwrites inAndOutAmount and recyclingPrice, passing putOrCall and name to the in/out
	 * helper and callPrice to the recycling helper. Call it again whenever the underlying price
	 * changes.
	 */
	@Override
	public void calculate(double stockThesePrice) {
		this.inAndOutAmount = calculateInAndOutAmount(stockThesePrice, strikePrice, putOrCall, name);
		this.recyclingPrice = calculateRecyclingPrice(stockThesePrice, this.callPrice);
	}

	/**
	 * Only market id 2003 counts as a warrant and only 2004 as bull/bear, so any other id is
	 * neither.
	 */
	@Override
	public boolean isWarrant() {
		return marketId == 2003;
	}

	@Override
	public boolean isBullBear() {
		return marketId == 2004;
	}

	@Override
	public String getKey() {
		return MarketUtils.marketKey(marketId, code);
	}

	/**
	 * Parses the date with compactDateFormat and reformats it with dateFormat. Any exception
	 * during parsing returns "--", and a null parse result returns the input unchanged.
	 */
	public String getFormatDate(String date) {
		try {
			Date stockDate = DateTimeUtils.compactDateFormat.parse(date);
			return stockDate == null ? date : DateTimeUtils.dateFormat.format(stockDate);
		} catch (Exception e) {
			return "--";
		}
	}

	public String getFormatExpireDate() {
		return getFormatDate(this.expireDate);
	}
}
