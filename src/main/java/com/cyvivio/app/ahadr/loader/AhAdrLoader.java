/*
 * Starts and stops list loading and receives the raw AHADRData lists as they arrive.
 */
package com.cyvivio.app.ahadr.loader;

import app.callback.BasePresenter;
import app.callback.ListResultListener;

import com.cyvivio.app.main.market.quotation.entity.AHADRData;

public interface AhAdrLoader extends BasePresenter, ListResultListener<AHADRData> {
    void startPolling();

    void stopPolling();
}
