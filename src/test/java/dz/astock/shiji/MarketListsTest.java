/*
 * Drives the market quote-list screens under Robolectric, each test inside a StandIn server that
 * try-with-resources closes, after LiveTest.logIn. The list tests build an activity and poll with
 * waitFor until rows arrive. They then tap a title found by findText, or call the fragment
 * directly, and poll again for the new state. firstOutOfOrder checks sorted order over a
 * left-column adapter, and rows() reaches the ranking fragment tagged "Stock". Tests run in name
 * order, which puts the ranking test first.
 */
package dz.astock.shiji;

import static dz.astock.shiji.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvivio.app.base.list.FuturesPageFragment;
import com.cyvivio.app.base.list.RankingFragment;
import com.cyvivio.app.main.market.activity.FuturesListActivity;
import com.cyvivio.app.main.market.activity.RankingListActivity;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.hkstock.teletext.activity.TeletextActivity;
import com.cyvivio.app.widget.quote.QuoteRowTableView;
import com.cyvivio.app.widget.quote.SingleColumnAdapter;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.AccountManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.ToDoubleFunction;

/** The market tab's quote lists against the stand-in server. */
// the ranking runs first: after an earlier stand-in's login, quote lists are not reloaded yet
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class MarketListsTest {

    @Test
    public void rankingListsByChangeResortsOnAColumnTapAndTakesPushes() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LiveTest.logIn();
            RankingListActivity activity = Robolectric.buildActivity(RankingListActivity.class).setup().get();
            // rows() returns null until the fragment tagged Stock exists, so the null test has to
            // come before any count is read.
            waitFor(() -> rows(activity) != null && rows(activity).getCount() > 1);
            assertEquals(7, rows(activity).getCount());
            // The first order is by change ratio, falling: a row with lastClose 10 and price 11
            // has key 0.1, and -1 means no row has a higher key than the row above it.
            assertEquals(-1, firstOutOfOrder(rows(activity), s -> (s.price - s.lastClose) / s.lastClose));

            RankingFragment fragment = (RankingFragment) activity.getSupportFragmentManager().findFragmentByTag("Stock");
            // The tap goes to the first TextView reading exactly Volume anywhere under the
            // fragment's view; if no title matches, findText gives null and this line throws.
            findText(fragment.getView(), "Volume").performClick();
            // Polled rather than asserted once, as the re-sorted rows may land only after later
            // looper turns; the count is then rechecked to show none were lost.
            waitFor(() -> firstOutOfOrder(rows(activity), s -> s.volume) == -1);
            assertEquals(7, rows(activity).getCount());

            // each column title has its sort icon after it, and each value is drawn in its own column
            ViewGroup titles = fragment.getView().findViewById(R.id.other_title_container);
            for (int i = 0; i < titles.getChildCount(); i++) {
                View title = titles.getChildAt(i).findViewById(R.id.title_id);
                // A title's right edge at or left of its icon's left edge means the icon is
                // neither overlapped nor placed before the title.
                assertTrue("sort icon beside its title", title.getRight() <= titles.getChildAt(i).findViewById(R.id.sort_id).getLeft());
            }
            // The first child of the right-hand list is taken as one row that draws all of its
            // value columns itself.
            QuoteRowTableView<?> row = (QuoteRowTableView<?>) ((ViewGroup) fragment.getView().findViewById(R.id.right_container_listview)).getChildAt(0);
            List<Float> starts = new ArrayList<>();
            // The Canvas subclass draws nothing and only records the x of each drawText call, so
            // starts holds one start per drawn value, in call order.
            row.draw(new Canvas(Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    starts.add(x);
                }
            });
            // One drawn text per column title, so no column is skipped or drawn twice.
            assertEquals(titles.getChildCount(), starts.size());
            for (int i = 0; i < starts.size(); i++) {
                // Integer division maps an x to its column: with an item width of 200, a value
                // starting at x 410 gives 2.05, cast to 2, so it must be the third value drawn.
                assertEquals("column of value " + i, i, (int) (starts.get(i) / row.getItemWidth()));
            }

            // a quote push for a listed symbol updates its row in place, field by field
            Symbol first = rows(activity).getItem(0);
            // The push carries only market, code and a new price; lastClose is left unset, so the
            // second assert shows the row kept its own lastClose rather than taking the push's.
            Symbol pushed = new Symbol();
            pushed.market = first.market;
            pushed.code = first.code;
            pushed.price = first.price + 1.5;
            double lastClose = first.lastClose;
            // checked before the looper runs again, as the stand-in's own pushes would restore its price
            fragment.onSymbols(Collections.singletonList(pushed));
            // The right adapter's first item is read back, with a 1e-9 tolerance for the double
            // compare.
            assertEquals(pushed.price, fragment.getRightAdapter().getItems().get(0).price, 1e-9);
            assertEquals(lastClose, fragment.getRightAdapter().getItems().get(0).lastClose, 1e-9);
        }
    }

    @Test
    public void resortsTheFuturesListOnAColumnTap() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LiveTest.logIn();
            FuturesListActivity activity = Robolectric.buildActivity(FuturesListActivity.class).setup().get();
            FuturesPageFragment page = (FuturesPageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.futures_container_id);
            // Exactly three futures rows must be loaded before any order is checked.
            waitFor(() -> page.getLeftAdapter().getCount() == 3);
            // The list must start out of price order, or the later wait for a falling price would
            // pass without the tap doing anything.
            assertNotEquals("not by price yet", -1, firstOutOfOrder(page.getLeftAdapter(), s -> s.price));
            findText(page.getView(), "Price").performClick();
            // The count is polled together with the order because an emptied or one-row list also
            // gives -1 from firstOutOfOrder.
            waitFor(() -> page.getLeftAdapter().getCount() == 3 && firstOutOfOrder(page.getLeftAdapter(), s -> s.price) == -1);
        }
    }

    @Test
    public void teletextIsRefusedByTheLevel2GateOnAPlainServer() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LiveTest.logIn();
            Application app = RuntimeEnvironment.getApplication();
            // Asserted first, so a failure here points at the server list rather than at the
            // teletext gate.
            assertEquals("the stand-in lists a plain server", 0, AccountManager.getCurrentServer(app).getType());
            // Earlier started intents are cleared, so the null below reflects only this start
            // call.
            shadowOf(app).clearNextStartedActivities();
            TeletextActivity.start(app, new ArrayList<>(), 0);
            assertNull("teletext not opened", shadowOf(app).getNextStartedActivity());
        }
    }

    /** The first row whose value is above the one before it, or -1 when the rows fall. */
    private static int firstOutOfOrder(SingleColumnAdapter<Symbol> rows, ToDoubleFunction<Symbol> value) {
        // Equal neighbours pass; for values 5, 3, 4 the loop returns 2, since 3 is below 4, and an
        // empty or one-row list returns -1.
        for (int i = 1; i < rows.getCount(); i++) {
            if (value.applyAsDouble(rows.getItem(i - 1)) < value.applyAsDouble(rows.getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Depth-first search in child order that tests a view before its children and returns the
     * first TextView whose whole text equals the string; a text that only contains it does not
     * match, and null means no match.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Gives null until the Stock fragment is attached, so waitFor can poll before the list exists;
     * its left adapter holds the rows the order checks read.
     */
    private static SingleColumnAdapter<Symbol> rows(RankingListActivity activity) {
        RankingFragment f = (RankingFragment) activity.getSupportFragmentManager().findFragmentByTag("Stock");
        return f == null ? null : f.getLeftAdapter();
    }
}
