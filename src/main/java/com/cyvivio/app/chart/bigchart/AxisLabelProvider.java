package com.cyvivio.app.chart.bigchart;

import java.util.List;

/**
 * Supplies label text for the left and right vertical scales.
 */
public interface AxisLabelProvider {

    List<String> getLeftScaleLabels();

    List<String> getRightScaleLabels();
}
