// Stand-in for MPAndroidChart (com.github.mikephil.charting, served only from JitPack): a chart's
// legend. Drawn by the chart (data set label beside its first colour) while enabled.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
