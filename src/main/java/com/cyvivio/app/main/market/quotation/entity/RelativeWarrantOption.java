/*
 * Groups related instruments under one category key, which the is* checks compare against four
 * fixed category names. symbols holds the members, and actionCount alone decides whether the group
 * counts as having related symbols.
 */
package com.cyvivio.app.main.market.quotation.entity;

import java.io.Serializable;
import java.util.List;

public class RelativeWarrantOption implements Serializable {
	public static final String FUTURES = "Futures";
	public static final String OPTION = "Option";
	public static final String USHIKUMA = "Ushikuma";
	public static final String TURBINE = "Turbine";

	private String key;
	public List<WarrantOption> symbols;
	public int actionCount;
	public int validCount;

	public RelativeWarrantOption(String key) {
		this.key = key;
	}

	/**
	 * True only when actionCount is positive. The symbols list is not consulted, so callers must
	 * keep the count set themselves.
	 */
	public boolean hasRelativeSymbol() {
		return actionCount > 0;
	}

	public String getKey() {
		return key;
	}

	public boolean isFutures() {
		return FUTURES.equals(key);
	}

	public boolean isOption() {
		return OPTION.equals(key);
	}

	public boolean isUshikuma() {
		return USHIKUMA.equals(key);
	}

	public boolean isTurbine() {
		return TURBINE.equals(key);
	}
}
