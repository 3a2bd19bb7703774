/*
 * Declares the callbacks for showing an error, a title or a tip and for refreshing, bound to
 * ContextView.
 */
package com.cyvivio.app.feedback.contract;

import app.callback.LoadCallback;

public interface ContextPresenter extends LoadCallback<ContextView> {
    void showError(String title);

    void showTitle(String title);

    void showTip(String message);

    void refresh();
}
