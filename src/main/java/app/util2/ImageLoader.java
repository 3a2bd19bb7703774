package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.opengl.GLES10;
import android.widget.ImageView;

import java.util.regex.Pattern;

public class ImageLoader {

    // 带"__宽x高"后缀的文件名
    private static final Pattern patternFileHasSize = Pattern.compile(".*(__(\\d+)x(\\d+)).*");

    /**
     * Evaluated once, on whichever thread first loads this class.
     */
    private static final int maxTextureSize = getMaxGLTextureSize();

    public interface ImageLoadCallback {
        public boolean onResult(Drawable drawable);
    }

    /**
     * 获取GL最大纹理尺寸，最小取2048
     */
    private static final int getMaxGLTextureSize() {
        final int maxSize[] = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        // If the query leaves the array at 0, the floor still yields 2048.
        final int max = Math.max(maxSize[0], 2048);
        return max;
    }

    public static void loadImage(Context context, String url, final ImageView imageView) {
        loadImageWithCallback(context, url, imageView, null);
    }

    public static void loadImageCached(Context context, String url, ImageView imageView) {
        // Built the same way as in loadBitmap, with constant a, whereas the callback paths use
        // b_4. Keep the matching pairs in step.
        b.b.a.q.e options = new b.b.a.q.e()
                .a(true)
                .a(b.b.a.n.o.i.a);

        b.b.a.i<Drawable> builder = b.b.a.c.e(context).a(url);
        builder.a(options);
        builder.a(imageView);
    }

    public static void loadBitmap(Context context, Bitmap bitmap, ImageView imageView) {
        try {
            b.b.a.q.e options = new b.b.a.q.e()
                    .a(true)
                    .a(b.b.a.n.o.i.a);

            b.b.a.i<Drawable> builder = b.b.a.c.e(context).a(bitmap);
            builder.a(options);
            builder.a(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void loadImageWithDefaultOptions(Context context,
                                                   String url,
                                                   final ImageView imageView,
                                                   final ImageLoadCallback callback) {
        // loadImageWithOptions chains .a(true) and b_4 onto whatever is passed, so these options
        // receive the same two settings as the other paths.
        loadImageWithOptions(context, url, imageView, b.b.a.q.e.I(), callback);
    }
    public static void loadImageWithCallback(Context context,
                                    String url,
                                    final ImageView imageView,
                                    final ImageLoadCallback callback) {
        b.b.a.q.e options = b.b.a.q.e.H()
                .a(true)
                .a(b.b.a.n.o.i.b_4);
        loadImageWithOptions(context, url, imageView, options, callback);
    }

    public static void loadImageWithOptions(Context context,
                                            String url,
                                            final ImageView imageView,
                                            b.b.a.q.e options,
                                            final ImageLoadCallback callback) {
        if(options != null) {
            options = options
                    .a(true)
                    .a(b.b.a.n.o.i.b_4);
        } else {
            // Null options fall back to H() with the same two settings.
            options = b.b.a.q.e.H()
                    .a(true)
                    .a(b.b.a.n.o.i.b_4);
        }

        b.b.a.i<Drawable> builder = b.b.a.c.e(context).a(url);
        builder.a(new b.b.a.q.d<Drawable>() {
            @Override
            public boolean a(b.b.a.n.o.p e, Object model, b.b.a.q.i.h<Drawable> target, boolean isFirstResource) {
                // The failure path reports a null drawable. The callback's return value is passed
                // back, and a null callback yields false.
                return callback != null && callback.onResult(null);
            }

            @Override
            public boolean a(Drawable resource, Object model, b.b.a.q.i.h<Drawable> target, b.b.a.n.a_2 dataSource, boolean isFirstResource) {
                PrintUtils.debugLogger.debug("onResourceReady");
                return callback != null && callback.onResult(resource);
            }
        });
        builder.a(options);
        builder.a(imageView);
    }

}
