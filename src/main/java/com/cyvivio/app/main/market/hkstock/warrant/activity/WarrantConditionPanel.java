/*
 * Builds the extra-conditions panel for warrants: a leverage radio group plus six low/high range
 * rows, inflated into a given parent. show fills the views once from a starting QuoteFilter.
 * bindListeners then keeps the leverage field in step with the radio group, lets reset clear every
 * input, and on submit builds a new QuoteFilter from the rows. The filter reaches the listener
 * only if every range passes validateRanges; otherwise a short error toast is shown. setListener
 * must be called before submit, because with a null listener submit does nothing.
 */
package com.cyvivio.app.main.market.hkstock.warrant.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.callback.ResponseListener;
import app.util2.ViewUtils;

import com.cyvivio.app.main.market.hkstock.warrant.widget.LineView;
import com.cyvivio.app.main.market.quotation.QuoteFilter;
import com.velvono.widget.ToastHelper;

import dz.astock.shiji.R;

/**
 * 窝轮更多.
 */
public class WarrantConditionPanel {

    /**
     * Tapping this title resets leverage to the default choice.
     */
    private TextView titleView;

    //杠杆比率
    private RadioGroup leverageGroup;

    private LineView currentPriceLine;

    private LineView exerciseRatioLine;

    //换股比率
    private LineView conversionRatioLine;

    //溢价
    private LineView premiumLine;

    //回收价
    private LineView strikePriceLine;

    //隐含波幅
    private LineView impliedVolLine;

    private Button resetButton, submitButton;

    private View rootView;

    /**
     * Leverage code sent on submit: 1 to 4 for the four ranged choices, 5 for the default.
     */
    private int leverage = 5;

    /**
     * Kept from show for the error toast on submit.
     */
    private Context context;

    private ResponseListener<QuoteFilter> listener;

    /**
     * @param context 上下文
     * @param parent View
     * @param filter 默认筛选条件
     */
    public void show(Context context, ViewGroup parent, QuoteFilter filter) {
        // Because of the rootView guard, a later show on the same instance only swaps the context
        // and ignores the new parent and filter.
        this.context = context;
        if (rootView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // inflate with a non-null parent attaches the layout to it and returns the parent, so
            // the lookups below search the parent.
            View view = inflater.inflate(R.layout.item_warrant_more_condition, parent);

            //杠杆比率标题
            titleView = view.findViewById(R.id.warrant_ggblv_title_id);
            leverageGroup = view.findViewById(R.id.warrant_ggblv_layout_id);

            currentPriceLine = view.findViewById(R.id.warrant_xsj_id);

            exerciseRatioLine = view.findViewById(R.id.warrant_jhbl_id);

            //换股比率
            conversionRatioLine = view.findViewById(R.id.warrant_hgblv_id);

            //溢价
            premiumLine = view.findViewById(R.id.warrant_yj_id);

            //回收价
            strikePriceLine = view.findViewById(R.id.warrant_hsj_id);

            //隐含波幅
            impliedVolLine = view.findViewById(R.id.warrant_ysbf_id);

            resetButton = view.findViewById(R.id.warrant_reset_id);

            submitButton = view.findViewById(R.id.warrant_submit_id);

            currentPriceLine.setTitle(R.string.warrant_xsj);

            exerciseRatioLine.setTitle(R.string.warrant_jhbl);

            conversionRatioLine.setTitle(R.string.warrant_hgblv);

            premiumLine.setTitle(R.string.warrant_yj);

            strikePriceLine.setTitle(R.string.warrant_hsj);

            impliedVolLine.setTitle(R.string.warrant_ysbf);

            // Only the two rows that apply to a single warrant kind carry a tip, both in the theme
            // tip color at size 10.
            int tipColor = ViewUtils.getThemeColor(context, R.attr.market_hk_warrant_condition_more_tip);
            strikePriceLine.setTip(R.string.warrant_only_bull_bear, tipColor, 10);

            impliedVolLine.setTip(R.string.warrant_only_warrant, tipColor, 10);
            rootView = view;

            // leverage is set directly because fillFromCondition checks the radio button before
            // the change listener is bound, so that check does not update the field.
            leverage = filter.getLeverageRatio();
            fillFromCondition(filter);
            bindListeners();
        }
    }

    //过滤条件合法，返回true,否则false
    private boolean validateRanges() {
        // Zero on either side means that end is open, so a pair is rejected only when both ends
        // are set and low exceeds high. For example, 5 and 3 fails, while 0 and 3, or 3 and 3,
        // passes.
        if (currentPriceLine.getFirstValue() != 0 && currentPriceLine.getSecondValue() != 0) {
            if (currentPriceLine.getFirstValue() > currentPriceLine.getSecondValue()) {
                return false;
            }
        }

        if (exerciseRatioLine.getFirstValue() != 0 && exerciseRatioLine.getSecondValue() != 0) {
            if (exerciseRatioLine.getFirstValue() > exerciseRatioLine.getSecondValue()) {
                return false;
            }
        }

        if (conversionRatioLine.getFirstValue() != 0 && conversionRatioLine.getSecondValue() != 0) {
            if (conversionRatioLine.getFirstValue() > conversionRatioLine.getSecondValue()) {
                return false;
            }
        }

        if (premiumLine.getFirstValue() != 0 && premiumLine.getSecondValue() != 0) {
            if (premiumLine.getFirstValue() > premiumLine.getSecondValue()) {
                return false;
            }
        }

        if (strikePriceLine.getFirstValue() != 0 && strikePriceLine.getSecondValue() != 0) {
            if (strikePriceLine.getFirstValue() > strikePriceLine.getSecondValue()) {
                return false;
            }
        }

        if (impliedVolLine.getFirstValue() != 0 && impliedVolLine.getSecondValue() != 0) {
            if (impliedVolLine.getFirstValue() > impliedVolLine.getSecondValue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each row loads one filter pair: currentPriceLine the strike price pair, exerciseRatioLine
     * the in-market percent, conversionRatioLine the subscription rate, premiumLine the premium,
     * strikePriceLine the recycling pair and impliedVolLine the amplitude.
     */
    private void fillFromCondition(QuoteFilter filter) {
        leverageGroup.check(leverageToId(filter.getLeverageRatio()));
        currentPriceLine.setValues(filter.getStrikePriceLow(), filter.getStrikePriceHigh());
        exerciseRatioLine.setValues(filter.getWarrantInMarketPerLow(), filter.getWarrantInMarketPerHigh());
        conversionRatioLine.setValues(filter.getSubscriptionRateLow(), filter.getSubscriptionRateHigh());
        premiumLine.setValues(filter.getPremiumLow(), filter.getPremiumHigh());
        strikePriceLine.setValues(filter.getRecyclingLow(), filter.getRecyclingHigh());
        impliedVolLine.setValues(filter.getAmplitudeLow(), filter.getAmplitudeHigh());
    }

    /**
     * Maps a leverage code to its radio id; any value outside 1 to 4, such as 5 or 0, selects the
     * default button.
     */
    private int leverageToId(int value) {
        switch (value) {
            case 1:
                return R.id.warrant_ggblv_1mul;

            case 2:
                return R.id.warrant_ggblv_1_5mul;

            case 3:
                return R.id.warrant_ggblv_5_10mul;

            case 4:
                return R.id.warrant_ggblv_10mul;

            default:
                return R.id.warrant_ggblv_default;
        }
    }

    private void bindListeners() {
        titleView.setOnClickListener(v -> leverageGroup.check(R.id.warrant_ggblv_default));

        // Inverse of leverageToId: any other id, including the default button, gives 5.
        leverageGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.warrant_ggblv_1mul) {
                leverage = 1;
            } else if (checkedId == R.id.warrant_ggblv_1_5mul) {
                leverage = 2;
            } else if (checkedId == R.id.warrant_ggblv_5_10mul) {
                leverage = 3;
            } else if (checkedId == R.id.warrant_ggblv_10mul) {
                leverage = 4;
            } else {
                leverage = 5;
            }
        });

        // Reset only changes the views; leverage follows through the radio listener, and nothing
        // is sent until submit.
        resetButton.setOnClickListener(v -> {
            leverageGroup.check(R.id.warrant_ggblv_default);
            currentPriceLine.clearInputs();
            exerciseRatioLine.clearInputs();
            conversionRatioLine.clearInputs();
            premiumLine.clearInputs();
            strikePriceLine.clearInputs();
            impliedVolLine.clearInputs();
        });

        submitButton.setOnClickListener(v -> {
            // With no listener, submit does nothing, not even validation.
            if (listener != null) {
                // A fresh filter is built each time, so fields not set here, such as type and
                // publisher, keep QuoteFilter's defaults; WarrantFilterPanel merges the result
                // into its own condition.
                QuoteFilter filter = new QuoteFilter();

                filter.setLeverageRatio(leverage);

                // currentPriceLine values go to the strike price pair, matching how
                // fillFromCondition loads them.
                filter.setStrikePrice(currentPriceLine.getFirstValue(),
                        currentPriceLine.getSecondValue());

                filter.setWarrantInMarketPer(exerciseRatioLine.getFirstValue(),
                        exerciseRatioLine.getSecondValue());

                //换股比率
                filter.setSubscriptionRate(conversionRatioLine.getFirstValue(),
                        conversionRatioLine.getSecondValue());

                //溢价
                filter.setPremium(premiumLine.getFirstValue(),
                        premiumLine.getSecondValue());

                //回收价
                filter.setRecycling(strikePriceLine.getFirstValue(),
                        strikePriceLine.getSecondValue());

                //隐含波幅
                filter.setAmplitude(impliedVolLine.getFirstValue(),
                        impliedVolLine.getSecondValue());

                // Validation runs after building but decides whether the filter is delivered: a
                // failing range shows the error toast and leaves the panel open as it is.
                boolean passed = validateRanges();
                if (passed) {
                    listener.onResponse(filter, 0, "");
                } else {
                    ToastHelper.show(context, context.getString(R.string.error_params), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * @param listener 结果回调.
     */
    void setListener(ResponseListener<QuoteFilter> listener) {
        // Package-private; WarrantFilterPanel sets it right after show.
        this.listener = listener;
    }

}
