/*
 * Declares a dialog call that takes a context, a title and a URL, plus two reporting calls that
 * pass string payloads.
 */
package com.cyvivio.app.feedback.contract;

import android.content.Context;

import app.callback.BasePresenter;

public interface ContextView extends BasePresenter {
    void showDialog(Context context, String title, String url);

    void reportEvent(String urlJson, String urlWap);

    void reportPage(String pageId, String callback, String jsonStr, String pageJson);
}
