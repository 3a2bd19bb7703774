/*
 * Turns fund responses into entities. Each parser walks the Data array, maps every object through
 * JsonUtils, and returns an empty collection if anything throws. Ticks can also be keyed into a
 * map, or copied into FundSnapShotBeans wrapped in a DayBean.
 */
package com.cyvivio.app.main.market.feature.abnormal;

import app.util2.JsonUtils;

import com.cyvivio.app.main.info.bean.DayBean;
import com.cyvivio.app.main.info.bean.FundSnapShotBean;
import com.cyvivio.app.main.market.feature.entity.StockFundBlock;
import com.cyvivio.app.main.market.feature.entity.StockFundTick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FundFlowParser {

    /**
     * parse fund blocks from a response
     *
     * @param data response data
     * @return StockFundBlock list
     */
    public static List<StockFundBlock> parseFundBlocks(JSONObject data) {
        try {
            // If Data is missing, optJSONArray gives null and length() throws. The catch then
            // returns an immutable empty list, so callers cannot add to the result.
            JSONArray array = data.optJSONArray("Data");
            int length = array.length();
            List<StockFundBlock> list = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                JSONObject object = array.optJSONObject(i);
                list.add(JsonUtils.fromJson(object.toString(), StockFundBlock.class));
            }
            return list;
        } catch (Exception ex) {
            ex.printStackTrace();
            return Collections.emptyList();
        }
    }

    /**
     * parse fund ticks from a response
     *
     * @param data response data
     * @return StockFundTick list
     */
    public static List<StockFundTick> parseFundTicks(JSONObject data) {
        try {
            JSONArray array = data.optJSONArray("Data");
            int length = array.length();
            List<StockFundTick> list = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                JSONObject object = array.optJSONObject(i);
                StockFundTick item = JsonUtils.fromJson(object.toString(), StockFundTick.class);
                // Market and Code are set from the raw object after mapping, overriding whatever
                // fromJson put into these fields.
                item.marketId = object.optInt("Market");
                item.code = object.optString("Code");
                list.add(item);
            }
            return list;
        } catch (Exception ex) {
            ex.printStackTrace();
            return Collections.emptyList();
        }
    }

    /**
     * parse fund ticks to map from a response
     *
     * @param data response data
     * @return map of StockFundTick
     */
    public static Map<String, StockFundTick> parseFundTickMap(JSONObject data) {
        try {
            // parseFundTicks already catches its own errors, so this catch only covers failures
            // while building the keys.
            List<StockFundTick> list = parseFundTicks(data);
            Map<String, StockFundTick> map = new HashMap<>(list.size());
            for (StockFundTick item : list) {
                // Ticks with equal keys overwrite each other, so the last one in Data wins.
                map.put(item.getKey(), item);
            }
            return map;
        } catch (Exception ex) {
            ex.printStackTrace();
            return Collections.emptyMap();
        }
    }

    public static DayBean toDayBean(List<StockFundTick> ticks) {
        int length = ticks.size();
        List<FundSnapShotBean> beans = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            StockFundTick tick = ticks.get(i);
            FundSnapShotBean bean = new FundSnapShotBean();
            // One snapshot is made per tick, in input order. An empty list gives a DayBean with an
            // empty result.
            bean.copy(tick);
            beans.add(bean);
        }

        DayBean dayBean = new DayBean();
        dayBean.setResult(beans);

        return dayBean;
    }
}
