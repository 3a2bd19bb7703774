// Stand-in for MPAndroidChart (com.github.mikephil.charting, served only from JitPack): a chart's
// description. The app only switches it off, and it carries no text, so it never draws anything.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
