/*
 * Shows a title and a block of text passed in by start. readArguments takes them from the "title"
 * and "object" extras, and applyTitleBackground places them in the page title and the txt_context
 * view.
 */
package com.cyvivio.app.main.market.feature;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvivio.app.base.AppBaseActivity;

import dz.astock.shiji.R;

/**
 * 显示文字描述
 */
public class DescriptionActivity extends AppBaseActivity {
    private String titleText;
    private String contentText;

    public static void start(Context context, String title, String content){
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("object", content);

        Intent intent = new Intent(context, DescriptionActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets callers start it from a non-Activity Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    @Override
    protected void applyTitleBackground(View title) {
        setTitle(titleText);

        ((TextView)title.findViewById(R.id.txt_context)).setText(contentText);
    }

    @Override
    protected void initContent() {

    }

    @Override
    protected int registerFinishReceiver() {
        return R.layout.activity_description;
    }

    @Override
    protected void readArguments(Bundle args) {
        super.readArguments(args);

        // Absent arguments leave both texts null.
        if(args != null) {
            titleText = args.getString("title");
            contentText = args.getString("object");
        }
    }
}
