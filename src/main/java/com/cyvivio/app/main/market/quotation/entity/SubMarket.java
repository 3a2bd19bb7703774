package com.cyvivio.app.main.market.quotation.entity;

import b.e.b.x.c;

/**
 * Adds only the parent market code, read from "parentMarketCode". All other fields come from
 * BigMarket.
 */
public class SubMarket extends BigMarket {
	@c("parentMarketCode")
	public String parentCode;
}
