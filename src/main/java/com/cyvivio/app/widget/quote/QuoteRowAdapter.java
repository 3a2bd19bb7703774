/*
 * Renders each list row as a single QuoteRowTableView drawn on a canvas instead of as per-cell
 * views. The adapter passes itself to the table as its QuoteRowDataProvider, so the table takes
 * its cell size from getItemWidth/getItemHeight and calls back drawCellBackground, getCellStyle
 * and drawCell while drawing. bindView hands the table a one-item list holding the current row.
 */
package com.cyvivio.app.widget.quote;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.util2.ViewUtils;
import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

public abstract class QuoteRowAdapter<T> extends MultiColumnAdapter<T> implements QuoteRowTableView.QuoteRowDataProvider<T> {
    public QuoteRowAdapter(Context context, QuoteDataProvider<T> viewDataProvider) {
        super(context, viewDataProvider);
    }

    @Override
    protected BaseQuoteRowAdapter.RowHolder createHolder() {
        return new RowHolder();
    }

    protected QuoteRowTableView<T> createTableView() {
        return new QuoteRowTableView<>(context,this);
    }

    /**
     * 创建单元视图，请勿继承
     */
    @Override
    protected final View createView(LayoutInflater inflater) {
        // Cell views are never created on this path because the table draws the cells; this method
        // and bindCell are final and throw if reached.
        throw new NullPointerException("本方法未实现，不必手动调用。");
    }

    @Override
    protected final boolean bindCell(View view, int column, T t, String tag) {
        throw new NullPointerException("本方法未实现，不必手动调用。");
    }

    @Override
    protected final View createItemView(BaseQuoteRowAdapter.RowHolder holder, T t) {
        RowHolder viewHolder = (RowHolder) holder;
        QuoteRowTableView<T> tableView = viewHolder.table = createTableView();
        // Table width is one cell width per title; e.g. an item width of 120 and 5 titles give 600
        // px, and the height is one item height.
        tableView.setLayoutParams(new ViewGroup.LayoutParams(getRowWidth() * getTitleCount(),getRowHeight()));

        tableView.setTextSize(getTextSize());

        return tableView;
    }

    @Override
    protected final void bindView(BaseQuoteRowAdapter.RowHolder holder, T t) {
        RowHolder viewHolder = (RowHolder) holder;
        // Each bind builds a new one-item list, so the table only ever holds the current row's
        // item.
        List<T> data = new ArrayList<>(1);
        data.add(t);
        viewHolder.table.setItems(data,getTitleCount());
    }

    /**
     * 行的高度
     */
    @Override
    public int getRowHeight() {
        return getItemHeight();
    }

    /**
     * 行的宽度
     */
    @Override
    public int getRowWidth() {
        return getItemWidth();
    }

    /**
     * 改变绘制时的背景色
     * @param canvas
     * @param row
     * @param left
     * @param top
     * @param paint
     * @param t
     */
    @Override
    public void drawCellBackground(QuoteRowTableView<T> table, Canvas canvas, int row, int left, int top, Paint paint, T t) {
        //默认绘制列表项背景色
        canvas.drawColor(ViewUtils.getThemeColor(context, R.attr.quote_list_item_bg));
    }

    /**
     * 绘制指定的单元格
     * @param canvas
     * @param row
     * @param left
     * @param top
     * @param column
     * @param paint
     * @param t
     */
    @Override
    public void drawCell(Canvas canvas, int row, int left, int top, int column, Paint paint, T t) {
        //可以在此方法中绘制其它内容
    }

    /**
     * Text size given to each table when it is created; 18 unless a subclass overrides it.
     */
    public int getTextSize(){
        return 18;
    }

    public static class RowHolder<T> extends BaseQuoteRowAdapter.RowHolder {
        public QuoteRowTableView<T> table;
    }
}
