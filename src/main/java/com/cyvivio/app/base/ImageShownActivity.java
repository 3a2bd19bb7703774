/*
 * Shows one image from the URL in the "object" extra, or the resource in "arg" (default avatar)
 * when the URL is empty. Tapping the image closes the screen.
 */
package com.cyvivio.app.base;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.util2.ImageLoader;

import dz.astock.shiji.R;

public class ImageShownActivity extends AppBaseActivity {
    private ImageView imageView;
    private String imageUrl;
    private int placeholderRes;

    /**
     * Supplies this screen's layout resource.
     */
    @Override
    protected int registerFinishReceiver() {
        return R.layout.activity_image_shown;
    }

    @Override
    protected void readArguments(Bundle arguments) {
        if (arguments == null) {
            return;
        }
        imageUrl = arguments.getString("object");
        placeholderRes = arguments.getInt("arg", R.mipmap.icon_default_avatar);
    }

    /**
     * Binds the image view inside v and closes the screen on tap; initContent dereferences
     * imageView, so this must have run first.
     */
    @Override
    protected void applyTitleBackground(View v) {
        imageView = (ImageView) v.findViewById(R.id.image_shown_id);
        imageView.setOnClickListener((view) -> finish());
    }

    /**
     * An empty or missing URL shows placeholderRes; if readArguments got no extras, placeholderRes
     * is still 0.
     */
    @Override
    protected void initContent() {
        setTitle(R.string.image_shown);
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.loadImageWithDefaultOptions(this, imageUrl, imageView, new ImageLoader.ImageLoadCallback() {
                @Override
                public boolean onResult(Drawable drawable) {
                    return false;
                }
            });
        } else {
            imageView.setImageResource(placeholderRes);
        }
    }

    @Override
    protected void onBackClick() {
        super.onBackClick();
    }
}
