/*
 * Implements every MainView callback as a no-op, so calls made on it have no effect.
 */
package com.cyvivio.app.main.launcher.view;

import android.content.Context;

import com.cyvivio.app.wechat.model.WxUserInfoBean;

public class EmptyMainView implements MainView {

    @Override
    public void onLoaded() {

    }

    @Override
    public void showResult(WxUserInfoBean wxUserInfoBean) {

    }

    @Override
    public void onLoaded(AccountView asset) {

    }

    @Override
    public void showStatus(int type, int errno, String msg) {

    }

    @Override
    public void showNotice(int type, String msg) {

    }

    @Override
    public void showTip(int type, String msg) {

    }

    @Override
    public Context getViewContext() {
        // Returns null, so callers that need a context must check for it.
        return null;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onEmpty() {

    }
}
