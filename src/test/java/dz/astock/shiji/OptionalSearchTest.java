/*
 * Tests the watchlist and stock search. Two tests call SearchPresenterImpl directly with a
 * Recorder as its view and read back what the presenter reported. One of them then loads the
 * group's quotes through OptionalManager to see the added stock with a price. Two more drive
 * SearchActivity's text field and check which panel is visible after a query is cleared. Where a
 * StandIn is started, the login comes from LauncherActivityTest.launchWithStoredLogin in the first
 * two tests. emptySearchShowsTheHistory starts no StandIn.
 */
package dz.astock.shiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AccountManager;
import app.util.SearchHistory;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.optional.entity.OptionalBean;
import com.cyvivio.app.main.search.activity.SearchActivity;
import com.cyvivio.app.main.search.bean.SearchBean;
import com.cyvivio.app.optional.OptionalListener;
import com.cyvivio.app.optional.OptionalManager;
import com.cyvivio.app.search.contract.SearchView;
import com.cyvivio.app.search.presenter.SearchPresenterImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The watchlist and search against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OptionalSearchTest {
    /** Collects what the presenter reports, as SearchActivity would show it. */
    static final class Recorder implements SearchView {
        /**
         * Successes are stored as their position and failures as -position-1, so a failure at 0
         * becomes -1 and never collides with a success. Example: a failed add at position 3 is
         * stored as -4.
         */
        final List<Integer> added = new ArrayList<>();
        /**
         * volatile, so a write from whichever thread the presenter reports on is seen by the
         * test's waiting condition.
         */
        volatile List<SearchBean> results;

        @Override public void onAdded(int position) { added.add(position); }
        @Override public void onAddFailed(int position) { added.add(-position - 1); }
        @Override public void onRemoved(int position) { }
        @Override public void onRemoveFailed(int position) { }
        @Override public void showResults(List<SearchBean> list) { results = list; }
        /**
         * An empty list rather than null, so the wait ends on a finished search that found
         * nothing.
         */
        @Override public void showEmptyResult() { results = new ArrayList<>(); }
        /**
         * The application context is also what OptionalManager gets below through
         * view.getContext().
         */
        @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
        @Override public void setPresenter(com.cyvivio.app.search.contract.SearchPresenter p) { }
    }

    @Test
    public void stockAddedFromSearchIsInTheWatchlistWithItsPrice() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LauncherActivityTest.launchWithStoredLogin();
            String session = AccountManager.getSessionCode(RuntimeEnvironment.getApplication());
            // The stock is added to the first group the StandIn returns for this session.
            int groupId = GroupsAndWarningsTest.loadGroups(session).get(0).getId();

            Recorder view = new Recorder();
            // The position passed in is reported back through onAdded, which the check on 3 relies
            // on.
            new SearchPresenterImpl(groupId, view).addToOptional(new BaseStock(1, "600036"), 3);
            LoginActivityTest.waitFor(() -> !view.added.isEmpty());
            assertEquals(Integer.valueOf(3), view.added.get(0));

            AtomicReference<List<OptionalBean>> quotes = new AtomicReference<>();
            new OptionalManager(session, null).fetchGroupQuotesById(view.getContext(), groupId, true,
                    new OptionalListener() {
                        // An empty load does not set quotes, so the wait goes on. onAdded and
                        // onRemoved set an empty list, which ends the wait with nothing found, and
                        // assertNotNull then fails with the list in its message.
                        @Override public void onLoaded(int retCode, List<OptionalBean> list) { if (!list.isEmpty()) quotes.set(new ArrayList<>(list)); }
                        @Override public void onAdded(int retCode) { quotes.set(new ArrayList<>()); }
                        @Override public void onRemoved(int retCode) { quotes.set(new ArrayList<>()); }
                    });
            LoginActivityTest.waitFor(() -> quotes.get() != null);
            OptionalBean found = null;
            // If the code appears more than once, the last matching bean is the one checked.
            for (OptionalBean bean : quotes.get()) if ("600036".equals(bean.code)) found = bean;
            assertNotNull("added stock listed: " + quotes.get(), found);
            // A price above zero shows the quote was filled, not just the symbol listed.
            assertTrue("price " + found.getPrice(), found.getPrice() > 0);
        }
    }

    @Test
    public void searchForPartOfACodeListsOnlyMatchingSymbols() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LauncherActivityTest.launchWithStoredLogin();
            Recorder view = new Recorder();
            // The query is looked up in markets 1, 1001 and 2002. "0070" is a prefix of "00700",
            // and the size check requires it to be the only hit across all three markets.
            new SearchPresenterImpl(0, view).searchStocks(new int[]{1, 1001, 2002}, "0070");
            LoginActivityTest.waitFor(() -> view.results != null);
            assertEquals(1, view.results.size());
            assertEquals("00700", view.results.get(0).code);
            assertEquals(2002, view.results.get(0).market);
        }
    }

    @Test
    public void emptySearchShowsTheHistory() {
        Context app = RuntimeEnvironment.getApplication();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // the first read of the history drops what an older build stored, so the stock is added after it
        SearchHistory.addHistory(app, new BaseStock(1, "600519", "贵州茅台", "", "", 0));
        EditText input = search.findViewById(R.id.et);
        // Typing a query and then clearing it sends the field through the text-change path with an
        // empty query.
        input.setText("6005");
        input.setText("");
        // Advancing the looper clock by 600 ms runs the work that the text change posted with a
        // delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_history_title).getVisibility());
        RecyclerView list = search.findViewById(R.id.rv);
        // The one entry is the stock added to the history above.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void clearingAQueryThatFoundNothingShowsTheHistoryAgain() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
            EditText input = search.findViewById(R.id.et);
            // The code is expected to match nothing on the StandIn, so the no-result view appears
            // first. Clearing the field must then swap it back for the history layout.
            input.setText("999999");
            LoginActivityTest.waitFor(() -> search.findViewById(R.id.tv_no_result).getVisibility() == View.VISIBLE);
            input.setText("");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertEquals(View.VISIBLE, search.findViewById(R.id.layout_history).getVisibility());
            assertEquals(View.GONE, search.findViewById(R.id.tv_no_result).getVisibility());
        }
    }
}
