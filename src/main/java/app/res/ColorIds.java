package app.res;

import dz.astock.shiji.R;

/**
 * Colour ids read by the velvono widgets.
 */
public final class ColorIds {
    public static final int btn_blue = R.color.btn_blue;
    public static final int gray_91 = R.color.gray_91;

    private ColorIds() {
    }
}
