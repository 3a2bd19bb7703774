/*
 * Implements LogWriter for Android. print passes only level 'e' entries to the platform Log, with
 * or without a throwable. getDir chooses a log base directory from the API level and the external
 * storage state, using the directory the constructor set from the app's files folder or a fixed
 * path.
 */
package app.log;

import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * 安卓日志写入模式
 */
public class AndroidLogWriter implements LogWriter {

    private String dir;

    private final static String fallbackDir = "/mnt/sdcard/dzkj/"+getVersionPath();

    private static String getVersionPath(){
        return "shiji/release/1.x";
    }
    @Override
    public void print(String tag, String msg, Throwable ex, char level) {
        // Only 'e' reaches Log.e. Calls with 'd', 'i', 'v' or 'w' return without output, with or
        // without an exception.
        if(ex==null){
            if(level=='e')
                Log.e(tag, msg);
        }else{
            if(level=='e')
                Log.e(tag, msg, ex);
        }
    }


    @Override
    public String getDir() {
        if (android.os.Build.VERSION.SDK_INT >= 29) {// 安卓10及以上使用应用私有目录
            return dir + getVersionPath();
        }
        String externalDir = LogUtils.getExternalDir();
        // LogUtils.getExternalDir returns "/" when storage is not mounted or the query throws, so
        // that value selects the fixed fallback path.
        if("/".equals(externalDir)){
            return fallbackDir;
        }
        return externalDir + getVersionPath();
    }

    AndroidLogWriter(){
        this(null);
    }

    private AndroidLogWriter(Context context){
        if (context != null) {
            this.dir = context.getFilesDir().getAbsolutePath();
        }else{
            dir = "/data/data/dz.hkstock.cyvivio/files/"+getVersionPath();
        }
    }
}
