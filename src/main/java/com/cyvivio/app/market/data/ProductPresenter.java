/*
 * Requests a login SMS code for the given phone through its own SmsApi, queued with
 * ThreadUtils.executeRequest; ForwardingCallback reads the package-visible presenter field to
 * report the result.
 */
package com.cyvivio.app.market.data;

import app.util2.ThreadUtils;

import com.cyvivio.app.module.user.api.SmsApi;
import com.cyvivio.app.feedback.contract.MessagePresenter;
import com.cyvivio.app.feedback.contract.MessageView;

public class ProductPresenter implements MessageView {

    private final SmsApi repository;
    final MessagePresenter presenter;

    public ProductPresenter(MessagePresenter presenter) {
        this.presenter = presenter;
        this.repository = new SmsApi();
    }

    @Override
    public void submit(String phone, String last) {
        ThreadUtils.executeRequest(() -> repository.sendLoginSmsCode(phone, new ForwardingCallback(this)));
    }
}
