/*
 * Displays a text asset chosen by an integer protocol type, with an optional button that closes
 * the page. start packs the arg and what extras into the launch intent, and readArguments reads
 * them back into hideAgreement and protocolType. applyTitleBackground uses hideAgreement to show
 * or hide the button, so the arguments must be read before it runs. initContent loads the asset
 * named by getProtocolKey, which subclasses override to pick a fixed asset.
 */
package com.cyvivio.app.main.userset.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.util2.FileUtils;

import com.cyvivio.app.base.AppBaseActivity;

import dz.astock.shiji.R;

/**
 * 协议显示页
 */
public class ProtocolActivity extends AppBaseActivity {
    /**
     * Launches this class itself; subclasses call the five-argument overload with their own class.
     */
    public static void start(Context context, String title, boolean arg, int what) {
        start(context, title, arg, what, ProtocolActivity.class);
    }

    /**
     * The class argument lets subclasses reuse the same extras. FLAG_ACTIVITY_NEW_TASK lets the
     * method be called with a non-activity Context.
     */
    public static void start(Context context, String title, boolean arg, int what, Class<?> aClass) {
        Intent intent = new Intent(context, aClass);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putBoolean("arg", arg);
        bundle.putInt("what", what);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private TextView contentView;
    protected Button agreementButton;
    /**
     * These defaults match the fallbacks in readArguments: the button is visible and type 0 is
     * used.
     */
    private boolean hideAgreement = false;
    private int protocolType = 0;

    @Override
    protected int registerFinishReceiver() {
        return R.layout.activity_state_without_res;
    }

    @Override
    protected void applyTitleBackground(View titleView) {
        contentView = titleView.findViewById(R.id.txt_context);
        agreementButton = titleView.findViewById(R.id.btn_agreement);
        agreementButton.setVisibility(hideAgreement ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initContent() {
        //载入协议
        loadContent();
        //绑定按钮事件
        setListeners();
    }

    /**
     * Maps the type to an asset name; types 1 and 2 share one file. Any value outside 0–5 returns
     * null. For example, what = 4 gives "privacy_protocol".
     */
    protected String getProtocolKey() {
        String key = null;
        switch (protocolType) {
            //免责
            case 0:
                key = "withoutres";
                break;
            //用户注册协议
            case 1:
            case 2:
                key = "registerProtocol_cn";
                break;
            //服务条款
            case 3:
                key = "service_protocol";
                break;
            //隐私政策
            case 4:
                key = "privacy_protocol";
                break;
            case 5:
                key = "risk_protocol";
                break;
        }
        return key;
    }

    private void setListeners() {
        // The agreement button only closes the page; it records nothing.
        agreementButton.setOnClickListener(v -> finish());
    }

    private void loadContent() {
        String key = getProtocolKey();
        // The asset is shown as plain text, not parsed as HTML.
        String text = FileUtils.readAssetText(this, key);
        contentView.setText(text);
    }

    @Override
    protected void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        // A null bundle keeps the defaults: the button is visible and type 0 is used.
        if (bundle != null) {
            hideAgreement = bundle.getBoolean("arg", false);
            protocolType = bundle.getInt("what", 0);
        }
    }

    @Override
    protected boolean isLoggedIn() {
        // Always returns true here and in every subclass that does not override it.
        return true;
    }
}
