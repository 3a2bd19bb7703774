/*
 * Maps a dialling prefix to a region code string: "+86" gives "1", "+852" gives "0", and anything
 * else, including null, gives "".
 */
package app.util;

import android.text.TextUtils;

public class PhoneCodeUtil {
	public static String toRegionCode(String code) {
		if (TextUtils.equals(code, "+86")) {
			return "1";
		} else if (TextUtils.equals(code, "+852")) {
			return "0";
		} else {
			return "";
		}
	}

}
