/*
 * Reports the result of a delete-warning request to the owning WarningManager's operationListener.
 * A retCode of 0 sends the delete_warning_ok text and any other code sends delete_warning_err.
 * Nothing happens when no listener is set, and the server message is ignored.
 */
package com.cyvivio.app.warning;

import app.util.UiUtil;
import app.callback.ListResultHandler;

import dz.astock.shiji.R;

import java.util.List;

import org.json.JSONObject;

class DeleteWarningCallback extends ListResultHandler<JSONObject> {
    final WarningManager owner;

    DeleteWarningCallback(WarningManager owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(List<JSONObject> result, int retCode, String retMessage) {
        if (owner.operationListener != null) {
            if (retCode == 0) {
                owner.operationListener.onOperationResult(retCode, UiUtil.getResString(R.string.delete_warning_ok));
            } else {
                owner.operationListener.onOperationResult(retCode, UiUtil.getResString(R.string.delete_warning_err));
            }
        }
    }
}
