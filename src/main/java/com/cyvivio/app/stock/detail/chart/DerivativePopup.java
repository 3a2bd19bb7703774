/*
 * Option popup styled from the derivative theme attributes and placed near the bottom of the
 * screen rather than dropped down under its anchor. show passes an empty selected title to the
 * base popup. createArrow returns a BorderBackground, which fills the item background and strokes
 * a 1 dp border, and onLayoutReady pads the layout by 1 dp so the items sit inside that border.
 */
package com.cyvivio.app.stock.detail.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import app.util.UiUtil;
import app.util2.ViewUtils;

import com.cyvivio.app.indicator.IndicatorUtils;
import com.cyvivio.app.widget.CellRenderer;
import com.cyvivio.app.widget.CustomBgLinearLayout;
import com.cyvivio.app.widget.dialog.OptionPopup;

import dz.astock.shiji.R;

public class DerivativePopup extends OptionPopup {
    public DerivativePopup(Context context) {
        super(context);

        int themeColor = ViewUtils.getThemeColor(context, R.attr.market_stock_detail_derivative_bg);
        setItemBgColor(themeColor);

        int textColor = ViewUtils.getThemeColor(context, R.attr.market_stock_detail_derivative_text);
        setTextColor(textColor);
        setSelectedTextColor(IndicatorUtils.getDimenPx(context, R.attr.market_stock_detail_derivative_text));
        setDividerColor(IndicatorUtils.getDimenPx(context,R.attr.market_stock_detail_derivative_divide));

        setPopupWidth(88);
        setArrowColor(10);
    }

    public void show(View anchoredView, String[] titles, PopupCallback callback) {
        super.show(anchoredView, titles, "", callback);
    }

    @Override
    protected void showAsDropDownAt(final PopupWindow popup, View anchoredView, int xoff, int yoff) {
        // The popup's bottom sits 50 dp plus its own height above the screen bottom, whatever the
        // anchor's position, and yoff then shifts it. Example at density 3 on a 1920 px screen:
        // navigation 150 px, offset 30 px, four items of 120 px give popHeight 510 and yPos 1920 -
        // 150 - 510 + yoff = 1260 + yoff. xoff is used directly as the x position.
        int navigationHeight = ViewUtils.dpToPx(anchoredView.getContext(), 50);
        int offset = ViewUtils.dpToPx(anchoredView.getContext(), 10);
        // itemCount and getItemHeight come from the base popup; the 10 dp offset adds room below
        // the items.
        int popHeight = itemCount * getItemHeight() + offset;
        int yPos = UiUtil.getScreenHeight() - navigationHeight - popHeight + yoff;
        popup.showAtLocation(anchoredView, Gravity.TOP | Gravity.START, xoff, yPos);
    }

    @Override
    protected CellRenderer createArrow() {
        int color = ViewUtils.getThemeColor(getContext(), R.attr.market_stock_detail_derivative_border);
        return new BorderBackground(color);
    }

    @Override
    protected void onLayoutReady(CustomBgLinearLayout layout) {
        int padding = ViewUtils.dpToPx(getContext(), 1);
        layout.setPadding(padding, padding, padding, padding);
    }

    @Override
    protected int getTextSize() {
        return 12;
    }

    private class BorderBackground extends CellRenderer<String> {

        private BorderBackground(int borderColor) {
            super("");
            // The border color is stored in the renderer's position field, which draw reads back
            // as the paint color.
            setPosition(borderColor);
        }

        @Override
        public void draw(Canvas canvas, Paint paint, View view, String text) {
            int iWidth = view.getMeasuredWidth();
            int iHeight = view.getMeasuredHeight();

            int px = ViewUtils.dpToPx(DerivativePopup.this.getContext(), 1);
            // The whole cell is filled with the item background before the border is stroked over
            // it.
            canvas.drawColor(DerivativePopup.this.itemBgColor);

            paint.setColor(position);
            paint.setStrokeWidth(px);
            paint.setStyle(Paint.Style.STROKE);

            // The rectangle is inset 1 dp on every side; the stroke is centered on that line, so
            // half its width lies on each side.
            canvas.drawRect(px, px, iWidth - px, iHeight - px, paint);
        }
    }
}
