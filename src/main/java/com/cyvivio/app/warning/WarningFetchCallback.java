/*
 * Routes the fetch result to WarningManager. A non-empty list with retCode 0 goes to
 * dispatchWarnings for name lookup and grouping. Anything else, including an empty successful
 * list, goes to notifyError.
 */
package com.cyvivio.app.warning;

import app.callback.ListResultHandler;

import com.cyvivio.app.main.market.quotation.entity.WarningBean;

import java.util.List;

class WarningFetchCallback extends ListResultHandler<WarningBean> {
    final WarningManager owner;

    WarningFetchCallback(WarningManager owner) {
        this.owner = owner;
    }

    // called async
    @Override
    public void onResult(List<WarningBean> result, int retCode, String retMessage) {
        if (result.size() > 0 && retCode == 0) {
            owner.dispatchWarnings(result);
        } else {
            owner.notifyError(retCode, retMessage);
        }
    }
}
