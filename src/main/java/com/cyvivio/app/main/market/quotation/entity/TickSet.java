package com.cyvivio.app.main.market.quotation.entity;

import app.callback.Keyed;
import b.e.b.x.c;

import com.cyvivio.app.main.market.quotation.MarketUtils;

import java.util.List;

/**
 * Ticks of one symbol for one day. Only market and code form the key, so different days of the
 * same symbol share a key.
 */
public class TickSet implements Keyed {
	@c("prevclose")
	public double prevClose;
	@c("prevsettle")
	public double prevSettle;
	@c("lasthold")
	public double lastHold;

	@c("market")
	public int market;
	@c("code")
	public String code;
	@c("day")
	public String day;

	public List<Tick> ticks;

	public String serverTime;

	@Override
	public String getKey() {
		return MarketUtils.marketKey(market, code);
	}
}
