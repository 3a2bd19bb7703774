/*
 * Provides NaN-aware arithmetic on doubles, covering change rates, ratios, differences and guarded
 * division, plus price-limit bounds. Most arithmetic helpers return NaN when an input is NaN and 0
 * for zero or non-positive operands instead of infinite or signed results. The formatters print
 * "--" for NaN and pass other values to NumberUtils. Percent formatters scale differently: some
 * multiply a ratio by 100 through NumberUtils.formatPercent, and others append "%" to a value that
 * is already in percent.
 */
package app.util2;

import android.text.TextUtils;

public class RatioUtils {
    /**
     * Joins prefix, "|" and index: ("abc", 3) gives "abc|3".
     */
    public static String buildKey(int index, String prefix) {
        return prefix + "|" + index;
    }

    /**
     * Relative change (current - base) / base: 110 against 100 gives 0.1. A NaN input gives NaN,
     * and a zero or negative operand gives 0 rather than a signed or infinite rate.
     */
    public static double changeRate(double current, double base) {
        if (!Double.isNaN(current) && !Double.isNaN(base)) {
            return base <= 0.0D || current <= 0.0D ? 0.0D : (current - base) / base;
        } else {
            return Double.NaN;
        }
    }

    // Other names that callers use for changeRate.
    public static float change(double current, double base) {
        return (float) changeRate(current, base);
    }

    public static double getChange(double current, double base) {
        return changeRate(current, base);
    }

    public static double multiply(double first, double second) {
        return !Double.isNaN(first) && !Double.isNaN(second) ? first * second : Double.NaN;
    }

    /**
     * A zero divisor yields 0 instead of infinity or NaN; a NaN operand still yields NaN.
     */
    public static double divide(double dividend, double divisor) {
        if (!Double.isNaN(dividend) && !Double.isNaN(divisor)) {
            if (divisor == 0.0D) {
                return 0.0D;
            } else {
                return dividend / divisor;
            }
        } else {
            return Double.NaN;
        }
    }

    /**
     * Returns (first - second) / (first + second) * 100, already in percent: 3 and 1 give 50. NaN
     * comes back for NaN inputs, for two zeros, or for a zero sum such as 2 and -2.
     */
    public static double ratioDifference(double first, double second) {
        if (!Double.isNaN(second) && !Double.isNaN(first)) {
            if (first != 0.0D || second != 0.0D) {
                double sum = first + second;
                if (sum == 0.0D) {
                    return Double.NaN;
                } else {
                    double difference = first - second;
                    return difference / sum * 100.0D;
                }
            } else {
                return Double.NaN;
            }
        } else {
            return Double.NaN;
        }
    }

    /**
     * Gives 0 whenever either operand is zero or negative, so 5 and 7 give -2, but 5 and -2 give
     * 0.
     */
    public static double subtract(double minuend, double subtrahend) {
        if (!Double.isNaN(minuend) && !Double.isNaN(subtrahend)) {
            return subtrahend <= 0.0D || minuend <= 0.0D ? 0.0D : minuend - subtrahend;
        } else {
            return Double.NaN;
        }
    }

    private static int clampScale(int digits) {
        int result;
        if (digits <= 2 && digits >= 2) {
            result = digits;
        } else {
            result = 2;
        }

        return result;
    }

    public static String formatSignedOrDash(double value, int digits) {
        // NaN prints "--"; other values get formatSigned's "+" prefix when positive.
        return Double.isNaN(value) ? "--" : NumberUtils.formatSigned(value, digits);
    }

    public static double scale(double first, double second) {
        return !Double.isNaN(first) && !Double.isNaN(second) ? first * second : Double.NaN;
    }

    public static String formatRatio(double dividend, double divisor, int digits) {
        // Because divide returns 0 for a zero divisor, a zero divisor prints as zero, while a NaN
        // operand prints "--".
        dividend = divide(dividend, divisor);
        return Double.isNaN(dividend) ? "--" : NumberUtils.formatDecimal(dividend, clampScale(digits), true);
    }

    public static String formatRatioPercent(double first, double second, int digits) {
        // ratioDifference already multiplies by 100, so "%" is appended without scaling again.
        first = ratioDifference(first, second);
        return Double.isNaN(first) ? "--" : formatDefault(first, clampScale(digits)) + "%";
    }

    /**
     * Change from base divided by a separate divisor: 120, 100 and 50 give 0.4. Any zero or
     * negative input gives 0, and NaN gives NaN.
     */
    public static double growthOver(double current, double base, double divisor) {
        if (!Double.isNaN(current) && !Double.isNaN(base) && !Double.isNaN(divisor)) {
            return divisor <= 0.0D || current <= 0.0D || base <= 0.0D ? 0.0D : (current - base) / divisor;
        } else {
            return Double.NaN;
        }
    }

    public static String formatAmount(double value, int digits) {
        // Multiplies the value by 100, rounds HALF_UP and appends "%".
        return Double.isNaN(value) ? "--" : NumberUtils.formatPercentRounded(value, clampScale(digits));
    }

    /**
     * Prints growthOver as a percent: 120, 100 and 50 give 40 followed by "%".
     */
    public static String formatGrowth(double current, double base, double divisor, int digits) {
        current = growthOver(current, base, divisor);
        return Double.isNaN(current) ? "--" : NumberUtils.formatPercent(current, clampScale(digits), true);
    }

    public static String formatAmountUnits(double value, int digits, boolean compact, String[] unitNames) {
        if (Double.isNaN(value)) {
            return "--";
        } else {
            // Fraction digits are chosen by size: 2 once the value reaches 1000 in compact mode,
            // where a K suffix starts, or 10000 otherwise, where names[0] starts; smaller values
            // get 0. In compact mode 1234.5 gives "1.23K" and 999.4 gives "999".
            byte fractionDigits = 0;
            if (compact) {
                if (value >= 1000.0D) {
                    fractionDigits = 2;
                }
            } else if (value >= 10000.0D) {
                fractionDigits = 2;
            }

            return compact ? NumberUtils.formatCompact(value, fractionDigits, true) : NumberUtils.formatWithUnits(value, fractionDigits, true, unitNames);
        }
    }

    public static String formatSignedAmount(double value, int digits) {
        // Signed percent: 0.05 gives a leading "+" and the value times 100.
        return Double.isNaN(value) ? "--" : NumberUtils.formatSignedPercent(value, clampScale(digits));
    }

    public static String formatPercent(double value, int digits) {
        return formatPercentDigits(value, digits);
    }

    public static String formatPercentDigits(double value, int digits) {
        // Appends "%" to the value as given, without multiplying by 100, unlike
        // formatPercentValue.
        return Double.isNaN(value) ? "--" : formatDefault(value, clampScale(digits)) + "%";
    }

    /**
     * keepZeros chooses fixed digits through formatDecimal or trimmed trailing zeros through
     * formatTrimmed, both rounding HALF_UP: 1.5 at 2 digits gives "1.50" or "1.5".
     */
    public static String formatDigits(double value, int digits, boolean keepZeros) {
        if (Double.isNaN(value)) {
            return "--";
        } else {
            String result;
            if (keepZeros) {
                result = NumberUtils.formatDecimal(value, digits, true);
            } else {
                result = NumberUtils.formatTrimmed(value, digits, true);
            }

            return result;
        }
    }

    public static String formatDefault(double value, int digits) {
        return formatDigits(value, digits, true);
    }

    public static String formatPercentValue(double value, int digits) {
        // Multiplies a ratio by 100 before appending "%".
        return Double.isNaN(value) ? "--" : NumberUtils.formatPercent(value, clampScale(digits), true);
    }

    public static String formatAmountDefault(double value, boolean compact, String[] unitNames) {
        return formatAmountUnits(value, 2, compact, unitNames);
    }

    /**
     * Digits above 2 are capped at 2. The value is then scaled with K/M/B when compact is set, and
     * with the unit names otherwise.
     */
    public static String formatAmountCapped(double value, int digits, boolean compact, String[] unitNames) {
        if (Double.isNaN(value)) {
            return "--";
        } else {
            if (digits > 2) {
                digits = 2;
            }

            return compact ? NumberUtils.formatCompact(value, digits, true) : NumberUtils.formatWithUnits(value, digits, true, unitNames);
        }
    }

    public static String formatRatioOf(double dividend, double divisor, int digits) {
        // A zero divisor gives a ratio of 0 and therefore a zero percent; NaN operands give NaN
        // and print "--".
        double ratio = 0.0D;
        if (divisor != 0.0D) {
            ratio = dividend / divisor;
        }

        return formatPercentValue(ratio, digits);
    }

    public static boolean isZeroOrNaN(double value) {
        boolean result;
        // True for NaN and for both 0.0 and -0.0.
        if (!Double.isNaN(value) && value != 0.0D) {
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    // Returns {upper limit, lower limit} for the given stock name and reference price
    public static double[] priceLimits(String name, double price, double newListingLimit) {
        double upperFactor;
        double lowerFactor;
        // Factors depend on the name prefix: "*ST", "ST", "*st" or "st" give 1.05 and 0.95; "N"
        // gives 1 + newListingLimit (0.44 when that is NaN) and 0.64; all other names give 1.1 and
        // 0.9. A price of 10 gives about {11, 9} for an ordinary name and about {14.4, 6.4} for an
        // "N" name with a NaN limit.
        if (!TextUtils.isEmpty(name)
                && (name.startsWith("*ST") || name.startsWith("ST") || name.startsWith("*st")
                || name.startsWith("st"))) {
            upperFactor = 1.05D;
            lowerFactor = 0.95D;
        } else if (!TextUtils.isEmpty(name) && name.startsWith("N")) {
            double limit = newListingLimit;
            if (Double.isNaN(newListingLimit)) {
                limit = 0.44D;
            }

            upperFactor = 1.0D + limit;
            lowerFactor = 0.64D;
        } else {
            upperFactor = 1.1D;
            lowerFactor = 0.9D;
        }

        return new double[]{upperFactor * price, price * lowerFactor};
    }

    public static double divideByLong(double dividend, long divisor) {
        // A zero divisor returns the dividend unchanged instead of dividing.
        return divisor == 0L ? dividend : dividend / divisor;
    }

    public static double safeDivide(double dividend, double divisor) {
        // Returns 0 when the divisor is zero or either operand is NaN.
        return divisor != 0.0D && !Double.isNaN(divisor) && !Double.isNaN(dividend) ? dividend / divisor : 0.0D;
    }

    public static double divideNonNegative(double dividend, double divisor) {
        // NaN operands give NaN. A zero divisor, or a dividend that is zero or negative, gives 0.
        // A negative divisor still divides: 6 and -3 give -2.
        return !Double.isNaN(dividend) && !Double.isNaN(divisor) ? (divisor != 0.0D && dividend > 0.0D ? dividend / divisor : 0.0D) : Double.NaN;
    }
}
