/*
 * Logs a user in with phone number, area code and SMS code, or binds a phone to the stored WeChat
 * account when uiType is 1. Tapping the hint view validates the input and asks the MessageView
 * presenter for a code. The presenter answers through load, which starts a 60-second lockout, or
 * select, which re-enables the hint and shows a message. The login button validates, shows a
 * loading dialog and calls LauncherPresenter.loginWithCode. That presenter's EmptyMainView
 * callbacks close the dialog and either toast an error (showStatus) or finish after success
 * (onRetry).
 */
package com.cyvivio.app.main.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.bus.event.IntPair;
import app.util.AccountManager;
import app.util.OptionalStockUtil;
import app.util.PhoneCodeUtil;
import app.util2.PrintUtils;
import app.util2.ToastUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.MainActivity;
import com.cyvivio.app.base.AppConfig;
import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.feedback.contract.MessagePresenter;
import com.cyvivio.app.feedback.contract.MessageView;
import com.cyvivio.app.main.launcher.view.EmptyMainView;
import com.cyvivio.app.main.launcher.market.LauncherPresenter;
import com.cyvivio.app.main.userset.activity.ProtocolActivity;
import com.cyvivio.app.market.data.ProductPresenter;
import com.cyvivio.app.preference.PreferenceManager;
import com.cyvivio.app.wechat.model.WxUserInfoBean;
import com.cyvivio.app.widget.dialog.LoadingDialogs;

import dz.astock.shiji.R;

/**
 * 验证码登录
 */

public class CodeLoginActivity extends BaseActivity implements MessagePresenter {


    private TextView hintView;
    private EditText phoneEdit;
    private Spinner areaCodeSpinner;
    private TextView loginButton;
    private EditText codeEdit;
    private TextView codeLoginButton;
    private CheckBox protocolCheckBox;
    private TextView protocolTitleView;
    private TextView logoView;

    /**
     * This is the code-request collaborator set through setPresenter; while it is null, tapping
     * the hint view does nothing after validation.
     */
    private MessageView presenter;
    private LauncherPresenter loginHelper;
    /**
     * Replaced on every login tap and closed by dismissLoadingDialog from the login callbacks.
     */
    private AlertDialog loadingDialog;

    /**
     * This is read from the "uiType" extra and defaults to 0; 1 selects binding mode.
     */
    private int uiType;
    /**
     * Loaded only in binding mode; it supplies openId, nickname and unionId to loginWithCode.
     */
    WxUserInfoBean loginInfo;

    /**
     * Starting without extras gives uiType 0 and no "from", so a successful login just finishes
     * instead of opening the main screen.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CodeLoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Pass 1 for binding mode; the value is read back in initListeners. from is the login's own: "from
     * launcher" goes on to the main screen once logged in.
     */
    public static void start(Context context, int uiType, String from) {
        Intent intent = new Intent(context, CodeLoginActivity.class);
        intent.putExtra("uiType", uiType);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_code_login;
    }

    @Override
    protected boolean isLoggedIn() {
        return true;
    }

    @Override
    protected void initViews() {
        // 初始presenter
        setPresenter(new ProductPresenter(this));
        // 手机号输入框，自动填充之前的手机号码
        registerFinishReceiver();
    }

    @Override
    protected void initListeners() {
        // uiType is read first because updateViewByUiType and the WeChat lookup below depend on
        // it.
        uiType = getIntent().getIntExtra("uiType", 0);
        hintView = findViewById(R.id.tv_code_hint);
        phoneEdit = findViewById(R.id.et_phone);

        areaCodeSpinner =    findViewById(R.id.spinner_phone);
        loginButton = findViewById(R.id.btn_login);
        codeEdit = findViewById(R.id.et_code);
        codeLoginButton = findViewById(R.id.btn_code_login);
        protocolCheckBox = findViewById(R.id.btn_contract_protocol_cb_id);
        protocolTitleView = findViewById(R.id.btn_contract_title_id);
        logoView = findViewById(R.id.iv_logo);

        // If the spinner has no child view yet, getChildAt returns null; the exception is only
        // printed and the default text color stays.
        try {
            TextView textView = (TextView) areaCodeSpinner.getChildAt(0);
            int areaCodeTextColor = ViewUtils.getThemeColor(this, R.attr.login_area_code_text);
            textView.setTextColor(areaCodeTextColor);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        loginHelper = new LauncherPresenter(new EmptyMainView() {
            @Override
            public void showStatus(int code, int resultCode, String message) {
                runOnUiThread(() -> {
                    dismissLoadingDialog();
                    // A server message is shown as is. Otherwise the text comes from
                    // OptionalStockUtil's resource for resultCode, for example resultCode 1002
                    // shows that text followed by " code=1002".
                    if (!TextUtils.isEmpty(message)) {
                        showToastText(message);
                    } else {
                        int codeValue = OptionalStockUtil.getErrorMessageRes(resultCode);
                        String string = getString(codeValue) + " code=" + resultCode;
                        showToastText(string);
                    }
                });
            }


            @Override
            public void onRetry() {
                // This is the successful-login path: close the dialog, toast success, post
                // IntPair(2), go on to the main screen when opened from the launcher, then finish.
                runOnUiThread(() -> {
                    dismissLoadingDialog();
                    showToast(R.string.login_success);
                    IntPair msg = new IntPair(2);
                    org.greenrobot.eventbus.EventBus.getDefault().post(msg);
                    if ("from launcher".equals(getIntent().getStringExtra("from"))) {
                        MainActivity.start(CodeLoginActivity.this, new Bundle());
                    }
                    finish();
                });
            }

            @Override
            public Context getViewContext() {
                return CodeLoginActivity.this;
            }
        });

        // Restores the agreement checkbox from the saved login-protocol state.
        protocolCheckBox.setChecked(PreferenceManager.getInstance().getStatePreferences().isAgreedLoginProtocol());
        setCenterTitleText("");
        bindBackButton();

        applyLanguage();

        updateViewByUiType(uiType);

        if (uiType == 1) {
            loginInfo = AccountManager.getWxUserInfo(activity);
        }
    }



    /**
     * Wires every click handler on the screen; it needs the views found earlier in initListeners.
     */
    private void applyLanguage() {
        hintView.setOnClickListener((View view) -> {
            String phoneText = phoneEdit.getText().toString();
            String codeText = areaCodeSpinner.getSelectedItem().toString();
            // A fixed non-empty value passes validateInput's code check, so requesting a code only
            // needs the phone, the area code and the ticked agreement.
            String password = "111";
            if (!validateInput(phoneText, codeText, password)) {
                return;
            }


            if (presenter != null) {
                // Blocks repeat requests until load or select reset the hint view's state.
                hintView.setClickable(false);
                // The shown area code is turned into a region code by PhoneCodeUtil.toRegionCode
                // before it is submitted.
                presenter.submit(phoneText, PhoneCodeUtil.toRegionCode(codeText));
            }
        });

        loginButton.setOnClickListener((View view) -> {
            String phoneText = phoneEdit.getText().toString();
            String codeText = areaCodeSpinner.getSelectedItem().toString();
            String password = codeEdit.getText().toString();
            if (!validateInput(phoneText, codeText, password)) {
                return;
            }

            // The dialog is kept in the field so the callbacks in initListeners can close it.
            loadingDialog = LoadingDialogs.showLoading(this);

            // Binding mode sends the WeChat identifiers; normal login sends three empty strings.
            // In binding mode with no stored WeChat info, no request is sent.
            if (uiType == 1) {
                if (loginInfo != null) {
                    PrintUtils.debugLogger.info(loginInfo.toString());
                    loginHelper.loginWithCode(phoneText, password, loginInfo.openId, loginInfo.nickname, loginInfo.unionId);
                }
            } else {
                loginHelper.loginWithCode(phoneText, password, "", "", "");
            }
        });

        // This button only closes the screen and returns to the previous one.
        codeLoginButton.setOnClickListener((View v) -> finish());

        protocolTitleView.setOnClickListener((View view) -> {
            // Tapping the agreement title toggles the checkbox, the same as tapping the box
            // itself.
            protocolCheckBox.setChecked(!protocolCheckBox.isChecked());
        });

        findViewById(R.id.btn_contract_service_protocol_id).setOnClickListener(view -> {
            ProtocolActivity.start(activity, "服务协议", true, 3, ProtocolActivity.class);
        });

        findViewById(R.id.btn_contract_privacy_service_id).setOnClickListener(view -> {
            ProtocolActivity.start(activity, "恒远风险揭示书", true, 5, ProtocolActivity.class);
        });
    }



    /**
     * Pre-fills the phone field with the stored account key unless that key is empty or equals the
     * channel code. It reads phoneEdit, so initListeners must have assigned it first.
     */
    private void registerFinishReceiver() {
        String username = AccountManager.getAccountKey(this);
        if (!TextUtils.isEmpty(username) && !AppConfig.getChannelCode().equals(username)) {
            phoneEdit.setText(username);
        }

    }

    private void dismissLoadingDialog() {
        // The isShowing check makes repeated calls, or calls with no dialog shown, harmless.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    /**
     * 输入验证
     */
    private boolean validateInput(String phone, String areaCode, String code) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showResourceMessage(this, R.string.phone_empty_hint);
            return false;
        }

        if (TextUtils.isEmpty(areaCode)) {
            ToastUtils.showResourceMessage(this, R.string.area_code_empty_hint);
            return false;
        }

        if (TextUtils.isEmpty(code)) {
            ToastUtils.showResourceMessage(this, R.string.code_empty_hint);
            return false;
        }
        if (!protocolCheckBox.isChecked()) {
            ToastUtils.showMessage(this, "您需要阅读并同意《服务协议》和《恒远隐私协议》");
            return false;
        }
        return true;
    }


    /**
     * Locks the hint view and counts down 60 seconds in steps of 1000 ms; onFinish restores the
     * "get code" text and its color.
     */
    @Override
    public void load() {
        hintView.setEnabled(false);
        hintView.setClickable(false);
        hintView.setTextColor(ViewUtils.getThemeColor(activity, R.attr.register_auth_code_disable));

        // 一分钟计时60s
        new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onFinish() {
                hintView.setEnabled(true);
                hintView.setClickable(true);
                hintView.setText(R.string.btn_get_code);
                hintView.setTextColor(ViewUtils.getThemeColor(activity, R.attr.register_auth_code));
            }

            @Override
            public void onTick(long millisUntilFinished) {
                PrintUtils.debugLogger.d("获取验证码倒计时", millisUntilFinished + "");
                String value = getResources().getString(R.string.code_login_count_down);
                // Integer division gives whole seconds, for example 59999 ms left shows 59.
                String format = String.format(value, (millisUntilFinished / 1000) + "");
                hintView.setText(format);
            }
        }.start();
    }

    /**
     * Undoes the lockout at once and toasts the presenter's message.
     */
    @Override
    public void select(String message) {
        hintView.setEnabled(true);
        hintView.setClickable(true);
        hintView.setText(R.string.btn_get_code);
        hintView.setTextColor(ViewUtils.getThemeColor(activity, R.attr.register_auth_code));
        showToastText(message);
    }

    @Override
    public void setPresenter(MessageView presenter) {
        this.presenter = presenter;
    }

    /**
     * uiType 1 shows the binding title centered, labels the button "绑定" and hides the code-login
     * button; any other value shows the login layout.
     */
    public void updateViewByUiType(int uiType) {
        if (uiType == 1) {
            logoView.setText("绑定手机号");
            logoView.setGravity(Gravity.CENTER);
            loginButton.setText("绑定");
            codeLoginButton.setVisibility(View.GONE);
        } else {
            logoView.setText("手机号登录");
            logoView.setGravity(Gravity.LEFT);
            loginButton.setText("登录");
            codeLoginButton.setVisibility(View.VISIBLE);
        }
    }
}
