/*
 * Drives the account screens against a StandIn server: a nickname change, a password change
 * followed by a fresh login, the third-party and one-click login buttons, and the entry to code
 * login. The stateful tests first register a new mobile through the server's HTTP form API, using
 * the SMS code the server reports, then log in through LoginActivityTest's helpers. Each of them
 * opens its own server in try-with-resources. The post helper both drives the API and asserts
 * success, so a failing server step fails the test at that step.
 */
package dz.astock.shiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvivio.app.base.AppConfig;
import com.cyvivio.app.main.user.activity.CodeLoginActivity;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.main.user.activity.ModifyNickNameActivity;
import com.cyvivio.app.main.user.activity.SetPasswordActivity;
import com.cyvivio.app.main.user.activity.UserInfoActivity;

import app.util.AccountManager;
import app.util2.EncodingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The account screens after login, and the WeChat and one-click logins. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Test
    public void changedNicknameIsKeptOnTheServerAndShown() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            logInNewUser(standIn, "53000001", "pass1234");
            UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
            info.findViewById(R.id.layout_nickname).performClick();
            // Under Robolectric the tap only records the intent; building ModifyNickNameActivity
            // from it takes the place of the system starting that screen.
            Intent next = shadowOf(info).getNextStartedActivity();
            ModifyNickNameActivity modify = Robolectric.buildActivity(ModifyNickNameActivity.class, next).setup().get();
            ((EditText) modify.findViewById(R.id.et_input)).setText("牛市老王");
            modify.findViewById(R.id.btn_right).performClick();
            // The nickname screen finishing marks the end of the save. The UserInfoActivity built
            // earlier is then checked for the new text.
            LoginActivityTest.waitFor(modify::isFinishing);

            assertEquals("牛市老王", ((TextView) info.findViewById(R.id.tv_nickname)).getText().toString());
            // The refresh_session answer for the current session must carry the new nickName,
            // which checks what the server holds and not only the screen.
            String kept = post("/shijiservice/customer/refresh_session", "sessionCode=" + AccountManager.getCurrentSessionCode());
            assertTrue(kept, kept.contains("\"nickName\":\"牛市老王\""));
        }
    }

    @Test
    public void setPasswordThenLogInWithTheNewOne() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            Application app = RuntimeEnvironment.getApplication();
            logInNewUser(standIn, "53000002", "pass1234");
            SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
            ((EditText) set.findViewById(R.id.et_old_password)).setText("pass1234");
            ((EditText) set.findViewById(R.id.et_password1)).setText("newpass99");
            ((EditText) set.findViewById(R.id.et_password2)).setText("newpass99");
            set.findViewById(R.id.btn_submit).performClick();
            LoginActivityTest.waitFor(set::isFinishing);

            // The session is cleared so that the non-empty session code asserted below can only
            // come from the login with the new password.
            AccountManager.setSessionCode(app, null);
            LoginActivity login = LoginActivityTest.login("53000002", "newpass99");
            LoginActivityTest.waitFor(login::isFinishing);
            assertFalse(AccountManager.getSessionCode(app).isEmpty());
        }
    }

    @Test
    public void weChatAndOneClickLoginAnswerWithoutCrashing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.btn_contract_protocol_cb_id)).setChecked(true);
        login.findViewById(R.id.btn_wechat_login).performClick();
        assertEquals(login.getString(R.string.login_wechat_not_installed), ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.btn_one_click_login).performClick();
        // Idling runs whatever the tap queued on the main looper before the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        // the one-click SDK answers as a phone without a SIM: no token
        assertEquals(login.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        // A failed one-click login must leave the login screen open.
        assertFalse(login.isFinishing());
    }

    /** The login screen's code login shows its get-code button before any countdown. */
    @Test
    public void codeLoginShowsItsGetCodeButton() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_code_login).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        CodeLoginActivity code = Robolectric.buildActivity(CodeLoginActivity.class, next).setup().get();
        TextView getCode = code.findViewById(R.id.tv_code_hint);
        assertEquals(code.getString(R.string.btn_get_code), getCode.getText().toString());
        assertTrue(getCode.isShown());
    }

    /** Registers a user on the stand-in as the register screen does, then logs in on the login screen. */
    private static void logInNewUser(StandIn standIn, String mobile, String password) throws Exception {
        // The SMS request comes first so that smsCode has a code for this mobile to put in the
        // register form.
        post("/shijiservice/customer/send_sms", "mobile=" + mobile);
        // The register form carries the MD5 of the password, while the login screen below is given
        // the plain text.
        post("/shijiservice/customer/register", "mobile=" + mobile + "&pwd=" + EncodingUtils.md5(password)
                + "&verificationCode=" + standIn.server.smsCode(mobile));
        // LoginActivityTest.login builds and fills the login screen; its finishing marks a
        // completed login.
        LoginActivityTest.waitFor(LoginActivityTest.login(mobile, password)::isFinishing);
    }

    /** Posts a form to the stand-in's main API path and returns the answer, which must be a success. */
    static String post(String path, String form) throws Exception {
        // The path is appended to AppConfig's fallback base URL.
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.getFallbackBaseUrl() + path).openConnection();
        // Enabling output makes HttpURLConnection send a POST, with the form as its body.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Reading the input stream sends the request. An HTTP error status throws here instead of
        // returning a body.
        try (InputStream in = c.getInputStream()) {
            in.transferTo(body);
        }
        String answer = body.toString(StandardCharsets.UTF_8.name());
        // A "code":0 field marks success. On failure the whole answer becomes the assertion
        // message, so an answer with "code":1 fails and shows its text.
        assertTrue(answer, answer.contains("\"code\":0"));
        return answer;
    }
}
