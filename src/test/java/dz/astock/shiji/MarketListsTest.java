package dz.astock.shiji;

import static dz.astock.shiji.LoginActivityTest.waitFor;
import static org.junit.Assert.assertTrue;

import com.cyvivio.app.base.list.RankingFragment;
import com.cyvivio.app.main.market.activity.RankingListActivity;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.widget.quote.SingleColumnAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 6: the market tab's quote lists against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MarketListsTest {

    @Test
    public void rankingListsStocksByChangeDescending() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            RankingListActivity activity = Robolectric.buildActivity(RankingListActivity.class).setup().get();
            RankingFragment fragment = (RankingFragment) activity.getSupportFragmentManager().findFragmentByTag("Stock");
            waitFor(() -> fragment.getLeftAdapter() != null && fragment.getLeftAdapter().getCount() > 1);
            SingleColumnAdapter<Symbol> rows = fragment.getLeftAdapter();
            for (int i = 1; i < rows.getCount(); i++) {
                assertTrue("row " + i + " out of order", change(rows.getItem(i - 1)) >= change(rows.getItem(i)));
            }
        }
    }

    private static double change(Symbol s) {
        return (s.price - s.lastClose) / s.lastClose;
    }
}
