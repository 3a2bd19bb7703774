/*
 * Controls a title bar: title and subtitle text, left and right icons, and back and search
 * buttons. Clicks on five views all reach onThrottledClick, which dispatches by view id to the
 * TitleBarListener. The subtitle switches between a normal themed text and a paired two-part text.
 * subtitleState records which mode is shown, so changing mode first fades the old text out, while
 * an update in the same mode is applied directly.
 */
package com.cyvivio.app.main.market.widget;

import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import app.util.AppUtil;
import app.util.UiUtil;
import app.util2.ThrottledClickListener;

import dz.astock.shiji.R;

/**
 * 标题栏管理类
 */
public class TitleBar extends ThrottledClickListener {

    private final TextView titleView;
    private final TextView subtitleView;
    private final View leftIcon;
    private final View rightIcon;

    private TitleBarListener listener;
    // 渐变动画是否已结束，结束后才直接更新子标题
    private boolean subtitleShown = false;
    // 0: 普通子标题，1: 分段子标题
    private int subtitleState = 0;

    public TitleBar(View contentView) {
        titleView = contentView.findViewById(R.id.title_id);
        subtitleView = contentView.findViewById(R.id.sub_title_id);
        leftIcon = contentView.findViewById(R.id.left_icon_layout_id);
        rightIcon = contentView.findViewById(R.id.right_icon_layout_id);

        contentView.findViewById(R.id.back_icon_layout_id).setOnClickListener(this);
        contentView.findViewById(R.id.back_icon_id).setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        contentView.findViewById(R.id.search_layout_id).setOnClickListener(this);
    }

    public void setSubtitle(String subtitle) {
        // Sets the text directly, with no fade, no colour change and no change to subtitleState.
        subtitleView.setText(subtitle);
    }

    public void setTitle(String title) {
        if (titleView != null) {
            // The text is posted to the view's queue, so getTitle called right after may still
            // return the old text.
            titleView.post(() -> titleView.setText(title));
        }
    }

    public void hideIcons() {
        // INVISIBLE keeps the icons' layout space.
        if (leftIcon != null) {
            leftIcon.setVisibility(View.INVISIBLE);
        }

        if (rightIcon != null) {
            rightIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void setClickListener(TitleBarListener listener) {
        this.listener = listener;
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    @Override
    public void onThrottledClick(View v) {
        if (listener != null) {
            final int viewId = v.getId();
            switch (viewId) {
                // The back icon and its surrounding layout both report onBackClicked.
                case R.id.back_icon_id:
                case R.id.back_icon_layout_id:
                    listener.onBackClicked(v);
                    break;
                case R.id.left_icon_layout_id:
                    listener.onLeftIconClicked(v);
                    break;
                case R.id.right_icon_layout_id:
                    listener.onRightIconClicked(v);
                    break;
                case R.id.search_layout_id:
                    listener.onSearchClicked(v);
                    break;
            }
        }
    }

    /**
     * 显示分成2段的子标题
     */
    public void showPairedSubtitle(String subtitleLeft, String subtitleRight, int leftColor) {
        // When the subtitle is not visible, nothing happens and subtitleState stays as it was.
        if (subtitleView.getVisibility() != View.VISIBLE)
            return;

        // The two parts are joined by two tab characters; for example, (A, B) becomes A, two tabs,
        // then B.
        final String pair = subtitleLeft + "\t\t" + subtitleRight;
        final int color = leftColor;

        // Coming from the normal subtitle, the text fades out over 200ms, and the paired text and
        // colour are set when the fade ends; subtitleShown marks that end. In paired mode, updates
        // are applied directly only after that fade has finished, so updates that arrive during
        // the fade are dropped.
        if (subtitleState == 0) {
            subtitleShown = false;
            AppUtil.fadeAlpha(subtitleView, 1f, 0f, 200, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    subtitleShown = true;
                    subtitleView.setTextColor(color);
                    subtitleView.setText(pair);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

        } else {
            if (subtitleShown) {
                subtitleView.setTextColor(color);
                subtitleView.setText(pair);
            }
        }

        // The state is set at once, before the fade ends, so calls that arrive during the fade
        // take the paired branch.
        subtitleState = 1;
    }

    /**
     * 修改子标题并加上渐变动画
     */
    public void setSubtitleAnimated(String text) {
        if (subtitleView.getVisibility() != View.VISIBLE)
            return;

        // Leaving paired mode fades the text out over 200ms, then sets the themed subtitle colour
        // and the new text. In normal mode both are set at once.
        if (subtitleState == 1) {
            AppUtil.fadeAlpha(subtitleView, 1f, 0f, 200, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    subtitleView.setTextColor(UiUtil.getThemeAttrColor(subtitleView.getContext(), R.attr.app_subtitle));
                    subtitleView.setText(text);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            subtitleView.setTextColor(UiUtil.getThemeAttrColor(subtitleView.getContext(), R.attr.app_subtitle));
            subtitleView.setText(text);
        }

        subtitleState = 0;
    }

    public interface TitleBarListener {
        void onLeftIconClicked(View icon);
        void onRightIconClicked(View icon);
        void onBackClicked(View icon);
        void onSearchClicked(View view);
    }

}
