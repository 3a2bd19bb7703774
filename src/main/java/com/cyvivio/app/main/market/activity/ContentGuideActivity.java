/*
 * Draws a single guide marker at a screen point passed in the launching Intent and closes as soon
 * as the user taps it. onCreate reads the "point" extra, builds a full-screen LinearLayout and
 * places an ImageView whose top and left margins come from that point. The activity also finishes
 * on any configuration change and keeps the screen on while it is shown.
 */
package com.cyvivio.app.main.market.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.util2.ViewUtils;

import dz.astock.shiji.R;

public class ContentGuideActivity extends Activity {

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * The marker position is a fixed pixel point from the caller, so after a rotation or other
     * configuration change the guide is dismissed rather than redrawn.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //添加屏幕常亮flag
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        Point point = intent.getParcelableExtra("point");
        // A missing point finishes the activity before any content view is set.
        if (null == point){
            finish();
        }else {
            LinearLayout layout = new LinearLayout(this);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Shifts the marker 26dp up and 26dp left of the point; for example, with 26dp = 52px
            // and a point of (300, 500), leftMargin is 248 and topMargin is 448.
            layoutParams.topMargin = point.y - ViewUtils.dpToPx(this, 26.0F);
            layoutParams.leftMargin = point.x - ViewUtils.dpToPx(this, 26.0F);
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.guide_point);
            imageView.setLayoutParams(layoutParams);
            // Tapping the marker is the way to dismiss the guide.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            layout.addView(imageView);

            setContentView(layout);
        }
    }
}
