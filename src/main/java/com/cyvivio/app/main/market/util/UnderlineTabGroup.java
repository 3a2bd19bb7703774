/*
 * Treats an array of UnderlineTextView tabs as a single-choice group. Colors come from theme
 * attributes of the first tab, or from fixed fallback colors when there is no tab. A click only
 * reports the tab's index to the select listener; it does not select the tab. Callers must call
 * select, which sets the underline, text color and optional text size on every tab. setTitles
 * fills tabs in order and hides the unused ones.
 */
package com.cyvivio.app.main.market.util;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import app.util.UiUtil;
import app.callback.ItemBinder;

import com.cyvivio.app.widget.UnderlineTextView;

import dz.astock.shiji.R;

import java.util.List;

public class UnderlineTabGroup {

    private UnderlineTextView[] views;
    private int checkedColor = 0;
    private int normalColor = 0;

    private int underlineColor = 0;

    /**
     * -1 means the text size is left unchanged; select applies only sizes above 0.
     */
    private int checkedTextSize = -1;

    private int normalTextSize = -1;

    private ItemBinder<Integer> selectListener;

    public UnderlineTabGroup(UnderlineTextView[] views) {
        setViews(views);
    }

    /**
     * A null or empty list gives a null array, default colors and no click handlers.
     */
    public UnderlineTabGroup(List<UnderlineTextView> views) {
        if (views != null && views.size() > 0) {
            setViews(views.toArray(new UnderlineTextView[views.size()]));
        } else {
            setViews((UnderlineTextView[]) null);
        }
    }

    private void setViews(UnderlineTextView[] views) {
        this.views = views;
        // Theme colors are read only when the first tab exists; otherwise the underline reuses the
        // checked color.
        if (views != null && views.length > 0 && views[0] != null) {
            Context context = views[0].getContext();
            checkedColor = UiUtil.getThemeAttrColor(context, R.attr.underline_default_text_checked);
            normalColor = UiUtil.getThemeAttrColor(context, R.attr.underline_default_normal);
            underlineColor = UiUtil.getThemeAttrColor(context, R.attr.underline_default_checked);
        } else {
            checkedColor = Color.parseColor("#044FFF");
            normalColor = Color.parseColor("#666666");
            underlineColor = checkedColor;
        }
        bindClicks();
    }

    private void bindClicks() {
        if (views != null) {
            int length = views.length;
            for (int i = 0; i < length; i++) {
                UnderlineTextView view = views[i];
                final int index = i;
                // Each handler captures its own index. The listener is read at click time, so
                // setSelectListener may be called after construction. bindItem receives the index
                // as both of its int arguments.
                view.setOnClickListener(v -> {
                    if (selectListener != null) {
                        selectListener.bindItem(view, index, index);
                    }
                });
            }
        }
    }

    /**
     * The underline color is kept. refreshColors recolors each tab by its current underline
     * visibility, so the selection does not change.
     */
    public void setColors(int checkedColor, int normalColor) {
        this.checkedColor = checkedColor;
        this.normalColor = normalColor;
        refreshColors();
    }

    public void setColorsWithChecked(int checkedColor, int normalColor, int underlineColor) {
        this.checkedColor = checkedColor;
        this.normalColor = normalColor;
        this.underlineColor = underlineColor;
        refreshColors();
    }

    /**
     * The sizes are only stored; they take effect at the next select call.
     */
    public void setTextSizes(int normalSize, int checkedSize) {
        this.normalTextSize = normalSize;
        this.checkedTextSize = checkedSize;
    }

    private void refreshColors() {
        if (views != null) {
            for (UnderlineTextView view : views) {
                view.setUnderlineColor(underlineColor);
                view.setTextColor(view.isUnderlineVisible() ? checkedColor : normalColor);
            }
        }
    }

    public void select(int index) {
        selectWithSizes(index, checkedTextSize, normalTextSize);
    }

    public void selectWithSizes(int index, int checkedTextSize, int normalTextSize) {
        // A null array or an index outside 0..length-1 returns early and keeps the current
        // selection.
        if (views == null || index < 0 || index >= views.length) {
            return;
        }
        // For example, index 1 of 3 underlines tab 1 in checkedColor, while tabs 0 and 2 get
        // normalColor and no underline.
        for (int i = 0; i < views.length; i++) {
            views[i].setUnderlineVisible(index == i);
            views[i].setUnderlineColor(underlineColor);
            views[i].setTextColor(index == i ? checkedColor : normalColor);
            if (index == i) {
                if(checkedTextSize>0){
                    views[i].setTextSize(checkedTextSize);
                }
            } else if(normalTextSize>0){
                views[i].setTextSize(normalTextSize);
            }
        }
    }

    public void setSelectListener(ItemBinder<Integer> selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * With 2 titles and 4 tabs, tabs 0 and 1 get text and are shown, and tabs 2 and 3 become GONE.
     * With 4 titles and 2 tabs, the extra titles are ignored.
     */
    public void setTitles(String[] titles) {
        if (titles != null && views != null) {
            final int viewCount = views.length;
            final int titleLength = titles.length;
            // 找到最小值和最大值
            int min = Math.min(titleLength, viewCount);
            int max = Math.max(titleLength, viewCount);

            // 可以匹配时，赋值并设置可见
            for (int i = 0; i < min; i++) {
                views[i].setText(titles[i]);
                views[i].setVisibility(View.VISIBLE);
            }
            // An empty titles array changes nothing: no tab gets text and none is hidden.
            if (titleLength > 0) {
                // 不可匹配时，设置 min -> max 不可见
                while (min < max) {
                    // This guard is needed when titles outnumber tabs, since max then exceeds the
                    // array length.
                    if (min < viewCount) {
                        views[min].setVisibility(View.GONE);
                    }
                    min++;
                }
            }
        }
    }

    public void setUnderlineOffsets(int left, int right) {
        if (views != null) {
            for (UnderlineTextView view : views) {
                view.setGradientColors(left,right);
            }
        }
    }

    /**
     * Returns 0 when the group was built without tabs.
     */
    public int getCount(){
        return views!=null?views.length:0;
    }
}
