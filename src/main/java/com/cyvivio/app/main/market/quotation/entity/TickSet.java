/*
 * One day's ticks for a market code, with the previous close, previous settle and last hold. It is
 * keyed by market and code through MarketUtils.marketKey, like the other quote sets.
 */
package com.cyvivio.app.main.market.quotation.entity;

import app.callback.Keyed;
import com.google.gson.annotations.SerializedName;

import com.cyvivio.app.main.market.quotation.MarketUtils;

import java.util.List;

public class TickSet implements Keyed {
	@SerializedName("prevclose")
	public double prevClose;
	@SerializedName("prevsettle")
	public double prevSettle;
	@SerializedName("lasthold")
	public double lastHold;

	@SerializedName("market")
	public int market;
	@SerializedName("code")
	public String code;
	@SerializedName("day")
	public String day;

	public List<Tick> ticks;

	public String serverTime;

	@Override
	public String getKey() {
		return MarketUtils.marketKey(market, code);
	}
}
