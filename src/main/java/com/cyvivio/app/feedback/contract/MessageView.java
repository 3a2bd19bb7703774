/*
 * Declares a single submit call that takes a keyword and content.
 */
package com.cyvivio.app.feedback.contract;

import app.callback.BasePresenter;

public interface MessageView extends BasePresenter {
    void submit(String keyword, String content);
}
