/*
 * Checks that MarketSyncManager's trading-phase timer, once pointed at the StandIn server's ports,
 * sends a phase broadcast that CleanDataBroadcastReceiver turns into a listener callback. The test
 * saves a one-entry server list and selects entry 0. It then registers a receiver whose listener
 * records each callback as a tagged string, rebuilds the singleton, starts its timers, and polls
 * until a string arrives. The singleton is released before and after the run and the receiver is
 * unregistered, so the manager seen here is a new one.
 */
package com.cyvivio.app.main.market.quotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.util.AccountManager;
import app.util.AppUtil;
import app.util.UiUtil;
import app.util2.PreferenceUtils;

import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.user.bean.UrlConfigBean;

import dz.astock.shiji.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** MarketSyncManager's trading-phase loop and the receivers of its broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class MarketSyncTest {

    @Test
    public void tradePhaseLoopBroadcastsThePhaseOfTheServersClock() throws Exception {
        StandIn standIn = StandIn.start();
        Context app = UiUtil.getApp();
        UrlConfigBean.Server server = new UrlConfigBean.Server();
        server.setIp("127.0.0.1");
        server.setHttpPort(standIn.server.httpPort());
        server.setServerPort(standIn.server.quotePushPort());
        server.setServerType(1);
        AccountManager.saveServerList(app, Collections.singletonList(server));
        // Selects entry 0 of the list just saved, under a preference key built from the current
        // account key.
        PreferenceUtils.putInt(app, "server_data", AccountManager.getAccountKey(app) + "_url_position", 0);

        // Callbacks and the polling loop may run on different threads, so a copy-on-write list
        // keeps each read of it consistent.
        List<String> heard = new CopyOnWriteArrayList<>();
        CleanDataBroadcastReceiver receiver = new CleanDataBroadcastReceiver(new CleanDataListener() {
            @Override public void onInCallAuction(Context c, MarketInfo m, String t) { heard.add("auction " + t); }
            @Override public void onBetweenCallAuctionAndOpen(Context c, MarketInfo m, String t) { heard.add("pre-open " + t); }
            @Override public void onClearData(Context c, MarketInfo m, String t) { heard.add("clear " + t); }
            @Override public void onSyncTrendData(Context c, MarketInfo m, String t) { heard.add("trade " + t); }
            @Override public void onOthers(Context c, MarketInfo m, String t) { heard.add("other " + t); }
        });
        AppUtil.registerReceiver(app, receiver, receiver.getActions());
        // Releasing any earlier instance makes getInstance build a new manager rather than return
        // one left by another test.
        MarketSyncManager.releaseInstance();
        MarketSyncManager sync = MarketSyncManager.getInstance();
        sync.setIndices(0, 0);
        sync.startTimers();
        try {
            // Up to 100 rounds, each of 50 ms real sleep plus 50 ms of main-looper time, so about
            // five seconds of each before giving up. The loop stops at the first recorded
            // callback. The sleep lets background work answer, and the idle runs whatever that
            // work queued on the main looper, such as the broadcast delivery.
            for (int i = 0; i < 100 && heard.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertTrue("no phase broadcast", !heard.isEmpty());
            // the stand-in's clock of the tests stands after the close of its trade day (16:30 Shanghai,
            // given in GMT as the quote server gives its times)
            assertEquals("other 2026-12-11 08:30:00", heard.get(0));
        } finally {
            MarketSyncManager.releaseInstance();
            AppUtil.unregisterReceiver(app, receiver);
            standIn.close();
        }
    }
}
