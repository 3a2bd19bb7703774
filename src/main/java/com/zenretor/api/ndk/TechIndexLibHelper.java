/*
 * Wraps the TechIndexLib indicator engine behind static methods and tracks in isLoadOk whether an
 * indicator definition has been imported. load and reload first try the native library, then read
 * the stream from IndexManager into one string and hand it to createTechIndex. Only a non-empty
 * string that the engine accepts without throwing marks the library as loaded. computeTechIndex
 * refuses to run until then, and destroy and reload clear the flag before touching the engine.
 * Every public method is static synchronized on the class, so a computation never overlaps a load,
 * reload or destroy.
 */
package com.zenretor.api.ndk;

import android.app.Activity;
import android.text.TextUtils;

import app.util2.PrintUtils;

import com.cyvivio.app.index.cache.IndexManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * 指标接口类，包含一些指标常量
 */
public class TechIndexLibHelper {
    // 指标图形
    public static final int EIDSDrawTitle = -1;// 绘制指标的标题
    /**
     * Shape codes for indicator output; no constant in these groups takes the value 7.
     */
    public static final int EIDSDrawLine2 = 0;// 厚线
    public static final int EIDSStickLineVol = 1;// 成交量
    public static final int EIDSStickLine2 = 2;// 细线
    public static final int EIDSDrawPoint = 3;// 点
    public static final int EIDSDrawLine4 = 4;// 较厚的线
    public static final int EIDSDrawSingleDot = 5;// 小圆点
    public static final int EIDSThickStickLine = 6;// 粗线柱

    public static final int EIDSDrawPoint2 = 8;// 点形状，小点
    public static final int EIDSDrawLine = 9;// 折线
    public static final int EIDSPolyLine = 10;// 平滑线
    public static final int EIDSStickLine = 11;// 柱状线
    public static final int EIDSDrawIcon = 12;// 图标
    public static final int EIDSDrawText = 13;// 文本
    public static final int EIDSDrawKline = 14;// 绘制K线
    public static final int EIDSDrawNum = 15;// 绘制文本数字
    // 指标扩展图形
    public static final int EIDSDrawBand = 20;// 轨道线
    public static final int EIDSDrawTitleEx = 21;// 扩展的指标标题
    // 指标不绘制的图形
    public static final int EIDSNotDrawLine = 15;// 不绘制的折线
    public static final int EIDSNotDrawTitle = 16;// 不绘制的标题
    /** log标识 */
    private static final String TAG = "TechIndexLibHelper";
    /** 指标库是否创建成功 */
    private static boolean isLoadOk;

    /**
     * 计算指标
     *
     * @param stockInfo 股票信息
     * @return 返回指标计算结果字符串，指标库未初始化或计算异常时返回null
     */
    public static synchronized String computeTechIndex(String stockInfo) {
        String idsData;
        try {
            // Callers can tell the outcomes apart: an unloaded library returns null, an empty
            // stockInfo returns an empty string, and an exception from the engine also returns
            // null.
            if (isLoadOk) {
                if (!TextUtils.isEmpty(stockInfo)) {
                    idsData = TechIndexLib.computeTechIndex(stockInfo);// 传递股票信息字符串
                } else {
                    PrintUtils.debugLogger.e(TAG, "\u5f00\u59cb\u8fdb\u884c\u6307\u6807\u8ba1\u7b97\uff0c\u4f20\u5165\u7684\u6307\u6807\u6570\u636e\u662f\u7a7a\uff01");
                    return "";
                }
            } else {
                PrintUtils.errorLogger.e(TAG, "\u4e0d\u8ba1\u7b97\u6307\u6807\uff0c\u6307\u6807\u5e93\u672a\u521d\u59cb\u5316");
                return null;
            }
        } catch (Exception e) {
            PrintUtils.errorLogger.error(TAG, "\u8ba1\u7b97\u6307\u6807\u5f02\u5e38\u3002", e);
            return null;
        }
        return idsData;
    }

    /** 销毁已加载的指标库 */
    private static void destroyTechIndexInterface() {
        try {
            // The flag is cleared before the engine call, so even if that call throws, later
            // computeTechIndex calls return null instead of reaching the engine.
            isLoadOk = false;
            TechIndexLib.getTechIndexXml();
            PrintUtils.errorLogger.i(TAG, "\u9500\u6bc1\u5df2\u52a0\u8f7d\u6307\u6807\u5e93\u6587\u4ef6" + System.currentTimeMillis());
        } catch (Exception e) {
            PrintUtils.errorLogger.error(TAG, "\u9500\u6bc1\u5df2\u52a0\u8f7d\u6307\u6807\u5e93\u6587\u4ef6\u5f02\u5e38\n", e);
        }
    }

    /** 销毁指标库 */
    public static synchronized void destroyTechIndexLib() {
        // Only a loaded library is torn down; a repeated call just logs and leaves the flag false.
        if (isLoadOk) {
            destroyTechIndexInterface();
        } else {
            PrintUtils.errorLogger.e(TAG, "\u6307\u6807\u5e93\u6587\u4ef6\u5df2\u7ecf\u88ab\u9500\u6bc1\u4e86\uff01" + System.currentTimeMillis());
        }
    }

    /** 获取xml文件内容 */
    private static String getInputString(InputStream assetManager) {
        try {
            String idsData = "";
            StringBuilder stringBuilder = new StringBuilder();
            // Text is decoded as UTF-8, and readLine drops line terminators, so a stream holding
            // "a", a newline and "b" comes back as "ab"; the whole document is joined without line
            // breaks.
            InputStreamReader inputStreamReader = new InputStreamReader(assetManager, StandardCharsets.UTF_8);
            BufferedReader bf = new BufferedReader(inputStreamReader);
            while ((idsData = bf.readLine()) != null) {
                stringBuilder.append(idsData);
            }
            try {
                // Closing is attempted only after the read loop finishes, and a failure to close
                // is printed without discarding the text already read.
                assetManager.close();
            } catch (Exception es) {
                es.printStackTrace();
            }
            idsData = stringBuilder.toString();
            return idsData;
        } catch (Exception e) {
            PrintUtils.errorLogger.error(TAG, "\u83b7\u53d6\u6307\u6807\u5e93xml\u6587\u4ef6\u5185\u5bb9\u5931\u8d25\u3002", e);
            // Any read failure, including a null stream rejected by InputStreamReader, gives null,
            // which loadTechIndexLib treats the same as an empty document.
            return null;
        }
    }

    /** 获取指标文件内容信息 */
    public static synchronized String getTechIndexInfo(String name) {
        // Unlike computeTechIndex, this method and getTechIndexList call the engine without
        // checking isLoadOk.
        return TechIndexLib.getTechIndexInfo(name);
    }

    /** 获取指标名称列表 */
    public static synchronized String getTechIndexList() {
        return TechIndexLib.getTechIndexList();
    }

    /** 指标库文件是否已经加载成功 */
    public static synchronized boolean isLoadOk() {
        return isLoadOk;
    }

    /** 加载指标库 */
    public static synchronized void load(Activity act) {
        try {
            loadNativeLibrary();
            // The flag follows the import result rather than the native load, because
            // loadNativeLibrary swallows a missing library; catching Throwable keeps any Error
            // from escaping and leaves the flag false.
            isLoadOk = loadResources(act);
        } catch (Throwable e) {
            isLoadOk = false;
            PrintUtils.errorLogger.error(TAG, "\u65e0\u6cd5\u52a0\u8f7d\u6307\u6807\u5e93", e);
        }
    }

    /**
     * Loads libTechIndex where the device has it. Where it is missing, the indicator class in
     * stubs/ does the work in Java, and createTechIndex in loadResources decides whether loading
     * succeeded.
     */
    private static void loadNativeLibrary() {
        try {
            // Later calls from reload with the same name are ignored by the runtime once the
            // library is loaded, so reloading does not load it twice.
            System.loadLibrary("TechIndex");
        } catch (UnsatisfiedLinkError e) {
            PrintUtils.errorLogger.e(TAG, "libTechIndex not found: " + e.getMessage());
        }
    }

    /** 加载资源 */
    private static boolean loadResources(Activity act) {
        return loadTechIndexLib(act);
    }

    /** 导入指标库 */
    private static boolean loadTechIndexLib(Activity act) {
        try {
            // The whole stream is read into memory first, so the definition reaches the engine in
            // a single createTechIndex call.
            InputStream inputStream = IndexManager.getInstance().openIndexStream(act);
            String xml = getInputString(inputStream);
            if (!TextUtils.isEmpty(xml)) {
                TechIndexLib.createTechIndex(xml, "0");
                PrintUtils.errorLogger.i(TAG, "\u5bfc\u5165\u6307\u6807\u5e93\u5b8c\u6210");
                // Success here only means createTechIndex returned without throwing.
                return true;
            } else {
                // Reached for a null or empty document, which leaves the library marked unloaded.
                PrintUtils.errorLogger.e(TAG, "\u5bfc\u5165\u6307\u6807\u5e93\u5931\u8d25\uff0cindex=" + xml);
            }
        } catch (Throwable e) {
            PrintUtils.errorLogger.error(TAG, "\u5bfc\u5165\u6307\u6807\u5e93\u5931\u8d25", e);
        }
        return false;
    }

    /** 动态重新加载指标库 */
    public static synchronized void reload(Activity act) {
        try {
            PrintUtils.errorLogger.i(TAG, "\u91cd\u65b0\u52a0\u8f7d\u6307\u6807\u5e93xml\u5f00\u59cb");
            // The old definition is torn down before the new import, and the flag stays false
            // between the two steps, so a failed import leaves the library marked unloaded.
            if (isLoadOk) {
                PrintUtils.errorLogger.i(TAG, "\u9500\u6bc1\u6307\u6807\u5e93\u524d");
                destroyTechIndexInterface();
                PrintUtils.errorLogger.i(TAG, "\u9500\u6bc1\u6307\u6807\u5e93\u540e");
            }
            loadNativeLibrary();
            isLoadOk = loadResources(act);
            PrintUtils.errorLogger.i(TAG, "\u91cd\u65b0\u52a0\u8f7d\u6307\u6807\u5e93xml\u5b8c\u6210");
        } catch (Throwable e) {
            isLoadOk = false;
            PrintUtils.errorLogger.error(TAG, "\u65e0\u6cd5\u52a0\u8f7d\u6307\u6807\u5e93", e);
        }
    }
}
