/*
 * Registers a new account from a phone number, area code, verification code and password, then
 * logs in at once. initListeners looks up the views, picks the first area code, builds the
 * user-agreement link and calls bindListeners. initViews reads the intent extras, sets the first
 * submit state and installs a LoginPresenter. Both the code button and submit go through
 * validateInput, which here returns true on failure. addRecord starts a login through
 * LauncherPresenter, and one of two callbacks then closes the screen with RESULT_OK; action
 * decides whether leaving the screen goes back to LoginActivity.
 */
package com.cyvivio.app.main.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.util.AccountManager;
import app.util.PhoneCodeUtil;
import app.util.UiUtil;
import app.bus.event.IntPair;
import app.bus.callback.SimpleTextWatcher;
import app.util2.ToastUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.MainActivity;
import com.cyvivio.app.base.AppConfig;
import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.main.launcher.market.LauncherPresenter;
import com.cyvivio.app.main.launcher.view.EmptyMainView;
import com.cyvivio.app.main.userset.activity.UserProtocolActivity;
import com.cyvivio.app.feedback.contract.RecordPresenter;
import com.cyvivio.app.feedback.contract.RecordView;
import com.cyvivio.app.market.data.LoginPresenter;
import com.cyvivio.app.widget.dialog.LoadingDialogs;

import dz.astock.shiji.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements RecordPresenter {

    private EditText phoneInput, codeInput, passwordInput;

    /**
     * 区号选择
     */
    TextView areaCodeView;
    private Button submitButton;
    private View loginButton;
    private TextView codeHintView;
    private ImageView showPasswordIcon, clearPhoneIcon;

    /**
     * Anything other than "from_login" makes the back button, the back key and the login link open
     * LoginActivity before finishing.
     */
    private String action = "from_login";
    /**
     * Compared with "from launcher" in finishAfterLogin to decide whether MainActivity is started.
     */
    private String from = null;
    /**
     * Created in addRecord and dismissed by registerFinishReceiver before either finishing path
     * closes the screen.
     */
    private AlertDialog loadingDialog;

    /**
     * 真实填写的区号
     */
    String areaCode = null;
    private RecordView presenter;
    /**
     * Filled from applyLanguage in initListeners; validateInput compares the chosen code against
     * entries 0 and 1.
     */
    private String[] areaCodes = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    /**
     * Enables submit only when phone, password and code are all non-empty after trimming.
     * initViews calls it once so the button starts disabled, and the shared watcher calls it again
     * after each edit.
     */
    private void applyStatusBarStyle() {
        String phone = phoneInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        submitButton.setEnabled(!TextUtils.isEmpty(phone)
                && !TextUtils.isEmpty(password)
                && !TextUtils.isEmpty(code));
    }

    /**
     * Only dismisses the loading dialog, and only if it exists and is still showing, so a call
     * with no dialog does nothing.
     */
    private void registerFinishReceiver() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private String[] applyLanguage() {
        return new String[]{"+852", "+86"};
    }

    /**
     * A missing or empty action falls back to "from_login"; from may stay null.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        action = intent.getStringExtra("action");
        from = intent.getStringExtra("from");
        if (TextUtils.isEmpty(action)) {
            action = "from_login";
        }
    }

    private void bindListeners() {
        // The fixed pwd "111111" and code "222" pass the empty and length checks, so for a code
        // request validateInput really checks only the phone, the area code and whether they
        // match.
        codeHintView.setOnClickListener(v -> {
            String tel = phoneInput.getText().toString();
            String code = areaCode;
            String pwd = "111111";
            String validate = "222";
            // validateInput returns true when a check fails, so true means stop.
            if (validateInput(tel, code, pwd, validate)) {
                return;
            }
            if (presenter != null) {
                presenter.updateRecord(tel, AppConfig.getAppCode(), PhoneCodeUtil.toRegionCode(code));
            }
        });

        submitButton.setOnClickListener(v -> {
            final String tel = phoneInput.getText().toString();
            final String code = areaCode;
            final String pwd = passwordInput.getText().toString();
            final String validate = codeInput.getText().toString();
            if (validateInput(tel, code, pwd, validate)) {
                return;
            }
            if (presenter != null) {
                // The phone number is passed twice, as the phone and as the last argument, along
                // with the region code from PhoneCodeUtil.toRegionCode.
                presenter.saveRecord(tel, pwd, validate, PhoneCodeUtil.toRegionCode(code), tel);
            }
        });

        // Opens LoginActivity first only when the screen was not opened from login, and always
        // finishes afterwards.
        loginButton.setOnClickListener(v -> {
            if (!"from_login".equals(action)) {
                LoginActivity.startLoginActivity(this);
            }
            finish();
        });

        showPasswordIcon.setOnClickListener(view -> {
            if (passwordInput.getTransformationMethod() instanceof PasswordTransformationMethod) {
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                showPasswordIcon.setImageDrawable(ViewUtils.getThemeDrawable(activity, R.attr.login_show_password));
            } else {
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                showPasswordIcon.setImageDrawable(ViewUtils.getThemeDrawable(activity, R.attr.login_hide_password));
            }
            passwordInput.setSelection(passwordInput.getText().toString().length());
        });

        clearPhoneIcon.setOnClickListener(view -> {
            phoneInput.setText("");
        });


        areaCodeView.setOnClickListener(v -> {
            PhoneAreaPopup popup = new PhoneAreaPopup(activity);
            // The popup is anchored on the area code view itself, and a new choice is handled by
            // RegisterAreaListener.
            popup.show(areaCodeView, areaCodes, areaCode, new RegisterAreaListener(this));
        });

        // One watcher instance is shared by all three fields.
        SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                applyStatusBarStyle();
            }
        };
        // 加监听
        phoneInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
        codeInput.addTextChangedListener(textWatcher);
    }

    private void showCenteredToast(int messageId) {
        ToastUtils.showCentered(this, getString(messageId));
    }

    /**
     * Reached from the status callback in addRecord; it returns the account in the "object" extra
     * with RESULT_OK. runOnUiThread lets the callback arrive on any thread.
     */
    private void finishWithResult(String account) {
        runOnUiThread(() -> {
            registerFinishReceiver();
            Intent intent = new Intent();
            intent.putExtra("object", account);
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
    }

    /**
     * Reached from the onRetry callback; it posts IntPair(2), shows the login-success toast,
     * starts MainActivity only when from is "from launcher", and returns the account together with
     * what=true.
     */
    private void finishAfterLogin(String account) {
        runOnUiThread(() -> {
            registerFinishReceiver();
            IntPair pair = new IntPair(2);
            EventBus.getDefault().post(pair);
            showToastText(getString(R.string.login_success));
            if ("from launcher".equals(from)) {
                MainActivity.start(this, new Bundle());
            }
            Intent intent = new Intent();
            intent.putExtra("object", account);
            intent.putExtra("what", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
    }

    @Override
    protected void initViews() {
        // readIntentExtras sets action before any back handling reads it; applyStatusBarStyle
        // needs the inputs that initListeners looked up.
        readIntentExtras();
        applyStatusBarStyle();
        setPresenter(new LoginPresenter(this));
    }

    @Override
    protected void initListeners() {
        phoneInput = findViewById(R.id.et_phone);
        codeInput = findViewById(R.id.et_code);
        passwordInput = findViewById(R.id.et_password);
        areaCodeView = findViewById(R.id.spinner_phone);
        submitButton = findViewById(R.id.btn_submit);
        codeHintView = findViewById(R.id.tv_code_hint);
        loginButton = findViewById(R.id.btn_login);

        showPasswordIcon = findViewById(R.id.iv_show_password);
        clearPhoneIcon = findViewById(R.id.iv_clear);
        View backButton = findViewById(R.id.btn_back);
        //点击链接
        TextView contractLabel = findViewById(R.id.btn_contract);
        String s = getString(R.string.btn_contract_register);
        String userPro = getString(R.string.btn_contract_user_pro);
        // Builds HTML from the register text followed by the agreement title in 《》, underlined and
        // colored with the register_risk theme color converted to hex.
        contractLabel.setText(ViewUtils.fromHtml(s
                + "<font color="
                + ViewUtils.colorToHex(UiUtil.getThemeAttrColor(this, R.attr.register_risk))
                + "><u>《" + userPro + "》</u></font>"));
        contractLabel.setOnClickListener(v -> {
            UserProtocolActivity.start(activity, userPro);
        });
        String[] ac = applyLanguage();
        areaCodes = ac;
        // Starts on index 0 of applyLanguage.
        areaCode = ac[0];
        areaCodeView.setText(areaCode);
        backButton.setOnClickListener(v -> {
            if (!"from_login".equals(action)) {
                LoginActivity.startLoginActivity(activity);
            }
            finish();
        });
        setCenterTitleText("");
        // 设置监听
        bindListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the back key, and only when the screen was not opened from login.
        // super.onKeyDown still runs afterwards, so the default back handling follows the
        // LoginActivity launch.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && !"from_login".equals(action)) {
            LoginActivity.startLoginActivity(activity);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setPresenter(RecordView presenter) {
        this.presenter = presenter;
    }

    /**
     * Shows a centered toast and returns true at the first failing check, or returns false when
     * all pass. The order is phone, area code, password, password shorter than 4 characters, code,
     * then phone/area match. Example: a phone that isValidPhoneNumber accepts must use
     * areaCodes[0] and fails with areaCodes[1]; a phone it rejects must use areaCodes[1].
     */
    private boolean validateInput(String tel, String code, String pwd, String validate) {
        if (TextUtils.isEmpty(tel)) {
            showCenteredToast(R.string.phone_empty_hint);
            return true;
        } else if (TextUtils.isEmpty(code)) {
            showCenteredToast(R.string.area_code_empty_hint);
            return true;
        } else if (TextUtils.isEmpty(pwd)) {
            showCenteredToast(R.string.password_empty_hint);
            return true;
        } else if (pwd.length() < 4) {
            showCenteredToast(R.string.two_input_password_length_error);
            return true;
        } else if (TextUtils.isEmpty(validate)) {
            showCenteredToast(R.string.code_empty_hint);
            return true;
        } else if ((AccountManager.isValidPhoneNumber(tel) && TextUtils.equals(code, areaCodes[1]))
                || (!AccountManager.isValidPhoneNumber(tel) && TextUtils.equals(code, areaCodes[0]))) {
            showCenteredToast(R.string.area_code_and_phone_not_match_err);
            return true;
        }

        return false;
    }

    @Override
    public void showStatus(int code, String msg) {
        // The numeric code is ignored; only the message is shown.
        ToastUtils.showCentered(this, msg);
    }

    @Override
    public void loadRecords() {
        // Disables and greys the code button for 60 seconds, ticking each second.
        codeHintView.setEnabled(false);
        // 禁用时显示浅色
        codeHintView.setTextColor(ViewUtils.getThemeColor(activity, R.attr.register_auth_code_disable));
        //开始倒计时
        new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                // The remaining whole seconds are inserted with no unit, so 42,700 ms gives "42".
                String hintText = String.format(getResources().getString(R.string.code_login_count_down), l / 1000 + "");
                codeHintView.setText(hintText);
            }

            @Override
            public void onFinish() {
                codeHintView.setEnabled(true);
                codeHintView.setText(R.string.btn_get_code);
                codeHintView.setTextColor(ViewUtils.getThemeColor(activity, R.attr.register_auth_code));
            }
        }.start();
    }

    @Override
    public void addRecord(final String account, String pwd) {
        // The anonymous EmptyMainView decides how the screen closes: showStatus returns only the
        // account, and onRetry goes through finishAfterLogin. getViewContext gives the presenter
        // this activity.
        LauncherPresenter launcherPresenter = new LauncherPresenter(new EmptyMainView() {
            @Override
            public void showStatus(int successCode, int errorCode, String statusMsg) {
                finishWithResult(account);
            }

            @Override
            public Context getViewContext() {
                return RegisterActivity.this;
            }

            @Override
            public void onRetry() {
                finishAfterLogin(account);
            }
        });
        launcherPresenter.showDialog(account, pwd);
        // The loading dialog is shown after the login call starts, and both finishing paths
        // dismiss it through registerFinishReceiver.
        loadingDialog = LoadingDialogs.showLoading(this);
    }

    @Override
    protected boolean isLoggedIn() {
        return true;
    }

}
