/*
 * Test screen that sends a push through PushSender and toasts the result. The push is built from
 * user-entered ids, title, URL, content and extra data, plus a type chosen in a spinner. The text
 * fields are found in applyTitleBackground and filled from the PUSH_CACHE preferences in
 * initContent. After each send they are saved back under the same keys, so the last inputs
 * reappear on the next visit.
 */
package com.cyvivio.app.test;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import app.util2.NumberUtils;

import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.main.service.push.PushSender;

import dz.astock.shiji.R;

/**
 * 测试推送消息的界面
 */
public class TestPushManagerActivity extends AppBaseActivity {

    private EditText userIdEdit;
    private EditText titleEdit;
    private EditText urlEdit;
    private EditText contentEdit;
    private EditText extraDataEdit;
    private Spinner typeSpinner;

    public static void launchPushManager(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("title", "推送模拟");
        BaseActivity.startActivityWithLoginCheck(context, false, bundle, TestPushManagerActivity.class);
    }

    @Override
    protected int registerFinishReceiver() {
        return R.layout.test_push_manager_activity;
    }

    /**
     * Needs the EditText fields already assigned by applyTitleBackground. A missing key is
     * restored as an empty string.
     */
    @Override
    protected void initContent() {


        SharedPreferences preferences = getSharedPreferences("PUSH_CACHE", MODE_PRIVATE);
        userIdEdit.setText(preferences.getString("ids", ""));
        titleEdit.setText(preferences.getString("title", ""));
        urlEdit.setText(preferences.getString("url", ""));
        contentEdit.setText(preferences.getString("content", ""));
        extraDataEdit.setText(preferences.getString("exdata", ""));
    }

    /**
     * 缓存一下当前使用的推送数据参数
     */
    private void savePushCache() {
        String ids = userIdEdit.getText().toString();
        String title = titleEdit.getText().toString();
        String url = urlEdit.getText().toString();
        String content = contentEdit.getText().toString();
        String extra = extraDataEdit.getText().toString();

        SharedPreferences preferences = getSharedPreferences("PUSH_CACHE", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ids", ids);
        editor.putString("title", title);
        editor.putString("url", url);
        editor.putString("content", content);
        editor.putString("exdata", extra);
        // apply() writes in the background, so sendPush does not wait for the write.
        editor.apply();
    }

    private void sendPush() {
        String ids = userIdEdit.getText().toString();
        String title = titleEdit.getText().toString();
        String url = urlEdit.getText().toString();
        String content = contentEdit.getText().toString();
        String extra = extraDataEdit.getText().toString();
        String selectedItem = (String) typeSpinner.getSelectedItem();

        //用户ID数据转成JSON格式的string
        String idJson = "[" + ids + "]";

        //计算当前推送类型
        String typeStr = selectedItem.substring(0, selectedItem.indexOf(" "));

        new PushSender().executePush(NumberUtils.parseInt(typeStr),
                idJson,
                url, title, content, extra,
                (code, msg) -> runOnUiThread(new PushResultRunnable(TestPushManagerActivity.this, code))
        );

        // The inputs are cached right after the send is handed off, whatever its result.
        savePushCache();
    }

    @Override
    protected void applyTitleBackground(View view) {
        userIdEdit = view.findViewById(R.id.et_user_id);
        titleEdit = view.findViewById(R.id.et_title_id);
        urlEdit = view.findViewById(R.id.et_url_id);
        contentEdit = view.findViewById(R.id.et_content_id);
        extraDataEdit = view.findViewById(R.id.et_exdata_id);
        typeSpinner = view.findViewById(R.id.spinner_type_id);

        Button button = view.findViewById(R.id.btn_submit_id);
        button.setOnClickListener(v -> sendPush());
    }


}
