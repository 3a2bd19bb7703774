/*
 * Two Robolectric tests drive push messaging end to end. The first gives a transmitted payload to
 * the push SDK and follows the started service intent to GetuiIntentService. It runs that service
 * and checks the posted notification's title and its tap intent to WebActivity, with the URL taken
 * from infoExdata. The second registers a device token, opens the push composer from the test
 * function list, picks the second spinner entry and submits. It then looks for the matching
 * message among those recorded by standIn.server. Both run inside a StandIn opened by
 * try-with-resources, so it closes when the test ends, even on failure.
 */
package dz.astock.shiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.cyvivio.app.MainActivity;
import com.cyvivio.app.MainService;
import com.cyvivio.app.main.service.GetuiIntentService;
import com.cyvivio.app.main.web.activity.WebActivity;
import com.cyvivio.app.test.TestFunctionListActivity;
import com.cyvivio.app.test.TestPushManagerActivity;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTTransmitMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/** Push messages. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void pushedWebMessageBecomesANotificationThatOpensItsPage() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            Application app = RuntimeEnvironment.getApplication();
            LiveTest.logIn();
            MainService service = Robolectric.buildService(MainService.class).create().get();
            // Binding to MainService now yields this already-created instance's binder, so
            // MainActivity's bindService connects to it.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class), service.onBind(null));
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            // Discards the activities queued while MainActivity was set up.
            shadowOf(app).clearNextStartedActivities();
            try {
                // infoExdata is a JSON string nested inside the payload, so its quotes are escaped
                // twice; infoURLApp inside it is expected to come back as the notify.url extra.
                String payload = "{\"infoType\":900,\"infoTitle\":\"新消息\",\"infoContent\":\"今日策略\","
                        + "\"infoExdata\":\"{\\\"infoURLApp\\\":\\\"http://127.0.0.1/page.html\\\"}\"}";
                PushManager.getInstance().deliverMessage(app, new GTTransmitMessage("app", "cid", "task", "msg1", "p1",
                        payload.getBytes(StandardCharsets.UTF_8)));
                // Started services come out in order; the loop skips any whose component is not
                // GetuiIntentService and ends on null if none is found.
                Intent delivery = shadowOf(app).getNextStartedService();
                while (delivery != null && !GetuiIntentService.class.getName().equals(delivery.getComponent().getClassName())) {
                    delivery = shadowOf(app).getNextStartedService();
                }
                assertNotNull("handed to GetuiIntentService", delivery);
                // Robolectric does not run a started service by itself, so the test builds one
                // from the captured intent and calls startCommand with flags 0 and start id 1.
                Robolectric.buildService(GetuiIntentService.class, delivery).create().startCommand(0, 1);

                NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                // Exactly one notification must exist, so a second post for the same message fails
                // here.
                assertEquals(1, shadowOf(manager).getAllNotifications().size());
                Notification notification = shadowOf(manager).getAllNotifications().get(0);
                assertEquals("新消息", shadowOf(notification).getContentTitle().toString());
                // The saved intent is the one wrapped in the notification's PendingIntent, which
                // is what a tap would launch.
                Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
                assertEquals(WebActivity.class.getName(), tap.getComponent().getClassName());
                assertEquals("http://127.0.0.1/page.html", tap.getStringExtra("notify.url"));
            } finally {
                // a living main screen would answer the next test's launcher
                main.pause().stop().destroy();
            }
        }
    }

    /** The push composer of the test screens sends a push of the type chosen in its list. */
    @Test
    public void pushComposerSendsAPushOfTheChosenType() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            // Registers deviceToken cid-18018 for user 18018 before sending, so the push has a
            // device to reach.
            AccountScreensTest.post("/msg-center/push/updateDevice", "userid=18018&deviceToken=cid-18018");
            TestFunctionListActivity tests = Robolectric.buildActivity(TestFunctionListActivity.class).setup().get();
            tests.findViewById(R.id.test_open_push_monitor_id).performClick();
            // Clicking the entry starts the composer; its intent is taken from the shadow and used
            // to build TestPushManagerActivity.
            Intent next = shadowOf(tests).getNextStartedActivity();
            TestPushManagerActivity composer = Robolectric.buildActivity(TestPushManagerActivity.class, next).setup().get();
            ((EditText) composer.findViewById(R.id.et_user_id)).setText("18018");
            ((EditText) composer.findViewById(R.id.et_title_id)).setText("快讯");
            Spinner types = composer.findViewById(R.id.spinner_type_id);
            // Index 1 is the second entry, which the next assertion pins to the label "700 News".
            types.setSelection(1);
            assertEquals("700 News", types.getSelectedItem());
            composer.findViewById(R.id.btn_submit_id).performClick();
            // The send finishes asynchronously, so waitFor polls until the latest toast reads
            // 推送成功.
            LoginActivityTest.waitFor(() -> "推送成功".equals(ShadowToast.getTextOfLatestToast()));
            JsonObject sent = null;
            // When several recorded messages carry this token, the loop keeps the last one.
            for (JsonObject message : standIn.server.pushedMessages()) {
                if ("cid-18018".equals(message.get("deviceToken").getAsString())) {
                    sent = message;
                }
            }
            assertNotNull("delivered to the user's device", sent);
            // msgType is compared as a string, so the 700 shown in the spinner label is what must
            // reach the server.
            assertEquals("700", sent.get("msgType").getAsString());
            assertEquals("快讯", sent.get("title").getAsString());
        }
    }
}
