/*
 * Shows the report/complaint form and handles its back and send buttons. The layout comes from
 * getLayoutId, and initListeners binds the views and then calls applyStatusBarStyle, which
 * attaches the click handlers. Sending checks the radio button rb7: when it is checked a non-empty
 * description is required; otherwise the screen shows a success toast and closes at once.
 */
package com.cyvivio.app.main.market.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyvivio.app.base.BaseActivity;

import dz.astock.shiji.R;

/**
 * 行情-舉報投訴界面
 */
public class ComplaintsReportActivity extends BaseActivity {

    LinearLayout backButton;
    TextView sendButton,titleView;
    EditText contentEdit;
    RadioButton rb7Checked;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_complaints_report;
    }
    /**
     * Relies on titleView already having been bound by initListeners, because titleView is only
     * assigned there.
     */
    @Override
    protected void initViews() {
        titleView.setText("举报投诉");
    }

    @Override
    protected void initListeners() {
        titleView = findViewById(R.id.tv_center_title);
        backButton = findViewById(R.id.btn_back);
        sendButton = findViewById(R.id.tv_send);
        contentEdit = findViewById(R.id.edt_content);
        rb7Checked = findViewById(R.id.rb7);

        applyStatusBarStyle();
    }


    /**
     * Despite its name, this only wires the two click listeners, so it must run after the views
     * are bound in initListeners.
     */
    private void applyStatusBarStyle() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the rb7 option requires text: when it is checked and the description is
                // empty, a prompt toast is shown and the screen stays open; every other path shows
                // success and finishes.
                if (rb7Checked.isChecked()){
                    if (contentEdit.getText().toString().isEmpty()){
                        showToastText("请输入违规描述");
                    }else {
                        showToastText("投诉成功");
                        finish();
                    }
                }else {
                    showToastText("投诉成功");
                    finish();
                }
            }
        });
    }
}
