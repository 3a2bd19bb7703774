/*
 * A stock entry in a watch setting, keyed by market and code. It is filled from a BaseStock or
 * from a JSON object through Gson. It is written back as a JSON string with the same five keys.
 */
package com.cyvivio.app.main.market.feature.entity;

import app.callback.Keyed;
import app.net.JsonBuilder;
import app.util2.JsonUtils;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.MarketUtils;

import org.json.JSONObject;

public final class FiwStockBean implements Keyed {

    public int market;
    public String code;
    public String name;
    public String twname;
    public String enname;

    public void copy(BaseStock baseStock) {
        if (baseStock == null)
            return;
        market = baseStock.marketId;
        code = baseStock.code;
        name = baseStock.name;
        twname = baseStock.twName;
        enname = baseStock.enName;
    }

    /**
     * The key combines market and code through MarketUtils, so two entries with the same code on
     * different markets stay distinct.
     */
    @Override
    public String getKey() {
        return MarketUtils.getStockKey(market, code);
    }

    /**
     * Parses into a temporary bean; if Gson returns null, every field is left as it was.
     */
    public void readJson(JSONObject json) {
        if (json == null)
            return;
        FiwStockBean stockBean = JsonUtils.fromJson(json.toString(), FiwStockBean.class);
        if (stockBean != null) {
            name = stockBean.name;
            twname = stockBean.twname;
            enname = stockBean.enname;
            code = stockBean.code;
            market = stockBean.market;
        }
    }

    /**
     * The keys match the field names Gson reads in readJson, so this output can be read back. It
     * returns a String, unlike FiwIndexBean's JSONObject.
     */
    public String toJson() {
        JsonBuilder jsonBuilder = new JsonBuilder();
        jsonBuilder.put("name", name);
        jsonBuilder.put("twname", twname);
        jsonBuilder.put("enname", enname);
        jsonBuilder.put("code", code);
        jsonBuilder.put("market", market);
        return jsonBuilder.getJson().toString();
    }
}
