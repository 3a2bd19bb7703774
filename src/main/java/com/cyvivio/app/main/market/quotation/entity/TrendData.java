/*
 * One intraday trend point that holds its price, average, amount and turnover as strings and is
 * placed by a trade day plus a millisecond offset. equals and compareTo both combine the two
 * through DateTimeUtils.parseDateTimeOffset, so equality and ordering depend on both, while
 * hashCode uses timeMills alone.
 */
package com.cyvivio.app.main.market.quotation.entity;

import app.util2.DateTimeUtils;

/**
 * 分时数据
 */
public class TrendData implements Comparable<TrendData> {
	/** 点位时间的 毫秒数 */
	private Long timeMills = 0L;
	/** 最新价格 */
	private String nowPrice = "";
	/** 均价 */
	private String averagePrice = "";
	/** 金额 */
	private String amount = "";
	/** 成交量 */
	private String turnover = "";
	/** 是否是闪电点 */
	private String isAddFive = "Y";
	/** 交易日 */
	private String tradeDay;

	public TrendData() {
	}

	private TrendData(long timeMills, String nowPrice, String averagePrice,String amount,String turnover,String tradeDay) {
		this.timeMills = timeMills;
		this.nowPrice = nowPrice;
		this.averagePrice = averagePrice;
		this.amount = amount;
		this.turnover = turnover;
		this.tradeDay = tradeDay;
	}

	/**
	 * Seeds the average with the current price and sets amount and turnover to "0".
	 */
	public TrendData(long timeMills, String nowPrice, String tradeDay) {
		this(timeMills, nowPrice,nowPrice,"0","0",tradeDay);
	}

	/**
	 * Copies time, prices, flash flag and trade day but resets turnover and amount to "0". A null
	 * source leaves every field at its default, including isAddFive "Y".
	 */
	public TrendData(TrendData trendData){
		if(trendData == null) return;

		this.timeMills = trendData.timeMills;
		this.nowPrice = trendData.nowPrice;
		this.averagePrice = trendData.averagePrice;
		this.turnover = "0";
		this.isAddFive = trendData.isAddFive;
		this.amount = "0";
		this.tradeDay = trendData.tradeDay;
	}

	/**
	 * Two points are equal when their trade day and offset resolve to the same instant. Prices are
	 * ignored.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || TrendData.class != o.getClass()) return false;

		TrendData trendData = (TrendData) o;

		long thisTime = DateTimeUtils.parseDateTimeOffset(tradeDay,timeMills);
		long otherTime = DateTimeUtils.parseDateTimeOffset(trendData.getTradeDay(),trendData.getTimeMills());
		if (thisTime != otherTime) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return timeMills != null ? timeMills.hashCode() : 0;
	}

	public Long getTimeMills() {
		return timeMills;
	}

	public void setTimeMills(Long timeMills) {
		this.timeMills = timeMills;
	}

	public String getNowPrice() {
		return nowPrice;
	}

	public void setNowPrice(String nowPrice) {
		this.nowPrice = nowPrice;
	}

	public String getAveragePrice() {
		return averagePrice;
	}

	public void setAveragePrice(String averagePrice) {
		this.averagePrice = averagePrice;
	}

	public String getIsAddFive() {
		return isAddFive;
	}

	public void setIsAddFive(String isAddFive) {
		this.isAddFive = isAddFive;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getTradeDay() {
		return tradeDay;
	}

	public void setTradeDay(String tradeDay) {
		this.tradeDay = tradeDay;
	}

	public String getTurnover() {
		return turnover;
	}

	public void setTurnover(String turnover) {
		this.turnover = turnover;
	}

	@Override
	public String toString() {
		return "毫秒:" + timeMills  +" 现价:" + nowPrice ;
	}

	/**
	 * Returns the difference of the resolved instants narrowed to int, so a negative result means
	 * this point is earlier.
	 */
	@Override
	public int compareTo(TrendData o) {
		long thisTime = DateTimeUtils.parseDateTimeOffset(tradeDay,timeMills);
		long otherTime = DateTimeUtils.parseDateTimeOffset(o.getTradeDay(),o.getTimeMills());
		return (int)(thisTime - otherTime);
	}
}
