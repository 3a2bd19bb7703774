/*
 * Test screen with two buttons. One parses a fixed sample pass-through message and opens it in the
 * floating tip screen. The other cycles the root layout's background through a fixed list of
 * colors. launchFloatingTest is the entry point and passes the screen title in a bundle.
 */
package com.cyvivio.app.test;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.util2.JsonUtils;

import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.base.SingleTipsActivity;
import com.cyvivio.app.main.service.entity.GetuiPushInfo;

import dz.astock.shiji.R;

/**
 * 验证透传消息展示为悬浮窗的x信息
 */
public class TestGetuiBroadcastActivity extends AppBaseActivity {

    /**
     * 由给定数组中取出颜色来改变背景
     */
    private static final int[] colorPalette = {
        Color.WHITE,
        Color.RED,
        Color.GREEN,
        Color.BLUE,
        Color.GRAY,
        Color.MAGENTA,
        Color.YELLOW,
        Color.BLACK,
    };

    /**
     * Index of the color now shown. It starts at 0 (white), so the first click shows red.
     */
    private int currentColorIndex = 0;

    @Override
    protected int registerFinishReceiver() {
        return R.layout.test_getui_broadcast;
    }

    @Override
    protected void initContent() {

    }

    @Override
    protected void applyTitleBackground(View v) {
        // Declared final so the anonymous color listener can capture it.
        final View rootLayout = v.findViewById(R.id.test_root_content_layout_id);
        Button button1 = (Button) v.findViewById(R.id.button1_id);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFirstButtonClick();
            }
        });

        Button button2 = (Button) v.findViewById(R.id.button2_id);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances and wraps: from index 7 (black) the next click reaches 8, resets to 0
                // and shows white again.
                currentColorIndex++;
                if (currentColorIndex >= colorPalette.length) {
                    currentColorIndex = 0;
                }
                int color = colorPalette[currentColorIndex];
                rootLayout.setBackgroundColor(color);
            }
        });
    }

    public static void launchFloatingTest(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("title", "测试悬浮弹窗");
        BaseActivity.startActivityWithLoginCheck(context, false, bundle, TestGetuiBroadcastActivity.class);
    }

    /**
     * A sample pass-through message, read as GetuiIntentService reads one, shown as its floating
     * pop-up.
     */
    private void onFirstButtonClick() {
        // Only infoType, infoTitle and infoContent are set in the parsed info passed to the tip
        // screen.
        GetuiPushInfo pushInfo = JsonUtils.fromJson("{\"infoType\":900,\"infoTitle\":\"测试悬浮弹窗\","
                + "\"infoContent\":\"这是一条测试透传消息\"}", GetuiPushInfo.class);
        SingleTipsActivity.start(this, 0, pushInfo, null);
    }


}
