/*
 * Receives a trade notice with market id and trading status, or a plain notice string.
 */
package com.cyvivio.app.market.monitor;

public interface TradeNoticeListener {
    void onTradeNotice(String marketNotice, String tradingStatus, int marketId);

    void onNotice(String noticeString);
}
