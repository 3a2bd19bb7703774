/*
 * Relays a deal-statistics request's outcome to the QuotePresenter's view, with id 4 on errors and
 * failures. Unlike the broker and finance callbacks, it hands on the whole list.
 */
package com.cyvivio.app.market.monitor;

import app.callback.SimpleListener;

import com.cyvivio.app.main.market.quotation.entity.DealStatistics;

import java.util.List;

class DealStatisticsCallback extends SimpleListener<DealStatistics> {
    final QuotePresenter quotePresenter;
    DealStatisticsCallback(QuotePresenter quotePresenter) {
        this.quotePresenter = quotePresenter;
    }
    @Override
    public void onError(int code, String err_msg) {
        // Each method checks the view for null, because the presenter keeps whatever view it was
        // built with, null included.
        if (quotePresenter.callback != null) {
            quotePresenter.callback.onError(4, code, err_msg);
        }
    }

    @Override
    public void onList(List<DealStatistics> body, int lastIndex, String err_msg) {
        if (quotePresenter.callback != null) {
            quotePresenter.callback.onDealStatistics(body);
        }
    }

    @Override
    public void onFailure(String msg) {
        if (quotePresenter.callback != null) {
            quotePresenter.callback.onProgress(4);
        }
    }
}
