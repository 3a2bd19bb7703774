package com.cyvivio.app.main.market.hkstock.hkhs.entity;

import com.cyvivio.app.entity.BaseStock;

/**
 * A Stock Connect quota as a stock: the remaining quota, the net fund flow derived from it and
 * its rise rate.
 */
public class HSHKBaseStock extends BaseStock {
    public double restLimit = Double.NaN;
    public double netFundFlow = Double.NaN;
    public double riseRate = Double.NaN;
}
