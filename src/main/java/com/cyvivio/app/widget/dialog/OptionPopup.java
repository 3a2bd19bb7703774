/*
 * Shows a dropdown list of string options under an anchor view. Each option becomes a TextView in
 * a CustomBgLinearLayout, with optional dividers between items. Items named in the default
 * selection are highlighted. A click reports the item, updates the highlight and closes the popup.
 * ArrowBackground paints a rounded box with a pointer behind the list. Subclasses adjust it
 * through protected hooks for sizes, dividers, ids, offset, arrow position and maximum height. The
 * setters must be called before show(), because colors and sizes are read while the views are
 * built.
 */
package com.cyvivio.app.widget.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.util2.ViewUtils;

import com.cyvivio.app.widget.CellRenderer;
import com.cyvivio.app.widget.CustomBgLinearLayout;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

public class OptionPopup {
    private final Context context;
    /**
     * Width in dp. It is converted to pixels both for the popup size and in calcOffset.
     */
    protected int popupWidth = 100;
    /**
     * ArrowBackground uses this as the fill color of the rounded box and arrow. calcOffset also
     * subtracts it as a dp amount.
     */
    private int arrowColor = 0;
    /**
     * item number.
     */
    protected int itemCount = 0;
    /**
     * item background
     */
    protected int itemBgColor = 0x333333;
    /**
     * item textColor
     */
    protected int textColor = 0xffffffff;
    protected int selectedTextColor = 0xffffffff;
    protected int selectedBgColor = 0x333333;
    protected int dividerColor = 0xffffffff;
    private int gravity = Gravity.CENTER;

    public OptionPopup(Context context) {
        this.context = context;
    }


    private View createDivider(Context context) {
        View view = new View(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(this.context, 0.5f));
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(dividerColor);
        return view;
    }

    /**
     * items must not be null, because its length is read first. A null Point from an overriding
     * calcOffset falls back to offset 0,0.
     */
    public void show(View parent, String[] items, String defaultSelectedItem, PopupCallback callback) {
        itemCount = items.length;
        Context context = this.context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_minutes, null);
        PopupWindow popupWindow = new PopupWindow(contentView,
                ViewUtils.dpToPx(context, popupWidth), getPopupHeight());
        bindItems(contentView, items, defaultSelectedItem, popupWindow, callback);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getBackgroundColor()));
        popupWindow.setOutsideTouchable(true);
        // The callback hears every dismissal: item click, bottom-view tap, outside touch or Back.
        popupWindow.setOnDismissListener(() -> {
            if (callback != null) callback.onDismiss();
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        });
        getItemHeight();
        Point point = calcOffset(context);
        int x = point == null ? 0 : point.x;
        int y = point == null ? 0 : point.y;
        showAsDropDownAt(popupWindow, parent, x, y);
    }


    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public void setArrowColor(int arrowColor) {
        this.arrowColor = arrowColor;
    }

    protected int getItemHeight() {
        return ViewUtils.dpToPx(context, 35);
    }

    public static interface PopupCallback {
        public void onItemClick(View v, String str);

        void onDismiss();
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    protected int getItemPadding() {
        return ViewUtils.dpToPx(context, 8);
    }

    public void setPopupWidth(int popupWidth) {
        this.popupWidth = popupWidth;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public final Context getContext() {
        return context;
    }

    /**
     * @see PopupWindow#showAsDropDown(View, int, int)
     */
    protected void showAsDropDownAt(PopupWindow popupWindow, View parent, int x, int y) {
        popupWindow.showAsDropDown(parent, x, y);
    }

    protected Point calcOffset(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // This computes the screen width minus the popup width minus arrowColor, the last two
        // converted from dp. With arrowColor 0, a 1080px screen and a popupWidth that converts to
        // 300px, xOff is 780.
        int xOff = displayMetrics.widthPixels - ViewUtils.dpToPx(context, popupWidth) + 0 - ViewUtils.dpToPx(context, arrowColor);
        return new Point(xOff, 0);
    }

    private void bindItems(View contentView, final String[] items, String defaultSelectedItem, final PopupWindow popupWindow, final PopupCallback callback) {
        // The items are added in order, each optionally followed by a divider. The tag always
        // holds the item index, which updateSelection relies on. The view id comes from getItemIds
        // when it is non-null, falling back to the index past the array's end.
        final CustomBgLinearLayout rootLayout = (CustomBgLinearLayout) contentView.findViewById(R.id.root_layout_id);
        final List<TextView> itemViewList = new ArrayList<TextView>(itemCount);
        final int len = items.length;
        final int[] ids = getItemIds();
        int[] dividerPos = getDividerPositions();
        int dividerIdx = 0;
        for (int i = 0; i < len; ++i) {
            TextView itemTextView = createItemView(context, items[i]);
            if (ids != null) {
                itemTextView.setId(ids.length > i ? ids[i] : i);
            }
            itemTextView.setTag(i);
            rootLayout.addView(itemTextView);
            if (dividerPos != null) {
                // Divider positions must be ascending item indices, because only the next pending
                // position is compared. For example, {1,3} with 5 items puts dividers after items
                // 1 and 3 only. An unsorted array stops at the first mismatch.
                if (dividerIdx < dividerPos.length && dividerPos[dividerIdx] == i) {
                    rootLayout.addView(createDivider(context));
                    dividerIdx++;
                }
            } else {
                // Without explicit positions, a divider goes between every pair of items and none
                // after the last.
                if (i != len - 1) {
                    rootLayout.addView(createDivider(context));
                }
            }
            itemViewList.add(itemTextView);
        }
        // The callback runs before the highlight moves and before the popup closes. The onDismiss
        // callback then follows.
        View.OnClickListener clickListener = v -> {
            TextView itemTextView = (TextView) v;
            if (callback != null) {
                callback.onItemClick(v, itemTextView.getText().toString());
            }
            updateSelection(itemViewList, itemTextView);
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        };

        String[] arr = null;
        if (!TextUtils.isEmpty(defaultSelectedItem)) {
            // The default selection may name several items separated by '|'. For example, "5m|15m"
            // highlights both. Empty pieces match nothing.
            arr = defaultSelectedItem.split("\\|");
        }
        for (int i = 0; i < len; ++i) {
            TextView itemTextView = itemViewList.get(i);
            itemTextView.setOnClickListener(clickListener);
            // Every item is first reset to the normal text and background colors. Matching items
            // then get the selected colors.
            itemTextView.setTextColor(textColor);
            itemTextView.setBackgroundColor(itemBgColor);
            String itemText = itemTextView.getText().toString();
            if (arr != null) {
                boolean selected = false;
                for (String s : arr) {
                    if (!TextUtils.isEmpty(s) && s.equals(itemText)) {
                        selected = true;
                        break;
                    }
                }
                if (selected) {
                    itemTextView.setTextColor(selectedTextColor);
                    itemTextView.setBackgroundColor(selectedBgColor);
                }
            } else {
                boolean selected = !TextUtils.isEmpty(defaultSelectedItem) && defaultSelectedItem.equals(itemText);
                if (selected) {
                    itemTextView.setTextColor(selectedTextColor);
                    itemTextView.setBackgroundColor(selectedBgColor);
                }
            }
        }
        View bottomView = contentView.findViewById(R.id.bottom_view_id);
        // The bottom view closes the popup when tapped, without reporting an item.
        bottomView.setOnClickListener(v -> {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        });
        // Subclass hooks run after all items and dividers are added, and before the background
        // renderer is attached.
        onLayoutReady(rootLayout);
        onBottomViewAttached(bottomView);
        CellRenderer<?> triangle = createArrow();
        rootLayout.setAbsCustomCanvas(triangle);
        int maxHeightDp = getMaxHeightDp();
        if (maxHeightDp > 0) {
            // The check is posted so it runs after layout, when the measured height is known. It
            // runs once. If the content reaches the maximum height, its height is fixed at that
            // value. A view without layout params is left alone.
            contentView.post(() -> {
                int height = contentView.getMeasuredHeight();
                if (height >= ViewUtils.dpToPx(context, maxHeightDp)) {
                    ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.height = ViewUtils.dpToPx(context, maxHeightDp);
                        contentView.setLayoutParams(layoutParams);
                    }
                }
            });
        }

    }

    /**
     * itemBgColor is passed to the renderer's setPosition. draw itself paints with arrowColor.
     */
    protected CellRenderer<?> createArrow() {
        return new ArrowBackground(itemBgColor);
    }

    protected void onLayoutReady(CustomBgLinearLayout rootLayout) {

    }

    protected void onBottomViewAttached(View bottomView) {

    }

    /**
     * 0 or less means no height cap.
     */
    protected int getMaxHeightDp() {
        return 0;
    }

    /**
     * Items are matched by their index tag, so two items with the same text are still told apart.
     * Only the text color changes here, and the backgrounds keep the colors set in bindItems.
     */
    private void updateSelection(List<TextView> itemViewList, TextView itemTextView) {
        for (TextView tv : itemViewList) {
            if (tv.getTag() != null && tv.getTag().equals(itemTextView.getTag())) {
                tv.setTextColor(selectedTextColor);
            } else {
                tv.setTextColor(textColor);
            }
        }

    }

    private class ArrowBackground extends CellRenderer<String> {

        private ArrowBackground(int position) {
            super("");
            setPosition(position);
        }

        @Override
        public void draw(Canvas canvas, Paint paint, View view, String t) {
            int popupWidth = view.getMeasuredWidth();
            int contentViewH = view.getMeasuredHeight();
            Context context = view.getContext();
            int cornerRadius = ViewUtils.dpToPx(context, 5);
            int popupTop = ViewUtils.dpToPx(context, 6);
            //draw rounded rectangle
            int px10 = ViewUtils.dpToPx(context, 8);
            int paddingLeft = view.getPaddingLeft();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(arrowColor);
            RectF rect = new RectF(view.getPaddingLeft(), popupTop, popupWidth - view.getPaddingRight(), contentViewH);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            //draw triangle
            Path path = new Path();
            int arrowX = calcArrowX(popupWidth, paddingLeft);
            path.moveTo(arrowX, 0);
            path.lineTo(arrowX - px10 / 2, popupTop);
            path.lineTo(arrowX + px10 / 2, popupTop);
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    /**
     * 背景箭头底三角形所在x坐标
     *
     * @param paddingLeft 少截取那一块
     */
    protected int calcArrowX(int popupWidth, int paddingLeft) {
        // The tip sits one fifth of the width in from the right edge, shifted left by paddingLeft.
        // For example, a width of 300 and padding of 10 give 300 - 60 - 10 = 230, using integer
        // division.
        int l = popupWidth / 5;
        return popupWidth - l - paddingLeft;
    }


    private TextView createItemView(Context context, String item) {
        TextView tv = new TextView(context);
        // The height comes from getItemHeight, the padding on all sides from getItemPadding and
        // the text size in sp from getTextSize, so subclasses size items through those hooks.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getItemHeight());
        tv.setLayoutParams(params);
        int padding = getItemPadding();
        tv.setPadding(padding, padding, padding, padding);

        tv.setTextColor(textColor);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSize());
        tv.setText(item);
        tv.setGravity(gravity);
        return tv;
    }

    protected int getTextSize() {
        return 13;
    }

    protected int getPopupHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * null means a divider between every pair of items. An array gives dividers only after the
     * listed indices.
     */
    protected int[] getDividerPositions() {
        return null;
    }

    /**
     * The default of 0 is a fully transparent ColorDrawable. The popup still gets a background
     * drawable, which lets outside touches dismiss it.
     */
    protected int getBackgroundColor() {
        return 0;
    }

    /**
     * null leaves the item views with their default ids.
     */
    public int[] getItemIds() {
        return null;
    }

    public void setItemBgColor(int itemBgColor) {
        this.itemBgColor = itemBgColor;
    }
}
