/*
 * Forwards the result of a broker-set request to the QuotePresenter's StockInfoView. Errors and
 * failures carry the id 2, so the view can tell this request apart from the others the presenter
 * starts.
 */
package com.cyvivio.app.market.monitor;

import app.callback.SimpleListener;

import com.cyvivio.app.main.market.quotation.entity.BrokerSet;

import java.util.List;

class BrokerCallback extends SimpleListener<BrokerSet> {
    final QuotePresenter quotePresenter;

    BrokerCallback(QuotePresenter quotePresenter) {
        this.quotePresenter = quotePresenter;
    }

    @Override
    public void onError(int code, String err_msg) {
        if (quotePresenter.callback != null) {
            quotePresenter.callback.onError(2, code, err_msg);
        }
    }

    @Override
    public void onList(List<BrokerSet> body, int lastIndex, String err_msg) {
        if (quotePresenter.callback != null) {
            // Only the first element of body is passed on, so body must hold at least one set.
            quotePresenter.callback.onBrokerSetLoaded(body.get(0));
        }
    }

    @Override
    public void onFailure(String msg) {
        if (quotePresenter.callback != null) {
            quotePresenter.callback.onProgress(2);
        }
    }
}
