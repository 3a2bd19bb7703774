/*
 * Holds one static switch for all callers; a(tag, msg) writes to Android's error log with a fixed
 * prefix, but only while that switch is on.
 */
package app.res;

import android.util.Log;

public class f {

	/**
	 * log开关
	 * true——打开   false——关闭
	 */
	public static boolean a;

	static {
		new f();
		// Starts off, so nothing is logged until a(true) is called.
		a = false;
	}

	/**
	 * 错误日志
	 * @param tag 出错的类名称
	 * @param msg 打印的信息
	 */
	public static final void a(String tag, String msg) {
		if(a)
		{
			String str = "CMCC-SDK:" + msg;
			Log.e(tag, str);
		}
	}
	/**
	 * Static, so turning it on or off affects every caller at once.
	 */
	public static void a(boolean enabled) {
		f.a = enabled;
	}

	// 以下方法只拼接消息，不输出日志
	public static final void b(String tag, String msg) {
		if(a)
		{
			String str = "CMCC-SDK:" + msg;
		}
	}

	public static final void c(String tag, String msg) {
		if(a)
		{
			String str = "CMCC-SDK:" + msg;
		}
	}


	public static final void d(String tag, String msg) {
		if(a)
		{
			String str = "[" + tag + "] : " + msg;
		}
	}

}
