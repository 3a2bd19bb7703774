/*
 * Shows a horizontal bar split into left, middle and right shares, with a label and an arrow image
 * at each end. The bar is painted by the nested ProportionDrawer, which is installed as the custom
 * canvas of a CustomBgTextView that fills the width. The labels and arrows are laid over the bar
 * by RelativeLayout rules. Setters change the drawer's values, colors or corner style, and most
 * then invalidate the center view so the bar repaints.
 */
package com.cyvivio.app.main.market.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.UiUtil;

import com.cyvivio.app.widget.CellRenderer;
import com.cyvivio.app.widget.CustomBgTextView;

import dz.astock.shiji.R;

public class ProportionLayout extends RelativeLayout {
    private CustomBgTextView centerView;
    private TextView leftView;
    private ImageView leftArrow;
    private TextView rightView;
    private ImageView rightArrow;
    private ProportionDrawer proportionDrawer;

    /**
     * Paints three proportional segments across the host view's width. A stored color of 0 means
     * the theme or trend default is used.
     */
    private static class ProportionDrawer extends CellRenderer<Integer> {
        private double leftValue;
        private double middleValue;
        private double rightValue;
        private int leftColor;
        private int evenColor;
        private int rightColor;
        private boolean roundRect;
        private int mode;
        private int barHeight;

        ProportionDrawer(int value, int middle, int right, int barHeight) {
            super(value);
            leftColor = 0;
            evenColor = 0;
            rightColor = 0;
            roundRect = true;
            mode = 0;
            // initViews passes 0, 100, 0, so the bar starts fully in the even color.
            setValues(value, middle, right);
            this.barHeight = barHeight;
        }


        private int getLeftColor(Context context) {
            int i = this.leftColor;
            // Uses the positive trend color from UiUtil unless a non-zero color was set; the right
            // side asks for the negative trend color.
            return i == 0 ? UiUtil.getTrendColor(context, 1.0d) : i;
        }


        private int getRightColor(Context context) {
            int i = this.rightColor;
            return i == 0 ? UiUtil.getTrendColor(context, -1.0d) : i;
        }


        public void setMode(int mode) {
            this.mode = mode;
        }


        @Override
        public void draw(Canvas canvas, Paint paint, View root, Integer value) {
            int width = root.getWidth();
            int height = root.getHeight();
            // The bar never exceeds the view height and is centered vertically. For example, a
            // view height of 40 with barHeight 16 gives top 12 and bottom 28.
            int barHeight = Math.min(height, this.barHeight);
            int top = (height - barHeight) / 2;
            paint.setStyle(Paint.Style.FILL);
            Context context = root.getContext();
            int leftColor = getLeftColor(context);
            int rightColor = getRightColor(context);
            int evenColor = getEvenColor(context);
            double totalValue = this.leftValue + this.middleValue + this.rightValue;
            // In mode 1 the radius comes from the full view height, not the bar height.
            int radius = this.mode == 1 ? height / 2 : UiUtil.pxToDp(2);
            float segmentTop = top;
            float r = radius;
            if (totalValue > 0.0d) {
                double widthD = width;
                // Segment ends are cumulative and truncated to int. Example: width 300 and values
                // 30, 20, 50 give end1 90, end2 150 and end3 300. A zero share makes its end equal
                // the previous one.
                int end1 = (int) (widthD * this.leftValue / totalValue);
                int end2 = (int) (end1 + widthD * this.middleValue / totalValue);
                int end3 = (int) (end2 + widthD * this.rightValue / totalValue);
                int bottom = top + barHeight;
                float segmentBottom = bottom;
                // With all three shares present, the outer segments are rounded. A plain
                // even-colored rectangle from end1 - radius to end2 + radius then covers their
                // inner rounded corners, so both joins are square; with radius 4 in the example it
                // spans 86 to 154.
                if (this.middleValue != 0.0d && this.leftValue != 0.0d && this.rightValue != 0.0d) {
                    RectF rect1 = new RectF(0.0f, segmentTop, end1, segmentBottom);
                    drawSegment(canvas, rect1, r, r, paint, leftColor);
                    RectF rect2 = new RectF(end2, segmentTop, end3, segmentBottom);
                    drawSegment(canvas, rect2, r, r, paint, rightColor);
                    paint.setColor(evenColor);
                    canvas.drawRect(new Rect(end1 - radius, top, radius + end2, bottom), paint);
                } else if (this.leftValue != 0.0d) {
                    RectF rect3 = new RectF(0.0f, segmentTop, end1, segmentBottom);
                    drawSegment(canvas, rect3, r, r, paint, leftColor);
                    if (this.middleValue != 0.0d) {
                        RectF rect4 = new RectF(end1, segmentTop, end2, segmentBottom);
                        drawSegment(canvas, rect4, r, r, paint, evenColor);
                    } else if (this.rightValue != 0.0d) {
                        RectF rect5 = new RectF(end2, segmentTop, end3, segmentBottom);
                        drawSegment(canvas, rect5, r, r, paint, rightColor);
                    }
                    // A left-colored strip 2 * radius wide, centered on end1, squares the join
                    // between left and the following segment.
                    if (this.middleValue != 0.0d || this.rightValue != 0.0d) {
                        paint.setColor(leftColor);
                        canvas.drawRect(new Rect(end1 - radius, top, end1 + radius, bottom), paint);
                    }
                } else if (this.middleValue != 0.0d) {
                    RectF rect6 = new RectF(end1, segmentTop, end2, segmentBottom);
                    drawSegment(canvas, rect6, r, r, paint, evenColor);
                    if (this.rightValue != 0.0d) {
                        RectF rect7 = new RectF(end2, segmentTop, end3, segmentBottom);
                        drawSegment(canvas, rect7, r, r, paint, rightColor);
                        paint.setColor(evenColor);
                        canvas.drawRect(new Rect(end2 - radius, top, radius + end2, bottom), paint);
                    }
                } else {
                    // Only the right share is non-zero, so end2 is 0 and the segment spans the
                    // whole width.
                    RectF rect8 = new RectF(end2, segmentTop, end3, segmentBottom);
                    drawSegment(canvas, rect8, r, r, paint, rightColor);
                }
            } else {
                // All shares are zero: a full-width bar is drawn in the even color, and no
                // division by the zero total happens.
                paint.setColor(evenColor);
                RectF rect9 = new RectF(0.0f, segmentTop, width, top + barHeight);
                drawSegment(canvas, rect9, r, r, paint, evenColor);
            }
        }

        private void drawSegment(Canvas canvas, RectF rect, float rx, float ry, Paint paint, int color) {
            paint.setColor(color);
            // Plain rectangles are used when rounding is off or a radius is 0.
            if (this.roundRect && rx != 0.0f && ry != 0.0f) {
                canvas.drawRoundRect(rect, rx, ry, paint);
            } else {
                canvas.drawRect(rect, paint);
            }
        }

        private int getEvenColor(Context context) {
            int i = this.evenColor;
            return i == 0 ? UiUtil.getThemeAttrColor(context, R.attr.market_hk_proportion_even_text) : i;
        }


        /**
         * Stores magnitudes, so setValues(-30, 20, 50) draws the same bar as (30, 20, 50).
         */
        void setValues(double value, double value2, double value3) {
            this.leftValue = Math.abs(value);
            this.middleValue = Math.abs(value2);
            this.rightValue = Math.abs(value3);
        }

        /**
         * Argument order is left, even (middle), right; passing 0 for any of them restores its
         * default.
         */
        void setColors(int color1, int color2, int color3) {
            this.leftColor = color1;
            this.evenColor = color2;
            this.rightColor = color3;
        }
    }

    public ProportionLayout(Context context) {
        super(context);
        initViews(context);
    }

    private TextView createTextView(Context context) {
        TextView textView = new TextView(context);
        // 12 sp, since TextView.setTextSize(float) uses scaled pixels.
        textView.setTextSize(12.0f);
        textView.setGravity(Gravity.CENTER);
        textView.setLines(1);
        textView.setTextColor(UiUtil.getThemeAttrColor(context, R.attr.market_hk_proportion_text));
        return textView;
    }


    private void initViews(Context context) {
        TextView leftText = createTextView(context);
        TextView rightText = createTextView(context);
        ImageView leftArrow = new ImageView(context);
        ImageView rightArrow = new ImageView(context);
        CustomBgTextView centerView = new CustomBgTextView(context);
        // The ids let RelativeLayout rules refer to the left label and the right arrow; the left
        // arrow needs none because nothing is positioned relative to it.
        leftText.setId(R.id.left_id);
        rightText.setId(R.id.right_id);
        centerView.setId(R.id.center_id);
        rightArrow.setId(R.id.right_arrow_id);
        leftArrow.setImageResource(R.mipmap.icon_white_arrow_up);
        rightArrow.setImageResource(R.mipmap.icon_white_arrow_down);
        leftText.setPadding(UiUtil.pxToDp(4), 0, 0, 0);
        rightText.setPadding(0, 0, UiUtil.pxToDp(4), 0);
        proportionDrawer = new ProportionDrawer(0, 100, 0, getItemHeight());
        centerView.setAbsCustomCanvas(proportionDrawer);
        LayoutParams layoutParams = createLayoutParams();
        // -1 is MATCH_PARENT, so the bar spans the full width. It is added first so the labels and
        // arrows, added later, draw over it.
        layoutParams.width = -1;
        layoutParams.addRule(CENTER_IN_PARENT);


        centerView.setLayoutParams(layoutParams);
        addView(centerView);
        LayoutParams layoutParams2 = createLayoutParams();
        layoutParams2.width = -2;
        layoutParams2.addRule(ALIGN_PARENT_START);
        layoutParams2.addRule(CENTER_VERTICAL);
        leftText.setLayoutParams(layoutParams2);
        addView(leftText);
        LayoutParams layoutParams3 = createLayoutParams();
        // The arrows take WRAP_CONTENT (-2) height instead of the shared item height; the left
        // arrow sits just after the left label.
        layoutParams3.height = -2;
        layoutParams3.leftMargin = UiUtil.pxToDp(4);
        layoutParams3.addRule(END_OF, R.id.left_id);
        leftArrow.setLayoutParams(layoutParams3);
        addView(leftArrow);
        LayoutParams layoutParams4 = createLayoutParams();
        layoutParams4.height = -2;
        layoutParams4.rightMargin = UiUtil.pxToDp(4);
        layoutParams4.addRule(ALIGN_PARENT_END);
        rightArrow.setLayoutParams(layoutParams4);
        addView(rightArrow);
        LayoutParams layoutParams5 = createLayoutParams();
        layoutParams5.height = -2;
        // The right label ends where the right arrow starts, and the arrow is pinned to the
        // parent's end, so the label stays beside it.
        layoutParams5.addRule(START_OF, R.id.right_arrow_id);
        rightText.setLayoutParams(layoutParams5);
        addView(rightText);
        this.leftView = leftText;
        this.centerView = centerView;
        this.rightView = rightText;
        this.leftArrow = leftArrow;
        this.rightArrow = rightArrow;
    }

    private int getItemHeight() {
        return UiUtil.pxToDp(16);
    }

    public TextView getLeftView() {
        return leftView;
    }

    public TextView getRightView() {
        return rightView;
    }

    public void setLeftRightViewEnable(boolean enable) {
        // Hidden labels keep their space, so the bar does not shift.
        int i = enable ? View.VISIBLE : View.INVISIBLE;
        this.leftView.setVisibility(i);
        this.leftArrow.setVisibility(i);
        this.rightView.setVisibility(i);
        this.rightArrow.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setMode(int i) {
        // No invalidate follows, so the new radius appears only at the next redraw.
        proportionDrawer.setMode(i);
    }

    public void setRoundRect(boolean z) {
        proportionDrawer.roundRect = z;
        centerView.invalidate();
    }

    public ProportionLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(context);
    }

    public ProportionLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initViews(context);
    }

    public void setProportion(int color1, int color2, int color3) {
        proportionDrawer.setColors(color1, color2, color3);
        centerView.invalidate();
    }

    public void resetArrows() {
        TextView textView = leftView;
        // Clears any compound drawables on both labels; the arrow images are hidden but keep their
        // layout space.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        TextView textView2 = rightView;
        textView2.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        rightArrow.setVisibility(View.INVISIBLE);
        leftArrow.setVisibility(View.INVISIBLE);
    }

    public void setTexts(String str, String str2) {
        // setProportionValues also writes these labels, so call setTexts after it to keep custom
        // text.
        leftView.setText(str);
        rightView.setText(str2);
    }

    private LayoutParams createLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, getItemHeight());
        // 15 is RelativeLayout.CENTER_VERTICAL. Every child shares the item height and vertical
        // centering unless overridden.
        layoutParams.addRule(15);
        return layoutParams;
    }

    public void setProportionValues(int value, int value2, int value3) {
        proportionDrawer.setValues(value, value2, value3);
        centerView.invalidate();
        TextView textView = leftView;
        // The labels show the raw left and right ints with their sign, while the bar uses
        // magnitudes; the middle value gets no label.
        textView.setText(String.valueOf(value));
        TextView textView2 = rightView;
        textView2.setText(String.valueOf(value3));
    }
}
