package app.res;

import dz.astock.shiji.R;

/**
 * Layout ids read by the velvono widgets.
 */
public final class Layouts {
    public static final int circle_loading_layout = R.layout.circle_loading_layout;
    public static final int custom_toast = R.layout.custom_toast;

    private Layouts() {
    }
}
