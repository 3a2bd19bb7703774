/*
 * Wrappers over Glide that load a URL or a Bitmap into an ImageView, always skipping the memory
 * cache. loadImage, loadImageWithCallback and loadImageWithDefaultOptions all end in
 * loadImageWithOptions. That method fixes the cache settings and attaches a listener that passes
 * the outcome to an optional ImageLoadCallback. The class also holds a pattern for a
 * "__WIDTHxHEIGHT" suffix in file names, e.g. "cover__640x480.jpg" matches with groups "640" and
 * "480", and a GL texture size limit read when the class loads.
 */
package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.opengl.GLES10;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.regex.Pattern;

public class ImageLoader {

    // 带"__宽x高"后缀的文件名
    private static final Pattern patternFileHasSize = Pattern.compile(".*(__(\\d+)x(\\d+)).*");

    /**
     * Read once at class initialisation. Math.max turns any reported value below 2048 into 2048,
     * including the zero left in the array if GL writes nothing.
     */
    private static final int maxTextureSize = getMaxGLTextureSize();

    public interface ImageLoadCallback {
        /**
         * The returned boolean goes straight back to Glide: true marks the event as handled, so
         * Glide does not set the drawable or error state on the view itself. A null drawable means
         * the load failed.
         */
        public boolean onResult(Drawable drawable);
    }

    /**
     * 获取GL最大纹理尺寸，最小取2048
     */
    private static final int getMaxGLTextureSize() {
        final int maxSize[] = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        return Math.max(maxSize[0], 2048);
    }

    /**
     * No callback is passed, so Glide sets the result or error on the view as usual.
     */
    public static void loadImage(Context context, String url, final ImageView imageView) {
        loadImageWithCallback(context, url, imageView, null);
    }

    public static void loadImageCached(Context context, String url, ImageView imageView) {
        // Built the same way as in loadBitmap, with DiskCacheStrategy.ALL, whereas the callback paths use
        // NONE. Keep the matching pairs in step.
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        RequestBuilder<Drawable> builder = Glide.with(context).load(url);
        builder.apply(options);
        builder.into(imageView);
    }

    public static void loadBitmap(Context context, Bitmap bitmap, ImageView imageView) {
        // Exceptions thrown while the request is built or started, such as Glide rejecting the
        // context, are only printed. Load failures after that point go unreported, since no
        // listener is attached.
        try {
            RequestOptions options = new RequestOptions()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            RequestBuilder<Drawable> builder = Glide.with(context).load(bitmap);
            builder.apply(options);
            builder.into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void loadImageWithDefaultOptions(Context context,
                                                   String url,
                                                   final ImageView imageView,
                                                   final ImageLoadCallback callback) {
        // loadImageWithOptions chains .skipMemoryCache(true) and NONE onto whatever is passed, so these options
        // receive the same two settings as the other paths.
        loadImageWithOptions(context, url, imageView, new RequestOptions(), callback);
    }
    /**
     * Builds the same two settings that loadImageWithOptions would apply to null options.
     */
    public static void loadImageWithCallback(Context context,
                                    String url,
                                    final ImageView imageView,
                                    final ImageLoadCallback callback) {
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        loadImageWithOptions(context, url, imageView, options, callback);
    }

    public static void loadImageWithOptions(Context context,
                                            String url,
                                            final ImageView imageView,
                                            RequestOptions options,
                                            final ImageLoadCallback callback) {
        // Any cache choice the caller put in options is overridden: the memory cache is skipped
        // and the disk cache is disabled. Other settings, such as placeholders or transforms,
        // carry through.
        if(options != null) {
            options = options
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
        } else {
            // Null options fall back to new options with the same two settings.
            options = new RequestOptions()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
        }

        RequestBuilder<Drawable> builder = Glide.with(context).load(url);
        // The listener has to be attached before into(), because into() starts the request.
        builder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // With no callback this returns false, so Glide handles the failure on the view
                // itself.
                return callback != null && callback.onResult(null);
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                PrintUtils.debugLogger.debug("onResourceReady");
                // The debug line is logged for each successful load, before the callback decides
                // whether Glide sets the drawable.
                return callback != null && callback.onResult(resource);
            }
        });
        builder.apply(options);
        builder.into(imageView);
    }

}
