package dz.astock.shiji;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.activity.StockDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Issue 7: the stock detail screen, its charts and indicators against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StockDetailTest {

    @Test
    public void detailShowsPriceAndChange() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            Activity detail = open(new BaseStock(0, "600519"));
            for (int i = 0; i < 40; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            List<String> texts = new ArrayList<>();
            collect(detail.getWindow().getDecorView(), texts);
            System.out.println("TEXTS " + texts);
            assertTrue(texts.toString(), false);
        }
    }

    private static Activity open(BaseStock stock) {
        StockDetailActivity.startWithSingleStock(RuntimeEnvironment.getApplication(), stock);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(StockDetailActivity.class, next).setup().get();
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(v.getResources().getResourceEntryName(v.getId() == View.NO_ID ? android.R.id.empty : v.getId()) + "=" + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
