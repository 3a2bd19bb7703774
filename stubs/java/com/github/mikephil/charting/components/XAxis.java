// Stand-in for MPAndroidChart (com.github.mikephil.charting, served only from JitPack): the x axis
// of a bar chart. Only the members the app calls; the chart reads the settings when it draws.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        /** Labels under the bars. */
        BOTTOM
    }

    private int textColor = Color.DKGRAY;
    private XAxisPosition position = XAxisPosition.BOTTOM;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private IAxisValueFormatter formatter;
    private float granularity = 1f;

    /** Label text colour. */
    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    /** Vertical grid line at each label. */
    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    /** The line along the axis. */
    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.formatter = formatter;
    }

    /** Smallest step between two labels, in x units. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public int getTextColor() {
        return textColor;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public float getGranularity() {
        return granularity;
    }

    /** The label for x value {@code value}: the formatter's text, or the number itself. */
    public String getFormattedLabel(float value) {
        if (formatter != null) {
            return formatter.getFormattedValue(value, this);
        }
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }
}
