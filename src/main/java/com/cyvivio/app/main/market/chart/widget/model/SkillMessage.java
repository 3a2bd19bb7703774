package com.cyvivio.app.main.market.chart.widget.model;

import com.cyvivio.app.chart.bigchart.IndicatorData;
import com.cyvivio.app.main.market.chart.entity.ChartDataSet;
import com.cyvivio.app.main.market.chart.widget.layer.CandleSeries;

import java.util.List;

/**
 * Work item of the background indicator thread: it takes an indicator computed over the bars
 * and prepares its series (value range over all bars, active key) for binding on the UI thread.
 */
public class SkillMessage {

    public static class SkillMessageData {
        public List<CandleSeries.KlineBar> bars;
        public IndicatorData indicator;
        public boolean fromPush;
        public boolean flagged;
        public int drawIndex;
    }

    private final SkillMessageData data;

    public SkillMessage(SkillMessageData data) {
        this.data = data;
    }

    public SkillMessageData build() {
        IndicatorData indicator = data.indicator;
        if (indicator != null && indicator.series != null) {
            ChartDataSet series = indicator.series;
            if (series.getActiveKey() == null) {
                series.setActiveKey(indicator.title);
            }
            int count = data.bars != null ? data.bars.size() : 0;
            double[] range = series.getExtentAt(0, count, false);
            series.setRange(range[1], range[0]);
        }
        return data;
    }
}
