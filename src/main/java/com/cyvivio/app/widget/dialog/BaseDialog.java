/*
 * Base for AlertDialog subclasses that draw their own layout. In onCreate, the subclass's
 * getLayoutId is set as the content, initViews then runs against that content, and last the window
 * width is set to the screen width times getWidthRatio. Every instance uses the
 * WhiteRoundCornerDialog style.
 */
package com.cyvivio.app.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import dz.astock.shiji.R;

public abstract class BaseDialog extends AlertDialog {

    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public BaseDialog(Context context) {
        super(context, R.style.WhiteRoundCornerDialog);
    }

    protected abstract int getLayoutId();


    private void applyWindowWidth(){

        Window window = getWindow();
        if (window != null) {

            // AlertDialog can set FLAG_ALT_FOCUSABLE_IM on its window; clearing it lets the soft
            // keyboard open for text fields in the subclass layout.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            WindowManager.LayoutParams params = window.getAttributes();
            // With the default ratio of 0.95 on a screen 1080 px wide, the width is 1026 px.
            params.width = (int) (displayMetrics.widthPixels * getWidthRatio());
            window.setAttributes(params);
        }
    }

    protected float getWidthRatio(){
        return 0.95f;
    }



    public final int getColor(int colorId) {
        return getContext().getResources().getColor(colorId);
    }

    public final String getString(int resId) {
        return getContext().getResources().getString(resId);
    }

    protected abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
        applyWindowWidth();
    }
}
