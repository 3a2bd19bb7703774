/*
 * Holds the series of one chart panel and derives two things from them: the vertical value range
 * and the tooltip text. computeRange merges the range of each renderable series, pads it slightly
 * and applies fixed or zero-based bounds for a few named indicators. getExtent and getExtentAt
 * both delegate to it; getExtentAt uses the key stored by setActiveKey, so that key should be set
 * first. buildTooltipHtml takes one point from each drawable named series and formats it, putting
 * the prefix from setPrefix in front of each name.
 */
package com.cyvivio.app.main.market.chart.entity;

import android.text.TextUtils;

import app.util2.NumberUtils;
import app.util2.RatioUtils;

import java.util.HashMap;
import java.util.List;

public class ChartDataSet {

    //数据源
    public List<ChartSeriesData> series;


    public double[][] dataGrid;

    //取小数位
    private int digits=2;

    private String activeKey;

    private String prefix="";

    private double maxValue;
    private double minValue;

    public double[] getExtent(String key) {
        // Scans indices 0 to 100000 with ignoreZero true, so zeros count toward the minimum, as
        // the parameter doc of computeRange states.
        return computeRange(key, 0, 100000, true);
    }

    public void setRange(double minValue,double maxValue){
        this.minValue=minValue;
        this.maxValue=maxValue;
    }

    public void setMaxValue(double maxValue){
        this.maxValue=maxValue;
    }

    public double getMinValue(){
        return minValue;
    }

    public double getMaxValue(){
        return maxValue;
    }

    public String getActiveKey() {
        return activeKey;
    }

    public void setPrefix(String prefix){
        this.prefix=prefix;
    }

    public void setActiveKey(String key) {
        this.activeKey = key;
    }

    public void setMinValue(double minValue){
        this.minValue=minValue;
    }

    public void setDigits(int digits){
        this.digits=digits;
    }

    public int getDigits(){return digits;}

    /**
     * @param digits 保留的小数位
     *
     * 用于tooltip的显示
     *
     */
    public String buildTooltipHtml(int clickIndex,int digits) {
        // Each series adds a fragment of the form prefix NAME:value wrapped in a font tag in the
        // series color, followed by two spaces; a null series list yields an empty string.
        StringBuilder html = new StringBuilder();
        if (series != null){

            for (ChartSeriesData serie : series) {
                // Only line, bar and panel types are shown, and the next check also drops unnamed
                // or blank-named series and those whose status marks them as markers.
                if(!serie.isLineType()  &&
                        !serie.isBarType() &&
                        !serie.isPanelType()) {
                    continue;
                }

                if(serie.name==null || "".equals(serie.name.trim()) || serie.isMarkerType()) {
                    continue;
                }

                html.append("<font color=").append(serie.color).append(">");

                if(serie.name != null && !"".equals(serie.name.trim()) ) {
                    html.append(prefix).append(serie.name.toUpperCase()).append(":");
                }

                int lastIndex = serie.getLastIndex();
                // An out-of-range click falls back to the last point; for example, with lastIndex
                // 99, a clickIndex of -1 or 150 both become 99.
                int validIndex = clickIndex < 0 || clickIndex > lastIndex
                        ? serie.getLastIndex() : clickIndex;

                double[] values = serie.getValues(validIndex);

                // getValues returns one to four values, depending on layoutMode, so a single value
                // prints bare and several print as "(a, b, c)".
                if(values.length == 1) {
                    html.append(formatValue(values[0],digits));
                } else {
                    html.append("(");
                    for(int i = 0, len = values.length; i < len; i ++) {
                        html.append(formatValue(values[i],digits));

                        if(i != values.length - 1) {
                            html.append(", ");
                        }
                    }
                    html.append(")");
                }
                html.append("</font>  ");
            }
        }
        return html.toString();
    }

    private String formatValue(double value,int digits){
        // Only values of 1,000,000 or more use the compact form; negative values of any size go
        // through RatioUtils.formatDefault.
        if(value >= 1000000) {
            return NumberUtils.formatCompact(value, digits, true);
        } else {
            return RatioUtils.formatDefault(value,digits);
        }
    }

    /**
     * 获取该范围的最大值和最小值
     * @param startIndex 起始点
     * @param endIndex 终止点
     * @param ignoreZero 为true时0值也参与最小值计算
     * @return [最大值，最小值]
     */
    public double[] getExtentAt(int startIndex, int endIndex, boolean ignoreZero) {
        return computeRange(activeKey, startIndex, endIndex, ignoreZero);
    }

    /**
     * 获取一个图的最大值和最小值
     *
     * @param startIndex 起始点
     * @param endIndex 终止点
     * @param ignoreZero 为true时0值也参与最小值计算
     * @param key 指标名称，部分指标使用固定范围
     * @return [最大值，最小值]
     */
    private double[] computeRange(String key, int startIndex, int endIndex, boolean ignoreZero) {
        // The start values are the inverted extremes, so the first renderable series' range
        // replaces them; if no series is renderable, max stays below min.
        double max = -1.40737488355327E14;
        double min = 1.40737488355327E14;

        if(series != null && series.size() > 0) {
            // This indicator always gets the fixed range 0 to 100, whatever its data holds.
            if("三线出击".equals(key)) {
                max = 100;
                min = 0;
            }
            else {
                for (ChartSeriesData serie : series) {
                    if (serie.isRenderable()) {
                        double[] range = serie.getRange(startIndex, endIndex, ignoreZero);

                        max = Math.max(max, range[0]);
                        min = Math.min(min, range[1]);
                    }
                }

                //上下各留出少量边距
                double offset = Math.abs(max - min) * 0.0005000000237487257;
                max = max >= 0 ? max + offset : max - offset;
                min = min >= 0 ? min - offset : min - Math.abs(offset);
                // These indicators are forced to start at 0; for "主力出货", a negative max is also
                // replaced by 100.
                if("主力吸筹".equals(key) || "主力出货".equals(key) || "AMO".equals(key) || "成交量".equals(key)) {

                    max= "主力出货".equals(key) && max < 0 ? 100: max;
                    min=0;
                }
            }
        } else {
            // With no series, callers get the same inverted pair, with max below min.
            max=-1.40737488355327E14;
            min=1.40737488355327E14;
        }

        return new double[]{max, min};
    }

    /**
     * 查找对应的曲线数据
     */
    public ChartSeriesData findSeries(String key) {
        // A linear scan that returns the first series whose name equals the key exactly, or null
        // when none matches or the list is empty.
        if(series == null || series.size() <= 0) {
            return null;
        }

        for(ChartSeriesData serie : series) {
            if(serie.name != null && serie.name.equals(key)) {
                return serie;
            }
        }

        return null;
    }

    public HashMap<String, ChartSeriesData> getSeriesMap() {
        if(series == null || series.size() <= 0) {
            return new HashMap<>(0);
        }

        // Builds a fresh map keyed by series name; empty names are skipped, and a later series
        // with a duplicate name replaces an earlier one.
        HashMap<String, ChartSeriesData> map = new HashMap<>(series.size());
        for(ChartSeriesData serie : series) {
            if(!TextUtils.isEmpty(serie.name)) {
                map.put(serie.name, serie);
            }
        }
        return map;
    }
}
