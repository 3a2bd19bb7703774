/*
 * Holds two int IDs that are set in a static block, so they are not compile-time constants and
 * readers load them from this class at run time.
 */
package app.res;

public final class LayoutIds {


    public static final int load_refresh;
    public static final int empty_page_icon;

    static {
        empty_page_icon = 2131558412;
        load_refresh = 2131558619;
    }
}
