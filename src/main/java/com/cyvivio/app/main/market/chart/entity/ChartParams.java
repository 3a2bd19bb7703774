package com.cyvivio.app.main.market.chart.entity;

import app.util2.PrintUtils;

import com.cyvivio.app.chart.bigchart.KlineDataListener;

import java.util.ArrayList;
import java.util.List;

/**
 *K线界面的主力指标和副力指标的属性
 */
public class ChartParams {

    //主力指标ID
    public int   mainIndex;

    //副力指标ID
    public int   subIndex;

    //附加指标ID
    public int   extraIndex;

    //指标的名字名称栏
    public String title;

    public String subtitle;

    //线的宽度
    public int    lineWidth;

    public String  colorScheme;

    //标签文本
    public String  labelText;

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
        // A null rhs leaves this object unchanged.
        if(rhs != null) {
            mainIndex = rhs.mainIndex;
            subIndex = rhs.subIndex;
            extraIndex = rhs.extraIndex;
            title = rhs.title;
            subtitle=rhs.subtitle;
            lineWidth = rhs.lineWidth;
            colorScheme = rhs.colorScheme;
            labelText = rhs.labelText;
            visible = rhs.visible;
            try{
                // Lists are copied into new lists, so later changes to rhs lists do not reach this
                // object; a null list in rhs keeps the current one.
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
