package com.cyvivio.app.main.market.warning.activity;

/**
 * The callback of the setup screen's first quote load: the quote of the stock under setup goes
 * into the screen through WarningStockCallback.
 */
class WarningListCallback extends WarningStockCallback {

    WarningListCallback(WarningSetUpActivity warningSetUpActivity) {
        super(warningSetUpActivity);
    }
}
