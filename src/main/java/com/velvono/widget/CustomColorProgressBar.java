/*
 * A ProgressBar whose indeterminate drawable is tinted with the btn_blue color in each
 * constructor, so views built in code and in XML look the same.
 */
package com.velvono.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import app.res.ColorIds;

public class CustomColorProgressBar extends ProgressBar {

	public CustomColorProgressBar(Context context) {
		super(context);
		// SRC_ATOP keeps the drawable's alpha but replaces its color.
		getIndeterminateDrawable().setColorFilter(getResources().getColor(ColorIds.btn_blue),
				PorterDuff.Mode.SRC_ATOP);
	}

	public CustomColorProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		getIndeterminateDrawable().setColorFilter(getResources().getColor(ColorIds.btn_blue),
				PorterDuff.Mode.SRC_ATOP);
	}

}
