/*
 * Builds one horizontal row: a fixed-width title label, two numeric input boxes joined by a short
 * themed bar, and a tip label that fills the remaining width. The inputs are read back as doubles,
 * with empty text giving NaN, and `setValues` skips NaN so that the box keeps its text. Every
 * constructor calls `initViews`, so all four view fields are set once construction finishes.
 */
package com.cyvivio.app.main.market.hkstock.warrant.widget;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util2.ViewUtils;
import app.util2.NumberUtils;

import dz.astock.shiji.R;

/**
 * 一行,包含两个输入框
 */
public class LineView extends LinearLayout {
    private TextView titleView;
    private TextView tipView;
    private EditText firstInput;
    private EditText secondInput;

    public LineView(Context context) {
        super(context);
        initViews(context);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * The order of the `addView` calls sets the left-to-right order: title, first input, dash bar,
     * second input, tip.
     */
    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(ViewUtils.dp2px(10), 0, ViewUtils.dp2px(10), 0);

        titleView = createTextView(context, ViewUtils.dp2px(70), getLineHeight());

        firstInput = createEditText(context, ViewUtils.dp2px(80), ViewUtils.dp2px(35));
        secondInput = createEditText(context, ViewUtils.dp2px(80), ViewUtils.dp2px(35));

        // MATCH_PARENT inside a horizontal LinearLayout makes the tip take whatever width the
        // fixed-size children leave.
        tipView = createTextView(context, ViewGroup.LayoutParams.MATCH_PARENT, getLineHeight());
        tipView.setText("");

        // A 10dp by 1dp TextView with only a background colour acts as the dash between the two
        // inputs, with 6dp margins on each side set below.
        TextView tempView = createTextView(context, ViewUtils.dp2px(context, 10), ViewUtils.dp2px(context, 1));
        tempView.setText("");
        tempView.setGravity(Gravity.CENTER);
        // The cast holds because `createTextView` builds the inherited LinearLayout.LayoutParams
        // type.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tempView.getLayoutParams();
        lp.leftMargin = ViewUtils.dp2px(context, 6);
        lp.rightMargin = ViewUtils.dp2px(context, 6);
        lp.gravity = Gravity.CENTER_VERTICAL;
        tempView.setLayoutParams(lp);
        tempView.setBackgroundColor(ViewUtils.getThemeColor(context, R.attr.market_hk_warrant_condition_more_edit_divide));

        addView(titleView);
        addView(firstInput);
        addView(tempView);
        addView(secondInput);
        addView(tipView);
    }

    private TextView createTextView(Context context, int width, int height) {
        TextView tv = new TextView(context);
        LayoutParams lp = new LayoutParams(width, height);
        tv.setLayoutParams(lp);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextSize(13.0F);

        tv.setTextColor(ViewUtils.getThemeColor(context, R.attr.market_hk_warrant_condition_more_title));
        return tv;
    }

    private EditText createEditText(Context context, int width, int height) {
        EditText et = new EditText(context);

        LayoutParams lp = new LayoutParams(width, height);
        et.setLayoutParams(lp);

        // Digits plus a decimal point are allowed by default, and `setInputType` can replace this
        // on both boxes at once.
        et.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        et.setTextSize(13.0F);

        et.setTextColor(ViewUtils.getThemeColor(context, R.attr.market_hk_warrant_condition_more_edit));
        et.setGravity(Gravity.CENTER_VERTICAL);
        et.setBackgroundResource(R.drawable.bg_shape_edit_r2);
        et.setPadding(ViewUtils.dp2px(context, 3), 0, ViewUtils.dp2px(context, 3), 0);

        // `setTextCursorDrawable(int)` exists only from API 29, so older devices keep the default
        // cursor.
        if (Build.VERSION.SDK_INT >= 29) {
            et.setTextCursorDrawable(R.drawable.text_black_cursor);
        }

        return et;
    }

    /**
     * NaN marks an empty box, so callers can tell "no input" apart from 0; non-empty text is
     * parsed by NumberUtils.parseDouble.
     */
    public double getFirstValue() {
        String text = firstInput.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            return NumberUtils.parseDouble(text);
        }
        return Double.NaN;
    }

    public double getSecondValue() {
        String text = secondInput.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            return NumberUtils.parseDouble(text);
        }
        return Double.NaN;
    }

    public void clearInputs() {
        firstInput.setText("");
        secondInput.setText("");
    }

    public void setInputType(int type) {
        firstInput.setInputType(type);
        secondInput.setInputType(type);
    }

    /**
     * A NaN argument leaves that box's current text as it is instead of clearing it; 5.0 is shown
     * as "5.0".
     */
    public void setValues(double first, double second) {
        if (!Double.isNaN(first))
            firstInput.setText(String.valueOf(first));
        if (!Double.isNaN(second))
            secondInput.setText(String.valueOf(second));
    }

    /**
     * `id` is a string resource, and `size` goes to `setTextSize(float)`, whose default unit is
     * sp.
     */
    public void setTip(int id, int color, int size) {
        if (tipView != null) {
            tipView.setText(id);
            tipView.setTextColor(color);
            tipView.setTextSize(size);
        }
    }

    public void setTitle(int id) {
        titleView.setText(id);
    }

    /**
     * Title and tip both use this 30dp height, while the inputs use 35dp.
     */
    private int getLineHeight() {
        return ViewUtils.dp2px(30);
    }
}
