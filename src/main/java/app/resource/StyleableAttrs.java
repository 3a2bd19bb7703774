package app.resource;

import dz.astock.shiji.R;

/**
 * Styleables of the app's custom views. The views read the entries by number, so each array lists
 * its attrs in that order (res/values/attrs.xml declares them so that their ids ascend the same way).
 */
public final class StyleableAttrs {
    /** 0 underline height, 1 width, 2 visible, 3 stretch mode, 4 colour. */
    public static final int[] UnderlineTextView = R.styleable.UnderlineTextView;
    /** 0 name text size, 1 fixed width. */
    public static final int[] StockIndexLayout = R.styleable.StockIndexLayout;
    /** 0 current page, 1 selected colour, 2 page count, 3 dot colour, 4 dot size. */
    public static final int[] CirclePagerGuideView = R.styleable.CirclePagerGuideView;
    /** 0 bottom-left, 1 top-left, 2 all corners, 3 bottom-right, 4 top-right radius, 5 shape type. */
    public static final int[] RoundCornerImageView = R.styleable.RoundCornerImageView;
    /** 0 bottom offset, 1 anchor view. */
    public static final int[] MyNestedScrollView = R.styleable.MyNestedScrollView;
    /** 0 icon height, 1 icon width, 2 normal icons, 3 checked icons, 4 normal and 5 selected text colour, 6 text size, 7 titles. */
    public static final int[] NavigationMenu = R.styleable.NavigationMenu;
    /** 0 bubble colour, 1 arrow side. */
    public static final int[] ChatLinearLayout = R.styleable.ChatLinearLayout;

    private StyleableAttrs() {
    }
}
