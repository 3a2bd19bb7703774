/*
 * Front for FiwApi that runs each warning-service call through ThreadUtils.executeRequest with a
 * new FiwApi. List results are wrapped in a ListResponseHandler around the caller's listener.
 * Recent messages and the enable and disable calls pass their callbacks straight through. The
 * session captured at construction is only exposed through getSession. querySwitch and saveConfig
 * read the current session when they run, and the other methods use the session the caller passes.
 */
package com.cyvivio.app.main.market.feature.abnormal;

import android.util.Pair;

import app.callback.ListResponseHandler;
import app.callback.ListResultListener;
import app.callback.ResponseListener;
import app.callback.ListResultHandler;

import app.util.AccountManager;
import app.util2.ThreadUtils;

import com.cyvivio.app.main.market.feature.entity.FISignalRecord;
import com.cyvivio.app.main.market.feature.entity.FiwSettingBean;
import com.cyvivio.app.main.market.feature.entity.FiwSwitchBean;

import org.json.JSONArray;

/**
 * Future index warning repository
 */

public final class FiwRepository {

    /**
     * Taken from AccountManager once, when the repository is built; later changes to the current
     * session do not update it.
     */
    private final String session;

    public FiwRepository() {
        session = AccountManager.getCurrentSessionCode();
    }

    public String getSession() {
        return session;
    }

    /**
     * request fis records
     *
     * @param session  session code
     * @param offset   offset from beginning
     * @param listener listener of the response
     */
    public void queryRecords(String session, int offset, int count, ListResultListener<FISignalRecord> listener) {
        // Offset and count go unchanged into the record-list body. FiwApi reports code 2018 when
        // no records come back.
        ThreadUtils.executeRequest(() -> {
            FiwApi api = new FiwApi();
            api.getRecordList(session, offset, count, new ListResponseHandler<>(listener));
        });
    }

    /**
     * get fis switch bean
     *
     * @param listener listener of response
     */
    public void querySwitch(final ListResultListener<FiwSwitchBean> listener) {
        ThreadUtils.executeRequest(() -> {
            // Read inside the task, so the session current when the request runs is used rather
            // than the stored field.
            String session = AccountManager.getCurrentSessionCode();
            FiwApi api = new FiwApi();
            api.getSwitchConfig(session, new ListResponseHandler<>(listener));
        });
    }

    /**
     * save fis config
     *
     * @param method      warning message way
     * @param tone        ring tone
     * @param mobileTone  use mobile ring tone
     * @param resultSlave listener for the response
     */
    public void saveConfig(int method, int tone, int mobileTone, ListResultListener<String> resultSlave) {
        ThreadUtils.executeRequest(() -> {
            String session = AccountManager.getCurrentSessionCode();
            FiwApi api = new FiwApi();
            api.saveConfig(session, method, tone, mobileTone, new ListResponseHandler<>(resultSlave));
        });
    }

    /**
     * request fis setting
     *
     * @param listener listener for response
     */
    public void querySettings(String session, ListResultListener<FiwSettingBean> listener) {
        ThreadUtils.executeRequest(() -> {
            FiwApi api = new FiwApi();
            api.getSettingConfig(session, new ListResponseHandler<>(listener));
        });
    }

    public void setConfig(String session, JSONArray data, ListResultListener<String> listener) {
        ThreadUtils.executeRequest(() -> {
            FiwApi api = new FiwApi();
            api.setConfig(session, data, new ListResponseHandler<>(listener));
        });
    }

    public void disableConfig(String session, ResponseListener<Integer> listener) {
        ThreadUtils.executeRequest(() -> {
            FiwApi api = new FiwApi();
            api.disableConfig(session, listener);
        });
    }

    /**
     * The handler goes to FiwApi unwrapped, so it receives the single (time, message) pair
     * directly.
     */
    public void getRecentMessages(String session, ListResultHandler<Pair<String, String>> handler) {
        ThreadUtils.executeRequest(()->{
            FiwApi api = new FiwApi();
            api.getRecentMessages(session, handler);
        });
    }

    public void enableConfig(String session, ResponseListener<Integer> listener) {
        ThreadUtils.executeRequest(() -> {
            FiwApi api = new FiwApi();
            api.enableConfig(session, listener);
        });
    }
}
