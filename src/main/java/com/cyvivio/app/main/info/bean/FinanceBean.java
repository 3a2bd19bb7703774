/*
 * Holds one financial report with its raw data and data_rate lists, and indexes data_rate by key
 * for lookup. initDataRate must run after data_rate is filled and before getValueBy, which
 * otherwise returns an empty string.
 */
package com.cyvivio.app.main.info.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinanceBean {

    public int coverDate;
    public long ftDate;
    public String seccode;
    public String currency;
    public String feafureType;
    public String reportType;
    public List<KeyValueBean> data;
    public List<KeyValueBean> data_rate;
    private Map<String, KeyValueBean> dataRateMap;

    public String getValueBy(String key){
        String r = "";
        if(dataRateMap == null)
            return r;

        r = dataRateMap.get(key) == null
                ? "" : dataRateMap.get(key).value;
        return r;
    }

    public void initDataRate() {
        if(dataRateMap == null)
            dataRateMap = new HashMap<>();
        dataRateMap.clear();
        if(data_rate == null || data_rate.size() <=0)
            return;

        // A duplicate key keeps the later entry, e.g. two entries keyed "a" leave only the second
        // in the map.
        for(KeyValueBean k : data_rate)
            dataRateMap.put(k.key, k);
    }
}
