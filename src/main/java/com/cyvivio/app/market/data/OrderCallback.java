/*
 * Forwards the result of OrderPresenter's user info update to its ReportPresenter, read at
 * callback time: an error message goes to removeItem, success calls clearItems, and nothing
 * happens if that presenter is null.
 */
package com.cyvivio.app.market.data;

import app.callback.SimpleListener;

import java.util.List;

import org.json.JSONObject;

class OrderCallback extends SimpleListener<JSONObject> {

    final OrderPresenter presenter;

    OrderCallback(OrderPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onError(int code, String errorMsg) {
        if (presenter.reportPresenter != null) {
            presenter.reportPresenter.removeItem(errorMsg);
        }
    }

    @Override
    public void onList(List<JSONObject> list, int more, String msg) {

        if (presenter.reportPresenter != null) {
            presenter.reportPresenter.clearItems();
        }
    }
}
