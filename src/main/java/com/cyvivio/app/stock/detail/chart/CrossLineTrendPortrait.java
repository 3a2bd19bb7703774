/*
 * Supplies the portrait cross-line trend layout id to TrendInfoPanel; all other behavior is
 * inherited.
 */
package com.cyvivio.app.stock.detail.chart;

import android.content.Context;

import dz.astock.shiji.R;

public class CrossLineTrendPortrait extends TrendInfoPanel {

    public CrossLineTrendPortrait(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_cross_line_trend_portrait;
    }
}
