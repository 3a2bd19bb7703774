package com.cyvivio.app.stock.detail.chart.scale;

import com.cyvivio.app.chart.axis.ScaleFormatter;

/**
 * Time-share volume axis: the largest volume at the top, half of it in the middle and 0 at the
 * bottom, as ScaleFormatter draws them.
 */
public class VolumeScaleAdapter extends ScaleFormatter {

    public VolumeScaleAdapter(int digits) {
        super(digits);
    }

    public void setMaxVolume(String maxVolume) {
        setValue(maxVolume);
    }
}
