package com.cyvivio.app.main.market.chart.widget.layer;

import java.util.List;

/**
 * Indicator line: a polyline through the values of the window, without fill.
 */
public class LineItem extends BrokenLineRenderer {
    private String label = "";

    public LineItem() {
        setFillEnabled(false);
    }

    public void setLabels(List<String> values) {
        setData(values);
    }

    public void setStrokeWidth(float width) {
        setFixedStrokeWidth(width);
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
    }

    public String getLabel() {
        return label;
    }
}
