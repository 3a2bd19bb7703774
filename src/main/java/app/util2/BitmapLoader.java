/*
 * Downloads an image over HTTP, decodes it into a Bitmap and reports the outcome through a
 * BitmapCallback. It can also write a Bitmap to a file. Both async entry points start a new Thread
 * that runs downloadBitmap, so every callback method runs on that worker thread, not on the
 * caller's thread. downloadBitmap can rewrite the URL through FileUtils.encodeUrlFileName before
 * it connects. It turns a non-200 status, a parse failure or an undecodable body into
 * onLoadFailed. saveBitmap shares no state with the download path.
 */
package app.util2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BitmapLoader {

    /**
     * Lets the caller choose whether the URL is encoded first; loadBitmapAsync always passes true.
     */
    public static void downloadBitmapAsync(final String url, final boolean isEncode, final BitmapCallback callback) {
        new Thread() {
            @Override
            public void run() {
                downloadBitmap(url, isEncode, callback);
            }
        }.start();
    }

    /**
     * Only MalformedURLException and IOException are caught here. With a null callback the result
     * or failure is simply dropped. Both outcomes report the url as given, not the encoded
     * requestUrl.
     */
    private static void downloadBitmap(String url, boolean isEncode, final BitmapCallback callback) {
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        try {
            String requestUrl = url;
            if (isEncode) {
                // Only the request uses the encoded form; callbacks still receive the original
                // url.
                requestUrl = encodeUrl(url);
            }
            Log.e("BitmapLoader", "下载图片地址：" + requestUrl);
            final URL url1 = new URL(requestUrl);

            conn = (HttpURLConnection) url1.openConnection();
            conn.setDoInput(true);
            conn.setDefaultUseCaches(false);
            conn.setUseCaches(false);

            conn.connect();

            // 请求成功
            final int statusCode = conn.getResponseCode();
            // Any status other than 200, including redirects and 304, is thrown as an IOException
            // so that the catch below reports it as a download error.
            if (statusCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("error[" + conn.getResponseCode() + "], message=" + conn.getResponseMessage());
            }

            inputStream = conn.getInputStream();
            // decodeStream returns null when the bytes are not a decodable image; that case is
            // reported as a failure carrying an IllegalArgumentException rather than as a null
            // bitmap.
            final Bitmap bm = BitmapFactory.decodeStream(inputStream);
            if (callback != null) {
                if (bm != null) {
                    callback.onBitmapLoaded(url, bm);
                } else {
                    callback.onLoadFailed("The image data could not be decoded. The bitmap is null.", new IllegalArgumentException("This url cannot be decoded. url[" + url + "]"));
                }
            }

            closeQuietly(inputStream);
        } catch (final MalformedURLException ex) {
            if (callback != null) {
                callback.onLoadFailed("This url could not be parsed as a URL.", ex);
            }
        } catch (final IOException ex) {
            if (callback != null) {
                callback.onLoadFailed("An error occurs while downloading image", ex);
            }
        } finally {
            // Runs on every path; closeQuietly ignores null, so a failure before getInputStream
            // leaves nothing to close.
            closeQuietly(inputStream);

        }
    }

    /**
     * 根据url下载图片，下载成功或失败则通过callback回调
     */
    public static void loadBitmapAsync(final String url, final BitmapCallback callback) {
        new Thread() {
            @Override
            public void run() {
                downloadBitmap(url, true, callback);
            }
        }.start();
    }

    /**
     * 特殊处理图片的url地址
     *
     * @return 处理后的url
     */
    private static String encodeUrl(String url) {
        return FileUtils.encodeUrlFileName(url);
    }

    /**
     * 关闭流
     */
    public static void closeQuietly(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Receives exactly one of the two calls per download, and only when the callback passed in is
     * non-null.
     */
    public interface BitmapCallback {
        void onBitmapLoaded(String url, Bitmap bitmap);

        /**
         * 当图片下载失败时调用
         *
         * @param failedMessage 错误信息
         * @param error         异常
         */
        void onLoadFailed(String failedMessage, Throwable error);
    }

    /**
     * Ignores failures by default, so subclasses only need to implement onBitmapLoaded.
     */
    public static abstract class SimpleBitmapCallback implements BitmapCallback {
        @Override
        public void onLoadFailed(String failedMessage, Throwable error) {

        }
    }

    /**
     * Returns false for a null bitmap, an empty or null path, or an IOException. Any existing file
     * is deleted and recreated first. true is returned once compress, flush and close finish
     * without an exception; quality is passed straight to Bitmap.compress.
     */
    public static boolean saveBitmap(Bitmap bitmap, String filePath, Bitmap.CompressFormat format, int quality) {
        if (bitmap != null) {
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }

                FileOutputStream fileOutputStream;
                try {
                    file.createNewFile();
                    fileOutputStream = new FileOutputStream(file);
                    bitmap.compress(format, quality, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        return false;
    }
}
