/*
 * Opens the main screen's market tab under Robolectric and checks its four pages, the lists they
 * open, and two widgets on their own. Most tests start a StandIn server, then openMarketTab logs
 * in, binds a MainService built here, builds MainActivity into mainController and taps the market
 * tab. showPage and page then reach a pager page through its adapter, and tests that load data
 * poll with waitFor. closeMain destroys any main screen still held after each test. Lists are read
 * through their left adapters, and futuresPage finds the futures list page in the activity's
 * fragment manager.
 */
package dz.astock.shiji;

import static dz.astock.shiji.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.callback.SimpleListener;
import app.net.WebSocketClient;
import app.util.AccountManager;

import com.cyvivio.app.MainActivity;
import com.cyvivio.app.MainService;
import com.cyvivio.app.base.list.FuturesListFragment;
import com.cyvivio.app.base.list.FuturesPageFragment;
import com.cyvivio.app.base.list.HotIndustryFragment;
import com.cyvivio.app.base.list.HotPlateFragment;
import com.cyvivio.app.base.list.IndexMarketFragment;
import com.cyvivio.app.base.list.InternationalIndexFragment;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.entity.HotStock;
import com.cyvivio.app.main.market.activity.ContentGuideActivity;
import com.cyvivio.app.main.market.activity.IndexSymbolListActivity;
import com.cyvivio.app.main.market.activity.MoreHotListActivity;
import com.cyvivio.app.main.market.activity.MoreIndexStocksActivity;
import com.cyvivio.app.main.market.quotation.StockPageParams;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.market.monitor.HotSymbolLoader;
import com.cyvivio.app.module.optional.adapter.IndexPagerAdapter;
import com.cyvivio.app.optional.OptionalManager;
import com.cyvivio.app.optional.edit.OptionalFragment;
import com.cyvivio.app.widget.NavigationMenu;
import com.cyvivio.app.widget.UnderlineTextView;
import com.cyvivio.app.widget.quote.SingleColumnAdapter;

import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The market tab of the main screen, its pages and the lists that they open, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MarketTabTest {

    /**
     * Set by openMarketTab and destroyed in closeMain; a test that destroys the screen itself sets
     * it to null so it is not destroyed twice.
     */
    private ActivityController<MainActivity> mainController;

    /** MainActivity registers on the process-wide EventBus; it is destroyed so the next test's does not meet it. */
    @After
    public void closeMain() {
        // Null for tests that never open the main screen.
        if (mainController != null) {
            // Runs the activity down in lifecycle order, from paused through stopped to destroyed.
            mainController.pause().stop().destroy();
        }
    }

    @Test
    public void marketTabOpensItsFragmentWithFourPages() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            MainActivity main = openMarketTab();
            Fragment market = main.getSupportFragmentManager().findFragmentByTag("market");
            assertEquals(R.id.market_id, market.getId());
            // The pages expected at positions 0 to 3 of the market pager, in this order.
            Class<?>[] pages = {OptionalFragment.class, HotPlateFragment.class, FuturesListFragment.class, IndexMarketFragment.class};
            for (int i = 0; i < pages.length; i++) {
                // page() asks the pager's adapter for the fragment at each position.
                assertEquals(pages[i], page(market, i).getClass());
            }
        }
    }

    @Test
    public void watchlistPageShowsItsRowsAndTheLongPressMenu() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            MainActivity main = openMarketTab();
            View page = page(main.getSupportFragmentManager().findFragmentByTag("market"), 0).getView();
            ListView rows = page.findViewById(R.id.left_container_listview);
            // The list gains children only once rows load and it is laid out; the width check then
            // shows the page was measured rather than left at zero size.
            waitFor(() -> rows.getChildCount() > 0);
            assertTrue("page width " + page.getWidth(), page.getWidth() > 0);
            // the list, not the empty state, is the switcher's shown child
            ViewSwitcher switcher = page.findViewById(R.id.view_switcher_id);
            assertEquals(R.id.optional_stock_layout_id, switcher.getCurrentView().getId());

            // The long-press listener is called directly for the first row, with position 0 and id
            // 0, instead of through a touch gesture.
            rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
            // The newest popup window the application shadow recorded is taken as the row's menu.
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(menu.isShowing());
            assertEquals(View.VISIBLE, menu.getContentView().findViewById(R.id.delete_id).getVisibility());
        }
    }

    @Test
    public void deletingAnEarlierGroupKeepsTheChosenGroupOnTheWatchlist() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            MainActivity main = openMarketTab();
            OptionalFragment watchlist = (OptionalFragment) page(main.getSupportFragmentManager().findFragmentByTag("market"), 0);
            ViewGroup tabs = watchlist.getView().findViewById(R.id.optional_group_root_layout_id);
            waitFor(() -> tabs.getChildCount() > 0);
            // first is the tab count before any group is added, so the two new tabs sit at first
            // and first plus one: with two tabs at the start, the new groups take indexes 2 and 3.
            int first = tabs.getChildCount();
            OptionalManager manager = new OptionalManager(AccountManager.getSessionCode(main), null);
            // Groups are made through a separate OptionalManager with the session code, not
            // through the watchlist's own views, and each wait checks one new tab per created
            // group.
            manager.createGroup("甲");
            waitFor(() -> tabs.getChildCount() == first + 1);
            manager.createGroup("乙");
            waitFor(() -> tabs.getChildCount() == first + 2);
            // The second new tab is chosen, and its tag holds its group id.
            tabs.getChildAt(first + 1).performClick();
            int chosen = (int) tabs.getChildAt(first + 1).getTag();

            // The group removed is the one before the chosen tab, so the chosen tab's index drops
            // by one; in the example above it moves from 3 to 2, and the watchlist must still
            // report the chosen group id.
            manager.deleteGroup((int) tabs.getChildAt(first).getTag());
            waitFor(() -> tabs.getChildCount() == first + 1);
            assertEquals(chosen, watchlist.getGroupId());
        }
    }

    @Test
    public void aShareOverviewShowsTheIndicesAndUpEvenDownCounts() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            Fragment overview = showPage(openMarketTab(), 1);
            IndexPagerAdapter indices = (IndexPagerAdapter) ((ViewPager) overview.getView()
                    .findViewById(R.id.abs_market_item_index_view_pager_id)).getAdapter();
            // the indices are priced by push: the stand-in pushes on subscribing and on the app's 30 s sync, and
            // under load the page can drop the first (not yet shown), so the price may wait for the sync
            waitFor(() -> indices.getStockGroup(0).get(0).price > 0, 40);
            // The index pager's first group must list these three A-share indices in this order,
            // each with a price.
            String[] names = {"上证指数", "深证成指", "创业板指"};
            for (int i = 0; i < names.length; i++) {
                BaseStock index = indices.getStockGroup(0).get(i);
                assertEquals(names[i], index.name);
                assertTrue(index.name + " priced", index.price > 0);
            }
            TextView up = overview.getView().findViewById(R.id.abs_market_item_up_down_title_up_id);
            // Waits for the up label to be filled before all three labels are parsed.
            waitFor(() -> up.getText().length() > 0);
            // Each label must match its pattern as a whole; a label reading 上涨12家 gives 12. Only
            // the sum is checked, so any one count may be zero.
            int total = count(up, "上涨(\\d+)家")
                    + count(overview.getView().findViewById(R.id.abs_market_item_up_down_title_even_id), "平盘(\\d+)家")
                    + count(overview.getView().findViewById(R.id.abs_market_item_up_down_title_down_id), "下跌(\\d+)家");
            assertTrue("stocks counted", total > 0);
        }
    }

    /** Destroying the main screen closes the feature connections of its A-share page and of its lists. */
    @Test
    public void aSharePageClosesItsFeatureConnectionsWithTheScreen() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            Fragment overview = showPage(openMarketTab(), 1);
            List<WebSocketClient> sockets = new ArrayList<>();
            // The overview's own connection is read by reflection from its stockDataLoader's
            // socket field, so renaming either field breaks this line.
            sockets.add(ReflectionHelpers.getField(ReflectionHelpers.getField(overview, "stockDataLoader"), "socket"));
            // the 3-minute gainers, and the "more" of such a list, subscribe on connections of their own
            ViewPager lists = overview.getView().findViewById(R.id.abs_market_item_pct_view_pager_id);
            // Page 2 of the percentage pager is selected and the looper idled, so its fragment and
            // presenter exist before its socket is read.
            lists.setCurrentItem(2);
            shadowOf(Looper.getMainLooper()).idle();
            sockets.add(ReflectionHelpers.getField(ReflectionHelpers.getField(page(lists, 2), "presenter"), "socket"));
            // The more screen is built with the type extra set to true; its dataLoader's socket is
            // the third connection watched.
            ActivityController<MoreIndexStocksActivity> more = Robolectric.buildActivity(MoreIndexStocksActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), MoreIndexStocksActivity.class).putExtra("type", true)).setup();
            sockets.add(ReflectionHelpers.getField(ReflectionHelpers.getField(more.get(), "dataLoader"), "socket"));
            // All three must connect first, or the final wait could pass for sockets that never
            // opened.
            waitFor(() -> sockets.stream().allMatch(WebSocketClient::isConnected));

            // The more screen goes down before the main screen, and mainController is nulled so
            // closeMain does not destroy the main screen a second time.
            more.pause().stop().destroy();
            mainController.pause().stop().destroy();
            mainController = null;
            waitFor(() -> sockets.stream().noneMatch(WebSocketClient::isConnected));
        }
    }

    @Test
    public void moreOpensTheBlockListOfTheChosenCategory() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            MainActivity main = openMarketTab();
            Fragment overview = showPage(main, 1);
            // Cleared so the next started activity read below is the one this click starts.
            shadowOf(main).clearNextStartedActivities();
            overview.getView().findViewById(R.id.rmhy_id).performClick();
            Intent more = shadowOf(main).getNextStartedActivity();
            assertEquals(MoreHotListActivity.class.getName(), more.getComponent().getClassName());

            // The captured intent is replayed into a real MoreHotListActivity, so its extras
            // decide the opening tab.
            MoreHotListActivity activity = Robolectric.buildActivity(MoreHotListActivity.class, more).setup().get();
            ViewPager pager = activity.findViewById(R.id.vp_pager);
            assertEquals("the industry tab", 0, pager.getCurrentItem());
            HotIndustryFragment industries = (HotIndustryFragment) page(pager, 0);
            waitFor(() -> industries.getLeftAdapter().getCount() > 0);
            SingleColumnAdapter<HotStock> rows = industries.getLeftAdapter();
            // the stand-in's industry blocks (type 3) only, no concept (5), region (4) or style (7) block
            assertEquals(6, rows.getCount());
            for (int i = 0; i < rows.getCount(); i++) {
                assertTrue(rows.getItem(i).BlockName, rows.getItem(i).BlockID / 1000 == 1);
                if (i > 0) {
                    // Neighbours must not rise in AvgRise; equal values pass.
                    assertTrue("by average rise", rows.getItem(i - 1).AvgRise >= rows.getItem(i).AvgRise);
                }
            }
        }
    }

    /** The A-share page's hot industries and concepts: each load's own connection closes with its answer. */
    @Test
    public void hotBlockLoadClosesItsConnectionOnceAnswered() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            // The StandIn server's feature socket server is read by reflection so its open
            // connection count can be compared.
            WebSocketServer features = ReflectionHelpers.getField(standIn.server, "featureSocket");
            // The count before the load is the baseline, so the last wait passes only once the
            // load's own connection has closed.
            int open = features.getConnections().size();
            // One request, at key 0, with a count of 3.
            StockPageParams industries = new StockPageParams();
            industries.count = 3;
            SparseArray<StockPageParams> params = new SparseArray<>();
            params.put(0, industries);
            AtomicReference<SparseArray<List<HotStock>>> blocks = new AtomicReference<>();
            new HotSymbolLoader().loadHotStocks(params, new SimpleListener<SparseArray<List<HotStock>>>() {
                @Override
                public void onList(List<SparseArray<List<HotStock>>> list, int status, String msg) {
                    // Only the first element of the delivered list is kept; status and message are
                    // ignored.
                    blocks.set(list.get(0));
                }
            });
            waitFor(() -> blocks.get() != null);
            // The answer's entry under key 20 must hold at least one block.
            assertTrue(blocks.get().get(20).size() > 0);
            waitFor(() -> features.getConnections().size() == open);
        }
    }

    @Test
    public void globalIndicesOpenARegionsIndexList() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            MainActivity main = openMarketTab();
            Fragment indices = showPage(main, 3);
            shadowOf(main).clearNextStartedActivities();
            // A click on this section must start IndexSymbolListActivity, whose intent is captured
            // and built into a real screen.
            indices.getView().findViewById(R.id.hs_index_section_id).performClick();
            Intent list = shadowOf(main).getNextStartedActivity();
            assertEquals(IndexSymbolListActivity.class.getName(), list.getComponent().getClassName());

            IndexSymbolListActivity activity = Robolectric.buildActivity(IndexSymbolListActivity.class, list).setup().get();
            // Idled so pending fragment work runs before findFragmentById looks up the list.
            shadowOf(Looper.getMainLooper()).idle();
            InternationalIndexFragment fragment = (InternationalIndexFragment) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.empty_root_layout_id);
            waitFor(() -> fragment.getLeftAdapter().getCount() > 0);
            SingleColumnAdapter<Symbol> rows = fragment.getLeftAdapter();
            for (int i = 0; i < rows.getCount(); i++) {
                Symbol index = rows.getItem(i);
                // Every row must be in market 30001, with the row's code as the failure message.
                assertEquals(index.code, 30001, index.market);
                // the page shows the same region's indices
                View region = indices.getView().findViewById(R.id.hs_index_layout_id);
                // The page's region is searched by exact text for each row's name, polled because
                // the page may still be filling in.
                waitFor(() -> MarketListsTest.findText(region, index.name) != null);
            }
        }
    }

    @Test
    public void futuresListByExchangeLoadsInTheChosenSortOrder() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            MainActivity main = openMarketTab();
            Fragment futures = showPage(main, 2);
            // The wait holds until the first row belongs to market 3000, so a list still showing
            // another market's rows does not pass.
            futures.getView().findViewById(R.id.tv_sqs).performClick();
            waitFor(() -> rows(main) != null && rows(main).getCount() > 0 && rows(main).getItem(0).market == 3000);
            assertEquals(3, rows(main).getCount());

            // The Price title is found anywhere in the newest futures page and tapped.
            MarketListsTest.findText(futuresPage(main).getView(), "Price").performClick();
            // Count and order are polled together; falling lets equal prices pass.
            waitFor(() -> rows(main).getCount() == 3 && falling(rows(main)));
            // The re-sort must keep the same market's three rows.
            for (int i = 0; i < 3; i++) {
                assertEquals(3000, rows(main).getItem(i).market);
            }
        }
    }

    /** The guide overlay shows its mark around the given point, and a tap on the mark closes it. */
    @Test
    public void contentGuideShowsItsMarkAndATapClosesIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentGuideActivity.class)
                .putExtra("point", new Point(100, 100));
        ContentGuideActivity guide = Robolectric.buildActivity(ContentGuideActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The mark is taken as the first child of the first child of the content root, so a change
        // in the overlay's nesting breaks this lookup.
        View mark = ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        mark = ((ViewGroup) mark).getChildAt(0);
        // A positive size shows the mark was laid out around the given point.
        assertTrue(mark.getWidth() > 0 && mark.getHeight() > 0);
        mark.performClick();
        assertTrue(guide.isFinishing());
    }

    /** A tab that draws its underline keeps the background that it was given. */
    @Test
    public void underlinedTabKeepsItsBackground() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnderlineTextView tab = new UnderlineTextView(activity);
        // Red is set before the view is attached and drawn.
        tab.setBackgroundColor(Color.RED);
        activity.setContentView(tab);
        // Drawing onto a 1 by 1 bitmap runs the underline drawing; the cast below throws if the
        // background is no longer a ColorDrawable.
        tab.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        assertEquals(Color.RED, ((ColorDrawable) tab.getBackground()).getColor());
    }

    private MainActivity openMarketTab() throws Exception {
        // Logs in through LoginActivityTest and waits until the login screen is finishing.
        waitFor(LoginActivityTest.login("91234567", "test123")::isFinishing);
        Application app = RuntimeEnvironment.getApplication();
        // A MainService is created here and its binder registered with the application shadow, so
        // the main screen's bindService for that component receives this binder.
        MainService service = Robolectric.buildService(MainService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class), service.onBind(null));
        // Kept in mainController so closeMain can destroy it after the test.
        mainController = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        MainActivity main = mainController.get();
        ((NavigationMenu) main.findViewById(R.id.nav_menu_id)).getChildAt(MainActivity.TAB_MARKET).performClick();
        // 500 ms of looper time lets the market fragment and its first page be created after the
        // tab tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return main;
    }

    /** Selects a page of the market pager as a tap on its title does. */
    private static Fragment showPage(MainActivity main, int position) throws Exception {
        Fragment market = main.getSupportFragmentManager().findFragmentByTag("market");
        ((ViewPager) market.getView().findViewById(R.id.market_view_pager_id)).setCurrentItem(position);
        // Idling after the page change lets the chosen page's fragment be created and shown before
        // it is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return page(market, position);
    }

    private static Fragment page(Fragment market, int position) {
        return page((ViewPager) market.getView().findViewById(R.id.market_view_pager_id), position);
    }

    private static Fragment page(ViewPager pager, int position) {
        // instantiateItem returns the adapter's fragment for that position; the cast assumes the
        // adapter holds fragments.
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    private static int count(TextView view, String pattern) {
        // matches() needs the whole text to fit the pattern; on a mismatch the assert fails
        // showing the text, and group 1 holds the digits parsed.
        Matcher m = Pattern.compile(pattern).matcher(view.getText());
        assertTrue(view.getText().toString(), m.matches());
        return Integer.parseInt(m.group(1));
    }

    /** FuturesListFragment hosts its list page in the activity's fragment manager. */
    private static FuturesPageFragment futuresPage(FragmentActivity main) {
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        // Scans from the last fragment back and skips any without a view, so the most recently
        // added live page is returned, or null if none exists yet.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof FuturesPageFragment && fragments.get(i).getView() != null) {
                return (FuturesPageFragment) fragments.get(i);
            }
        }
        return null;
    }

    private static SingleColumnAdapter<Symbol> rows(FragmentActivity main) {
        FuturesPageFragment page = futuresPage(main);
        // Null until a futures page exists, which lets the waits poll before the list is shown.
        return page == null ? null : page.getLeftAdapter();
    }

    private static boolean falling(SingleColumnAdapter<Symbol> rows) {
        // True when no price is above the one before it, so equal prices, an empty list or a
        // single row all count as falling.
        for (int i = 1; i < rows.getCount(); i++) {
            if (rows.getItem(i - 1).price < rows.getItem(i).price) {
                return false;
            }
        }
        return true;
    }
}
