/*
 * Implements VersionView with all four methods left empty, so version results, errors and the
 * onLoaded call are all ignored.
 */
package com.cyvivio.app.module.version.contract;

import com.cyvivio.app.main.userset.bean.VersionBean;

public class NoOpVersionView implements VersionView {
    @Override
    public void showVersion(VersionBean versionBean, boolean updateForce, boolean hasNew) {

    }

    @Override
    public void showError(String error) {

    }

    @Override
    public void showOptionalUpdate(String minSupport, boolean hasUpdate) {

    }

    @Override
    public void onLoaded(BaseVersionView presenter) {

    }
}
