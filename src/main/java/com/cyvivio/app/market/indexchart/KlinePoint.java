/*
 * Holds one chart value, price, keyed by code so points can be matched across series.
 */
package com.cyvivio.app.market.indexchart;

public final class KlinePoint {
    public String code;
    public double price;
}
