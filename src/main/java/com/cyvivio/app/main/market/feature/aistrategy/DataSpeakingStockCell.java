/*
 * Left-hand column adapter for DataSpeakingStockBean rows in a quote table. It passes the context
 * and data provider to its base. Its own bindCell throws, so a subclass must override it to bind
 * cells.
 */
package com.cyvivio.app.main.market.feature.aistrategy;

import android.content.Context;

import com.cyvivio.app.main.market.feature.entity.DataSpeakingStockBean;
import com.cyvivio.app.widget.quote.QuoteLeftColumnAdapter;
import com.cyvivio.app.widget.quote.QuoteDataProvider;
import com.cyvivio.app.widget.quote.SingleColumnAdapter;

/**
 * DataSpeakingStockBean 左侧列
 */

public abstract class DataSpeakingStockCell  extends QuoteLeftColumnAdapter<DataSpeakingStockBean> {

    public DataSpeakingStockCell(Context context, QuoteDataProvider<DataSpeakingStockBean> dataProvider) {
        super(context, dataProvider);
    }

    protected boolean bindCell(SingleColumnAdapter.SingleRowHolder holder, Object item) {
        throw new AbstractMethodError();
    }
}
