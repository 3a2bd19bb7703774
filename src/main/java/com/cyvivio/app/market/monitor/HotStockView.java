/*
 * Presenter contract that receives hot-industry page parameters keyed by int and can be quit.
 */
package com.cyvivio.app.market.monitor;

import android.util.SparseArray;

import app.callback.BasePresenter;
import app.callback.Quittable;

import com.cyvivio.app.main.market.quotation.StockPageParams;

public interface HotStockView extends BasePresenter, Quittable {

    void onHotIndustries(SparseArray<StockPageParams> hotArray);
}
