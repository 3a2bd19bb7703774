/*
 * Lets the user pick one of three language modes and saves the choice on demand. initViews reads
 * the stored mode into selectedMode and draws the check icons. initListeners binds the rows, icons
 * and themed drawables, then wires the clicks. Each row tap changes only selectedMode and redraws
 * the checks; nothing is stored until Save. updateLanguageChecks reads views and drawables that
 * initListeners assigns, so it relies on those being bound before initViews runs it.
 */
package com.cyvivio.app.main.userset.activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import app.util.ThemeUtil;
import app.util2.ViewUtils;

import app.bus.event.IntPair;

import com.cyvivio.app.base.BaseActivity;

import dz.astock.shiji.R;

import org.greenrobot.eventbus.EventBus;

public class LanguageSetActivity extends BaseActivity {

    View autoLayout;
    View simpleLayout;
    View traditionalLayout;
    ImageView autoIcon;
    ImageView simpleIcon;
    ImageView traditionalIcon;

    /**
     * Resolved from theme attributes and shared by all three icons; only the image set on each
     * icon changes.
     */
    private Drawable normalIcon;
    private Drawable checkedIcon;

    /**
     * 7 = auto, 5 = simplified, 6 = traditional
     */
    int selectedMode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_language_set;
    }

    @Override
    protected void initViews() {
        // The stored mode becomes the working selection until Save.
        selectedMode = ThemeUtil.getLanguageConfig(this);

        updateLanguageChecks();
    }

    /**
     * Maps the tapped row to its mode code. Any other view leaves the selection as it was.
     */
    private void selectMode(View view) {
        if (view == autoLayout) {
            selectedMode = 7;
        } else if (view == simpleLayout) {
            selectedMode = 5;
        } else if (view == traditionalLayout) {
            selectedMode = 6;
        }
    }

    @Override
    protected void initListeners() {
        autoLayout = findViewById(R.id.layout_auto);
        simpleLayout = findViewById(R.id.layout_simple);
        traditionalLayout = findViewById(R.id.layout_traditional);

        autoIcon = (ImageView) findViewById(R.id.iv_auto);
        simpleIcon = (ImageView) findViewById(R.id.iv_simple);
        traditionalIcon = (ImageView) findViewById(R.id.iv_traditional);
        normalIcon = ViewUtils.getThemeDrawable(this, R.attr.set_check_box_normal);
        checkedIcon = ViewUtils.getThemeDrawable(this, R.attr.set_check_box_checked);

        setCenterTitle(R.string.set_language_title);
        bindBackButton();
        setupLanguageListeners();
    }

    private void setupLanguageListeners() {
        // Compares against the stored value, so Save writes and notifies only on a real change.
        // For example, with 7 stored, tapping simplified (5) and then auto (7) and pressing Save
        // just closes the screen.
        setRightButton(R.string.btn_save, (v) -> {
            if (selectedMode != ThemeUtil.getLanguageConfig(this)) {
                ThemeUtil.setLanguageConfig(this, selectedMode);
                // The first value 1 is what SetActivity's onMessageEvent checks before restarting
                // itself.
                IntPair event = new IntPair(1, 4);
                EventBus.getDefault().post(event);
            }

            finish();
        });
        autoLayout.setOnClickListener(v -> {
            selectMode(autoLayout);
            updateLanguageChecks();
        });
        simpleLayout.setOnClickListener(v -> {
            selectMode(simpleLayout);
            updateLanguageChecks();
        });
        traditionalLayout.setOnClickListener(v -> {
            selectMode(traditionalLayout);
            updateLanguageChecks();
        });
    }

    /**
     * A mode outside 5, 6 and 7 leaves every icon as it was.
     */
    private void updateLanguageChecks() {
        if (selectedMode == 7) {
            autoIcon.setImageDrawable(checkedIcon);
            simpleIcon.setImageDrawable(normalIcon);
            traditionalIcon.setImageDrawable(normalIcon);
        } else if (selectedMode == 5) {
            autoIcon.setImageDrawable(normalIcon);
            simpleIcon.setImageDrawable(checkedIcon);
            traditionalIcon.setImageDrawable(normalIcon);
        } else if (selectedMode == 6) {
            autoIcon.setImageDrawable(normalIcon);
            simpleIcon.setImageDrawable(normalIcon);
            traditionalIcon.setImageDrawable(checkedIcon);
        }
    }
}
