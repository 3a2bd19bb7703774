/*
 * Exercises the price-warning screens. The first test starts the StandIn server, saves a 5 percent
 * rise warning for stock 600036 and reads it back from the query screen's list. The second saves
 * with the price switch on but no price and no server running. Both open the addition screen
 * through addition(), which passes the stock as an intent extra.
 */
package dz.astock.shiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.entity.WarningBean;
import com.cyvivio.app.main.market.warning.activity.WAdditionActivity;
import com.cyvivio.app.main.market.warning.activity.WarningQueryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Price warnings against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WarningTest {

    @Test
    public void addedWarningIsListedWithItsThreshold() throws Exception {
        // Try-with-resources closes the StandIn even when an assertion fails.
        try (StandIn standIn = StandIn.start()) {
            LauncherActivityTest.launchWithStoredLogin();
            WAdditionActivity add = addition();
            ((Switch) add.findViewById(R.id.stock_max_pct_switch_id)).setChecked(true);
            ((EditText) add.findViewById(R.id.stock_max_pct_id)).setText("5");
            add.findViewById(R.id.save_id).performClick();
            // The addition screen finishing marks a completed save, so the query screen is built
            // only after it.
            LoginActivityTest.waitFor(add::isFinishing);

            WarningQueryActivity query = Robolectric.buildActivity(WarningQueryActivity.class).setup().get();
            ListView list = query.findViewById(R.id.warning_list_view_id);
            // the list has a tip header above the warnings and an add footer below them
            int first = list.getHeaderViewsCount();
            // The adapter's count includes header and footer rows. With one of each, it reaches 3
            // once one warning has loaded, and that warning sits at index first, which is 1.
            LoginActivityTest.waitFor(() -> list.getAdapter().getCount() > first + list.getFooterViewsCount());
            WarningBean warning = (WarningBean) list.getAdapter().getItem(first);
            assertEquals("600036", warning.code);
            assertEquals(5.0, warning.upPct, 1e-9);
        }
    }

    @Test
    public void emptyPriceIsRefusedBeforeAnyRequest() {
        // no stand-in runs: a request would end in a connection error toast
        WAdditionActivity add = addition();
        Switch maxPrice = add.findViewById(R.id.stock_max_price_switch_id);
        maxPrice.setChecked(true);
        add.findViewById(R.id.save_id).performClick();
        // Runs the main looper's queued work, so any toast or finish the click caused has happened
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The switch turning itself back off and the screen staying open show the save was
        // refused.
        assertFalse(maxPrice.isChecked());
        assertFalse(add.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }

    private static WAdditionActivity addition() {
        BaseStock stock = new BaseStock(1, "600036", "招商银行", "", "", 0);
        stock.dec = 2;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WAdditionActivity.class)
                .putExtra("title", "add").putExtra("object", (android.os.Parcelable) stock);
        return Robolectric.buildActivity(WAdditionActivity.class, intent).setup().get();
    }
}
