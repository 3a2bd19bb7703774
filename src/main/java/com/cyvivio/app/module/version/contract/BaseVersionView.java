/*
 * Declares the two calls that start a version check in VersionPresenter.
 */
package com.cyvivio.app.module.version.contract;

import app.callback.BasePresenter;

public interface BaseVersionView extends BasePresenter {

    void onUpgradeRequired();

    void onCheckFinished();
}
