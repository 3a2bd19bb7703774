/*
 * Connects a version-check result to the update UI: showUpgradeDialog opens the prompt and wires
 * its buttons, and confirming leads, after any install-permission request, to an UpdateManager
 * download. The dialog and downloader fields persist between calls, so a second prompt or download
 * is skipped while one is showing.
 */
package com.cyvivio.app.main.launcher.upgrade;

import android.content.Context;

import app.util.AppUtil;
import app.util.InstallPermissionHelper;
import app.util2.PreferenceUtils;

import com.cyvivio.app.main.userset.bean.VersionBean;
import com.cyvivio.app.widget.dialog.DialogUtils;

public final class UpgradeChecker {
    private final Context context;
    private UpdateDialog dialog;
    private UpdateManager downloader;

    public UpgradeChecker(Context context) {
        this.context = context;
    }

    /**
     * 显示更新对话框
     *
     * @param bean                    数据
     * @param forceUpgrade            是否强制更新
     * @param installPermissionHelper 安装权限检查类
     */
    public void showUpgradeDialog(VersionBean bean, boolean forceUpgrade, InstallPermissionHelper installPermissionHelper) {
        // Only one prompt at a time; a repeat call while it shows is ignored.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        String versionNumber;
        // A forced upgrade shows the forced version number, otherwise the normal one.
        if (forceUpgrade) {
            versionNumber = bean.getForceUpgradeVerNumber();
        } else {
            versionNumber = bean.getVersionNumber();
        }
        dialog = DialogUtils.showUpdateDialog(context, bean.getVerInfo(), versionNumber, forceUpgrade);
        dialog.setConfirmListener(v -> {
            dialog.dismiss();
            // With no helper, or permission already granted, the download starts at once;
            // otherwise it waits for the permission callback, where state -1 broadcasts
            // action.CANCEL_DOWNLOADING instead of downloading.
            if (installPermissionHelper != null && !installPermissionHelper.canInstallPackages(context)) {
                installPermissionHelper.setCallback((type, state, msg) -> {
                    if (state == -1) {
                        //已拒绝
                        AppUtil.sendBroadcastAction(context, "action.CANCEL_DOWNLOADING");
                    } else {
                        //开始下载
                        startDownload(bean.getVerFileUrl());
                    }
                });
                installPermissionHelper.requestInstallPermission(context);
            } else {
                startDownload(bean.getVerFileUrl());
            }
        });
        dialog.setCancelListener(view -> {
            // Cancelling records the offered normal version under save_version and sets
            // no_more_upgrade_hint to false.
            PreferenceUtils.putString(context, "sp_config", "save_version", bean.getVersionNumber());
            PreferenceUtils.putBoolean(context, "sp_config", "no_more_upgrade_hint", false);
        });
    }

    private void startDownload(String url) {
        // isDownloading depends on the progress dialog, so a non-package URL, which opens the
        // browser with no dialog, never blocks a new start.
        if (isDownloading()) {
            return;
        }
        downloader = new UpdateManager(context, url);
        downloader.start();
    }

    public boolean isDownloading() {
        return downloader != null && downloader.isDialogShowing();
    }
}
