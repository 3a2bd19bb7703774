/*
 * Requests runtime permissions for one Activity and turns the answers into PermissionCallback
 * results. checkCameraPermission starts a request with code 101, and the Activity must forward its
 * onRequestPermissionsResult here. Each granted permission is reported at once. A denied storage
 * (100), camera (101) or phone (102) request leads to a dialog, whose positive button opens app
 * settings or the overlay permission screen and whose negative button reports the denial. Dialog
 * answers come through showPermissionDialog, which passes 0 for the positive button and -1 for the
 * negative one.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import app.callback.ResponseListener;
import app.util2.ViewUtils;

import com.cyvivio.app.widget.dialog.CommonDialogBuilder;

import dz.astock.shiji.R;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public final class PermissionRequester {
	private Activity activity;

	public PermissionRequester(Activity activity) {
		this.activity = activity;
	}

	private boolean isOverlayPermissionNeeded() {
		// The overlay permission is needed only from Android 6 onward, and only when the app
		// cannot yet draw overlays.
		return ViewUtils.isAtLeastAndroid6() && !Settings.canDrawOverlays(activity);
	}

	private void requestCameraPermission() {
		// 请求码：100 存储，101 相机，102 电话
		requestPermission(101, Manifest.permission.CAMERA);
	}

	public boolean checkCameraPermission() {
		// When the permission is missing, the request starts and false is returned. The answer
		// arrives later through onRequestPermissionsResult with request code 101.
		if (!PermissionUtil.hasPermission(activity, Manifest.permission.CAMERA)) {
			requestCameraPermission();
			return false;
		}
		return true;
	}

	private void requestPermission(int reqCode, String permission) {
		PermissionUtil.requestPermissions(activity, reqCode, permission);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
										   PermissionCallback callback) {
		// grantResults is read at the same index as permissions, which the framework fills in
		// matching order.
		int l = permissions.length;
		for (int i = 0; i < l; i++) {
			String p = permissions[i];
			// A denied permission that matches none of the three permission and request-code pairs
			// below produces no callback.
			if (grantResults[i] != PERMISSION_GRANTED) {
				if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(p)
						&& requestCode == 100) {
					// When the system will not show its own rationale, such as after "don't ask
					// again", a dialog offers app settings. Otherwise the denial is reported
					// directly.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
						showPermissionRationale(ViewUtils.getString(activity, R.string.permission_storage_tip),
								requestCode, PERMISSION_DENIED, p, callback);
					} else if (callback != null) {
						callback.onResult(requestCode, PERMISSION_DENIED, p);
					}

				} else if (Manifest.permission.CAMERA.equals(p) && requestCode == 101) {
					if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
						showPermissionRationale(ViewUtils.getString(activity, R.string.permission_camera_tip),
								requestCode, PERMISSION_DENIED, p, callback);
					} else if (callback != null) {
						callback.onResult(requestCode, PERMISSION_DENIED, p);
					}
				} else if (Manifest.permission.CALL_PHONE.equals(p) && requestCode == 102) {
					// A denied CALL_PHONE with code 102 opens a dialog about the overlay
					// permission. Here a which value of 0 is the positive button.
					showPermissionDialog(activity, "想要及时收到通知栏信息，需获取手机悬浮窗权限", (data, which, msg) -> {
						if (which == 0) {
							if (isOverlayPermissionNeeded()) {
								Intent overlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
										Uri.parse("package:" + activity.getPackageName()));
								// Overlay settings open with request code 10, so the outcome
								// arrives in the Activity's onActivityResult. The positive path
								// fires no callback.
								activity.startActivityForResult(overlayIntent, 10);
							} else {
								openAppSettings(activity);
							}
						} else {
							if (callback != null) {
								callback.onResult(requestCode, PERMISSION_DENIED, Manifest.permission.CALL_PHONE);
							}
						}
					});
				}
			} else {
				if (callback != null) {
					// Grants are reported one by one, so a request for several permissions can
					// invoke the callback several times.
					callback.onResult(requestCode, PERMISSION_GRANTED, p);
				}
			}
		}
	}

	private static void openAppSettings(Context context) {
		AppUtil.openAppSettings(context);
	}

	private void showPermissionRationale(String tips, final int request, final int result, final String per,
			final PermissionCallback callback) {
		// Code 0 means the positive button, which opens app settings without reporting. The
		// negative button reports the stored denial.
		showPermissionDialog(activity, tips, (data, code, msg) -> {
			if (code == 0) {
				openAppSettings(activity);
			} else {
				if (callback != null) {
					callback.onResult(request, result, per);
				}
			}
		});
	}

	public interface PermissionCallback {
		void onResult(int request, int result, String permission);
	}

	/**
	 * With a null listener, the positive button opens app settings itself and the negative button
	 * only closes the dialog.
	 */
	public static void showPermissionDialog(final Context context, String tips, ResponseListener<Object> listener) {
		CommonDialogBuilder builder = new CommonDialogBuilder(context);
		builder.setTitle(R.string.permission_title);
		builder.setMessage(tips);
		builder.setPositiveText(R.string.permission_go);
		builder.setNegativeText(R.string.permission_cancel);
		builder.setOnClickListener((dialog, which) -> {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				if (listener != null) {
					listener.onResponse(null, PERMISSION_GRANTED, "");
				} else {
					openAppSettings(context);
				}
			} else {
				if (listener != null) {
					listener.onResponse(null, PERMISSION_DENIED, "cancel");
				}
			}
			// Cancelled after either button, once the listener has run.
			dialog.cancel();
		});
		builder.show();
	}
}
