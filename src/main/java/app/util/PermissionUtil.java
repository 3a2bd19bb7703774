/*
 * Thin wrappers over the AndroidX permission check and request calls, with shortcuts for the
 * storage permission.
 */
package app.util;

import android.Manifest;
import android.app.Activity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import static android.content.pm.PackageManager.PERMISSION_DENIED;

/**
 * 运行时权限工具类
 */
public class PermissionUtil {
	public static boolean hasPermission(Activity activity, String name) {
		// Any result other than PERMISSION_DENIED counts as held.
		return ContextCompat.checkSelfPermission(activity, name) != PERMISSION_DENIED;
	}

	public static boolean hasStoragePermission(Activity activity) {
		return hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	public static void requestPermissions(Activity activity, int reqCode, String... name) {
		// Results return to the Activity's onRequestPermissionsResult carrying reqCode.
		ActivityCompat.requestPermissions(activity, name, reqCode);
	}

	public static void requestStoragePermission(Activity activity, int reqCode) {
		requestPermissions(activity, reqCode, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}
}
