/*
 * Gson model for one page of results whose rows arrive as string maps. Two helpers turn those rows
 * into typed lists: createFpsSymbolList into FpsSymbol and getSimpleStockList into SimpleStock.
 * Both read each row's "market" and "code" keys.
 */
package com.cyvivio.app.main.market.feature.entity;

import app.util2.NumberUtils;
import com.google.gson.annotations.SerializedName;

import com.cyvivio.app.main.market.quotation.SimpleStock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FpsResult {
    public int page;
    public int rid;
    public int count;
    public int position;

    /**
     * Read from the JSON key "num".
     */
    @SerializedName("num")
    public int number;

    /**
     * Each row is a string map; the helpers below read only its "market" and "code" keys.
     */
    public List<HashMap<String, String>> list;

    /**
     * Keeps each row's whole map on its symbol, parses the market into an int and copies the code.
     * A null or empty list gives a new empty list, never null.
     */
    public List<FpsSymbol> createFpsSymbolList() {
        if (list != null && list.size() > 0) {
            List<FpsSymbol> results = new ArrayList<>(list.size());
            for (HashMap<String, String> map : list) {
                FpsSymbol symbol = new FpsSymbol();
                symbol.map = map;
                symbol.market = NumberUtils.parseInt(map.get("market"));
                symbol.code = map.get("code");
                results.add(symbol);
            }
            return results;
        } else {
            return new ArrayList<>(0);
        }
    }

    /**
     * Builds one SimpleStock per row from the parsed market and the code. A null or empty list
     * gives a new empty list.
     */
    public List<SimpleStock> getSimpleStockList() {
        if (list != null && list.size() > 0) {
            List<SimpleStock> results = new ArrayList<>(list.size());
            for (HashMap<String, String> map : list) {
                int market = NumberUtils.parseInt(map.get("market"));
                results.add(new SimpleStock(market, map.get("code")));
            }
            return results;
        } else {
            return new ArrayList<>(0);
        }
    }
}
