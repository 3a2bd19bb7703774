package com.cyvivio.app.chart.bigchart;

import java.util.List;

/**
 * Supplies the indicator names the user has chosen for the main chart and the sub charts.
 */
public interface AxisLabelProvider {

    List<String> getMainSkillList();

    List<String> getSubSkillList();
}
