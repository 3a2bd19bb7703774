/*
 * Signs a user in by phone and password, and starts WeChat and one-click login, all through one
 * LauncherPresenter built in initViews. The presenter reports back through the EmptyMainView
 * callbacks: showStatus shows a failure toast, onRefresh closes the loading dialog, and onRetry
 * runs onLoginSuccess. WeChat login has two legs: sendReq goes out to WeChat, and the answer comes
 * back as a local broadcast. That broadcast either hands its data to the presenter or sends the
 * user to code login to bind a phone. Each successful login posts IntPair(2), which closes this
 * and the sibling account screens.
 */
package com.cyvivio.app.main.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.bus.event.IntPair;
import app.util.AccountManager;
import app.util2.ToastUtils;

import com.cyvivio.app.MainActivity;
import com.cyvivio.app.base.AppConfig;
import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.main.launcher.market.LauncherPresenter;
import com.cyvivio.app.main.launcher.view.EmptyMainView;
import com.cyvivio.app.wechat.model.WxUserInfoBean;
import com.cyvivio.app.widget.dialog.LoadingDialogs;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import dz.astock.shiji.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 密码登录. The entry to the account screens: code login, register, forget password, WeChat and
 * one-click login start from here. Opened "from launcher", a successful login goes on to the main
 * screen; otherwise it returns to the screen that asked for it.
 */
public class LoginActivity extends BaseActivity {

    private EditText phoneEdit;
    private EditText passwordEdit;
    private CheckBox protocolCheckBox;
    private LauncherPresenter loginHelper;
    /**
     * Each attempt replaces this with a new dialog, so only the latest one is dismissed.
     */
    private AlertDialog loadingDialog;
    /**
     * The "from" extra; only "from launcher" makes a successful login open the main screen, and
     * the value is passed on to code login and register.
     */
    private String from;

    public static void startLoginActivity(Context context) {
        startLoginActivityFrom(context, null);
    }

    public static void startLoginActivityFrom(Context context, String from) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("from", from);
        // Starting an activity from a non-Activity context needs a new task, or Android refuses
        // the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected boolean isLoggedIn() {
        return true;
    }

    @Override
    protected void readArguments(Bundle extras) {
        super.readArguments(extras);
        // Missing extras leave from null, so a successful login just closes the screen.
        from = extras == null ? null : extras.getString("from");
    }

    @Override
    protected void initListeners() {
        phoneEdit = findViewById(R.id.et_phone);
        passwordEdit = findViewById(R.id.et_password);
        protocolCheckBox = findViewById(R.id.btn_contract_protocol_cb_id);
        bindBackButton();

        // The click lambdas read loginHelper at click time, so they work although the presenter is
        // created later in initViews.
        findViewById(R.id.btn_login).setOnClickListener(v -> login());
        findViewById(R.id.iv_show_password).setOnClickListener(v -> {
            boolean hidden = passwordEdit.getTransformationMethod() instanceof PasswordTransformationMethod;
            passwordEdit.setTransformationMethod(hidden ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            // Puts the cursor back at the end of the text after the transformation is swapped.
            passwordEdit.setSelection(passwordEdit.getText().length());
        });
        findViewById(R.id.btn_code_login).setOnClickListener(v -> startActivity(new Intent(this, CodeLoginActivity.class).putExtra("from", from)));
        findViewById(R.id.tv_register).setOnClickListener(v -> {
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("action", "from_login");
            intent.putExtra("from", from);
            startActivity(intent);
        });
        findViewById(R.id.tv_forget_password).setOnClickListener(v -> ForgetPasswordActivity.start(this, "from_login"));
        findViewById(R.id.btn_wechat_login).setOnClickListener(v -> loginWithWechat());
        findViewById(R.id.btn_one_click_login).setOnClickListener(v -> {
            if (checkProtocol()) {
                // The dialog stays until the presenter calls showStatus or onRefresh, or
                // onLoginSuccess runs.
                loadingDialog = LoadingDialogs.showLoading(this);
                loginHelper.requestVerifyToken(5000);
            }
        });
    }

    @Override
    protected void initViews() {
        // The last account is filled in, unless it is the channel code of a guest.
        String account = AccountManager.getAccountKey(this);
        if (!TextUtils.isEmpty(account) && !AppConfig.getChannelCode().equals(account)) {
            phoneEdit.setText(account);
        }
        loginHelper = new LauncherPresenter(new EmptyMainView() {
            @Override
            public void showStatus(int type, int code, String message) {
                // Presenter callbacks may arrive off the main thread, so view work is posted to
                // the UI thread.
                runOnUiThread(() -> {
                    dismissLoadingDialog();
                    // An empty message falls back to the failure text plus the code, for example
                    // code 401 gives the failure text followed by " code=401".
                    showToastText(TextUtils.isEmpty(message) ? getString(R.string.login_failed) + " code=" + code : message);
                });
            }

            @Override
            public void showResult(WxUserInfoBean bean) {
                // WeChat knows the user: log in with the open id, or bind a phone first.
                AccountManager.setWxUserInfo(LoginActivity.this, bean);
                // The WeChat user info is stored before the open id goes to the presenter.
                loginHelper.showMessage(bean.openId);
            }

            @Override
            public void onRefresh() {
                runOnUiThread(() -> dismissLoadingDialog());
            }

            @Override
            public void onRetry() {
                runOnUiThread(() -> onLoginSuccess());
            }

            @Override
            public Context getViewContext() {
                return LoginActivity.this;
            }
        });
    }

    private void login() {
        String phone = phoneEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        // Checks run in order (phone, then password, then protocol), and the first failure stops
        // the login with its own toast.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showResourceMessage(this, R.string.phone_empty_hint);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showResourceMessage(this, R.string.password_empty_hint);
            return;
        }
        if (!checkProtocol()) {
            return;
        }
        loadingDialog = LoadingDialogs.showLoading(this);
        // The presenter sends the password as its MD5 hex.
        loginHelper.showDialog(phone, password);
    }

    private boolean checkProtocol() {
        if (!protocolCheckBox.isChecked()) {
            ToastUtils.showResourceMessage(this, R.string.login_protocol_unchecked);
            return false;
        }
        return true;
    }

    private void loginWithWechat() {
        if (!checkProtocol()) {
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // Without the WeChat app there is no request and no broadcast, only a toast.
        if (!api.isWXAppInstalled()) {
            ToastUtils.showResourceMessage(this, R.string.login_wechat_not_installed);
            return;
        }
        api.registerApp("YOUR_WECHAT_APP_ID");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // WeChat returns the state with its answer, so the answer can be matched to this request.
        req.state = getPackageName();
        // WXEntryActivity answers with the "wechat_oauthed" broadcast.
        api.sendReq(req);
    }

    private void onLoginSuccess() {
        dismissLoadingDialog();
        showToast(R.string.login_success);
        // Other account screens listen for IntPair(2) and close, so the whole login stack unwinds.
        EventBus.getDefault().post(new IntPair(2));
        // Only a login opened from the launcher goes on to the main screen; any other caller gets
        // its own screen back.
        if ("from launcher".equals(from)) {
            MainActivity.start(this, new Bundle());
        }
        finish();
    }

    /** A login on the code login or register screen (IntPair(2)) closes this screen too. */
    @Override
    public void onMessageEvent(IntPair message) {
        super.onMessageEvent(message);
        // Code 2 is the login-success event, including the one this screen posts itself.
        if (message.getFirst() == 2) {
            finish();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected String[] getReceiverActions() {
        // These two actions are the only broadcasts onBroadcastReceived handles.
        return new String[]{"wechat_oauthed", "wechat_oauthed_bind"};
    }

    @Override
    public void onBroadcastReceived(Context context, Intent intent) {
        if ("wechat_oauthed".equals(intent.getAction())) {
            // A finished WeChat authorisation hands its "data" extra to the presenter, which
            // continues the login.
            loginHelper.showError(intent.getStringExtra("data"));
        } else if ("wechat_oauthed_bind".equals(intent.getAction())) {
            // A WeChat account that still needs a phone bound goes to the code login screen with
            // mode 1 and the same origin.
            CodeLoginActivity.start(this, 1, from);
        }
    }
}
