// Stand-in for MPAndroidChart (com.github.mikephil.charting, served only from JitPack): a y axis of
// a bar chart. Only the members the app calls; the chart reads the spaces when it scales the bars.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private float spaceTop = 10f;
    private float spaceBottom = 10f;

    /** Room kept below the lowest value, in percent of the value range. */
    public void setSpaceBottom(float percent) {
        this.spaceBottom = percent;
    }

    /** Room kept above the highest value, in percent of the value range. */
    public void setSpaceTop(float percent) {
        this.spaceTop = percent;
    }

    public float getSpaceTop() {
        return spaceTop;
    }

    public float getSpaceBottom() {
        return spaceBottom;
    }
}
