/*
 * Adapts the shared section layout for hot stocks. Initialization removes the icon and top
 * divider, hides the mark without freeing its space, expands the section, drops the loading view
 * and shows the bottom divider.
 */
package com.cyvivio.app.main.market.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.cyvivio.app.entity.HotStock;
import com.cyvivio.app.widget.SectionLayout;

public class HotSectionLayout extends SectionLayout<HotStock> {

    public HotSectionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onInit() {
        iconView.setVisibility(GONE);
        topDivider.setVisibility(GONE);
        markView.setVisibility(INVISIBLE);
        toggleExpand();
        hideLoadingView();
        showBottomDivider();
    }

    public HotSectionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean isExpandable() {
        return true;
    }
}
