/*
 * Base for panels that show titles and values in matching TextView arrays supplied by subclasses;
 * entries with the same index form one pair.
 */
package com.cyvivio.app.main.market.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import app.util2.ViewUtils;

/**
 * 标题与值成对显示的表格控件
 */
public abstract class InfoTextGrid {
    /**
     * The field is static, so every grid shares one value, and setScreenScale keeps the first
     * non-zero value it receives.
     */
    private static float screenScale;

    public void setScreenScale(float scale) {
        if (screenScale == 0) {
            screenScale = scale;
        }
    }

    /**
     * 设置值
     */
    public final void setValues(String... values) {
        if (values != null) {
            TextView[] views = getValueViews();
            final int size = Math.min(views.length, values.length);

            for (int i = 0; i < size; i++) {
                String value = values[i];
                if (value != null) {
                    // Text size changes only for scales in (0, 1.5]: 10sp for values of six or
                    // more characters, otherwise 12sp. Example: at scale 1.5, 123.45 gets 10sp; at
                    // scale 2 no size is set.
                    if (screenScale > 0 && screenScale <=1.5) {
                        if (value.length() >= 6) {
                            views[i].setTextSize(10);
                        } else {
                            views[i].setTextSize(12);
                        }
                    }

                    // Text that contains both angle brackets is rendered as HTML. A null value
                    // leaves its view unchanged.
                    if (value.contains("<") && value.contains(">")) {
                        views[i].setText(ViewUtils.fromHtml(value));
                    } else {
                        views[i].setText(value);
                    }
                }
            }
        }
    }

    public final void setValueText(int index, String text) {
        if (text != null) {
            TextView[] views = getValueViews();
            if (index >= 0 && index < views.length) {
                views[index].setText(text);
            }
        }
    }

    public final void setValueColor(int index, @ColorInt int color) {
        TextView[] views = getValueViews();
        if (index >= 0 && index < views.length) {
            views[index].setTextColor(color);
        }
    }

    /**
     * 设置标题
     */
    public final void setTitles(String... titles) {
        if (titles != null) {
            TextView[] titleViews = getTitleViews();
            TextView[] valueViews = getValueViews();
            // Titles beyond the number of views are ignored, and views beyond the titles are
            // hidden below. Example with six pairs and titles (A, empty, B): pairs 0 and 2 show
            // their title with -- as the value, pair 1 gets a blank title and a hidden value, and
            // pairs 3 to 5 are hidden entirely. INVISIBLE keeps their space.
            final int size = Math.min(titleViews.length, titles.length);

            for (int i = 0; i < size; i++) {
                if (!TextUtils.isEmpty(titles[i])) {
                    titleViews[i].setText(titles[i]);
                    valueViews[i].setText("--");
                } else {
                    titleViews[i].setText("");
                    valueViews[i].setVisibility(View.INVISIBLE);
                }
            }

            for (int i = size; i < titleViews.length; i++) {
                titleViews[i].setVisibility(View.INVISIBLE);
                valueViews[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    abstract TextView[] getTitleViews();

    abstract TextView[] getValueViews();
}
