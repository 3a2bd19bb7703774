/*
 * Base for the teletext fragments: it restores the stock, argument, flag and source from the saved
 * Bundle and ensures stock is non-null once restoreState has run.
 */
package com.cyvivio.app.market.handicap;

import android.os.Bundle;

import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.entity.BaseStock;

public abstract class TeletextBaseFragment extends BaseFragment {

    protected String fromSource;
    protected int argument;
    protected BaseStock stock;
    protected boolean extraFlag;

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // With no bundle, or no parcelable under "object", an empty BaseStock is used, so
        // subclasses can read marketId and code without null checks; the other fields then keep
        // their current values.
        BaseStock stock = null;
        if (savedInstanceState != null) {
            stock = savedInstanceState.getParcelable("object");
            argument = savedInstanceState.getInt("arg", 0);
            extraFlag = savedInstanceState.getBoolean("what", false);
            fromSource = savedInstanceState.getString("from", null);
        }
        if (stock == null) {
            stock = new BaseStock();
        }
        this.stock = stock;
    }
}
