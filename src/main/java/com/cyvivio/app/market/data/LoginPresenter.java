/*
 * Handles an SMS code request and an account registration for a RecordPresenter. The SMS request
 * reports through TokenCallback, which uses status 0 for errors, while registration reports inline
 * with status 1, so the view can tell which step failed.
 */
package com.cyvivio.app.market.data;

import app.callback.SimpleListener;
import app.util2.EncodingUtils;
import app.util2.ThreadUtils;

import com.cyvivio.app.module.user.api.ConfigRequester;
import com.cyvivio.app.module.user.api.SmsApi;
import com.cyvivio.app.feedback.contract.RecordPresenter;
import com.cyvivio.app.feedback.contract.RecordView;

import java.util.List;

import org.json.JSONObject;

public class LoginPresenter implements RecordView {

    final RecordPresenter view;
    private final SmsApi smsApi;

    public LoginPresenter(RecordPresenter view) {
        this.view = view;
        this.smsApi = new SmsApi();
    }

    @Override
    public void updateRecord(final String cellphoneNo, String last, String accountNo) {

        ThreadUtils.executeRequest(() -> smsApi.sendSmsCodeDefault(cellphoneNo, new TokenCallback(this)));
    }

    @Override
    public void saveRecord(final String last, final String capitalPassword,final String cellphoneNo,
                           String password, String carrierId) {
        // Arguments map by position to capitalAccount, capitalPassword hashed with
        // EncodingUtils.md5, cellphoneNo, phoneCode and introduceCode; ConfigRequester queues the
        // request itself, so no executeRequest wrapper is needed here.
        new ConfigRequester().registerAccount(last, EncodingUtils.md5(capitalPassword), cellphoneNo, password, carrierId, new SimpleListener<JSONObject>() {
            @Override
            public void onError(int code, String ret_msg) {
                if (view != null) {
                    view.showStatus(1, ret_msg);
                }
            }
            @Override
            public void onList(List<JSONObject> list, int more, String msg) {
                if (view != null) {
                    // Success hands back the password as the caller gave it, before hashing.
                    view.addRecord(last, capitalPassword);
                }
            }
        });
    }
}
