/*
 * Supplies the left-axis labels of a chart grid from a list of raw value strings. Plain numbers
 * are formatted to a fixed number of decimals, while values that already carry a unit marker are
 * shown unchanged. setRawValues fills the list that formatLeftLabel reads by label position.
 * setDisplayValues fills a separate list that getLabels returns. Bottom and right labels are
 * always empty strings.
 */
package com.cyvivio.app.chart.axis;

import android.content.Context;
import android.text.TextUtils;

import app.util2.NumberUtils;

import com.cyvivio.app.main.market.chart.widget.layer.ChartGridView;

import java.util.ArrayList;
import java.util.List;

public class AmountUnitFormatter extends ChartGridView.LabelProvider<String> {
    /**
     * Stays null until setDisplayValues is first called with a non-null list, so getLabels can
     * return null before then.
     */
    private List<String> displayValues;
    /**
     * Unit characters in simplified and traditional forms; a raw value containing any of them, or
     * K, M or B, skips number formatting.
     */
    private String[] units;
    /**
     * Created in the constructor and never reassigned, so it is never null; setRawValues only
     * clears and refills it.
     */
    private List<String> rawValues;
    private int decimals;

    /**
     * Only decimals is kept; the context and maxLabelSize arguments are not stored.
     */
    public AmountUnitFormatter(Context context, int maxLabelSize, int decimals) {
        this.decimals = decimals;
        units = new String[] { "万", "亿", "萬", "億" };
        rawValues = new ArrayList<>();
        new ArrayList<>();
    }

    public AmountUnitFormatter(int decimals) {
        this(null, -1, decimals);
    }

    @Override
    public List<String> getLabels() {
        return displayValues;
    }

    /**
     * Copies the given items into this object's own list; a null argument leaves the previous
     * labels in place.
     */
    public void setDisplayValues(List<String> displayValues) {
        if (displayValues != null) {
            if (this.displayValues == null) {
                this.displayValues = new ArrayList<>();
            }
            this.displayValues.clear();
            this.displayValues.addAll(displayValues);
        }
    }

    @Override
    public String formatBottomLabel(List<String> list, int startX, int offsetX, int index, int totalRange) {
        return "";
    }

    @Override
    public String formatLeftLabel(List<String> list, int startIndex, int lineOffset, int labelIndex, int labelCount) {
        String label = "";
        // Labels are read from the front of the list, so labelIndex 0 is the first raw value; an
        // index past the end yields "".
        if (rawValues != null && rawValues.size() > labelIndex) {
            label = rawValues.get(labelIndex);
            // values that already carry a unit are shown as they are
            if (TextUtils.isEmpty(label)
                    || (!label.contains(units[0]) && !label.contains(units[1])
                    && !label.contains(units[2]) && !label.contains(units[3])
                    && !label.contains("K") && !label.contains("M") && !label.contains("B"))) {
                // Empty strings also reach formatParsed. A value such as "3.2亿" or "12K" never
                // gets here and is returned exactly as stored.
                label = NumberUtils.formatParsed(label, decimals, true);
            }
        }
        return label;
    }

    public void setSuffix(String suffix) {
    }

    @Override
    protected int getColor(List<String> list, int startX, int offsetX, int index, int totalRange) {
        return Integer.MAX_VALUE;
    }

    @Override
    public String formatRightLabel(List<String> list, int startX, int offsetX, int index, int totalRange) {
        return "";
    }

    /**
     * Clearing first means a null argument empties the labels; the elements are copied, so later
     * edits to the caller's list do not change them.
     */
    public void setRawValues(List<String> rawValues) {
        this.rawValues.clear();
        if (rawValues != null) {
            this.rawValues.addAll(rawValues);
        }
    }
}
