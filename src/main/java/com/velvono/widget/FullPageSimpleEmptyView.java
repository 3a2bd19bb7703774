/*
 * A full-size TextView used as an empty or error page, showing text under a top drawable. init
 * sets size, color, padding and gravity, then reads the icon and title from the FullPageEmptyView
 * styleable and falls back to defaults when none is set. The three-argument constructor runs init
 * first and then overwrites the icon and text.
 */
package com.velvono.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.StyleableIds;
import app.util2.ViewUtils;

public class FullPageSimpleEmptyView extends TextView {


    public FullPageSimpleEmptyView(Context context) {
        super(context);
        init(context, null);
    }

    public FullPageSimpleEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        setTextSize(14);
        setTextColor(ViewUtils.getColor(context, ColorIds.gray_91));
        // In the layout editor fixed pixels are used: 120, 450 and 48 equal the 40, 150 and 16 dp
        // values at a density of 3.
        if (!isInEditMode()) {
            setPadding(ViewUtils.dpToPx(context, 40), ViewUtils.dpToPx(context, 150), ViewUtils.dpToPx(context, 40), 0);
            setCompoundDrawablePadding(ViewUtils.dpToPx(context, 16));
        } else {
            setPadding(120, 450, 120, 0);
            setCompoundDrawablePadding(48);
        }
        setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        // With attrs null, as from the code constructors, there are no XML values, so the -1
        // defaults normally select no_data and empty_page_icon.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.FullPageEmptyView);
        int drawableId = a.getResourceId(StyleableIds.FullPageEmptyView_emptyIcon, -1);
        int textId = a.getResourceId(StyleableIds.FullPageEmptyView_emptyTitle, -1);
        // Only a positive id counts, so -1 (unset) falls back to no_data.
        String emptText = context.getResources().getString(textId > 0 ? textId : StringIds.no_data);

        setCompoundDrawablesWithIntrinsicBounds(0, drawableId > 0 ? drawableId : LayoutIds.empty_page_icon, 0, 0);
        setText(emptText);

        a.recycle();

    }

    /**
     * Ids of 0 or below are ignored and the current icon stays.
     */
    public void setIcon(int resId) {
        if (resId > 0) {
            setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
        }
    }

    public FullPageSimpleEmptyView(Context context, int stringId, int drawableId) {
        super(context);
        init(context, null);
        setCompoundDrawablesWithIntrinsicBounds(null, ViewUtils.getDrawable(context, drawableId), null, null);
        setText(stringId);
    }
}
