package dz.astock.shiji;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvivio.app.main.market.feature.AllLivingActivity;

import app.resource.ViewIds;
import app.util.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 12: live rooms, chat and stock picking against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

    @Test
    public void allLivingListsTheTeachersAsTabs() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            logIn();
            AllLivingActivity living = Robolectric.buildActivity(AllLivingActivity.class).setup().get();
            LinearLayout tabs = living.findViewById(ViewIds.livingOtherTabLayoutId);
            LoginActivityTest.waitFor(() -> tabs.getChildCount() == 2);
            assertEquals("张老师", ((TextView) tabs.getChildAt(0)).getText().toString());
            assertEquals("李老师", ((TextView) tabs.getChildAt(1)).getText().toString());
        }
    }

    private static void logIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivityTest.login("91234567", "test123");
        LoginActivityTest.waitFor(() -> !AccountManager.getSessionCode(app).isEmpty());
    }
}
