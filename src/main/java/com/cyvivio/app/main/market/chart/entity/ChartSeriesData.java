/*
 * Stores one chart series as parallel value arrays, with its type, status, layout and range
 * settings kept as numeric strings that are parsed on every query. The type predicates decide how
 * the series is drawn and whether it counts toward the panel range. layoutMode decides how many of
 * the highs, lows, closes and extras arrays getRange and getValues read. Points at or above
 * 1.40737488355327E14 count as empty: getValueAt returns that constant, while valueAt and
 * computeExtent turn them into 0.
 */
package com.cyvivio.app.main.market.chart.entity;

import android.text.TextUtils;

import app.util2.NumberUtils;

import java.util.Arrays;

public class ChartSeriesData {

    public String type;
    public String name;
    public String color;
    public String status;
    public String rangeText;
    public String precision;
    public String layoutMode;

    public String note;
    public double[] highs;
    public double[] lows;
    public double[] closes;
    public double[] extras;

    public String[] labels;

    /**
     * 创建一个空的（里面的点数是没有任何实际渲染数值的）曲线数据
     */
    public static ChartSeriesData createEmpty(String name, int pointCount, int type) {
        // Passing start -1 and NaN means no point is set, so every point keeps the empty fill
        // value.
        return create(name, pointCount, type, -1, Double.NaN);
    }

    // 解析范围文本，返回 [数值, 类型]
    private double[] parseRange() {
        // Text with a space is split into a number before the space and an integer after it, so
        // "10 -1" gives [10, -1]; without a space, the whole text is the first value and its last
        // character is parsed as the second.
        if(TextUtils.isEmpty(rangeText)) {
            return new double[]{Double.NaN, Double.NaN};
        }
        int spaceIndex=rangeText.indexOf(' ');
        if(spaceIndex != -1){
            double yDigit = NumberUtils.parseDouble(rangeText.substring(0, spaceIndex));
            double yUnit=NumberUtils.parseInt(rangeText.substring(spaceIndex+1));
            return new double[]{yDigit, yUnit};
        } else {
            double yDigit = NumberUtils.parseDouble(rangeText);
            double yUnit=NumberUtils.parseInt(rangeText.substring(rangeText.length()-1));
            return new double[]{yDigit, yUnit};
        }
    }

    public double getValueAt(int index) {
        // The constant is returned for a null array, an out-of-range index, or a stored value at
        // or beyond either threshold.
        if(highs == null) {
            return 1.40737488355327E14;
        }
        if(highs.length <= index || index < 0) {
            return 1.40737488355327E14;
        }
        if(highs[index] >= 1.40737488355327E14 ||
                highs[index] <= -1.40737488355327E14) {
            return 1.40737488355327E14;
        }
        return highs[index];
    }

    public int getLastIndex() {
        // Returns 0 when highs is null and -1 when highs is empty.
        return highs != null ? highs.length - 1 : 0;
    }

    public int getPrecision() {
        // A precision that parses to zero or below becomes 1.
        int precisionNumber=NumberUtils.parseInt(precision);
        if(precisionNumber <= 0) return 1;
        else return precisionNumber;
    }

    private double valueAt(double[] value, int index) {
        if(value == null) {
            return 0;
        }
        // Missing arrays, bad indices and values at or above the upper threshold all read as 0;
        // only the upper bound is checked here.
        if(value.length <= index || index < 0) {
            return 0;
        }
        if(value[index] >= 1.40737488355327E14) {
            return 0;
        }
        return value[index];
    }

    /**
     * 是否是线段类型
     */
    public boolean isLineType() {
        int type= NumberUtils.parseInt(this.type);
        return type== 0 || type== 9 || type== 10 || type== 4;
    }

    /**
     * 曲线是否是柱状类型
     */
    public boolean isBarType() {
        int type= NumberUtils.parseInt(this.type);
        return type== 11 || type== 2 ||
                type== 1 || type== 6;
    }

    public boolean isExtraDrawType() {
        int t = NumberUtils.parseInt(type);
        return 3 == t || 5 == t || 8 == t;
    }

    public boolean isPanelType() {
        int t = NumberUtils.parseInt(type);
        return -1 == t || 21 == t;
    }

    public boolean isSpecialRange() {
        // Unlike the other predicates, this one parses rangeText, not type.
        int t = NumberUtils.parseInt(rangeText);
        return t == 2 || t == 4;
    }

    public boolean isTypeOne() {
        return NumberUtils.parseInt(type)==1;
    }

    public boolean isLeftAxis() {
        return NumberUtils.parseInt(status)==15;
    }

    public boolean isTypeTwo() {
        return NumberUtils.parseInt(type) == 2;
    }

    public boolean isTypeThirteen() {
        int t = NumberUtils.parseInt(type);
        return 13 == t || t == 21;
    }

    public boolean isTypeTwelve() {
        return 12 == NumberUtils.parseInt(type);
    }

    public boolean isTypeSix() {
        return NumberUtils.parseInt(type) == 6;
    }

    public boolean isMarkerType() {
        return NumberUtils.parseInt(status) == 16;
    }


    public boolean isNegativeRange() {
        // The second element of parseRange, the integer after the space or the last character,
        // must be -1.
        return !Double.isNaN(parseRange()[1])&&(int)(parseRange()[1])==-1;
    }

    public boolean isZeroRange() {
        // Types 6 and 2 count as zero-range whatever rangeText holds.
        return (!Double.isNaN(parseRange()[1])&&(int)(parseRange()[1])==0)||isTypeSix()||isTypeTwo();
    }


    /**
     * 是否要绘制
     */
    public boolean isRenderable() {
        // Types 21 and 13 share isTypeThirteen, and any series whose status parses to 15 is
        // excluded, whatever its type.
        return (isLineType() || isTypeThirteen() || isTypeTwelve() || isBarType()) && !isLeftAxis();
    }

    public boolean hasPositiveRange() {
        return !Double.isNaN(parseRange()[0]) && parseRange()[0] != 0
                || NumberUtils.parseInt(type) == 1
                || NumberUtils.parseInt(type) == 6
                || NumberUtils.parseInt(type) == 2;

    }

    /**
     * 获取该曲线的最大值和最小值
     *
     * @param startIndex 起始点
     * @param endIndex   终止点
     * @param ignoreZero 为true时0值也参与最小值计算
     * @return [最大值，最小值]
     */
    public double[] getRange(int startIndex, int endIndex, boolean ignoreZero) {
        // All four extents are computed up front; then layoutMode picks the merge: 2 merges highs
        // and lows, 3 adds closes, 4 adds extras, and 1, values below 1 or values of 5 and above
        // return the highs range alone.
        double[] range1 = computeExtent(highs, startIndex, endIndex, ignoreZero);

        double[] range2 = computeExtent(lows, startIndex, endIndex, ignoreZero);
        double[] range3 = computeExtent(closes, startIndex, endIndex, ignoreZero);
        double[] range4 = computeExtent(extras, startIndex, endIndex, ignoreZero);
        int layoutModeNumber = NumberUtils.parseInt(layoutMode);


        if (layoutModeNumber == 1) {
            return range1;
        } else if (layoutModeNumber >= 2) {
            double max = Math.max(range1[0], range2[0]);
            double min = Math.min(range1[1], range2[1]);
            if (layoutModeNumber == 2) {
                return new double[]{max, min};
            } else if (layoutModeNumber == 3) {
                return new double[]{Math.max(max, range3[0]), Math.min(min, range3[1])};
            } else if (layoutModeNumber == 4) {
                max = Math.max(max, range3[0]);
                min = Math.min(min, range3[1]);
                return new double[]{Math.max(max, range4[0]), Math.min(min, range4[1])};
            }
        }
        return range1;
    }


    public double[] getValues(int index) {
        double[] values = null;
        // The same layoutMode rule as getRange picks one to four values for the index, so tooltips
        // show as many values as the range covered.
        int layoutModeNumber = NumberUtils.parseInt(layoutMode);
        switch (layoutModeNumber) {
            case 2:
                values = new double[]{valueAt(highs, index),
                        valueAt(lows, index)};
                break;
            case 3:
                values = new double[]{valueAt(highs, index),
                        valueAt(lows, index),
                        valueAt(closes, index)};
                break;
            case 4:
                values = new double[]{valueAt(highs, index),
                        valueAt(lows, index),
                        valueAt(closes, index),
                        valueAt(extras, index)};
                break;
            default: {
                values = new double[]{
                        valueAt(highs, index)};
                break;
            }
        }
        return values;
    }


    private double[] computeExtent(double[] values, int start, int end, boolean haseZero) {
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        if(values != null) {
            // The loop treats the result of pageRange as a half-open window from range[0] up to
            // but not including range[1].
            int[] range = NumberUtils.pageRange(start, end, values.length);

            //有效值范围内的最大值和最小值
            for(int i= range[0]; i < range[1]; i ++) {
                double value = values[i];

                // When zeros are excluded, the minimum is taken from nonzero raw values before
                // empty points become 0; for example, [0, 5, empty] gives min 5 and max 5, while
                // with zeros included it gives min 0 and max 5.
                if(!haseZero && value !=0){
                    min = Math.min(min, value);
                }


                if(value >= 1.40737488355327E14) {
                    value = 0;
                }

                if (haseZero){
                    min = Math.min(min, value);
                }
                max = Math.max(max, value);
            }
        }

        // A null array or an empty window returns [-Double.MAX_VALUE, Double.MAX_VALUE], which
        // leaves a caller's Math.max and Math.min merge unchanged.
        return new double[]{max, min};
    }

    public static ChartSeriesData create(String name, int pointCount, int type, int start, double firstValue) {
        // Every point starts empty, with layoutMode "1", precision "3", grey color and blank
        // rangeText; firstValue is written only when start is a valid index and the value is not
        // NaN.
        ChartSeriesData series = new ChartSeriesData();
        series.highs = new double[pointCount];
        series.labels = new String[pointCount];

        Arrays.fill(series.highs, 1.40737488355327E14);
        Arrays.fill(series.labels, "");

        series.layoutMode = "1";
        series.precision = "3";
        series.type = String.valueOf(type);

        series.name = name;
        series.color = "#666666";
        series.rangeText = "";

        if(start >= 0 && start < pointCount && !Double.isNaN(firstValue)) {
            series.highs[start] = firstValue;
        }
        return series;
    }

}
