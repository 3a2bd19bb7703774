/*
 * Wraps one WebSocketQuotationManager per instance and offers connection, refresh, subscription
 * and visibility controls that mostly forward to it. A flag set in the manager's onOpen callback
 * and cleared in onClose, combined with the manager's push-blocked state, forms isActive. isActive
 * gates connecting, resubscribing, unsubscribing and init. Instances come only from create.
 */
package com.cyvivio.app.main.market.quotation;

public final class QuotePoller {
    private final WebSocketQuotationManager task;
    /**
     * True from onOpen until onClose or reset.
     */
    private boolean suspended = false;

    private QuotePoller(String address) {
        task = new WebSocketQuotationManager(address) {
            @Override
            public void onClose(int code, String reason, boolean remote) {
                super.onClose(code, reason, remote);
                clearSuspended();
            }

            @Override
            public void onOpen() {
                super.onOpen();
                markSuspended();
            }
        };
    }


    private void clearSuspended() {
        this.suspended = false;
    }

    private void markSuspended() {
        this.suspended = true;
        // The flag has just been set, so isActive is true here and every open triggers
        // resubscribeAll.
        resumeIfActive();
    }

    public synchronized void setPushBlocked(boolean blocked) {
        if (task != null) {
            task.setPushBlocked(blocked);
        }
    }

    public void start() {
        // Connects only when not active, so repeated start calls after an open do not reconnect.
        if (!isActive()) {
            task.connect();
        }
    }

    public void pause() {
        task.initHandler();
    }

    public void reset() {
        // Unsubscribes while isActive can still be true, then clears the flag and closes; clearing
        // the flag first could skip unsubscribeAll.
        pauseIfActive();
        this.suspended = false;
        task.close();
    }

    public boolean isActive() {
        // Active once the open callback has been seen or while the manager's push-blocked flag
        // is set.
        return suspended || task.isPushBlocked();
    }

    public void startRefresh() {
        if (task != null) {
            task.start();
        }
    }

    public void stopRefresh() {
        if (task != null) {
            task.destroy();
        }
    }

    public void clearCache() {
        if (task != null) {
            task.unsubscribeAndDisconnect();
        }
    }

    public void enableUpdates() {
        if (task != null) {
            task.onFragmentHidden();
        }
    }

    public void disableUpdates() {
        if (task != null) {
            task.onFragmentShown();
        }
    }

    public void resumeUpdates() {
        if (task != null) {
            task.resume();
        }
    }

    public void pauseUpdates() {
        if (task != null) {
            task.pause();
        }
    }

    public void flushQueue() {
        if (task != null) {
            task.clearStopFlags();
        }
    }

    public void releaseTask() {
        if (task != null) {
            task.suspendPushes();
        }
    }

    public void resumeIfActive() {
        if (isActive()) {
            task.resubscribeAll();
        }
    }

    public void pauseIfActive() {
        if (isActive()) {
            task.unsubscribeAll();
        }
    }

    public void addListener(QuoteSubscription subscription) {
        task.addSubscription(subscription);
    }

    public void removeListener(QuoteSubscription subscription) {
        if (isActive()) {
            task.subscribe(subscription);
        }
    }

    public void dispose() {
        task.describe();
    }

    public void unregister(QuoteSubscription quoteSubscription) {
        task.unsubscribe(quoteSubscription);
    }

    public final void updateKey(String newAddress) {
        if (task != null)
            task.setAddress(newAddress);
    }

    public void load() {
        // init runs only while active.
        if (isActive())
            task.init();
    }

    /**
     * Each call builds a new manager for the address; connect is called only by start.
     */
    public static QuotePoller create(String address) {
        return new QuotePoller(address);
    }
}
