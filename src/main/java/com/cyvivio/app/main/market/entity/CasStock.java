package com.cyvivio.app.main.market.entity;

import com.cyvivio.app.entity.BaseStock;

/**
 * The closing auction (CAS) of an HK stock: reference price and its band as price, high and low,
 * and the order imbalance (balance) with its direction.
 */
public class CasStock extends BaseStock {
    /**
     * Shown when the auction has ended or no data is known.
     */
    public static final CasStock EMPTY = new CasStock();

    public double high = Double.NaN;
    public double low = Double.NaN;
    public double balance = Double.NaN;
    public String balanceDirection;
}
