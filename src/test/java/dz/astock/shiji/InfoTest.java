/*
 * Robolectric tests of the news screens and the complaint form. The first two tests start the
 * StandIn server and then check that InfoActivity shows its news tabs and opens an article, and
 * that AStockInfoListActivity lists a stock's rows. The complaint test starts no server and checks
 * only the form's check of the description. findText, a depth-first search for a shown TextView by
 * its exact text, supports the waits and clicks.
 */
package dz.astock.shiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.app.main.info.activity.AStockInfoListActivity;
import com.cyvivio.app.main.info.activity.HKInfoContentActivity;
import com.cyvivio.app.main.info.activity.InfoActivity;
import com.cyvivio.app.main.market.activity.ComplaintsReportActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** News tabs and articles against the stand-in, and the complaint form. */
@RunWith(RobolectricTestRunner.class)
public class InfoTest {
    /**
     * The first article's title: it is both the wait condition for the lists and the title the
     * article screen must show.
     */
    private static final String FIRST_TITLE = "两市成交额回升 消费板块走强";

    @Test
    public void infoTabsListTheStandInsNewsAndAnItemOpensItsText() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            // For the "type" extra 10 the test expects three news tabs.
            Intent started = new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class).putExtra("type", 10);
            InfoActivity info = Robolectric.buildActivity(InfoActivity.class, started).setup().get();
            View root = info.getWindow().getDecorView();
            LoginActivityTest.waitFor(() -> findText(root, FIRST_TITLE) != null);
            TabLayout tabs = info.findViewById(R.id.tab_layout);
            assertEquals("the three news groups of type 10", 3, tabs.getTabCount());
            assertEquals("要闻", tabs.getTabAt(0).getText().toString());

            // the row opens the article screen, which loads the item's text
            View row = findText(root, FIRST_TITLE);
            // Climbs from the title to the view whose parent is the RecyclerView, the item view
            // itself, which is the view that performClick is called on.
            while (!(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            row.performClick();
            // The started intent is popped from the application's record and then used to build
            // the article activity.
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("article screen started", open);
            HKInfoContentActivity article = Robolectric.buildActivity(HKInfoContentActivity.class, open).setup().get();
            TextView title = article.findViewById(R.id.tv_title);
            LoginActivityTest.waitFor(() -> FIRST_TITLE.equals(title.getText().toString()));
            WebView content = article.findViewById(R.id.wb_content);
            // getLastLoadDataWithBaseURL returns the HTML last handed to the WebView, which must
            // contain the article's text.
            assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("白酒与家电等消费板块走强"));
        }
    }

    /** The A-share news list of a stock lays out and shows the stand-in's rows that name the stock. */
    @Test
    public void aShareNewsListShowsTheStocksRows() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            Intent started = new Intent(RuntimeEnvironment.getApplication(), AStockInfoListActivity.class)
                    .putExtra("typelist", "1").putExtra("symbols", "600519").putExtra("name", R.string.stock_hs2);
            AStockInfoListActivity list = Robolectric.buildActivity(AStockInfoListActivity.class, started).setup().get();
            LoginActivityTest.waitFor(() -> findText(list.getWindow().getDecorView(), FIRST_TITLE) != null);
            assertEquals(1, ((ListView) list.findViewById(R.id.list)).getCount());
        }
    }

    @Test
    public void complaintWithOtherAndNoTextIsRefused() {
        ComplaintsReportActivity report = Robolectric.buildActivity(ComplaintsReportActivity.class).setup().get();
        ((RadioButton) report.findViewById(R.id.rb7)).setChecked(true);
        report.findViewById(R.id.tv_send).performClick();
        assertEquals("请输入违规描述", ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());

        ((EditText) report.findViewById(R.id.edt_content)).setText("广告");
        report.findViewById(R.id.tv_send).performClick();
        assertTrue(report.isFinishing());
    }

    /**
     * isShown requires the view and all its ancestors to be visible and attached, so hidden copies
     * of the text are skipped; returns null when no match exists.
     */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
