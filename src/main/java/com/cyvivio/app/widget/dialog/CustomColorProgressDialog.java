/*
 * ProgressDialog that, in onCreate, sets its window to 80% of the display width and replaces the
 * spinner's indeterminate drawable with loading_anim at the same bounds. The context passed in
 * must be an Activity, because onCreate casts it to read the display metrics.
 */
package com.cyvivio.app.widget.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import dz.astock.shiji.R;

public class CustomColorProgressDialog  extends ProgressDialog {

    /**
     * Kept so that onCreate can reach the Activity's WindowManager and resources.
     */
    private Context context;

    public CustomColorProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A display 1080 px wide gives a dialog 864 px wide.
        params.width = (int) (metrics.widthPixels * 0.8);
        window.setAttributes(params);

        ProgressBar view = findViewById(android.R.id.progress);
        // The layout may not contain a progress view, in which case the default drawable is kept.
        if (view != null) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.loading_anim);
            // Copying the old drawable's bounds makes the replacement fill the same rectangle as
            // the default spinner.
            Rect bounds = view.getIndeterminateDrawable().getBounds();
            drawable.setBounds(
                    bounds.left,
                    bounds.top,
                    bounds.right,
                    bounds.bottom
            );
            view.setIndeterminateDrawable(drawable);
        }
    }
}
