/*
 * A stock entity that carries an insertion-ordered set of items of any type plus a sort key that
 * defaults to "0"; setItems replaces the set reference instead of copying it.
 */
package com.cyvivio.app.main.market.chart.entity;

import com.cyvivio.app.entity.BaseStock;

import java.util.AbstractSet;
import java.util.LinkedHashSet;

public class StockChartBean<T> extends BaseStock {

    private AbstractSet<T> items = new LinkedHashSet<>();
    private String sortKey ="0";

    public void setItems(AbstractSet<T> values){
        this.items=values;
    }

    public AbstractSet<T> getItems(){return items;}

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }
}
