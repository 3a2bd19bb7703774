/*
 * Holds chart and option selections in memory and mirrors them to a private SharedPreferences
 * file. The constructor sets defaults, and load overwrites each field with its stored value or
 * keeps the default when the key is absent. The setters change memory only, until save or
 * saveOption writes back. save writes every field, while saveOption writes just the five option
 * fields through putOptionFields.
 */
package com.cyvivio.app.preference;

import android.content.Context;
import android.content.SharedPreferences;

import dz.astock.shiji.R;

public final class SelectionPreferences extends PreferenceBase {
    private int defaultCheckedCycleId;
    private int defaultCheckedPosition;

    private int optionMarketId;
    private String optionCommodityCode;
    private String optionCode;
    private String optionName;
    private int optionFuturesIndex;

    private int cyvivioSelectionDayPosition;
    private int cyvivioSelectionSortPosition;

    /**
     * Defaults set here act as fallbacks in load: with no stored keys the object ends up with
     * position 2, day position 4 and sort position 1.
     */
    SelectionPreferences(Context context, String filename) {
        super(context, filename);
        defaultCheckedCycleId = R.id.chart_day_k;
        defaultCheckedPosition = 2;
        optionMarketId = -1;
        optionCommodityCode = null;
        optionCode = null;
        optionName = null;
        optionFuturesIndex = 0;
        cyvivioSelectionDayPosition = 4;
        cyvivioSelectionSortPosition = 1;
    }

    public void load(Context context) {
        // Each stored value is read with the current field as its default, so missing keys leave
        // the constructor's values untouched; load therefore has to run after construction and
        // before the values are read.
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
        defaultCheckedCycleId = sp.getInt("defaultCheckedCycleId", defaultCheckedCycleId);
        defaultCheckedPosition = sp.getInt("defaultCheckedPosition", defaultCheckedPosition);
        optionMarketId = sp.getInt("optionMarketId", optionMarketId);
        optionCommodityCode = sp.getString("optionCommodityCode", optionCommodityCode);
        optionCode = sp.getString("optionCode", optionCode);
        optionName = sp.getString("optionName", optionName);
        optionFuturesIndex = sp.getInt("optionFuturesIndex", optionFuturesIndex);
        cyvivioSelectionDayPosition = sp.getInt("cyvivioSelectionDayPosition", cyvivioSelectionDayPosition);
        cyvivioSelectionSortPosition = sp.getInt("cyvivioSelectionSortPosition", cyvivioSelectionSortPosition);
    }

    public void save(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putInt("defaultCheckedCycleId", defaultCheckedCycleId);
        e.putInt("defaultCheckedPosition", defaultCheckedPosition);
        e.putInt("cyvivioSelectionDayPosition", cyvivioSelectionDayPosition);
        e.putInt("cyvivioSelectionSortPosition", cyvivioSelectionSortPosition);
        putOptionFields(e);
        // apply commits to the in-memory SharedPreferences at once and writes to disk
        // asynchronously, so no failure is reported back here.
        e.apply();
    }

    /**
     * Writes only the option fields, leaving the stored chart and selection positions as they were
     * on disk.
     */
    public void saveOption(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        putOptionFields(e);
        e.apply();
    }

    public void setOptionMarketId(int optionMarketId) {
        this.optionMarketId = optionMarketId;
    }

    public int getDefaultCheckedPosition() {
        return defaultCheckedPosition;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public void setOptionFuturesIndex(int optionFuturesIndex) {
        this.optionFuturesIndex = optionFuturesIndex;
    }

    public int getDefaultCheckedCycleId() {
        return defaultCheckedCycleId;
    }

    public void setDefaultCheckedPosition(int defaultCheckedPosition) {
        this.defaultCheckedPosition = defaultCheckedPosition;
    }

    public void setOptionCommodityCode(String optionCommodityCode) {
        this.optionCommodityCode = optionCommodityCode;
    }

    /**
     * Shared by save and saveOption so both write the same five keys; putString with a null value
     * removes that key, so a later load falls back to the in-memory value, such as null after
     * construction.
     */
    private void putOptionFields(SharedPreferences.Editor e) {
        e.putInt("optionMarketId", optionMarketId);
        e.putString("optionCommodityCode", optionCommodityCode);
        e.putString("optionCode", optionCode);
        e.putString("optionName", optionName);
        e.putInt("optionFuturesIndex", optionFuturesIndex);
    }

    public void setDefaultCheckedCycleId(int defaultCheckedCycleId) {
        this.defaultCheckedCycleId = defaultCheckedCycleId;
    }

    public void setOptionCode(String optionCode) {
        this.optionCode = optionCode;
    }
}
