/*
 * Callbacks for each market phase that CleanDataBroadcastReceiver dispatches, each receiving the
 * context, market info and server time, and the last two may be null.
 */
package com.cyvivio.app.main.market.quotation;

import android.content.Context;

import com.cyvivio.app.main.market.quotation.entity.MarketInfo;

public interface CleanDataListener{
    /**
     * 集合竞价阶段
     */
    void onInCallAuction(Context context, MarketInfo marketInfo, String serverTime);

    /**
     * 集合竞价与开盘之间
     */
    void onBetweenCallAuctionAndOpen(Context context, MarketInfo marketInfo, String serverTime);

    /**
     * 清数据
     */
    void onClearData(Context context, MarketInfo marketInfo, String serverTime);

    /**
     * 同步分时数据
     */
    void onSyncTrendData(Context context, MarketInfo marketInfo, String serverTime);

    /**
     * 其它
     */
    void onOthers(Context context, MarketInfo marketInfo, String serverTime);

}
