package com.cyvivio.app.main.market.quotation.entity;

import app.callback.Keyed;
import b.e.b.x.c;

import com.cyvivio.app.main.market.quotation.MarketUtils;

import java.util.List;

/**
 * Trend points for one symbol, keyed only by market and code. reqId, day and serverTime take no
 * part in the key.
 */
public class TrendDataSet implements Keyed {
	/*
	 * 昨收 , 昨结
	 * */
	@c("prevclose")
	public double prevClose;
	@c("prevsettle")
	public double prevSettle;
	/*
	 * 交易日
	 * */
	@c("day")
	public String day;

	@c("market")
	public int market;
	@c("code")
	public String code;
	public int reqId;
	public String serverTime;
	public List<TrendData> trends;

	@Override
	public String getKey() {
		return MarketUtils.marketKey(market, code);
	}
}
