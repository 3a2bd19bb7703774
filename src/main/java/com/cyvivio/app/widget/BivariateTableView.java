/*
 * An abstract grid view that draws a list as rows of fixed-size cells, one row per item, with a
 * set number of columns; subclasses do the actual painting through drawRow and drawCell. init
 * computes the cell size, paints and text height once, then calls the subclass's initLayout.
 * setItems copies the list and column count and queues a redraw, and onDraw walks the rows and
 * columns to work out each cell's top-left corner. Taps are resolved by recording the ACTION_DOWN
 * point in onTouchEvent; once a listener registers a click handler, onCellClicked turns that point
 * into a row and column.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.callback.ItemBinder;
import app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BivariateTableView<T> extends View {

    protected Paint textPaint;
    protected Paint fillPaint;

    private PointF textPosition;

    protected int textColor;
    /**
     * In sp; init overwrites it with getTextSize(), which returns this same value unless a
     * subclass overrides it.
     */
    protected int textSize = 14;
    private float textHeight;

    private int itemHeight;
    private int itemWidth;

    private int columns;
    private List<T> items;

    protected Context context;

    /**
     * -1 until the first ACTION_DOWN; the click path treats -1 as meaning no touch was recorded.
     */
    private float touchY = -1;
    private float touchX = -1;

    private OnCellSelectedListener<T> cellSelectedListener;

    public interface OnCellSelectedListener<T> {
        void onCellSelected(View view, T item, int row, int column);
    }
    private ItemBinder<T> itemSelectedListener;
    public BivariateTableView(Context context) {
        super(context);
        init(context);
    }

    public BivariateTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BivariateTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs from the superclass constructor, before subclass field initialisers, so overrides of
     * computeItemWidth, computeItemHeight, getTextSize and initLayout must not rely on subclass
     * fields.
     */
    private void init(Context context) {
        this.context = context;
        this.itemWidth = computeItemWidth();
        this.itemHeight = computeItemHeight();

        textColor = Color.parseColor("#333333");
        // With no override this is the 14 assigned at the field.
        textSize = getTextSize();

        textPaint = new Paint();

        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setStrokeWidth(ViewUtils.dpToPx(context, 1.5F));
        textPaint.setTextSize(ViewUtils.spToPx(context, textSize));
        // Cached height used for vertical centring in getTextPosition.
        this.textHeight = ViewUtils.getTextHeight(textPaint);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);

        textPosition = new PointF();
        // The subclass hook runs last, once both paints and textPosition exist.
        initLayout(context);
    }

    protected abstract void initLayout(Context context);

    protected int computeItemWidth() {
        // One quarter of the screen width; for example, 1080px gives 270px per cell.
        int itemWidth = getContext().getResources().getDisplayMetrics().widthPixels + 0;
        return itemWidth / 4;
    }

    protected int computeItemHeight() {
        // Uses the context field, which init assigns before calling this.
        return ViewUtils.dpToPx(context, 50f);
    }

    /**
     * Resets the given paint to the default text size, then shrinks it 1sp at a time until the
     * text fits one cell width. Example: text measuring 300px at 14sp with 270px cells tries 13sp,
     * then 12sp, and stops at the first size that fits. Only the paint changes; the textSize field
     * does not.
     */
    public final void fitTextSize(String text, Paint paint) {

        int measureWidth = this.getItemWidth();

        paint.setTextSize(ViewUtils.spToPx(context, textSize));
        int textSize = this.textSize;

        //文字宽度> 单元格宽度, 调整文字大小
        if (paint.measureText(text) > measureWidth) {

            do {
                textSize--;//调整大小后重新测量
                paint.setTextSize(ViewUtils.spToPx(context, textSize));

            } while (paint.measureText(text) > measureWidth);

        }

    }

    protected int getCanvasColor() {
        return Color.WHITE;
    }

    protected abstract void drawRow(Canvas canvas, int y, int rowPosition, int rowWidth, Paint paint, T item);
    protected abstract void drawCell(Canvas canvas, int x, int y, int rowPosition, int columnPosition, Paint paint, T item);

    @Override
    protected void onDraw(Canvas canvas) {
        // Background first, then each row's fill, then its cells drawn on top.
        canvas.drawColor(getCanvasColor());//BG

        final int count = getCount();

        // Rows span columns * itemWidth; for example, 4 columns of 270px give 1080px.
        int rowWidth = columns * itemWidth;
        for (int row = 0; row < count; row++) {//row
            // Row tops stack by itemHeight, so row 2 starts at 2 * itemHeight.
            int y = row * itemHeight;
            T item = items.get(row);

            // row
            drawRow(canvas, y, row, rowWidth, fillPaint, item);//Fill Row

            // column
            for (int column = 0; column < columns; column++) {
                int x = column * itemWidth;

                drawCell(canvas, x, y, row, column, textPaint, item);
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only the down position is kept and later clicks are attributed to it; super still runs
        // so the registered OnClickListener fires.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchY = event.getY();
            touchX = event.getX();
        }

        return super.onTouchEvent(event);
    }

    // 指定位置测量
    public final PointF getTextPosition(String text, int itemLeft, int itemTop) {

        // Centres text horizontally in the cell, then vertically using the cached height, pushing
        // the baseline down by 3/4 of that height. Example: top 100, cell height 150 and text
        // height 40 give 100 + 55 = 155, plus 30, for a baseline at 185.
        float textWidth = textPaint.measureText(text);

        // 左右居中
        float textX = itemLeft + ((itemWidth - textWidth) / 2);

        // 上下居中
        float textHeight = this.textHeight;
        float textY = itemTop + (itemHeight - textHeight) / 2;

        //因为文字是以画笔原点（最左处）为基点进行绘制的，可理解为底端
        textY += (textHeight * 3 / 4);//部分字母比较占下端，容易显得偏下。提高

        textPosition.set(textX, textY);

        return textPosition;//复用对象，但请别存储
    }

    public final T getItem(int position) {
        // Out-of-range positions, and any position while no items are set, return null instead of
        // throwing.
        if (position < 0 || position >= getCount()) {
            return null;
        }

        return items.get(position);
    }

    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public int getItemCellSelectedPosition() {
        if (touchX == -1) {
            return -1;
        }
        // Column from the down X; for example, touchX 600 with 270px cells gives column 2.
        return (int) (touchX / getItemWidth());
    }
    public int getItemHeight() {
        return itemHeight;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setDefaultTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    /**
     * Only a non-null listener installs the click handler; passing null clears the field, and
     * onCellClicked then skips this callback.
     */
    public void setOnItemCellSelectedListener(OnCellSelectedListener<T> cellSelectedListener) {
        this.cellSelectedListener = cellSelectedListener;
        if (this.cellSelectedListener != null){
            setOnClickListener(v -> {
                onCellClicked(v);
            });
        }
    }

    /**
     * Uses the same click path as setOnItemCellSelectedListener; when both are set, the cell
     * listener is called first.
     */
    public void setOnItemSelectedListener(ItemBinder<T> listener) {
        this.itemSelectedListener = listener;
        if (this.itemSelectedListener != null){
            setOnClickListener(v -> {
                onCellClicked(v);
            });
        }
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        // Updates the paint in place; fitTextSize also starts from this field.
        textPaint.setTextSize(ViewUtils.spToPx(getContext(), textSize));
    }


    /**
     * A null list keeps the previous items, but the new column count still applies. The items are
     * copied into the view's own list, so later changes to the caller's list do not show until
     * setItems is called again.
     */
    public void setItems(List<T> items, int columns) {
        this.columns = columns;
        if (items != null) {
            if (this.items == null) {
                this.items = new ArrayList<>(items.size());
            }

            this.items.clear();
            this.items.addAll(items);
        }

        postInvalidate();
    }


    private void onCellClicked(View v) {
        // Ignores clicks with no recorded down or below the last row. Example: itemHeight 150 with
        // 3 items and touchY 470 gives row 3, which is out of range, so nothing is reported.
        if (touchY == -1 || (int) (touchY / getItemHeight()) >= getCount()) {
            return;
        }
        if (cellSelectedListener != null && touchY != -1 && touchX != -1) {
            int row = (int) (touchY / getItemHeight());

            int column = (int) (touchX / getItemWidth());

            T item = items.get(row);
            cellSelectedListener.onCellSelected(this, item, row, column);
        }
        // Reports only the row; ItemBinder receives no column.
        if(itemSelectedListener != null && touchY != -1) {
            int row = (int) (touchY / getItemHeight());
            itemSelectedListener.bindItem(v, items.get(row), row);
        }
    }
}
