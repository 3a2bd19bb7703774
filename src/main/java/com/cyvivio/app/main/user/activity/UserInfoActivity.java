/*
 * Shows the signed-in user's profile: avatar, nickname, account name and phone, read from the user
 * info that AccountManager stores. If no user info is stored, initViews opens login and finishes
 * this screen; otherwise it fills the views. initListeners finds the views and links the nickname
 * and password rows to their editing screens. An IntPair event whose first value is 3 reloads the
 * stored info and refills the views. A CameraImageHelper receives forwarded activity and
 * permission results and is released in onDestroy.
 */
package com.cyvivio.app.main.user.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AccountManager;
import app.util.CameraImageHelper;
import app.bus.event.IntPair;
import app.util2.ImageLoader;

import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.feedback.contract.EmptyPresenter;
import com.cyvivio.app.feedback.contract.EmptyView;
import com.cyvivio.app.main.user.bean.UserInfoBean;
import com.cyvivio.app.market.data.PresenterFactory;

import dz.astock.shiji.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人信息
 */
public class UserInfoActivity extends BaseActivity implements EmptyPresenter {

    /**
     * Snapshot of the stored user info. It is replaced whenever an IntPair event with first value
     * 3 arrives, and the views are filled from it.
     */
    private UserInfoBean userInfo;
    private CameraImageHelper permissionHelper;

    private ImageView avatarView;
    private TextView nicknameView;
    private TextView accountView;
    private TextView phoneView;

    private View nicknameLayout;
    private View passwordLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info;
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, UserInfoActivity.class));
    }

    @Override
    protected void initViews() {

        // The helper is created before the null check, so onDestroy can release it even when the
        // screen finishes at once for lack of a user.
        permissionHelper = new CameraImageHelper(this);
        //用户个人信息
        userInfo = AccountManager.getUserInfo(this);

        // With no stored user there is nothing to show, so the screen hands off to login and
        // closes instead of filling views.
        if (userInfo == null) {
            LoginActivity.startLoginActivity(this);
            finish();
        } else {
            // This method writes into the view fields set in initListeners, so those lookups must
            // already have run.
            registerFinishReceiver();
            setPresenter(new PresenterFactory(this));
        }
    }

    @Override
    public void setPresenter(EmptyView emptyView) {

    }

    @Override
    protected void initListeners() {

        // These view fields are read by registerFinishReceiver and loadAvatar.
        avatarView = (ImageView) findViewById(R.id.iv_head_icon);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        accountView = (TextView) findViewById(R.id.tv_account);
        phoneView = (TextView) findViewById(R.id.tv_phone);

        nicknameLayout = findViewById(R.id.layout_nickname);
        passwordLayout = findViewById(R.id.layout_password);

        bindBackButton();
        setCenterTitle(R.string.user_info_center_title);
        applyStatusBarStyle();
    }

    private void applyStatusBarStyle() {

        // The password row reuses ForgetPasswordActivity. The string argument tells it the user
        // came to change a password.
        nicknameLayout.setOnClickListener(v -> ModifyNickNameActivity.start(UserInfoActivity.this));
        passwordLayout.setOnClickListener(v ->
                ForgetPasswordActivity.start(
                        UserInfoActivity.this,
                        "FROM_MODIFICATION_PWD"));
    }


    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        // The helper gets the result before the base class.
        permissionHelper.onActivityResult(requestCode,
                resultCode,
                data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void registerFinishReceiver() {

        nicknameView.setText(userInfo.getNickName());
        // When the stored login name is null or empty, the account key from AccountManager is
        // shown instead.
        accountView.setText(TextUtils.isEmpty(userInfo.getLoginName()) ?
                AccountManager.getAccountKey(this) : userInfo.getLoginName());
        phoneView.setText(userInfo.getMobile());
        loadAvatar(userInfo.getPic());
    }

    private void loadAvatar(String url) {

        // An empty or null url shows the bundled default avatar, so an avatar cleared on refresh
        // does not keep the previous image.
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.loadImage(this, url, avatarView);
        } else {
            avatarView.setImageResource(R.mipmap.icon_default_avatar);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper is released after super.onDestroy().
        permissionHelper.release();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IntPair intPair) {

        super.onMessageEvent(intPair);
        // Only events whose first value is 3 cause a reload; every event still goes to the base
        // class first.
        if (intPair.getFirst() == 3) {
            userInfo = AccountManager.getUserInfo(this);
            registerFinishReceiver();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The helper is only set in initViews, so this check covers results that arrive while the
        // field is still null.
        if (permissionHelper != null)
            permissionHelper.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
    }
}
