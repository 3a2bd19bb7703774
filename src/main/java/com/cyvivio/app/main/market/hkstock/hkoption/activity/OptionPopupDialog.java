/*
 * Theme-coloured version of OptionPopup for the option screen: item background and dividers share
 * the popup background colour, so dividers blend in, and normal and selected text use the same
 * colour. Item height, padding and vertical offset are fixed dp values, and the arrow renderer
 * draws a top hairline with a filled body whose bottom corners are rounded.
 */
package com.cyvivio.app.main.market.hkstock.hkoption.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import app.util2.ViewUtils;

import com.cyvivio.app.widget.CellRenderer;
import com.cyvivio.app.widget.dialog.OptionPopup;

import dz.astock.shiji.R;

public class OptionPopupDialog extends OptionPopup {

    private int backgroundColor;

    OptionPopupDialog(Context context) {
        super(context);

        // Kept in a field because createArrow also needs it to fill the arrow shape.
        this.backgroundColor = ViewUtils.getThemeColor(context, R.attr.market_hk_option_popup_bg);
        int textColor = ViewUtils.getThemeColor(context, R.attr.market_hk_option_popup_text);

        setItemBgColor(backgroundColor);
        setDividerColor(backgroundColor);
        setTextColor(textColor);
        setSelectedTextColor(textColor);
    }

    @Override
    protected Point calcOffset(Context context) {
        Point point = super.calcOffset(context);
        // Only the vertical offset is replaced, with -2 dp; the base class's horizontal offset is
        // kept.
        point.y = -ViewUtils.dpToPx(context, 2);
        return point;
    }

    @Override
    protected int getItemHeight() {
        return ViewUtils.dpToPx(getContext(), 35);
    }

    @Override
    protected int getItemPadding() {
        return ViewUtils.dpToPx(getContext(), 5);
    }

    @Override
    protected CellRenderer createArrow() {
        return new PopupItemDrawer(backgroundColor);
    }

    /**
     * Draws a 1 dp divider line along the top edge, then fills the rest in the popup background
     * with only the bottom corners rounded.
     */
    private static class PopupItemDrawer extends CellRenderer<String> {
        private final int fillColor;

        PopupItemDrawer(int fillColor) {
            // The cell model is an empty string; draw never reads it.
            super("");
            this.fillColor = fillColor;
        }

        @Override
        public void draw(Canvas canvas, Paint paint, View view, String model) {
            int height = view.getMeasuredHeight();
            int width = view.getMeasuredWidth();
            int hairHeight = ViewUtils.dpToPx(view.getContext(), 1);
            int round = ViewUtils.dpToPx(view.getContext(), 4);

            int color = ViewUtils.getThemeColor(view.getContext(), R.attr.market_hk_option_popup_divide);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(hairHeight);

            paint.setColor(color);
            canvas.drawLine(0, 0, width, hairHeight, paint);

            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            // The plain rectangle overlaps the top half of the rounded one, hiding its top
            // corners: with height 40 and round 4, the rectangle ends at 36 and the rounded one
            // spans 32 to 40.
            canvas.drawRect(0, hairHeight, width, height - round, paint);
            canvas.drawRoundRect(0, height - round * 2, width, height, round, round, paint);
        }

    }

}
