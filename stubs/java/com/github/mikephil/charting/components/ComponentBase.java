// Stand-in for MPAndroidChart (com.github.mikephil.charting, served only from JitPack): the part
// shared by a chart's components. Only the members the app calls.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    private boolean enabled = true;

    /** Shows or hides the component. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
