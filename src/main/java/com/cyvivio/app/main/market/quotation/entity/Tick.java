/*
 * A single trade tick. Its key is the time string joined to its millisecond value, and its type
 * or, failing that, its flag picks a one-character display marker.
 */
package com.cyvivio.app.main.market.quotation.entity;

import app.callback.Keyed;

public class Tick implements Keyed {
	public String time;
	public double price;
	public double volume;
	public int flag;
	public String serverTime;
	public long millisecond;
	public int type;
	public double amount;

	private static final int ETTSpecialLotDir = 1;
	private static final int ETTOddLot = 2;
	private static final int ETTRejected = 3;
	private static final int ETTSpecialLotNonDir = 4;
	private static final int ETTAutomatchNonDir = 5;
	private static final int ETTAutomatchDir = 6;
	private static final int ETTPreOpening = 7;
	private static final int ETTAuction = 8;

	/**
	 * Types 1-4 and 6-8 map to fixed letters or an asterisk. Type 5 and any other type fall
	 * through to flag, where 1 gives B, 2 gives A and anything else a single space.
	 */
	public String getFlagString() {
		String str = " ";
		switch (type) {
			case ETTSpecialLotDir:
				str = "X";
				break;
			case ETTOddLot:
				str = "D";
				break;
			case ETTRejected:
				str = "*";
				break;
			case ETTSpecialLotNonDir:
				str = "M";
				break;
			case ETTAutomatchDir:
				str = "Y";
				break;
			case ETTPreOpening:
				str = "P";
				break;
			case ETTAuction:
				str = "U";
				break;
			default:
				if (flag == 1) {
					str = "B";
				} else if (flag == 2) {
					str = "A";
				}
				break;
		}
		return str;
	}

	@Override
	public String getKey() {
		return time + "_" + millisecond;
	}
}
