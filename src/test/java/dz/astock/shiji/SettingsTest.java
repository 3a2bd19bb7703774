/*
 * Robolectric tests that drive the settings hub and its legal pages by building each activity
 * directly, taking the intent it started from the application's or activity's shadow, and building
 * the next screen from that intent. Tests that need the network open StandIn in
 * try-with-resources, so its close drops the server's connections and drains the main looper
 * before the next test. Answers that arrive later are polled for with LoginActivityTest.waitFor.
 * The firstLineOf helper reads the first text line of any ProtocolActivity subtype.
 */
package dz.astock.shiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.util.AccountManager;

import com.cyvivio.app.main.user.activity.AboutUsActivity;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.main.userset.activity.ProtocolActivity;
import com.cyvivio.app.main.userset.activity.ServiceTermsActivity;
import com.cyvivio.app.main.userset.activity.SetActivity;
import com.cyvivio.app.main.userset.activity.StateWithoutResActivity;
import com.cyvivio.app.main.userset.activity.UserProtocolActivity;
import com.cyvivio.app.main.web.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Legal texts, the version check and logout from the settings hub. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void userProtocolShowsItsAssetText() {
        Application app = RuntimeEnvironment.getApplication();
        UserProtocolActivity.start(app, null);
        // Because start was called on the application, its intent is queued on the application's
        // shadow. Building from that intent passes its extras to the page.
        Intent started = shadowOf(app).getNextStartedActivity();
        UserProtocolActivity protocol = Robolectric.buildActivity(UserProtocolActivity.class, started).setup().get();
        TextView text = protocol.findViewById(R.id.txt_context);
        assertTrue(text.getText().toString().startsWith("用户注册协议（占位文本）"));
        assertEquals("the agree button is hidden", View.GONE, protocol.findViewById(R.id.btn_agreement).getVisibility());
    }

    /** About's rows, reached from settings, open the disclaimer, the service terms and the privacy page. */
    @Test
    public void aboutUsRowsOpenTheirTexts() {
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        // The click queues an intent on the settings screen's shadow rather than creating a
        // screen, so the About screen is built from that intent.
        set.findViewById(R.id.layout_about).performClick();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
        for (int row : new int[] {R.id.line1, R.id.line2, R.id.line3}) {
            TextView label = about.findViewById(row);
            assertTrue(label.isShown() && label.getText().length() > 0);
        }
        // Each click queues one intent, and it is taken right after the click, so each row is
        // paired with the page it opened.
        about.findViewById(R.id.line1).performClick();
        assertEquals("声明及免责声明（占位文本）", firstLineOf(StateWithoutResActivity.class, shadowOf(about).getNextStartedActivity()));
        about.findViewById(R.id.line2).performClick();
        assertEquals("服务条款（占位文本）", firstLineOf(ProtocolActivity.class, shadowOf(about).getNextStartedActivity()));
        about.findViewById(R.id.line3).performClick();
        // The privacy row opens a WebActivity whose title is carried in the "notify.title" extra,
        // not a text page.
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(about.getString(R.string.privacy_protocol), privacy.getStringExtra("notify.title"));
    }

    /**
     * split("\n")[0] returns the whole text when it has no line break, and an empty string when
     * the text is empty.
     */
    private static String firstLineOf(Class<? extends ProtocolActivity> type, Intent started) {
        ProtocolActivity page = Robolectric.buildActivity(type, started).setup().get();
        return ((TextView) page.findViewById(R.id.txt_context)).getText().toString().split("\n")[0];
    }

    @Test
    public void settingsReportTheStandInsVersion() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
            TextView update = set.findViewById(R.id.tv_update_info);
            // The version check answers asynchronously, so the label is polled until it reads the
            // no-new-version string followed by the version the server reports.
            String expected = set.getString(R.string.update_no_new_version) + "v1.0.12";
            LoginActivityTest.waitFor(() -> expected.equals(update.getText().toString()));
        }
    }

    @Test
    public void logoutFromSettingsLeavesAGuestAndOpensLogin() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            // Logs in first so that logout has a non-guest account to clear; the login screen
            // finishing marks a completed login.
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.et_phone)).setText("demo");
            ((EditText) login.findViewById(R.id.et_password)).setText("demo123");
            ((CheckBox) login.findViewById(R.id.btn_contract_protocol_cb_id)).setChecked(true);
            login.findViewById(R.id.btn_login).performClick();
            LoginActivityTest.waitFor(login::isFinishing);
            Application app = RuntimeEnvironment.getApplication();
            assertFalse(AccountManager.isGuest(app));

            SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
            View exit = set.findViewById(R.id.exit_login_id);
            assertEquals(View.VISIBLE, exit.getVisibility());
            exit.performClick();
            // The exit click posts its confirm dialog; idling the main looper shows it before
            // getLatestDialog is read.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog confirm = ShadowDialog.getLatestDialog();
            confirm.findViewById(R.id.confirm).performClick();
            LoginActivityTest.waitFor(set::isFinishing);
            assertTrue(AccountManager.isGuest(app));
            // Logout must also clear the stored session code, not only the guest flag.
            assertTrue(TextUtils.isEmpty(AccountManager.getSessionCode(app)));
            Intent next;
            // Settings may start other screens on logout, so intents are taken until one targets
            // LoginActivity or the queue runs out (null).
            do {
                next = shadowOf(set).getNextStartedActivity();
            } while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName()));
            assertTrue("login screen opened", next != null);
        }
    }

    @Test
    public void serviceTermsPageShowsTheServiceTerms() {
        // A plain intent with no extras is enough for the service terms page to show its text.
        Intent started = new Intent(RuntimeEnvironment.getApplication(), ServiceTermsActivity.class);
        assertEquals("服务条款（占位文本）", firstLineOf(ServiceTermsActivity.class, started));
    }
}
