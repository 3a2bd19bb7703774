/*
 * Holds the request and display settings for the main and sub indicators of a K-line chart, with
 * copyFrom copying another instance's values into this one.
 */
package com.cyvivio.app.main.market.chart.entity;

import app.util2.PrintUtils;

import com.cyvivio.app.chart.bigchart.KlineDataListener;

import java.util.ArrayList;
import java.util.List;

/**
 *K线界面的主力指标和副力指标的属性
 */
public class ChartParams {

    //K线根数，请求的count
    public int   count;

    //复权方式，请求的weight
    public int   adjustPriceMode;

    //K线周期，请求的klinetype
    public int   timePeriod;

    //指标的名字名称栏
    public String title;

    public String subtitle;

    //请求的timetype
    public int    timeType;

    public String  beginTime;

    //结束时间，请求的time1
    public String  endTime;

    //可见度
    public boolean visible;

    //主力指标的线
    public List<String> mainLines;

    //副力指标的线
    public List<String> subLines;

    //数据源
    public KlineDataListener source;



    /**
     * 重新设置参数设置
     */
    public void copyFrom(ChartParams rhs) {
        // A null argument leaves every field unchanged.
        if(rhs != null) {
            count = rhs.count;
            adjustPriceMode = rhs.adjustPriceMode;
            timePeriod = rhs.timePeriod;
            title = rhs.title;
            subtitle=rhs.subtitle;
            timeType = rhs.timeType;
            beginTime = rhs.beginTime;
            endTime = rhs.endTime;
            visible = rhs.visible;
            // The line lists are copied into new ArrayLists, so later edits to rhs lists do not
            // reach this object; a null list in rhs keeps this object's current list instead of
            // clearing it.
            try{
                if(rhs.mainLines != null) {
                    mainLines = new ArrayList<>(rhs.mainLines.size());
                    mainLines.addAll(rhs.mainLines);
                }
                if(rhs.subLines != null) {
                    subLines = new ArrayList<>(rhs.subLines.size());
                    subLines.addAll(rhs.subLines);
                }
            }catch (Exception e){
                //日志输出
                PrintUtils.errorLogger.error("KParameter","复制主图副图类型操作异常",e);
            }

            // The data source is shared by reference, not copied.
            source = rhs.source;
        }
    }
}
