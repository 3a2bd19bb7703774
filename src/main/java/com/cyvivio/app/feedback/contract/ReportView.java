/*
 * Declares a single update call that takes two string values.
 */
package com.cyvivio.app.feedback.contract;

import app.callback.BasePresenter;

public interface ReportView extends BasePresenter {
    void updateItem(String value1, String value2);
}
