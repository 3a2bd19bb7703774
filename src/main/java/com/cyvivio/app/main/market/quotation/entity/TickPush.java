/*
 * Pushed tick: a Tick that also carries its code and market id.
 */
package com.cyvivio.app.main.market.quotation.entity;

import com.google.gson.annotations.SerializedName;

public class TickPush extends Tick {
	@SerializedName("code")
	public String code;
	@SerializedName("market")
	public int marketId;
}
