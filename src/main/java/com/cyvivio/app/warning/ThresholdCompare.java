/*
 * Compares numeric strings against warning thresholds. Both methods treat a compareTo of "--" as
 * passing. Otherwise they parse both strings with NumberUtils and compare inclusively, so "5"
 * against "5" passes both checks.
 */
package com.cyvivio.app.warning;

import app.util2.NumberUtils;

public class ThresholdCompare {

	public boolean isNotAbove(String reference, String compareTo) {
		if (compareTo.equals("--")) {
			return true;
		}
		double dVal = NumberUtils.parseDouble(compareTo);
		double sVal = NumberUtils.parseDouble(reference);
		return sVal <= dVal;
	}

	public boolean isNotBelow(String reference, String compareTo) {
		if (compareTo.equals("--")) {
			return true;
		}
		double dVal = NumberUtils.parseDouble(compareTo);
		double sVal = NumberUtils.parseDouble(reference);
		return sVal >= dVal;
	}

}
