/*
 * Exercises the account screens (register, password login, code login, WX entry login and
 * one-click login) under Robolectric against the server that StandIn.start() runs. Tests read SMS
 * codes straight from standIn.server and steer the WX and one-click flows with the system
 * properties "standin.wechat" and "standin.sim", each cleared in a finally block. The helpers are
 * shared: login and waitFor are package-visible and also called from the other test classes, while
 * started, codeLogin and tapFromLauncher chain the screens that one activity starts into the next.
 * Waiting is polling: each round sleeps 50 ms of real time and then runs 50 ms of main-looper
 * time.
 */
package dz.astock.shiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cyvivio.app.MainActivity;
import com.cyvivio.app.main.user.activity.CodeLoginActivity;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.main.user.activity.RegisterActivity;

import app.util.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import dz.astock.shiji.wxapi.WXEntryActivity;

/** The account screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void newUserRegistersThenLogsInWithPassword() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            // Registration starts from a bare RegisterActivity with no extras.
            RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
            type(register, R.id.et_phone, "51234567");
            register.findViewById(R.id.tv_code_hint).performClick();
            // The code is only known once the server has handled the send request, so the test
            // waits for the server to have recorded it for this phone.
            waitFor(() -> standIn.server.smsCode("51234567") != null);
            type(register, R.id.et_code, standIn.server.smsCode("51234567"));
            type(register, R.id.et_password, "pass1234");
            register.findViewById(R.id.btn_submit).performClick();
            waitFor(register::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
            // The finished register screen must return RESULT_OK with the boolean extra "what"
            // set, which this test reads as having both registered and logged in.
            assertTrue("registered and logged in", shadowOf(register).getResultIntent().getBooleanExtra("what", false));

            // Clearing the session first means the non-empty session checked below can only have
            // come from the password login that follows.
            AccountManager.setSessionCode(register, null);
            LoginActivity login = login("51234567", "pass1234");
            waitFor(login::isFinishing);
            assertEquals("51234567", AccountManager.getAccountKey(login));
            assertFalse(AccountManager.getSessionCode(login).isEmpty());
        }
    }

    @Test
    public void codeLoginFromTheLauncherReachesTheMainScreenWithNoLoginScreenLeft() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            // The "from" extra "from launcher" puts the login screen in its launcher mode, which
            // the test expects to close along with the code login screen.
            Intent fromLauncher = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("from", "from launcher");
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, fromLauncher).setup().get();
            login.findViewById(R.id.btn_code_login).performClick();
            // The code button's started intent is the one that opens CodeLoginActivity; codeLogin
            // returns once that screen is finishing.
            CodeLoginActivity code = codeLogin(standIn, shadowOf(login).getNextStartedActivity(), "52345678");
            assertEquals(MainActivity.class.getName(), shadowOf(code).getNextStartedActivity().getComponent().getClassName());
            assertTrue("the login screen is closed too", login.isFinishing());
        }
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LoginActivity login = login("demo", "wrong");
            // Waits for any toast, then requires the exact text the server sent, and the login
            // screen must stay open.
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
            assertFalse(login.isFinishing());
        }
    }

    @Test
    public void emptyPhoneIsRefusedBeforeAnyRequest() {
        // no stand-in runs: a request would end in a connection error instead
        LoginActivity login = login("", "secret");
        // The refusal must be immediate: the toast is checked with no wait, and no dialog may have
        // been shown.
        assertEquals(login.getString(R.string.phone_empty_hint), ShadowToast.getTextOfLatestToast());
        assertNull("no loading dialog", ShadowDialog.getLatestDialog());
    }

    /** The WeChat app stand-in answers with a code; the stand-in knows demo's openid. */
    @Test
    public void wechatLoginAsDemoReachesTheMainScreen() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            // The openid chosen here is the one this test expects the server to map to the account
            // checked below.
            LoginActivity login = loginWithWechat("wx-demo-openid");
            waitFor(login::isFinishing);
            started(MainActivity.class);
            // The customer id and login mode are compared with the fixed values this test expects
            // for that account and that route.
            assertEquals(10002, AccountManager.getCustomerId(login));
            assertEquals(5, AccountManager.getLoginMode(login));
        }
    }

    /** A WeChat account that no user holds binds a new number, ends on the main screen, and logs in as it later. */
    @Test
    public void unknownWechatAccountBindsANewPhoneAndReachesTheMainScreen() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LoginActivity login = loginWithWechat("wx-unbound-openid");
            // An unbound openid must open the code login screen with uiType 1 while the login
            // screen stays open underneath.
            Intent bind = started(CodeLoginActivity.class);
            assertEquals(1, bind.getIntExtra("uiType", 0));
            assertFalse(login.isFinishing());
            codeLogin(standIn, bind, "53456789");
            started(MainActivity.class);
            assertTrue("the login screen is closed too", login.isFinishing());
            assertEquals("53456789", AccountManager.getAccountKey(login));
            int customerId = AccountManager.getCustomerId(login);

            // A second login with the same openid must finish directly, and the customer id must
            // equal the one bound above, proving the binding was kept.
            waitFor(loginWithWechat("wx-unbound-openid")::isFinishing);
            started(MainActivity.class);
            assertEquals(customerId, AccountManager.getCustomerId(login));
        }
    }

    @Test
    public void oneClickLoginWithASimReachesTheMainScreen() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            // The property is set only inside this test and cleared in finally, so no later test
            // sees a SIM number.
            System.setProperty("standin.sim", "91234567");
            LoginActivity login = tapFromLauncher(R.id.btn_one_click_login);
            waitFor(login::isFinishing);
            started(MainActivity.class);
            assertEquals("91234567", AccountManager.getAccountKey(login));
            assertEquals(4, AccountManager.getLoginMode(login));
        } finally {
            System.clearProperty("standin.sim");
        }
    }

    /** Taps WeChat login with that WeChat account on the phone and opens what the WeChat app starts. */
    private static LoginActivity loginWithWechat(String openId) throws InterruptedException {
        // The property must be set before the tap, because the WX flow started by the tap reads
        // it, and it is cleared in finally even if the tap throws.
        System.setProperty("standin.wechat", openId);
        try {
            LoginActivity login = tapFromLauncher(R.id.btn_wechat_login);
            // The WX entry activity is built from the intent the tap started, so it runs with the
            // extras the login flow gave it.
            Robolectric.buildActivity(WXEntryActivity.class, started(WXEntryActivity.class)).setup();
            return login;
        } finally {
            System.clearProperty("standin.wechat");
        }
    }

    /** Logs in on the code login screen that this intent opens, with the code the stand-in sent. */
    private static CodeLoginActivity codeLogin(StandIn standIn, Intent intent, String phone) throws InterruptedException {
        // Fills in the phone, ticks the agreement box and asks for a code, then types the code the
        // server recorded and waits until the screen finishes.
        CodeLoginActivity code = Robolectric.buildActivity(CodeLoginActivity.class, intent).setup().get();
        type(code, R.id.et_phone, phone);
        ((CheckBox) code.findViewById(R.id.btn_contract_protocol_cb_id)).setChecked(true);
        code.findViewById(R.id.tv_code_hint).performClick();
        waitFor(() -> standIn.server.smsCode(phone) != null);
        type(code, R.id.et_code, standIn.server.smsCode(phone));
        code.findViewById(R.id.btn_login).performClick();
        waitFor(code::isFinishing);
        return code;
    }

    /**
     * Opens the login screen in launcher mode, ticks the agreement box and taps the given button,
     * idling once so the tap's immediate work is done.
     */
    private static LoginActivity tapFromLauncher(int buttonId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("from", "from launcher");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((CheckBox) login.findViewById(R.id.btn_contract_protocol_cb_id)).setChecked(true);
        login.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** Waits for an activity of that class to be started; another test's leftovers may come first. */
    private static Intent started(Class<? extends Activity> activity) throws InterruptedException {
        // 300 rounds of 50 ms sleep plus 50 ms looper time give roughly 15 s of real time before
        // the AssertionError, which names the class and the last toast.
        for (int i = 0; i < 300; i++) {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (activity.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        throw new AssertionError(activity.getSimpleName() + " not started; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns right after the tap without waiting for the server; callers wait for finishing or a
     * toast themselves.
     */
    static LoginActivity login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, password);
        ((CheckBox) login.findViewById(R.id.btn_contract_protocol_cb_id)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /**
     * Assumes the view with this id is an EditText; setText replaces any earlier text.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Runs the main looper until the condition holds; the stand-in answers on other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, 15);
    }

    /**
     * With seconds at 15 the loop runs at most 300 rounds; the condition is tested before each
     * round, so a condition already true returns without sleeping.
     */
    static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The condition is evaluated once more after the loop, so a late success still passes; on
        // failure the message carries the latest toast text.
        assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), condition.getAsBoolean());
    }
}
