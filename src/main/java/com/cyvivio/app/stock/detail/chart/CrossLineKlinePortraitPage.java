/*
 * K-line detail view that differs from KlineDetailView only in the layout resource it inflates,
 * the portrait cross-line K-line layout.
 */
package com.cyvivio.app.stock.detail.chart;

import android.content.Context;

import dz.astock.shiji.R;

public class CrossLineKlinePortraitPage extends KlineDetailView {

    public CrossLineKlinePortraitPage(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.item_cross_line_kline_portrait;
    }
}
