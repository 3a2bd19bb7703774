/*
 * Passes a list of OtherStock results straight to the fragment given at construction, which must
 * be an AbsStockPagerFragment.
 */
package com.cyvivio.app.main.market.activity;

import androidx.fragment.app.Fragment;

import app.callback.SimpleListener;

import com.cyvivio.app.stock.detail.tab.AbsStockPagerFragment;
import com.cyvivio.app.main.market.quotation.entity.OtherStock;

import java.util.List;

class OtherStockCallback extends SimpleListener<OtherStock> {

    final Fragment fragment;

    OtherStockCallback(StockDetailActivity activity, Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onList(List<OtherStock> data, int errorCode, String message) {
        // The cast throws ClassCastException if the stored fragment is any other Fragment type.
        AbsStockPagerFragment fr = (AbsStockPagerFragment) fragment;
        fr.updateInfoStocks(data);
    }
}
