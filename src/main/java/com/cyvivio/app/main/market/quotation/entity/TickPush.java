package com.cyvivio.app.main.market.quotation.entity;

import b.e.b.x.c;

/**
 * A tick carrying its own code and market id, read from "code" and "market".
 */
public class TickPush extends Tick {
	@c("code")
	public String code;
	@c("market")
	public int marketId;
}
