/*
 * Declares loading records, showing a status with a count, and adding a record, bound to
 * RecordView.
 */
package com.cyvivio.app.feedback.contract;

import app.callback.LoadCallback;

public interface RecordPresenter extends LoadCallback<RecordView> {
    void loadRecords();

    void showStatus(int count, String currentStock);

    void addRecord(String stockName, String contractJson);
}
