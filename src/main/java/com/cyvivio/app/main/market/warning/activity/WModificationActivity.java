/*
 * Edits an existing alert: the alert itself is passed as the intent object, and the parent fills
 * the form from it and builds the stock. It is started for result with request code 1999, and a
 * successful save returns RESULT_OK so the list screen, which checks that code, reloads.
 */
package com.cyvivio.app.main.market.warning.activity;

import android.content.Context;

import com.cyvivio.app.main.market.quotation.entity.WarningBean;
import com.cyvivio.app.warning.WarningManager;

public class WModificationActivity extends WarningSetUpActivity {

    public static void start(Context context, String title, WarningBean stock) {
        startWithResult(context, title, stock, 1999, WModificationActivity.class);

    }

    @Override
    protected void saveWarning(WarningBean warning) {
        new WarningManager(this, this).modifyWarning(warning);
    }


    @Override
    public void onOperationResult(int code, String msg) {
        showToastText(msg);
        if (code == 0) {
            //修改成功后需要返回更新查询接口
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected int getMode() {
        // Mode 1 makes the parent show the delete button.
        return 1;
    }

}
