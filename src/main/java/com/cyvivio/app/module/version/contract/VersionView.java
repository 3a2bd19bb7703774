/*
 * Declares how VersionPresenter delivers results: showVersion after automatic checks,
 * showOptionalUpdate after manual checks or final failures, and showError for failures.
 */
package com.cyvivio.app.module.version.contract;

import app.callback.LoadCallback;

import com.cyvivio.app.main.userset.bean.VersionBean;

public interface VersionView extends LoadCallback<BaseVersionView> {

    /**
     * 更新版本信息
     */
    void showVersion(VersionBean versionForUpgrade, boolean updateForce, boolean hasNewVersion);

    /**
     * 显示错误信息
     */
    void showError(String errorMsg);

    /**
     * 显示版本检测结果
     * @param hasUpdate 是否有新版本
     */
    void showOptionalUpdate(String minSupport, boolean hasUpdate);
}
