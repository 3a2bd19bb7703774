/*
 * A WebActivity for live class pages. It does nothing for the "doRotate" command. A type 2 command
 * opens its content as another live class page. Any other command is left to WebActivity.
 */
package com.cyvivio.app.main.web.activity;

import android.content.Context;
import android.text.TextUtils;

import com.cyvivio.app.main.web.bean.CommandBean;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import app.util2.ViewUtils;

import dz.astock.shiji.R;

public class LiveClassWebActivity extends WebActivity {
    /**
     * Starts a page with no login check; openReceivedTitle true keeps the given title instead of
     * the page's own.
     */
    public static void startLiveClassWeb(Context context, String url, String title, boolean openReceivedTitle) {
        startWebPageWithOptions(context, "", url, title, false, openReceivedTitle, LiveClassWebActivity.class);
    }

    @Override
    public boolean handleJsCommand(int type, CommandBean bean, CallBackFunction jsCallback) {
        String content = bean.getContent();
        if (TextUtils.equals(content, "doRotate")) {
            // Reports the command as handled without doing anything.
            return true;
        }
        if (2 == type) {
            if(!TextUtils.isEmpty(content)) {
                String title = bean.getParamsElement("title");
                // With no "title" parameter, a fixed string resource is shown and page titles may
                // replace it; with one, that title is kept.
                startLiveClassWeb(this, content, TextUtils.isEmpty(title)?ViewUtils.getString(this, R.string.user_fragment_tv_barrich_class):title, !TextUtils.isEmpty(title));
            }
            return true;
        }
        return super.handleJsCommand(type, bean, jsCallback);
    }
}
