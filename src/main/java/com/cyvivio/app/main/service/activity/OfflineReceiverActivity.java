/*
 * Shows the launching intent's "stringType" and "booleanType" extras as two text lines in the
 * app-info layout. If reading them throws, the exception text is shown instead.
 */
package com.cyvivio.app.main.service.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import app.util2.PrintUtils;

import dz.astock.shiji.R;

public class OfflineReceiverActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);
        TextView textView = findViewById(R.id.app_info_content_id);
        PrintUtils.debugLogger.d("OfflineReceiverActivity", "onCreate()");
        try {
            Intent intent = getIntent();

            String stringType = intent.getStringExtra("stringType");
            // A missing "booleanType" extra reads as false, and a missing "stringType" prints as
            // "null" through string concatenation.
            boolean booleanType = intent.getBooleanExtra("booleanType", false);
            textView.setText("stringType=" + stringType + "\nbooleanType=" + booleanType);
        } catch (Exception ex) {
            textView.setText(ex.toString());
        }
    }
}
