/*
 * Implements EmptyView; the constructor creates a NoopApi and a UserInfoApi, and the class
 * declares no fields or methods.
 */
package com.cyvivio.app.market.data;

import com.cyvivio.app.module.user.api.NoopApi;
import com.cyvivio.app.module.user.api.UserInfoApi;
import com.cyvivio.app.feedback.contract.EmptyPresenter;
import com.cyvivio.app.feedback.contract.EmptyView;

public class PresenterFactory implements EmptyView {

    public PresenterFactory(EmptyPresenter emptyPresenter) {
        new NoopApi();
        new UserInfoApi();
    }
}
