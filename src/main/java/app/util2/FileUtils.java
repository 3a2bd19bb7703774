/*
 * Static helpers for local files and one HTTP download. They write and read text in a chosen
 * charset, copy streams into files, delete folder trees, split paths, and build cache folders and
 * shareable Uris. Each writer calls ensureParentDir first, which relies on getParentPath, so
 * missing folders are created before a file is opened. writeText, writeTextWithCharset, readFile
 * and copyToFile rethrow I/O failures as RuntimeException, so their result reflects only the input
 * checks. readAssetText and downloadFile report errors through a returned message or listener
 * codes instead, and downloadFile passes each URL through encodeUrlFileName before connecting on
 * its own thread.
 */
package app.util2;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.callback.ResponseListener;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class FileUtils {

    /**
     * Returns false only when text is null or empty, and then the file is left untouched. The
     * ensureParentDir result is ignored, so a folder that cannot be made shows up as FileWriter
     * failing and the error being rethrown.
     */
    public static boolean writeText(String filePath, String text, boolean append) {
        FileWriter writer = null;
        try{
            if (TextUtils.isEmpty(text)) return false;
            ensureParentDir(filePath);
            writer = new FileWriter(filePath, append);
            writer.write(text);
            // The writer is nulled after a successful close so the finally block does not close it
            // again; that block only closes it when an exception cut the write short.
            writer.close(); writer=null;
            return true;
        } catch (Exception e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            if (writer != null)
                try { writer.close(); } catch (IOException e) {}
        }
    }

    /**
     * Same contract as writeText, but the text is encoded as GBK rather than in FileWriter's
     * default charset.
     */
    public static boolean writeTextGbk(String filePath, String text, boolean append) {
        return writeTextWithCharset(filePath, text, "gbk", append);
    }

    /**
     * Decodes the file as GBK through readFile, so it returns null when the path is not a regular
     * file.
     */
    public static StringBuilder readFileGbk(String path) {
        return readFile(path, "gbk");
    }

    /**
     * The charset name reaches OutputStreamWriter, and an unknown name throws
     * UnsupportedEncodingException, which is rethrown like any other write error.
     */
    public static boolean writeTextWithCharset(String filePath, String text, String charset, boolean isAppend) {
        OutputStreamWriter writer = null;
        try{
            if (TextUtils.isEmpty(text)) return false;
            ensureParentDir(filePath);
            writer = new CharsetFileWriter(filePath, charset, isAppend);
            writer.write(text);
            writer.close(); writer=null;
            return true;
        } catch (Exception e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            if (writer != null)
                try { writer.close(); } catch (IOException e) {}
        }
    }

    /**
     * Keeps the text after the last separator, e.g. "/sdcard/a/b.txt" gives "b.txt". A path with
     * no separator comes back unchanged, and one ending in a separator gives the empty string.
     */
    public static String getFileName(String path) {
        if(TextUtils.isEmpty(path)) return path;
        int index = path.lastIndexOf(File.separator);
        if(index != -1) path = path.substring(index + 1);
        return path;
    }

    /**
     * Keeps the text before the last separator, e.g. "/sdcard/a/b.txt" gives "/sdcard/a". Both
     * "b.txt" and "/b.txt" give the empty string, the second because its separator sits at index
     * 0.
     */
    public static String getParentPath(String path) {
        if(TextUtils.isEmpty(path)) return path;
        int index = path.lastIndexOf(File.separator);
        if(index == -1) return "";
        return path.substring(0, index);
    }

    /**
     * Opens the asset called name plus ".txt" and decodes all of it as UTF-8. On an I/O error it
     * returns a fixed message text instead of null, so a caller cannot tell failure from content
     * by a null check.
     */
    public static String  readAssetText(Context context, String name){
        try {
            //InputStream是字节输入流
            InputStream in = context.getAssets().open(name + ".txt");//用获取资源文件的open方法得到一个字节输入流
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int l;
            while ((l = in.read(buffer)) != -1) out.write(buffer, 0, l);//将资源文件数据全部读入
            in.close();//关闭文件操作
            String result = new String(out.toByteArray(), "utf-8");//将byte数组转成utf-8类型的字符串
            return result ;//将读取到的数据返回
        } catch (IOException e) {
            e.printStackTrace();
            return "读取错误，请检查文件名";
        }

    }

    /**
     * True when the parent already exists as a directory or mkdirs creates it along with any
     * missing ancestors. False when getParentPath finds no parent part, when the parent exists as
     * a plain file, or when creation fails.
     */
    public static boolean ensureParentDir(String filePathName) {
        String parentPath = getParentPath(filePathName);
        // 找不到根目录
        if(TextUtils.isEmpty(parentPath)) return false;
        File dir = new File(parentPath);
        if(dir.exists() && dir.isDirectory()) return true;
        // 文件夹不存在，尝试创建
        if(dir.mkdirs()) return true;
        return false;
    }

    /**
     * Returns null unless the path is an existing regular file; otherwise returns the lines
     * decoded with the given charset.
     */
    public static StringBuilder readFile(String path, String charset) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder("");
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));

            String tempString;

            // readLine strips each line ending, and CRLF is added before a line only once the
            // builder holds text. So "a\nb\n" becomes "a\r\nb" with no trailing separator, and
            // empty lines at the very start add nothing.
            while ((tempString = reader.readLine()) != null) {
                if (!sb.toString().equals("")) {
                    sb.append("\r\n");
                }
                sb.append(tempString);
            }

            reader.close(); reader=null;
            return sb;
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    throw new RuntimeException("IOException occurred. ", e1);
                }
            }
        }
    }

    public static boolean overwriteText(String filepath, String text) {
        return FileUtils.writeText(filepath, text, false);
    }

    /**
     * Lets a charset be chosen while keeping FileWriter's append flag: the stream is opened in
     * append or truncate mode, then wrapped in an encoder for charsetName.
     */
    private static class CharsetFileWriter extends OutputStreamWriter {

        public CharsetFileWriter(String fileName, String charsetName, boolean append)
                throws java.io.IOException {
            super(new FileOutputStream(fileName, append), charsetName);
        }
    }

    /**
     * Truncates any existing file before copying.
     */
    public static boolean copyToFile(File file, InputStream in) {
        return copyToFile(file, in, false);
    }

    /**
     * Copies the whole stream in 1 KB chunks and takes ownership of in. It is closed after a
     * successful copy, and in the finally block when the copy fails after the output file was
     * opened.
     */
    public static boolean copyToFile(File file, InputStream in, boolean append) {
        FileOutputStream out = null;
        try{
            ensureParentDir(file.getAbsolutePath());
            out = new FileOutputStream(file, append);
            byte[] buf = new byte[1024];
            int l;
            while ((l = in.read(buf)) != -1) {
                out.write(buf, 0, l);
            }
            out.flush();
            out.close();out=null;
            in.close();in=null;
            return true;
        } catch (FileNotFoundException e) {
            throw new RuntimeException("FileNotFoundException occurred. ", e);
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            if (out != null) {
                try {out.close(); in.close();}
                catch (IOException e) {
                    throw new RuntimeException("IOException occurred. ", e);
                }
            }
        }

    }

    /**
     * A null or empty path and a path that does not exist both count as deleted and return true; a
     * plain file returns the result of deleting it.
     */
    public static boolean deleteRecursively(String path) {
        if(TextUtils.isEmpty(path)) return true;
        File file = new File(path);
        if(!file.exists()) return true;
        if(file.isFile()) return file.delete();
        if(!file.isDirectory()) return false;

        //递归删除目录中的子目录下
        for (File f : file.listFiles()) {
            // Child results are not checked, but any child left behind keeps the directory
            // non-empty, so the final delete fails and false is returned.
            if(f.isFile())f.delete();
            else if(f.isDirectory()) deleteRecursively(f.getAbsolutePath());
        }
        return file.delete();
    }

    /**
     * Appends uniqueName to the chosen cache root, e.g. "img" gives a folder named img under it.
     * The returned File is not created here.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            // Even when external storage is mounted or built in, getExternalCacheDir can return
            // null, so the internal files directory serves as the fallback.
            cachePath = context.getExternalCacheDir() != null
                    ? context.getExternalCacheDir().getPath()
                    : context.getFilesDir().getPath();
        } else {
            cachePath = context.getFilesDir().getPath();
        }
        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * Below API 24 a plain file Uri is returned. From API 24 the FileProvider authority is the
     * package name followed by authSultion, so a suffix such as ".provider" must match a provider
     * declared in the manifest.
     */
    public static Uri getFileUri(Context context, File file, String authSultion) {
        Uri uri;
        if (Build.VERSION.SDK_INT < 24) {
            uri = Uri.fromFile(file);
        } else {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + authSultion, file);
        }
        return uri;
    }

    /**
     * Starts chmod as a separate process without waiting for it to finish; a failure to start it
     * is only printed.
     */
    public static void makeWorldWritable(File file) {
        try {
            Runtime.getRuntime().exec("chmod 777 " + file.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call starts a new thread, and the listener runs on that thread. It gets code -1 with
     * null data for a malformed URL, -2 for a non-200 status or any I/O error, and 0 with the open
     * response stream on success; the listener then owns that stream.
     */
    public static void downloadFile(final String urlPath, final ResponseListener<InputStream> listener) {
        new Thread("download file") {
            @Override
            public void run() {
                URL url;
                try {
                    String encodedUrl = encodeUrlFileName(urlPath);
                    url = new URL(encodedUrl);
                }  catch (MalformedURLException e) {
                    if(listener!=null) listener.onResponse(null, -1, e.toString());
                    return;
                }
                try {
                    // 连接到服务器
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.setDefaultUseCaches(false);
                    conn.setUseCaches(false);
                    conn.connect();
                    // Any status other than 200, such as 204 or 206, becomes an IOException so it
                    // ends up in the -2 branch below.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("error[" + conn.getResponseCode() + "], message=" + conn.getResponseMessage());
                    }
                    InputStream inputStream = conn.getInputStream();
                    if(listener != null && inputStream != null)
                        listener.onResponse(inputStream, 0, "success");
                } catch (IOException e) {
                    if(listener!=null) listener.onResponse(null, -2, "an io exception occurs while reading file>>" + e.getMessage());
                }
            }
        }.start();
    }

    /**
     * 只对url中最后一个"/"与最后一个"."之间的文件名部分进行URL编码，否则问号"?"等字符也会被替换掉。<br/>
     * 编码后空格变成的加号"+"替换为"%20"。编码失败时返回原url。
     */
    public static String encodeUrlFileName(String url) {
        try {
            int index1 = url.lastIndexOf('/');
            int index2 = url.lastIndexOf('.');
            String name = url.substring(index1 + 1, index2);
            name = URLEncoder.encode(name, "utf-8").replace("+", "%20");
            return url.substring(0, index1 + 1) + name + url.substring(index2);
        } catch (UnsupportedEncodingException e) {
            Log.e("FileUtils", "编码url，不支持的编码方式：" + e.toString());
        } catch (Exception e) {
            Log.e("FileUtils", "编码url，其他异常   ：" + e.toString());
        }
        return url;
    }

}
