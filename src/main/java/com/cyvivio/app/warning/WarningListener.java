/*
 * Receives the warning list with its section rows for display, or the error code and message when
 * loading fails.
 */
package com.cyvivio.app.warning;

import com.cyvivio.app.main.market.quotation.entity.WarningBean;

import java.util.List;

public interface WarningListener {

	void onWarningsLoaded(List<WarningBean> infos);

	void onWarningFailed(int retCode, String retMessage);
}
