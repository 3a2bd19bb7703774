/*
 * Robolectric tests run the quote layer against a local server from StandIn.start(). Most tests
 * point the app's server list at that server with useServers and make a request through
 * QuotationRepository, PushHelper or UpEvenDownFeed. They then wait for the answer with waitFor,
 * which polls while advancing the main looper. Reply collects a list callback's result and fails
 * the test on any error or failure. The last test checks MarketUtils rules without a server.
 */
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

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.entity.UpEvenDown;
import com.cyvivio.app.main.market.quotation.entity.AHADRData;
import com.cyvivio.app.main.market.quotation.entity.KlineDataSet;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.SymbolWarrant;
import com.cyvivio.app.main.market.util.PushHelper;
import com.cyvivio.app.main.user.bean.UrlConfigBean;
import com.cyvivio.app.market.monitor.UpEvenDownFeed;
import com.cyvivio.app.market.monitor.UpEvenDownListener;
import com.cyvivio.app.stock.detail.chart.TrendChartData;

import dz.astock.shiji.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The quote layer against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MarketCoreTest {

    @Test
    public void symbolRangeRequestReturnsTheStandInsSymbolsWithPrices() throws Exception {
        // Opening StandIn in try-with-resources closes the server even when an assertion fails.
        try (StandIn standIn = StandIn.start()) {
            useServers(standIn.server.httpPort(), standIn.server.quotePushPort());
            Reply<Symbol> got = new Reply<>();
            new QuotationRepository().requestSymbolByRange(new SimpleStock(1, "600519"), 0, 20, 1, 0, got);
            List<Symbol> list = got.await();
            assertFalse(list.isEmpty());
            for (Symbol s : list) {
                // Every returned symbol must carry a number as its price, not NaN.
                assertFalse(s.code + " has a price", Double.isNaN(s.price));
            }
        }
    }

    @Test
    public void withAnEmptyServerListQuotesComeFromTheFallbackServer() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            // With an empty server list saved, the repository has no configured address, and the
            // request must still return symbols.
            AccountManager.saveServerList(UiUtil.getApp(), new ArrayList<>());
            Reply<Symbol> got = new Reply<>();
            new QuotationRepository().requestSymbolByRange(new SimpleStock(1, "600519"), 0, 20, 1, 0, got);
            assertFalse(got.await().isEmpty());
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
            // The data set must report the same period it was asked for.
            assertEquals(11, set.klineType);
            assertTrue("more than one bar", set.klines.size() > 1);
            // weekly bars lie at least five days apart
            String a = set.klines.get(0).getTime(), b = set.klines.get(1).getTime();
            // The bar time is expected to begin with a zero-padded yyyy-MM-dd date; bars of
            // 2021-01-04 and 2021-01-11 are 7 days apart and pass, while daily bars one day apart
            // would fail.
            long days = ChronoUnit.DAYS.between(LocalDate.parse(a.substring(0, 10)), LocalDate.parse(b.substring(0, 10)));
            assertTrue(a + " .. " + b, days >= 5);
        }
    }

    @Test
    public void minuteKlinesBeforeTheDataEndBeforeTheAskedTime() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            useServers(standIn.server.httpPort(), standIn.server.quotePushPort());
            Reply<KlineDataSet> got = new Reply<>();
            // the indicator-library test screen's request: 150 one-minute bars of 00700 before 2021-01-05 10:00
            new QuotationRepository().loadKlineData(new SimpleStock(2002, "00700"), 150, 1, 1, "2021-01-05 10:00:00", got);
            List<com.cyvivio.app.main.market.chart.widget.layer.CandleSeries.KlineBar> bars = got.await().get(0).klines;
            // 150 bars were requested and exactly 150 must come back.
            assertEquals(150, bars.size());
            String last = bars.get(bars.size() - 1).getTime();
            // the day's last minute, 16:00 in Hong Kong, as the quote server's GMT
            assertTrue(last, last.startsWith("2021-1-5 8:0:") || last.startsWith("2021-01-05 08:00:"));
        }
    }

    @Test
    public void indexConstituentsAreTheMembersOfTheBlockNamedByItsCode() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            useServers(standIn.server.httpPort(), standIn.server.quotePushPort());
            Reply<Symbol> got = new Reply<>();
            // as the index detail's member list asks: the constituent blocks (77), then the one ending in 000001
            new QuotationRepository().loadBlockSymbols(new SimpleStock(0, "000001", 3), 0, 10, 54, 1, 1, 0, got);
            // Comparing sets ignores the order in which members are returned.
            assertEquals(new HashSet<>(Arrays.asList("600519", "601318", "600036")),
                    got.await().stream().map(x -> x.code).collect(Collectors.toSet()));
        }
    }

    @Test
    public void searchFromTheSupportedMarketsFindsHongKongStocksAndIndices() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            useServers(standIn.server.httpPort(), standIn.server.quotePushPort());
            // Each pair is a code and the market id under which it must be found.
            for (String[] want : new String[][]{{"00700", "2002"}, {"HSI", "2005"}}) {
                Reply<Symbol> got = new Reply<>();
                new QuotationRepository().loadSymbolsByIds(MarketCache.getSupportedMarketIds(), want[0], got);
                assertTrue(want[0], got.await().stream().anyMatch(x -> x.code.equals(want[0]) && x.market == Integer.parseInt(want[1])));
            }
        }
    }

    @Test
    public void warrantQuotesParseWithTheirPutOrCall() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            useServers(standIn.server.httpPort(), standIn.server.quotePushPort());
            Reply<SymbolWarrant> got = new Reply<>();
            new QuotationRepository().loadWarrantsForStocks(Arrays.asList(new SimpleStock(2003, "17001"),
                    new SimpleStock(2003, "17003")), got);
            List<SymbolWarrant> list = got.await();
            // Exactly one quote is expected for each of the two requested warrants.
            assertEquals(2, list.size());
            for (SymbolWarrant w : list) {
                // 17001 is a call, 17003 a put
                assertEquals(w.code, w.code.equals("17003") ? 1 : 0, w.putOrCall);
            }
        }
    }

    @Test
    public void ahListPairsEachAShareWithItsHShare() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            useServers(standIn.server.httpPort(), standIn.server.quotePushPort());
            Reply<AHADRData> got = new Reply<>();
            // the AH list's request (AhListFragment through AhAdrLoaderImpl.stopPolling)
            new QuotationRepository().loadAhAdrData(got);
            // Writing each pair as key1=key2 lets the whole list, in its order, be compared in one
            // assertion.
            List<String> pairs = got.await().stream().map(p -> p.getKey1() + "=" + p.getKey2()).collect(Collectors.toList());
            assertEquals(Arrays.asList(MarketUtils.buildKey(1, "601318") + "=" + MarketUtils.buildKey(2002, "02318"),
                    MarketUtils.buildKey(1, "600036") + "=" + MarketUtils.buildKey(2002, "03968")), pairs);
        }
    }

    @Test
    public void upEvenDownAt0945HasTheFirstHalfHourSoFar() throws Exception {
        // The second resource fixes the clock at 09:45; try-with-resources closes it before the
        // server, in reverse order of opening.
        try (StandIn standIn = StandIn.start(); AutoCloseable morning = StandIn.clockAt("2026-12-11T09:45:00")) {
            // AtomicReference lets the anonymous listener's callbacks store values that the
            // waiting lambdas read.
            AtomicReference<List<? extends UpEvenDown>> got = new AtomicReference<>();
            AtomicReference<Boolean> open = new AtomicReference<>(false);
            UpEvenDownFeed feed = new UpEvenDownFeed("test", new UpEvenDownListener() {
                @Override public void onOpen() { open.set(true); }
                @Override public void onNoData(int type) { }
                @Override public void onStockInfo(TrendChartData info, int code, String msg) { }
                @Override public void onLatest(UpEvenDown one, int type) { }
                @Override public void onSymbol(Symbol symbol, int code, String msg) { }
                @Override public void onUpEvenDownList(List<UpEvenDown> list, int type, int status, String msg) { got.set(list); }
                @Override public void onStocks(List<? extends BaseStock> list) { }
            });
            // The request is sent only after the feed has reported onOpen.
            waitFor(open::get);
            // the A-shares page's intraday request
            feed.requestPeriod(0, new SimpleStock(999, "101"));
            waitFor(() -> got.get() != null);
            // At 09:45 exactly one point is expected, stamped 09:45 Shanghai time as epoch
            // seconds.
            assertEquals(1, got.get().size());
            UpEvenDown point = got.get().get(0);
            assertEquals(LocalDateTime.of(2026, 12, 11, 9, 45).atZone(ZoneId.of("Asia/Shanghai")).toEpochSecond(), point.getTime());
            // The raise, no-change and fall counts together must come to 6.
            assertEquals(6, point.getRaise() + point.getNoChange() + point.getFall());
        }
    }

    @Test
    public void subscriptionDeliversASymbolPush() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            useServers(standIn.server.httpPort(), standIn.server.quotePushPort());
            AtomicReference<List<Symbol>> pushed = new AtomicReference<>();
            // PushHelper is started with onCreate before subscribing and stopped with onDestroy
            // once a push has arrived.
            PushHelper push = new PushHelper("test", 0);
            push.onCreate();
            // The subscription holds one stock; onSymbolPush stores each pushed list, so the wait
            // ends at the first push.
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
            // Binding port 0 obtains a free port from the system; closing the socket leaves
            // nothing listening there, so connections to it fail.
            try (ServerSocket probe = new ServerSocket(0)) {
                dead = probe.getLocalPort();
            }
            // Ports come in pairs of HTTP and push port: the dead pair is current and the StandIn
            // pair comes second.
            useServers(dead, dead, standIn.server.httpPort(), standIn.server.quotePushPort());
            AtomicReference<String> failed = new AtomicReference<>();
            // Only the failure matters here: onError and onFailure both record the message, and no
            // list is checked.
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
            // After the failure, the current HTTP address must have moved to the second server.
            assertEquals("http://127.0.0.1:" + standIn.server.httpPort(), AccountManager.getCurrentHttpUrl());
        }
    }

    @Test
    public void marketInfoLoaderHandsTheRepliesToItsTask() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            useServers(standIn.server.httpPort(), standIn.server.quotePushPort());
            AtomicReference<List<MarketInfo>> got = new AtomicReference<>();
            // run is left empty; only onMarketInfos receives what MarketInfoLoader hands over.
            MarketInfoUpdater.Task task = new MarketInfoUpdater.Task() {
                @Override
                public void run() {
                }

                @Override
                public void onMarketInfos(List<MarketInfo> infos) {
                    got.set(infos);
                }
            };
            // Markets 0 and 1000 are asked for, so two infos are expected.
            new QuotationRepository().loadMarketInfosByIds(new int[]{0, 1000}, new MarketInfoLoader(task));
            waitFor(() -> got.get() != null);
            assertEquals(2, got.get().size());
            // The first info's day must be present and not empty.
            assertFalse(got.get().get(0).day == null || got.get().get(0).day.isEmpty());
        }
    }

    @Test
    public void marketRulesForKeysKindsAndDecimals() {
        // A key joins the market id and the code with an underscore: 2002 and 00700 give
        // 2002_00700.
        assertEquals("2002_00700", MarketUtils.buildKey(2002, "00700"));
        assertEquals(MarketUtils.buildKey(1, "600519"), MarketUtils.getStockKey(1, "600519"));
        assertEquals("SH", MarketUtils.getMarketCode(0));
        assertEquals("SZ", MarketUtils.getMarketCode(1000));
        assertEquals(5, MarketUtils.getMarketType(0));      // A-share index market
        assertEquals(3, MarketUtils.getMarketType(1001));   // A-share stocks
        assertEquals(1, MarketUtils.getMarketType(2002));   // HK stocks
        assertTrue(MarketUtils.isFutureMarket(2010));
        assertFalse(MarketUtils.isHkMarket(4000));
        // Market 2002 uses three decimals and market 0 uses two.
        assertEquals(3, MarketUtils.getDecimals(2002));
        assertEquals(2, MarketUtils.getDecimals(0));
    }

    /** Stores the quote server list the way the launcher does, the first pair as current. */
    private static void useServers(int... ports) {
        // the app reads its preferences through UiUtil.getApp(), the first application of the run
        Context app = UiUtil.getApp();
        // Ports are read two at a time, HTTP port and then push port, so they must come in pairs;
        // every server is on 127.0.0.1.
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
        // Saving position 0 under the account's own key in the server_data preferences makes the
        // first saved server current.
        PreferenceUtils.putInt(app, "server_data", AccountManager.getAccountKey(app) + "_url_position", 0);
    }

    /** Keeps whatever the request ends with. */
    private static final class Reply<T> extends SimpleListener<T> {
        /**
         * The fields are volatile so values written by the callbacks are seen by the polling in
         * await.
         */
        private volatile List<T> list;
        private volatile String error;

        @Override
        public void onList(List<T> list, int status, String message) {
            this.list = list;
        }

        @Override
        public void onError(int status, String message) {
            // An error becomes one string holding status and message.
            error = status + " " + message;
        }

        @Override
        public void onFailure(String message) {
            error = "failure " + message;
        }

        List<T> await() throws InterruptedException {
            waitFor(() -> list != null || error != null);
            // assertNull takes the error text as its own message, so a failing test shows what the
            // request reported.
            assertNull(error, error);
            return list;
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 100 times, each time sleeping 50 ms and running 50 ms of main-looper
        // tasks, so it waits about 5 s before giving up.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // A final check after the loop fails the test with "timed out" if the condition never
        // held.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
