/*
 * Adapter that builds one QuoteRow per list item and fills its cells from the item. The row's
 * first cell comes from this adapter acting as the row's CellProvider, which gives a
 * LeftContentCell. One TextCell is added for each title after the first. When binding, the
 * subclass's bindCell is asked first for each column; if it returns false for a non-first column,
 * the CellBinder given to the constructor fills the cell instead. Cell size comes from that
 * binder's bounds, or from the adapter's item size when there is no binder.
 */
package com.cyvivio.app.widget.quote2;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import app.util2.PrintUtils;

import com.cyvivio.app.widget.quote.BaseQuoteRowAdapter;
import com.cyvivio.app.widget.quote2.cell.LeftContentCell;
import com.cyvivio.app.widget.quote2.cell.QuoteRow;
import com.cyvivio.app.widget.quote2.cell.TextCell;

import java.util.List;

public abstract class StockQuoteAdapter<T> extends BaseQuoteRowAdapter<T> implements QuoteRow.CellProvider {
    private final CellBinder<T> cellBinder;

    public StockQuoteAdapter(Context context, CellBinder<T> cellBinder) {
        super(context);
        this.cellBinder = cellBinder;
        // With a null binder or null bounds the item size stays at the base adapter's values.
        if (null != cellBinder) {
            Rect bounds = cellBinder.getCellBounds();
            if (null != bounds) {
                setItemSize(bounds.width(), bounds.height());
            }
        }
    }

    @Override
    protected View createItemView(RowHolder holder, T t) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.row = new QuoteRow(context, this);
        List<String> headers = getTitles();
        // Starts at 1 because the first title belongs to the row's own first cell. Example: 10
        // titles give 9 TextCells.
        for (int i = 1, size = headers.size(); i < size; i++) {
            QuoteCell cell = newCell();
            viewHolder.row.addCell(cell);
        }
        return viewHolder.row;
    }

    @Override
    protected void bindView(RowHolder holder, T t) {
        ViewHolder viewHolder = (ViewHolder) holder;
        List<String> headers = getTitles();
        int length = headers.size();

        try {
            QuoteCell firstCell = viewHolder.row.getFirstQuoteCell();
            // The first column is bound with index -1 and title 0, and the CellBinder is never
            // used for it.
            bindCell(firstCell, t, -1, headers.get(0));
        } catch (Exception e) {
            PrintUtils.debugLogger.debug(getClass().getSimpleName(), "（第一列）设值失败。", e);
        }

        // Cell i takes title i+1. Each column has its own try block, so one failing column is
        // logged and the rest still get values.
        for (int i = 0; i < length - 1; i++) {
            try {
                QuoteCell quoteCell = viewHolder.row.getCell(i);
                boolean bindCell = bindCell(quoteCell, t, i, headers.get(i + 1));
                if (!bindCell && null != cellBinder) {
                    cellBinder.bindCell(quoteCell, t, i, headers.get(i + 1));
                }
            } catch (Exception e) {
                PrintUtils.debugLogger.debug(
                        getClass().getSimpleName(), "第" + (i + 2) + "列 " + "设值失败。", e);
            }
        }
    }

    /**
     * @param cell  单元格。
     * @param t     引用对象。
     * @param index 该数值在行中的位置（从左数第几个）。
     * @param label 该数值头部名称。
     * @return bindCell true：表示绑定字段成功，false:未绑定字段，将使用cellBinder。
     */
    protected abstract boolean bindCell(QuoteCell cell, T t, int index, String label);

    @Override
    protected final RowHolder createHolder() {
        return new ViewHolder();
    }

    protected QuoteCell newCell() {
        TextCell quoteCell = new TextCell();
        quoteCell.createView(context);
        return quoteCell;
    }

    @Override
    public QuoteCell createCell(Context context) {
        LeftContentCell cell = new LeftContentCell();
        cell.inflateViews(context);
        return cell;
    }

    @Override
    public Rect getCellSize() {
        if (null != cellBinder)
            return cellBinder.getCellBounds();
        else
            return new Rect(0, 0, getItemWidth(), getItemHeight());
    }

    public static class ViewHolder extends RowHolder {
        public QuoteRow row;
    }
}
