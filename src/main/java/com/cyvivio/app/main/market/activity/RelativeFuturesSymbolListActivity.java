/*
 * Opens the shared symbol-list screen for one stock under the related-futures title and fills it
 * with a MarketStockQuoteFragment.
 */
package com.cyvivio.app.main.market.activity;

import android.content.Context;

import app.util2.ViewUtils;

import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.base.list.MarketStockQuoteFragment;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

public class RelativeFuturesSymbolListActivity extends SymbolListActivity {

    /**
     * Wraps the single stock in a one-element list and passes this class so the launch opens this
     * subclass.
     */
    public static void start(Context context, SimpleStock stock) {
        List<SimpleStock> list = new ArrayList<>(1);
        list.add(stock);
        SymbolListActivity.launchForStocksOf(context, list, ViewUtils.getString(context, R.string.future_relative_stocks), RelativeFuturesSymbolListActivity.class);
    }

    @Override
    protected BaseFragment createFragment() {
        return new MarketStockQuoteFragment();
    }
}
