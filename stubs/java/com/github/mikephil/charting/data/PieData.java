// Stand-in for MPAndroidChart (com.github.mikephil.charting, served only from JitPack): what a pie
// chart shows: one data set and whether the slice values are written on the slices.
package com.github.mikephil.charting.data;

public class PieData {

    private final PieDataSet dataSet;
    private boolean drawValues = true;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    /** Writes each slice's value (or percentage) on the slice. */
    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
