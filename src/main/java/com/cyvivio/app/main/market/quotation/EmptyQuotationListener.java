package com.cyvivio.app.main.market.quotation;

import com.cyvivio.app.main.market.quotation.entity.BrokerSet;
import com.cyvivio.app.main.market.quotation.entity.TickPush;

import java.util.List;

/**
 * A {@link QuotationListener} with empty callbacks,
 * except {@link #onSymbolPush(List, int)} which subclasses implement.
 */
public abstract class EmptyQuotationListener implements QuotationListener{
    /**
     * 报价推送
     *
     * @param subPushType 回包的reqid
     */
    @Override
    public void onTickPush(List<TickPush> pushList, int subPushType) {

    }

    /**
     * 经纪推送
     */
    @Override
    public void onBrokerSet(BrokerSet set) {

    }

    /**
     * 服务端时间
     */
    @Override
    public void onServerTime(String serverTime) {

    }
}
