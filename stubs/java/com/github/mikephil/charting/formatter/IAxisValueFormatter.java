// Stand-in for MPAndroidChart (com.github.mikephil.charting, served only from JitPack): turns an
// axis value into its label (the app passes a lambda).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
