/*
 * Shows a bubble-shaped popup with four actions for one row of the watchlist: move to top,
 * warning, delete and select all. show inflates the layout, and bindActions wires each button to
 * the listener and then closes the popup. show then positions the popup relative to the anchor.
 * BubbleBackground paints the container as a rounded box with a small arrow pointing down from its
 * bottom edge.
 */
package com.cyvivio.app.main.optional.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import app.util2.ViewUtils;

import com.cyvivio.app.widget.CellRenderer;
import com.cyvivio.app.widget.CustomBgLinearLayout;

import dz.astock.shiji.R;

public class OptionalActionPopup {

    public interface OptionalActionListener {
        void onToTop(int position);
        void onWarning(int position);
        void onDelete(int position);
        void onSelectAll(View view);
    }

    /**
     * The popup is focusable, with a transparent background drawable and outside touches enabled,
     * so a touch outside it closes it.
     */
    public void show(@NonNull Context context, @NonNull View anchor, OptionalActionListener listener, int position){
        View inflate = LayoutInflater.from(context).inflate(R.layout.popup_optional_action, null);
        PopupWindow popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        bindActions(popupWindow, inflate, listener, position);

        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(() -> {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        });

        // Example at 3 px per dp on a 1080 px wide screen: both sizes are 180 px, offsetX is (1080
        // - 720) / 2 = 180 and offsetY is -180 - 90 = -270. This places the popup 270 px above the
        // anchor's bottom and centres a 240 dp strip when the anchor starts at the left screen
        // edge.
        int dim2 = ViewUtils.dpToPx(context, 60f);
        int dim3 = ViewUtils.dpToPx(context, 60f);
        int offsetX = (context.getResources().getDisplayMetrics().widthPixels - dim3 * 4) / 2;
        int offsetY = -dim2 - dim2/2;
        popupWindow.showAsDropDown(anchor, offsetX, offsetY);
    }

    private void bindActions(PopupWindow popupWindow, View inflate, OptionalActionListener listener, int position) {
        CustomBgLinearLayout container = (CustomBgLinearLayout)inflate;
        // The bubble colour comes from the theme attribute and is set on the container's paint
        // before the renderer is installed.
        container.getPaint().setColor(ViewUtils.getThemeColor(inflate.getContext(), R.attr.popup_optional_bg));
        container.setAbsCustomCanvas(new BubbleBackground());


        // With a null listener no button gets a click handler, so taps do nothing and the popup
        // stays open.
        if(listener!=null){
            inflate.findViewById(R.id.delete_id).setOnClickListener(v -> {
                listener.onDelete(position);
                popupWindow.dismiss();
            });
            inflate.findViewById(R.id.optional_list_top_warning_id).setOnClickListener(v -> {
                listener.onWarning(position);
                popupWindow.dismiss();
            });
            inflate.findViewById(R.id.optional_list_top_totop_id).setOnClickListener(v -> {
                listener.onToTop(position);
                popupWindow.dismiss();
            });
            // Unlike the other three actions, select-all passes the clicked view rather than the
            // row position.
            inflate.findViewById(R.id.select_all_id).setOnClickListener(v -> {
                listener.onSelectAll(v);
                popupWindow.dismiss();
            });
        }
    }

    private static class BubbleBackground extends CellRenderer<String>{

        private BubbleBackground() {
            // draw never reads its data argument, so the value passed here has no effect on
            // drawing.
            super("");
        }

        @Override
        public void draw(Canvas canvas, Paint paint, View v, String data) {
            Context context = v.getContext();
            final int cornerRadius = ViewUtils.dpToPx(context, 5f);
            final int marginBottom  = ViewUtils.dpToPx(context, 5f);
            final int width = v.getMeasuredWidth();
            final int height = v.getMeasuredHeight();

            paint.setStyle(Paint.Style.FILL);

            // The body stops 5 dp above the bottom, which leaves room for the arrow.
            RectF rect = new RectF(0, 0, width, height - marginBottom);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

            final int arrowWidth = ViewUtils.dpToPx(context, 6f);
            final int arrowHeight = ViewUtils.dpToPx(context, 8f);
            final int arrowLeft = ViewUtils.dpToPx(context, 10f);
            Path path = new Path();
            // The arrow tip sits at x = 30 dp on the bottom edge. Its base is 12 dp wide and lies
            // 8 dp above the bottom, so it overlaps the body by 3 dp and joins it without a gap.
            path.moveTo(arrowLeft*3, height);
            path.lineTo(arrowLeft*3 - arrowWidth, height - arrowHeight);
            path.lineTo(arrowLeft*3 + arrowWidth, height - arrowHeight);
            path.close();

            canvas.drawPath(path, paint);
        }
    }
}
