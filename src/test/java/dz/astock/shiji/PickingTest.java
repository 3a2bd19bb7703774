/*
 * Tests the stock-picking and data-tool screens against a StandIn server. Each test logs in,
 * builds the tool's activity or reaches the pool fragment through MainActivity with openPool,
 * waits for the data the StandIn serves, and checks the rows the adapters hold. Some tests change
 * something partway through, such as granting a right or handing a reply to a fragment from
 * another thread, and then wait for the screen to react. Rights granted on the StandIn reach the
 * app only once AccountManager's subscribe cache is cleared or updated. closeMain clears that
 * cache after every test and destroys the main screen that openPool left in mainController.
 */
package dz.astock.shiji;

import static dz.astock.shiji.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.net.WebSocketClient;
import app.util.AccountManager;
import app.util.FeatureAccessUtil;

import com.cyvivio.app.MainActivity;
import com.cyvivio.app.MainService;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.feature.ABHandicapAnalysisActivity;
import com.cyvivio.app.main.market.feature.AfsaRecordActivity;
import com.cyvivio.app.main.market.feature.BigOrderAnalysisActivity;
import com.cyvivio.app.main.market.feature.BrokerTrackingActivity;
import com.cyvivio.app.main.market.feature.FinancePickingStockResultActivity;
import com.cyvivio.app.main.market.feature.HistoryStockCallOutActivity;
import com.cyvivio.app.main.market.feature.abnormal.StrategyPresenter;
import com.cyvivio.app.main.market.feature.aistrategy.AbnormalFluctuationAdapter;
import com.cyvivio.app.main.market.feature.brokertracking.AbHandicapFragment;
import com.cyvivio.app.main.market.feature.entity.AbHandicapData;
import com.cyvivio.app.main.market.feature.entity.AbVolumePriceData;
import com.cyvivio.app.main.market.feature.entity.AbnormalFundData;
import com.cyvivio.app.main.market.feature.entity.AfsaRecord;
import com.cyvivio.app.main.market.feature.entity.BigOrderRanking;
import com.cyvivio.app.main.market.feature.entity.BtBroker;
import com.cyvivio.app.main.market.feature.entity.BtBrokerRank;
import com.cyvivio.app.main.market.feature.entity.BtSymbolRank;
import com.cyvivio.app.main.market.feature.entity.FpsSymbol;
import com.cyvivio.app.main.market.feature.entity.SjStrategyData;
import com.cyvivio.app.main.market.feature.living.AbnormalFundListFragment;
import com.cyvivio.app.main.market.feature.living.AbVolumeListFragment;
import com.cyvivio.app.main.market.feature.living.AiStrategyFragment;
import com.cyvivio.app.main.market.feature.living.BigOrderRankingFragment;
import com.cyvivio.app.main.market.feature.living.BrokerRankFragment;
import com.cyvivio.app.main.market.feature.living.BrokerRankListFragment;
import com.cyvivio.app.main.market.feature.living.FinancePickingStockFragment;
import com.cyvivio.app.main.market.feature.living.StrategyListFragment;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.web.activity.PdfActivity;
import com.cyvivio.app.main.web.activity.WebActivity;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/** Stock picking and the data tools against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PickingTest {
    /**
     * Set only by openPool. A test that destroys the screen itself sets this to null so that
     * closeMain does not destroy it a second time.
     */
    private ActivityController<MainActivity> mainController;

    @After
    public void closeMain() {
        if (mainController != null) {
            mainController.pause().stop().destroy();
        }
        // The cache is cleared after every test, whether or not the main screen was opened, so
        // rights from one test do not carry into the next.
        AccountManager.getSubscribeCache().clear();
    }

    @Test
    public void poolListsItsPicksForADateBlurredUntilTheRightIsGranted() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            Application app = RuntimeEnvironment.getApplication();
            AiStrategyFragment pool = openPool();

            // today's picks first, then the history tab asks for the picks of the date on screen
            waitFor(() -> lastList(pool).getDataCount() > 0);
            // This click switches the pool to its history tab. Idling runs the fragment change, so
            // lastList returns the new list.
            pool.requireView().findViewById(R.id.tv_old_select).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            StrategyListFragment list = lastList(pool);
            String shown = ((TextView) pool.requireView().findViewById(R.id.cyvivio_selection_days_id)).getText().toString();
            // The on-screen date is in month/day/year order. LocalDate.toString turns it into ISO
            // year-month-day, the same shape as the first ten characters of a hit time. In that
            // form, comparing the strings gives the same order as comparing the dates.
            String day = LocalDate.parse(shown, DateTimeFormatter.ofPattern("MM/dd/yyyy")).toString();
            // a late answer for today may show first; the date's answer replaces it
            waitFor(() -> list.getDataCount() > 0 && hitDay(list).compareTo(day) <= 0);
            // The first row's day, which every row is then required to share.
            String hitDay = hitDay(list);
            // then the money flow of the picks fills their rows, and the list stays shown
            waitFor(() -> list.getRightAdapter().getItems().get(0).getBlockName() != null);
            assertEquals(View.VISIBLE, pool.requireView().findViewById(R.id.ai_strategy_stocks_list_layout_id).getVisibility());
            List<SjStrategyData> rows = list.getRightAdapter().getItems();
            for (SjStrategyData row : rows) {
                assertEquals(hitDay, row.getHitTime().substring(0, 10));
                assertNotNull(row.getName());
            }
            // A mask filter on the name's paint is what blurs it. nameOfFirstRow builds a fresh
            // row, so this reads the adapter's current state.
            assertNotNull("blurred without the right", nameOfFirstRow(list).getPaint().getMaskFilter());

            standIn.server.grantRight("91234567", "yjsd");
            // Granting on the StandIn alone changes nothing in the app. Updating the subscribe
            // cache with the current session is what makes the list check the right again.
            AccountManager.getSubscribeCache().update(app, "91234567", AccountManager.getSessionCode(app), 1);
            waitFor(() -> nameOfFirstRow(list).getPaint().getMaskFilter() == null);
        }
    }

    /** 趋势选股's new picks (date "0") are the stand-in's latest day of recommended stocks. */
    @Test
    public void recommendedStocksListTheLatestPicks() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            AiStrategyFragment pool = openPool();
            waitFor(() -> lastList(pool).getDataCount() > 0);
            RecyclerView types = pool.requireView().findViewById(R.id.rv_type);
            // Clicks every laid-out type entry whose text, gathered by textOf, contains the label.
            for (int i = 0; i < types.getChildCount(); i++) {
                if (textOf(types.getChildAt(i)).contains("趋势选股")) {
                    types.getChildAt(i).performClick();
                }
            }
            StrategyListFragment list = lastList(pool);
            waitFor(() -> list.getDataCount() > 0 && list.getRightAdapter().getItems().get(0).getName().equals("宁德时代"));
            // Exactly one row, so no older picks are mixed in.
            assertEquals(1, list.getDataCount());
            assertTrue(list.getRightAdapter().getItems().get(0).getHitTime().startsWith("2026-12-08"));
        }
    }

    /** Destroying the main screen closes the pool's feature connection. */
    @Test
    public void poolClosesItsConnectionWithTheScreen() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            // The connection is read through two private fields, presenter and connection, so
            // renaming either breaks this test.
            WebSocketClient connection = ReflectionHelpers.getField(ReflectionHelpers.getField(openPool(), "presenter"), "connection");
            waitFor(connection::isConnected);

            // The screen is destroyed here and the field set to null so that closeMain skips it.
            mainController.pause().stop().destroy();
            mainController = null;
            waitFor(() -> !connection.isConnected());
        }
    }

    /** The texts of a view and its children. */
    /** Grants the demo user a right on the stand-in, then logs in and waits until the app holds it. */
    private static void logInWithRight(StandIn standIn, String right) throws InterruptedException {
        // The right is granted before the login and the cache is cleared, so the app fetches
        // rights afresh for this session. The wait ends when checkFunctionPermission reports 1 for
        // the right.
        standIn.server.grantRight("demo", right);
        AccountManager.getSubscribeCache().clear();
        waitFor(LoginActivityTest.login("demo", "demo123")::isFinishing);
        waitFor(() -> FeatureAccessUtil.checkFunctionPermission(RuntimeEnvironment.getApplication(), right) == 1);
    }

    /**
     * A TextView gives its own text. A group gives its children's texts, each followed by a space
     * and recursing through nested groups. Any other view gives an empty string. Example: a group
     * with TextViews "A" and "B" gives "A B ".
     */
    private static String textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(textOf(((ViewGroup) view).getChildAt(i))).append(' ');
        }
        return texts.toString();
    }

    /** Posts JSON to the stand-in as an H5 page does; the answer's envelope. */
    private static JsonObject post(StandIn standIn, String path, String json) {
        try {
            // Goes straight to the StandIn's HTTP port on the loopback address, not through the
            // app's base URL.
            HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + standIn.server.httpPort() + path).openConnection();
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/json");
            http.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            // The whole body is parsed as one JSON object. For error status codes
            // HttpURLConnection throws an IOException from getInputStream, which ends up as the
            // IllegalStateException below.
            return JsonParser.parseString(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            // Wrapped because the method declares no checked exception and is used inside
            // condition lambdas.
            throw new IllegalStateException(e);
        }
    }

    /** Logs in and opens the stock-picking tab's pool fragment. */
    private AiStrategyFragment openPool() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LiveTest.logIn();
        // The cache is cleared before the main screen opens, so the pool reads rights that belong
        // to this login.
        AccountManager.getSubscribeCache().clear();
        MainService service = Robolectric.buildService(MainService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class), service.onBind(null));
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        // The looper is idled before and after the tab click, so the main screen's start-up work
        // runs first and the tab's fragments are attached before they are looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ViewGroup) mainController.get().findViewById(R.id.nav_menu_id)).getChildAt(MainActivity.TAB_STRATEGY).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Fragment picking = mainController.get().getSupportFragmentManager().findFragmentByTag("strategyPickingStock");
        // The pool is the child tagged "strategy" inside the fragment tagged
        // "strategyPickingStock". If either tag changes, this fails with a null or a cast error.
        return (AiStrategyFragment) picking.getChildFragmentManager().findFragmentByTag("strategy");
    }

    private static StrategyListFragment lastList(AiStrategyFragment pool) {
        List<Fragment> children = pool.getChildFragmentManager().getFragments();
        // The last child fragment is taken as the list on show, so this relies on each new list
        // being added after the earlier ones.
        return (StrategyListFragment) children.get(children.size() - 1);
    }

    /** Logs in, opens the big-order screen and its ranking tab, and waits for the first group's rows. */
    private static BigOrderAnalysisActivity openRanking() throws Exception {
        LiveTest.logIn();
        BigOrderAnalysisActivity analysis = Robolectric.buildActivity(BigOrderAnalysisActivity.class).setup().get();
        TextView block = analysis.findViewById(R.id.bos_block_id);
        // The block name's text is the sign that the screen has loaded before the ranking tab is
        // opened.
        waitFor(() -> block.getText().length() > 0);
        analysis.findViewById(R.id.big_order_ranking_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView list = analysis.findViewById(R.id.expandable_list_view_id);
        // More than two children in group 0 leaves at least one pair among child 1 and onward to
        // compare, and those are the rows the ranking test reads.
        waitFor(() -> list.getExpandableListAdapter().getChildrenCount(0) > 2);
        return analysis;
    }

    private static String hitDay(StrategyListFragment list) {
        // Throws if the list is empty. The waits call it only after a count check, because &&
        // stops at the first false.
        return list.getRightAdapter().getItems().get(0).getHitTime().substring(0, 10);
    }

    private static TextView nameOfFirstRow(StrategyListFragment list) {
        // A fresh row view is built from the left adapter for position 0, so no layout is needed
        // and each call reflects the adapter's current state.
        View row = list.getLeftAdapter().getView(0, null, list.getLeftListView());
        return row.findViewById(R.id.title_id);
    }

    @Test
    public void bigOrderRankingListsTheTopOrdersInOrder() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            BigOrderAnalysisActivity analysis = openRanking();
            ExpandableListView list = analysis.findViewById(R.id.expandable_list_view_id);
            int count = list.getExpandableListAdapter().getChildrenCount(0);
            // Child 0 is left out. From child 1 on, values must not increase, and equal neighbours
            // are allowed. Example: 12.5, 9.0, 9.0 passes; 9.0, 12.5 fails.
            for (int i = 2; i < count; i++) {
                BigOrderRanking above = (BigOrderRanking) list.getExpandableListAdapter().getChild(0, i - 1);
                BigOrderRanking below = (BigOrderRanking) list.getExpandableListAdapter().getChild(0, i);
                assertTrue(above.getValueBy() + " before " + below.getValueBy(), above.getValueBy() >= below.getValueBy());
            }
            BigOrderRanking top = (BigOrderRanking) list.getExpandableListAdapter().getChild(0, 1);
            // Child 1 is taken as the top order, and its value must lie strictly between 0 and
            // 100.
            assertTrue(top.getValueBy() > 0 && top.getValueBy() < 100);
        }
    }

    @Test
    public void financialPickingListsTheStocksThatMeetTheCondition() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LiveTest.logIn();
            HashMap<String, String> params = new HashMap<>();
            params.put("type", "fixed");
            params.put("rid", "3");
            params.put("sname", "低市盈率");
            params.put("scondition", "市盈率<30");
            // title carries a JSON string that names the "pe" column, which is the key each row's
            // map is read with below.
            params.put("title", "[{\"pe\":{\"sname\":\"市盈率\",\"unit\":\"倍\"}}]");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinancePickingStockResultActivity.class)
                    .putExtra("params", params);
            FinancePickingStockResultActivity result = Robolectric.buildActivity(FinancePickingStockResultActivity.class, intent)
                    .setup().get();
            // The result fragment is looked up by tag only after 300 ms of looper time, so it is
            // attached by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            FinancePickingStockFragment list = (FinancePickingStockFragment) result.getSupportFragmentManager()
                    .findFragmentByTag("fps list");
            waitFor(() -> list.getDataCount() > 0);
            for (Symbol row : list.getRightAdapter().getItems()) {
                double pe = Double.parseDouble(((FpsSymbol) row).map.get("pe"));
                // The condition asks for a value below 30, and the check also excludes zero and
                // negative values.
                assertTrue(row.code + " pe " + pe, pe > 0 && pe < 30);
                assertFalse(row.name == null || row.name.isEmpty());
            }
        }
    }

    /** A saved user strategy's table offers its history, which lists the stocks that dropped out of it. */
    @Test
    public void historyCallOutListsTheStocksThatDroppedOutOfASavedStrategy() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LiveTest.logIn();
            Application app = RuntimeEnvironment.getApplication();
            // a strategy as the strategy page (data/appdist/quantitative-statistics.html) has the table save it
            String rise = "{\"key\":\"rise\",\"name\":\"涨幅\",\"min\":0}";
            new StrategyPresenter(null).saveStrategy(app, "上涨", new JSONArray("[" + rise + "]"));
            JsonArray saved = new JsonArray();
            // saved is a JsonArray filled from inside the lambda, because a local variable that
            // gets reassigned could not be captured. Each check posts the list request again, and
            // an empty result adds nothing, so the wait goes on.
            waitFor(() -> {
                saved.addAll(post(standIn, "/finance/strategy/list", "{\"sessionCode\":\"" + AccountManager.getSessionCode(app) + "\"}")
                        .getAsJsonArray("result"));
                return saved.size() > 0;
            });
            JsonObject strategy = saved.get(0).getAsJsonObject();
            // the strategy page's saved entry sends the table command through the bridge
            JSONObject params = new JSONObject().put("type", "user").put("id", strategy.get("id").getAsInt()).put("name", "上涨")
                    .put("createTime", strategy.get("createTime").getAsString()).put("pageType", 1).put("rid", "[" + rise + "]")
                    .put("condition", "[{\"id\":1,\"key\":\"rise\",\"sname\":\"涨幅\",\"noticeShow\":\">0%\",\"requestItem\":" + rise + "}]");
            // WebActivity is started from a plain Activity. Its intent is read back from the
            // application's queue and used to build the web screen.
            WebActivity.startWebPage(Robolectric.buildActivity(Activity.class).setup().get(),
                    AccountManager.getH5PathUrl(app, "/quantitative-statistics.html"), "");
            ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            // The object registered on the WebView under "JsBridgeNative" is taken from
            // Robolectric's WebView shadow, so the page's message can be sent without running any
            // JavaScript.
            BridgeWebView.PageMessages page = (BridgeWebView.PageMessages) shadowOf((BridgeWebView) web.get().findViewById(R.id.wb))
                    .getJavascriptInterface("JsBridgeNative");
            // The data field is itself a JSON string inside the outer message, as the bridge
            // message is built here with a nested toString.
            page.send(new JSONObject().put("handlerName", "executeNative").put("data", new JSONObject().put("command", "msg")
                    .put("content", "openFinancialStockPickingStockTable").put("params", params).toString()).toString());
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            // The web screen is destroyed once the table's intent has been read, because the test
            // needs nothing more from it.
            web.destroy();
            FinancePickingStockResultActivity table = Robolectric.buildActivity(FinancePickingStockResultActivity.class, intent).setup().get();
            table.findViewById(R.id.right_text_id).performClick();
            Intent open = shadowOf(table).getNextStartedActivity();
            assertEquals(HistoryStockCallOutActivity.class.getName(), open.getComponent().getClassName());
            HistoryStockCallOutActivity history = Robolectric.buildActivity(HistoryStockCallOutActivity.class, open).setup().get();
            RecyclerView rows = history.findViewById(R.id.recycle_view_id);
            waitFor(() -> rows.getAdapter().getItemCount() > 0);
            // Having adapter items does not lay out the RecyclerView. Idling runs the pending
            // layout, so child 0 exists.
            shadowOf(Looper.getMainLooper()).idle();
            String reason = ((TextView) rows.getChildAt(0).findViewById(R.id.history_stock_reason_id)).getText().toString();
            // The reason must end in a number with exactly two decimals, which may be negative.
            // Example: "涨幅为-1.25" matches; "涨幅为3.5" does not.
            assertTrue(reason, reason.matches(".*涨幅为-?\\d+\\.\\d\\d"));
        }
    }

    @Test
    public void abHandicapAndAfsaRefuseWithoutTheirRights() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LiveTest.logIn();
            ABHandicapAnalysisActivity ab = Robolectric.buildActivity(ABHandicapAnalysisActivity.class).setup().get();
            // setup runs the screen's whole start-up, so a finish called during it shows up as
            // isFinishing.
            assertTrue(ab.isFinishing());
            assertTrue(ShadowToast.showedToast(ab.getString(R.string.contact_us_content)));
            assertTrue(Robolectric.buildActivity(AfsaRecordActivity.class).setup().get().isFinishing());
        }
    }

    /** The abnormal-fund tab opens on 恒指成分股, which asks for market 7700: the Hang Seng Index's constituents. */
    @Test
    public void abnormalFundTabOpensOnTheHangSengIndexConstituents() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            logInWithRight(standIn, "abpfx");
            ABHandicapAnalysisActivity ab = Robolectric.buildActivity(ABHandicapAnalysisActivity.class).setup().get();
            ab.findViewById(R.id.feature_ab_tab2_id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The tab click and the idle attach the list fragment before it is looked up by its
            // container id.
            AbnormalFundListFragment list = (AbnormalFundListFragment) ab.getSupportFragmentManager().findFragmentById(R.id.abnormal_fund_list_layout_id);
            Set<String> hsi = new HashSet<>(Arrays.asList("腾讯控股", "香港交易所", "长和", "汇丰控股", "阿里巴巴-W"));
            Supplier<Set<String>> names = () -> list.getRightAdapter().getItems().stream().map(AbnormalFundData::getName).collect(Collectors.toSet());
            // The names are compared as a set, so their order does not matter, but any extra or
            // missing row keeps the wait going.
            waitFor(() -> names.get().equals(hsi));
            for (AbnormalFundData row : list.getRightAdapter().getItems()) {
                // Each row needs a positive current value and a money-in figure that is a real
                // number.
                assertTrue(row.getNow() > 0 && !Double.isNaN(row.getMoneyin()));
            }
            // 期权标的 lists the seven HK option stocks, and 恒指成分股 the five again
            ab.findViewById(R.id.abnormal_fund_hk_option_source_id).performClick();
            waitFor(() -> list.getDataCount() == 7);
            ab.findViewById(R.id.abnormal_fund_hsi_stocks_id).performClick();
            waitFor(() -> names.get().equals(hsi));
        }
    }

    /** With the trend shown, a tapped price row puts the crosshair on the chart with the time of the bar under it. */
    @Test
    public void abHandicapTrendCrosshairShowsTheBarTime() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            logInWithRight(standIn, "abpfx");
            ABHandicapAnalysisActivity ab = Robolectric.buildActivity(ABHandicapAnalysisActivity.class).setup().get();
            AbVolumeListFragment rows = (AbVolumeListFragment) ab.getSupportFragmentManager().findFragmentById(R.id.feature_ab_list_layout_id);
            waitFor(() -> rows.getDataCount() > 0);
            ab.findViewById(R.id.feature_ab_trend_id).performClick();
            View chart = ab.findViewById(R.id.feature_ab_chart_id);
            // The chart is measured and laid out at a fixed 1080 by 600, so drawing has a plot
            // area no matter how the window laid it out.
            chart.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            chart.layout(0, 0, 1080, 600);
            List<String> texts = new ArrayList<>();
            // This Canvas records the strings given to drawText instead of drawing them. Only the
            // drawText(String, float, float, Paint) overload is captured, so text drawn through
            // other overloads is not seen.
            Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 600, Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    texts.add(text);
                }
            };
            // Each check clears the record, clicks row 0 of the left list without a view, draws
            // the chart again, and looks for a text of the form four-digit year, month, day, hour
            // and minute.
            waitFor(() -> {
                texts.clear();
                rows.getLeftListView().performItemClick(null, 0, 0);
                chart.draw(canvas);
                return texts.stream().anyMatch(t -> t.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
            });
        }
    }

    /** Hosted by an activity that is not a FragmentActivity, the AB handicap page has no volume list, and list data for its cycle must not crash it. */
    @Test
    public void abHandicapPageOutsideAFragmentActivityTakesListData() {
        // The test has no assertions; it passes if none of these calls throws. The view is created
        // first, before the data arrives.
        AbHandicapFragment page = new AbHandicapFragment(Robolectric.buildActivity(Activity.class).setup().get(), null, null);
        page.getOrCreateView();
        AbVolumePriceData row = new AbVolumePriceData();
        row.setPrice(10.5);
        row.setBuyNum(300);
        AbHandicapData handicap = new AbHandicapData();
        handicap.setDays(5);
        handicap.setVolumeList(List.of(row));
        // The cycle of 5 in both calls matches the 5 days set on the handicap data.
        page.onVolumePrice(handicap.getVolumeList(), 5);
        page.onHandicapType(handicap, 5);
    }

    @Test
    public void afsaListsTheStandInsRecordsNewestFirstWithTheRightAndARowOpensItsPdf() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            logInWithRight(standIn, "zjsd");
            AfsaRecordActivity afsa = Robolectric.buildActivity(AfsaRecordActivity.class).setup().get();
            assertFalse(afsa.isFinishing());
            AbnormalFluctuationAdapter rows = (AbnormalFluctuationAdapter) ((RecyclerView) afsa.findViewById(R.id.recycle_view_id)).getAdapter();
            waitFor(() -> rows.getItemCount() > 0);
            // the first page of 20, newest first, each a move of at least 3% told in its content
            assertEquals(20, rows.getItemCount());
            for (int i = 1; i < rows.getItemCount(); i++) {
                // Times are compared as strings, so newest-first holds only while the time format
                // sorts the same way as the times themselves.
                assertTrue(rows.getItem(i - 1).time.compareTo(rows.getItem(i).time) >= 0);
            }
            AfsaRecord top = rows.getItem(0);
            // Right after the rise or fall sign there must be a move of at least 3 with two
            // decimals: one digit from 3 to 9, or any two digits. Example: "收涨3.07%" matches;
            // "收跌2.99%" does not.
            assertTrue(top.desc, top.desc.matches(".*收[涨跌]([3-9]|\\d\\d)\\.\\d\\d%.*"));
            assertFalse(top.name == null || top.name.isEmpty());

            // a row opens the stand-in's PDF of the record
            RecyclerView list = afsa.findViewById(R.id.recycle_view_id);
            // Idling lays out the list so that child 0 exists to be clicked.
            shadowOf(Looper.getMainLooper()).idle();
            list.getChildAt(0).performClick();
            Intent open = shadowOf(afsa).getNextStartedActivity();
            assertEquals(PdfActivity.class.getName(), open.getComponent().getClassName());
            // The expected URL is built from the StandIn's port, so the check does not depend on
            // which port was picked.
            assertEquals("http://127.0.0.1:" + standIn.server.httpPort() + "/docs/guide.pdf", open.getStringExtra("url"));
        }
    }

    @Test
    public void brokerTrackingRanksTheBrokersOfTheChosenStock() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LiveTest.logIn();
            BrokerTrackingActivity host = Robolectric.buildActivity(BrokerTrackingActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // the stock comes back from the search screen that the stock's name opens
            host.findViewById(R.id.stock_name_id).performClick();
            // getNextStartedActivityForResult gives the search request. receiveResult then hands
            // back a stock for it, as the search screen would, under the "object" extra.
            Intent search = shadowOf(host).getNextStartedActivityForResult().intent;
            shadowOf(host).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("object", (Parcelable) new BaseStock(2002, "00700")));
            BrokerRankFragment ranks = (BrokerRankFragment) host.getSupportFragmentManager()
                    .findFragmentById(R.id.bt_phase_broker_rank_layout_id);
            // More than one row leaves at least one pair for the order check.
            waitFor(() -> ranks.getDataCount() > 1);
            List<BtBrokerRank> rows = ranks.getRightAdapter().getItems();
            for (int i = 1; i < rows.size(); i++) {
                BtBrokerRank above = rows.get(i - 1), below = rows.get(i);
                // Brokers are ordered by buy count plus sell count, with no increase from row to
                // row. Example: 7 + 3 before 5 + 5 passes, since both total 10.
                assertTrue(above.getBuy_count() + above.getSell_count() >= below.getBuy_count() + below.getSell_count());
            }
            assertTrue(rows.get(0).getBrokername().startsWith("券商"));
        }
    }

    /** A broker picked on the broker tab stays the one whose stocks are ranked when the cycle changes. */
    @Test
    public void pickedBrokerStaysTrackedWhenTheCycleChanges() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LiveTest.logIn();
            BrokerTrackingActivity host = Robolectric.buildActivity(BrokerTrackingActivity.class).setup().get();
            host.findViewById(R.id.feature_ab_tab2_id).performClick();
            // The broker tab's page is child 1 of the switcher. Its controls are looked up inside
            // it, because host.findViewById returns the first match in the whole tree.
            View page = ((ViewGroup) host.findViewById(R.id.feature_ab_view_switcher_id)).getChildAt(1);
            BrokerRankListFragment ranks = (BrokerRankListFragment) host.getSupportFragmentManager()
                    .findFragmentById(R.id.bt_phase_stock_rank_layout_id);
            Supplier<List<String>> codes = () -> ranks.getRightAdapter().getItems().stream().map(BtSymbolRank::getCode).collect(Collectors.toList());
            waitFor(() -> ranks.getDataCount() > 0);
            List<String> first = codes.get();
            page.findViewById(R.id.stock_name_id).performClick();
            Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
            BtBroker broker = new BtBroker();
            broker.brokerId = "1103";
            broker.name = "券商丙";
            shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("object", broker));
            // The codes must differ from those shown before the pick, which shows the picked
            // broker's ranking has loaded.
            waitFor(() -> ranks.getDataCount() > 0 && !codes.get().equals(first));
            List<String> picked = codes.get();
            // Switching to the 10-day cycle and back to the 5-day one reloads the list. The codes
            // must then equal those shown right after the pick.
            page.findViewById(R.id.cycle_day10_id).performClick();
            page.findViewById(R.id.cycle_day5_id).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            waitFor(() -> ranks.getDataCount() > 0);
            assertEquals(picked, codes.get());
        }
    }

    /** A ranking reply from the socket thread changes the rows the list shows only on the main thread. */
    @Test
    public void bigOrderRankingReplyChangesTheShownRowsOnTheMainThread() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            BigOrderAnalysisActivity analysis = openRanking();
            ExpandableListView list = analysis.findViewById(R.id.expandable_list_view_id);
            // the statistics tab takes the socket's replies from here on; the ranking rows stay as they are
            analysis.findViewById(R.id.big_order_statistics_id).performClick();
            // The real sleep gives the socket time to deliver, and the idle applies what arrived
            // before the row count is taken.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            int shown = list.getExpandableListAdapter().getChildrenCount(0);
            BigOrderRankingFragment ranking = (BigOrderRankingFragment) analysis.getSupportFragmentManager().findFragmentById(R.id.bor_fragment_id);
            // an empty top-10 reply for the open group, delivered on another thread as the socket does
            JSONObject reply = new JSONObject().put("ReqType", 1225).put("ReqID", 125).put("Data", new JSONArray());
            // update is called on a new thread and joined, so it has returned before the next
            // check.
            Thread socket = new Thread(() -> ranking.update(null, reply));
            socket.start();
            socket.join();
            // The count is unchanged until the main looper runs, so update only posted the change.
            assertEquals(shown, list.getExpandableListAdapter().getChildrenCount(0));
            shadowOf(Looper.getMainLooper()).idle();
            // Once the posted change has run, the empty reply leaves group 0 with a single child.
            assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        }
    }
}
