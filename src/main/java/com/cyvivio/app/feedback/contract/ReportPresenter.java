/*
 * Declares removing an item by key and clearing all items, bound to ReportView.
 */
package com.cyvivio.app.feedback.contract;

import app.callback.LoadCallback;

public interface ReportPresenter extends LoadCallback<ReportView> {
    void removeItem(String key);

    void clearItems();
}
