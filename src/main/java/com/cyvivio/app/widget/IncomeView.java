/*
 * A horizontal bar showing a percentage. onDraw draws a thick line from the left edge whose length
 * is the percent's share of 120, and marks its end with the whole-number percent in white. The
 * title and description are written as two grey bold lines starting at the bar's end. setData
 * stores all three values and redraws, and negative percents are drawn by their absolute value.
 * The line paint can be changed through getPaint or replaced through setPaint.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

public class IncomeView extends View {
    private float percent = 0.0f;
    private String title = "";
    private String description = "";
    private Paint linePaint = new Paint();

    public IncomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.linePaint.setColor(Color.parseColor("#F74141"));
        // displayMetrics is a field initialiser, which Java runs before the constructor body, so
        // it is ready here; the stroke is 20dp thick.
        float lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.displayMetrics);
        this.linePaint.setStrokeWidth(lineWidth);
    }

    /**
     * Splits on newlines and draws line n at y + n * lineHeight, where the line height runs from
     * ascent to descent plus the stroke width for stroked styles. Example: a 14px line height
     * places the lines at y, y + 14 and y + 28.
     */
    void drawMultilineText(String str, float x, float y, Paint paint,
                                  Canvas canvas) {
        String[] lines = str.split("\n");
        float txtHeight = -paint.ascent() + paint.descent();

        if (paint.getStyle() == Paint.Style.FILL_AND_STROKE
                || paint.getStyle() == Paint.Style.STROKE) {
            txtHeight += paint.getStrokeWidth();
        }

        for (int n = 0; n < lines.length; n++) {
            canvas.drawText(lines[n], x, y + (n * txtHeight), paint);
        }
    }

    public TextPaint createWhiteTextPaint() {
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setColor(Color.parseColor("#FFFFFF"));
        return textPaint;
    }

    public Paint getPaint() {
        return this.linePaint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.percent < 0) {
            // The absolute value is stored back, so the field itself changes on the first draw.
            this.percent = 0 - this.percent;
        }
        // Full width stands for 120, not 100: 60 on a 600px view gives a 300px bar, and values
        // above 120 run past the right edge.
        float width = getWidth() * (this.percent / 120);
        float offsetDesc = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, this.displayMetrics);
        float start = 0;
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, this.displayMetrics);
        float end = width;

        // Drawn through the vertical centre; linePaint's stroke width sets the bar's thickness.
        canvas.drawLine(start, getHeight() / 2, end, getHeight() / 2, linePaint);

        TextPaint textPaint = createGrayBoldTextPaint();

        TextPaint textPaint1 = createWhiteTextPaint();
        textPaint1.setColor(Color.parseColor("#FFFFFF"));

        float v;
        // Percents of 10 or more get a 26dp offset back from the bar end, and smaller ones 16dp,
        // so a wider label starts further left.
        if (this.percent >= 10) {
            v = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, this.displayMetrics);
        } else {
            v = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, this.displayMetrics);
        }
        // The percent is truncated, so 37.8 shows as 37%; the baseline sits 10px below the centre
        // line.
        canvas.drawText((int) percent + "%", end - v, getHeight() / 2 + 10, textPaint1);

        // Two lines, each indented by two spaces, starting at the bar's end with the first
        // baseline 10sp from the top.
        String desc = "  " + title + "\n  " + description;
        drawMultilineText(desc, end, offsetDesc, textPaint, canvas);
    }

    public void setPaint(Paint paint) {
        this.linePaint = paint;
    }

    public void setData(float percent, String title, String description) {
        this.percent = percent;
        this.title = title;
        this.description = description;
        invalidate();
    }


    public TextPaint createGrayBoldTextPaint() {
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(Color.parseColor("#666666"));
        return textPaint;
    }

    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
}
