/*
 * Wraps one inflated tick row with time, price and volume cells; TickTabFragment uses it for its
 * header, and each setter applies text, color and size together.
 */
package com.cyvivio.app.market.handicap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import dz.astock.shiji.R;

public class TickRowView {

    private final View rootView;
    private final TextView timeText;
    private final TextView priceText;
    private final TextView volumeText;

    public TickRowView(Context context) {
        // Inflated without a parent, so the caller must attach the view and supply layout params,
        // as the header code in TickTabFragment does.
        rootView = LayoutInflater.from(context).inflate(R.layout.item_tick, null);
        timeText = (TextView) rootView.findViewById(R.id.time_id);
        priceText = (TextView) rootView.findViewById(R.id.price_id);
        volumeText = (TextView) rootView.findViewById(R.id.volume_id);
    }

    public View getView() {
        return rootView;
    }

    public void setTimeText(String text, int color, int textSize) {
        applyText(timeText, text, color, textSize);
    }

    public void setVolumeText(String text, int color, int textSize) {
        applyText(volumeText, text, color, textSize);
    }

    public void setPriceText(String text, int color, int textSize) {
        applyText(priceText, text, color, textSize);
    }

    /**
     * The int size goes to TextView.setTextSize(float), which reads it as scaled pixels (sp).
     */
    private void applyText(TextView textView, String text, int color, int textSize) {
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTextSize(textSize);
    }

}
