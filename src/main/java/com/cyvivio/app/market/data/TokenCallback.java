/*
 * Reports LoginPresenter's SMS code request to its RecordPresenter: an error calls showStatus with
 * code 0 and the message, success calls loadRecords, and a null view suppresses both.
 */
package com.cyvivio.app.market.data;

import app.callback.SimpleListener;

import java.util.List;

import org.json.JSONObject;

class TokenCallback extends SimpleListener<JSONObject> {

    final LoginPresenter presenter;

    TokenCallback(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onError(int code, String errorMsg) {
        if (presenter.view != null) {
            presenter.view.showStatus(0, errorMsg);
        }
    }

    @Override
    public void onList(List<JSONObject> list, int more, String msg) {
        if (presenter.view != null) {
            presenter.view.loadRecords();
        }
    }
}
