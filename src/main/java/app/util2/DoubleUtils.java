/*
 * Compares doubles through BigDecimal copies of their decimal strings, using small fixed
 * tolerances.
 */
package app.util2;

import java.math.BigDecimal;

public class DoubleUtils {
    public static boolean isEqual(double arg1, double arg2) {
        // Values count as equal when their decimal difference is under 0.00001.
        return Math.abs(subtract(arg1, arg2)) < 0.00001;
    }

    public static double subtract(double v1, double v2){
        // Double.toString keeps the short decimal form, so 0.3 minus 0.1 yields 0.2 instead of the
        // binary result 0.19999999999999998.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }

    /**
     * 判断是否大于0
     */
    public static boolean isPositive(double arg1) {
        // Strictly greater than 0.000001; smaller positive values count as not positive.
        return arg1 - 0.0 > 0.000001;
    }
}
