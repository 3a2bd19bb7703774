package com.cyvivio.app.main.market.quotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.callback.SimpleListener;
import app.util.AccountManager;
import app.util.UiUtil;
import app.util2.PreferenceUtils;

import com.cyvivio.app.main.market.quotation.entity.KlineDataSet;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.PushHelper;
import com.cyvivio.app.main.user.bean.UrlConfigBean;

import dz.astock.shiji.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Issue 4: the quote layer against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MarketCoreTest {

    @Test
    public void symbolRangeRequestReturnsTheStandInsSymbolsWithPrices() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            useServers(standIn.server.httpPort(), standIn.server.quotePushPort());
            Reply<Symbol> got = new Reply<>();
            new QuotationRepository().requestSymbolByRange(new SimpleStock(1, "600519"), 0, 20, 1, 0, got);
            List<Symbol> list = got.await();
            assertFalse(list.isEmpty());
            for (Symbol s : list) {
                assertFalse(s.code + " has a price", Double.isNaN(s.price));
            }
        }
    }

    @Test
    public void klineRequestReturnsBarsOfTheAskedPeriod() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            useServers(standIn.server.httpPort(), standIn.server.quotePushPort());
            Reply<KlineDataSet> got = new Reply<>();
            // 60 bars, forward-adjusted, of period 11 (weeks)
            new QuotationRepository().loadKlineDataRaw(new SimpleStock(1, "600519"), 60, 1, 11, 2, "", "", got);
            KlineDataSet set = got.await().get(0);
            assertEquals(11, set.klineType);
            assertTrue("more than one bar", set.klines.size() > 1);
            // weekly bars lie at least five days apart
            String a = set.klines.get(0).getTime(), b = set.klines.get(1).getTime();
            long days = ChronoUnit.DAYS.between(LocalDate.parse(a.substring(0, 10)), LocalDate.parse(b.substring(0, 10)));
            assertTrue(a + " .. " + b, days >= 5);
        }
    }

    @Test
    public void subscriptionDeliversASymbolPush() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            useServers(standIn.server.httpPort(), standIn.server.quotePushPort());
            AtomicReference<List<Symbol>> pushed = new AtomicReference<>();
            PushHelper push = new PushHelper("test", 0);
            push.onCreate();
            push.updateQuote(new QuoteSubscription(Collections.singletonList(new SimpleStock(1, "600519")), 1,
                    new EmptyQuotationListener() {
                        @Override
                        public void onSymbolPush(List<Symbol> symbols, int pushType) {
                            pushed.set(symbols);
                        }
                    }));
            waitFor(() -> pushed.get() != null);
            assertEquals("600519", pushed.get().get(0).code);
            assertFalse(Double.isNaN(pushed.get().get(0).price));
            push.onDestroy();
        }
    }

    @Test
    public void lostQuoteServerMovesTheAppToTheNextServer() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            int dead;
            try (ServerSocket probe = new ServerSocket(0)) {
                dead = probe.getLocalPort();
            }
            useServers(dead, dead, standIn.server.httpPort(), standIn.server.quotePushPort());
            AtomicReference<String> failed = new AtomicReference<>();
            new QuotationRepository().loadMarketInfosByIds(new int[]{0}, new SimpleListener<MarketInfo>() {
                @Override
                public void onError(int status, String message) {
                    failed.set(message);
                }

                @Override
                public void onFailure(String message) {
                    failed.set(message);
                }
            });
            waitFor(() -> failed.get() != null);
            assertEquals("http://127.0.0.1:" + standIn.server.httpPort(), AccountManager.getCurrentHttpUrl());
        }
    }

    @Test
    public void marketInfoLoaderHandsTheRepliesToItsTask() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            useServers(standIn.server.httpPort(), standIn.server.quotePushPort());
            AtomicReference<List<MarketInfo>> got = new AtomicReference<>();
            MarketInfoUpdater.Task task = new MarketInfoUpdater.Task() {
                @Override
                public void run() {
                }

                @Override
                public void onMarketInfos(List<MarketInfo> infos) {
                    got.set(infos);
                }
            };
            new QuotationRepository().loadMarketInfosByIds(new int[]{0, 1000}, new MarketInfoLoader(task));
            waitFor(() -> got.get() != null);
            assertEquals(2, got.get().size());
            assertFalse(got.get().get(0).day == null || got.get().get(0).day.isEmpty());
        }
    }

    @Test
    public void marketRulesForKeysKindsAndDecimals() {
        assertEquals("2002_00700", MarketUtils.buildKey(2002, "00700"));
        assertEquals(MarketUtils.buildKey(1, "600519"), MarketUtils.getStockKey(1, "600519"));
        assertEquals("SH", MarketUtils.getMarketCode(0));
        assertEquals("SZ", MarketUtils.getMarketCode(1000));
        assertEquals(5, MarketUtils.getMarketType(0));      // A-share index market
        assertEquals(3, MarketUtils.getMarketType(1001));   // A-share stocks
        assertEquals(1, MarketUtils.getMarketType(2002));   // HK stocks
        assertTrue(MarketUtils.isFutureMarket(2010));
        assertFalse(MarketUtils.isHkMarket(4000));
        assertEquals(3, MarketUtils.getDecimals(2002));
        assertEquals(2, MarketUtils.getDecimals(0));
    }

    /** Stores the quote server list the way the launcher does, the first pair as current. */
    private static void useServers(int... ports) {
        // the app reads its preferences through UiUtil.getApp(), the first application of the run
        Context app = UiUtil.getApp();
        List<UrlConfigBean.Server> servers = new ArrayList<>();
        for (int i = 0; i < ports.length; i += 2) {
            UrlConfigBean.Server server = new UrlConfigBean.Server();
            server.setIp("127.0.0.1");
            server.setHttpPort(ports[i]);
            server.setServerPort(ports[i + 1]);
            server.setServerType(1);
            servers.add(server);
        }
        AccountManager.saveServerList(app, servers);
        PreferenceUtils.putInt2(app, "server_data", AccountManager.getAccountKey(app) + "_url_position", 0);
    }

    /** Keeps whatever the request ends with. */
    private static final class Reply<T> extends SimpleListener<T> {
        private volatile List<T> list;
        private volatile String error;

        @Override
        public void onList(List<T> list, int status, String message) {
            this.list = list;
        }

        @Override
        public void onError(int status, String message) {
            error = status + " " + message;
        }

        @Override
        public void onFailure(String message) {
            error = "failure " + message;
        }

        List<T> await() throws InterruptedException {
            waitFor(() -> list != null || error != null);
            assertNull(error, error);
            return list;
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
