/*
 * Lays out a horizontal row of MenuItem cells built from three parallel arrays: titles, normal
 * icons and checked icons. The arrays come either from styled XML attributes in initAttributes or
 * from setItems, and each path ends in rebuildItems. The per-item checkable flags decide how a tap
 * is shown. A checkable item stays checked and unchecks the other checkable items. A non-checkable
 * item is checked briefly and then reset after a delay. Taps go first to the intercept listener,
 * then to the selection listener.
 */
package com.cyvivio.app.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.resource.StyleableAttrs;
import app.util.UiUtil;
import app.callback.ItemBinder;
import app.util2.ViewUtils;

import dz.astock.shiji.R;

import java.util.Arrays;

public class NavigationMenu extends LinearLayout {

    /**
     * One flag per built item, filled from canChecked; the *Impl methods index it by child
     * position, so its length must equal the child count, which rebuildItems guarantees.
     */
    private boolean[] checkable;//需要变色的item
    private String[] titles;
    private int[] normalIconIds;
    private int[] checkedIconIds;
    private int normalTextColor;
    private int selectedTextColor;
    /**
     * Stored in pixels and handed to MenuItem.setTextSizePixel unchanged.
     */
    private float textSize;//像素
    private int iconWidth = LayoutParams.WRAP_CONTENT;
    private int iconHeight = LayoutParams.WRAP_CONTENT;
    private boolean useDrawable = false;
    private boolean canChecked = true;

    /**
     * Protected so a subclass can supply other theme colors when XML gives none.
     */
    protected int getDefaultTextNormalColor() {
        return UiUtil.getThemeAttrColor(getContext(), R.attr.market_hk_nav_menu_text_normal);
    }

    protected int getDefaultTextSelectedColor() {
        return UiUtil.getThemeAttrColor(getContext(), R.attr.market_hk_nav_menu_text_checked);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setOrientation(LinearLayout.HORIZONTAL);
        Resources resources = context.getResources();
        TypedArray a = null;
        if (attrs != null) {
            try {
                a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.NavigationMenu, defStyleAttr, 0);
                // Attributes are read by position in StyleableAttrs.NavigationMenu; -1 marks an
                // absent array, which becomes an empty array and so yields no items.
                int titlesId = a.getResourceId(7, -1);
                int normalIconsId = a.getResourceId(2, -1);
                int checkedIconsId = a.getResourceId(3, -1);
                if (titlesId != -1) {
                    titles = ViewUtils.getStringArray(resources, titlesId);
                } else {
                    titles = new String[0];
                }
                if (normalIconsId != -1) {
                    normalIconIds = loadIntArray(resources, normalIconsId);
                } else {
                    normalIconIds = new int[0];
                }
                if (checkedIconsId != -1) {
                    checkedIconIds = loadIntArray(resources, checkedIconsId);
                } else {
                    checkedIconIds = new int[0];
                }
                // The 13sp default is converted to pixels here, so textSize is in pixels on both
                // the XML and the no-attrs path.
                textSize = a.getDimension(6, ViewUtils.spToPx(context, 13));//text size default 13sp
                normalTextColor = a.getColor(4, getDefaultTextNormalColor());//default normal text color
                selectedTextColor = a.getColor(5, getDefaultTextSelectedColor());//default selected text color
                // The WRAP_CONTENT constant (-2) is passed as the dimension default, so an absent
                // attribute casts back to -2 and the icon wraps its content.
                iconWidth = (int) a.getDimension(1, LayoutParams.WRAP_CONTENT);
                iconHeight = (int) a.getDimension(0, LayoutParams.WRAP_CONTENT);
            } finally {
                if (a != null) {
                    a.recycle();
                }
            }
        } else {
            normalTextColor = getDefaultTextNormalColor();
            selectedTextColor = getDefaultTextSelectedColor();
            textSize = ViewUtils.spToPx(context, 13);
            iconWidth = LayoutParams.WRAP_CONTENT;
            iconHeight = LayoutParams.WRAP_CONTENT;
        }
        // Builds the children from whatever arrays were read; with no attrs all arrays are null
        // and no items are made.
        rebuildItems();
    }

    public NavigationMenu(Context context) {
        this(context, null, 0);
        initAttributes(context, null, 0);
    }

    public NavigationMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initAttributes(context, attrs, 0);
    }

    public NavigationMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public NavigationMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Discards all children and rebuilds them, recreating the checkable flags with canChecked so
     * they line up with the new children.
     */
    private void rebuildItems() {
        removeAllViews();
        String[] titleList = titles != null ? titles : new String[0];
        int[] normalList = normalIconIds != null ? normalIconIds : new int[0];
        int[] checkedList = checkedIconIds != null ? checkedIconIds : new int[0];
        // Only indices present in all three arrays get an item, e.g. 4 titles, 4 normal and 3
        // checked icons give 3 items.
        int size = Math.min(titleList.length, Math.min(normalList.length, checkedList.length));
        checkable = new boolean[size];
        Arrays.fill(checkable, canChecked);
        // Up to five items share the width equally by weight; more items get a fixed width from
        // getItemWidth and can overflow the row.
        boolean contentWeight = size <= 5;
        if (size > 0) {
            if (contentWeight) {
                setWeightSum(size);
            }
            for (int i = 0; i < size; i++) {
                String title = titleList[i];
                MenuItem menuItem = new MenuItem(getContext());
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                if (contentWeight) {
                    params.width = 0;
                    params.weight = 1;
                } else {
                    params.width = getItemWidth();
                }
                menuItem.setIcons(useDrawable, normalList[i], checkedList[i]);
                menuItem.setColors(normalTextColor, selectedTextColor);
                menuItem.setTextSizePixel(this.textSize);
                menuItem.setText(title);
                menuItem.setIconSize(iconWidth, iconHeight);
                addView(menuItem, params);
                int finalI = i;
                menuItem.setOnClickListener(v -> {
                    // When the intercept listener returns true, the item is drawn checked, and
                    // again 100 ms later, without unchecking others or calling the selection
                    // listener.
                    if (interceptListener != null && interceptListener.onIntercept(menuItem, title, finalI)) {
                        setDisplayedItemImpl(finalI);
                        getHandler().postDelayed(() -> setDisplayedItemImpl(finalI), 100);
                        return;
                    }
                    // Checkable taps move the check among checkable items; non-checkable taps move
                    // it among non-checkable items only, leaving the checkable selection visible.
                    if (isItemCheckable(finalI)) {
                        setCheckedDisplayedItemImpl(finalI);
                    } else {
                        setUncheckedDisplayedItemImpl(finalI);
                    }
                    if (itemSelectedListener != null) {
                        itemSelectedListener.bindItem(menuItem, title, finalI);
                    }
                    // A non-checkable item shows checked for 150 ms and is then reset, giving a
                    // press flash instead of a lasting selection.
                    if (!isItemCheckable(finalI)) {
                        getHandler().postDelayed(() -> setNotDisplayedItemImpl(finalI), 150);
                    }
                });
            }
            // The first item starts selected after every rebuild.
            setDisplayedItem(0);
        }
    }

    /**
     * Arrays of unequal length are allowed (the shortest wins); null arrays count as empty, and
     * all existing children and their state are replaced.
     */
    public void setItems(String[] titles, int[] normalIconIds, int[] checkedIconIds, boolean useDrawable) {
        this.useDrawable = useDrawable;
        this.titles = titles;
        this.normalIconIds = normalIconIds;
        this.checkedIconIds = checkedIconIds;
        rebuildItems();
    }

    private int getItemWidth() {
        // Fixed width for rows of more than five items, e.g. a 1080px screen with 40px padding on
        // each side gives (1080-80)/5 = 200px per item.
        return (UiUtil.getScreenWidth() - getPaddingStart() - getPaddingEnd()) / 5;
    }

    private int[] loadIntArray(Resources resources, int id) {
        return ViewUtils.getResourceIds(resources, id);
    }

    public void setCanChecked(boolean canChecked) {
        // Updates the flags of existing items and the value used by later rebuilds; current check
        // marks are not redrawn until the next display call or tap.
        this.canChecked = canChecked;
        if (checkable != null && checkable.length > 0) {
            Arrays.fill(checkable, canChecked);
        }
    }

    private boolean isItemCheckable(int index) {
        // An index outside the flags counts as checkable, so such a call takes the checkable path,
        // matches no child and unchecks every checkable item.
        if (index >= 0 && index < checkable.length) {
            return checkable[index];
        }
        return true;
    }

    private void uncheckAll() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            MenuItem menuItem = (MenuItem) getChildAt(i);
            menuItem.setChecked(false);
        }
    }

    public void setDisplayedItem(int checkableIndex) {
        // A negative index unchecks every item, checkable or not; any other index is routed by
        // that item's checkable flag.
        if (checkableIndex < 0) {
            uncheckAll();
        } else {
            if (isItemCheckable(checkableIndex)) {
                setCheckedDisplayedItemImpl(checkableIndex);
            } else {
                setUncheckedDisplayedItemImpl(checkableIndex);
            }
        }
    }

    /**
     * Checks only the given item and leaves the others as they are; used for intercepted taps.
     */
    private void setDisplayedItemImpl(int checkedIndex) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (checkedIndex == i) {
                ((MenuItem) getChildAt(i)).setChecked(true);
                break;
            }
        }
    }

    /**
     * Only checkable items are touched: the matching one is checked and the rest unchecked, while
     * non-checkable items keep their state.
     */
    private void setCheckedDisplayedItemImpl(int checkedIndex) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            MenuItem menuItem = (MenuItem) getChildAt(i);
            if (checkable[i]) {
                menuItem.setChecked(checkedIndex == i);
            }
        }
    }

    /**
     * 恢复item的状态为未选择
     */
    final void setNotDisplayedItemImpl(int index) {
        // Called 150 ms after a non-checkable tap; only the item at that index is unchecked.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (i == index) {
                ((MenuItem) getChildAt(i)).setChecked(false);
                break;
            }
        }
    }

    /**
     * The mirror of setCheckedDisplayedItemImpl: only non-checkable items change, and checkable
     * items keep their selection.
     */
    private void setUncheckedDisplayedItemImpl(int checkableIndex) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            MenuItem menuItem = (MenuItem) getChildAt(i);
            if (!checkable[i]) {
                menuItem.setChecked(checkableIndex == i);
            }
        }
    }

    private ItemBinder<String> itemSelectedListener;
    private MenuInterceptListener interceptListener;

    public void setOnItemSelectedListener(ItemBinder<String> listener) {
        itemSelectedListener = listener;
    }

    /**
     * Returning true consumes the tap, so the item is only drawn checked and no selection logic or
     * selection listener runs.
     */
    public interface MenuInterceptListener {
        boolean onIntercept(MenuItem item, String title, int index);
    }

    public void setOnMenuInterceptListener(MenuInterceptListener listener) {
        interceptListener = listener;
    }

    public void showBadge(int index) {
        // Indices at or past the child count are ignored, e.g. before items are built.
        if (index >= getChildCount()) {
            return;
        }
        MenuItem item = (MenuItem) getChildAt(index);
        item.showBadge();
    }

    public void hideBadge(int index) {
        if (index >= getChildCount()) {
            return;
        }
        MenuItem item = (MenuItem) getChildAt(index);
        item.hideBadge();
    }

}
