/*
 * Reports the password change started by AccountPresenter.showDialog: an error message goes to
 * showError, the success message to showTip, and nothing is reported when contextPresenter is
 * null.
 */
package com.cyvivio.app.market.data;

import app.callback.SimpleListener;

import java.util.List;

import org.json.JSONObject;

class PhoneUnbindCallback extends SimpleListener<JSONObject> {

    final AccountPresenter presenter;

    PhoneUnbindCallback(AccountPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onError(int code, String errorMsg) {
        if (presenter.contextPresenter != null) {
            presenter.contextPresenter.showError(errorMsg);
        }
    }

    @Override
    public void onList(List<JSONObject> list, int more, String msg) {
        if (presenter.contextPresenter != null) {
            presenter.contextPresenter.showTip(msg);
        }
    }
}
