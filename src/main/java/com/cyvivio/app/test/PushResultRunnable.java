/*
 * Shows a toast on the given activity: success text when code is 0, failure text for any other
 * code.
 */
package com.cyvivio.app.test;

// 在UI线程提示推送结果
class PushResultRunnable implements Runnable {
    final TestPushManagerActivity activity;
    final int code;

    PushResultRunnable(TestPushManagerActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        String msg = code == 0 ? "推送成功" : "推送失败";
        activity.showToastText(msg);
    }
}
