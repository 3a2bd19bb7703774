package dz.astock.shiji;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvivio.app.main.market.feature.AllLivingActivity;
import com.cyvivio.app.main.market.feature.LivingRecordActivity;
import com.cyvivio.app.main.market.feature.entity.Living;
import com.cyvivio.app.main.market.feature.entity.LivingTitle;
import com.cyvivio.app.main.market.feature.living.LivingRecordFragment;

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

    @Test
    public void sentChatMessageIsInTheRoomHistory() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            logIn();
            LivingRecordFragment first = openRoom();
            ListView list = (ListView) ((ViewGroup) first.requireView()).getChildAt(0);
            LoginActivityTest.waitFor(() -> list.getAdapter().getCount() > 0);
            ViewGroup inputRow = (ViewGroup) ((ViewGroup) first.requireView()).getChildAt(1);
            ((EditText) inputRow.getChildAt(0)).setText("看好消费板块");
            inputRow.getChildAt(1).performClick();
            LoginActivityTest.waitFor(() -> hasMessage(list, "看好消费板块"));

            ListView again = (ListView) ((ViewGroup) openRoom().requireView()).getChildAt(0);
            LoginActivityTest.waitFor(() -> hasMessage(again, "看好消费板块"));
        }
    }

    private static LivingRecordFragment openRoom() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivingRecordActivity.class);
        LivingTitle title = new LivingTitle();
        title.setId(1);
        title.setName("张老师");
        intent.putExtra("object", title);
        LivingRecordActivity room = Robolectric.buildActivity(LivingRecordActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (LivingRecordFragment) room.getSupportFragmentManager().findFragmentByTag("living record");
    }

    private static boolean hasMessage(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(((Living) list.getAdapter().getItem(i)).getMessage())) {
                return true;
            }
        }
        return false;
    }

    static void logIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivityTest.login("91234567", "test123");
        LoginActivityTest.waitFor(() -> AccountManager.getSessionCode(app) != null);
    }
}
