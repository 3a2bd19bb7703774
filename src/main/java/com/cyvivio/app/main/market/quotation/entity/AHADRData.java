/*
 * Pairs two listings, each a market plus code, and builds a lookup key for either side with
 * MarketUtils.buildKey; isAH defaults to true and rate to 1.
 */
package com.cyvivio.app.main.market.quotation.entity;

import com.cyvivio.app.main.market.quotation.MarketUtils;

public class AHADRData {

    public boolean isAH = true;
    public int market1;
    public int market2;
    public String code1 = "";
    public String code2 = "";
    public int rate = 1;

    public String getKey1() {
        return MarketUtils.buildKey(market1, code1);
    }

    public String getKey2() {
        return MarketUtils.buildKey(market2, code2);
    }
}
