/*
 * Empty tick page: createView returns a blank TextView and marks the content ready, and bindSymbol
 * ignores every symbol.
 */
package com.cyvivio.app.stock.detail.chart;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;

/**
 * 逐笔占位页
 */
public class PlaceholderTickPage extends TickDataWrap {

    PlaceholderTickPage(Context context, ViewGroup container, BaseStock stock) {
        super(context, container, stock);
    }

    @Override
    public View createView() {
        // There is no cache check, so each call builds a new TextView and replaces contentView.
        contentReady = true;
        contentView = new TextView(context);
        return contentView;
    }

    @Override
    public void bindSymbol(Symbol symbol) {
        // 占位页不需要绑定数据
    }

}
