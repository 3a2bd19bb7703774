/*
 * Sets whether rising prices use red or green by editing the same stored code as the theme screen.
 * Codes pair up as 1/2, 3/4 and 5/6: the odd code is "up in red" and the even code is "up in
 * green" within one theme group. Taps move within the current pair, and Save writes the code when
 * it changed and posts IntPair(1) for SetActivity.
 */
package com.cyvivio.app.main.userset.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ThemeUtil;
import app.util.UiUtil;
import app.util2.ViewUtils;
import app.bus.event.IntPair;

import com.cyvivio.app.base.BaseActivity;

import dz.astock.shiji.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 涨跌颜色设置
 */

public class UpDownSetActivity extends BaseActivity {

    View redLayout;
    View greenLayout;
    ImageView redCheck;
    ImageView greenCheck;

    private Drawable normalIcon;
    private Drawable checkedIcon;

    /**
     * 1, 3, 5: up in red; 2, 4, 6: up in green
     */
    int colorMode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_up_down_set;
    }

    @Override
    protected void initViews() {
        colorMode = ThemeUtil.getThemeConfig(this);

        updateColorChecks();
    }

    /**
     * Moves to the other code of the same pair, so the theme group is kept. For example, 3 with
     * green tapped becomes 4, and tapping red then returns 3. Tapping the row already selected, or
     * any code outside 1–6, changes nothing.
     */
    private void selectColor(View view) {
        if (view == redLayout) {
            if (colorMode == 2) {
                colorMode = 1;
            } else if (colorMode == 4) {
                colorMode = 3;
            } else if (colorMode == 6) {
                colorMode = 5;
            }
        } else if (view == greenLayout) {
            if (colorMode == 1) {
                colorMode = 2;
            } else if (colorMode == 3) {
                colorMode = 4;
            } else if (colorMode == 5) {
                colorMode = 6;
            }
        }
    }

    @Override
    protected void initListeners() {
        redLayout = findViewById(R.id.layout_up_red);
        greenLayout = findViewById(R.id.layout_up_green);

        redCheck = (ImageView) findViewById(R.id.iv_up_red);
        greenCheck = (ImageView) findViewById(R.id.iv_up_green);
        normalIcon = ViewUtils.getThemeDrawable(this, R.attr.set_check_box_normal);
        checkedIcon = ViewUtils.getThemeDrawable(this, R.attr.set_check_box_checked);

        setCenterTitle(R.string.set_up_down_color_title);
        bindBackButton();
        setupColorListeners();
        TextView tvRed = (TextView) findViewById(R.id.tv_up_red);
        TextView tvGreen = (TextView) findViewById(R.id.tv_up_green);
        // The label colours are applied by UiUtil, so each row's text shows the colour it stands
        // for.
        UiUtil.applyUpDownColors(tvRed,tvGreen);
    }

    private void setupColorListeners() {
        setRightButton(R.string.btn_save, (v) -> {
            //保存，并通知刷新
            if (colorMode != ThemeUtil.getThemeConfig(this)) {
                ThemeUtil.setThemeConfig(this, colorMode);
                IntPair event = new IntPair(1);
                EventBus.getDefault().post(event);
            }
            finish();
        });
        redLayout.setOnClickListener(v -> {
            selectColor(redLayout);
            updateColorChecks();
        });
        greenLayout.setOnClickListener(v -> {
            selectColor(greenLayout);
            updateColorChecks();
        });
    }

    /**
     * A code outside 1–6 leaves both icons unchanged.
     */
    private void updateColorChecks() {
        if (colorMode == 1 || colorMode == 3
                || colorMode == 5) {
            redCheck.setImageDrawable(checkedIcon);
            greenCheck.setImageDrawable(normalIcon);
        } else if (colorMode == 2
                || colorMode == 4
                || colorMode == 6) {
            redCheck.setImageDrawable(normalIcon);
            greenCheck.setImageDrawable(checkedIcon);
        }
    }
}
