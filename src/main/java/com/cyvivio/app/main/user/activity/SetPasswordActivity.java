/*
 * Changes the current account's password, given the old password and a new one typed twice.
 * initListeners looks up the views and calls applyStatusBarStyle, which attaches the submit,
 * show/hide and clear handlers and the text watchers; initViews installs an AccountPresenter.
 * Submit validates locally, then hands the old and new passwords to presenter.showDialog. showTip
 * stores the MD5 of the new password and closes the screen, while refresh and showTitle do
 * nothing.
 */
package com.cyvivio.app.main.user.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import app.util.AccountManager;
import app.bus.callback.SimpleTextWatcher;
import app.util2.EncodingUtils;
import app.util2.ToastUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.feedback.contract.ContextPresenter;
import com.cyvivio.app.feedback.contract.ContextView;
import com.cyvivio.app.market.data.AccountPresenter;

import dz.astock.shiji.R;

/**
 * 设置密码的页面
 */
public class SetPasswordActivity extends BaseActivity implements ContextPresenter {

    private EditText oldPasswordInput, password1Input, password2Input;
    private Button submitButton;
    private ImageView showOldPasswordIcon, showPassword1Icon, showPassword2Icon;
    private ImageView clearOldPasswordIcon, clearPassword1Icon, clearPassword2Icon;


    /*用于和Presenter通信*/
    protected ContextView presenter;

    /**
     * Enables submit only when all three fields are non-empty after trimming. It runs only from
     * the text watchers, so until the first edit the button keeps the state set in the layout.
     */
    private void registerFinishReceiver() {
        String oldPassword = oldPasswordInput.getText().toString().trim();
        String password1 = password1Input.getText().toString().trim();
        String password2 = password2Input.getText().toString().trim();
        submitButton.setEnabled(!TextUtils.isEmpty(oldPassword)
                && !TextUtils.isEmpty(password1)
                && !TextUtils.isEmpty(password2));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_password;
    }


    @Override
    protected void initViews() {
        // The presenter is set only here, so the submit handler checks it for null before use.
        setPresenter(new AccountPresenter(this));
    }

    @Override
    protected void initListeners() {
        setCenterTitle(R.string.mod_password_center_title);
        bindBackButton();

        oldPasswordInput = findViewById(R.id.et_old_password);
        password1Input = findViewById(R.id.et_password1);
        password2Input = findViewById(R.id.et_password2);
        submitButton = findViewById(R.id.btn_submit);
        showOldPasswordIcon = findViewById(R.id.iv_show_old_password);
        showPassword1Icon = findViewById(R.id.iv_show_password1);
        showPassword2Icon = findViewById(R.id.iv_show_password2);
        clearOldPasswordIcon = findViewById(R.id.iv_old_pwd_clear);
        clearPassword1Icon = findViewById(R.id.iv_new_pwd_clear);
        clearPassword2Icon = findViewById(R.id.iv_new_pwd2_clear);
        // Must follow the lookups above, because it attaches listeners to those views.
        applyStatusBarStyle();
    }

    protected void applyStatusBarStyle() {
        submitButton.setOnClickListener(v -> {
            String oldPwd = oldPasswordInput.getText().toString();
            String pwd = password1Input.getText().toString();
            String pwd2 = password2Input.getText().toString();

            // validateInput shows a message and returns false at the first failing check.
            if (!validateInput(oldPwd, pwd, pwd2)) {
                return;
            }
            if (presenter != null) {
                // The activity is passed along with the old and new passwords; the confirmation
                // entry is not sent.
                presenter.showDialog(activity, oldPwd, pwd);
            }
        });

        //图片点击
        showOldPasswordIcon.setOnClickListener(v -> {
            togglePasswordVisibility(oldPasswordInput, showOldPasswordIcon);
        });

        showPassword1Icon.setOnClickListener(v -> {
            togglePasswordVisibility(password1Input, showPassword1Icon);
        });

        showPassword2Icon.setOnClickListener(v -> {
            togglePasswordVisibility(password2Input, showPassword2Icon);
        });

        clearOldPasswordIcon.setOnClickListener(view -> {
            oldPasswordInput.setText("");
        });

        clearPassword1Icon.setOnClickListener(view -> {
            password1Input.setText("");
        });

        clearPassword2Icon.setOnClickListener(view -> {
            password2Input.setText("");
        });

        addInputWatcher(oldPasswordInput);
        addInputWatcher(password1Input);
        addInputWatcher(password2Input);
    }

    @Override
    public void showError(String msg) {
        ToastUtils.showIfNotEmpty(this, msg);
    }

    @Override
    public void showTip(String msg) {
        ToastUtils.showIfNotEmpty(this, msg);
        // Reads the new password from the field when this is called and stores its MD5 hash; the
        // finally block closes the screen even if that throws.
        try {
            AccountManager.setUserPwd(this, EncodingUtils.md5(password1Input.getText().toString()));
        } finally {
            finish();
        }
    }

    @Override
    public void refresh() {

    }

    /**
     * Empty, so unlike showTip a message here neither saves the password nor closes the screen.
     */
    @Override
    public void showTitle(String msg) {

    }

    /**
     * Shared by the three show/hide icons. A masked field becomes plain text with the show icon,
     * otherwise it is masked again with the hide icon; moving the selection to the end keeps the
     * cursor after the last character.
     */
    private void togglePasswordVisibility(EditText editText, ImageView imageView) {
        if (editText.getTransformationMethod() instanceof PasswordTransformationMethod) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            imageView.setImageDrawable(ViewUtils.getThemeDrawable(activity, R.attr.login_show_password));
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            imageView.setImageDrawable(ViewUtils.getThemeDrawable(activity, R.attr.login_hide_password));
        }
        editText.setSelection(editText.getText().toString().length());
    }

    /**
     * Each field gets its own watcher, and each one re-runs registerFinishReceiver.
     */
    private void addInputWatcher(EditText editText) {
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                registerFinishReceiver();
            }
        });
    }

    /**
     * Checks the old password, then the new one, then that both new entries match, stopping at the
     * first failure. No length or format rule is applied, and a new password equal to the old one
     * passes.
     */
    private boolean validateInput(String oldPwd, String pwd, String pwd2) {
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtils.showResourceMessage(this, R.string.forget_password_hint_password0);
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

}
