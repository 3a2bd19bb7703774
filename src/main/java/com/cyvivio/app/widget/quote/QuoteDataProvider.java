/*
 * Supplies row height and column and item widths, maps a column title to an index, and fills a
 * cell with default content when an adapter leaves it unbound.
 */
package com.cyvivio.app.widget.quote;

import android.view.View;

/**
 * 报价表格数据辅助类。
 */
public interface QuoteDataProvider<G> {
    
    int getItemHeight();
    int getColumnWidth();
    int getItemWidth();
    int getColumnIndex(String title);
    void bindCell(View cellView, int columnIndex, G data, String cellTitle, boolean isContentCell);
}
