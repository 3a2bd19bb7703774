/*
 * Declares saving a record from five string payloads and updating one with three string values.
 */
package com.cyvivio.app.feedback.contract;

import app.callback.BasePresenter;

public interface RecordView extends BasePresenter {
    void saveRecord(String limitJson, String orderJson, String contractJson, String stockJson, String modelJson);

    void updateRecord(String value1, String value2, String value3);
}
