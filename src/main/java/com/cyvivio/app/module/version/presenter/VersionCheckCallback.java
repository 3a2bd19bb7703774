/*
 * Receives the version query result for VersionPresenter, logs the time since startTime, and picks
 * one of three outcomes: handle the first VersionBean, retry, or show the error.
 */
package com.cyvivio.app.module.version.presenter;

import app.callback.ListResultHandler;
import app.util2.PrintUtils;

import com.cyvivio.app.main.userset.bean.VersionBean;

import java.util.List;

class VersionCheckCallback extends ListResultHandler<VersionBean> {

    final long startTime;
    final boolean manualCheck;
    final VersionPresenter presenter;

    VersionCheckCallback(VersionPresenter presenter, long startTime, boolean manualCheck) {
        this.presenter = presenter;
        this.startTime = startTime;
        this.manualCheck = manualCheck;
    }

    @Override
    public void onResult(List<VersionBean> list, int errorNo, String errorMsg) {

        long endTime = System.currentTimeMillis();
        PrintUtils.debugLogger.d("SetPresenter", "检测版本接口耗时：" + (endTime - startTime) + "ms");

        if (presenter.view != null) {

            // Success needs a non-empty list and errorNo 0; the empty list with code 2018 from
            // VersionModel falls to the else branch.
            if (list.size() > 0 && errorNo == 0) {
                presenter.handleVersion(list.get(0), manualCheck);
            } else {
                // With autoCheck on and the default retryCount of 3, a lasting failure sends four
                // requests before the error is shown.
                if (presenter.autoCheck && presenter.retryCount > 0) {
                    presenter.retryCheck();
                } else {
                    presenter.view.showError(errorMsg);
                    presenter.view.showOptionalUpdate(null, false);
                }
            }
        }
    }
}
