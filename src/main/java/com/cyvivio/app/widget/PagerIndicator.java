/*
 * Shows a row of page indicators, in one of three styles chosen by the type argument to rebuild.
 * Type 0 gives one view per page with a normal or selected background drawable. Type 1 gives one
 * view per page drawn by DotCanvas, with the selected one twice as wide. Type 2 gives a single bar
 * drawn by RectSliderCanvas with one highlighted segment. setup reads the colors from theme
 * attributes before rebuilding. The color and drawable setters only store values, which take
 * effect at the next rebuild.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import app.util.UiUtil;
import app.util2.ViewUtils;

import dz.astock.shiji.R;

public class PagerIndicator extends LinearLayout {

    /**
     * Background drawables used by type 0 and by setSelectedItem.
     */
    private int normalDrawableId = R.drawable.bg_shape_circle_gray;
    private int selectedDrawableId = R.drawable.bg_shape_circle_white;
    private int defaultColor;
    private int selectedColor;
    private int rectCircleColor;

    private void init(Context context) {
        // Builds a single page of type 1, which rebuild then hides because there is only one page.
        setup(context, 1, 0, 0);
    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    public void setNormalDrawableId(int normalDrawableId) {
        this.normalDrawableId = normalDrawableId;
    }

    public void setRectCircleColor(int rectCircleColor) {
        this.rectCircleColor = rectCircleColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setSelectedDrawableId(int selectedDrawableId) {
        this.selectedDrawableId = selectedDrawableId;
    }

    public PagerIndicator(Context context) {
        super(context);
        init(context);
    }

    /**
     * Out-of-range indices are ignored; only backgrounds are swapped, so the visible change is for
     * type 0, while canvas-drawn types need a rebuild.
     */
    public void setSelectedItem(int index) {
        int count = getChildCount();
        if (index >= count || index < 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            getChildAt(i).setBackgroundResource(i == index ? selectedDrawableId : normalDrawableId);
        }
    }

    private void setup(Context context, int sum, int selectedIndex, int type) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // The default color and the dot color read the same theme attribute, while the selected
        // color reads blue.
        setRectCircleColor(UiUtil.getThemeAttrColor(context, R.attr.indicator_rect_circle));
        setDefaultColor(UiUtil.getThemeAttrColor(context, R.attr.indicator_rect_circle));
        setSelectedColor(UiUtil.getThemeAttrColor(context, R.attr.blue));
        rebuild(sum, selectedIndex, type);
    }

    public PagerIndicator(Context context, int sum, int selectedIndex, int type) {
        super(context);
        setup(context, sum, selectedIndex, type);
    }

    public void rebuild(int sum, int selectedIndex, int type) {
        removeAllViews();
        // Clamps the inputs: a sum of 0 becomes 1, and a selectedIndex of 5 with a sum of 3
        // becomes 0.
        if (sum <= 0) {
            sum = 1;
        }
        if (selectedIndex >= sum || selectedIndex < 0) {
            selectedIndex = 0;
        }
        // Type 2 draws the whole slider in one view; any other type adds one view per page, and a
        // type other than 0 or 1 gets neither a background nor a canvas.
        if (type == 2) {
            CustomBgTextView indicatorView = createIndicatorView(type, sum, false);
            indicatorView.setAbsCustomCanvas(new RectSliderCanvas(selectedIndex, sum, defaultColor, selectedColor));
            addView(indicatorView);
        } else {
            for (int i = 0; i < sum; i++) {
                boolean selected = i == selectedIndex;
                CustomBgTextView indicatorView = createIndicatorView(type, sum, selected);
                if (type == 0) {
                    indicatorView.setBackgroundResource(selected ? selectedDrawableId : normalDrawableId);
                } else if (1 == type) {
                    indicatorView.setAbsCustomCanvas(new DotCanvas(selected, rectCircleColor));
                }
                addView(indicatorView);
            }
        }
        // A single page shows no indicator.
        if (sum == 1) {
            setVisibility(GONE);
        }
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds all three candidate layouts and uses the one that matches the type.
     */
    private CustomBgTextView createIndicatorView(int type, int sum, boolean selected) {
        Context context = getContext();
        int dp6 = ViewUtils.dpToPx(context, 6);
        int dp4 = ViewUtils.dpToPx(context, 4);
        int dp2 = dp4 / 2;
        CustomBgTextView textView = new CustomBgTextView(context);
        // The slider is 18dp per page by 6dp, e.g. 4 pages give 72dp by 6dp; a selected dot is 8dp
        // by 4dp, others 4dp square, each with 2dp margins; the default is 6dp square.
        LayoutParams rectSliderParams = createLayoutParams(dp6 * 3 * sum, dp6, 0, 0, 0, 0);
        LayoutParams dotParams = createLayoutParams(selected ? dp4 * 2 : dp4, dp4, dp2, dp2, dp2, dp2);
        LayoutParams defaultParams = createLayoutParams(dp6, dp6, dp2, dp2, dp2, dp2);
        if (type == 2) {
            textView.setLayoutParams(rectSliderParams);
        } else if (type == 1) {
            textView.setLayoutParams(dotParams);
        } else {
            textView.setLayoutParams(defaultParams);
        }
        return textView;
    }

    private static class RectSliderCanvas extends CellRenderer<String> {
        private int count;
        private int index;
        private int highlightColor;
        private int trackColor;

        RectSliderCanvas(int index, int sum, int trackColor, int highlightColor) {
            super("");
            this.highlightColor = highlightColor;
            this.trackColor = trackColor;
            // A negative index is clamped to 0 and a count of 0 or less to 1, so the division in
            // draw never divides by zero.
            this.index = index < 0 ? 0 : index;
            this.count = sum <= 0 ? 1 : sum;
            setPosition(trackColor);
        }

        @Override
        public void draw(Canvas canvas, Paint paint, View forView, String data) {
            int width = forView.getWidth();
            int height = forView.getHeight();
            int dp2 = UiUtil.pxToDp(3);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(trackColor);
            RectF outerRect = new RectF(0, 0, width, height);
            canvas.drawRoundRect(outerRect, dp2, dp2, paint);
            // Integer segment width, e.g. 100px over 3 pages gives 33px; index 2 spans 66 to 99px
            // and the last pixel keeps the track color.
            width = forView.getWidth() / count;
            int left = index * width;
            paint.setColor(highlightColor);
            RectF middleRect = new RectF(left, 0, width * (index + 1), height);
            canvas.drawRoundRect(middleRect, dp2, dp2, paint);
        }
    }

    private static class DotCanvas extends CellRenderer<String> {
        private boolean rect;

        /**
         * rect is true for the selected dot, whose wider view is drawn as a rounded bar; the color
         * passed to setPosition is read back as position in draw.
         */
        DotCanvas(boolean rect, int rectCircleColor) {
            super("");
            this.rect = rect;
            setPosition(rectCircleColor);
        }

        @Override
        public void draw(Canvas canvas, Paint paint, View forView, String data) {
            int width = forView.getWidth();
            int height = forView.getHeight();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(position);
            int dp2 = UiUtil.pxToDp(3);
            if (rect) {
                RectF rectF = new RectF(0, 0, width, height);
                canvas.drawRoundRect(rectF, dp2, dp2, paint);
            } else {
                // An unselected dot is a circle centered in its view with a radius of half the
                // shorter side, e.g. 2dp in a 4dp square.
                canvas.drawCircle(width / 2, height / 2, Math.min(width, height) / 2, paint);
            }
        }
    }

    private LayoutParams createLayoutParams(int w, int h, int left, int top, int right, int bottom) {
        LayoutParams params = new LayoutParams(w, h);
        params.leftMargin = left;
        params.rightMargin = right;
        params.topMargin = top;
        params.bottomMargin = bottom;
        return params;
    }
}
