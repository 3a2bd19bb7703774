/*
 * Builds a vertically scrolling table from an inflated layout, with a fixed left column of row
 * labels and horizontally scrolling data columns. setTableData drives each refresh: it fills the
 * left column, then one vertical LinearLayout per data column. Existing TextViews are reused, and
 * surplus ones are set GONE instead of being removed. Cell colours are read from the setter fields
 * at fill time, so colour setters affect the next fill. About 200 ms after a fill, every row on
 * both sides is forced to the minimum height. The two edge frames are shown or hidden from the
 * horizontal scroll offset and the column count.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.util.UiUtil;
import app.util2.NumberUtils;
import app.util2.PrintUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.widget.quote.ScrollChangeListener;
import com.cyvivio.app.widget.quote.SyncHorizontalScrollView;

import dz.astock.shiji.R;

import java.util.List;

public class TableScrollView extends ScrollView {

    private View rootView;
    /**
     * Holds one TextView per row, and row 0 is the left header.
     */
    private LinearLayout leftColumn;
    /**
     * Holds one vertical LinearLayout per data column, each holding one TextView per row.
     */
    private LinearLayout rightColumn;
    /**
     * Sized after construction to two item widths by one minimum row height.
     */
    private View arrowView;
    /**
     * leftImage and rightImage are edge frames toggled by the scroll listener: leftImage shows
     * once the scroller leaves the left edge, and rightImage shows while columns remain to the
     * right.
     */
    private FrameLayout leftImage;
    private FrameLayout rightImage;
    private int rootBackgroundColor;
    private int cellBackgroundColor;
    private int cellTextColor;
    private int headerBackgroundColor;
    private int headerTextColor;
    private int leftHeaderBackgroundColor;
    private int leftHeaderTextColor;
    private int leftCellBackgroundColor;
    private int leftCellTextColor;
    private int highlightBackgroundColor;
    private int highlightTextColor;
    /**
     * The number of data columns from the last setTableData, which the scroll listener uses to
     * place the right edge.
     */
    private int columnCount = 0;
    /**
     * Stays 0 until the first fill. While it is 0, setTableData clears rightColumn first; after
     * that, existing children are reused.
     */
    private int initialized = 0;
    /**
     * When false, onTouchEvent swallows touches so ScrollView never scrolls.
     */
    private boolean scrollEnabled = true;

    /**
     * One immutable cell: display text, a flag where non-zero selects highlight colours, and a raw
     * numeric string that supplies the coloured rate after the text.
     */
    public static final class CellData {
        public final String text;
        final int flag;
        final String rawValue;

        private CellData(String text, String rawValue, int flag) {
            this.flag = flag;
            // Empty, null and the literal text "null" all become "", so formatRate treats them
            // alike.
            this.rawValue = TextUtils.isEmpty(rawValue) || "null".equals(rawValue) ? "" : rawValue;
            this.text = text;
        }

        @Override
        public boolean equals(Object o) {
            // Only text is compared, and two cells with empty text are never equal. Any other
            // object type falls back to Object.equals.
            if (o instanceof CellData) {
                String v = ((CellData) o).text;
                return !TextUtils.isEmpty(v) && v.equals(text);
            }
            return super.equals(o);
        }

        /**
         * Builds "text&nbsp;&nbsp;<font color='#..'>rate</font>", with "--" in place of empty
         * text. The colour comes from the sign of rawValue via UiUtil.
         */
        String toDisplayHtml(Context context) {
            int color = UiUtil.getTrendColorByIndex(context, NumberUtils.parseDouble(rawValue), R.attr.up_color);
            // Two non-breaking spaces separate the text from the rate. With an empty rawValue the
            // font element is still emitted but holds nothing.
            return (!TextUtils.isEmpty(text) ? text : "--") + "&nbsp;&nbsp;<font color='"
                    + ViewUtils.colorToHex(color) + "'>" + formatRate() + "</font>";
        }

        /**
         * Returns "" for an empty raw value, so cells without a rate show no stray "%".
         */
        private String formatRate() {
            if (TextUtils.isEmpty(rawValue) || "null".equals(rawValue)) {
                return "";
            }
            String val = NumberUtils.formatParsed(rawValue, 2, true);
            return val + "%";
        }

        public static CellData create(String text, String rawValue, int flag) {
            return new CellData(text, rawValue, flag);
        }

        /**
         * For cells without a rate: rawValue is "", so the HTML carries only the text.
         */
        public static CellData create(String v, int flag) {
            return new CellData(v, "", flag);
        }
    }

    /**
     * The minimum row height used by every cell and by the arrow view. setRowHeight later forces
     * both sides to exactly this value.
     */
    private int getItemMinHeight() {
        return UiUtil.pxToDp(50);
    }

    /**
     * Each column is a third of this view's measured width. Before the first measure it falls back
     * to the screen width, so 1080 px gives 360 px columns. Integer division drops the remainder:
     * 1000 gives 333.
     */
    private int getItemWidth() {
        int w = getMeasuredWidth();
        w = w == 0 ? getContext().getResources().getDisplayMetrics().widthPixels : w;
        return w / 3;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true while disabled claims the gesture, so ScrollView's own scrolling code
        // never runs.
        if (scrollEnabled) {
            return super.onTouchEvent(ev);
        }
        return true;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    public TableScrollView(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Used for row 0 of the left column at the next fill.
     */
    public void setLeftHeaderColors(int backgroundColor, int cellTextColor) {
        this.leftHeaderBackgroundColor = backgroundColor;
        this.leftHeaderTextColor = cellTextColor;
    }

    /**
     * Unlike the other colour setters, this also repaints both edge frames at once. Header cells
     * pick up the new colours only at the next fill.
     */
    public void setRightHeaderColors(int backgroundColor, int cellTextColor) {
        this.headerBackgroundColor = backgroundColor;
        this.headerTextColor = cellTextColor;
        if (leftImage != null) {
            leftImage.setBackgroundColor(headerBackgroundColor);
        }
        if (rightImage != null) {
            rightImage.setBackgroundColor(headerBackgroundColor);
        }
    }

    public void setCellColors(int rootBackgroundColor, int cellBackgroundColor, int cellTextColor) {
        this.rootBackgroundColor = rootBackgroundColor;
        this.cellBackgroundColor = cellBackgroundColor;
        this.cellTextColor = cellTextColor;
    }

    public void setLeftCellColors(int backgroundColor, int cellTextColor) {
        this.leftCellBackgroundColor = backgroundColor;
        this.leftCellTextColor = cellTextColor;
    }

    /**
     * Applied to any cell whose flag is non-zero. In data columns this overrides the header
     * colours, while row 0 of the left column keeps the left-header colours.
     */
    public void setHighlightColors(int backgroundColor, int cellTextColor) {
        this.highlightBackgroundColor = backgroundColor;
        this.highlightTextColor = cellTextColor;
    }

    public TableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TableScrollView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Called by all three constructors. It inflates item_table_scroll_view into this view, looks
     * up the parts, sets default colours, defers arrow sizing and registers the scroll listener.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.item_table_scroll_view, this);
        leftColumn = v.findViewById(R.id.left_container_layout_id);
        rightColumn = v.findViewById(R.id.right_container_layout_id);
        arrowView = v.findViewById(R.id.table_arrow_layout_id);
        leftImage = v.findViewById(R.id.table_left_image_id);
        rightImage = v.findViewById(R.id.table_right_image_id);
        SyncHorizontalScrollView scrollView = v.findViewById(R.id.table_left_right_scroll_id);
        rootView = v;
        rootBackgroundColor = Color.parseColor("#F4F4F4");
        cellBackgroundColor = Color.WHITE;
        headerBackgroundColor = Color.WHITE;
        leftCellBackgroundColor = Color.WHITE;
        leftHeaderBackgroundColor = Color.WHITE;
        cellTextColor = Color.GRAY;
        headerTextColor = Color.GRAY;
        leftCellTextColor = Color.GRAY;
        leftHeaderTextColor = Color.GRAY;
        highlightTextColor = Color.BLACK;
        highlightBackgroundColor = Color.parseColor("#C4E1FF");
        // Posted so the size is taken from the measured width later. During construction that
        // width is still 0, and getItemWidth would fall back to the screen width.
        post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) arrowView.getLayoutParams();
                lp.width = getItemWidth() * 2;
                lp.height = getItemMinHeight();
                arrowView.setLayoutParams(lp);
            }
        });
        scrollView.setScrollChangeListener(new ScrollChangeListener() {
            @Override
            public void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY) {
                // The 10 px tolerance counts near-left as left. Here rightImage shows only with
                // more than two columns, matching the two column widths beside the left column.
                if (scrollX - 10 <= 0) {//第一个到达最左边
                    leftImage.setVisibility(View.INVISIBLE);
                    if (columnCount > 2) {
                        rightImage.setVisibility(View.VISIBLE);
                    } else {
                        rightImage.setVisibility(View.INVISIBLE);
                    }
                } else {//离开最左边
                    leftImage.setVisibility(View.VISIBLE);
                    // rightImage hides once scrollX reaches itemWidth*(columnCount-2). For
                    // example, 5 columns at 360 px hide it from 1080.
                    if (scrollX < getItemWidth() * (columnCount - 2)) {
                        rightImage.setVisibility(View.VISIBLE);
                    } else {
                        rightImage.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Each entry of values becomes one column. A column layout already at that index is refilled,
     * missing ones are created, and layouts past the new count are set GONE for later reuse.
     * Exceptions are printed and swallowed, which can leave a partial fill.
     */
    private void fillRightColumns(List<List<CellData>> values) {
        try {
            rightColumn.setOrientation(LinearLayout.HORIZONTAL);
            initialized = 1;
            int count = rightColumn.getChildCount();
            int index = 0;
            for (List<CellData> col : values) {
                // 1 equals LinearLayout.VERTICAL, so every column stacks its cells top to bottom
                // and row 0 takes the header colours.
                int flag = 1;
                if (index < count) {
                    LinearLayout colLayout = ((LinearLayout) rightColumn.getChildAt(index));
                    colLayout.setVisibility(VISIBLE);
                    fillColumn(colLayout, col, flag);
                } else {
                    LinearLayout colLayout = createColumn(getContext(), col
                            , flag
                            , index
                    );
                    rightColumn.addView(colLayout);
                }
                ++index;
            }
            count = rightColumn.getChildCount();
            if (index < count) {
                for (; index < count; ++index) {
                    rightColumn.getChildAt(index).setVisibility(GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty input on either side leaves the table untouched. leftValues are the row
     * labels, with row 0 as header, and values is a list of columns matched to those rows by
     * index. A column shorter than leftValues is tolerated, because alignment skips its missing
     * rows.
     */
    public void setTableData(List<CellData> leftValues
            , List<List<CellData>> values) {
        if (leftValues == null || leftValues.size() == 0 || values == null || values.size() == 0) {
            return;
        }
        // Only the first fill clears rightColumn of whatever the inflated layout put there; later
        // fills rely on reuse.
        if (initialized == 0) {
            rightColumn.removeAllViews();
        }
        columnCount = values.size();
        // Resets the edge frames as if scrolled fully left, matching the listener's near-left
        // branch.
        if (values.size() > 2) {
            rightImage.setVisibility(View.VISIBLE);
        } else {
            rightImage.setVisibility(View.INVISIBLE);
        }
        leftImage.setVisibility(View.INVISIBLE);
        rootView.setBackgroundColor(rootBackgroundColor);
        rightColumn.setOrientation(LinearLayout.HORIZONTAL);
        initialized = 1;
        fillLeftColumn(leftValues);
        fillRightColumns(values);
        // Runs 200 ms later on the UI thread. alignType 1 matches rightColumn's children being
        // columns of rows.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                alignRowHeights(1);
            }
        }, 200);
    }

    /**
     * With alignType 0, rightColumn's children are treated as row views paired with left rows by
     * index. Otherwise each child is a column, and its cell at the same row index is paired with
     * the left row. Each pair goes to setRowHeight, and rows beyond a shorter column are skipped.
     */
    private void alignRowHeights(int alignType) {
        // 左右两侧的单元格统一设置为最小行高
        int rowCount = 0;
        if (alignType == 0) {
            rowCount = Math.min(leftColumn.getChildCount(), rightColumn.getChildCount());
        } else {
            rowCount = leftColumn.getChildCount();
        }
        int margin = UiUtil.pxToDp(1);
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            View leftCellView = leftColumn.getChildAt(rowIndex);
            int leftCellHeight = leftCellView.getMeasuredHeight();
            if (alignType == 0) {
                View rightCellView = rightColumn.getChildAt(rowIndex);
                setRowHeight(rightCellView, leftCellView, leftCellHeight, margin);
            } else {
                for (int columnIndex = 0; columnIndex < rightColumn.getChildCount(); columnIndex++) {
                    LinearLayout rightCol = (LinearLayout) rightColumn.getChildAt(columnIndex);
                    if (rowIndex < rightCol.getChildCount()) {
                        View rightCellView = rightCol.getChildAt(rowIndex);
                        setRowHeight(rightCellView, leftCellView, leftCellHeight, 0);
                    }
                }
            }
        }
    }

    /**
     * Both cells get exactly getItemMinHeight as their layout height, so paired rows match
     * whatever their content. A cell without layout params is left as it is.
     */
    private void setRowHeight(View rightCellView
            , View leftCellView, int leftCellHeight, int margin) {
        LinearLayout.LayoutParams rcLP = (LinearLayout.LayoutParams) rightCellView.getLayoutParams();
        LinearLayout.LayoutParams lcLP = (LinearLayout.LayoutParams) leftCellView.getLayoutParams();
        if (rcLP != null) {
            rcLP.height = getItemMinHeight();
            rightCellView.setLayoutParams(rcLP);
        }
        if (lcLP != null) {
            lcLP.height = getItemMinHeight();
            leftCellView.setLayoutParams(lcLP);
        }
    }

    /**
     * Reused cells get new text here. Their colours come from the flag, and row 0 of a vertical
     * column keeps the header colours when not flagged.
     */
    private void fillColumn(LinearLayout col, List<CellData> colValues, int colType) {
        int index = 0;
        int count = col.getChildCount();
        for (CellData cell : colValues) {
            TextView cellTV = null;
            // Reused cells keep their layout params; only visibility, text and colours change.
            if (index < count) {
                cellTV = (TextView) col.getChildAt(index);
                cellTV.setVisibility(VISIBLE);
                String html = cell.toDisplayHtml(getContext());
                CharSequence text = TextUtils.isEmpty(html) ? "--" : ViewUtils.fromHtml(html);
                cellTV.setText(text);
            } else {
                cellTV = createRightCell(getContext(), cell, colType);
                col.addView(cellTV);
            }
            // Highlight wins over header, so a flagged row 0 in a vertical column shows the
            // highlight colours.
            if (cell.flag != 0) {
                cellTV.setTextColor(highlightTextColor);
                cellTV.setBackgroundColor(highlightBackgroundColor);
            } else if (index == 0 && colType == LinearLayout.VERTICAL) {
                cellTV.setTextColor(headerTextColor);
                cellTV.setBackgroundColor(headerBackgroundColor);
            } else {
                cellTV.setTextColor(cellTextColor);
                cellTV.setBackgroundColor(cellBackgroundColor);
            }
            ++index;
        }
        // Surplus cells are set GONE instead of removed, so a later, longer column reuses them.
        count = col.getChildCount();
        if (index < count) {
            for (; index < count; ++index) {
                col.getChildAt(index).setVisibility(GONE);
            }
        }
    }

    /**
     * Uses the same reuse scheme as fillColumn, with the left-column colours. Errors are logged
     * and swallowed, which can leave the column partly filled.
     */
    private void fillLeftColumn(List<CellData> colValues) {
        int index = 0;
        try {
            int count = leftColumn.getChildCount();
            for (CellData cell : colValues) {
                TextView cellTV;
                if (index < count) {
                    cellTV = (TextView) leftColumn.getChildAt(index);
                    cellTV.setVisibility(VISIBLE);
                    cellTV.setText(ViewUtils.fromHtml(cell.toDisplayHtml(getContext())));
                } else {
                    cellTV = createLeftCell(getContext(), cell);
                    leftColumn.addView(cellTV);
                }
                // Row 0 always takes the left-header colours, even when flagged.
                if (index == 0) {
                    cellTV.setTextColor(leftHeaderTextColor);
                    cellTV.setBackgroundColor(leftHeaderBackgroundColor);
                } else if (cell.flag != 0) {
                    cellTV.setTextColor(highlightTextColor);
                    cellTV.setBackgroundColor(highlightBackgroundColor);
                } else {
                    cellTV.setTextColor(leftCellTextColor);
                    cellTV.setBackgroundColor(leftCellBackgroundColor);
                }
                ++index;
            }
            count = leftColumn.getChildCount();
            if (index < count) {
                for (; index < count; ++index) {
                    leftColumn.getChildAt(index).setVisibility(GONE);
                }
            }
        } catch (Exception e) {
            PrintUtils.debugLogger.error("设置左侧首列内容异常：" + e.toString());
        }
    }

    /**
     * Left cells are start-aligned and one item wide. Their height wraps content but is bounded
     * below by the minimum row height, with a top margin separating rows.
     */
    private TextView createLeftCell(Context context, CellData cellData) {
        TextView cell = createTextView(context, cellData.toDisplayHtml(getContext()));
        cell.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(getItemWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UiUtil.pxToDp(1);
        cell.setLayoutParams(layoutParams);
        return cell;
    }

    /**
     * A horizontal layout is one row, as wide as all its cells together: 4 cells at 360 px give
     * 1440. A vertical layout is one item wide and as tall as its parent. Header colours go to row
     * 0 of a vertical column, or to every cell when a horizontal row has colIndex 0. A non-zero
     * flag then overrides either.
     */
    private LinearLayout createColumn(Context context
            , List<CellData> colValues
            , int orientation
            , int colIndex) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(orientation);
        LinearLayout.LayoutParams colLP;
        if (orientation == LinearLayout.HORIZONTAL) {
            colLP = new LinearLayout.LayoutParams(getItemWidth() * colValues.size()
                    , getItemMinHeight());
            colLP.topMargin = UiUtil.pxToDp(1);
        } else {
            colLP = new LinearLayout.LayoutParams(getItemWidth()
                    , ViewGroup.LayoutParams.MATCH_PARENT);
        }
        layout.setLayoutParams(colLP);
        int rowIndex = 0;
        for (CellData cellData : colValues) {
            TextView cell = createRightCell(context, cellData, orientation);
            if (orientation == LinearLayout.VERTICAL) {
                //第一行为表头
                if (rowIndex == 0) {
                    cell.setBackgroundColor(headerBackgroundColor);
                    cell.setTextColor(headerTextColor);
                }
            } else {
                //第一列为表头
                if (colIndex == 0) {
                    cell.setBackgroundColor(headerBackgroundColor);
                    cell.setTextColor(headerTextColor);
                }
            }
            if (cellData.flag != 0) {
                cell.setBackgroundColor(highlightBackgroundColor);
                cell.setTextColor(highlightTextColor);
            }
            layout.addView(cell);
            rowIndex++;
        }
        return layout;
    }

    /**
     * Right cells are end-aligned and fill their parent's height. Horizontal rows also get a left
     * margin between neighbours.
     */
    private TextView createRightCell(Context context, CellData cellData, int orientation) {
        TextView cell = createTextView(context, cellData.toDisplayHtml(getContext()));
        cell.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        //高度要和左侧列表一致
        LinearLayout.LayoutParams cellLP =
                new LinearLayout.LayoutParams(getItemWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
        if (orientation == LinearLayout.HORIZONTAL) {
            cellLP.topMargin = UiUtil.pxToDp(1);
            cellLP.leftMargin = UiUtil.pxToDp(1);
        } else {
            cellLP.topMargin = UiUtil.pxToDp(1);
        }
        cell.setLayoutParams(cellLP);
        return cell;
    }

    /**
     * Every cell starts with the default cell colours, which callers may override, and empty HTML
     * shows "--". setTextSize(13) is in sp.
     */
    private TextView createTextView(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(TextUtils.isEmpty(text) ? "--" : ViewUtils.fromHtml(text));
        tv.setTextSize(13);
        tv.setTextColor(cellTextColor);
        tv.setBackgroundColor(cellBackgroundColor);
        tv.setPadding(UiUtil.pxToDp(5), 0, UiUtil.pxToDp(5), 0);
        tv.setMinHeight(getItemMinHeight());
        return tv;
    }
}
