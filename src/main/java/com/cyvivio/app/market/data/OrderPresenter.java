/*
 * Sends a user info update through the supplied UserInfoApi and lets OrderCallback report the
 * result to the ReportPresenter.
 */
package com.cyvivio.app.market.data;

import app.util2.ThreadUtils;

import com.cyvivio.app.module.user.api.UserInfoApi;
import com.cyvivio.app.feedback.contract.ReportPresenter;
import com.cyvivio.app.feedback.contract.ReportView;

public class OrderPresenter implements ReportView {

    UserInfoApi userInfoApi;
    ReportPresenter reportPresenter;

    public OrderPresenter(ReportPresenter reportPresenter, UserInfoApi userInfoApi) {
        this.userInfoApi = userInfoApi;
        this.reportPresenter = reportPresenter;
    }

    @Override
    public void updateItem(String last, String capitalAccount) {
        // Without an API the call returns at once, and no callback ever reaches the
        // ReportPresenter.
        if (userInfoApi == null) return;
        ThreadUtils.executeRequest(() -> userInfoApi.updateUserInfo(last, capitalAccount,
                new OrderCallback(this)));
    }
}
