/*
 * Passes market-phase callbacks to overridable handlers, with each phase's handler capped by a
 * per-phase counter. A handler runs only while its counter is above zero, and each run lowers that
 * counter by one. Any clear, in-call or between event refills the sync counter. A sync event
 * refills the other three counters, and `onOthers` refills all four. With the default limits of 1,
 * the sequence clear, clear, sync, clear runs `handleClearData` twice, on the first and fourth
 * events.
 */
package com.cyvivio.app.main.market.quotation;

import android.content.Context;

import com.cyvivio.app.main.market.quotation.entity.MarketInfo;

public class ThrottledCleanDataListener implements CleanDataListener {

    /**
     * Field initializers run first, and every constructor then overwrites both the limits and the
     * remaining counts.
     */
    private int clearLimit = 1;
    private int inCallLimit = 1;
    private int betweenLimit = 1;
    private int syncLimit = 1;

    private int clearRemaining = clearLimit;
    private int inCallRemaining = inCallLimit;
    private int betweenRemaining = betweenLimit;
    private int syncRemaining = syncLimit;

    @Override
    public final void onInCallAuction(Context context, MarketInfo marketInfo, String serverTime) {
        // The counter drops only after the handler returns, so a handler that throws leaves the
        // count unchanged.
        if (inCallRemaining > 0) {
            handleInCallAuction(context, marketInfo, serverTime);
            inCallRemaining--;
        }

        // Refilling the sync counter lets the next sync event after this phase run its handler
        // again.
        syncRemaining = syncLimit;
    }

    @Override
    public final void onBetweenCallAuctionAndOpen(Context context, MarketInfo marketInfo, String serverTime) {
        if (betweenRemaining > 0) {
            handleBetweenCallAuctionAndOpen(context, marketInfo, serverTime);
            betweenRemaining--;
        }

        syncRemaining = syncLimit;
    }

    @Override
    public final void onClearData(Context context, MarketInfo marketInfo, String serverTime) {
        if (clearRemaining > 0) {
            handleClearData(context, marketInfo, serverTime);
            clearRemaining--;
        }

        syncRemaining = syncLimit;
    }

    @Override
    public final void onSyncTrendData(Context context, MarketInfo marketInfo, String serverTime) {
        if (syncRemaining > 0) {
            handleSyncTrendData(context, marketInfo, serverTime);
            syncRemaining--;
        }

        // Refilling these counters lets each of the other phases run its handler again after a
        // sync event.
        clearRemaining = clearLimit;
        inCallRemaining = inCallLimit;
        betweenRemaining = betweenLimit;
    }

    /**
     * This method is not final, unlike the four phase callbacks. It runs no handler and only
     * resets all counters.
     */
    @Override
    public void onOthers(Context context, MarketInfo marketInfo, String serverTime) {
        clearRemaining = clearLimit;
        inCallRemaining = inCallLimit;
        betweenRemaining = betweenLimit;
        syncRemaining = syncLimit;
    }

    /**
     * Uses a limit of 1 for every phase.
     */
    protected ThrottledCleanDataListener() {
        this(1);
    }

    private ThrottledCleanDataListener(int limitAll) {
        this(limitAll, limitAll, limitAll, limitAll);
    }

    /**
     * A limit of 0 or below stops that phase's handler from ever running, because the checks
     * require a count above zero.
     */
    protected ThrottledCleanDataListener(int limitClear, int limitInCall, int limitBetween, int limitSync) {
        this.clearLimit = limitClear;
        this.inCallLimit = limitInCall;
        this.betweenLimit = limitBetween;
        this.syncLimit = limitSync;
        this.clearRemaining = limitClear;
        this.inCallRemaining = limitInCall;
        this.betweenRemaining = limitBetween;
        this.syncRemaining = limitSync;
    }

    // Subclasses override the phases they handle
    protected void handleInCallAuction(Context context, MarketInfo marketInfo, String serverTime) {
        throw null;
    }

    protected void handleBetweenCallAuctionAndOpen(Context context, MarketInfo marketInfo, String serverTime) {
        throw null;
    }

    protected void handleClearData(Context context, MarketInfo marketInfo, String serverTime) {
        throw null;
    }

    protected void handleSyncTrendData(Context context, MarketInfo marketInfo, String serverTime) {
        throw null;
    }
}
