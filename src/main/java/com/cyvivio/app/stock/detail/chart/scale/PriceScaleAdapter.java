package com.cyvivio.app.stock.detail.chart.scale;

import com.cyvivio.app.chart.axis.KLineLabelFormatter;

import java.util.List;

/**
 * Time-share price axis: prices on the left, change percentages on the right, both listed from
 * the lowest value up, as KLineLabelFormatter draws them.
 */
public class PriceScaleAdapter extends KLineLabelFormatter {

    public PriceScaleAdapter(int decimals) {
        super(decimals);
    }

    public void setLeftScales(List<String> scales) {
        setValues(scales);
    }

    public void setRightScales(List<String> scales) {
        setPercents(scales);
    }
}
