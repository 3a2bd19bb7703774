/*
 * Passes a finance request's outcome to the QuotePresenter's view, with id 1 marking its errors
 * and failures.
 */
package com.cyvivio.app.market.monitor;

import app.callback.SimpleListener;

import com.cyvivio.app.main.market.quotation.entity.Finance;

import java.util.List;

class FinanceCallback extends SimpleListener<Finance> {
    final QuotePresenter quotePresenter;

    FinanceCallback(QuotePresenter quotePresenter) {
        this.quotePresenter = quotePresenter;
    }

    @Override
    public void onError(int code, String err_msg) {
        if (quotePresenter.callback != null) {
            quotePresenter.callback.onError(1, code, err_msg);
        }
    }

    @Override
    public void onList(List<Finance> body, int lastIndex, String err_msg) {
        // Only the first Finance entry is forwarded, so an empty body makes get(0) throw.
        if (quotePresenter.callback != null) {
            quotePresenter.callback.onFinanceInfo(body.get(0));
        }
    }

    @Override
    public void onFailure(String msg) {
        // A failure passes on neither its message nor a code, only the id 1 through onProgress.
        if (quotePresenter.callback != null) {
            quotePresenter.callback.onProgress(1);
        }
    }
}
