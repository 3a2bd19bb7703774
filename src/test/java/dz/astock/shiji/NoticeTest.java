/*
 * Tests the app's push and session notices under Robolectric. Most tests log in against a StandIn
 * server, bring up MainActivity bound to a locally built MainService, and feed a client id or a
 * pass-through message into PushManager. They then run GetuiIntentService by hand with the service
 * intent that delivery queued, and read what the app left behind: started activities in the shadow
 * application, posted notifications and AccountManager's account state. The opened list is shared
 * by startMainScreen, the stock-alert test and close(), which tears down every controller in it
 * after each test. The pop-up test and the one-click-login test start no StandIn.
 */
package dz.astock.shiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cyvivio.app.MainActivity;
import com.cyvivio.app.MainService;
import com.cyvivio.app.base.AppConfig;
import com.cyvivio.app.base.SingleTipsActivity;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.launcher.LauncherActivity;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.service.GetuiIntentService;
import com.cyvivio.app.main.user.activity.DialogActivity;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.main.user.bean.UserInfoBean;
import com.cyvivio.app.module.user.api.ConfigRequester;
import com.cyvivio.app.test.TestGetuiBroadcastActivity;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTTransmitMessage;

import app.callback.SimpleListener;
import app.util.AccountManager;
import app.util.OptionalStockUtil;
import app.util2.EncodingUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The push client id, a pushed stock alert and the kicked-offline notice. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    /**
     * Activity controllers a test has set up, in the order they were opened. JUnit builds a new
     * instance for each test method, so the list starts empty in every test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** The main screen answers the launcher's broadcast while it lives: close what was opened. */
    @After
    public void close() {
        // Each controller goes through pause, stop and destroy in that order, the lifecycle order
        // for a resumed activity.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    /**
     * The client id is handed to PushManager only after the main screen is up, because the main
     * screen is what takes it. Each check of the wait posts a push to user 10001, and it passes
     * once the StandIn has recorded a message whose device token is this client id.
     */
    @Test
    public void clientIdIsBoundToTheUserOnTheStandIn() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            Application app = RuntimeEnvironment.getApplication();
            // The push below targets user 10001, the id this test expects for the account logged
            // in here.
            LiveTest.logIn();
            startMainScreen(app);
            PushManager.getInstance().deliverClientId(app, "cid-bound-1");
            // Under Robolectric, delivery through PushManager only queues a service start.
            // runPushService finds that intent and runs the service.
            runPushService(app);
            // the main screen hears of the client id and binds it to the user: a push to the user reaches it
            LoginActivityTest.waitFor(() -> pushToUserReaches(standIn, "10001", "cid-bound-1"));
        }
    }

    @Test
    public void pushedStockAlertOpensThatStocksDetail() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            Application app = RuntimeEnvironment.getApplication();
            LiveTest.logIn();
            startMainScreen(app);

            // infoExdata is itself a JSON string, hence the double escaping. Its values 1 and
            // 600036 come back as the marketId and code that assertOpensDetailOf checks as
            // "1/600036".
            String payload = "{\"infoType\":200,\"infoTitle\":\"行情提醒\",\"infoContent\":\"招商银行 涨幅超过 5%\","
                    + "\"infoExdata\":\"{\\\"m\\\":1,\\\"c\\\":\\\"600036\\\"}\"}";
            // Only the payload bytes are read by the checks below. No assertion looks at the other
            // constructor arguments.
            PushManager.getInstance().deliverMessage(app, new GTTransmitMessage("app", "cid", "task", "msg2", "p2",
                    payload.getBytes(StandardCharsets.UTF_8)));
            runPushService(app);

            // the notification: its tap goes through the launcher to the running main screen
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification list is read before the pop-up is tapped, because that tap clears
            // it, as the assertion further down checks.
            Notification notification = shadowOf(manager).getAllNotifications().get(0);
            assertEquals("行情提醒", shadowOf(notification).getContentTitle().toString());
            // getSavedIntent reads the intent wrapped in the notification's PendingIntent, so the
            // tap target can be checked without firing it.
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(LauncherActivity.class.getName(), tap.getComponent().getClassName());

            // the top pop-up: a tap opens the stock's detail
            Intent popup = shadowOf(app).getNextStartedActivity();
            assertEquals(SingleTipsActivity.class.getName(), popup.getComponent().getClassName());
            SingleTipsActivity tips = Robolectric.buildActivity(SingleTipsActivity.class, popup).setup().get();
            assertEquals("行情提醒", ((TextView) tips.findViewById(R.id.title_id)).getText().toString());
            tips.findViewById(R.id.title_id).performClick();
            // Idling the main looper runs work the click posted before the started detail screen
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertOpensDetailOf(app, "600036");

            assertTrue("the tap on the pop-up clears the notification", shadowOf(manager).getAllNotifications().isEmpty());
            // The notification's tap is replayed by launching LauncherActivity with the intent it
            // saved. The controller goes into opened so close() destroys it.
            opened.add(Robolectric.buildActivity(LauncherActivity.class, tap).setup());
            // Drops every queued start that is not StockDetailActivity but only peeks at a detail
            // intent, so it stays queued for assertOpensDetailOf. The condition stays false while
            // the queue is empty. Example: a queue of [MainActivity, StockDetailActivity] loses
            // the first entry and returns true on the second.
            LoginActivityTest.waitFor(() -> {
                Intent next;
                while ((next = shadowOf(app).peekNextStartedActivity()) != null
                        && !StockDetailActivity.class.getName().equals(next.getComponent().getClassName())) {
                    shadowOf(app).getNextStartedActivity();
                }
                return next != null;
            });
            assertOpensDetailOf(app, "600036");
        }
    }

    @Test
    public void popupTestShowsASamplePassThroughMessageAsTheFloatingPopup() {
        TestGetuiBroadcastActivity test = Robolectric.buildActivity(TestGetuiBroadcastActivity.class).setup().get();
        test.findViewById(R.id.button1_id).performClick();
        Intent popup = shadowOf(test).getNextStartedActivity();
        assertEquals(SingleTipsActivity.class.getName(), popup.getComponent().getClassName());
        SingleTipsActivity tips = Robolectric.buildActivity(SingleTipsActivity.class, popup).setup().get();
        assertEquals("测试悬浮弹窗", ((TextView) tips.findViewById(R.id.title_id)).getText().toString());
    }

    @Test
    public void kickedSessionShowsTheOfflineNoticeAndTurnsGuest() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            Application app = RuntimeEnvironment.getApplication();
            LiveTest.logIn();
            // The queue is cleared so the offline notice is the first activity started from here
            // on.
            shadowOf(app).clearNextStartedActivities();
            // the same user logs in on another device
            HttpURLConnection other = (HttpURLConnection) new URL(AppConfig.getFallbackBaseUrl()
                    + "/shijiservice/customer/login").openConnection();
            other.setDoOutput(true);
            other.getOutputStream().write(("loginName=91234567&pwd=" + EncodingUtils.md5("test123")
                    + "&device=other-phone").getBytes(StandardCharsets.UTF_8));
            assertEquals(200, other.getResponseCode());

            // Asking for the user config with the session code the app still holds is what leads
            // to the offline notice. The listener is empty because the result is seen through the
            // started DialogActivity.
            new ConfigRequester().getUserConfig(AccountManager.getCurrentSessionCode(), new SimpleListener<JSONObject>() { });
            // waitFor checks its condition once more at the end: peek, so that the intent stays queued
            LoginActivityTest.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            // The peek above left the intent queued, so this read removes it.
            Intent notice = shadowOf(app).getNextStartedActivity();
            assertEquals(DialogActivity.class.getName(), notice.getComponent().getClassName());

            DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, notice).setup().get();
            assertEquals("账号已在其他设备登录", ((TextView) dialog.findViewById(R.id.title_id)).getText().toString());
            // The submit click turns the account into a guest at once, since the two checks right
            // after it do not wait. The new login runs later, hence the wait for the dialog to
            // finish before the account is checked again.
            dialog.findViewById(R.id.btn_submit).performClick();
            assertTrue(AccountManager.isGuest(app));
            assertNull(AccountManager.getCurrentSessionCode());
            // the stored password logs in again and closes the notice
            LoginActivityTest.waitFor(dialog::isFinishing);
            assertFalse(AccountManager.isGuest(app));
        }
    }

    /** A one-click login (mode 4) cannot log in again by itself: the notice opens the login screen and closes. */
    @Test
    public void offlineNoticeOfAOneClickLoginOpensTheLoginScreenAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        UserInfoBean user = new UserInfoBean();
        // Only the login mode is set on an otherwise empty UserInfoBean. No StandIn is started for
        // this test.
        user.setLoginMode(4);
        AccountManager.setUserInfo(app, user);
        DialogActivity.start(app, "账号已在其他设备登录");
        // DialogActivity.start is given the application, so its intent is read back from the
        // application's queue.
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        dialog.findViewById(R.id.btn_submit).performClick();
        // Here the login screen is started by the dialog itself, so it is read from the dialog's
        // shadow.
        assertEquals(LoginActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialog.isFinishing());
    }

    /**
     * The detail intent carries only an index, "arg", into OptionalStockUtil.stockListHolder's
     * list, so the stock is read from that holder. With the default of -1, a missing extra fails
     * with an index error instead of picking a stock. Example: arg 0 with a holder of [marketId 1,
     * code 600036] gives "1/600036".
     */
    private static void assertOpensDetailOf(Application app, String code) {
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(StockDetailActivity.class.getName(), detail.getComponent().getClassName());
        List<BaseStock> stocks = OptionalStockUtil.stockListHolder.get();
        BaseStock stock = stocks.get(detail.getIntExtra("arg", -1));
        assertEquals("1/" + code, stock.marketId + "/" + stock.code);
    }

    /**
     * Posts a push of message type 900 for the user to the msg-center endpoint. It then looks
     * through every message the StandIn has recorded so far, including those from earlier checks,
     * for one whose deviceToken equals the token.
     */
    private static boolean pushToUserReaches(StandIn standIn, String userId, String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.getFallbackBaseUrl()
                    + "/msg-center/push/execute").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("users=" + userId + "&msgType=900&title=t&content=c").getBytes(StandardCharsets.UTF_8));
            // HttpURLConnection sends the request only when the response is asked for, so reading
            // and closing the input stream is what makes the POST happen.
            c.getInputStream().close();
        } catch (java.io.IOException e) {
            // The IOException is wrapped as an AssertionError because the method declares no
            // checked exception.
            throw new AssertionError(e);
        }
        return standIn.server.pushedMessages().stream().anyMatch(m -> token.equals(m.get("deviceToken").getAsString()));
    }

    private void startMainScreen(Application app) {
        // MainService is built here, and its binder is registered so that MainActivity's
        // bindService connects to this instance. Robolectric does not start the real service for a
        // bind.
        MainService service = Robolectric.buildService(MainService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class), service.onBind(null));
        opened.add(Robolectric.buildActivity(MainActivity.class).setup());
        // Clearing afterwards leaves the queue with only what the test itself causes.
        shadowOf(app).clearNextStartedActivities();
    }

    /** Runs GetuiIntentService with what the push stand-in handed to it. */
    private static void runPushService(Application app) {
        // Skips other queued service starts until the GetuiIntentService one. If none is queued,
        // the read returns null and the loop throws a NullPointerException.
        Intent delivery = shadowOf(app).getNextStartedService();
        while (!GetuiIntentService.class.getName().equals(delivery.getComponent().getClassName())) {
            delivery = shadowOf(app).getNextStartedService();
        }
        // create then startCommand runs onCreate and onStartCommand with the delivered intent.
        // Flags 0 and start id 1 are the values for a first start.
        Robolectric.buildService(GetuiIntentService.class, delivery).create().startCommand(0, 1);
    }
}
