/*
 * Packs a candle list, an index name, a period type and optional finance figures into one JSON
 * request and hands it to TechIndexLibHelper.computeTechIndex. buildRequestJson assembles
 * IndexName, Ltype, Finance from buildFinanceJson and KLine from buildKLineJson. compute parses
 * the reply with IndicatorCalculator.parseIndexData and passes the result to a listener, while
 * computeRaw returns the raw string for IndicatorCalculator.computeIndex to parse itself.
 */
package com.cyvivio.app.indicator;

import android.text.TextUtils;

import app.callback.ResponseListener;
import app.net.JsonBuilder;
import app.util2.NumberUtils;

import com.cyvivio.app.main.market.chart.entity.ChartDataSet;
import com.cyvivio.app.main.market.chart.widget.layer.CandleSeries;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.zenretor.api.ndk.TechIndexLibHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TechIndexJsonBuilder {

    private final List<CandleSeries.KlineBar> candles;

    private final String indexName;

    private final int ltype;

    /**
     * Copies the list into one of its own, so later additions or removals by the caller do not
     * change the request; the bars themselves are shared. A null list throws NullPointerException
     * naming the index.
     */
    public TechIndexJsonBuilder(List<CandleSeries.KlineBar> candles, String indexName, int ltype) {
        if (candles == null) {
            throw new NullPointerException("K线数据集合是null，无法计算" + indexName + "指标数据。");
        }

        this.candles = new ArrayList<>(candles.size());
        this.candles.addAll(candles);
        this.indexName = indexName;
        this.ltype = ltype;
    }

    /**
     * A null finance gives an empty object; otherwise each of the thirteen fields goes through
     * NumberUtils.defaultIfNaN with 0.0 as fallback.
     */
    private JSONObject buildFinanceJson(Finance finance) {
        JsonBuilder builder = new JsonBuilder();

        if (finance != null) {
            builder.put("pe", NumberUtils.defaultIfNaN(finance.getPe(), 0.0));
            builder.put("AllCapital", NumberUtils.defaultIfNaN(finance.allCapital, 0.0));
            builder.put("CircCapital", NumberUtils.defaultIfNaN(finance.circCapital, 0.0));
            builder.put("AllAsset", NumberUtils.defaultIfNaN(finance.allAsset, 0.0));
            builder.put("FlowDebt", NumberUtils.defaultIfNaN(finance.flowDebt, 0.0));
            builder.put("PerFund", NumberUtils.defaultIfNaN(finance.perFund, 0.0));
            builder.put("BusinessProfit", NumberUtils.defaultIfNaN(finance.businessProfit, 0.0));
            builder.put("PerNoDistribute", NumberUtils.defaultIfNaN(finance.pernoDistribute, 0.0));
            builder.put("PerIncome", NumberUtils.defaultIfNaN(finance.perIncome, 0.0));
            builder.put("PerPureAsset", NumberUtils.defaultIfNaN(finance.perPureAsset, 0.0));
            builder.put("ChPerPureAsset", NumberUtils.defaultIfNaN(finance.chgPerPureAsset, 0.0));
            builder.put("DorRightRate", NumberUtils.defaultIfNaN(finance.dorRightRate, 0.0));
            builder.put("IncomeSeason", NumberUtils.defaultIfNaN(finance.incomeSeason, 0.0));
        }

        return builder.getJson();
    }

    private JSONObject buildRequestJson(Finance finance) {
        JsonBuilder builder = new JsonBuilder();

        builder.put("IndexName", indexName);
        builder.put("Ltype", ltype);
        builder.put("Finance", buildFinanceJson(finance));
        builder.put("KLine", buildKLineJson());

        return builder.getJson();
    }

    /**
     * 使用jni计算指标数据。
     *
     * @param finance 财务数据
     * @param callBack 回调
     */
    public void compute(Finance finance, ResponseListener<ChartDataSet> callBack) {
        try {
            String json = buildRequestJson(finance).toString();
            String data = TechIndexLibHelper.computeTechIndex(json);
            ChartDataSet dataSet = IndicatorCalculator.parseIndexData(data);

            // An empty active key means parseIndexData got nothing usable, so the set is named
            // after the request and given range (100, 0), unlike the wide symmetric range
            // computeIndex uses.
            if (TextUtils.isEmpty(dataSet.getActiveKey())) {
                dataSet.setActiveKey(indexName);
                dataSet.setRange(100.0D, 0.0D);
            }

            // The listener gets code 0 and an empty message; when any Throwable is caught it is
            // never called, so failures reach the caller only as a missing callback.
            if (callBack != null) {
                callBack.onResponse(dataSet, 0, "");
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Package-private; returns null when building the request or the native call throws, which
     * parseIndexData treats as no data.
     */
    String computeRaw(Finance finance) {
        try {
            String json = buildRequestJson(finance).toString();

            return TechIndexLibHelper.computeTechIndex(json);
        } catch (Throwable th) {
            th.printStackTrace();
        }

        return null;
    }

    private JSONArray buildKLineJson() {
        JSONArray root = new JSONArray();
        // One object per candle, in list order.
        for (int i = 0; i < candles.size(); i++) {
            JsonBuilder builder = new JsonBuilder();

            // Every field is sent as a string. Time is getTimestamp() divided by 1000.
            builder.put("Time", candles.get(i).getTimestamp() / 1000 + "");
            builder.put("Open", candles.get(i).getOpen() + "");
            builder.put("High", candles.get(i).getHigh() + "");
            builder.put("Low", candles.get(i).getLow() + "");
            builder.put("Close", candles.get(i).getClose() + "");
            builder.put("Vol", candles.get(i).getVolume() + "");
            builder.put("Amo", candles.get(i).getAmount() + "");

            root.put(builder.getJson());
        }

        return root;
    }
}
