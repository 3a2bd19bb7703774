/*
 * Receives the AhAdrLoader once it is created and the resulting lists of AHADRStock rows.
 */
package com.cyvivio.app.ahadr.loader;

import app.callback.LoadCallback;
import app.callback.ListResultListener;

import com.cyvivio.app.main.market.hkstock.adrah.entity.AHADRStock;

public interface AhAdrListener extends LoadCallback<AhAdrLoader>, ListResultListener<AHADRStock> {

}
