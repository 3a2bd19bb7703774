/*
 * Runs version checks and turns results into view calls. onCheckFinished starts an automatic check
 * and onUpgradeRequired a manual one; both queue a VersionModel query whose VersionCheckCallback
 * either calls handleVersion or, on failure, retries while retryCount is above zero and autoCheck
 * is on.
 */
package com.cyvivio.app.module.version.presenter;

import app.util.AppUtil;
import app.util2.ThreadUtils;

import com.cyvivio.app.base.AppConfig;
import com.cyvivio.app.main.userset.bean.VersionBean;
import com.cyvivio.app.module.version.contract.BaseVersionView;
import com.cyvivio.app.module.version.contract.VersionView;
import com.cyvivio.app.module.version.model.VersionModel;

public class VersionPresenter implements BaseVersionView {

    int retryCount = 3;
    boolean autoCheck = true;
    final VersionView view;
    private final VersionModel versionModel;
    /**
     * Remembers the kind of the latest check so retryCheck repeats the same kind.
     */
    private boolean manualCheck = false;

    public VersionPresenter(VersionView view) {
        this.view = view;
        this.versionModel = new VersionModel();
    }

    public void setRetryCount(int count) {
        // Negative counts become 0, which disables retries.
        retryCount = Math.max(count, 0);
    }

    @Override
    public void onCheckFinished() {

        checkVersion(false);
    }

    private void checkVersion(boolean manualCheck) {
        this.manualCheck = manualCheck;
        ThreadUtils.executeRequest(() -> {

            // Taken when the queued lambda runs, so the logged duration leaves out the time spent
            // waiting in the queue.
            long startTime = System.currentTimeMillis();

            versionModel.queryLastVersion(AppConfig.getAppModule(), AppConfig.getPlatform(), AppConfig.getAppCode(),
                    new VersionCheckCallback(this, startTime, manualCheck));
        });
    }

    public void setAutoCheck(boolean autoCheck) {
        this.autoCheck = autoCheck;
    }

    @Override
    public void onUpgradeRequired() {

        checkVersion(true);
    }

    final void retryCheck() {

        if (retryCount > 0) {
            retryCount -= 1;
            checkVersion(manualCheck);
        }
    }

    final void handleVersion(VersionBean vb, boolean manualCheck) {

        String currentVersion = AppConfig.getVersionName();
        String minSupport = vb.getForceUpgradeVerNumber();
        String newVersion = vb.getVersionNumber();
        boolean updateForce = AppUtil.isVersionGreater(currentVersion, minSupport);
        boolean hasNewVersion = AppUtil.isVersionGreater(currentVersion, newVersion);

        if (view != null) {

            if (manualCheck) {
                // Example: not forced with a new version gives showOptionalUpdate(newVersion,
                // true); neither gives an empty string and false; forced keeps the force upgrade
                // number and passes true.
                if (!updateForce) minSupport = hasNewVersion ? newVersion : "";
                view.showOptionalUpdate(minSupport, updateForce || hasNewVersion);
            } else {
                // Automatic checks pass the whole bean; a forced update also reports a new version
                // regardless of hasNewVersion.
                if (updateForce) {
                    view.showVersion(vb, true, true);
                } else {
                    view.showVersion(vb, false, hasNewVersion);
                }
            }
        }
    }


}
