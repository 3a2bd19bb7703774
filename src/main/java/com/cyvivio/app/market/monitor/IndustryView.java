/*
 * View side of the hot-industry screen: receives keyed stock lists in sorted or default form, or a
 * no-data signal with a retry value.
 */
package com.cyvivio.app.market.monitor;

import android.util.SparseArray;

import app.callback.LoadCallback;

import com.cyvivio.app.entity.HotStock;

import java.util.List;

public interface IndustryView extends LoadCallback<HotStockView> {
    void onHotStocks(SparseArray<List<HotStock>> data);

    void onNoData(int retry);

    void onHotStocksSorted(SparseArray<List<HotStock>> data);
}
