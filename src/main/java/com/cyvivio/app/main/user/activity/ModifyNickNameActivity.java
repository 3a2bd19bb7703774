/*
 * Lets the user change the nickname. initListeners binds the input and adds a save button to the
 * title bar. initViews loads the stored user, prefills the field and installs an OrderPresenter.
 * Saving sends the session code and the text to the presenter. clearItems stores the new nickname
 * locally, posts an IntPair(3) event on EventBus and closes the screen, while removeItem only
 * shows the given message.
 */
package com.cyvivio.app.main.user.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import app.util.AccountManager;
import app.bus.event.IntPair;
import app.util2.ToastUtils;

import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.main.user.bean.UserInfoBean;
import com.cyvivio.app.module.user.api.UserInfoApi;
import com.cyvivio.app.feedback.contract.ReportPresenter;
import com.cyvivio.app.feedback.contract.ReportView;
import com.cyvivio.app.market.data.OrderPresenter;

import dz.astock.shiji.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改昵称
 */
public class ModifyNickNameActivity extends BaseActivity implements ReportPresenter {

    private EditText nickNameInput;
    private UserInfoBean user;
    private ReportView presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_nickname;
    }

    /**
     * Installs the title-bar save button. Its handler uses user and presenter, which are only set
     * in initViews, so a save needs initViews to have run.
     */
    private void applyStatusBarStyle() {
        setRightButton(R.string.btn_save, v -> {
            String nickName = nickNameInput.getText().toString();
            presenter.updateItem(user.getSessionCode(), nickName);
        });
    }

    @Override
    protected void initViews() {
        // Expects a stored user with a non-null nickname; the nickname length is used to place the
        // cursor at the end of the prefilled text.
        user = AccountManager.getUserInfo(this);
        nickNameInput.setText(user.getNickName());
        nickNameInput.setSelection(user.getNickName().length());
        final UserInfoApi api = new UserInfoApi();
        setPresenter(new OrderPresenter(this, api));
    }

    @Override
    protected void initListeners() {
        nickNameInput = findViewById(R.id.et_input);
        bindBackButton();
        setCenterTitle(R.string.user_info_center_title);
        applyStatusBarStyle();
    }

    @Override
    public void setPresenter(ReportView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void clearItems() {
        user.setNickName(nickNameInput.getText().toString());
        AccountManager.setUserInfo(this, user);
        IntPair pair = new IntPair(3);
        EventBus.getDefault().post(pair);
        finish();
    }

    @Override
    public void removeItem(String msg) {
        ToastUtils.showMessage(this, msg);
    }

    /**
     * 静态方法：用于直接启动此界面
     *
     * @param context 上下文
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ModifyNickNameActivity.class);
        context.startActivity(intent);
    }
}
