package dz.astock.shiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvivio.app.chart.bigchart.TickLoader;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.chart.widget.SimpleQuotationChartView;
import com.cyvivio.app.main.market.chart.widget.TrendChartViewItem;
import com.cyvivio.app.main.market.chart.widget.layer.ChartGridView;
import com.cyvivio.app.main.market.feature.entity.StockFund;
import com.cyvivio.app.main.market.quotation.MarketCache;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import app.util.AccountManager;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Tick;
import com.cyvivio.app.main.market.quotation.entity.TickSet;
import com.cyvivio.app.market.handicap.BlockStockFragment;
import com.cyvivio.app.market.teletext.tick.TickAdapter;
import com.cyvivio.app.optional.OptionalManager;
import com.cyvivio.app.stock.detail.chart.PanelFactory;
import com.cyvivio.app.stock.detail.chart.TickDataWrap;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The stock detail screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StockDetailTest {

    @Test
    public void detailShowsPriceAndChange() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LauncherActivityTest.launchWithStoredLogin();
            Activity detail = open(new BaseStock(1, "600519"));
            View root = detail.getWindow().getDecorView();
            // the quote panel of the handicap shows the stand-in's last price and its change
            LoginActivityTest.waitFor(() -> texts(root, R.id.price_id).stream().anyMatch(t -> t.matches("\\d+\\.\\d{2}")));
            assertTrue(texts(root, R.id.stock_change_pct_id).toString(),
                    texts(root, R.id.stock_change_pct_id).stream().anyMatch(t -> t.matches("[+-]?\\d+\\.\\d{2}%")));
            assertTrue(((TextView) detail.findViewById(R.id.title_id)).getText().toString().contains("贵州茅台"));
        }
    }

    /** Adding a stock to the watchlist from its detail asks for the group, the default group checked. */
    @Test
    public void stockAddedFromItsDetailGoesToTheCheckedDefaultGroup() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LauncherActivityTest.launchWithStoredLogin();
            Activity detail = open(new BaseStock(1, "600036"));
            detail.findViewById(R.id.item1_id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
            LoginActivityTest.waitFor(() -> OptionalManager.Companion.getGroupCache().isOptionalStock(1, "600036"));
            // WarningTest's user must find 600036 off the watchlist again
            new OptionalManager(AccountManager.getSessionCode(detail), null).removeStock(0, new SimpleStock(1, "600036"));
            LoginActivityTest.waitFor(() -> !OptionalManager.Companion.getGroupCache().isOptionalStock(1, "600036"));
        }
    }

    /** The quote server's times are GMT, and the time-share axis and the tick list read the trade day's clock. */
    @Test
    public void timeShareAndTicksReadTheTradeDaysClock() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LauncherActivityTest.launchWithStoredLogin();
            Activity detail = open(new BaseStock(1, "600519"));
            View root = detail.getWindow().getDecorView();
            ChartGridView.LabelProvider<?> axis = oneDayAxis(root);
            assertEquals("09:30", axis.formatBottomLabel(null, 0, 0, 0, 2));
            assertEquals("15:00", axis.formatBottomLabel(null, 0, 0, 1, 2));
            root.findViewById(R.id.item3_id).performClick();
            // the tick list (明细), newest first
            LoginActivityTest.waitFor(() -> texts(root, R.id.time_id).stream().anyMatch(t -> t.matches("\\d\\d:\\d\\d")));
            assertEquals("15:00", texts(root, R.id.time_id).stream().filter(t -> t.matches("\\d\\d:\\d\\d")).findFirst().get());
        }
    }

    /** The time-share's axis, once the detail's one-day chart has drawn. */
    private static ChartGridView.LabelProvider<?> oneDayAxis(View root) throws Exception {
        SimpleQuotationChartView chart = root.findViewById(R.id.chart_view_id);
        root.findViewById(R.id.chart_one_day).performClick();
        LoginActivityTest.waitFor(() -> chart.getMainChartView() instanceof TrendChartViewItem
                && chart.getMainChartView().getCoordinates().getLabelProvider() != null);
        return chart.getMainChartView().getCoordinates().getLabelProvider();
    }

    /** A US index's session (22:30 to 5:00) is a day session of its US trade day, not a night
     * session of the next day, and its detail lists its constituents. */
    @Test
    public void usIndexTradesOnItsOwnDay() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LauncherActivityTest.launchWithStoredLogin();
            Activity detail = open(new BaseStock(30000, "INDI"));
            View root = detail.getWindow().getDecorView();
            LoginActivityTest.waitFor(() -> texts(root, R.id.stock_name_id).contains("腾讯控股ADR"));
            MarketInfo info = MarketCache.getMarketInfo(detail, 30000);
            assertFalse(info.hasNightPlate());
            // at 16:30 Shanghai the last US session (Thursday's, 22:30 to 5:00) is over
            assertEquals("2026-12-10 0:0:0", info.getCurrentTradeDay());
        }
    }

    /** A futures market's night session (21:00 to 23:00 the evening before) opens its trade day's time-share. */
    @Test
    public void futuresTimeShareOpensWithTheNightSession() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LauncherActivityTest.launchWithStoredLogin();
            Activity detail = open(new BaseStock(3000, "rb2601"));
            ChartGridView.LabelProvider<?> axis = oneDayAxis(detail.getWindow().getDecorView());
            assertEquals("21:00", axis.formatBottomLabel(null, 0, 0, 0, 2));
            assertTrue(MarketCache.getMarketInfo(detail, 3000).hasNightPlate());
        }
    }

    /** Older ticks page back from the last one shown, by its seconds into the trade day (timetype 12). */
    @Test
    public void olderTicksPageBackFromTheLastShown() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LauncherActivityTest.launchWithStoredLogin();
            List<TickSet> got = new CopyOnWriteArrayList<>();
            TickLoader loader = new TickLoader(new TickLoader.TickLoadListener() {
                @Override
                public void onList(List<TickSet> list, int code, String message) {
                    got.addAll(list);
                }

                @Override
                public void onError(int code, String message) {
                }

                @Override
                public void onFailure(String message) {
                }

                @Override
                public void onLoaded(TickLoader loader) {
                }
            });
            // as the tick list asks when its last tick is 10:52 (02:52 GMT, 10320 s into the day)
            loader.loadTicks(new SimpleStock(1, "600519"), "2026-12-11 0:0:0", 10320, 20);
            LoginActivityTest.waitFor(() -> !got.isEmpty());
            List<Tick> ticks = got.get(0).ticks;
            assertEquals(20, ticks.size());
            assertEquals("2026-12-11 02:52:00", ticks.get(19).time);
        }
    }

    /** At night the futures' tick list pages back by the trade day that the night session opens (Monday's on a
     * Friday evening), down to its first tick at 21:00 (13:00 GMT). */
    @Test
    public void futuresTicksPageBackThroughTheNightSession() throws Exception {
        try (StandIn standIn = StandIn.start(); AutoCloseable night = StandIn.clockAt("2026-12-11T22:40:00")) {
            // a first page of 100 of the night's 101 ticks (the page asks for 350)
            List<Tick> shown = pageFuturesTicks(100, 101);
            assertEquals("2026-12-11 13:00:00", shown.get(100).time);
        }
    }

    /** A block's detail (999/<BlockID>, as a hot industry opens it) lists its members with today's change. */
    @Test
    public void blockDetailListsItsMembersWithTheirChange() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LauncherActivityTest.launchWithStoredLogin();
            BaseStock bank = new BaseStock(999, "1002");
            bank.blockId = 1002;
            FragmentActivity detail = (FragmentActivity) open(bank);
            LoginActivityTest.waitFor(() -> find(detail.getSupportFragmentManager()) != null
                    && !find(detail.getSupportFragmentManager()).getRightAdapter().getItems().isEmpty());
            List<StockFund> members = find(detail.getSupportFragmentManager()).getRightAdapter().getItems();
            for (StockFund member : members) {
                // the fund answer's rise is the ratio that the quote's price and last close give
                assertEquals(member.code, (member.price - member.lastClose) / member.lastClose, member.riseRate, 1e-3);
            }
        }
    }

    /** In the day session the futures' tick list pages back from its 77 day ticks into its trade day's night
     * session (21:00 to 23:00 the evening before, 13:00 to 15:00 GMT of the day before) and keeps those ticks. */
    @Test
    public void futuresDayTicksPageBackIntoTheNightSession() throws Exception {
        try (StandIn standIn = StandIn.start(); AutoCloseable day = StandIn.clockAt("2026-12-11T10:30:00")) {
            List<Tick> shown = pageFuturesTicks(50, 100);
            assertEquals("2026-12-10 14:38:00", shown.get(99).time);
        }
    }

    /** The block's detail, rebuilt by the system (a rotation), lists the block's members again. */
    @Test
    public void blockDetailListsItsMembersAfterTheScreenIsRebuilt() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LauncherActivityTest.launchWithStoredLogin();
            BaseStock bank = new BaseStock(999, "1002");
            bank.blockId = 1002;
            Activity list = Robolectric.buildActivity(Activity.class).setup().get();
            StockDetailActivity.startWithSingleStock(list, bank);
            shadowOf(Looper.getMainLooper()).idle();
            ActivityController<StockDetailActivity> controller =
                    Robolectric.buildActivity(StockDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup();
            shadowOf(Looper.getMainLooper()).idle();
            controller.recreate();
            FragmentActivity detail = controller.get();
            LoginActivityTest.waitFor(() -> find(detail.getSupportFragmentManager()) != null
                    && !find(detail.getSupportFragmentManager()).getRightAdapter().getItems().isEmpty());
        }
    }

    /** Opens rb2601's tick page as the detail screen makes it, loads a first page of firstPage ticks, then
     * pages back once and waits for total ticks. */
    private static List<Tick> pageFuturesTicks(int firstPage, int total) throws Exception {
        LauncherActivityTest.launchWithStoredLogin();
        BaseStock rb = new BaseStock(3000, "rb2601");
        Activity detail = open(rb);
        FrameLayout box = new FrameLayout(detail);
        detail.addContentView(box, new ViewGroup.LayoutParams(100, 100));
        TickDataWrap page = new PanelFactory().create(detail, box, rb, 0);
        RecyclerView list = page.createView().findViewById(R.id.recycle_view_id);
        List<Tick> shown = ((TickAdapter) list.getAdapter()).getTicks();
        page.setTickLimit(firstPage);
        page.requestTicks();
        LoginActivityTest.waitFor(() -> shown.size() == firstPage);
        page.requestMoreTicks(shown.get(firstPage - 1));
        LoginActivityTest.waitFor(() -> shown.size() == total);
        return shown;
    }

    private static BlockStockFragment find(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            BlockStockFragment found = fragment instanceof BlockStockFragment ? (BlockStockFragment) fragment
                    : fragment.isAdded() ? find(fragment.getChildFragmentManager()) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the detail screen as a stock list does. */
    static Activity open(BaseStock stock) {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        StockDetailActivity.startWithSingleStock(list, stock);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(list).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(StockDetailActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    /** The texts of every view with this id (the header and the handicap panel share the ids). */
    private static List<String> texts(View view, int id) {
        List<String> out = new ArrayList<>();
        if (view.getId() == id && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return out;
    }
}
