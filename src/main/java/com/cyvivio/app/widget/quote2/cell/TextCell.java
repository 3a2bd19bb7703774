/*
 * Shows one centered text value in a plain TextView created in code; createView must run before
 * getCellView or setCellTexts.
 */
package com.cyvivio.app.widget.quote2.cell;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cyvivio.app.widget.quote2.QuoteCell;
import com.cyvivio.app.widget.quote2.TextStyle;

import java.util.List;

public class TextCell implements QuoteCell {

    private TextView textView;

    public void createView(Context context){
        this.textView = new TextView(context);
        this.textView.setText("");
        this.textView.setTextSize(16);
        this.textView.setTextColor(Color.DKGRAY);
    }

    @Override
    public View getCellView() {
        return this.textView;
    }

    @Override
    public void setCellTexts(List<TextStyle> texts) {
        // Only the first entry is used, and the list must not be empty. A null or empty text shows
        // "--", and the entry's color and size replace the defaults set in createView.
        TextStyle style = texts.get(0);
        this.textView.setText(TextUtils.isEmpty(style.text) ? "--" : style.text);
        this.textView.setTextColor(style.textColor);
        this.textView.setTextSize(style.textSize);
        this.textView.setGravity(Gravity.CENTER);
    }
}
