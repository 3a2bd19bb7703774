/*
 * Parses text into numbers with a zero fallback, and formats doubles as fixed-decimal, trimmed,
 * percent, signed and magnitude-suffixed strings. formatDecimal keeps a fixed number of fraction
 * digits and formatTrimmed strips trailing zeros; these two do all the rounding, using HALF_UP or
 * FLOOR according to a flag. Every other string formatter scales or decorates a value and passes
 * it to one of them. formatKMB divides by 10^9, 10^6 or 10^3, and formatScaled by 10^12, 10^8 or
 * 10^4, choosing the largest power that the absolute value reaches and appending a suffix. The
 * class holds no state apart from the shared units array.
 */
package app.util2;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class NumberUtils {
    /**
     * Suffixes for 10^4, 10^8 and 10^12, in that order; formatScaled also substitutes this array
     * when a caller passes null or fewer than three names.
     */
    public static final String[] units = new String[] {
            "万",
            "亿",
            "万亿"
    };

    /**
     * Any failure, including null or non-numeric text, yields 0.0 instead of an exception; "1e3"
     * parses to 1000.0.
     */
    public static double parseDouble(String text) {
        try {
            return Double.parseDouble(text);
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * Same zero-on-failure rule as parseDouble, but the result is a boxed Float.
     */
    public static Float parseFloat(String text) {
        try {
            return Float.parseFloat(text);
        } catch (Exception e) {
            return 0.0F;
        }
    }

    /**
     * Accepts only whole numbers within int range, so "12.5" or "3000000000" fail and yield 0.
     */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Parses through parseDouble, so decimals are accepted and truncated toward zero: "12.9" gives
     * 12 and "-3.7" gives -3. Bad text becomes 0.0 and then 0, NaN casts to 0, and values beyond
     * the long range clamp to Long.MIN_VALUE or Long.MAX_VALUE.
     */
    public static long parseLong(String text) {
        double parsed;
        try {
            parsed = parseDouble(text);
        } catch (Exception e) {
            return 0L;
        }

        return (long)parsed;
    }

    /**
     * Scales a ratio to percent before formatting: 0.1234 with 2 digits and HALF_UP gives
     * "12.34%".
     */
    public static String formatPercent(double value, int digits, boolean roundHalfUp) {
        return formatDecimal(100.0D * value, digits, roundHalfUp) + "%";
    }

    /**
     * Goes through the fixed-decimal path of formatScaled, so 123456789 with 2 digits gives "1.23"
     * followed by units[1].
     */
    public static String formatChineseUnits(double value, int digits, boolean roundHalfUp) {
        return formatWithUnitsPlain(value, digits, roundHalfUp, units);
    }

    /**
     * Produces exactly max(digits, 0) fraction digits with no grouping separators. With
     * roundHalfUp false it uses FLOOR, which rounds toward negative infinity, so at 2 digits 1.239
     * gives "1.23" and -1.231 gives "-1.24".
     */
    public static String formatDecimal(double value, int digits, boolean roundHalfUp) {
        DecimalFormat format = new DecimalFormat();
        int scale;
        if (digits < 0) {
            scale = 0;
        } else {
            scale = digits;
        }

        format.setMaximumFractionDigits(scale);
        format.setMinimumFractionDigits(scale);
        format.setGroupingUsed(false);
        if (roundHalfUp) {
            format.setRoundingMode(RoundingMode.HALF_UP);
        } else {
            format.setRoundingMode(RoundingMode.FLOOR);
        }

        // The comparison also matches -0.0, so negative zero prints as "0" or "0.00" with no minus
        // sign; the zero string is built by hand as "0." plus scale zeros.
        if (value == 0.0D) {
            String zero = "0";
            if (scale > 0) {
                StringBuilder builder = new StringBuilder("0.");

                for(int index = 0; index < scale; ++index) {
                    builder.append("0");
                }

                zero = builder.toString();
            }

            return zero;
        } else {
            return format.format(value);
        }
    }

    public static String formatPercentRounded(double value, int digits) {
        return formatPercent(value, digits, true);
    }

    /**
     * Adds "+" only for positive values; negatives already carry "-" from formatDecimal, and zero
     * stays unsigned. A tiny positive value still gets the sign: 0.001 with 2 digits gives
     * "+0.00".
     */
    public static String formatSigned(double value, int digits) {
        StringBuilder builder = new StringBuilder();
        String sign = "";
        if (value > 0.0D) {
            sign = "+";
        }

        builder.append(sign);
        builder.append(formatDecimal(value, digits, true));
        return builder.toString();
    }

    // Formats with a fixed pattern, then strips trailing zeros and a dangling decimal point
    public static String formatTrimmed(double value, int digits, boolean roundHalfUp) {
        String prefix;
        if (digits > 0) {
            prefix = "0.";
        } else {
            prefix = "0";
        }

        int scale = digits;
        if (digits <= 0) {
            scale = 0;
        }

        // The pattern is "0" when digits is 0 or less, otherwise "0." followed by one zero per
        // digit, which the loop below appends while reusing digits as its counter; 2 digits gives
        // "0.00".
        StringBuilder pattern = new StringBuilder(prefix);
        digits = 0;

        while(true) {
            DecimalFormat format;
            if (digits >= scale) {
                format = new DecimalFormat(pattern.toString());
                format.setGroupingUsed(false);
                if (roundHalfUp) {
                    format.setRoundingMode(RoundingMode.HALF_UP);
                } else {
                    format.setRoundingMode(RoundingMode.FLOOR);
                }

                // With pattern "0.00", 1.5 formats as "1.50" and 2.0 as "2.00". A result with no
                // '.' is returned untouched, which keeps the zeros of whole numbers such as "100".
                String text = format.format(value);
                String result = text;
                if (text.indexOf(46) == -1) {
                    return result;
                }

                // Drops trailing '0' characters one at a time; afterwards digits indexes the last
                // remaining character, so "1.50" becomes "1.5" and "2.00" becomes "2.".
                while(true) {
                    digits = text.length() - 1;
                    result = text;
                    if (digits < 0) {
                        return result;
                    }

                    result = text;
                    if (text.charAt(digits) != '0') {
                        break;
                    }

                    text = text.substring(0, digits);
                }

                prefix = text;
                // A bare trailing '.' is cut as well, so "2." becomes "2".
                if (result.charAt(digits) == '.') {
                    prefix = result.substring(0, digits);
                }

                return prefix;
            }

            pattern.append("0");
            ++digits;
        }
    }

    /**
     * Trimmed K/M/B form: 1500000 with 2 digits gives "1.5M".
     */
    public static String formatCompact(double value, int digits, boolean roundHalfUp) {
        return formatKMB(value, digits, roundHalfUp, false);
    }

    /**
     * Fixed-decimal K/M/B form: 1500000 with 2 digits gives "1.50M".
     */
    public static String formatCompactPlain(double value, int digits, boolean roundHalfUp) {
        return formatKMB(value, digits, roundHalfUp, true);
    }

    /**
     * Null or unparseable text prints a stack trace and returns an empty string rather than "0".
     */
    public static String formatParsed(String text, int digits, boolean roundHalfUp) {
        double parsed;
        try {
            parsed = Double.parseDouble(text);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return formatDecimal(parsed, digits, roundHalfUp);
    }

    public static String formatFloatPercent(float value, int digits, boolean roundHalfUp) {
        // The multiply happens in float before widening to double, so the percent carries float
        // precision.
        return formatDecimal((double)(100.0F * value), digits, roundHalfUp) + "%";
    }

    // Scales by thousands into K / M / B suffixes
    private static String formatKMB(double value, int digits, boolean roundHalfUp, boolean plain) {
        String[] suffixes = new String[]{"K", "M", "B"};
        String result = "";

        try {
            // Tests the largest divisor first and compares absolute values, so negatives are
            // scaled too: -2500 with 2 digits gives "-2.5K" in trimmed form. Values under 1000 in
            // magnitude get no suffix.
            if (Math.abs(value / 1.0E9D) >= 1.0D) {
                double scaled = value / 1.0E9D;
                if (plain) {
                    result = formatDecimal(scaled, digits, roundHalfUp) + suffixes[2];
                } else {
                    result = formatTrimmed(scaled, digits, roundHalfUp) + suffixes[2];
                }
            } else if (Math.abs(value / 1000000.0D) >= 1.0D) {
                double scaled = value / 1000000.0D;
                if (plain) {
                    result = formatDecimal(scaled, digits, roundHalfUp) + suffixes[1];
                } else {
                    result = formatTrimmed(scaled, digits, roundHalfUp) + suffixes[1];
                }
            } else if (Math.abs(value / 1000.0D) >= 1.0D) {
                double scaled = value / 1000.0D;
                if (plain) {
                    result = formatDecimal(scaled, digits, roundHalfUp) + suffixes[0];
                } else {
                    result = formatTrimmed(scaled, digits, roundHalfUp) + suffixes[0];
                }
            } else if (plain) {
                result = formatDecimal(value, digits, roundHalfUp);
            } else {
                result = formatTrimmed(value, digits, roundHalfUp);
            }
        } catch (NumberFormatException e) {
            // leave the result empty
        }

        return result;
    }

    public static double roundHalfUp(double value, int scale) {
        // Rounds the exact binary value of the double, so 2.675 at scale 2 gives 2.67, because its
        // binary form lies slightly below 2.675.
        BigDecimal rounded = (new BigDecimal(value)).setScale(scale, BigDecimal.ROUND_HALF_UP);
        return rounded.doubleValue();
    }

    /**
     * Clamps a window of count items starting at start into [0, total) and returns {from, to} with
     * to exclusive. A start outside the range falls back to 0. to stays total unless from + count
     * is inside the range; the from + count > from test also rejects count of 0 or less and int
     * overflow. With total 25, start 20 and count 10 give {20, 25}, and start 30 and count 10 give
     * {0, 10}.
     */
    public static int[] pageRange(int start, int count, int total) {
        int from = 0;
        int to = total;
        if (total <= 0) {
            return new int[]{0, 0};
        } else {
            if (start >= 0 && start < total) {
                from = start;
            }

            if (from + count < to && from + count > from) {
                to = from + count;
            }

            return new int[]{from, to};
        }
    }

    /**
     * Returns the largest element; null or empty input throws NullPointerException. Math.max makes
     * the result NaN if any element is NaN.
     */
    public static float maxOf(float... values) {
        if (values != null && values.length > 0) {
            float max = values[0];
            int length = values.length;

            for(int index = 0; index < length; ++index) {
                max = Math.max(max, values[index]);
            }

            return max;
        } else {
            throw new NullPointerException("values参数为空");
        }
    }

    /**
     * A NaN fallback is replaced by 0.0, so the result is never NaN.
     */
    public static double defaultIfNaN(double value, double fallback) {
        if (Double.isNaN(value)) {
            return Double.isNaN(fallback) ? 0.0D : fallback;
        } else {
            return value;
        }
    }

    /**
     * Trimmed form of formatScaled; unitNames supplies the three suffixes.
     */
    public static String formatWithUnits(double value, int digits, boolean roundHalfUp, String[] unitNames) {
        return formatScaled(value, digits, roundHalfUp, unitNames, false);
    }

    /**
     * The sign test uses the raw ratio before scaling: 0.05 with 2 digits gives "+5.00%".
     */
    public static String formatSignedPercent(double value, int digits) {
        StringBuilder builder = new StringBuilder();
        String sign = "";
        if (value > 0.0D) {
            sign = "+";
        }

        builder.append(sign);
        builder.append(formatPercent(value, digits, true));
        return builder.toString();
    }

    // Scales by 10^4 / 10^8 / 10^12 using the given unit names
    private static String formatScaled(double value, int digits, boolean roundHalfUp, String[] unitNames, boolean plain) {
        double amount = value;
        String[] names = unitNames;
        // A null array, or one with fewer than three names, is replaced by units, so indexes 0 to
        // 2 below always exist.
        if (unitNames == null) {
            names = units;
        }

        if (names.length <= 2) {
            names = units;
        }

        String result = "";
        String text;
        try {
            // Picks the largest of 10^12, 10^8 or 10^4 that the absolute value reaches and pairs
            // it with names[2], [1] or [0]. For 250000 with 2 digits the number part is "25" in
            // trimmed form and "25.00" in plain form, followed by names[0].
            if (Math.abs(amount / 1.0E12D) >= 1.0D) {
                double scaled = amount / 1.0E12D;
                if (plain) {
                    text = formatDecimal(scaled, digits, roundHalfUp);
                    StringBuilder builder = new StringBuilder();
                    builder.append(text);
                    builder.append(names[2]);
                    text = builder.toString();
                } else {
                    StringBuilder builder = new StringBuilder();
                    builder.append(formatTrimmed(scaled, digits, roundHalfUp));
                    builder.append(names[2]);
                    text = builder.toString();
                }

                result = text;
            } else if (Math.abs(amount / 1.0E8D) >= 1.0D) {
                if (plain) {
                    text = formatDecimal(amount / 1.0E8D, digits, roundHalfUp) + names[1];
                } else {
                    StringBuilder builder = new StringBuilder();
                    builder.append(formatTrimmed(amount / 1.0E8D, digits, roundHalfUp));
                    builder.append(names[1]);
                    text = builder.toString();
                }

                result = text;
            } else if (Math.abs(amount / 10000.0D) >= 1.0D) {
                if (plain) {
                    text = formatDecimal(amount / 10000.0D, digits, roundHalfUp) + names[0];
                } else {
                    StringBuilder builder = new StringBuilder();
                    builder.append(formatTrimmed(amount / 10000.0D, digits, roundHalfUp));
                    builder.append(names[0]);
                    text = builder.toString();
                }

                result = text;
            } else if (plain) {
                result = formatDecimal(value, digits, roundHalfUp);
            } else {
                result = formatTrimmed(value, digits, roundHalfUp);
            }
        } catch (NumberFormatException e) {
            // leave the result empty
        }

        return result;
    }

    /**
     * Fixed-decimal form of formatScaled.
     */
    public static String formatWithUnitsPlain(double value, int digits, boolean roundHalfUp, String[] unitNames) {
        return formatScaled(value, digits, roundHalfUp, unitNames, true);
    }

    /**
     * Mirror of maxOf for the smallest element, with the same exception on null or empty input.
     */
    public static float minOf(float... values) {
        if (values != null && values.length > 0) {
            float min = values[0];
            int length = values.length;

            for(int index = 0; index < length; ++index) {
                min = Math.min(min, values[index]);
            }

            return min;
        } else {
            throw new NullPointerException("values参数为空");
        }
    }
}
