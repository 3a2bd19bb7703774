/*
 * Downloads an update package with resume support and hands it to the system installer, or opens
 * non-package links in the browser. start runs on a worker: it deletes stale package files, then
 * checkAndDownload compares the requested URL and the server's content length with what
 * SharedPreferences saved last time, and either reports the existing file as done or starts a
 * download thread. That thread reports through sendStatus to a main-looper Handler, which moves
 * the progress dialog and, on completion, tears down and launches the install. The saved url,
 * file_length and percent entries are the state shared between attempts.
 */
package com.cyvivio.app.main.launcher.upgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.util.AppUtil;
import app.util2.DateTimeUtils;
import app.util2.PrintUtils;
import app.util2.BitmapLoader;
import app.util2.ThreadUtils;
import app.util2.ToastUtils;
import app.util2.ViewUtils;

import dz.astock.shiji.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

/**
 * 应用更新
 */

public class UpdateManager {
    private final String initialUrl;//传入的下载链接地址
    /**
     * Set by checkAndDownload, which first reloads the saved URL and replaces it with initialUrl
     * when that differs.
     */
    private String downloadUrl;//最终请求的下载链接地址
    /**
     * Last computed progress, written by the download loop and saved as the resume percent when a
     * download stops early.
     */
    private int percent = 0;
    /**
     * Volatile because cancelDownload sets it from other threads while the download thread polls
     * it between reads.
     */
    private volatile boolean cancelled = false;
    private Thread downloadThread;
    private final Context context;
    private UpdateProgressDialog progressDialog;
    private CancelReceiver receiver;
    private final Handler handler;
    /**
     * fileName is the dated local name from prepareFile; apkFile is that name in the files
     * directory and is what installApk opens.
     */
    private String fileName;
    private File apkFile;
    /**
     * Fixed at construction: only URLs ending in apk, in any case, get a progress dialog and a
     * download; others go to the browser.
     */
    private final boolean isApk;


    /**
     * Bound to the main looper so messages sent from the download threads can touch the dialog.
     * Codes: 1 progress with arg1 as percent, 2 finished, 3 cancelled, -1 failed; the failure's
     * arg1 (-2 or -3) is not read here.
     */
    private static class UpdateHandler extends Handler {
        UpdateManager updater;

        UpdateHandler(UpdateManager updater) {
            super(Looper.getMainLooper());
            this.updater = updater;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    //更新进度
                    updater.progressDialog.setProgress(msg.arg1);
                    break;
                case 2:
                    //下载完成
                    updater.progressDialog.setProgress(100);
                    // When external storage is not mounted, the downloaded file is read and
                    // rewritten in internal storage with MODE_PRIVATE before installing.
                    if (!isSdCardMounted()) {
                        //做权限修改
                        updater.rewriteFile();
                    }
                    // destroy dismisses the dialog and stops the thread first; installApk needs
                    // only context and apkFile, so it still runs afterwards.
                    updater.destroy();
                    updater.installApk();
                    break;
                case 3:
                    //下载取消
                    break;
                case -1:
                    //下载失败
                    ToastUtils.showResourceMessage(updater.context, R.string.download_fail);
                    updater.cancelDownload();
                    break;
                // Any unknown code tears the manager down.
                default:
                    updater.destroy();
                    break;
            }
        }
    }

    private class CancelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }


    /**
     * 构造器
     *
     * @param context 上下文
     * @param url     URL
     */
    public UpdateManager(Context context, String url) {
        this.context = context;
        initialUrl = url;
        handler = new UpdateHandler(this);
        // For non-package URLs no dialog is created, so isDialogShowing returns false for them.
        isApk = isApkUrl(initialUrl);
        if (isApk) {
            progressDialog = new UpdateProgressDialog(context);
            // Back press cannot close the dialog, so the cancel button is the only exit; it stops
            // the thread, closes the dialog and broadcasts action.CANCEL_DOWNLOADING.
            progressDialog.setCancelable(false);
            progressDialog.setCancelListener(v -> {
                cancelDownload();
                progressDialog.dismiss();
                AppUtil.sendBroadcastAction(context, "action.CANCEL_DOWNLOADING");
            });
        }
    }

    /**
     * 是否对话框显示
     *
     * @return true显示中
     */
    public boolean isDialogShowing() {
        // UpgradeChecker also uses this as its test for a running download.
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * 启动
     */
    public void start() {
        if (isApk) {
            progressDialog.show();
            // Clears a cancel left from an earlier run so startDownloadThread will start again.
            cancelled = false;
            // Both steps touch files and the network, so they run on the shared executor instead
            // of the calling thread; stale files go first.
            ThreadUtils.defaultExecutor().execute(() -> {
                deleteOldApks();
                checkAndDownload();
            });
        } else {
            AppUtil.openUrlWithBrowser(context, initialUrl, null);
        }
    }

    /**
     * 删除旧的apk文件
     */
    private void deleteOldApks() {
        try {
            File dir = getDownloadDir();
            File[] files = dir.listFiles();
            // Today's compact date, the same suffix makeFileName adds, so a package named for
            // today is kept and every other file ending in apk is deleted.
            String s0 = DateTimeUtils.formatCompactDateNow();
            if (files != null) {
                for (File file : files) {
                    String path = file.getAbsolutePath();
                    if (file.exists() && file.isFile() && path.endsWith("apk") && !path.endsWith(s0 + ".apk")) {
                        if (file.delete()) {
                            PrintUtils.debugLogger.info("Upgrade", "删除以前的下载apk文件：" + path);
                        } else {
                            PrintUtils.debugLogger.info("Upgrade", "删除以前的下载apk文件失败：" + path);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure while listing or deleting is only logged, and checkAndDownload still runs.
            PrintUtils.debugLogger.warn("Upgrade", "删除以前的下载apk文件异常：" + e.toString(), e);
        }
    }

    private static boolean isSdCardMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private void unregisterReceiver() {
        // Errors from unregistering, such as for a receiver that was never registered, are logged
        // and swallowed.
        try {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
            }
            receiver = null;
        } catch (Exception e) {
            PrintUtils.debugLogger.verbose("Upgrade", "destroyBroadcastReceiver 异常。", e);
        }
    }

    private void rewriteFile() {
        // Copies the whole file into memory, then writes it back under the same name with
        // MODE_PRIVATE; fileName must be a bare name, as openFileInput takes no path separators.
        try {
            //只是内部存储
            FileInputStream fileInputStream = context.openFileInput(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int len;
            byte[] bytes = new byte[1024];
            while ((len = fileInputStream.read(bytes)) != -1) {
                out.write(bytes, 0, len);
            }
            fileInputStream.close();
            int mode = Context.MODE_PRIVATE;
            FileOutputStream fileOutputStream = context.openFileOutput(fileName, mode);
            fileOutputStream.write(out.toByteArray());
            fileOutputStream.flush();
            fileOutputStream.close();
            out.close();
        } catch (Exception e) {
            PrintUtils.debugLogger.error("Upgrade", "检测权限异常。", e);
        }
    }

    private void cancelDownload() {
        cancelled = true;
        // The interrupt wakes the download loop out of its sleep with InterruptedException;
        // clearing the field lets startDownloadThread create a new thread later.
        if (downloadThread != null) {
            downloadThread.interrupt();
            downloadThread = null;
        }
    }

    private void prepareFile() {
        // Takes the text after the last '/', so a URL ending in /pkg/app.apk gives app.apk, which
        // makeFileName then dates.
        int i = downloadUrl.lastIndexOf("/");
        fileName = downloadUrl.substring(i + 1);
        fileName = makeFileName(fileName);
        apkFile = new File(getDownloadDir(), fileName);
    }

    private File getDownloadDir() {
        // The app's private files directory, the same one openFileInput and openFileOutput use.
        return context.getFilesDir();
    }

    private boolean isApkUrl(String url) {
        // A case-insensitive suffix test on the whole string, so a URL ending in apk?x=1 counts as
        // not a package.
        if (!TextUtils.isEmpty(url)) {
            url = url.toLowerCase();
            return url.endsWith("apk");
        }
        return false;
    }

    /**
     * 赋予文件权限
     */
    private void setFilePermission() {
        try {
            // Before Android 7 the installer receives a plain file URI, so the file in private
            // storage is made readable to others with mode 644.
            String command = "chmod 644 " + apkFile.getPath();
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // From Android 7 a content URI from AppUtil.getFileUri is used with a read grant; NEW_TASK
        // lets a non-activity context start the installer.
        if (ViewUtils.isAtLeastAndroid7()) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri contentUri = AppUtil.getFileUri(context, apkFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            setFilePermission();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromFile(apkFile);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    private void startDownloadThread() {
        // At most one download thread at a time, and none after a cancel.
        if (downloadThread == null && !cancelled) {
            downloadThread = new Thread(() -> {
                // Checked again inside the thread in case a cancel arrived between start and run.
                if (!Thread.interrupted() && !cancelled) {
                    PrintUtils.debugLogger.info("Upgrade", "url=" + downloadUrl);
                    PrintUtils.debugLogger.info("Upgrade", "fileName=" + fileName);
                    download(downloadUrl);
                }
            });
            downloadThread.start();
        }
    }

    /**
     * Content length recorded for the current URL: 0 when never saved, -1 right after the URL
     * changed.
     */
    private int getSavedLength() {
        SharedPreferences prefs = getPrefs();
        return prefs.getInt("file_length", 0);
    }

    private int getSavedPercent() {
        SharedPreferences prefs = getPrefs();
        return prefs.getInt("percent", 0);
    }

    private String getSavedUrl() {
        SharedPreferences prefs = getPrefs();
        // Empty when nothing was saved, so checkAndDownload treats any non-empty initialUrl as a
        // new URL.
        return prefs.getString("url", "");
    }

    /**
     * Resume state lives in a preferences file named after the package, so it survives restarts.
     */
    private SharedPreferences getPrefs() {
        String appName = getAppPackage();
        return context.getSharedPreferences(appName, Context.MODE_PRIVATE);
    }

    private String getAppPackage() {
        return context.getPackageName();
    }

    private void saveUrl(String url) {
        getPrefs().edit().putString("url", url).apply();
    }

    private void checkAndDownload() {
        downloadUrl = getSavedUrl();
        // No requested URL: reuse the saved one and report completion at once if its file matches
        // the saved length.
        if (TextUtils.isEmpty(initialUrl)) {
            if (isFileComplete(downloadUrl)) {
                prepareFile();
                sendStatus(2, 0);
                return;
            }
        } else if (!initialUrl.equalsIgnoreCase(downloadUrl)) {
            deleteOldFile(downloadUrl);
            saveFileLength(-1);
            savePercent(0);
            downloadUrl = initialUrl;
            saveUrl(downloadUrl);
        } else {
            // Same URL: ask the server for the length; a changed length discards the old file,
            // while a matching length with a whole file reports completion without downloading.
            try {
                URLConnection connection = new URL(downloadUrl).openConnection();
                connection.setConnectTimeout(10000);
                int fileLength = connection.getContentLength();
                if (fileLength != getSavedLength()) {
                    deleteOldFile(downloadUrl);
                    saveFileLength(fileLength);
                    savePercent(0);
                } else if (isFileComplete(downloadUrl)) {
                    prepareFile();
                    sendStatus(2, 0);
                    return;
                }
            } catch (Exception e) {
                // A failed length probe is only logged; the download below is still attempted and
                // reports its own failure.
                PrintUtils.debugLogger.error("Upgrade", "下载异常了。", e);
            }
        }
        // Every branch that did not return lands here, including after a failed probe.
        prepareFile();
        startDownloadThread();
    }

    private void download(final String url) {
        try {
            String removeFileName = fileName;
            File tmpFile = new File(getDownloadDir(), fileName);
            long fileSize = tmpFile.length();
            // A partial file while the saved percent is 0 is deleted and the download restarts
            // from zero.
            if (fileSize > 0 && getSavedPercent() == 0) {
                if (tmpFile.delete()) {
                    PrintUtils.debugLogger.info("Upgrade", "已下载过部分内容，但缓存进度为0，重新开始下载 " + removeFileName);
                }
                fileSize = 0L;
            }
            URL url0 = new URL(url);
            // getContentLength returns -1 when the server states no length.
            int fileLength = url0.openConnection().getContentLength();
            // A local file larger than the remote one, such as 3,000 bytes against 2,000, is
            // discarded and restarted.
            if (fileSize > fileLength && fileLength != -1) {
                fileSize = 0L;
                if (tmpFile.delete()) {
                    PrintUtils.debugLogger.info("Upgrade", "文件长度超过可下载大小，删除文件重新开始下载 " + removeFileName);
                }
            }
            // Equal sizes mean the file is already whole; an unknown length of -1 is reported as
            // failure -2, since progress and resume need a size.
            if (fileLength == fileSize) {
                // 如果ContentLength长度和下载文件长度一样，表示文件已下载完成，就直接安装
                sendStatus(2, 0);
                return;
            } else if (fileLength == -1) {
                sendStatus(-1, -2);
                return;
            }
            saveFileLength(fileLength);
            // 如果ContentLength长度和下载文件长度不一样，继续下载
            HttpURLConnection connection = (HttpURLConnection) url0.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Asks only for the missing part, e.g. bytes=500000-2000000 when 500,000 of 2,000,000
            // bytes are on disk.
            connection.addRequestProperty("Range", "bytes=" + fileSize + "-" + fileLength);
            RandomAccessFile accessFile;
            InputStream inputStream = connection.getInputStream();
            accessFile = null;
            if (inputStream != null) {
                accessFile = new RandomAccessFile(tmpFile, "rw");
                // Writing starts at the old end so resumed bytes append to what is already saved.
                accessFile.seek(fileSize);
                byte[] buffer = new byte[2048];
                int length;
                float tmpLen = fileSize;
                while ((length = inputStream.read(buffer)) != -1) {
                    accessFile.write(buffer, 0, length);
                    tmpLen += length;
                    // Percent is over the whole file, not this session: starting at 500,000 of
                    // 2,000,000, one 2,048-byte read gives tmpLen 502,048 and percent 25.
                    percent = (int) (tmpLen * 100 / fileLength);
                    sendStatus(1, percent);
                    // Sleeps 10 microseconds per chunk; the sleep also throws InterruptedException
                    // once cancelDownload has interrupted the thread.
                    TimeUnit.MICROSECONDS.sleep(10);

                    // The flag is polled as well and reuses the interrupt path, so both ways of
                    // stopping save progress the same way.
                    if (cancelled) {
                        throw new InterruptedException();
                    }
                }
            }
            BitmapLoader.closeQuietly(inputStream);
            if (accessFile != null) {
                accessFile.close();
            }
            connection.disconnect();
            // Status 2 makes the handler install on the main thread; percent 100 marks the file as
            // finished for later checks.
            sendStatus(2, 0);
            savePercent(100);
        } catch (InterruptedException e) {
            // Each stop path saves the current percent; a non-zero percent keeps the partial file
            // for the next attempt instead of restarting.
            sendStatus(3, 0);
            savePercent(this.percent);
            unregisterReceiver();
            PrintUtils.debugLogger.error("Upgrade", "下载中断。", e);
        } catch (FileNotFoundException e) {
            sendStatus(-1, -2);
            savePercent(this.percent);
            unregisterReceiver();
            PrintUtils.debugLogger.error("Upgrade", "下载文件找不到异常。", e);
        } catch (IOException e) {
            sendStatus(-1, -3);
            savePercent(this.percent);
            unregisterReceiver();
            PrintUtils.debugLogger.error("Upgrade", "IO异常。", e);
        }
    }

    private void deleteOldFile(String url) {
        // Builds the same dated name as prepareFile, so only a file carrying today's date can be
        // found here.
        String fileName0 = url.substring(url.lastIndexOf("/") + 1);
        fileName0 = makeFileName(fileName0);
        File file0 = new File(getDownloadDir(), fileName0);
        if (file0.exists()) {
            if (file0.delete()) {
                PrintUtils.debugLogger.info("Upgrade", "0已删除当前文件 " + fileName);
            }
        }
    }

    private boolean isFileComplete(String url) {
        String fileName0 = url.substring(downloadUrl.lastIndexOf("/") + 1);
        fileName0 = makeFileName(fileName0);
        File file0 = new File(getDownloadDir(), fileName0);
        PrintUtils.errorLogger.debug("Upgrade", "FileName=" + file0.getAbsolutePath());
        if (file0.exists()) {
            // Complete means the length equals the saved content length; e.g. saved 1,000 with a
            // 600-byte file at percent 60 is kept for resume, while percent 0 or 100 deletes it.
            if (file0.length() == getSavedLength()) {
                return true;
            } else if (getSavedPercent() == 0 || getSavedPercent() == 100) {
                if (file0.delete()) {
                    PrintUtils.debugLogger.info("Upgrade", "下载失败，已删除当前文件 " + fileName0);
                }
            }
        }
        return false;
    }

    private String makeFileName(String fileName) {
        // Adds today's compact date before the extension: app.apk becomes app_ plus the date plus
        // .apk. A name without a dot makes substring(0, -1) throw, and the name comes back
        // unchanged.
        try {
            int i2 = fileName.lastIndexOf('.');
            String name0 = fileName.substring(0, i2);//文件名
            String version = DateTimeUtils.formatCompactDateNow();
            String last0 = fileName.substring(i2);//扩展名
            fileName = name0 + '_' + version + last0;
        } catch (Exception e) {
            PrintUtils.errorLogger.error("Upgrade", "重新设置文件名失败， name=" + fileName
                    + "，原因=" + e.toString(), e);
        }
        return fileName;
    }

    private void saveFileLength(int fileLength) {
        // Writes only when the stored value differs.
        if (getSavedLength() != fileLength) {
            getPrefs().edit()
                    .putInt("file_length", fileLength)
                    .apply();
        }
    }

    private void savePercent(int percent) {
        getPrefs().edit().putInt("percent", percent).apply();
    }

    private void sendStatus(int status, int percent) {
        // The message goes to the main-looper handler, so this can be called from any thread.
        Message message = handler.obtainMessage();
        message.what = status;
        message.arg1 = percent;
        handler.sendMessage(message);
    }

    /**
     * 销毁
     */
    public void destroy() {
        // Can run more than once: the dialog is dismissed once because the field is nulled, and
        // the other steps check their own state.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        unregisterReceiver();
        cancelDownload();
    }
}
