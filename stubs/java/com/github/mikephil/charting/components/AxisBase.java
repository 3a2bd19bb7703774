// Stand-in for MPAndroidChart (com.github.mikephil.charting, served only from JitPack): the part
// shared by the x and y axes.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
}
