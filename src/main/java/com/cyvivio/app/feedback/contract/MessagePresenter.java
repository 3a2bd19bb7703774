/*
 * Declares loading and selecting a string item, bound to MessageView.
 */
package com.cyvivio.app.feedback.contract;

import app.callback.LoadCallback;

public interface MessagePresenter extends LoadCallback<MessageView> {
    void load();

    void select(String item);
}
