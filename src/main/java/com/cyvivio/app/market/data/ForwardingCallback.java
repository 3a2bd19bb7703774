/*
 * Reports the outcome of ProductPresenter's login SMS request to its MessagePresenter: an error
 * message goes to select, success calls load, and neither happens when that presenter is null.
 */
package com.cyvivio.app.market.data;

import app.callback.SimpleListener;

import java.util.List;

import org.json.JSONObject;

class ForwardingCallback extends SimpleListener<JSONObject> {

    final ProductPresenter presenter;

    ForwardingCallback(ProductPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onError(int code, String errorMsg) {
        if (presenter.presenter != null) {
            presenter.presenter.select(errorMsg);
        }
    }

    @Override
    public void onList(List<JSONObject> list, int more, String msg) {

        if (presenter.presenter != null) {
            presenter.presenter.load();
        }
    }
}
