/*
 * Loads and saves the indicator definition file as XML. Reads use a per-account cache file when it
 * exists and its recorded version matches the bundled one, and otherwise the bundled sys_index.xml
 * asset. Either stream is parsed by IndexXmlHandler into an IndexFile. Saves serialise an
 * IndexFile, pass it through the simplified codec and overwrite the same cache file that later
 * reads pick up, reporting the outcome to an optional listener. One lazily created instance is
 * shared.
 */
package com.cyvivio.app.index.cache;

import android.app.Activity;
import android.content.Context;

import app.util.AccountManager;
import app.util.AppUtil;
import app.bus.callback.OnActionListener;
import app.util2.FileUtils;
import app.util2.NumberUtils;
import app.util2.PrintUtils;
import com.cyvivio.app.main.index.entity.IndexFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class IndexManager {

    private static IndexManager instance;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized IndexManager getInstance() {
        if (instance == null) {
            instance = new IndexManager();
        }
        return instance;
    }

    private IndexManager() {
    }

    // 读取系统默认指标文件
    private InputStream openDefaultStream(Activity activity) {
        try {
            return activity.getAssets().open("sys_index.xml");
        } catch (IOException e) {
            PrintUtils.errorLogger.error("读取系统默认指标文件失败。", e);
            // Callers get null instead of an exception when the asset cannot be opened.
            return null;
        }
    }

    //获取默认指标对象
    public IndexFile parseDefaultIndex(Activity activity) {
        try {
            InputStream stream = openDefaultStream(activity);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // The handler reads localName, which a parser fills only with namespaces on (Android's default).
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            IndexXmlHandler handler = new IndexXmlHandler(activity);
            // A null stream from openDefaultStream makes parse throw. Any failure, including a
            // missing asset, therefore ends in a null return rather than an empty IndexFile.
            parser.parse(stream, handler);
            handler.finishParsing();
            return handler.getResult();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /*
     *  打开默认或者缓存的指标文件
     * */
    public InputStream openIndexStream(Activity activity) throws IOException {
        File cacheFile = FileUtils.getDiskCacheDir(activity,
                cacheFileName(activity));
        // The cache is used only when the file exists and the stored version parses to the same
        // number as the bundled 1.0. For example, a stored "1.0" with the file present reads the
        // cache, while a stored "1.1" or a missing file falls back to the asset.
        double cacheVer = NumberUtils.parseDouble(IndexCacheUtils.getIndexVersion(activity));
        double defVer = NumberUtils.parseDouble("1.0");
        PrintUtils.debugLogger.d("IndexManager",
                "打包版本：" + defVer + ", 缓存版本：" + cacheVer);
        if (cacheFile.exists() && cacheVer == defVer) {
            PrintUtils.debugLogger.d("IndexManager",
                    "使用缓存的指标文件！>>" + cacheFile.getAbsolutePath());
            return new FileInputStream(cacheFile);
        } else {
            PrintUtils.debugLogger.d("IndexManager",
                    "使用默认指标文件");
            return openDefaultStream(activity);
        }
    }

    //获取自定义指标对象
    public IndexFile loadIndex(Activity activity) {
        IndexFile file = null;

        try {
            // Unlike parseDefaultIndex, a failure here returns an empty IndexFile, so callers of
            // this method never receive null.
            InputStream stream = openIndexStream(activity);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // The handler reads localName, which a parser fills only with namespaces on (Android's default).
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            IndexXmlHandler handler = new IndexXmlHandler(activity);
            parser.parse(stream, handler);
            stream.close();
            handler.finishParsing();
            file = handler.getResult();
        } catch (Exception e) {
            e.printStackTrace();
            file = new IndexFile();
        }
        return file;
    }

    public void saveIndex(Context context, IndexFile indexFile, OnActionListener listener) {
        if (indexFile != null) {
            String xml = indexFile.toXml();
            // The cache is always written in simplified form. IndexXmlHandler converts the text to
            // the reader's script when the file is loaded again.
            xml = IndexCodec.SIMPLIFIED.convert(xml);
            // This is the same name that openIndexStream uses, so the saved file is what the next
            // loadIndex reads for this account. A null indexFile writes nothing and never calls
            // the listener.
            File cache = FileUtils.getDiskCacheDir(context,
                    cacheFileName(context));
            writeCacheFile(cache, xml, listener);
        }
    }

    private void writeCacheFile(File file, String content, OnActionListener listener) {
        // A failure to create the file is only logged. The write below still runs and reports its
        // own error through the listener.
        if (!file.exists()) {
            try {
                //在指定的文件夹中创建文件
                if (!file.createNewFile()) {
                    //throw IOException如果由于任何原因无法创建文件。请注意，如果文件已存在，则此方法不会抛出异常
                    throw new IOException("createNewFile()接口返回false");
                }
            } catch (IOException e) {
                PrintUtils.errorLogger.error("创建指标缓存文件失败，无法更新缓存指标文件。", e);
            }
        }
        FileOutputStream out = null;
        //文件路径无效（例如，它是一个目录，或者由于某些其他原因无法开启）时抛出异常。
        try {
            //文件输出流是用于将数据写入 File的输出流。
            out = new FileOutputStream(file);
            // The FileOutputStream opened above truncates any existing content, so each save
            // replaces the whole file.
            byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
            out.write(bytes, 0, bytes.length);
            out.flush();
            out.close();
            // The success log sits inside the listener check, so it is written only when a
            // listener was given.
            if (listener != null) {
                // Listener codes are 200 on success, 404 when the file cannot be opened and 501 on
                // any other write error.
                listener.onAction(200, "Success");
                PrintUtils.errorLogger.e("完成更新缓存指标文件\n" + content);
            }
        } catch (FileNotFoundException e) {
            PrintUtils.errorLogger.error("无法找到缓存文件，无法更新缓存指标文件。", e);
            if (listener != null) {
                listener.onAction(404, e.getMessage());
            }

        } catch (IOException e) {
            if (listener != null) {
                listener.onAction(501, e.getMessage());
            }
            PrintUtils.errorLogger.error("写入缓存文件异常，无法更新缓存指标文件。", e);
        } finally {
            try {
                // This closes the stream when a write threw before the close in the try block.
                // Closing a FileOutputStream that is already closed has no effect.
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                PrintUtils.errorLogger.error("关闭输出流异常，", e);
            }
        }
    }

    private String cacheFileName(Context context) {
        // There is one cache file per account key when the feature check passes, and otherwise a
        // single shared guest file.
        return AppUtil.isFeatureEnabled(context) ? "sys_index_" + AccountManager.getAccountKey(context)
                + ".xml" : "sys_index_guest.xml";
    }

}
