/*
 * A watch setting: an enabled flag, a list of stocks and a list of index beans. readJson loads
 * both lists from a JSON object, and the add methods skip an entry already present.
 * getSavingConfigRequest builds the save request from the current session code, comma-joined stock
 * codes and the quotas JSON of every index.
 */
package com.cyvivio.app.main.market.feature.entity;

import app.util.AccountManager;
import app.net.JsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FiwSettingBean {
    /**
     * 是否开启服务
     */
    public boolean enabled = false;
    /**
     * Not final: readJson replaces these list objects. A list obtained earlier from getStocks or
     * getIndexes stops reflecting the bean after a read.
     */
    private List<FiwStockBean> stocks;
    private List<FiwIndexBean> indexes;

    public FiwSettingBean() {
        this.stocks = new ArrayList<>(0);
        this.indexes = new ArrayList<>(3);
    }

    /**
     * contains uses equals, which neither bean class overrides in its shown code, so only the same
     * instance counts as present.
     */
    public void addIndex(FiwIndexBean index) {
        if (!indexes.contains(index))
            indexes.add(index);
    }

    public void addStock(FiwStockBean fiw) {
        if (!stocks.contains(fiw))
            stocks.add(fiw);
    }

    /**
     * Copies list contents, not enabled. Both settings then share the same entry objects.
     */
    public void copy(FiwSettingBean setting) {
        if (setting == null)
            return;

        stocks.clear();
        stocks.addAll(setting.stocks);
        indexes.clear();
        indexes.addAll(setting.indexes);
    }

    /**
     * Returns the live list, so changes by the caller change this setting.
     */
    public List<FiwIndexBean> getIndexes() {
        return indexes;
    }

    /**
     * quotas is the string form of a JSON array, not a nested array, and enabled comes from the
     * argument, not the field.
     */
    public String getSavingConfigRequest(boolean on) {
        String sessionCode = AccountManager.getCurrentSessionCode();
        String code = toStocks();
        String quotas = toIndexJson();
        JsonBuilder builder = new JsonBuilder();
        builder.put("sessionCode", sessionCode);
        builder.put("code", code);
        builder.put("quotas", quotas);
        builder.put("enabled", on);
        return builder.toString();
    }

    public List<FiwStockBean> getStocks() {
        return stocks;
    }

    public boolean isIndexEmpty() {
        return indexes == null || indexes.size() == 0;
    }

    public boolean isStockEmpty() {
        return stocks == null || stocks.size() == 0;
    }

    /**
     * A missing key leaves that list as it was; a present array replaces it.
     */
    public void readJson(JSONObject jsonObject) {
        if (jsonObject == null)
            return;
        JSONArray stocks = jsonObject.optJSONArray("stocks");
        JSONArray indexes = jsonObject.optJSONArray("indexes");
        readJson(stocks, true);
        readJson(indexes, false);
    }

    public JSONArray toJSONArray() {
        JSONArray jsonArray = new JSONArray();
        if (indexes != null && indexes.size() > 0) {
            int size = indexes.size();
            for (int i = 0; i < size; i++) {
                jsonArray.put(indexes.get(i).toJson());
            }
        }
        return jsonArray;
    }

    private String toIndexJson() {
        JSONArray jsonArray = new JSONArray();
        if (indexes.size() > 0) {
            for (FiwIndexBean index : indexes) {
                jsonArray.put(index.toIndexJson());
            }
        }
        return jsonArray.toString();
    }

    /**
     * Codes "A" and "B" give "A,B"; no stocks give "".
     */
    private String toStocks() {
        StringBuilder sb = new StringBuilder();
        if (stocks.size() > 0) {
            int size = stocks.size();
            for (int i = 0; i < size; i++) {
                sb.append(stocks.get(i).code);
                if (i != size - 1)
                    sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * optJSONObject returns null for a non-object entry, and the bean's readJson then returns
     * early, so a blank bean is still added for that entry.
     */
    private void readJson(JSONArray jsonArray, boolean isStock) {
        if (jsonArray == null)
            return;

        int length = jsonArray.length();
        if (isStock)
            stocks = new ArrayList<>(length);
        else
            indexes = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (isStock) {
                FiwStockBean fiw = new FiwStockBean();
                fiw.readJson(jsonObject);
                stocks.add(fiw);
            } else {
                FiwIndexBean index = new FiwIndexBean();
                index.readJson(jsonObject);
                indexes.add(index);
            }
        }
    }
}
