/*
 * Supplies a shared cell size and fills one row cell from a row's data object.
 */
package com.cyvivio.app.widget.quote2;

import android.graphics.Rect;

/**
 * 单元格数值绑定接口。
 *
 * @param <G> 行数据类型
 */
public interface CellBinder<G> {
    Rect getCellBounds();

    void bindCell(QuoteCell cell, G db, int position, String label);
}
