/*
 * Adapts the shared section layout for ranking stocks. It hides the icon, top divider and mark,
 * toggles expansion, shows the bottom divider, gives the content a background and reports itself
 * not expandable.
 */
package com.cyvivio.app.main.market.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.util2.ViewUtils;

import com.cyvivio.app.entity.RankingStock;
import com.cyvivio.app.widget.SectionLayout;

import dz.astock.shiji.R;

public class RankingSectionLayout extends SectionLayout<RankingStock> {

    public RankingSectionLayout(Context context, AttributeSet attrs) {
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
        contentLayout.setBackgroundResource(R.drawable.layer_shape_conner_r6_p10);
        // Posted to the message queue, so the container height of 30 dp and the divider height of
        // 1 px are applied after initialization finishes.
        post(() -> {
            // 调整好位置
            setViewHeight(sectionContainer, ViewUtils.dpToPx(this.getContext(), 30.0F));
            setViewHeight(bottomDivider, 1);
        });
    }

    public RankingSectionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置View高度
     */
    private void setViewHeight(View v, int height) {
        ViewGroup.LayoutParams p = v.getLayoutParams();
        // Views without layout params are left unchanged.
        if (p == null) {
            return;
        }
        p.height = height;
        v.setLayoutParams(p);
    }

    @Override
    protected boolean isExpandable() {
        return false;
    }
}
