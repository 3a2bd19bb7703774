/*
 * Shows the broker queue for the current stock by delegating to a BrokerTeletextView. getLayoutRes
 * creates the view, bindViews and initViews set it up and make the first request, refresh repeats
 * the request, and onBrokerSet forwards pushed sets to it.
 */
package com.cyvivio.app.teletext;

import android.view.View;

import com.cyvivio.app.market.handicap.TeletextBaseFragment;
import com.cyvivio.app.market.teletext.BrokerTeletextView;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.BrokerSet;
import com.cyvivio.app.main.market.util.BrokerSetListener;

public class BrokerQueueFragment extends TeletextBaseFragment
        implements BrokerSetListener {

    private BrokerTeletextView brokerPresenter;

    @Override
    public void onBrokerSet(BrokerSet data) {
        if (brokerPresenter != null) {
            brokerPresenter.onBrokerSet(data);
        }
    }

    public void refresh() {
        if (brokerPresenter != null) {
            brokerPresenter.requestBrokers(new SimpleStock(stock.marketId, stock.code));
        }
    }

    /**
     * bindViews and initViews use brokerPresenter without a null check, so both depend on this
     * method having run first.
     */
    @Override
    protected int getLayoutRes() {
        brokerPresenter = new BrokerTeletextView(activity, true);
        return brokerPresenter.getLayoutId();
    }

    @Override
    protected void initViews() {
        brokerPresenter.setup();
        brokerPresenter.requestBrokers(new SimpleStock(stock.marketId, stock.code));
    }

    @Override
    protected void bindViews(View view) {
        brokerPresenter.bindViews(view);
    }
}
