/*
 * A table cell that accepts styled text runs and exposes its view.
 */
package com.cyvivio.app.widget.quote2;

import android.view.View;

import java.util.List;

/**
 *  表格单元格接口
 */
public interface QuoteCell {
    void setCellTexts(List<TextStyle> texts);

    View getCellView();
}
