// Stand-in for MPAndroidChart (com.github.mikephil.charting, served only from JitPack): the bars of
// a bar chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }
}
