/*
 * Draws the image view's content with rounded corners or as a circle, chosen by a shape type read
 * from XML attributes. The constructors read the corner radii once through initAttrs; onMeasure
 * squares the view for the circle shape, and onSizeChanged and onLayout record the size. onDraw
 * either paints the drawable through a scaled BitmapShader or clips the canvas to a corner path
 * and lets the superclass draw. Shape type 0 always clips, 1 draws a round rect and 2 a circle,
 * and both fall back to clipping when no bitmap can be obtained.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.resource.StyleableAttrs;

public class RoundCornerImageView extends AppCompatImageView {
    private int topLeftRadius;
    private int bottomLeftRadius;
    private int topRightRadius;
    private int bottomRightRadius;
    private int cornerRadius;
    private int shapeType;
    /**
     * Side of the square the circle shape is drawn in, set in onMeasure; circleRadius is half of
     * it and is also the circle's centre coordinate.
     */
    private int diameter;
    private int circleRadius;
    private RectF viewRect;
    /**
     * When true, the round-rect shape draws the bitmap at its own size instead of scaling it to
     * cover the view.
     */
    private boolean doNotScale = false;
    private float viewWidth = 0; // 块的宽
    private float viewHeight = 0; // 块的高
    private Path clipPath;
    private Paint paint;
    private Matrix shaderMatrix;

    public RoundCornerImageView(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Indices are positions in the styleable array: 2 is read as the shared radius, 0, 1, 3
        // and 4 as single corners, and 5 as the shape type, defaulting to 1.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.RoundCornerImageView);
        int radius = a.getDimensionPixelOffset(2, 0);
        topLeftRadius = a.getDimensionPixelOffset(1, 0);
        topRightRadius = a.getDimensionPixelOffset(4, 0);
        bottomRightRadius = a.getDimensionPixelOffset(3, 0);
        bottomLeftRadius = a.getDimensionPixelOffset(0, 0);
        shapeType = a.getInt(5, 1);
        a.recycle();
        // A corner left at 0 inherits the shared radius; radius 8 with only top-left 16 gives
        // corners 16, 8, 8, 8.
        topLeftRadius = firstNonZero(topLeftRadius, radius);
        bottomLeftRadius = firstNonZero(bottomLeftRadius, radius);
        topRightRadius = firstNonZero(topRightRadius, radius);
        bottomRightRadius = firstNonZero(bottomRightRadius, radius);
        // Shader objects exist only for shape types other than 0, which never reach the shader in
        // onDraw. cornerRadius is the largest radius (16 in the example above), the single value
        // drawRoundRect uses for every corner.
        if (shapeType != 0) {
            cornerRadius = Math.max(radius, Math.max(Math.max(topLeftRadius, bottomLeftRadius), Math.max(topRightRadius, bottomRightRadius)));
            clipPath = new Path();
            shaderMatrix = new Matrix();
            paint = new Paint();
            paint.setAntiAlias(true);
        }
    }

    private int firstNonZero(int value, int fallback) {
        if (value == 0) {
            return fallback;
        }

        return value;
    }

    /**
     * Returns false without a drawable, or for a non-bitmap drawable without an intrinsic size, so
     * the caller falls back to clipping. The shader is scaled
     * only, never translated, so the image stays anchored at the top-left.
     */
    private boolean applyBitmapShader() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return false;
        }
        Bitmap bitmap = toBitmap(drawable);
        if (bitmap == null) {
            return false;
        }
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        float scale = 1.0f;

        if (shapeType == 2) {
            int min = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // Scales the bitmap's shorter side to the diameter; diameter 100 and a 400x200 bitmap
            // give 0.5, a 200x100 image whose left 100x100 lies under the circle.
            scale = diameter * 1.0f / min;
        } else if (shapeType == 1 && !doNotScale) {
            // The larger ratio makes the bitmap cover both sides; a 300x200 view and a 150x150
            // bitmap give max(2, 1.33) = 2, so 300x300 is drawn and its bottom 100 pixels fall
            // outside the rect.
            scale = Math.max(getWidth() * 1.0f / bitmap.getWidth(), getHeight() * 1.0f / bitmap.getHeight());
        }
        shaderMatrix.setScale(scale, scale);
        shader.setLocalMatrix(shaderMatrix);
        paint.setShader(shader);
        return true;
    }

    /**
     * A BitmapDrawable's own bitmap is reused; any other drawable is rendered into a new ARGB_8888
     * bitmap at its intrinsic size, and a missing size yields null. Each call for such a drawable
     * allocates a fresh bitmap.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        }

        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Without these bounds the drawable would not fill the new bitmap; this replaces whatever
        // bounds it had.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Rebuilds the shared path clockwise from the top-left, each corner a quadratic curve whose
     * control point is the view's corner; width 200 and top-right radius 20 give a line to (180,
     * 0), then a curve through (200, 0) to (200, 20).
     */
    private Path getNewPath() {
        // clipPath is null for shape type 0, since initAttrs creates it only for the other shapes.
        if (clipPath == null) {
            clipPath = new Path();
        }
        Path mPath = clipPath;
        mPath.reset();
        mPath.moveTo(topLeftRadius, 0f);
        mPath.lineTo(viewWidth - topRightRadius, 0f);
        mPath.quadTo(viewWidth, 0f, viewWidth, topRightRadius);
        mPath.lineTo(viewWidth, viewHeight - bottomRightRadius);
        mPath.quadTo(viewWidth, viewHeight, viewWidth - bottomRightRadius, viewHeight);
        mPath.lineTo(bottomLeftRadius, viewHeight);
        mPath.quadTo(0f, viewHeight, 0f, viewHeight - bottomLeftRadius);
        mPath.lineTo(0f, topLeftRadius);
        mPath.quadTo(0f, 0f, topLeftRadius, 0f);
        return mPath;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // With no drawable or shape type 0 the view clips and lets ImageView draw with its own
        // scale type.
        if (drawable == null || shapeType == 0) {
            canvas.clipPath(getNewPath());
            super.onDraw(canvas);
            return;
        }

        // The shader is rebuilt from the current drawable on every draw.
        if (applyBitmapShader()) {
            if (shapeType == 1) {
                canvas.drawRoundRect(viewRect, cornerRadius, cornerRadius, paint);
            } else {
                // Centre and radius are both circleRadius, so the circle touches the top and left
                // edges of the square set in onMeasure.
                canvas.drawCircle(circleRadius, circleRadius, circleRadius, paint);
            }
        } else {
            canvas.clipPath(getNewPath());
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 块的宽
        viewWidth = getWidth();
        // 块的高
        viewHeight = getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both dimensions shrink to the smaller measured side; 120x80 becomes 80x80 with
        // circleRadius 40.
        if (shapeType == 2) {
            diameter = Math.min(getMeasuredWidth(), getMeasuredHeight());
            int min = Math.min(getMeasuredWidth(), getMeasuredHeight());
            circleRadius = diameter / 2;
            setMeasuredDimension(diameter, min);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Recreated on each size change so the round rect tracks the current bounds; other shapes
        // leave it unset.
        if (shapeType == 1) {
            viewRect = new RectF(0, 0, getWidth(), getHeight());
        }
    }

    public void setDoNotScaleWhenShapeRound(boolean value) {
        doNotScale = value;
    }

    /**
     * Overrides every corner and cornerRadius with one value; the clip path picks it up on the
     * next draw because getNewPath rebuilds from these fields each time.
     */
    public void setRadius(int radius) {
        topLeftRadius = radius;
        bottomLeftRadius = radius;
        topRightRadius = radius;
        bottomRightRadius = radius;
        cornerRadius = radius;
        invalidate();
    }
}
