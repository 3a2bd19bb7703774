/*
 * Exercises the stock detail screen's chart for one stock against a StandIn server: K-line
 * periods, the five-day and time-share views, the landscape screen, and the indicator grid with
 * its rights and parameters. Most tests launch with a stored login, open the detail screen through
 * StockDetailTest, and click a period or indicator. They then poll with LoginActivityTest.waitFor
 * until the chart's data or drawn texts reach the expected state. Helpers find views by walking
 * the view tree and the chart-element tree. standInBars asks the quote server directly, so an
 * expected count can be compared with what the chart holds.
 */
package dz.astock.shiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyvivio.app.MainActivity;
import com.cyvivio.app.MainService;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.index.cache.IndexCacheUtils;
import com.cyvivio.app.main.index.activity.IndexParamModifyActivity;
import com.cyvivio.app.main.index.activity.IndexSettingActivity;
import com.cyvivio.app.main.index.entity.IndexCacheData;
import com.cyvivio.app.main.market.activity.StockDetailLandscapeActivity;
import com.cyvivio.app.main.market.chart.entity.ChartDataSet;
import com.cyvivio.app.main.market.chart.entity.ChartSeriesData;
import com.cyvivio.app.main.market.chart.widget.ChartViewItem;
import com.cyvivio.app.main.market.chart.widget.KlineChartViewItem;
import com.cyvivio.app.main.market.chart.widget.SimpleQuotationChartView;
import com.cyvivio.app.main.market.chart.widget.SubChartViewItem;
import com.cyvivio.app.main.market.chart.widget.TrendChartViewItem;
import com.cyvivio.app.main.market.chart.widget.layer.BrokenLineRenderer;
import com.cyvivio.app.main.market.chart.widget.layer.CandleSeries;
import com.cyvivio.app.main.market.chart.widget.layer.ChartElement;
import com.cyvivio.app.main.market.chart.widget.layer.IndicatorChart;
import com.cyvivio.app.main.market.chart.widget.layer.TurnoverBarElement;
import com.cyvivio.app.main.market.quotation.entity.Symbol;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;

/** The K-line chart and its indicators on the stock detail screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {

    @Test
    public void weekKlineDrawsEveryBarTheStandInReturns() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LauncherActivityTest.launchWithStoredLogin();
            View root = StockDetailTest.open(new BaseStock(1, "600519")).getWindow().getDecorView();
            SimpleQuotationChartView chart = root.findViewById(R.id.chart_view_id);
            root.findViewById(R.id.chart_week_k).performClick();
            // The expected count comes from asking the quote server directly with the same market,
            // code and type, so the test follows whatever the server returns rather than a fixed
            // number.
            int expected = standInBars(standIn, 1, "600519", 11);
            KlineChartViewItem kline = (KlineChartViewItem) chart.getMainChartView();
            // waitFor polls until the candle series holds exactly as many bars as the server
            // answer gave.
            LoginActivityTest.waitFor(() -> kline.getCandleLine().getData().size() == expected);
            // This is checked after the wait, so a count of 0 or 1 fails even though the sizes
            // matched.
            assertTrue(expected > 1);
            // laid out at the height that the chart sets itself
            shadowOf(Looper.getMainLooper()).idle();
            // A positive height shows that the chart was laid out once the looper went idle.
            assertTrue("chart height " + chart.getHeight(), chart.getHeight() > 0);
            assertEquals(chart.getLayoutParams().height, chart.getHeight());
        }
    }

    /**
     * Legacy graphics mode makes ShadowCanvas record each drawn text, which is how the axis labels
     * are read below.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void fiveDayLabelsAreFiveDifferentDays() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LauncherActivityTest.launchWithStoredLogin();
            View root = StockDetailTest.open(new BaseStock(1, "600519")).getWindow().getDecorView();
            SimpleQuotationChartView chart = root.findViewById(R.id.chart_view_id);
            root.findViewById(R.id.chart_five_day).performClick();
            ChartViewItem trend = chart.getMainChartView();
            Set<String> days = new TreeSet<>();
            LoginActivityTest.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idle();
                // the axis labels as the chart draws them: "M-d HH:mm"
                Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, trend.getWidth()), Math.max(1, trend.getHeight()), Bitmap.Config.ARGB_8888));
                // Each poll draws onto a new canvas, so the text history holds only the current
                // frame.
                trend.draw(canvas);
                ShadowCanvas drawn = shadowOf(canvas);
                // Clearing keeps only the latest poll's days, so labels from an earlier draw do
                // not count.
                days.clear();
                for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
                    String text = drawn.getDrawnTextEvent(i).text;
                    // Only texts shaped like "M-d HH:mm" count, and the part before the space is
                    // kept. A TreeSet then folds repeated days into one.
                    if (text.matches("\\d+-\\d+ \\d+:\\d+")) days.add(text.split(" ")[0]);
                }
                return !days.isEmpty();
            });
            // The found set is the assertion message, so a failure shows which days were drawn.
            assertEquals(days.toString(), 5, days.size());
        }
    }

    @Test
    public void dayKlineFillsItsWindowAndTheVolumePanelDrawsTheSameBars() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LauncherActivityTest.launchWithStoredLogin();
            View root = StockDetailTest.open(new BaseStock(1, "600519")).getWindow().getDecorView();
            SimpleQuotationChartView chart = root.findViewById(R.id.chart_view_id);
            root.findViewById(R.id.chart_day_k).performClick();
            CandleSeries candles = ((KlineChartViewItem) chart.getMainChartView()).getCandleLine();
            // the app asks for 360 bars and gets them all
            LoginActivityTest.waitFor(() -> candles.getData().size() == 360);
            // The VOLUME text marks that the volume panel has drawn, so its bar layers are in
            // place before they are inspected.
            LoginActivityTest.waitFor(() -> DetailPagesTest.texts(chart).stream().anyMatch(t -> t.contains("VOLUME")));
            shadowOf(Looper.getMainLooper()).idle();
            // a full window: it starts after the first bar and reaches the last
            int start = candles.getStartIndex(), shown = Math.min(candles.getVisibleCount(), 360 - start);
            // start > 0 means the window does not begin at the first bar, and start + shown == 360
            // means it ends at the last.
            assertTrue("window from " + start, start > 0 && start + shown == 360);
            List<TurnoverBarElement<?>> bars = new ArrayList<>();
            // Only panels whose texts mention VOLUME are searched, so bar layers of other sub
            // charts are not collected.
            for (SubChartViewItem panel : panels(chart)) {
                if (DetailPagesTest.texts(panel).stream().anyMatch(t -> t.contains("VOLUME"))) {
                    visibleBars(panel.getChartViewImp().getChildren(), bars);
                }
            }
            assertFalse(bars.isEmpty());
            // Every visible volume bar layer must start at the candles' start index and draw the
            // same count, so the two panels line up bar for bar.
            for (TurnoverBarElement<?> volume : bars) {
                assertEquals(start, volume.getOffset());
                assertEquals(shown, volume.getDrawCount());
            }
        }
    }

    /** A quote pushed on the time-share sets its axes: the price axis reaches a price above the day's. */
    @Test
    public void pushedPriceRaisesTheTimeSharePriceAxis() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LauncherActivityTest.launchWithStoredLogin();
            View root = StockDetailTest.open(new BaseStock(1, "600519")).getWindow().getDecorView();
            SimpleQuotationChartView chart = root.findViewById(R.id.chart_view_id);
            root.findViewById(R.id.chart_one_day).performClick();
            // The main view must be the time-share item and have a label provider before the push,
            // or the formatLeftLabel call below has nothing to ask.
            LoginActivityTest.waitFor(() -> chart.getMainChartView() instanceof TrendChartViewItem
                    && chart.getMainChartView().getCoordinates().getLabelProvider() != null);
            Symbol push = new Symbol();
            push.market = 1;
            push.code = "600519";
            push.serverTime = "2026-12-11 07:00:00";
            // A price of 5000 is the value the price axis must reach.
            push.price = 5000;
            // Calling loadPriceForSymbol directly takes the place of a quote arriving from the
            // server.
            chart.loadPriceForSymbol(push);
            // The label for these arguments is read as the top of the price axis. Commas are
            // removed before parsing, so "5,012.00" reads as 5012.0.
            String top = chart.getMainChartView().getCoordinates().getLabelProvider().formatLeftLabel(null, 0, 0, 0, 3);
            assertTrue(top, Double.parseDouble(top.replace(",", "")) >= 5000);
        }
    }

    /** The period buttons check only the chart shown, whichever was checked before. */
    @Test
    public void theCheckedPeriodIsTheChartShown() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LauncherActivityTest.launchWithStoredLogin();
            View root = StockDetailTest.open(new BaseStock(1, "600519")).getWindow().getDecorView();
            // Five-day is clicked before day K, so the checks below show that the later click
            // clears the earlier one.
            for (int id : new int[]{R.id.chart_five_day, R.id.chart_day_k}) {
                // past the buttons' double-tap guard (half a second of the real clock)
                Thread.sleep(600);
                root.findViewById(id).performClick();
            }
            assertTrue(((RadioButton) root.findViewById(R.id.chart_day_k)).isChecked());
            assertFalse(((RadioButton) root.findViewById(R.id.chart_five_day)).isChecked());
        }
    }

    @Test
    public void landscapeChartShowsItsCandles() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LauncherActivityTest.launchWithStoredLogin();
            Activity detail = StockDetailTest.open(new BaseStock(1, "600519"));
            detail.findViewById(R.id.chart_landscape_id).performClick();
            // The landscape button only records the intent, and the landscape activity is built
            // from it here.
            Intent next = shadowOf(detail).getNextStartedActivity();
            Activity landscape = Robolectric.buildActivity(StockDetailLandscapeActivity.class, next).setup().get();
            SimpleQuotationChartView chart = landscape.findViewById(R.id.chart_view_id);
            KlineChartViewItem kline = (KlineChartViewItem) chart.getMainChartView();
            // More than one candle shows that K-line data arrived on the landscape chart.
            LoginActivityTest.waitFor(() -> kline.getCandleLine().getData().size() > 1);
            shadowOf(Looper.getMainLooper()).idle();
            // getGlobalVisibleRect is true only if some part of the K-line view lies inside the
            // visible window.
            assertTrue("candles on screen", kline.getGlobalVisibleRect(new Rect()));
        }
    }

    /** A landscape chart opened without price adjustment shows the "none" choice checked. */
    @Test
    public void landscapeChartChecksTheWeightItOpensWith() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LauncherActivityTest.launchWithStoredLogin();
            Activity detail = StockDetailTest.open(new BaseStock(1, "600519"));
            detail.findViewById(R.id.chart_landscape_id).performClick();
            // The weight extra is set to 0 on the recorded intent; the test expects 0 to check the
            // "none" choice.
            Intent next = shadowOf(detail).getNextStartedActivity().putExtra("weight", 0);
            Activity landscape = Robolectric.buildActivity(StockDetailLandscapeActivity.class, next).setup().get();
            assertTrue(((RadioButton) landscape.findViewById(R.id.item_weight_none_id)).isChecked());
        }
    }

    @Test
    public void checkingAnIndicatorDrawsItsLinesUnderTheKline() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LauncherActivityTest.launchWithStoredLogin();
            View root = StockDetailTest.open(new BaseStock(1, "600519")).getWindow().getDecorView();
            SimpleQuotationChartView chart = root.findViewById(R.id.chart_view_id);
            root.findViewById(R.id.chart_day_k).performClick();
            // The VOLUME text marks that the day K-line has loaded, so the absence of KDJ text
            // checked next is checked on a loaded chart.
            LoginActivityTest.waitFor(() -> DetailPagesTest.texts(chart).stream().anyMatch(t -> t.contains("VOLUME")));
            // Before the click no drawn text has "K:", so the later match can only come from the
            // new KDJ panel.
            assertFalse(DetailPagesTest.texts(chart).stream().anyMatch(t -> t.contains("K:")));
            indicatorBox(root, "KDJ").performClick();
            // The pattern needs "K:", "D:" and "J:" each followed by a number, possibly negative
            // or decimal, within one text, for example "K:12.3 D:45.6 J:-7.8".
            LoginActivityTest.waitFor(() -> DetailPagesTest.texts(chart).stream().anyMatch(t -> t.matches(".*K:[-\\d.]+.*D:[-\\d.]+.*J:[-\\d.]+.*")));
        }
    }

    @Test
    public void gatedIndicatorNeedsTheRight() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LauncherActivityTest.launchWithStoredLogin();
            View root = StockDetailTest.open(new BaseStock(1, "600519")).getWindow().getDecorView();
            SimpleQuotationChartView chart = root.findViewById(R.id.chart_view_id);
            // The indicator id is matched exactly as it stands in the grid boxes' tags.
            CheckBox gated = indicatorBox(root, "庄家抬轿");
            gated.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Without the right, the click leaves the box unchecked and the chart's indicator list
            // unchanged.
            assertFalse(gated.isChecked());
            assertFalse(chart.getSkillListOnly().contains("庄家抬轿"));

            // grantRight gives the demo user the right named by its second argument. The user then
            // logs in again, and a fresh detail screen is opened.
            standIn.server.grantRight("demo", "zjtj");
            LoginActivityTest.waitFor(LoginActivityTest.login("demo", "demo123")::isFinishing);
            View again = StockDetailTest.open(new BaseStock(1, "600519")).getWindow().getDecorView();
            SimpleQuotationChartView allowed = again.findViewById(R.id.chart_view_id);
            CheckBox box = indicatorBox(again, "庄家抬轿");
            box.performClick();
            // The indicator can appear after the click, so the test polls for it before checking
            // the box.
            LoginActivityTest.waitFor(() -> allowed.getSkillListOnly().contains("庄家抬轿"));
            assertTrue(box.isChecked());
        }
    }

    @Test
    public void changedIndicatorParameterIsKeptAndUsed() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LauncherActivityTest.launchWithStoredLogin();
            Application app = RuntimeEnvironment.getApplication();
            MainService service = Robolectric.buildService(MainService.class).create().get();
            // Binding to MainService under Robolectric yields the binder of the service built
            // here.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class), service.onBind(null));
            // the main screen loads the indicator file; it is destroyed so that no later launcher finds it running
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            try {
                // The main screen's indicator load counts as done once IndexCacheUtils can find
                // KDJ.
                LoginActivityTest.waitFor(() -> IndexCacheUtils.findEntity("KDJ") != null);
                Activity detail = StockDetailTest.open(new BaseStock(1, "600519"));
                // The title before the change is the baseline whose values must differ at the end.
                String before = kdjTitle(detail);

                IndexParamModifyActivity modify = openKdjSetting(detail);
                // The first row of the modify screen holds the parameter read as period; its text
                // is parsed as an integer.
                ViewGroup firstRow = (ViewGroup) ((ViewGroup) modify.findViewById(R.id.index_modify_layout_id)).getChildAt(0);
                String period = ((TextView) firstRow.findViewById(R.id.index_modify_text_id)).getText().toString();
                // One tap on add must raise the value by one, as the assertion below expects; for
                // example, 9 becomes 10.
                firstRow.findViewById(R.id.index_modify_add_id).performClick();
                modify.findViewById(R.id.index_modify_submit_id).performClick();
                LoginActivityTest.waitFor(modify::isFinishing);

                // Reopening the settings screen shows the stored value, which checks that the
                // change was kept and not only shown.
                ViewGroup row = (ViewGroup) ((ViewGroup) openKdjSetting(detail).findViewById(R.id.index_modify_layout_id)).getChildAt(0);
                assertEquals(String.valueOf(Integer.parseInt(period) + 1), ((TextView) row.findViewById(R.id.index_modify_text_id)).getText().toString());
                // the open chart shows the new parameter in its title, with values computed with it
                String changed = "KDJ(" + (Integer.parseInt(period) + 1) + ",";
                SimpleQuotationChartView chart = detail.findViewById(R.id.chart_view_id);
                LoginActivityTest.waitFor(() -> DetailPagesTest.texts(chart).stream().anyMatch(t -> t.startsWith(changed)));
                String after = DetailPagesTest.texts(chart).stream().filter(t -> t.startsWith(changed)).findFirst().get();
                // values keeps the title only from "K:" on, so only the computed numbers are
                // compared and not the parameters.
                assertNotEquals(values(before), values(after));
            } finally {
                // The main screen is paused, stopped and destroyed in finally, so this runs even
                // when an assertion fails.
                main.pause().stop().destroy();
            }
        }
    }

    /** A line of 庄家抬轿, as one of 风警线, is drawn in candle mode. */
    @Test
    public void zjtjLineDrawsInCandleMode() {
        ChartViewItem item = new ChartViewItem(RuntimeEnvironment.getApplication());
        // drawConfig and labelItems are private fields, read with ReflectionHelpers.
        IndicatorChart indicator = ReflectionHelpers.getField(item, "drawConfig");
        ChartSeriesData line = new ChartSeriesData();
        // A single series of type "0", with one row of three values, is the data behind the
        // renderer at index 0 that the assertion reads.
        line.type = "0";
        ChartDataSet data = new ChartDataSet();
        data.series = Collections.singletonList(line);
        data.dataGrid = new double[][]{{1, 2, 3}};
        // The same data goes through setData under each name, and each must leave the first
        // renderer in candle mode.
        for (String name : new String[]{"庄家抬轿", "风警线"}) {
            indicator.setData(data, name);
            SparseArray<BrokenLineRenderer> labels = ReflectionHelpers.getField(indicator, "labelItems");
            assertTrue(name, ReflectionHelpers.<Boolean>getField(labels.get(0), "candleMode"));
        }
    }

    /** Opens the KDJ row of the indicator settings screen, from the settings cell under the detail screen's chart. */
    private static IndexParamModifyActivity openKdjSetting(Activity detail) {
        ViewGroup grid = detail.findViewById(R.id.index_grid_layout_id);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // The settings cell is the grid's TextView whose text equals the index_setting string;
            // clicking it records the intent read below.
            if (cell instanceof TextView && detail.getString(R.string.index_setting).equals(((TextView) cell).getText().toString())) {
                cell.performClick();
            }
        }
        IndexSettingActivity setting = Robolectric.buildActivity(IndexSettingActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView list = setting.findViewById(R.id.index_main_list_view_id);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items are IndexCacheData. The KDJ row's view is built through getView
            // and its title clicked, as a user tap would do.
            if ("KDJ".equals(((IndexCacheData) list.getAdapter().getItem(i)).id)) {
                View item = list.getAdapter().getView(i, null, list);
                item.findViewById(R.id.title_id).performClick();
            }
        }
        // The intent goes through AppStart.delivered so its extras are parceled, as the system
        // would deliver them, before the modify screen reads them.
        return Robolectric.buildActivity(IndexParamModifyActivity.class, AppStart.delivered(shadowOf(setting).getNextStartedActivity())).setup().get();
    }

    /** The KDJ sub chart's title (its lines' values at the last bar) on the day K-line of a detail screen. */
    private static String kdjTitle(Activity detail) throws InterruptedException {
        View root = detail.getWindow().getDecorView();
        SimpleQuotationChartView chart = root.findViewById(R.id.chart_view_id);
        root.findViewById(R.id.chart_day_k).performClick();
        LoginActivityTest.waitFor(() -> DetailPagesTest.texts(chart).stream().anyMatch(t -> t.contains("VOLUME")));
        // KDJ is clicked only if the chart does not already list it, since clicking a checked box
        // unchecks it.
        if (!chart.getSkillListOnly().contains("KDJ")) {
            indicatorBox(root, "KDJ").performClick();
        }
        String kdj = ".*K:[-\\d.]+.*D:[-\\d.]+.*J:[-\\d.]+.*";
        LoginActivityTest.waitFor(() -> DetailPagesTest.texts(chart).stream().anyMatch(t -> t.matches(kdj)));
        // The first drawn text matching the pattern is returned. The wait above ensures one
        // exists, so get() has a value.
        return DetailPagesTest.texts(chart).stream().filter(t -> t.matches(kdj)).findFirst().get();
    }

    private static String values(String kdjTitle) {
        // The title is cut at the first "K:", so "KDJ(9,3,3) K:1 D:2 J:3" gives "K:1 D:2 J:3". The
        // "K" of "KDJ(" is followed by "D", so it is not matched.
        return kdjTitle.substring(kdjTitle.indexOf("K:"));
    }

    /** The box of the indicator grid under the chart that stands for this indicator id. */
    private static CheckBox indicatorBox(View root, String id) {
        ViewGroup grid = root.findViewById(R.id.index_grid_layout_id);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Boxes are matched by the IndexCacheData in their tag, not by visible text. An id
            // with no box fails with an AssertionError.
            Object tag = grid.getChildAt(i).getTag();
            if (tag instanceof IndexCacheData && id.equals(((IndexCacheData) tag).id)) {
                return (CheckBox) grid.getChildAt(i);
            }
        }
        throw new AssertionError("no box for " + id);
    }

    /** The indicator panels under the chart. */
    private static List<SubChartViewItem> panels(View view) {
        List<SubChartViewItem> out = new ArrayList<>();
        // A view is added before its children, so panels come out in depth-first order.
        if (view instanceof SubChartViewItem) out.add((SubChartViewItem) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(panels(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** The visible bar layers among these chart elements and theirs. */
    private static void visibleBars(List<ChartElement> elements, List<TurnoverBarElement<?>> out) {
        for (ChartElement element : elements) {
            // The walk goes into every element's children, visible or not, so a visible bar layer
            // under a hidden parent is still collected.
            if (element instanceof TurnoverBarElement && element.isVisible()) out.add((TurnoverBarElement<?>) element);
            visibleBars(element.getChildren(), out);
        }
    }

    /** The bars that the stand-in's quote server answers for a K-line request of this type. */
    private static int standInBars(StandIn standIn, int market, String code, int klineType) throws Exception {
        // The count of 360 matches the number of bars the day K-line test waits for.
        JSONObject data = new JSONObject().put("market", market).put("code", code).put("klinetype", klineType).put("count", 360);
        JSONObject request = new JSONObject().put("reqtype", 150).put("reqid", 1).put("data", data);
        // The request goes to the root path of the quote server's HTTP port.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + standIn.server.httpPort() + "/").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The "\A" delimiter makes next() return the whole body as one token.
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            // One is taken off the length of the kline array, so an array of 53 entries gives 52.
            return new JSONObject(in.next()).getJSONObject("data").getJSONArray("kline").length() - 1;
        }
    }
}
