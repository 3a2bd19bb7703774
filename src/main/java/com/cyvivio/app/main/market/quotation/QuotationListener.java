package com.cyvivio.app.main.market.quotation;

import com.cyvivio.app.main.market.quotation.entity.BrokerSet;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.TickPush;

import java.util.List;

/**
 * 行情回包回调
 */
public interface QuotationListener {
    /**
     * 报价推送
     * @param pushType 回包的reqid
     */
    void onTickPush(List<TickPush> pushList, int pushType);

    /**
     * 经纪推送
     */
    void onBrokerSet(BrokerSet set);

    /**
     * 股票信息
     * @param pushType 回包的reqid
     */
    void onSymbolPush(List<Symbol> symbols, int pushType);

    /**
     * 服务端时间
     */
    void onServerTime(String serverTime);
}
