/*
 * Robolectric tests that drive the Hong Kong and remaining list screens against a server that
 * StandIn starts, each test logging in with LiveTest.logIn first. Each test opens an activity,
 * uses waitFor to wait while asynchronous loads fill adapters or views, then checks contents,
 * order and navigation. The helper open runs the app's own start call from a plain activity and
 * builds the target from the intent that call recorded, so extras are exactly what the app puts
 * in. The helpers codes, falling and texts read adapters and view trees, while find and findView
 * search fragment and view hierarchies depth-first. Every test holds the server in
 * try-with-resources, so it closes even when an assertion fails.
 */
package dz.astock.shiji;

import static dz.astock.shiji.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyvivio.app.base.list.MarketStockQuoteFragment;
import com.cyvivio.app.base.list.RankingFragment;
import com.cyvivio.app.base.recycler.BaseListAdapter;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.hshk.fragment.HshkPagerFragment;
import com.cyvivio.app.hshk.fragment.HshkStockListFragment;
import com.cyvivio.app.main.market.activity.MoreIndexStocksActivity;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.activity.RankingListActivity;
import com.cyvivio.app.main.market.activity.RelativeFuturesSymbolListActivity;
import com.cyvivio.app.main.market.activity.SymbolListActivity;
import com.cyvivio.app.main.market.hkstock.hkhs.activity.HSHKStockActivity;
import com.cyvivio.app.main.market.hkstock.hkoption.activity.HKOptionActivity;
import com.cyvivio.app.main.market.hkstock.hkoption.widget.OptionTableView;
import com.cyvivio.app.main.market.hkstock.hkoption.widget.StrikePriceTableView;
import com.cyvivio.app.main.market.hkstock.teletext.activity.TeletextActivity;
import com.cyvivio.app.main.market.hkstock.warrant.activity.WarrantActivity;
import com.cyvivio.app.main.market.quotation.MarketIndexStocks;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.user.bean.UrlConfigBean;
import com.cyvivio.app.teletext.BasicQuotationFragment;
import com.cyvivio.app.teletext.BrokerQueueFragment;
import com.cyvivio.app.warrant.ui.WarrantListFragment;
import com.cyvivio.app.widget.quote.SingleColumnAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.util.AccountManager;
import app.util.OptionalStockUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;

/** The Hong Kong screens and the remaining lists against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HKFeaturesTest {

    @Test
    public void warrantFilterNarrowsTheListToTheChosenTypeAndIssuer() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LiveTest.logIn();
            // open passes a plain activity to WarrantActivity.start and builds the activity that
            // call started, so the screen gets the extras the app itself sets.
            WarrantActivity activity = open(c -> WarrantActivity.start(c,
                    new BaseStock(2002, "00700")), WarrantActivity.class);
            WarrantListFragment list = (WarrantListFragment) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.warrant_layout_id);
            // all seven warrants and bull/bear contracts on the stock
            waitFor(() -> list.getLeftAdapter().getCount() == 7);
            // Clicking the type control opens the dropdown that pick then lays out and taps; the
            // list is expected to shrink from seven rows to the two bull codes, in that order.
            activity.findViewById(R.id.type_id).performClick();
            pick(activity, activity.getString(R.string.warrant_type_bull));
            waitFor(() -> codes(list.getLeftAdapter(), w -> w.code).equals(Arrays.asList("57001", "57002")));
            // The issuer choice is expected to apply on top of the bull type, leaving only one of
            // the two codes.
            activity.findViewById(R.id.publisher_id).performClick();
            pick(activity, "UBS");
            waitFor(() -> codes(list.getLeftAdapter(), w -> w.code).equals(Arrays.asList("57002")));
        }
    }

    @Test
    public void warrantRankingListsTheMarketsWarrantsAndSwitchesToBullBear() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LiveTest.logIn();
            RankingListActivity activity = Robolectric.buildActivity(RankingListActivity.class).setup().get();
            ((RadioButton) activity.findViewById(R.id.warrant_rb_volume_id)).setChecked(true);
            // Running pending main-looper work lets anything posted by the check, such as a
            // fragment transaction, finish before the fragment is looked up by its tag.
            shadowOf(Looper.getMainLooper()).idle();
            RankingFragment warrants = (RankingFragment) activity.getSupportFragmentManager().findFragmentByTag("Warrant");
            // the stand-in's warrants (market 2003), by volume, highest first
            waitFor(() -> warrants.getLeftAdapter().getCount() == 5);
            // falling only fails when a row's value exceeds the one before it, so equal volumes in
            // neighbouring rows still pass.
            assertTrue("by volume", falling(warrants.getLeftAdapter(), s -> s.volume));
            ((RadioButton) activity.findViewById(R.id.bull_bear_rb_rise_id)).setChecked(true);
            // Checking the first row's market as well as the count makes the wait end only on rows
            // from the new ranking.
            waitFor(() -> warrants.getLeftAdapter().getCount() == 4 && warrants.getLeftAdapter().getItem(0).market == 2004);
        }
    }

    @Test
    public void stockConnectListShowsItsSymbolsByChange() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LiveTest.logIn();
            HSHKStockActivity activity = Robolectric.buildActivity(HSHKStockActivity.class).setup().get();
            ViewPager pager = activity.findViewById(R.id.view_pager_id);
            // instantiateItem makes the pager create page 1's fragment directly; the idle then
            // lets its child fragments attach so find can reach the stock list inside it.
            HshkPagerFragment page = (HshkPagerFragment) pager.getAdapter().instantiateItem(pager, 1);
            shadowOf(Looper.getMainLooper()).idle();
            // find descends into child fragment managers, so the list is found even when the page
            // nests it a level deeper.
            HshkStockListFragment list = find(page.getChildFragmentManager(), HshkStockListFragment.class);
            waitFor(() -> list.getLeftAdapter().getCount() == 4);
            // the southbound list through Shanghai: the stand-in's HK stocks of that list
            assertEquals(new HashSet<>(Arrays.asList("00700", "00388", "00005", "09988")),
                    new HashSet<>(codes(list.getLeftAdapter(), s -> s.code)));
            // Change is relative to the last close, e.g. price 11 with lastClose 10 gives (11 -
            // 10) / 10 = 0.1; no row may be higher than the row above it.
            assertTrue("by change, highest first", falling(list.getLeftAdapter(), s -> (s.price - s.lastClose) / s.lastClose));
            // the fund flow page: each southbound quota's net flow and what is left of it
            View flow = activity.findViewById(R.id.hshk_fund_flow_chart_id).getRootView();
            for (int id : new int[]{R.id.hshk_left_fund_flow_value_id, R.id.hshk_left_fund_flow_left_value_id,
                    R.id.hshk_right_fund_flow_value_id, R.id.hshk_right_fund_flow_left_value_id}) {
                TextView value = flow.findViewById(id);
                // The pattern accepts an optional sign, then digits and dots, then any non-digit
                // suffix, e.g. a unit after "-3.2", so the wait ends only when a number is shown.
                waitFor(() -> value.getText().toString().matches("[+-]?[0-9.]+\\D*"));
            }
        }
    }

    @Test
    public void teletextShowsTheBrokerQueueAndTheStockConnectButtonWhenTheLevel2RightHolds() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LiveTest.logIn();
            // The current server's type is switched to 1 for this test and restored in finally, so
            // later tests in the same process see the original value.
            UrlConfigBean.Server server = AccountManager.getCurrentServer(RuntimeEnvironment.getApplication());
            int type = server.getType();
            server.setType(1);
            try {
                List<BaseStock> stocks = new ArrayList<>();
                stocks.add(new BaseStock(2002, "00001"));
                TeletextActivity activity = open(c -> TeletextActivity.start(c,
                        stocks, 0), TeletextActivity.class);
                // The broker queue fragment may not exist yet when setup returns, so the test
                // waits for it before reading its view.
                waitFor(() -> find(activity.getSupportFragmentManager(), BrokerQueueFragment.class) != null);
                View broker = find(activity.getSupportFragmentManager(), BrokerQueueFragment.class).getView();
                // the last trade day's buyers, one level a price from the highest, and its sellers from the lowest
                waitFor(() -> texts(broker.findViewById(R.id.buy_broker_container_id)).size() == 6);
                assertEquals(Arrays.asList("券商乙", "-1s", "券商丙", "-2s", "券商丙", "-3s"),
                        texts(broker.findViewById(R.id.buy_broker_container_id)));
                assertEquals(Arrays.asList("券商丁", "+1s", "券商丙", "+2s"),
                        texts(broker.findViewById(R.id.sell_broker_container_id)));
                // the basic quotation beside it: the stock's board lot
                View basic = find(activity.getSupportFragmentManager(), BasicQuotationFragment.class).getView();
                waitFor(() -> ((TextView) basic.findViewById(R.id.each_hand_stocks_id)).getText().toString().contains("500"));
                // 00001 is on the southbound Stock Connect list through Shenzhen: its button opens the lists
                waitFor(() -> activity.findViewById(R.id.hshk_id).getVisibility() == View.VISIBLE);
                activity.findViewById(R.id.hshk_id).performClick();
                // getNextStartedActivity pops the intent that the click recorded, which must name
                // the Stock Connect list screen.
                assertEquals(HSHKStockActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            } finally {
                server.setType(type);
            }
        }
    }

    @Test
    public void symbolListOfGivenStocksResortsLocallyOnAColumnTap() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LiveTest.logIn();
            List<SimpleStock> stocks = Arrays.asList(new SimpleStock(1, "600036"), new SimpleStock(1, "600519"),
                    new SimpleStock(1001, "000858"));
            // The stocks are passed in one order, but the wait below expects another, so the
            // screen orders them by code before any column is chosen.
            SymbolListActivity activity = open(c -> SymbolListActivity.launchForStocks(c, stocks, "list"), SymbolListActivity.class);
            shadowOf(Looper.getMainLooper()).idle();
            RankingFragment fragment = (RankingFragment) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.empty_root_layout_id);
            // by code until a column is chosen
            waitFor(() -> codes(fragment.getLeftAdapter(), s -> s.code).equals(Arrays.asList("000858", "600036", "600519")));
            // findText only matches a shown TextView whose whole text equals the label.
            MarketListsTest.findText(fragment.getView(), "Price").performClick();
            // One tap on the Price column reorders the same three rows the list already holds.
            waitFor(() -> codes(fragment.getLeftAdapter(), s -> s.code).equals(Arrays.asList("600519", "000858", "600036")));
        }
    }

    @Test
    public void indexConstituentListResortsThroughTheServerOnAColumnTap() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LiveTest.logIn();
            SymbolListActivity activity = open(c -> SymbolListActivity.launchForStockType(c, MarketIndexStocks.CSI_300_SH,
                    "沪深300", 6), SymbolListActivity.class);
            shadowOf(Looper.getMainLooper()).idle();
            RankingFragment fragment = (RankingFragment) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.empty_root_layout_id);
            waitFor(() -> fragment.getLeftAdapter().getCount() == 6);
            // the stand-in's constituents of the index
            assertEquals(new HashSet<>(Arrays.asList("600519", "601318", "600036", "000001", "000858", "300750")),
                    new HashSet<>(codes(fragment.getLeftAdapter(), s -> s.code)));
            MarketListsTest.findText(fragment.getView(), "Price").performClick();
            // The count is checked together with the order, so the wait ends only once a full page
            // of reloaded rows comes back sorted by price.
            waitFor(() -> fragment.getLeftAdapter().getCount() == 6 && falling(fragment.getLeftAdapter(), s -> s.price));
        }
    }

    @Test
    public void hkOptionShowsTheMonthsCallsAndPutsByStrike() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LiveTest.logIn();
            HKOptionActivity activity = open(c -> HKOptionActivity.start(c, new BaseStock(2002, "00700")),
                    HKOptionActivity.class);
            StrikePriceTableView strikes = activity.findViewById(R.id.strike_price_layout_id);
            OptionTableView calls = activity.findViewById(R.id.left_bottom_table_layout_id);
            OptionTableView puts = activity.findViewById(R.id.right_bottom_table_layout_id);
            // The strike, call and put tables fill independently, so the test waits on all three
            // counts before it reads any row.
            waitFor(() -> strikes.getCount() == 5 && calls.getCount() == 5 && puts.getCount() == 5);
            // Row i of each table is one strike: the strike text parses to the call's strike, the
            // put has the same strike, and strikes rise strictly from row to row.
            for (int i = 0; i < 5; i++) {
                assertEquals(6, calls.getItem(i).instrumentCode);
                assertEquals(7, puts.getItem(i).instrumentCode);
                assertEquals(calls.getItem(i).strikePrice, Double.parseDouble(strikes.getItem(i)), 1e-9);
                assertEquals(calls.getItem(i).strikePrice, puts.getItem(i).strikePrice, 1e-9);
                assertTrue("by strike", i == 0 || calls.getItem(i - 1).strikePrice < calls.getItem(i).strikePrice);
            }
            // one row reads calls, strike, puts side by side, and the three scroll up and down as one
            View row = (View) strikes.getParent();
            // The strike column's parent is the row inside the vertical scroll view, and both
            // option tables sit three levels under that same row, so one vertical scroll moves all
            // three.
            assertEquals(activity.findViewById(R.id.strike_price_scroll_layout_id), row.getParent());
            assertEquals(row, calls.getParent().getParent().getParent());
            assertEquals(row, puts.getParent().getParent().getParent());
            // xy gives window coordinates, so equal y values and rising x values show calls,
            // strikes and puts side by side in one row.
            int[] call = xy(calls), strike = xy(strikes), put = xy(puts);
            assertTrue(call[1] == strike[1] && strike[1] == put[1] && call[0] < strike[0] && strike[0] < put[0]);
            // a sideways scroll of the puts moves their titles along and the calls' side back from its end
            View leftScroll = activity.findViewById(R.id.left_bottom_hor_scroll_layout_id);
            // leftEnd is the calls' starting horizontal offset, which must be positive; w is one
            // column's width.
            int leftEnd = leftScroll.getScrollX(), w = puts.getItemWidth();
            assertTrue(leftEnd > 0);
            activity.findViewById(R.id.right_bottom_hor_scroll_layout_id).scrollTo(w, 0);
            // Scrolling the puts right by one column moves the calls back by the same amount, e.g.
            // leftEnd 400 and w 100 leave the calls at 300.
            assertEquals(leftEnd - w, leftScroll.getScrollX());
            ViewGroup putTitles = activity.findViewById(R.id.right_top_layout_id),
                    callTitles = activity.findViewById(R.id.left_top_layout_id);
            // Title i must sit i column widths to the right of its table's left edge, which holds
            // only if the title children are in column order.
            for (int i = 0; i < putTitles.getChildCount(); i++) {
                assertEquals(xy(puts)[0] + i * w, xy(putTitles.getChildAt(i))[0]);
                assertEquals(xy(calls)[0] + i * w, xy(callTitles.getChildAt(i))[0]);
            }
            // the middle column, the change on both sides, is titled so
            assertEquals("Change", ((TextView) putTitles.getChildAt(4)).getText().toString());
            // a tap on a call row opens that call's detail
            shadowOf(Looper.getMainLooper()).idle();
            // xy(calls) already moves with the scroll, so adding leftEnd brings x back into the
            // visible columns; 1.5 row heights down is the middle of row 1, the row checked below.
            float x = xy(calls)[0] + leftEnd + w / 2f, y = xy(calls)[1] + calls.getItemHeight() * 1.5f;
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                // A down event and then an up event at one point, sent through the decor view,
                // reach the table's own touch handling as a tap.
                activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(StockDetailActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // The detail screen's list is read from OptionalStockUtil.stockListHolder, and its
            // first entry must be the tapped call, row 1.
            assertEquals(calls.getItem(1).code, OptionalStockUtil.stockListHolder.get().get(0).code);
            // a month picked from the month list reloads that month; once the classes are in, its quote's
            // code names the stock's class
            TextView month = activity.findViewById(R.id.spinner_id), group = activity.findViewById(R.id.spinner_index_id);
            // The month and class pickers are used only after the activity's private optionGroups
            // list, read by reflection, is non-empty.
            waitFor(() -> !((List<?>) ReflectionHelpers.getField(activity, "optionGroups")).isEmpty());
            String firstMonthsCall = calls.getItem(0).code;
            // tapPopupItem returns the text of the tapped entry, which the month picker must then
            // show.
            String picked = tapPopupItem(month, 1);
            // The reload shows as a change in the first call's code while the count stays at five.
            waitFor(() -> calls.getCount() == 5 && !firstMonthsCall.equals(calls.getItem(0).code));
            assertEquals("腾讯控股", group.getText().toString());
            assertEquals(picked, month.getText().toString());
            // a class picked from the class list loads that class's chain (香港交易所: strikes 10 apart)
            tapPopupItem(group, 1);
            // Strikes are parsed from their text, so the gap is compared exactly, e.g. 300 and 310
            // give 10.
            waitFor(() -> strikes.getCount() == 5 && Double.parseDouble(strikes.getItem(1))
                    - Double.parseDouble(strikes.getItem(0)) == 10);
            assertEquals("香港交易所", group.getText().toString());
            assertEquals(picked, month.getText().toString());
        }
    }

    @Test
    public void relatedFuturesListShowsTheIndexsFutures() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LiveTest.logIn();
            RelativeFuturesSymbolListActivity activity = open(c -> RelativeFuturesSymbolListActivity.start(c,
                    new SimpleStock(2005, "HSI")), RelativeFuturesSymbolListActivity.class);
            shadowOf(Looper.getMainLooper()).idle();
            MarketStockQuoteFragment fragment = (MarketStockQuoteFragment) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.empty_root_layout_id);
            // The wait ends at the first row; the exact count is then asserted, so extra rows fail
            // the test instead of letting the wait time out.
            waitFor(() -> fragment.getLeftAdapter().getCount() > 0);
            assertEquals(1, fragment.getLeftAdapter().getCount());
            assertEquals(2006, fragment.getLeftAdapter().getItem(0).market);
            assertEquals("HSI", fragment.getLeftAdapter().getItem(0).code);
        }
    }

    @Test
    public void moreIndexStocksListsTheIndexsBoardInTheChosenOrder() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LiveTest.logIn();
            // MoreIndexStocksActivity's start is reached through Companion, as a Kotlin companion
            // object's method is from Java.
            MoreIndexStocksActivity activity = open(c -> MoreIndexStocksActivity.Companion.start(c, "上证指数", false,
                    new SimpleStock(0, "000001"), 1), MoreIndexStocksActivity.class);
            // findView returns the first RecyclerView in a depth-first walk of the window's views.
            RecyclerView list = findView(activity.getWindow().getDecorView(), RecyclerView.class);
            // the gainers' "more": the Shanghai A stocks by change %, highest first
            waitFor(() -> list.getAdapter().getItemCount() >= 3);
            List<BaseStock> rows = ((BaseListAdapter<BaseStock, ?>) list.getAdapter()).getItems();
            assertEquals(new HashSet<>(Arrays.asList("600519", "601318", "600036")),
                    rows.stream().map(r -> r.code).collect(Collectors.toSet()));
            // Neighbouring rows may have equal change percentages, because the check uses >=.
            for (int i = 1; i < rows.size(); i++) {
                assertTrue("by change %", rows.get(i - 1).getChangePct() >= rows.get(i).getChangePct());
            }
        }
    }

    /** Runs the app's own start call from a screen and builds the activity that it starts. */
    private static <T extends FragmentActivity> T open(Consumer<Activity> start, Class<T> type) {
        // The plain activity only provides a context whose startActivity Robolectric records; the
        // intent is popped, checked for the expected class, then used to build the target.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Returns the view's top-left corner as [x, y] in window coordinates, which take the
     * ancestors' scroll offsets into account.
     */
    private static int[] xy(View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        return xy;
    }

    /** Opens a spinner's popup list and taps its entry at index; returns the entry's text. */
    private static String tapPopupItem(View spinner, int index) {
        // The click opens the popup; Robolectric's latest popup window is taken to be that one,
        // and the entry is found by an Integer tag equal to index.
        spinner.performClick();
        View item = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewWithTag(index);
        item.performClick();
        return ((TextView) item).getText().toString();
    }

    /** Taps an entry of the warrant screen's open dropdown. */
    private static void pick(WarrantActivity activity, String text) {
        // The idle lets the dropdown open; the menu is then measured and laid out by hand, 1080
        // wide and at most 1920 tall, so its entries have a size before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        View menu = activity.findViewById(R.id.warrant_search_layout_id);
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, 1080, menu.getMeasuredHeight());
        View item = MarketListsTest.findText(menu, text);
        // The failure message lists the menu's texts, its child count and its visibility, to show
        // what the dropdown held.
        assertNotNull(text + " in " + texts(menu) + " " + ((ViewGroup) menu).getChildCount() + " " + menu.getVisibility(), item);
        // The matched label may not carry the click listener itself, so the search climbs to the
        // nearest ancestor that does, such as the row holding the label.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
    }

    /**
     * True when no row's value exceeds the one before it, so ties and lists of zero or one row
     * pass; e.g. 5, 5, 3 passes and 3, 5 fails.
     */
    private static boolean falling(SingleColumnAdapter<Symbol> rows, ToDoubleFunction<Symbol> value) {
        for (int i = 1; i < rows.getCount(); i++) {
            if (value.applyAsDouble(rows.getItem(i - 1)) < value.applyAsDouble(rows.getItem(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Collects one code per adapter row, in adapter order, so callers can compare it with an
     * ordered list or turn it into a set.
     */
    private static <T> List<String> codes(SingleColumnAdapter<T> rows, Function<T, String> code) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            out.add(code.apply(rows.getItem(i)));
        }
        return out;
    }

    /**
     * Checks the view itself first, then each child's subtree in order; returns null when nothing
     * in the tree has the type.
     */
    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Checks each fragment in manager order and searches an added fragment's children before
     * moving on to the next; fragments that are not added are not searched for children.
     */
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /**
     * Leaf TextViews are collected depth-first in child order; any other view that is not a
     * ViewGroup adds nothing.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
