/*
 * Lets the user choose a white or black theme and saves it on demand. The stored theme code also
 * carries the up/down colour variant that UpDownSetActivity edits. matchesTheme groups codes in
 * pairs: 3 and 4 count as white, 1 and 2 as black, and 5 and 6 as neither. A tap passes the target
 * theme and the current code to ThemeUtil.mapThemeConfig and keeps the result until Save. Save
 * stores the code when it changed and posts IntPair(1), which makes SetActivity restart.
 */
package com.cyvivio.app.main.userset.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import app.util.ThemeUtil;
import app.util2.PrintUtils;
import app.util2.ViewUtils;
import app.bus.event.IntPair;

import com.cyvivio.app.base.BaseActivity;

import dz.astock.shiji.R;

import org.greenrobot.eventbus.EventBus;

public class ThemeSetActivity extends BaseActivity {

    View whiteLayout;
    View blackLayout;
    ImageView whiteCheck;
    ImageView blackCheck;

    private Drawable normalIcon;
    private Drawable checkedIcon;

    /**
     * The same stored value that UpDownSetActivity calls colorMode.
     */
    int selectedTheme;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ThemeSetActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme_set;
    }

    @Override
    protected void initViews() {
        selectedTheme = ThemeUtil.getThemeConfig(this);

        updateThemeChecks();
    }

    private void selectTheme(View view) {
        if (view == whiteLayout) {
            // Index 0 is white and 1 is black; both are passed to mapThemeConfig together with the
            // current code.
            selectedTheme = ThemeUtil.mapThemeConfig(0, selectedTheme);
        } else if (view == blackLayout) {
            selectedTheme = ThemeUtil.mapThemeConfig(1, selectedTheme);
        }
    }

    @Override
    protected void initListeners() {
        whiteLayout = findViewById(R.id.layout_white);
        blackLayout = findViewById(R.id.layout_black);

        whiteCheck = (ImageView) findViewById(R.id.iv_white);
        blackCheck = (ImageView) findViewById(R.id.iv_black);
        normalIcon = ViewUtils.getThemeDrawable(this, R.attr.set_check_box_normal);
        checkedIcon = ViewUtils.getThemeDrawable(this, R.attr.set_check_box_checked);

        setCenterTitle(R.string.set_theme_title);
        bindBackButton();
        setupThemeListeners();
        // The black row is made visible here whatever the layout declares.
        blackLayout.setVisibility(View.VISIBLE);
    }

    private void setupThemeListeners() {
        setRightButton(R.string.btn_save, (v) -> {
            try {
                // Writes and notifies only when the code differs from the stored one.
                if (selectedTheme != ThemeUtil.getThemeConfig(this)) {
                    ThemeUtil.setThemeConfig(this, selectedTheme);
                    IntPair event = new IntPair(1);
                    EventBus.getDefault().post(event);
                }
            } catch (Exception e) {
                PrintUtils.errorLogger.error("切换简繁体异常", e);
            } finally {
                // The finally block closes the screen even if saving or posting throws.
                finish();
            }
        });
        whiteLayout.setOnClickListener(v -> {
            selectTheme(whiteLayout);
            updateThemeChecks();
        });
        blackLayout.setOnClickListener(v -> {
            selectTheme(blackLayout);
            updateThemeChecks();
        });
    }

    private void updateThemeChecks() {
        // Checks black first, then white, then the third pair. For example, code 4 matches white,
        // and codes 5 and 6 clear both checks. Any code outside 1–6 leaves the icons unchanged.
        if (matchesTheme(selectedTheme, 1)) {
            whiteCheck.setImageDrawable(normalIcon);
            blackCheck.setImageDrawable(checkedIcon);
        } else if (matchesTheme(selectedTheme, 0)) {
            whiteCheck.setImageDrawable(checkedIcon);
            blackCheck.setImageDrawable(normalIcon);
        } else if (matchesTheme(selectedTheme, 2)) {
            whiteCheck.setImageDrawable(normalIcon);
            blackCheck.setImageDrawable(normalIcon);
        }
    }

    /**
     * Any target other than 0, 1 or 2 returns false.
     */
    private boolean matchesTheme(int selectedTheme, int target) {
        if (target == 0) {
            return selectedTheme == 4 || selectedTheme == 3;
        } else if (target == 1) {
            return selectedTheme == 2 || selectedTheme == 1;
        } else if (target == 2) {
            return selectedTheme == 6 || selectedTheme == 5;
        }
        return false;
    }
}
