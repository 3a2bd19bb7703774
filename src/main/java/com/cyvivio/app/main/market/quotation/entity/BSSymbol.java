package com.cyvivio.app.main.market.quotation.entity;

/**
 * A quote picked by a short-term buy/sell signal: when it was picked (epoch seconds), the
 * signal's ranking value and the largest rise since then.
 */
public class BSSymbol extends Symbol {
    public long selectedTime;
    public double optimized = Double.NaN;
    public double maxRate = Double.NaN;
}
