/*
 * Static helpers for Android UI work: resolving resources and theme attributes, converting between
 * px, dp and sp, scaling TextView text to fit its measured width, handling the soft keyboard,
 * touch areas and layout params, plus a few list and string helpers. Most methods stand alone; the
 * only shared state is the density field, filled by the first getDensity call and never reset.
 * Several helpers defer work with View.post so it runs after layout, because they read measured
 * sizes or hit rects that are zero or stale before then. Theme lookups go through getThemeColors
 * and getThemeDrawables, which obtain a TypedArray, copy the values out and recycle it.
 */
package app.util2;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.callback.TypedResponseListener;
import app.log.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class ViewUtils {

    private static final String TAG = LogUtils.class.getSimpleName();

    /**
     * Zero means not yet computed; getDensity fills it from the first Activity it is given and
     * returns that same value for every later call, whatever context is passed.
     */
    private static float density; // 缓存getDensity的结果

    /**
     * With a null context it returns DKGRAY for each requested attribute, or a single DKGRAY when
     * colorAttrs is null or empty. Otherwise each attribute resolves against the context theme,
     * and any attribute the theme leaves unset also yields DKGRAY; e.g. two attrs with only the
     * first set give {thatColor, DKGRAY}.
     */
    public static int[] getThemeColors(Context context, int[] colorAttrs) {
        if (context == null) {
            if (null != colorAttrs && 0 != colorAttrs.length) {
                int[] realColorArr = new int[colorAttrs.length];
                for (int i = 0; i < colorAttrs.length; i++) {
                    realColorArr[i] = Color.DKGRAY;
                }
                return realColorArr;
            } else {
                return new int[]{Color.DKGRAY};
            }
        }
        int[] color;
        TypedArray array = context.obtainStyledAttributes(colorAttrs);
        color = new int[colorAttrs.length];
        for (int i = 0; i < colorAttrs.length; i++) {
            color[i] = array.getColor(i, Color.DKGRAY);
        }
        // The colors were already copied into the int array, so the TypedArray can be recycled
        // before returning; it must not be read after recycle.
        array.recycle();
        return color;
    }

    public static int getColor(Context context, int colorRes) {
        // Resolves a plain color resource id without applying a theme; for a theme attribute use
        // getThemeColor instead.
        return context.getResources().getColor(colorRes);
    }

    /**
     * 根据theme属性获取颜色
     */
    public static int getThemeColor(Context context, int colorAttr) {
        // Wraps the single attribute in an array and takes element 0, so a null context yields
        // DKGRAY rather than throwing.
        return getThemeColors(context, new int[]{colorAttr})[0];
    }

    public static ColorStateList getColorStateList(Context context, int colorRes) {
        // On API 23 and later the theme-aware overload is used so theme references inside the
        // state list resolve; older versions use the overload without a theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getResources().getColorStateList(colorRes, context.getTheme());
        }
        return context.getResources().getColorStateList(colorRes);
    }

    public static float getDimension(Context context, int dimenRes) {
        return context.getResources().getDimension(dimenRes);
    }

    public static Drawable getDrawable(Context context, int drawableRes) {
        return context.getResources().getDrawable(drawableRes);
    }

    /**
     * 根据theme属性获取drawable
     */
    public static Drawable getThemeDrawable(Context context, int attr) {
        // With one attribute passed the array always has one slot; element 0 is null when the
        // theme does not define that attribute, so callers must handle null either way.
        Drawable[] drawables = getThemeDrawables(context, new int[]{attr});
        if (null != drawables && 0 < drawables.length) {
            return drawables[0];
        } else {
            return null;
        }
    }

    public static String getString(Context context, int stringRes) {
        return context.getResources().getString(stringRes);
    }

    /**
     * 根据theme属性获取drawable数组
     */
    public static Drawable[] getThemeDrawables(Context context, int[] attrs) {
        // A null attrs gives null rather than an empty array; otherwise the result has one entry
        // per attribute, in the same order.
        if (null == attrs) {
            return null;
        }
        Drawable[] drawables;
        TypedArray array = context.obtainStyledAttributes(attrs);
        drawables = new Drawable[attrs.length];
        for (int i = 0; i < attrs.length; i++) {
            drawables[i] = array.getDrawable(i);
        }
        array.recycle();
        return drawables;
    }

    public static int pxToSp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Divides by scaledDensity, which includes the user's font scale, and adds 0.5 before
        // truncating to round; e.g. 44px at scaledDensity 3.0 is 14.67, plus 0.5 is 15.17, giving
        // 15.
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static boolean isAtLeastAndroid11() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isAtLeastAndroid7() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int result = 0;
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // A zero id means the framework defines no such dimen; the height is returned only when
        // hasNavigationBar also reports a bar, otherwise 0.
        if (resourceId > 0 && hasNavigationBar(context)) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static String[] getStrings(Context context, int[] resourceIds) {
        if (context != null && resourceIds != null) {
            String[] strings = new String[resourceIds.length];
            for (int i = 0; i < resourceIds.length; i++) {
                // A zero id maps to an empty string instead of a lookup, keeping each output
                // position aligned with its input id.
                if (resourceIds[i] == 0) {
                    strings[i] = "";
                } else {
                    strings[i] = context.getResources().getString(resourceIds[i]);
                }
            }
            return strings;
        }
        return null;
    }

    public static int spToPx(Context context, float spValue) {
        // applyDimension multiplies by scaledDensity and 0.5 is added to round; e.g. 14sp at
        // scaledDensity 3.0 is 42.0, plus 0.5 truncates to 42.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics()) + 0.5);
    }

    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding as pxToSp but with plain density, so the font scale setting has no effect.
        return (int) (pxValue / scale + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        if (null == context) {
            // Without a context it falls back to the system-wide Resources metrics.
            return Resources.getSystem().getDisplayMetrics();
        }
        return context.getResources().getDisplayMetrics();
    }

    public static void autoScaleText(TextView textView) {
        // Defaults to no maximum size, so only shrinking can happen, and a threshold of 6
        // characters, which matters only when maxSp is above 0.
        autoScaleText(textView, 0, 6);
    }

    /**
     * 放大或缩小文字以适应父控件的宽度
     *
     * @param textView      要放大或缩小的textView
     * @param maxSp         文本最大尺寸，即当字数少时不会超过该值
     * @param maxCharAmount 控制字符数量
     */
    public static void autoScaleText(TextView textView, float maxSp, int maxCharAmount) {
        // Needs the view already measured; call it after layout, or use postAutoScaleText, which
        // queues this call on the view.
        if (textView == null || TextUtils.isEmpty(textView.getText().toString()))
            return;
        if (maxSp > 0) {
            // Applied before the width check, so a view with zero measured width still ends up at
            // maxSp when the method returns early below.
            textView.setTextSize(maxSp);
        }
        Context context = textView.getContext();
        String text = textView.getText().toString();
        int parentWidth = textView.getMeasuredWidth();
        int parentPadding = textView.getPaddingLeft() + textView.getPaddingRight();
        // getTextSize returns pixels, so all sizing below works in px and is converted back with
        // pxToSp, because the float setTextSize overload takes sp.
        float textSize = textView.getTextSize();
        // Trial sizes are measured on a copy so the view's own paint is untouched until
        // setTextSize is called.
        TextPaint paint = new TextPaint(textView.getPaint());
        paint.setTextSize(textSize);

        float textWidth = paint.measureText(text);
        float defaultTextSizeSp = 10f;
        // The 10sp floor converted to px; e.g. at scaledDensity 3.0 this is 30px.
        final float minTextSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, defaultTextSizeSp, context.getResources().getDisplayMetrics());
        if (parentWidth == 0 || textWidth == 0)
            return;
        if ((textWidth + parentPadding) > parentWidth) {// 如果本身就有一部分是显示不出来的
            // Shrinks 2px per step until text plus padding fits the measured width. If a step
            // reaches the floor first, the view switches to a single line with an end ellipsis at
            // the floor size and the loop stops.
            while ((textWidth + parentPadding) > parentWidth) {
                textSize -= 2;
                paint.setTextSize(textSize);// 应用这个尺寸，再次测试宽度是否满足要求
                textWidth = paint.measureText(text);
                if (textSize <= minTextSizePx) {
                    textView.setSingleLine(true);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    textView.setTextSize(pxToSp(context, minTextSizePx));
                    break;
                }
            }
            // Only applied when the loop stopped above the floor, since the floor case has already
            // set its own size.
            if (textSize > minTextSizePx) { // 可以显示全
                textView.setTextSize(pxToSp(context, textSize));
            }
        } else {// 如果可以完整显示
            if (maxSp > 0) {
                float maxTextSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, maxSp, context.getResources().getDisplayMetrics());
                // Growth is tried only for text longer than maxCharAmount; shorter text goes
                // straight to maxSp.
                if (text.length() > maxCharAmount) {// 只有字数超过指定数量时
                    // Grows 2px per step while the text fits and is below the maximum. The step
                    // that ends the loop may overflow or pass the maximum, so one step is undone
                    // below, clamped to the floor.
                    while ((textWidth + parentPadding) < parentWidth && textSize < maxTextSizePx) {
                        textSize += 2;// 递增文字大小
                        paint.setTextSize(textSize);
                        textWidth = paint.measureText(text);
                    }
                    if (textSize - 2 <= minTextSizePx) {
                        textSize = minTextSizePx;
                    } else {
                        textSize -= 2;
                    }
                } else {// 字数较少时直接使用最大尺寸
                    textSize = maxTextSizePx;
                }
                // Converted from px back to sp because setTextSize(float) takes sp.
                textView.setTextSize(pxToSp(context, textSize));
            }
        }
    }

    public static boolean isAtLeastAndroid8() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static float getDensity(Context context) {
        // The cast requires an Activity on the first call; later calls return the cached value
        // without touching the context.
        if (density == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            density = metrics.density;
        }
        return density;
    }

    /**
     * Drops the alpha channel and pads each channel to two lowercase hex digits; e.g. 0xFF0A0BFF
     * gives #0a0bff.
     */
    public static String colorToHex(int color) {
        String colorStr;
        String r = Integer.toHexString(Color.red(color));
        String g = Integer.toHexString(Color.green(color));
        String b = Integer.toHexString(Color.blue(color));

        if (r.length() == 1) {
            r = "0" + r;
        } else if (r.length() == 0) {
            r = "00";
        }
        if (g.length() == 1) {
            g = "0" + g;
        } else if (g.length() == 0) {
            g = "00";
        }
        if (b.length() == 1) {
            b = "0" + b;
        } else if (b.length() == 0) {
            b = "00";
        }
        colorStr = "#" + r + g + b;
        return colorStr;
    }

    /**
     * 使某个view显示软键盘
     */
    public static void showSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT marks the request as not explicitly made by the user.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static int withAlpha(float alpha, int baseColor) {
        // Alpha is scaled to 0..255, clamped, and placed in the top byte over baseColor's RGB,
        // whose own alpha is discarded; e.g. 0.5 gives 127 (0x7F), so 0x00FF00 becomes 0x7F00FF00.
        // Adding acts like OR because the two parts share no bits.
        int a = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;
        int rgb = 0x00ffffff & baseColor;
        return a + rgb;
    }

    // Other names that callers use for the getters above.
    public static int getAttrColor(Context context, int colorAttr) { return getThemeColor(context, colorAttr); }
    public static Drawable getAttrDrawable(Context context, int attr) { return getThemeDrawable(context, attr); }
    public static int dp2px(Context context, float dp) { return dpToPx(context, dp); }

    public static int dp2px(float dp) {
        // Uses system metrics, so no context is needed; e.g. 10dp at density 2.625 is 26.25, plus
        // 0.5 truncates to 26.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()) + 0.5);
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) + 0.5);
    }

    public static float getTextHeight(Paint textPaint) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, above the baseline, so bottom minus ascent is the full positive
        // height; e.g. ascent -28 and bottom 8 give 36.
        return fm.bottom - fm.ascent;
    }

    public static Rect getTextBounds(Paint textPaint, String text) {
        Rect rect = new Rect();
        // Bounds are relative to the baseline origin, so top is usually negative.
        textPaint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html);
    }

    public static void autoScaleText(TextView textView, final float maxSp) {
        // Unlike the other autoScaleText overloads, this one defers through postAutoScaleText, so
        // scaling runs later on the view's queue, not immediately.
        postAutoScaleText(textView, maxSp, 6);
    }

    /**
     * 放大或缩小自适应：该方法用于对处于window尚未绘制完毕的TextView设置textSizeSp
     */
    public static void postAutoScaleText(TextView textView, final float maxSp, final int maxCharAmount) {
        // Empty text is skipped up front; the posted call runs on the UI thread after pending
        // layout, when the measured width is available.
        if (textView != null && !TextUtils.isEmpty(textView.getText().toString())) {
            textView.post(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.autoScaleText(textView, maxSp, maxCharAmount);
                }
            });
        }
    }

    public static void postAutoScaleText(TextView textView) {
        // Same deferral, using the defaults of no maximum size and a threshold of 6.
        if (textView != null && !TextUtils.isEmpty(textView.getText().toString())) {
            textView.post(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.autoScaleText(textView);
                }
            });
        }
    }

    public static boolean isAtLeastAndroid5() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * @param resources  资源
     * @param arrayResId 资源id
     */
    public static int[] getResourceIds(Resources resources, int arrayResId) {
        try {
            TypedArray ta = resources.obtainTypedArray(arrayResId);
            int n = ta.length();
            int ids[] = new int[n];
            for (int i = 0; i < n; ++i) {
                // Entries that are not resource references become -1; any exception, such as an
                // unknown array id, yields an empty array instead of propagating.
                int resId = ta.getResourceId(i, -1);
                ids[i] = resId;
            }
            ta.recycle(); // Important!
            return ids;
        } catch (Exception e) {
            return new int[0];
        }
    }

    public static boolean isAtLeastAndroid6() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * @param resources  资源
     * @param arrayResId 资源id
     */
    public static String[] getStringArray(Resources resources, int arrayResId) {
        try {
            TypedArray ta = resources.obtainTypedArray(arrayResId);
            String[] strings = new String[ta.length()];
            for (int i = 0; i < ta.length(); i++) {
                // TypedArray.getString coerces non-string entries to text; any exception gives an
                // empty array.
                strings[i] = ta.getString(i);
            }
            ta.recycle(); // Important!
            return strings;
        } catch (Exception e) {
            return new String[0];
        }
    }

    /**
     * Sets the touch area of a View
     *
     * @param view is the View
     * @param left is the left touch area
     * @param top  is the top touch area
     * @param righ is the right touch area
     * @param bot  is the bottom touch area
     */
    public static void expandTouchArea(final View view, final int left, final int top,
                                       final int righ, final int bot) {
        // Runs on the parent's queue so getHitRect reflects the laid-out position. The hit rect,
        // in parent coordinates, grows by each margin in px; e.g. 0,0,40,40 with all margins 10
        // becomes -10,-10,50,50. A parent holds one TouchDelegate, so a later call for a sibling
        // replaces this one.
        if (view != null && view.getParent() != null) {
            ((View) view.getParent()).post(new Runnable() {
                public void run() {
                    final Rect r = new Rect();
                    // Enables the view as a side effect of expanding its touch area.
                    view.setEnabled(true);
                    view.getHitRect(r);
                    r.top -= top;
                    r.bottom += bot;
                    r.left -= left;
                    r.right += righ;
                    TouchDelegate touchDelegate;
                    touchDelegate = new TouchDelegate(r, view);
                    if (View.class.isInstance(view.getParent())) {
                        ((View) view.getParent()).setTouchDelegate(touchDelegate);
                    }
                }
            });
        }
    }

    public static <T> List<T> moveItem(List<T> list, int from, int to) {
        try {
            // Removes then reinserts, so 'to' is an index into the list after removal; e.g. moving
            // 0 to 2 in [a,b,c,d] gives [b,c,a,d]. Bad indexes or an unmodifiable list are
            // swallowed, and the same list is returned.
            T temp = list.remove(from);
            list.add(to, temp);
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * @param height 单位是px哦，需要自行转换
     */
    public static void postViewHeight(final View v, final int height) {
        if (null != v) {
            // Height is in px and set on a later loop pass; a view without layout params is left
            // alone.
            v.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams params = v.getLayoutParams();
                    if (null != params) {
                        params.height = height;
                        v.setLayoutParams(params);
                    }
                }
            });
        }
    }

    /**
     * 检查是否有虚拟按键
     */
    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // Starts from the framework's config_showNavigationBar boolean when it exists.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // SystemProperties is reached by reflection; the property value "1" forces false and
            // "0" forces true, any other value keeps the resource result, and any reflection
            // failure is ignored.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;

    }

    /**
     * 获取ArrayList的index
     */
    public static <T> int indexOf(List<T> list, T item) {
        // A null or empty list and a null item all give -1, the same as not found.
        if (list != null && !list.isEmpty() && item != null) {
            return list.indexOf(item);
        }
        return -1;
    }

    public static void hideSoftInput(Activity activity) {
        // peekDecorView returns null if the decor was never created, and a view without a window
        // token is not attached; both cases do nothing.
        View v = activity.getWindow().peekDecorView();
        if (null != v) {
            if (null != v.getWindowToken()) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (null != imm) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
    }

    public static <T> String join(List<T> list, String splitter) {
        // Null elements are skipped and the splitter is appended after every element, including
        // the last; e.g. [a, null, b] with "," gives "a,b,".
        String join = "";
        if (list != null && list.size() > 0) {
            for (T t : list) {
                if (t != null) {
                    join += t.toString() + splitter;
                }
            }
        }
        return join;
    }

    /**
     * 使用兼容方法，自动判断是触摸模式还是非触摸模式
     */
    public static void requestFocusCompat(View view) {
        if (view.isInTouchMode()) {
            view.requestFocusFromTouch(); // 请求以触摸模式获得焦点
        } else {
            view.requestFocus();// 请求以非触摸模式获得焦点
        }
    }

    public static <T> List<T> newArrayList(T... ts) {
        // Always returns a new mutable ArrayList rather than the fixed-size Arrays.asList view;
        // null or no arguments give an empty list.
        if (ts != null && ts.length > 0) {
            ArrayList<T> list = new ArrayList<>(ts.length);
            list.addAll(Arrays.asList(ts));
            return list;
        } else {
            return new ArrayList<>(0);
        }
    }

    //获取Activity内屏幕截图
    public static Bitmap captureScreen(Activity activity) {
        // View是你需要截图的View
        View view = activity.getWindow().getDecorView();
        view.buildDrawingCache();

        view.setDrawingCacheEnabled(true);
        Bitmap b = view.getDrawingCache();
        Bitmap b1 = Bitmap.createBitmap(b);
        view.destroyDrawingCache();
        return b1;
    }

    /**
     * View设置高度
     */
    public static void setViewHeight(View view, int height) {
        if (null != view) {
            // Immediate form of postViewHeight; height is in px, and a view with no layout params
            // yet is unchanged.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (null != params) {
                params.height = height;
                view.setLayoutParams(params);
            }
        }
    }

    public static void setIndeterminateDrawable(final Context context, final ProgressBar progressBar, int resId) {
        if (context != null && progressBar != null && resId > 0) {
            // The new drawable takes the current indeterminate drawable's bounds so it draws in
            // the same area; resId must be positive and the bar must already have an indeterminate
            // drawable.
            final Drawable mDrawable = context.getResources().getDrawable(resId);
            final Rect originalBounds = progressBar.getIndeterminateDrawable().getBounds();
            mDrawable.setBounds(originalBounds.left, originalBounds.top,
                    originalBounds.right, originalBounds.bottom);
            progressBar.setIndeterminateDrawable(mDrawable);
        }
    }

    public static void makeHandlerAsync(Handler handler) {
        try {
            // Swaps the private mQueue field of the handler's Looper for a new MessageQueue
            // created through a hidden constructor with a boolean parameter, passing true. The
            // break leaves only the parameter loop, so every such constructor is invoked in turn;
            // a failure is printed, and the Looper is unchanged if it happens before the field is
            // set.
            Field mQueueField = Looper.class.getDeclaredField("mQueue");
            mQueueField.setAccessible(true);
            Constructor[] declaredConstructors = Class.forName("android.os.MessageQueue").getDeclaredConstructors();
            for (Constructor constructor : declaredConstructors) {
                constructor.setAccessible(true);
                Class[] paramClasses = constructor.getParameterTypes();
                for (Class paramClass : paramClasses) {
                    if (paramClass.getName().equalsIgnoreCase("boolean")) {
                        MessageQueue queue = (MessageQueue) constructor.newInstance(true);
                        mQueueField.set(handler.getLooper(), queue);
                        break;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置view的宽高比，设置之后高度会计算出来
     *
     * @param ratio 宽高比
     */
    public static void setAspectRatio(final View view, final float ratio) {
        // Ratio is width over height, so height = width / ratio; e.g. width 1080 and ratio 1.5
        // give 720. Posting waits for measurement, and a zero measured width leaves the height
        // unchanged.
        if (view != null && ratio != 0) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    int width = view.getMeasuredWidth();
                    if (params != null && width != 0) {
                        params.height = (int) (width / ratio);
                        view.setLayoutParams(params);
                    }
                }
            });
        }
    }

    /**
     * 从父布局中移除自己，前提是要有父布局
     */
    public static void removeFromParent(View view) {
        if (view == null)
            return;
        ViewParent parent = view.getParent();
        // Only a ViewGroup parent can remove a child; a detached view or one under another
        // ViewParent type is left as is.
        if (parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;
            viewGroup.removeView(view);
        }
    }

    /**
     * 当出现键盘时，解决键盘遮挡的问题，可通用
     *
     * @param scrollContainer 可通过键盘将其隐藏的控件么，比如上面放logo和消息之类无关紧要的东西
     * @param awayFromKeyboard focus的控件离键盘的距离
     */
    public static void adjustScrollForKeyboard(final View scrollContainer, final View awayFromKeyboard) {
        // On each global layout, a gap above 200px between the root height and the visible frame's
        // bottom is taken as a keyboard. The container scrolls by that gap minus its height beyond
        // the focused view and minus the navigation bar; e.g. gap 900, container 1600, view 1200,
        // bar 0 gives 500. Otherwise scroll returns to 0. The listener is never removed here.
        scrollContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                scrollContainer.getWindowVisibleDisplayFrame(r);

                int screenHeight = scrollContainer.getRootView().getHeight();
                int heightDifference = screenHeight - (r.bottom);

                if (heightDifference > 200) {
                    int shiftDistance = heightDifference - (scrollContainer.getHeight() - awayFromKeyboard.getHeight()) - getNavigationBarHeight(scrollContainer.getContext());
                    if (shiftDistance > 0) {
                        scrollContainer.scrollTo(0, shiftDistance);
                    }
                } else {
                    scrollContainer.scrollTo(0, 0);
                }
            }
        });
    }

    public static void setLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        // Changes the Configuration held by these Resources and applies it through
        // updateConfiguration; text already shown in views is not refreshed by this call.
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * 删除一个指定channelId的通道
     *
     * @param channelId 数字ID
     */
    public static void deleteNotificationChannel(Context context, int channelId) {
        try {
            // The channel name is the package name with the number appended; -1 means no channel,
            // devices before API 26 have no channels, and any exception is printed and swallowed.
            if (channelId != -1) {
                if (ViewUtils.isAtLeastAndroid8()) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.deleteNotificationChannel(context.getPackageName() + channelId);
                    PrintUtils.debugLogger.d("删除一个通道：" + context.getPackageName() + channelId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得一个Pair, first和second的值分别代表当前屏幕的宽高比与0.462、0.5625的差值
     */
    public static Pair<Float, Float> getScreenRatioDelta(Context context) {
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        final float width = displayMetrics.widthPixels;
        final float height = displayMetrics.heightPixels;
        // Uses pixels in the current orientation, so in landscape the ratio exceeds 1; e.g.
        // 1080x1920 gives 0.5625, so first is about 0.1005 and second is 0.
        final float currentRatio = width * 1.0f / height;
        final float offset1 = Math.abs(w_h_ratio_2f - currentRatio);
        final float offset2 = Math.abs(w_h_ratio_1f - currentRatio);
        return new Pair<>(offset1, offset2);
    }

    // 宽高比9:16
    private static final float w_h_ratio_1f = 0.5625f;
    private static final float w_h_ratio_2f = 0.462f;

    public static String wrapHtmlWithStyle(String html, int backgroundColor, int textColor, int borderColor) {
        // 根据字体颜色生成一个16进制格式的颜色字符串
        String textColorHex = ViewUtils.colorToHex(textColor);
        // Colors go through colorToHex, so alpha is dropped. The body gets zero margin and padding
        // plus both colors, tables collapse borders, and only header cells get a 1px border; the
        // given html is inserted as is.
        html = "<body " + " style=\"margin:0;padding:0;background:"+ViewUtils.colorToHex(backgroundColor)+";color:" + textColorHex + "\">"
                + "<style>body {color:" + textColorHex + "} "
                + "table {border-collapse: collapse;} "
                + "th{ border: 1px solid " + ViewUtils.colorToHex(borderColor) + "; }</style>"
                + html + "</body>";
        return html;
    }

    public static void addKeyboardHeightListener(final View view, final TypedResponseListener<Integer> listener) {
        // Reports on every global layout, not only on change: the gap between root height and the
        // visible frame's bottom plus the frame's top, always with "success". The listener is
        // never removed here.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                final Rect rect = new Rect();
                view.getWindowVisibleDisplayFrame(rect);
                final int screenHeight = view.getRootView().getHeight();
                final int heightDifference = screenHeight - rect.bottom;
                if (listener != null) {
                    listener.onResponse(heightDifference, rect.top, "success");
                }
            }
        });
    }

    /**
     * 创建一个PopupWindow对象
     *
     * @param layout 某一个布局
     */
    public static PopupWindow createPopupWindow(Activity activity, View layout,
                                                boolean outsideTouchable, final PopupWindow.OnDismissListener dismissListener) {
        // Full width and wrapped height; focusable so it takes key and touch input first.
        PopupWindow popupWindow = new PopupWindow(layout,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 使其聚集
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(outsideTouchable);
        // The window is given an empty BitmapDrawable as a non-null background; outside-touch
        // dismissal depends on one on older platforms.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Calls dismiss again from inside the dismiss callback, then forwards to the
                // caller's listener if one was given.
                popupWindow.dismiss();
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        return popupWindow;
    }

    /**
     * 设置窗口的透明值
     */
    public static void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Alpha applies to the whole window, 0 transparent to 1 opaque; the attributes must be set
        // back on the window to take effect.
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
