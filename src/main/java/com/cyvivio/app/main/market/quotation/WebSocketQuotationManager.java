/*
 * Keeps one quote WebSocket connection for a list of QuoteSubscription entries, sends their
 * subscribe and removal requests, and hands every incoming push to every subscription's listener.
 * Messages arriving in onPushMessage are handled on a WorkerThread and routed by reqtype to the
 * tick, symbol, broker or server-time dispatchers. Lifecycle methods set shared flags that gate
 * both dispatch and automatic reconnection; close leaves retry allowed, while disconnect forbids
 * it. After each onOpen a SyncPushTimer resends every sync request every 30 seconds, and it forces
 * a close or a reconnect when no reqtype 202 reply has arrived for 90 seconds.
 */
package com.cyvivio.app.main.market.quotation;

import android.os.Handler;
import android.text.TextUtils;

import app.util.AccountManager;
import app.net.websocket.WebSocketClient;
import app.socket.base.AbsBusinessManager;
import app.callback.WorkerThread;
import app.util2.DateTimeUtils;
import app.util2.JsonUtils;
import app.util2.PrintUtils;

import com.cyvivio.app.main.market.quotation.entity.BrokerSet;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.TickPush;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推送消息管理
 */

public class WebSocketQuotationManager extends AbsBusinessManager {
    private boolean reconnectPending = false;

    /*注销中*/
    private boolean unregistering = false;

    /*是否是主动关闭*/
    private boolean closeRequested = false;

    /**
     * Read and written only through the synchronized isPushBlocked and setPushBlocked; while true,
     * handlePushMessage drops every message without parsing it.
     */
    private boolean pushBlocked = false;

    private boolean paused = false;

    private boolean stopped = false;

    private boolean destroyed = false;

    /**
     * Starts true. Together with paused, stopped and destroyed, it decides isActive, canSyncPush
     * and needsReconnect, so all three are false whenever any of those flags blocks.
     */
    private boolean fragmentActive = true;

    private boolean withoutRetry = false;
    private SyncPushTimer syncTimer;
    /**
     * Time of the last reqtype 202 reply, or of the first sync send after a reset. 0 means no
     * baseline yet, and the watchdog sets it back to 0 after it acts.
     */
    private long lastGotSyncTime = 0;
    private long lastSentSyncTime = 0;
    /**
     * Starts at -1 and is set to 1 by connect, 0 by onOpen, 2 by scheduleReconnect and 3 by
     * onClose; the five-second check reads it.
     */
    private int connectionState = -1;

    /**
     * One shared Runnable instance, so cancelReconnect removes exactly the callback that
     * postReconnect queued.
     */
    private final Runnable reconnectRunnable = this::scheduleReconnect;
    /**
     * Copy-on-write, so the dispatch loops can iterate while other threads add or remove
     * subscriptions, without ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<QuoteSubscription> subscriptions = new CopyOnWriteArrayList<>();

    private final WorkerThread workerThread;
    private final Handler workerHandler;

    /**
     * @param name tag
     */
    WebSocketQuotationManager(String name) {
        super(name, AccountManager.getWsUrl());
        workerThread = new WorkerThread(name);
        workerHandler = workerThread.getHandler();
    }

    private void postReconnect() {
        if(workerHandler != null) {
            // The reconnect runs 15 seconds later on the worker thread.
            workerHandler.postDelayed(reconnectRunnable, 15 * 1000);
        }
    }

    private boolean isActive() {
        return !paused && !stopped && !destroyed && fragmentActive;
    }

    private boolean canSyncPush() {
        return !paused && !stopped && !destroyed && fragmentActive;
    }

    private void clearSyncPushes() {
        if (syncTimer != null) {
            syncTimer.clearPushes();
        }
    }

    /**
     * Builds the plain subscribe form (false, false) of each subscription, the same form that
     * unsubscribe sends for removal.
     */
    private List<String> buildRequestStrings() {
        List<String> requests = new ArrayList<>(subscriptions.size());
        for (QuoteSubscription data : subscriptions) {
            requests.add(data.toRequestString(false, false));
        }
        return requests;
    }

    /**
     * withoutRetry is set by disconnect and cleared by close, connect and scheduleReconnect.
     */
    private boolean needsReconnect() {
        return !paused && !stopped && !destroyed && fragmentActive && !withoutRetry;
    }

    private void logState() {
        PrintUtils.debugLogger.error("WebSocketQuotationManager", "[" + getName() + "]pause=" + paused +
                ", stop=" + stopped + ", destroy=" + destroyed + ", fragment=" + fragmentActive
                + ", withoutRetry=" + withoutRetry);
    }

    private void cancelReconnect() {
        if (workerHandler != null) {
            workerHandler.removeCallbacks(reconnectRunnable);
        }
    }

    private void addSyncSubscription(String request) {
        if (syncTimer != null) {
            syncTimer.addPush(request);
        }
    }

    private void sendRemovePush(String request) {
        PrintUtils.debugLogger.verbose("WebSocketQuotationManager", "发送删除推送信息：" + request);
        sendText(request);
    }

    private boolean isPushBlocked(String name) {
        return isPushBlocked();
    }

    private void handlePushMessage(String message) {
        try {
            // Messages that arrive while any lifecycle flag blocks are logged and discarded, not
            // queued.
            if (!isActive()) {
                PrintUtils.debugLogger.verbose(getName(), getName() + ">>注销推送" + unregistering
                        + "/关闭连接" + closeRequested
                        + "，生命周期状态isPause=" + paused + ", isStop=" + stopped + ", isDestroy=" + destroyed);
                return;
            }

            if (!isPushBlocked(getName())) {
                JSONObject root = new JSONObject(message);
                int reqId = root.optInt("reqid");
                int reqType = root.optInt("reqtype");
                String serverTime = root.optString("servertime");
                JSONObject data = root.optJSONObject("data");
                // Routes on reqtype: 251 needs a tick array, 250 needs a symbol array, 252 needs a
                // data object, and 200, 201 or 202 go to server time; any other type is ignored.
                if (reqType == 251 && data != null && !data.isNull("tick")) {
                    dispatchTicks(root, serverTime, reqId);
                } else if (reqType == 250 && data != null && !data.isNull("symbol")) {
                    dispatchSymbols(root, serverTime, reqId);
                } else if (reqType == 252 && data != null) {
                    dispatchBrokers(data);
                } else if (reqType == 200 || reqType == 201 || reqType == 202) {
                    if (reqType == 202) {
                        // Only reqtype 202 refreshes lastGotSyncTime, which the sync watchdog
                        // compares with its own send time.
                        lastGotSyncTime = System.currentTimeMillis();
                    }

                    dispatchServerTime(root);
                }
            }
        } catch (Exception e) {
            // Any parse or listener exception is caught here, so a bad message is dropped without
            // stopping later ones.
            e.printStackTrace();
        }
    }

    private void removeSyncSubscription(String request) {
        if (syncTimer != null) {
            syncTimer.removePush(request);
        }
    }

    public void init() {
        // Sent once, directly, and not added to the sync timer, so onOpen does not resend it.
        String request = QuotationRequests.buildPushRequest(2021).toString();
        sendText(request);
    }

    public void initHandler() {

        handler5SecondCheck();
    }

    private void handler5SecondCheck() {
        // 5秒后，连接未关闭且满足重连条件时安排重连
        workerHandler.postDelayed(() -> {

            // State 3 is set by onClose, which runs its own reconnect logic.
            if(connectionState != 3 && connectionState != 4){

                // Cancelling first keeps at most one reconnect queued when this check and onClose
                // both fire.
                if(needsReconnect()) {
                    cancelReconnect();

                    if (!reconnectPending) {
                        postReconnect();
                    }

                }
            }

        },5000);
    }

    public void start() {
        paused = false;
        stopped = false;
        destroyed = false;
        if (!isConnected()) {
            connect();
        }
    }

    /**
     * Removal requests are sent before describe clears the marks, because they are built from
     * those marks. The worker thread is quit in every case.
     */
    public void destroy() {
        if (isConnected()) {
            unsubscribeAll();
            describe();
            disconnect();
        }

        workerThread.quit();
        paused = true;
        stopped = true;
        destroyed = true;
    }

    public void unsubscribeAndDisconnect() {
        if (isConnected()) {
            unsubscribeAll();
        }
        // describe runs even when not connected, so this always drops the local subscriptions,
        // unlike pause and onFragmentHidden, which keep them for resubscribeAll.
        describe();

        disconnect();
    }

    public void onFragmentHidden() {
        if (isConnected()) {
            unsubscribeAll();
        }
        // disconnect sets withoutRetry, and fragmentActive set to false also blocks
        // needsReconnect, so no automatic reconnect follows.
        this.disconnect();
        fragmentActive = false;
    }

    public void onFragmentShown() {
        if (isConnected()) {
            resubscribeAll();
        } else {
            // When a new connection opens, onOpen rebuilds the sync pushes from the kept
            // subscriptions.
            connect();
        }
        fragmentActive = true;
    }

    public void pause() {
        if (isConnected()) {
            unsubscribeAll();
        }
        // Uses close rather than disconnect, so withoutRetry stays false.
        close();
        paused = true;
        stopped = false;
        destroyed = false;
    }

    public void resume() {
        // Only a paused manager with a visible fragment reconnects or resubscribes. The flags are
        // cleared in every case, so a resume while hidden only turns dispatch back on.
        if (paused && fragmentActive) {
            if (isConnected()) {
                resubscribeAll();
            } else {
                connect();
            }
        }
        paused = false;
        stopped = false;
        destroyed = false;
    }

    public void clearStopFlags() {
        stopped = false;
        destroyed = false;
    }

    /**
     * Blocks dispatch, sync sends and reconnection without touching the connection or the
     * subscriptions; clearStopFlags clears stopped and destroyed but leaves paused set.
     */
    public void suspendPushes() {
        paused = true;
        stopped = true;
        destroyed = false;
    }

    public void resubscribeAll() {
        for (QuoteSubscription data : subscriptions) {
            subscribe(data);
        }
    }

    public void unsubscribeAll() {
        unregistering = true;//标记注销中
        // Sync pushes are cleared first so the timer stops resending them. A removal is then sent
        // for each subscription, and the subscriptions stay listed so resubscribeAll can restore
        // them.
        clearSyncPushes();
        List<String> requestList = buildRequestStrings();
        for (String request : requestList) {
            sendRemovePush(request);
        }
    }

    private void logDebug(String message) {
        PrintUtils.debugLogger.debug("WebSocketQuotationManager", message);
    }

    private void sendAddPush(String request) {
        unregistering = false;
        // When not connected the request is dropped; onOpen later rebuilds sync pushes from the
        // subscriptions.
        if (isConnected()) {
            PrintUtils.debugLogger.debug("WebSocketQuotationManager", "发送添加推送信息：" + request);
            sendText(request);
        }
    }

    void removeSubscription(QuoteSubscription data) {
        subscriptions.remove(data);
    }

    public void unsubscribe(QuoteSubscription data) {
        if (data != null) {
            removeSubscription(data);
            // This string must equal the one that subscribe added, built with (true, true);
            // otherwise remove finds nothing and the timer keeps resending it.
            removeSyncSubscription(data.toRequestString(true, true));
            sendRemovePush(data.toRequestString(false, false));
        }
    }

    @Override
    public void scheduleReconnect() {
        super.scheduleReconnect();
        connectionState = 2;
        unregistering = false;//重连时再重启。

        withoutRetry = false;
    }

    @Override
    protected void onPushMessage(String message) {
        // Handled on the worker thread when it has a thread id; otherwise handled on the calling
        // thread. The worker's queue is left in place: swapping it under a running looper leaves
        // every later post unhandled.
        if(workerThread.getThreadId() != -1){
            workerHandler.post(() -> handlePushMessage(message));
        }
        else {
            handlePushMessage(message);
        }
    }

    @Override
    public void close() {
        super.close();
        closeRequested = true;
        withoutRetry = false;
        if (syncTimer != null) {
            syncTimer.stopSync();
        }
    }

    /**
     * A Timer whose single task, started by startSync, runs at once and then every 30 seconds on
     * the timer's own thread, resending pendingPushes over the client it was built with. stopSync
     * cancels both the task and the timer, and a cancelled Timer cannot schedule again, so onOpen
     * builds a new instance each time.
     */
    private class SyncPushTimer extends Timer {
        private final CopyOnWriteArrayList<String> pendingPushes;
        private final WebSocketClient client;
        private TimerTask syncTask;

        SyncPushTimer(WebSocketClient client) {
            this.client = client;
            pendingPushes = new CopyOnWriteArrayList<>();
        }

        void stopSync() {
            // syncTask is set only by startSync, so this relies on startSync having run first, as
            // onOpen does.
            syncTask.cancel();
            cancel();
        }

        void removePush(String push) {
            pendingPushes.remove(push);
        }


        /**
         * 启动同步推送定时器
         */
        void startSync() {
            syncTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        final String tag;
                        if (!TextUtils.isEmpty(getName())) {
                            tag = getName();
                        } else {
                            tag = "[push]";
                        }
                        // Sends only when the client is connected and the lifecycle flags allow
                        // it; otherwise the else branch may schedule a reconnect.
                        if (client != null && client.isConnected() && canSyncPush()) {
                            logDebug("执行同步推送定时器。tag=" + tag);
                            for (String push : pendingPushes) {
                                client.sendText(push);
                                logDebug("同步推送>>" + getName() + ">> " + push);
                            }
                            if (pendingPushes.isEmpty()) {
                                logDebug("同步推送>>" + getName() + ">> 没有推送请求");
                            } else {
                                lastSentSyncTime = System.currentTimeMillis();
                                // The first send after a reset sets the baseline, so the 90-second
                                // window starts at the first sync and not at 0.
                                if (lastGotSyncTime == 0) {
                                    lastGotSyncTime = lastSentSyncTime;
                                } else if (lastSentSyncTime - lastGotSyncTime >= 90 * 1000) {
                                    // The check runs again one second later on the worker thread,
                                    // so a 202 reply handled in that second cancels the action.
                                    workerHandler.postDelayed(() -> {
                                        long diffMillis = lastSentSyncTime - lastGotSyncTime;
                                        if (diffMillis >= 90 * 1000) {
                                            if (client.isConnected()) {
                                                // close leaves withoutRetry false, and initHandler
                                                // queues the five-second check, which posts a
                                                // reconnect unless onClose has already set state 3
                                                // and handled it.
                                                close();
                                                initHandler();
                                                String message = "tag=" + tag + "，三次同步推送没有收到回包，断开连接，然后重连!";
                                                logDebug(message);
                                            } else if (needsReconnect()) {
                                                scheduleReconnect();
                                                String message = "tag=" + tag + "，三次同步推送没有收到回包，重新连接!";
                                                logDebug(message);
                                            }
                                            // Reset so the next send starts a new baseline instead
                                            // of triggering again at once.
                                            lastGotSyncTime = 0;
                                        }
                                        String message = "tag=" + tag + "，三次同步推送没有收到回包，断开连接：lastSentSyncTime-lastGotSyncTime="
                                                + diffMillis;
                                        logDebug(message);
                                    }, 1000);
                                }
                            }

                        } else {
                            String message = "执行同步推送定时器，不同步。tag=" + tag
                                    + ", isUnregister=" + unregistering
                                    + ", canSyncPush=" + canSyncPush()
                                    + ", needReconnect=" + needsReconnect()
                                    + ", wsc=" + client
                                    + ", isConnected=" + (client != null && client.isConnected());
                            logDebug(message);
                            // A client that exists but is not connected, with every reconnect
                            // condition met, schedules a reconnect right away after resetting the
                            // baseline.
                            if (client != null && !client.isConnected() && canSyncPush() && needsReconnect()) {
                                lastGotSyncTime = 0;
                                scheduleReconnect();

                                message = "执行同步推送定时器，不同步但重连：网络对象不为null，但连接状态是false，其他重连条件都允许。";
                                logDebug(message);
                            }
                        }
                    } catch (Exception e) {
                        PrintUtils.debugLogger.exception("WebSocketQuotationManager", "同步数据异常>>" + getName(), e);
                    }
                }
            };
            // Scheduled through the outer syncTimer field, which onOpen points at this instance
            // before it calls startSync.
            syncTimer.schedule(syncTask, 0, 30000);
        }

        void addPushes(List<String> pushes) {
            // Unlike addPush, entries are appended without empty or duplicate checks, so identical
            // sync strings from two subscriptions are both kept and both sent.
            if (pushes != null && pushes.size() > 0) {
                pendingPushes.addAll(pushes);
            }
        }

        void addPush(String push) {
            // Empty strings and duplicates are skipped, so a single removePush clears a string
            // added this way.
            if (!TextUtils.isEmpty(push) && !pendingPushes.contains(push)) {
                pendingPushes.add(push);
            }
        }

        void clearPushes() {
            pendingPushes.clear();
        }
    }

    public synchronized boolean isPushBlocked() {
        return pushBlocked;
    }

    private void dispatchSymbols(JSONObject root, String serverTime, int reqId) {
        List<Symbol> symbols = parseList(root, "symbol", Symbol.class);
        for (Symbol symbol : symbols) {
            // Symbols prefer their own time and fall back to the envelope servertime.
            symbol.serverTime = !TextUtils.isEmpty(symbol.time) ? symbol.time : serverTime;
        }

        // An empty or failed parse makes no callbacks. Otherwise every listener receives the whole
        // list, whatever its marks are.
        if (symbols.size() > 0) {
            for (QuoteSubscription data : subscriptions) {
                if (data.getListener() != null) {
                    data.getListener().onSymbolPush(symbols, reqId);
                }
            }
        }
    }

    @Override
    public void disconnect() {
        // close runs first because it resets withoutRetry to false; setting the flag afterwards
        // makes true stick.
        close();
        withoutRetry = true;
    }

    private void dispatchTicks(JSONObject root, String serverTime, int reqId) {
        List<TickPush> ticks = parseList(root, "tick", TickPush.class);
        if (ticks.size() > 0) {
            for (TickPush item : ticks) {
                // Ticks prefer the envelope servertime and fall back to their own time, the
                // reverse of dispatchSymbols.
                item.serverTime = !TextUtils.isEmpty(serverTime) ? serverTime : item.time;
            }

            for (QuoteSubscription data : subscriptions) {
                // Listeners set to null by QuoteSubscription.clear are skipped.
                if (data.getListener() != null) {
                    data.getListener().onTickPush(ticks, reqId);
                }
            }
        }
    }

    /**
     * A missing data object or array, or an element that is not an object, throws inside the try
     * and yields an empty list, so one bad element drops the whole batch.
     */
    private <T> List<T> parseList(JSONObject root, String arrayName, Class<T> classOfT) {
        try {
            JSONObject data = root.optJSONObject("data");
            JSONArray array = data.optJSONArray(arrayName);
            int size = array.length();
            List<T> ticks = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                JSONObject object = array.optJSONObject(i);
                T tick = JsonUtils.fromJson(object.toString(), classOfT);
                ticks.add(tick);
            }
            return ticks;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>(0);
        }
    }

    private void dispatchServerTime(JSONObject root) {
        // The current local time is used when the message has no servertime.
        String serverTime = root.optString("servertime", DateTimeUtils.getNowDateTime());
        for (QuoteSubscription data : subscriptions) {
            if (data.getListener() != null) {
                data.getListener().onServerTime(serverTime);
            }
        }
    }

    /**
     * Clears each subscription's marks and listener in place, so anyone still holding one gets no
     * more callbacks, then empties the list and the sync pushes; no removal requests are sent
     * here.
     */
    public void describe() {
        for (QuoteSubscription data : subscriptions) {
            if (data != null) {
                data.clear();
            }
        }
        subscriptions.clear();
        clearSyncPushes();
    }

    @Override
    public void connect() {
        super.connect();
        connectionState = 1;
        unregistering = false;//连接后 可能有连接之前的注销

        withoutRetry = false;
    }

    private void dispatchBrokers(JSONObject data) {
        try {
            BrokerSet set = JsonUtils.fromJson(data.toString(), BrokerSet.class);
            // A broker payload that maps to null makes no callbacks.
            if (set != null) {
                for (QuoteSubscription subscription : subscriptions) {
                    if (subscription.getListener() != null) {
                        subscription.getListener().onBrokerSet(set);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void subscribe(QuoteSubscription data) {
        unregistering = false;//发送推送订阅时，可能有注销
        // Listed before sending, so when not connected the request is dropped but onOpen still
        // rebuilds its sync push. The (true, false) request goes out once, and the (true, true)
        // form is kept for periodic resending.
        addSubscription(data);
        String request = data.toRequestString(true, false);
        String syncRequest = data.toRequestString(true, true);
        sendAddPush(request);
        addSyncSubscription(syncRequest);
    }

    public void addSubscription(QuoteSubscription data) {
        // Null and already-listed subscriptions are ignored, so subscribing the same object twice
        // does not double its callbacks.
        if (data != null && !subscriptions.contains(data)) {
            subscriptions.add(data);
        }
    }

    @Override
    public void onOpen() {
        super.onOpen();
        connectionState = 0;
        closeRequested = false;
        // Any previous timer is stopped before it is replaced, so two timers never resend the same
        // pushes.
        if (syncTimer != null) {
            syncTimer.stopSync();
        }

        syncTimer = new SyncPushTimer(getClient());

        List<String> pushes = new ArrayList<>(subscriptions.size());
        for (QuoteSubscription item : subscriptions) {
            String push = item.toRequestString(true, true);
            pushes.add(push);
        }
        syncTimer.addPushes(pushes);
        syncTimer.startSync();
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        super.onClose(code, reason, remote);
        connectionState = 3;
        if (syncTimer != null) {
            syncTimer.stopSync();
        }
        close();

        logState();

        String oldAddress = getAddress();
        if (!TextUtils.isEmpty(oldAddress) && oldAddress.startsWith("ws://null:0")) {
            String newAddress = AccountManager.getWsUrl();
            PrintUtils.debugLogger.error("WebSocketQuotationManager", "onClose() oldAddress=" + oldAddress + ", newAddress=" + newAddress);
            setAddress(newAddress);
        }


        // Reconnects only when every lifecycle flag allows it and withoutRetry is false; the
        // pending callback is removed first, so only one 15-second reconnect is queued.
        if (needsReconnect()) {
            PrintUtils.debugLogger.error("WebSocketQuotationManager", "重连 onClose()");

            cancelReconnect();
            if (!reconnectPending) {
                postReconnect();
            }
        }
    }

    public synchronized void setPushBlocked(boolean pushBlocked) {
        this.pushBlocked = pushBlocked;
    }
}
