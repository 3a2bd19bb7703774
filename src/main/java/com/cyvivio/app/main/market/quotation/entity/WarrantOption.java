/*
 * One related instrument within a RelativeWarrantOption group, carrying trade code, strike,
 * volume, name and type fields. It is keyed by market and code through MarketUtils.marketKey.
 */
package com.cyvivio.app.main.market.quotation.entity;

import app.callback.Keyed;

import com.cyvivio.app.main.market.quotation.MarketUtils;

import java.io.Serializable;

public class WarrantOption implements Keyed, Serializable {
	public String code;
	public int market;
	public String sztradecode;
	public double strikeprice;
	public double volume;
	public String name;
	public String zgcode;
	public int fuopttype;

	@Override
	public String getKey() {
		return MarketUtils.marketKey(market, code);
	}
}
