/*
 * Spread table for one market code that maps a price to its spread. getValue scales the price by
 * 1000 to match the stored bands and scales the matched spread back down. toJsonString writes the
 * fields under the same keys Gson reads.
 */
package com.cyvivio.app.main.market.quotation.entity;

import app.callback.Keyed;
import app.net.JsonBuilder;
import app.util2.RatioUtils;
import com.google.gson.annotations.SerializedName;

import com.cyvivio.app.main.market.quotation.MarketUtils;

import java.util.List;

import org.json.JSONArray;

public class SpreadTable implements Keyed {
	@SerializedName("code")
	public String code;
	public int market;
	@SerializedName("numofitems")
	public int number;
	@SerializedName("pricefrom")
	public double priceFrom;
	@SerializedName("size")
	public int size;
	@SerializedName("spreadtable")
	public List<SpreadItem> items;

	public static class SpreadItem {
		@SerializedName("price")
		public double price;
		@SerializedName("spreadvalue")
		public double value;
	}

	@Override
	public String getKey() {
		return MarketUtils.marketKey(market, code);
	}

	/**
	 * Returns NaN for a zero or NaN price, a missing table, a price below priceFrom, or no
	 * matching band. For example, with bands at 1000 and 5000 and value 5 on the second, price 1.5
	 * becomes 1500, fails the first band and matches the second, giving 0.005.
	 */
	public double getValue(double price, boolean isIncludePrice) {
		if (RatioUtils.isZeroOrNaN(price) || items == null) {
			return Double.NaN;
		}
		//以千为单位 1000 10000 。。。。
		price = price * 1000;
		if (price < priceFrom) {
			return Double.NaN;
		}
		for (SpreadItem item : items) {
			double itemPrice = item.price;
			// Bands are scanned in list order and the first whose upper price covers the scaled
			// price wins. isIncludePrice decides whether that upper bound itself belongs to the
			// band.
			if (isIncludePrice ? price >= priceFrom && price <= itemPrice : price >= priceFrom && price < itemPrice) {
				return item.value / 1000d;
			}
		}
		return Double.NaN;
	}

	public String toJsonString() {
		JsonBuilder builder = new JsonBuilder();
		builder.put("code", code);
		builder.put("numofitems", number);
		builder.put("pricefrom", priceFrom);
		builder.put("size", size);
		JSONArray array = new JSONArray();
		if (this.items != null) {
			for (SpreadItem item : this.items) {
				JsonBuilder subBuilder = new JsonBuilder();
				subBuilder.put("price", item.price);
				subBuilder.put("spreadvalue", item.value);
				array.put(subBuilder.getJson());
			}
		}
		builder.put("spreadtable", array);
		return builder.getJson().toString();
	}
}
