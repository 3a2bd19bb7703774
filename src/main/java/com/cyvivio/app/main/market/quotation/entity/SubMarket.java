/*
 * Sub-market record: a BigMarket plus the code of its parent market.
 */
package com.cyvivio.app.main.market.quotation.entity;

import com.google.gson.annotations.SerializedName;

public class SubMarket extends BigMarket {
	@SerializedName("parentMarketCode")
	public String parentCode;
}
