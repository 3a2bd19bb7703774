/*
 * Intraday trend response for one market code. It holds the previous close and settle, the trade
 * day, a request id and the TrendData points, keyed by market and code through
 * MarketUtils.marketKey.
 */
package com.cyvivio.app.main.market.quotation.entity;

import app.callback.Keyed;
import com.google.gson.annotations.SerializedName;

import com.cyvivio.app.main.market.quotation.MarketUtils;

import java.util.List;

public class TrendDataSet implements Keyed {
	/*
	 * 昨收 , 昨结
	 * */
	@SerializedName("prevclose")
	public double prevClose;
	@SerializedName("prevsettle")
	public double prevSettle;
	/*
	 * 交易日
	 * */
	@SerializedName("day")
	public String day;

	@SerializedName("market")
	public int market;
	@SerializedName("code")
	public String code;
	public int reqId;
	public String serverTime;
	public List<TrendData> trends;

	@Override
	public String getKey() {
		return MarketUtils.marketKey(market, code);
	}
}
