/*
 * Draws signal marks along an indicator series: each visible value that is not empty, "null" or 0
 * gets a bitmap or a dot at the point getPointAt returns, and dashed mode joins successive marks
 * with a dashed stroke. The setters only store state, which draw reads again on every frame before
 * drawValues runs last.
 */
package com.cyvivio.app.main.market.chart.widget.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;

import app.util2.NumberUtils;

/**
 * Signal marks of an indicator: at every point of the window whose value is not 0 it draws the
 * icon (below the point when upward, above it otherwise), or a dot when there is no icon. Dashed
 * marks are joined by a dashed line.
 */
public class LineStyle extends LineItem {
    private Bitmap icon;
    private boolean upward = true;
    private boolean dashed = false;
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setUpward(boolean upward) {
        this.upward = upward;
    }

    public void setColor(int color) {
        setLineColor(color);
    }

    public void setDashed(boolean dashed) {
        this.dashed = dashed;
    }

    @Override
    public void draw(Canvas c) {
        try {
            if (!visible) {
                return;
            }
            checkSize();
            // Slot width per visible entry; the max guards against a zero count. With 300 px and
            // 60 entries it is 5 px.
            pointWidth = getAvailableWidth() / Math.max(visibleCount, 1);
            markPaint.setColor(getLineColor());
            markPaint.setStrokeWidth(fixedStrokeWidth > 0 ? fixedStrokeWidth : 1.5f);
            // An 8 px on, 6 px off pattern; null clears any dash left on the shared paint from an
            // earlier frame.
            markPaint.setPathEffect(dashed ? new DashPathEffect(new float[]{8f, 6f}, 0) : null);
            // Previous drawn mark, so the dashed line jumps over skipped values and joins the
            // marks on either side of them.
            PointF last = null;
            int size = data.size();
            for (int i = 0; i < visibleCount && offset + i < size; i++) {
                String value = data.get(offset + i);
                if (TextUtils.isEmpty(value) || "null".equals(value) || NumberUtils.parseFloat(value) == 0) {
                    continue;
                }
                PointF point = getPointAt(offset + i, i);
                if (dashed && last != null) {
                    markPaint.setStyle(Paint.Style.STROKE);
                    c.drawLine(last.x, last.y, point.x, point.y, markPaint);
                }
                last = point;
                if (icon != null) {
                    float left = point.x - icon.getWidth() / 2f;
                    // Icons are centred on x; upward puts the icon's top edge at the point,
                    // otherwise its bottom edge.
                    float top = upward ? point.y : point.y - icon.getHeight();
                    c.drawBitmap(icon, left, top, markPaint);
                } else {
                    markPaint.setStyle(Paint.Style.FILL);
                    // The radius is a quarter slot but at least 2 px: a 5 px slot gives 2, a 15 px
                    // slot gives 3.75.
                    c.drawCircle(point.x, point.y, Math.max(pointWidth / 4, 2f), markPaint);
                }
            }
            drawValues(c, offset, visibleCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
