/*
 * Draws an underline beneath the text in onDraw, in one of three modes: full width, text width, or
 * a fixed-size rounded bar. XML attributes are read once at construction, and later setters change
 * the fields and redraw. The line uses a gradient shader when one is set, otherwise a solid
 * colour. Toggling visibility can also swap the text colour between two stored colours.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.GravityCompat;

import app.resource.StyleableAttrs;
import app.util2.ViewUtils;

public class UnderlineTextView extends AppCompatTextView {
    private Paint underlinePaint;
    private int stretchMode = 0;//0:内容自动适配 1:撑满 2:底部固定大小
    private boolean underlineVisible = true;
    private Shader gradientShader;
    /**
     * Integer.MAX_VALUE marks a colour as unset. For underlineColor, onDraw then uses the current
     * text colour. For the two text colours, setUnderlineVisible leaves the text colour alone.
     */
    private int underlineColor = Integer.MAX_VALUE;
    /**
     * Sizes in pixels. A value of 0 makes setGradientColors span the whole view on that axis.
     */
    private int underlineWidth = 0;
    private int underlineHeight = 1;
    private int plainTextColor = Integer.MAX_VALUE;
    private int underlineTextColor = Integer.MAX_VALUE;

    /**
     * Indexes 0 to 4 of StyleableAttrs.UnderlineTextView give height, width, visibility, stretch
     * mode and colour, and the colour defaults to the text colour at construction. Without attrs
     * the field defaults stay, including underlineHeight 1. With attrs, a missing height or width
     * reads as 0.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.UnderlineTextView);
            underlineColor = a.getColor(4, getCurrentTextColor());
            underlineVisible = a.getBoolean(2, true);
            stretchMode = a.getInt(3, 0);
            underlineHeight = a.getDimensionPixelSize(0, 0);
            underlineWidth = a.getDimensionPixelSize(1, 0);
            a.recycle();
        }
        underlinePaint = new Paint();
        underlinePaint.setStyle(Paint.Style.FILL);
        // This 6 px stroke sets the line thickness for modes 0 and 1. Mode 2 fills a rect of
        // underlineHeight instead.
        underlinePaint.setStrokeWidth(6);
        // 直接使用文本颜色，或者自定义颜色
        underlinePaint.setColor(getCurrentTextColor());
        // 启用抗锯齿
        underlinePaint.setAntiAlias(true);
        // 设置线条样式（例如圆角）
        underlinePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Changes only the fields, with no redraw. An existing gradient keeps its old geometry until
     * setGradientColors runs again.
     */
    public void setUnderlineSize(int w, int h) {
        underlineWidth = w;
        underlineHeight = h;
    }

    /**
     * Posted so the measured size is available. The gradient runs from (x0,y0) to (x1,y1) across
     * the underline box and clamps outside it. A 200 x 60 view with a 40 x 4 underline gives
     * (80,56) to (120,60), and zero sizes span the view diagonally.
     */
    public void setGradientColors(int color0, int color1) {
        post(() -> {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            int x0 = underlineWidth == 0 ? 0 : (width - underlineWidth) / 2;
            int y0 = underlineHeight == 0 ? 0 : height - underlineHeight;
            int x1 = underlineWidth == 0 ? width : x0 + underlineWidth;
            int y1 = underlineHeight == 0 ? height : y0 + underlineHeight;
            LinearGradient shader = new LinearGradient(x0, y0, x1, y1,
                    new int[]{color0, color1}, new float[]{0, 1}, Shader.TileMode.CLAMP);
            setShader(shader);
        });
    }

    public UnderlineTextView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public boolean isUnderlineVisible() {
        return underlineVisible;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (underlineVisible) {
            if (getBackground() == null) {
                setBackgroundColor(Color.TRANSPARENT);
            }
            // The shader takes precedence; the colour branch runs only while gradientShader is
            // null.
            if (gradientShader != null) {
                underlinePaint.setShader(gradientShader);
            } else {
                int color = underlineColor == Integer.MAX_VALUE ? getCurrentTextColor() : underlineColor;
                underlinePaint.setColor(color);
            }
            if (stretchMode == 1) {
                float strokeWidth = underlinePaint.getStrokeWidth();
                float w = getWidth();
                // Drawing at height minus half the stroke keeps the whole stroke inside the view:
                // a 6 px stroke in a 60 px view is centred at 57.
                float adjustedY = getHeight() - strokeWidth / 2f;
                canvas.drawLine(0f, adjustedY, 0f + w, adjustedY, underlinePaint);
            } else if (stretchMode == 0) {
                float strokeWidth = underlinePaint.getStrokeWidth();
                // The width comes from the plain text measured with the view's own paint. It is
                // raised to at least 10 dp, so short or empty text still gets a visible line.
                float textWidth = getPaint().measureText(getText().toString());
                float minWidth = ViewUtils.dpToPx(getContext(), 10f);
                textWidth = Math.max(minWidth, textWidth);
                float startX = getUnderlineStartX(textWidth);
                float adjustedY = getHeight() - strokeWidth / 2f;
                canvas.drawLine(startX, adjustedY, startX + textWidth, adjustedY, underlinePaint);
            } else if (stretchMode == 2) {
                float w = underlineWidth;
                float startX = getUnderlineStartX(w);
                float top = getHeight() - underlineHeight;
                float bottom = getHeight();
                // The corner radius is half the whole view height, not half the bar's height.
                float cornerRadius = bottom / 2f;
                canvas.drawRoundRect(startX, top, startX + w, bottom,
                        cornerRadius, cornerRadius, underlinePaint);
            }
        }
    }

    /**
     * Only the relative START or END gravity bits match. START starts at the start padding, and
     * END aligns the line's end to the end padding. Anything else, including plain LEFT or RIGHT,
     * centres the line: a 50 px line in a 200 px view starts at 75.
     */
    private float getUnderlineStartX(float width) {
        if ((getGravity() & GravityCompat.START) == GravityCompat.START) {
            return getPaddingStart();
        } else if ((getGravity() & GravityCompat.END) == GravityCompat.END) {
            return getWidth() - getPaddingEnd() - width;
        }
        return (getWidth() - width) / 2F;
    }

    public void setShader(Shader gradientShader) {
        this.gradientShader = gradientShader;
        invalidate();
    }

    public void setStretchMode(int mode) {
        this.stretchMode = mode;
        invalidate();
    }

    public void setUnderlineColor(int color) {
        this.underlineColor = color;
        invalidate();
    }

    /**
     * Also switches the text to the stored colour for the new state, when setTextColors has
     * supplied one.
     */
    public void setUnderlineVisible(boolean underlineVisible) {
        this.underlineVisible = underlineVisible;
        invalidate();
        if (this.underlineVisible) {
            if (underlineTextColor != Integer.MAX_VALUE) {
                setTextColor(underlineTextColor);
            }
        } else {
            if (plainTextColor != Integer.MAX_VALUE) {
                setTextColor(plainTextColor);
            }
        }
    }

    /**
     * Re-applies the current visibility so the matching colour takes effect at once.
     */
    public void setTextColors(int plain, int underline) {
        plainTextColor = plain;
        underlineTextColor = underline;
        setUnderlineVisible(underlineVisible);
    }

    public UnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);

    }

    public UnderlineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }
}
