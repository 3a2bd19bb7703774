/*
 * Static helpers for the logging classes. They turn a stack trace into text, give date and time
 * strings for file names and lines, and find the external storage log folder.
 */
package app.log;

import android.os.Environment;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日志工具类，提供数据转化功能
 */
public class LogUtils {

	/**
	 * 转化异常信息为string
	 * 
	 * @param throwable
	 * @return
	 */
	public static String getStackTraceString(Throwable throwable) {
		// Null gives "", so callers can concatenate without a check.
		if (throwable == null) {
			return "";
		}
		try {
			StringWriter info = new StringWriter();
			PrintWriter printWriter = new PrintWriter(info);
			throwable.printStackTrace(printWriter);
			return info.toString();
		} catch (Exception ex) {
			// Fallback when printing the trace fails: toString plus one frame per line, joined by
			// CRLF, with no trailing break.
			StackTraceElement[] es = throwable.getStackTrace();
			int size = es.length;
			StringBuffer sb = new StringBuffer(throwable.toString());
			sb.append("\r\n");
			for (int i = 0; i < size; i++) {
				sb.append(es[i].toString());
				if (i != size - 1) {
					sb.append("\r\n");
				}
			}
			return sb.toString();
		}
	}

	/**
	 * 获取日期
	 * 
	 * @return
	 */
	public static String getDateString() {
		// Uses the default time zone, while getTimeString below fixes GMT+8.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		return format.format(new Date());
	}

	/**
	 * 获取时间
	 * 
	 * @return
	 */
	public static String getTimeString() {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
		// 东八区时间
		format.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		return format.format(new java.util.Date());
	}


    public static String getExternalDir(){
        try {
            boolean sdCardExist = Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
            if (sdCardExist) {
                // The trailing slash is kept so callers can append a subpath directly.
                String savePath = Environment.getExternalStorageDirectory().toString() + "/dzkj/";
                return savePath;// 优先存储在sd卡中
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        // Returns "/" when storage is not mounted or the query throws. AndroidLogWriter treats
        // that value as the signal for its fallback path.
        return "/";
    }
}
