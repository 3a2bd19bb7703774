/*
 * Wraps PushApi calls in bounded retries, each attempt submitted through
 * ThreadUtils.executeRequest with a fresh PushApi. The next attempt is started from the previous
 * attempt's response callback, with no delay. Device update and delete make at most two attempts
 * and give up silently. Push execution makes at most three attempts and reports the final code and
 * message to its OnActionListener.
 */
package com.cyvivio.app.main.service.push;

import app.bus.callback.OnActionListener;
import app.util.AccountManager;
import app.util2.ThreadUtils;

public final class PushSender {

    /**
     * Trace with minRetry 2: retryCount 0 sends a request; a nonzero apiResult.code calls again
     * with 1, which sends again; a second failure calls with 2, which returns. That is two
     * attempts in total.
     */
    private void updateDeviceWithRetry(String clientId, int userId, int retryCount) {
        int minRetry = 2;
        if (retryCount >= minRetry) {
            return;
        }
        ThreadUtils.executeRequest(() -> new PushApi().updateDevice(userId, clientId, (apiResult, code, message) -> {
            if (apiResult.code != 0) {
                updateDeviceWithRetry(clientId, userId, retryCount + 1);
            }
        }));
    }

    private void deleteDeviceWithRetry(String clientId, int retryCount) {
        int minRetry = 2;
        if (retryCount >= minRetry) {
            return;
        }
        ThreadUtils.executeRequest(() -> new PushApi().deleteDevice(clientId, (apiResult, code, message) -> {
            if (apiResult.code != 0) {
                deleteDeviceWithRetry(clientId, retryCount + 1);
            }
        }));
    }

    public void updateDeviceToken(String clientId) {
        // The customer id is read at call time, so the token is bound to whoever is logged in at
        // that moment.
        int currentCustomerId = AccountManager.getCurrentCustomerId();
        updateDeviceWithRetry(clientId, currentCustomerId, 0);
    }

    public void updateDeviceTokenForUser(String token, int customerId) {
        updateDeviceWithRetry(token, customerId, 0);
    }

    public void deleteDeviceToken(String token) {
        deleteDeviceWithRetry(token, 0);
    }

    /**
     * 消息上传接口
     * @param msgType 消息类型
     * @param userId 接收消息的用户
     * @param url 消息url
     * @param title 消息标题
     * @param content 消息内容
     * @param exData 扩展数据
     */
    public void executePush(int msgType, String userId, String url,
                            String title, String content, String exData, OnActionListener listener) {
        executePushWithRetry(0, msgType, userId, url, title, content, exData, listener);
    }

    /**
     * 推送消息上传的带重试
     */
    private void executePushWithRetry(int retryCount, int msgType, String userId,
                                      String url,
                                      String title, String content, String exData, OnActionListener listener) {
        // Success is judged by the callback's code argument. Attempts run with retryCount 0, 1 and
        // 2, and the third failure is passed to the listener. When the listener is null the
        // response is ignored and no retry is made.
        ThreadUtils.executeRequest(() -> new PushApi().executePush(msgType, userId, url, title,
                content, exData, (apiResult, code, message) -> {
                    if (listener != null) {
                        // 上传成功，直接回调
                        if (code == 0) {
                            listener.onAction(code, message);
                        } else {
                            if (retryCount >= 2) {
                                listener.onAction(code, message);
                            } else {
                                executePushWithRetry(retryCount + 1, msgType, userId, url,
                                        title, content, exData, listener);
                            }
                        }
                    }
                }));
    }
}
