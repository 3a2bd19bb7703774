package com.cyvivio.app.main.web.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import app.util.OptionalStockUtil;

/**
 * Live-class video page. Callers put a capture of the screen they leave in
 * OptionalStockUtil.bitmapHolder before starting it; the page shows that capture behind itself
 * while the video loads.
 */
public class SpecialLiveClassWebActivity extends BarrichClassWebActivity {

    public static void start(Context context, String url) {
        startWebPageWithOptions(context, "", BarrichClassLauncher.appendStatusHeight(context, url), "", false, true,
                SpecialLiveClassWebActivity.class);
    }

    @Override
    protected void initViews() {
        super.initViews();
        Bitmap capture = OptionalStockUtil.bitmapHolder.get();
        OptionalStockUtil.bitmapHolder.remove();
        if (capture != null) {
            getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), capture));
        }
    }
}
