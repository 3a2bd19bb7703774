/*
 * UI helpers that resolve resources, dimensions, theme colors and screen size through the
 * application singleton and ViewUtils, so most calls need no Context. The trend-color path is the
 * core. getTrendColor calls getTrendColorByIndex, which loads the up, down and even colors from
 * the theme and picks one by the sign of the value. The up and down colors swap when the stored
 * color preference is not zero. Other helpers format amounts, tint text in two colors through
 * HTML, map market codes to icons and collect SparseArray keys.
 */
package app.util;

import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.widget.TextView;

import app.util2.DoubleUtils;
import app.util2.NumberUtils;
import app.util2.PreferenceUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.base.CyvivioApplication;

import dz.astock.shiji.R;

public class UiUtil {
    public static CyvivioApplication getApp() {
        return CyvivioApplication.getInstance();
    }


    public static int getResColor(int resId) {
        return ViewUtils.getColor(getApp(), resId);
    }

    public static int getResDimen(int resId) {
        return getDimenPixels(getApp(), resId);
    }

    public static String getResString(int resId) {
        return ViewUtils.getString(getApp(), resId);
    }

    /**
     * sp转像素，一般字体大小转换
     *
     * @param spValue int 数值
     * @return int 换算后的值
     */
    public static int dpToPx(int spValue) {
        // Converts through ViewUtils.spToPx with the application context, the conversion used for
        // font sizes.
        return ViewUtils.spToPx(getApp(), spValue);
    }

    public static int pxToDp(int pxValue) {
        // Converts through ViewUtils.dpToPx with the application context.
        return ViewUtils.dpToPx(getApp(), pxValue);
    }

    /**
     * 功能描述: 获取像素尺寸
     * @param context  上下文
     * @param resId   资源ID
     * @return 像素尺寸
     */
    public static int getDimenPixels(Context context, int resId) {
        // The dimension is read as a float and truncated, so 12.7 px becomes 12.
        float fontSize = ViewUtils.getDimension(context, resId);
        return (int) fontSize;
    }

    /**
     *  功能描述: 获取屏幕宽度
     */
    public static int getScreenWidth() {
        // Reads the pixel width from the application's display metrics; getScreenHeight does the
        // same for height.
        DisplayMetrics displayMetrics = ViewUtils.getDisplayMetrics(getApp());
        return displayMetrics.widthPixels;
    }
    /**
     * 功能描述: 获取屏幕高度
     */
    public static int getScreenHeight() {
        DisplayMetrics displayMetrics = ViewUtils.getDisplayMetrics(getApp());
        return displayMetrics.heightPixels;
    }

    /**
     * @param context   上下文对象
     * @param attr 资源ID
     * @return 当前皮肤颜色
     */
    public static int getThemeAttrColor(Context context, int attr) {
        return ViewUtils.getThemeColor(context, attr);
    }

    /**
     * 获取当前皮肤下多个属性的颜色
     */
    public static int[] getThemeAttrColors(Context context, int[] attr) {
        return ViewUtils.getThemeColors(context, attr);
    }

    /**
     * 涨跌颜色设置是否为默认值（0）
     */
    public static boolean isRedUpColorSetting() {
        // Reads stock_color_setting from sp_data. Only the value 0, which is also the value used
        // when nothing is stored, counts as the default setting.
        int colorMode = PreferenceUtils.getInt(CyvivioApplication.getInstance(), "sp_data", "stock_color_setting", 0);
        return colorMode == 0;
    }

    public static int getTrendColor(Context context, double number) {
        // Passing -1 means the even color is not overridden.
        return getTrendColorByIndex(context, number, -1);
    }

    public static int getTrendColorByIndex(Context context, double number, int indexColor) {
        // The fourth attribute is requested even when it is -1. Its color is used only when
        // indexColor is not -1, and then it replaces the even color.
        int[] colors = getThemeAttrColors(context, new int[]{R.attr.up_color,
                R.attr.down_color, R.attr.even_color, indexColor});
        int upColor = colors[0];
        int downColor = colors[1];
        int emptyColor = colors[2];
        emptyColor = indexColor != -1 ? colors[3] : emptyColor;
        int textColor;
        // In the default setting, positive values take the up color and other valid values the
        // down color. Any other setting swaps them, so 1.5 maps to up in mode 0 and to down in
        // mode 1. Zero, NaN and -999999.99 always take the even color.
        if (isRedUpColorSetting()) {
            if (isInvalidValue(number)) {
                textColor = emptyColor;
            } else if (DoubleUtils.isPositive(number)) {
                textColor = upColor;
            } else {
                textColor = downColor;
            }
        } else {
            if (isInvalidValue(number)) {
                textColor = emptyColor;
            } else if (DoubleUtils.isPositive(number)) {
                textColor = downColor;
            } else {
                textColor = upColor;
            }
        }
        return textColor;
    }

    private static boolean isInvalidValue(double number) {
        // Treats NaN, exact zero and the value -999999.99 as having no trend.
        return Double.isNaN(number) || number == 0 || number == -999999.99;
    }

    /**
     * 如果第一个参数为空，则返回第二个参数。
     */
    public static String firstNonEmpty(String text1, String text2) {
        // A null or empty text1 falls through to text2.
        if (!TextUtils.isEmpty(text1)) {
            return text1;
        }
        return text2;
    }

    public static int[] getSparseKeys(SparseArray tagArray) {
        // A null array gives an empty array. Otherwise keys are copied in index order, which for a
        // SparseArray is ascending.
        if (tagArray == null) {
            return new int[0];
        }
        int[] keys = new int[tagArray.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = tagArray.keyAt(i);
        }
        return keys;
    }

    public static int getMarketIconRes(String marketName) {
        // Any other market code, including null, returns 0, meaning no icon resource.
        if ("HK".equals(marketName)) {
            return R.mipmap.icon_mark_hk;
        } else if ("US".equals(marketName)) {
            return R.mipmap.icon_mark_us;
        } else if ("SH".equals(marketName)) {
            return R.mipmap.icon_mark_sh;
        } else if ("SZ".equals(marketName)) {
            return R.mipmap.icon_mark_sz;
        }else if ("CAS".equals(marketName)) {
            return R.mipmap.icon_mark_cas;
        }
        return 0;
    }

    /**
     * 设置涨跌字体颜色
     */
    public static void applyUpDownColors(TextView tv1, TextView tv2) {
        // Colors are turned into hex strings for font tags. tv1 gets red then green, and tv2 the
        // reverse.
        String red = ViewUtils.colorToHex(getResColor(R.color.stock_red));
        String green = ViewUtils.colorToHex(getResColor(R.color.stock_green));
        applyTwoToneText(tv1, red, green);
        applyTwoToneText(tv2, green, red);
    }

    public static void applyTwoToneText(TextView textView, String color1, String color2) {
        if (textView != null) {
            String text = textView.getText().toString();
            // Only texts of at least four characters change: the first two characters get color1
            // and the rest get color2. For example, ABCD shows AB in color1 and CD in color2.
            // Shorter texts are left untouched.
            if (text.length() >= 4) {
                String firstTwo = "<font color=" + color1 + ">" + text.substring(0, 2) + "</font>";
                String restText = "<font color=" + color2 + ">" + text.substring(2) + "</font>";
                Spanned spanned = ViewUtils.fromHtml(firstTwo + restText);
                textView.setText(spanned);
            }
        }
    }

    /**
     * 功能描述:格式化金额
     */
    public static String formatAmount(int decimalNum, String amount) {
        // Values of 10000 and above go to NumberUtils.formatChineseUnits, smaller ones to
        // formatDecimal, both with decimalNum places. For example, "12345" uses the unit formatter
        // and "9999" plain decimals.
        double num = NumberUtils.parseDouble(amount);
        if (num >= 10000) {
            return NumberUtils.formatChineseUnits(num, decimalNum, true);
        }
        return NumberUtils.formatDecimal(num, decimalNum, true);
    }

    public static String getDelayQuoteText(Context context) {
        return ViewUtils.getString(context, R.string.delay_quote_text);
    }

}
