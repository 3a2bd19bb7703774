/*
 * Obtains permission to install packages from unknown sources. On Android O and above, a missing
 * permission first shows an explanation dialog, and confirming it opens the system settings screen
 * for this package under request 103. The host must forward onActivityResult so the outcome is
 * reported. Every outcome goes to the optional callback as 0 for granted or -1 for denied,
 * together with the REQUEST_INSTALL_PACKAGES permission name. Below O, the permission is reported
 * as granted immediately.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import app.callback.ResponseListener;
import app.util2.ToastUtils;
import app.util2.ViewUtils;

import dz.astock.shiji.R;

public class InstallPermissionHelper {
    private PermissionRequester.PermissionCallback callback;

    public void requestInstallPermission(final Context context) {
        // The request code is always 103, which is the only code onActivityResult handles.
        checkInstallPermission(context, 103);
    }

    private void openInstallSettings(Context context, int requestCode) {
        // Only an Activity can start the settings screen for a result; with any other context
        // nothing opens and no result is reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context instanceof Activity) {
            Uri packageURI = Uri.parse("package:" + context.getPackageName());
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    public void setCallback(PermissionRequester.PermissionCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns false below O or for a null context; callers on older versions do not reach this
     * check.
     */
    public boolean canInstallPackages(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context != null) {
            return context.getPackageManager().canRequestPackageInstalls();
        }
        return false;
    }

    private void checkInstallPermission(final Context context, final int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // If installs are already allowed, no dialog shows and the result is reported as granted.
            if (!canInstallPackages(context)) {
                PermissionRequester.showPermissionDialog(context,
                        ViewUtils.getString(context, R.string.permission_install_tip),
                        new ResponseListener<Object>() {
                            @Override
                            public void onResponse(Object data, int code, String message) {
                                // Code 0 opens the settings screen, and the result then arrives
                                // through onActivityResult; any other code shows a toast and
                                // reports -1 at once.
                                if (code == 0) {
                                    openInstallSettings(context, requestCode);
                                } else {
                                    ToastUtils.showResourceToast(context, R.string.permission_install_error_tip);
                                    notifyPermissionResult(requestCode, -1);
                                }
                            }
                        });
            } else {
                notifyPermissionResult(requestCode, 0);
            }
        } else {
            notifyPermissionResult(requestCode, 0);
        }
    }

    private void notifyPermissionResult(int requestCode, int resultCode) {
        PermissionRequester.PermissionCallback callback = this.callback;
        if (callback != null) {
            callback.onResult(requestCode, resultCode, Manifest.permission.REQUEST_INSTALL_PACKAGES);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == 103) {
            int deny = -1;
            if (resultCode != Activity.RESULT_OK && activity != null) {
                ToastUtils.showResourceToast(activity, R.string.permission_install_error_tip);
            }
            // -1 is Activity.RESULT_OK, so a RESULT_OK from settings maps to 0 (granted) and any
            // other result maps to -1.
            notifyPermissionResult(requestCode, resultCode == -1 ? 0 : deny);
        }
    }
}
