package app.res;

import dz.astock.shiji.R;

/**
 * String ids read by the velvono widgets.
 */
public final class StringIds {
    public static final int no_data = R.string.no_data;
    public static final int fail_get_data_with_reload = R.string.fail_get_data_with_reload;

    private StringIds() {
    }
}
