/*
 * Keeps boolean UI and consent flags in memory and persists them to a private SharedPreferences
 * file named by the base class. Field initializers supply the defaults, load replaces each flag
 * with its stored value when the key exists, and save writes all fourteen flags in one editor
 * before apply. Setters only change memory, so a change survives a restart only after save runs.
 */
package com.cyvivio.app.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class StatePreferences extends PreferenceBase {
    private boolean isHandicapExpanded = false; // 是否展开盘口

    private boolean isIndexVideoViewShown = true; // 是否已展示大盘视频
    /**
     * Defaults to true, the same as the other flags above except isHandicapExpanded.
     */
    private boolean isCyvivioSelectionVideoViewShown = true;
    private boolean isCyvivioSelectionFirstDialogShown = true; // 是否已弹出过首次点击全量精选弹窗

    private boolean isAfsaFirstDialogShown = true; // 是否已弹出过首次点击自选股弹窗
    private boolean isExpertViewFirstShown = true; // 是否已提示过首次点击金融工程策略
    private boolean isBrokerTrackingFirstShown = true; // 是否已提示过首次点击券商追踪
    private boolean isABHandicapFirstShown = true; // 是否已提示过首次点击买卖力道
    private boolean isChartAnalysisFirstShown = true; // 是否已提示过首次点击型态辨顶
    private boolean isAfsaTipShown = true; // 是否已经提示过添加自选股提示

    /**
     * Starts true and can be cleared through setFirstAddingFiveAfs; the stored value replaces it
     * on load.
     */
    private boolean isFirstAddingFiveAfs = true;

    /**
     * Defaults to true and is exposed through isNotifyOnline and setNotifyOnline.
     */
    private boolean isNotifyOnline = true;

    /**
     * Starts false, unlike most flags here, and is loaded and saved under the key "isAgreed".
     */
    private boolean isAgreed = false;
    private boolean isAgreedLoginProtocol = false; // 是否勾选登陆协议

    /**
     * Adds no defaults of its own; the field initializers above run before this body, so they are
     * in place before load.
     */
    StatePreferences(Context context, String fileName) {
        super(context, fileName);
    }

    public void load(Context context) {
        // Every getBoolean uses the field's current value as its fallback, so an absent key keeps
        // the default, e.g. isAgreed stays false on a first run.
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
        isHandicapExpanded = sp.getBoolean("isHandicapExpanded", isHandicapExpanded);
        isIndexVideoViewShown = sp.getBoolean("isIndexVideoViewShown", isIndexVideoViewShown);
        isCyvivioSelectionVideoViewShown = sp.getBoolean("isCyvivioSelectionVideoViewShown", isCyvivioSelectionVideoViewShown);
        isAfsaTipShown = sp.getBoolean("isAfsaTipShown", isAfsaTipShown);
        isAfsaFirstDialogShown = sp.getBoolean("isAfsaFirstDialogShown", isAfsaFirstDialogShown);
        isCyvivioSelectionFirstDialogShown = sp.getBoolean("isCyvivioSelectionFirstDialogShown", isCyvivioSelectionFirstDialogShown);
        isExpertViewFirstShown = sp.getBoolean("isExpertViewFirstShown", isExpertViewFirstShown);
        isBrokerTrackingFirstShown = sp.getBoolean("isBrokerTrackingFirstShown", isBrokerTrackingFirstShown);
        isABHandicapFirstShown = sp.getBoolean("isABHandicapFirstShown", isABHandicapFirstShown);
        isChartAnalysisFirstShown = sp.getBoolean("isChartAnalysisFirstShown", isChartAnalysisFirstShown);
        isFirstAddingFiveAfs = sp.getBoolean("isFirstAddingFiveAfs", isFirstAddingFiveAfs);
        isNotifyOnline = sp.getBoolean("isNotifyOnline", isNotifyOnline);
        isAgreed = sp.getBoolean("isAgreed", isAgreed);
        isAgreedLoginProtocol = sp.getBoolean("isAgreedLoginProtocol", isAgreedLoginProtocol);
    }

    /**
     * Writes the same fourteen keys that load reads, in a different order; the key strings must
     * stay identical in both methods for a saved flag to be read back.
     */
    public void save(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean("isHandicapExpanded", isHandicapExpanded);
        e.putBoolean("isIndexVideoViewShown", isIndexVideoViewShown);
        e.putBoolean("isCyvivioSelectionVideoViewShown", isCyvivioSelectionVideoViewShown);
        e.putBoolean("isCyvivioSelectionFirstDialogShown", isCyvivioSelectionFirstDialogShown);
        e.putBoolean("isAfsaTipShown", isAfsaTipShown);
        e.putBoolean("isAfsaFirstDialogShown", isAfsaFirstDialogShown);
        e.putBoolean("isExpertViewFirstShown", isExpertViewFirstShown);
        e.putBoolean("isBrokerTrackingFirstShown", isBrokerTrackingFirstShown);
        e.putBoolean("isABHandicapFirstShown", isABHandicapFirstShown);
        e.putBoolean("isChartAnalysisFirstShown", isChartAnalysisFirstShown);
        e.putBoolean("isFirstAddingFiveAfs", isFirstAddingFiveAfs);
        e.putBoolean("isNotifyOnline", isNotifyOnline);
        e.putBoolean("isAgreed", isAgreed);
        e.putBoolean("isAgreedLoginProtocol", isAgreedLoginProtocol);
        // apply updates the in-memory store immediately and schedules the disk write without
        // reporting errors.
        e.apply();
    }

    public boolean isHandicapExpanded() {
        return isHandicapExpanded;
    }

    public boolean isNotifyOnline() {
        return isNotifyOnline;
    }

    public void setHandicapExpanded(boolean handicapExpanded) {
        isHandicapExpanded = handicapExpanded;
    }

    public void setNotifyOnline(boolean notifyOnline) {
        isNotifyOnline = notifyOnline;
    }

    public void setAgreedLoginProtocol(boolean agreedLoginProtocol) {
        isAgreedLoginProtocol = agreedLoginProtocol;
    }

    public void setFirstAddingFiveAfs(boolean firstAddingFiveAfs) {
        isFirstAddingFiveAfs = firstAddingFiveAfs;
    }

    public boolean isAgreedLoginProtocol() {
        return isAgreedLoginProtocol;
    }
}
