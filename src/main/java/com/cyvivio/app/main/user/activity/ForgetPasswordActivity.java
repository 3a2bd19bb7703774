/*
 * Resets an account password using the phone number, an area code, a verification code and a new
 * password typed twice. initListeners looks up every view and, through registerFinishReceiver,
 * attaches the click handlers and text watchers. initViews then reads those same views, so it must
 * run after initListeners; it fills the phone field from the stored user, picks the area code and
 * installs an AccountPresenter. The code button and the submit button both run validateInput
 * before calling the presenter. Of the ContextPresenter methods, refresh runs a 60-second
 * countdown on the code button, and showTip, also reached through showTitle, stores the new
 * password hash and closes the screen.
 */
package com.cyvivio.app.main.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AccountManager;
import app.util.PhoneCodeUtil;
import app.bus.callback.SimpleTextWatcher;
import app.util2.EncodingUtils;
import app.util2.ToastUtils;
import app.util2.ViewUtils;
import static app.util2.PrintUtils.DebugLogger;

import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.main.user.bean.UserInfoBean;
import com.cyvivio.app.feedback.contract.ContextPresenter;
import com.cyvivio.app.feedback.contract.ContextView;
import com.cyvivio.app.market.data.AccountPresenter;

import dz.astock.shiji.R;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity implements ContextPresenter {

    private View phoneLayout;
    private EditText phoneInput, codeInput, password1Input, password2Input;

    /**
     * Shows the chosen area code; tapping it opens a PhoneAreaPopup anchored on phoneLayout.
     */
    TextView areaCodeView;
    private TextView codeHintView;
    private ImageView showPassword1Icon, showPassword2Icon;
    private ImageView clearPassword1Icon, clearPassword2Icon;
    private Button submitButton;

    /**
     * Launch source read from the "from" entry in readArguments; only the value
     * "FROM_MODIFICATION_PWD" keeps the phone and area code fields locked.
     */
    private String from;

    /**
     * 真实填写的区号
     */
    String areaCode;

    /**
     * Set by setPresenter from initViews; every click handler checks it for null, so a tap before
     * then only runs validation.
     */
    private ContextView presenter;
    /**
     * Area codes offered in the popup, filled by initPhoneFromUser from applyLanguage.
     */
    private String[] areaCodes;
    private TextView titleView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_password;
    }

    /**
     * Returns a new two-element array on each call; index 0 is the default, and index 1 is used
     * for a non-empty account that fails AccountManager.isValidPhoneNumber.
     */
    protected String[] applyLanguage() {
        return new String[]{"+852", "+86"};
    }

    /**
     * Enables submit only when all four fields are non-empty after trimming, so whitespace-only
     * input keeps it disabled; it runs from the text watchers, so the button keeps its layout
     * state until some text changes.
     */
    private void applyStatusBarStyle() {
        String phone = phoneInput.getText().toString().trim();
        String password1 = password1Input.getText().toString().trim();
        String password2 = password2Input.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        submitButton.setEnabled(!TextUtils.isEmpty(phone)
                && !TextUtils.isEmpty(password1)
                && !TextUtils.isEmpty(password2)
                && !TextUtils.isEmpty(code));
    }

    /**
     * Prefers the stored mobile number, falls back to the login name, and leaves the field empty
     * when there is no user or both values are empty.
     */
    private void initPhoneFromUser() {
        UserInfoBean userInfo = AccountManager.getUserInfo(this);
        String accont = "";
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.getMobile())) {
                accont = userInfo.getMobile();
            } else if (!TextUtils.isEmpty(userInfo.getLoginName())) {
                accont = userInfo.getLoginName();
            }
        }
        phoneInput.setText(accont);
        // Locks both fields here; initViews decides afterwards whether to unlock them, depending
        // on from.
        areaCodeView.setEnabled(false);
        phoneInput.setEnabled(false);
        String[] ac = applyLanguage();
        // Example: an empty account keeps index 0, and so does one that isValidPhoneNumber
        // accepts; a non-empty account it rejects gets index 1, the second entry of applyLanguage.
        int index = 0;
        if (!AccountManager.isValidPhoneNumber(accont) && !TextUtils.isEmpty(accont)) {
            index = 1;
        }
        areaCode = ac[index];
        areaCodeView.setText(areaCode);
        areaCodes = ac;
    }

    @Override
    protected void initViews() {
        // Runs before the enable decision below, so that decision overrides the lock set inside
        // initPhoneFromUser. Because initListeners has already attached the text watchers, setting
        // the phone text there also re-evaluates the submit button.
        initPhoneFromUser();
        setPresenter(new AccountPresenter(this));
        setCenterTitleText("");
        // Replaces the title that initListeners set just before.
        titleView.setText(R.string.forget_password_center_title);
        // TextUtils.equals accepts null, so a missing from value unlocks the phone and area code
        // fields.
        boolean enabled = !TextUtils.equals(from, "FROM_MODIFICATION_PWD");
        areaCodeView.setEnabled(enabled);
        phoneInput.setEnabled(enabled);
        phoneInput.requestFocus();
    }

    @Override
    protected void initListeners() {
        setCenterTitleText("");
        bindBackButton();
        // Every view must be looked up before registerFinishReceiver runs, because that method
        // attaches listeners to these fields.
        titleView = findViewById(R.id.new_title_id);
        titleView.setText(R.string.mod_password_center_title);
        phoneLayout = findViewById(R.id.spinner_phone_layout_id);
        phoneInput = findViewById(R.id.et_phone);
        codeInput = findViewById(R.id.et_code);
        password1Input = findViewById(R.id.et_password1);
        password2Input = findViewById(R.id.et_password2);
        submitButton = findViewById(R.id.btn_submit);
        codeHintView = findViewById(R.id.tv_code_hint);
        areaCodeView = findViewById(R.id.spinner_phone);
        showPassword1Icon = findViewById(R.id.iv_show_password1);
        showPassword2Icon = findViewById(R.id.iv_show_password2);
        clearPassword1Icon = findViewById(R.id.iv_new_pwd_clear);
        clearPassword2Icon = findViewById(R.id.iv_new_pwd2_clear);
        registerFinishReceiver();
    }

    /**
     * Attaches the submit, code, show/hide, clear and area-code handlers and the four text
     * watchers; it reads fields assigned in initListeners.
     */
    protected void registerFinishReceiver() {
        submitButton.setOnClickListener(v -> {
            String tel = phoneInput.getText().toString();
            String code = areaCode;
            String validate = codeInput.getText().toString();
            String pwd = password1Input.getText().toString();
            String pwd2 = password2Input.getText().toString();

            // validateInput shows its own toast and returns false on the first failing check, so
            // the handler just stops. The area code is checked here, but reportPage receives only
            // the session code, phone, new password and code.
            if (!validateInput(tel, code, validate, pwd, pwd2)) {
                return;
            }
            if (presenter != null) {
                presenter.reportPage(AccountManager.getSessionCode(this), tel, pwd, validate);
            }
        });

        // Requests a code, and the fixed strings only satisfy validateInput's later checks. Passed
        // in this order they arrive as validate="1", pwd="111111" and pwd2="111111", so the code
        // and password checks pass and only the phone and area code are really tested.
        codeHintView.setOnClickListener(v -> {
            String tel = phoneInput.getText().toString();
            String code = areaCode;
            String pwd = "1";
            String validate = "111111";
            String pwd2 = "111111";

            if (!validateInput(tel, code, pwd, validate, pwd2)) {
                return;
            }
            if (presenter != null) {
                // The area code is converted by PhoneCodeUtil.toRegionCode before it is sent with
                // the phone number.
                presenter.reportEvent(tel, PhoneCodeUtil.toRegionCode(code));
            }
        });

        // Switches between masked and plain text and swaps the icon to match; moving the selection
        // to the end keeps the cursor after the last character once the transformation changes.
        showPassword1Icon.setOnClickListener(v -> {
            if (password1Input.getTransformationMethod() instanceof PasswordTransformationMethod) {
                password1Input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                showPassword1Icon.setImageDrawable(ViewUtils.getThemeDrawable(activity, R.attr.login_show_password));
            } else {
                password1Input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                showPassword1Icon.setImageDrawable(ViewUtils.getThemeDrawable(activity, R.attr.login_hide_password));
            }
            password1Input.setSelection(password1Input.getText().toString().length());
        });

        showPassword2Icon.setOnClickListener(v -> {
            if (password2Input.getTransformationMethod() instanceof PasswordTransformationMethod) {
                password2Input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                showPassword2Icon.setImageDrawable(ViewUtils.getThemeDrawable(activity, R.attr.login_show_password));
            } else {
                password2Input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                showPassword2Icon.setImageDrawable(ViewUtils.getThemeDrawable(activity, R.attr.login_hide_password));
            }
            password2Input.setSelection(password2Input.getText().toString().length());
        });

        clearPassword1Icon.setOnClickListener(view -> {
            password1Input.setText("");
        });

        clearPassword2Icon.setOnClickListener(view -> {
            password2Input.setText("");
        });

        addInputWatcher(phoneInput);
        addInputWatcher(codeInput);
        addInputWatcher(password1Input);
        addInputWatcher(password2Input);
        // The popup receives the current list and selection; a new choice is handled by
        // ForgetPasswordAreaListener, which is given this activity.
        areaCodeView.setOnClickListener(v -> {
            PhoneAreaPopup popup = new PhoneAreaPopup(activity);
            popup.show(phoneLayout, areaCodes, areaCode, new ForgetPasswordAreaListener(this));
        });
    }

    @Override
    public void showError(String msg) {
        ToastUtils.showIfNotEmpty(this, msg);
    }

    @Override
    public void showTip(String msg) {
        ToastUtils.showIfNotEmpty(this, msg);
        // The new password is read from the field at the time of this call and stored as its MD5
        // hash; the finally block closes the screen even if hashing or storing throws.
        try {
            AccountManager.setUserPwd(this, EncodingUtils.md5(password1Input.getText().toString()));
        } finally {
            finish();
        }
    }

    /**
     * 静态方法：用于直接启动此Activity
     *
     * @param context 上下文
     * @param from    来源
     */
    public static void start(Context context, String from) {
        Intent intent = new Intent(context, ForgetPasswordActivity.class);
        Bundle bundle = new Bundle();
        // Uses the same "from" key that readArguments reads back.
        bundle.putString("from", from);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void refresh() {
        // Disables and greys the code button, then counts down 60 seconds in 1-second ticks.
        codeHintView.setEnabled(false);
        // 禁用点击并显示灰色
        codeHintView.setTextColor(ViewUtils.getThemeColor(activity, R.attr.register_auth_code_disable));
        //开始倒计时
        new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long l) {
                DebugLogger.d("获取验证码倒计时", "" + l);
                // Integer division drops the leftover milliseconds, so 42,700 ms remaining is
                // shown as "42s".
                String hintText = String.format(getResources().getString(R.string.code_login_count_down), l / 1000 + "s");
                codeHintView.setText(hintText);
            }

            @Override
            public void onFinish() {
                // Restores the button text, color and clickability so another code can be
                // requested.
                codeHintView.setClickable(true);
                codeHintView.setText(R.string.btn_get_code);
                codeHintView.setEnabled(true);
                codeHintView.setTextColor(ViewUtils.getThemeColor(activity, R.attr.register_auth_code));
            }
        }.start();
    }

    @Override
    public void showTitle(String msg) {
        // Handled exactly like showTip, so it also saves the password hash and finishes.
        showTip(msg);
    }

    @Override
    protected void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        // With no bundle, from stays null, which initViews treats as unlocked.
        if (bundle != null) {
            from = bundle.getString("from");
        }
    }

    private void addInputWatcher(EditText inputView) {
        inputView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // All four fields use this watcher, so any edit re-evaluates the submit button.
                applyStatusBarStyle();
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own message: phone,
     * area code, code, password, then whether the two passwords are equal. Returns true only when
     * every check passes, and no length or format rule is applied.
     */
    private boolean validateInput(String tel, String code, String validate, String pwd, String pwd2) {
        if (TextUtils.isEmpty(tel)) {
            ToastUtils.showResourceMessage(this, R.string.phone_empty_hint);
            return false;
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.showResourceMessage(this, R.string.area_code_empty_hint);
            return false;
        } else if (TextUtils.isEmpty(validate)) {
            ToastUtils.showResourceMessage(this, R.string.code_empty_hint);
            return false;
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showResourceMessage(this, R.string.password_empty_hint);
            return false;
        } else if (!TextUtils.equals(pwd, pwd2)) {
            ToastUtils.showResourceMessage(this, R.string.two_input_password_error);
            return false;
        }
        return true;
    }

    @Override
    public void setPresenter(ContextView presenter) {
        this.presenter = presenter;
    }

    @Override
    protected boolean isLoggedIn() {
        return true;
    }

}
