// Stand-in for MPAndroidChart (com.github.mikephil.charting, served only from JitPack): what a bar
// chart shows: one data set, the bar width and the colour of the values written over the bars.
package com.github.mikephil.charting.data;

import android.graphics.Color;

public class BarData {

    private final BarDataSet dataSet;
    private float barWidth = 0.85f;
    private int valueTextColor = Color.BLACK;

    public BarData(BarDataSet dataSet) {
        this.dataSet = dataSet;
    }

    /** Bar width as a share of the room between two x values (1 = bars touch). */
    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    /** Colour of the values written at the bar ends. */
    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public BarDataSet getDataSet() {
        return dataSet;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }
}
