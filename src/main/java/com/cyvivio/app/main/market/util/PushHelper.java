/*
 * Wraps a QuotePoller and forwards lifecycle calls to it. The calls come either from a
 * LifecycleOwner through the inner observer, or from the manual start, resume, pause and release
 * methods. The poller is created lazily in onCreate; until then every forwarding method does
 * nothing. The constructor registers a local receiver for the "broadcast.change.quote.url" action.
 * When that broadcast arrives, reset() switches the poller to the address returned by
 * AccountManager.getWsUrl(). onDestroy stops refreshing and unregisters that receiver. Hidden,
 * shown and destroy-view calls act only when mode is 1.
 */
package com.cyvivio.app.main.market.util;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import app.util.AccountManager;
import app.util.BroadcastRegister;
import app.util.UiUtil;
import app.util2.PrintUtils;

import com.cyvivio.app.main.market.quotation.QuotePoller;
import com.cyvivio.app.main.market.quotation.QuoteSubscription;

public final class PushHelper {

    /**
     * Stays null until onCreate runs; each method below checks for null first, so earlier calls
     * are silent no-ops.
     */
    private QuotePoller quotationPage;
    /**
     * 报价推送模式，为 1 时跟随页面显示和隐藏
     */
    private final int mode;
    private final String moduleName;
    private final BroadcastRegister broadcastReceiver;
    private PushLifecycleObserver lifecycleObserver;

    public PushHelper(LifecycleOwner owner, String moduleName, int mode) {
        // Any value other than 1 is stored as 0; for example, mode 2 behaves like mode 0.
        this.mode = mode==1 ? 1 : 0;
        // A null or empty name falls back to "PushHelper", and that value is passed to
        // QuotePoller.create.
        this.moduleName = TextUtils.isEmpty(moduleName) ? "PushHelper" : moduleName;
        // The receiver is registered whether or not an owner is given, and is unregistered in
        // onDestroy, which runs through release() or the ON_DESTROY event.
        broadcastReceiver = BroadcastRegister.createAndRegisterLocal(UiUtil.getApp(), (context, intent) -> {
            String oldUrl = intent.getStringExtra("oldUrl");
            String newUrl = intent.getStringExtra("newUrl");
            PrintUtils.errorLogger.log("接收到替换推送地址广播，旧地址[" + oldUrl + "]，新地址[" + newUrl + "]"+moduleName);

            // A broadcast that arrives before onCreate is only logged; no reset happens.
            if (quotationPage != null) {
                reset();
                PrintUtils.errorLogger.log("切换新地址并断开连接，然后延迟重连>>"+moduleName);
            }
        }, new String[]{"broadcast.change.quote.url"});
        // Without an owner, the caller must drive start, resume, pause and release itself.
        if (owner != null) {
            lifecycleObserver = new PushLifecycleObserver();
            owner.getLifecycle().addObserver(lifecycleObserver);
        }
        PrintUtils.debugLogger.debug(PushHelper.class.getSimpleName(),
                "初始化推送>>moduleName=" + moduleName);
    }

    public PushHelper(String moduleName, int mode) {
        this(null, moduleName,mode);
    }

    public PushHelper(String moduleName) {
        this(moduleName, 0);
    }

    /**
     * Pauses if active, then calls load and dispose on the same poller, then hands the listener to
     * updateQuote, which adds or removes it depending on whether the poller is now active.
     */
    public void resubscribe(QuoteSubscription listener) {
        if (null != quotationPage) {
            quotationPage.pauseIfActive();
            quotationPage.load();
            quotationPage.dispose();
            updateQuote(listener);
        }
    }

    /**
     * An active poller drops the listener. An inactive poller registers it and is started.
     */
    public void updateQuote(QuoteSubscription listener) {
        if (null != quotationPage) {
            if (quotationPage.isActive()) {
                quotationPage.removeListener(listener);
            } else {
                quotationPage.addListener(listener);
                quotationPage.start();
            }
        }
    }

    public void removeQuote(QuoteSubscription listener) {
        if (quotationPage != null){
            quotationPage.unregister(listener);
        }
    }

    /**
     * Repeated calls reuse the existing poller but call startRefresh again each time.
     */
    public void onCreate() {
        if (null == quotationPage) {
            quotationPage = QuotePoller.create(moduleName);
        }
        quotationPage.startRefresh();
    }

    /**
     * Moves the poller to the current quote address: unsubscribes, closes, and reconnects after a
     * short delay.
     */
    public void reset() {
        if (quotationPage != null) {
            // The new address is stored through updateKey before reset and pause run on the
            // poller.
            quotationPage.updateKey(AccountManager.getWsUrl());
            quotationPage.reset();
            quotationPage.pause();
        }
    }

    /**
     * The four methods below are aliases that let code without a LifecycleOwner reach the same
     * handlers; release also unregisters the broadcast receiver.
     */
    public void start() {
        onCreate();
    }

    public void resume() {
        onResume();
    }

    public void pause() {
        onPause();
    }

    public void release() {
        onDestroy();
    }

    /**
     * ON_STOP maps to releaseTask, and ON_START maps to flushQueue.
     */
    public void onStop() {
        if (quotationPage != null){
            quotationPage.releaseTask();
        }
    }

    public void onStart() {
        if (null != quotationPage){
            quotationPage.flushQueue();
        }
    }

    /**
     * Only mode 1 acts: hiding calls enableUpdates and showing calls disableUpdates. Other modes
     * only log. No lifecycle event calls these methods, so the fragment must.
     */
    public void onFragmentHidden(){
        if (this.mode == 1){
            if (null != quotationPage){
                quotationPage.enableUpdates();
            }
        }
        PrintUtils.debugLogger.info(PushHelper.class.getSimpleName(), "onFragmentHidden()");
    }

    public void onFragmentShown(){
        if (this.mode == 1){
            if (null != quotationPage){
                quotationPage.disableUpdates();
            }
        }
        PrintUtils.debugLogger.info(PushHelper.class.getSimpleName(), "onFragmentShown()");
    }

    public void onResume() {
        if (null != quotationPage){
            quotationPage.resumeUpdates();
        }
    }

    public void pauseQuotes() {
        if (null != quotationPage){
            quotationPage.pauseIfActive();
        }
    }

    public void onPause() {
        if (null != quotationPage){
            quotationPage.pauseUpdates();
        }
    }

    /**
     * In mode 1 the poller's cache is cleared. The poller itself is kept, so a later onCreate
     * reuses it.
     */
    public void onDestroyView(){
        if (1 == this.mode) {
            if (null != quotationPage) {
                quotationPage.clearCache();
            }
        }
        PrintUtils.debugLogger.info(PushHelper.class.getSimpleName(), "onDestroyView()");
    }

    /**
     * The poller reference is not cleared, so a later onCreate would restart it, but the
     * address-change receiver stays unregistered.
     */
    public void onDestroy() {
        if (null != quotationPage) {
            quotationPage.stopRefresh();
        }
        if (null != broadcastReceiver) {
            broadcastReceiver.unregisterLocalReceiver();
        }
    }

    /**
     * Forwards the blocked flag to the poller; before onCreate the call has no effect.
     */
    public synchronized void setPushBlocked(boolean blocked){
        if (quotationPage != null){
            quotationPage.setPushBlocked(blocked);
        }
    }

    /**
     * Each annotated method forwards to the helper method of the same name and then logs the
     * event.
     */
    private class PushLifecycleObserver implements LifecycleObserver {


        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        public void onCreate() {
            PushHelper.this.onCreate();
            PrintUtils.debugLogger.info("PushLifecycleObserver", "@OnLifecycleEvent(Event.ON_CREATE)");
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onStart() {
            PushHelper.this.onStart();
            PrintUtils.debugLogger.info("PushLifecycleObserver", "@OnLifecycleEvent(Event.ON_START)");
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void onResume() {
            PushHelper.this.onResume();
            PrintUtils.debugLogger.info("PushLifecycleObserver", "@OnLifecycleEvent(Event.ON_RESUME)");
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        public void onPause() {
            PushHelper.this.onPause();
            PrintUtils.debugLogger.info("PushLifecycleObserver", "@OnLifecycleEvent(Event.ON_PAUSE)");
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onStop() {
            PushHelper.this.onStop();
            PrintUtils.debugLogger.info("PushLifecycleObserver", "@OnLifecycleEvent(Event.ON_STOP)");
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void onDestroy() {
            PushHelper.this.onDestroy();
            PrintUtils.debugLogger.info("PushLifecycleObserver", "@OnLifecycleEvent(Event.ON_DESTROY)");
        }
    }
}
