/*
 * A tile for one index or stock quote, inflated from item_market_index into itself, showing name,
 * price, change and change percentage. bindStock formats the values with the stock's decimal count
 * and sorts the change into rise, fall or flat. setNewColors then applies that trend's name
 * colour, value colour and background drawable. Each trend has its own triple, seeded from the
 * theme's up, down and even colours and replaceable through the setters; Integer.MAX_VALUE marks a
 * colour as unset, and an unset colour leaves the text colour alone. Backgrounds go to an inner
 * root view, not to this layout.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.UiUtil;
import app.util2.DoubleUtils;
import app.util2.NumberUtils;
import app.util2.RatioUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.entity.BaseStock;

import dz.astock.shiji.R;

public class MarketIndexItem extends LinearLayout {

    private TextView nameText;

    private TextView valueText;
    private TextView changeText;
    private TextView changePctText;

    private View rootLayout;

    /**
     * Integer.MAX_VALUE is the unset sentinel checked by setTextColorIfSet; initViews assigns real
     * colours to every entry.
     */
    private int riseNameColor = Integer.MAX_VALUE;
    private int fallNameColor = Integer.MAX_VALUE;
    private int flatNameColor = Integer.MAX_VALUE;

    private int riseValueColor = Integer.MAX_VALUE;
    private int fallValueColor = Integer.MAX_VALUE;
    private int flatValueColor = Integer.MAX_VALUE;

    private int riseBackground = Integer.MAX_VALUE;
    private int fallBackground = Integer.MAX_VALUE;
    private int flatBackground = Integer.MAX_VALUE;

    /**
     * 0 means keep the layout's size; any other value is applied to the name before auto-scaling.
     */
    private float fitNameTextSize = 0;

    public MarketIndexItem(Context context) {
        super(context);
        initViews(context);
    }

    public MarketIndexItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void setTextColorIfSet(TextView textView, int color) {
        if (color != Integer.MAX_VALUE) {
            textView.setTextColor(color);
        }
    }

    private void initViews(Context context) {

        // The outer layout stays transparent; the per-trend background goes on rootLayout instead.
        setBackgroundColor(Color.TRANSPARENT);

        View view = LayoutInflater.from(context).inflate(R.layout.item_market_index, this);

        nameText = view.findViewById(R.id.name);
        valueText = view.findViewById(R.id.mkt_value);
        changeText = view.findViewById(R.id.mkt_change);
        changePctText = view.findViewById(R.id.mkt_change_pct);

        rootLayout = view.findViewById(R.id.root_layout_id);

        int downColor = UiUtil.getThemeAttrColor(getContext(), R.attr.down_color);
        int upColor = UiUtil.getThemeAttrColor(getContext(), R.attr.up_color);
        int evenColor = UiUtil.getThemeAttrColor(getContext(), R.attr.even_color);

        // Names use the even colour in every trend, values use up, down or even, and all three
        // trends share one selector background.
        setRiseColors(evenColor, upColor, R.drawable.bg_shape_white_selector);
        setFallColors(evenColor, downColor, R.drawable.bg_shape_white_selector);
        setFlatColors(evenColor, evenColor, R.drawable.bg_shape_white_selector);

        // Fake bold draws the price thicker without a bold typeface.
        valueText.getPaint().setFakeBoldText(true);
    }


    public final void setRiseColors(int riseNameColor, int riseValueColor, int riseBackground) {
        this.riseNameColor = riseNameColor;
        this.riseValueColor = riseValueColor;

        this.riseBackground = riseBackground;
    }

    public final void setFallColors(int fallNameColor, int fallValueColor, int fallBackground) {
        this.fallNameColor = fallNameColor;
        this.fallValueColor = fallValueColor;

        this.fallBackground = fallBackground;
    }

    public final void setFlatColors(int flatNameColor, int flatValueColor, int flatBackground) {
        this.flatNameColor = flatNameColor;
        this.flatValueColor = flatValueColor;

        this.flatBackground = flatBackground;
    }

    @Override
    public void setBackgroundResource(int resid) {
        this.riseBackground = resid;
        this.fallBackground = resid;
        this.flatBackground = resid;
    }

    public void setFitNameTextSize(float fitNameTextSize) {
        this.fitNameTextSize = fitNameTextSize;
    }

    /**
     * One name colour for every trend, replacing the even colour set in initViews.
     */
    public void setNameTextColor(int color) {
        this.fallNameColor = color;
        this.flatNameColor = color;
        this.riseNameColor = color;
    }

    public void setValueTextSize(float value) {
        if (valueText != null) {
            valueText.setTextSize(value);
        }
    }

    public void bindStock(BaseStock stock) {
        // A null stock is ignored entirely, keeping the previous tag and values.
        if (stock != null) {
            this.setTag(stock);

            bindValues(stock.name, stock.price, stock.getChange(), stock.getChangePct(), stock.dec);
        }
    }

    private void bindValues(String name, double value, double change, double changePct, int dec) {
        nameText.setText(name);

        // Applies the fixed size first, then hands the view to ViewUtils.postAutoScaleText.
        if (fitNameTextSize != 0) {
            nameText.setTextSize(fitNameTextSize);

            ViewUtils.postAutoScaleText(nameText);
        }

        String valueText = RatioUtils.formatDefault(value, dec);
        String changePctText = RatioUtils.formatSignedAmount(changePct, dec);

        this.valueText.setText(valueText);
        this.changePctText.setText(changePctText);

        // Trend codes for setNewColors: 0 rise, 1 fall, anything else flat. NaN, zero and exactly
        // -999999.99 count as flat, and NaN and -999999.99 print -- instead of a number. Only
        // other negative values count as a fall; for example, -1.25 gives code 1.
        if (Double.isNaN(change)) {
            changeText.setText("--");
            setNewColors(2);
        } else if (DoubleUtils.isPositive(change)) {
            // Only positive changes get an explicit + prefix.
            changeText.setText("+" + NumberUtils.formatDecimal(change, dec, true));
            setNewColors(0);
        } else if (DoubleUtils.isEqual(change, 0)) {
            changeText.setText(NumberUtils.formatDecimal(change, dec, true));
            setNewColors(2);
        }else if (DoubleUtils.isEqual(change, -999999.99)) {
            changeText.setText("--");
            setNewColors(2);
        } else {
            changeText.setText(NumberUtils.formatDecimal(change, dec, true));
            setNewColors(1);
        }
    }

    private void setNewColors(int trend) {
        // By value, changeColor is the rise value colour, changePctColor the fall value colour and
        // valueColor the flat value colour; each case paints all three numeric fields with one of
        // them.
        int changeColor = riseValueColor;
        int changePctColor = fallValueColor;
        int valueColor = flatValueColor;

        switch (trend) {
            case 0://上涨
                setTextColorIfSet(changeText, changeColor);
                setTextColorIfSet(changePctText, changeColor);
                setTextColorIfSet(valueText, changeColor);
                setTextColorIfSet(nameText, riseNameColor);

                // Goes to the inflated root view, because this layout's own setBackgroundResource
                // is overridden to only store values.
                rootLayout.setBackgroundResource(riseBackground);
                break;
            case 1://下跌
                setTextColorIfSet(changeText, changePctColor);
                setTextColorIfSet(changePctText, changePctColor);
                setTextColorIfSet(valueText, changePctColor);
                setTextColorIfSet(nameText, fallNameColor);

                rootLayout.setBackgroundResource(fallBackground);
                break;
            default://持平
                setTextColorIfSet(changeText, valueColor);
                setTextColorIfSet(changePctText, valueColor);
                setTextColorIfSet(valueText, valueColor);
                setTextColorIfSet(nameText, flatNameColor);

                rootLayout.setBackgroundResource(flatBackground);
                break;
        }
    }
}
