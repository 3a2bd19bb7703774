/*
 * Turns three account actions into network requests: a password reset with an SMS code, a password
 * change for the stored customer, and an SMS code send. Each action is queued with
 * ThreadUtils.executeRequest, and its callback reads the contextPresenter field to report back,
 * sending every error to showError and each success to its own method.
 */
package com.cyvivio.app.market.data;

import android.content.Context;

import app.util.AccountManager;
import app.util2.EncodingUtils;
import app.util2.ThreadUtils;

import com.cyvivio.app.module.user.api.PasswordApi;
import com.cyvivio.app.module.user.api.SmsApi;
import com.cyvivio.app.feedback.contract.ContextPresenter;
import com.cyvivio.app.feedback.contract.ContextView;

public class AccountPresenter implements ContextView {

    private final PasswordApi passwordApi;
    private final SmsApi smsApi;
    /**
     * Package-visible so the callback classes can read it; they report nothing while it is null.
     */
    final ContextPresenter contextPresenter;

    public AccountPresenter(ContextPresenter contextPresenter) {
        this.contextPresenter = contextPresenter;
        this.passwordApi = new PasswordApi();
        this.smsApi = new SmsApi();
    }


    @Override
    public void reportPage(String smsCode, String cellphoneNo, String last, final String accountNo) {
        ThreadUtils.executeRequest(() ->
                passwordApi.resetPassword(smsCode, cellphoneNo, EncodingUtils.md5(last), accountNo, new PhoneBindCallback(this)));
    }

    @Override
    public void showDialog(Context context, String last, final String newPassword) {
        ThreadUtils.executeRequest(() -> {
            // Read inside the queued lambda, so the customer id is looked up when the request
            // runs, not when showDialog is called.
            int capitalAccount = AccountManager.getCustomerId(context);
            passwordApi.modifyPassword(capitalAccount, EncodingUtils.md5(last),
                    EncodingUtils.md5(newPassword),
                    new PhoneUnbindCallback(this));
        });
    }

    @Override
    public void reportEvent(String phone, String last) {
        ThreadUtils.executeRequest(() -> smsApi.sendSmsCode(phone, new SyncCallback(this)));

    }
}
