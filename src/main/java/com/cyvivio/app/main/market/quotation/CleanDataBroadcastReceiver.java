/*
 * Turns market-phase broadcasts into calls on a CleanDataListener. Each intent's extras may carry
 * "serverTime" and a serialized "marketInfo", and both are passed to the callback chosen by the
 * intent action. Nothing is called while the listener is null.
 */
package com.cyvivio.app.main.market.quotation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvivio.app.main.market.quotation.entity.MarketInfo;

public class CleanDataBroadcastReceiver extends BroadcastReceiver {
    private CleanDataListener listener;

    public CleanDataBroadcastReceiver() {
        this(null);
    }

    public CleanDataBroadcastReceiver(CleanDataListener listener) {
        this.listener = listener;
    }

    public void setListener(CleanDataListener listener) {
        this.listener = listener;
    }

    /**
     * Builds a new array on each call, holding the six action strings this receiver handles by
     * name.
     */
    public final String[] getActions() {
        return new String[]{
                "dzkj.app.action.OTHERS",
                "dzkj.app.action.CLEAR_DATA", "dzkj.app.action.SYNC_TREND_DATA",
                "dzkj.app.action.BETWEEN_CALL_AUCTION_AND_OPEN",
                "dzkj.app.action.IN_CALL_AUCTION",
                "dzkj.app.action.IN_TRADE_TIME",
        };
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String serverTime = null;
        MarketInfo marketInfo = null;
        // Without extras, both serverTime and marketInfo stay null and the callbacks receive null.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            serverTime = bundle.getString("serverTime");
            // A "marketInfo" extra that is not a MarketInfo makes this cast throw
            // ClassCastException, while a missing one gives null.
            marketInfo = (MarketInfo)bundle.getSerializable("marketInfo");
        }

        if ("dzkj.app.action.IN_CALL_AUCTION".equals(action)) {
            if (listener != null)
                listener.onInCallAuction(context, marketInfo, serverTime);
        } else if ("dzkj.app.action.BETWEEN_CALL_AUCTION_AND_OPEN".equals(action)) {
            if (listener != null)
                listener.onBetweenCallAuctionAndOpen(context, marketInfo, serverTime);
        } else if ("dzkj.app.action.CLEAR_DATA".equals(action)) {
            if (listener != null)
                listener.onClearData(context, marketInfo, serverTime);
        } else if ("dzkj.app.action.SYNC_TREND_DATA".equals(action) || "dzkj.app.action.IN_TRADE_TIME".equals(action)) {
            if (listener != null)
                listener.onSyncTrendData(context, marketInfo, serverTime);
        } else {
            if (listener != null)
                listener.onOthers(context, marketInfo, serverTime);
        }
    }
}
