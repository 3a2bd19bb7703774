/*
 * Gives fixed names to the generated FullPageEmptyView styleable array and two attr indices; each
 * index addresses its attr in a TypedArray obtained with that array.
 */
package app.res;

import dz.astock.shiji.R;

/**
 * Styleable of FullPageSimpleEmptyView (attrs emptyIcon and emptyTitle).
 */
public final class StyleableIds {
    public static final int[] FullPageEmptyView = R.styleable.FullPageEmptyView;
    public static final int FullPageEmptyView_emptyIcon = R.styleable.FullPageEmptyView_emptyIcon;
    public static final int FullPageEmptyView_emptyTitle = R.styleable.FullPageEmptyView_emptyTitle;

    private StyleableIds() {
    }
}
