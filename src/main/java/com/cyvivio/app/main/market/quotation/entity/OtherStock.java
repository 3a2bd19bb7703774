/*
 * Identifies another underlying stock by market and code only; getKey, toString and getSimpleStock
 * all derive from those two fields, and getSimpleStock builds a new SimpleStock on each call.
 */
package com.cyvivio.app.main.market.quotation.entity;

import app.callback.Keyed;

import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.SimpleStock;

/**
 * 其他正股的信息，用于筛选期权列表的左边
 * 只需要市场+商品代码与 名称即可
 */

public class OtherStock implements Keyed {

    public String code;

    public int market;

    @Override
    public String getKey() {
        return MarketUtils.buildKey(market, code);
    }

    public SimpleStock getSimpleStock() {
        return new SimpleStock(market, code);
    }

    @Override
    public String toString() {
        return getKey();
    }
}
