/*
 * Draws a left axis from a single base value set through setValue. The top label shows the value,
 * the bottom shows "0" and the middle shows half the value, each formatted with the configured
 * digits through UiUtil.formatAmount. Every other position and axis is blank.
 */
package com.cyvivio.app.chart.axis;

import app.util.UiUtil;
import app.util2.NumberUtils;

import com.cyvivio.app.main.market.chart.widget.layer.CandleItem;
import com.cyvivio.app.main.market.chart.widget.layer.ChartGridView;

import java.util.List;

public class ScaleFormatter extends ChartGridView.LabelProvider<CandleItem.CandleEntry> {

    /**
     * Read on every label call, so setValue must be called before the chart draws; until then
     * formatBase gets null.
     */
    private String value;
    private final int digits;

    public ScaleFormatter(int digits) {
        this.digits = digits;
    }

    private String formatBase() {
        return UiUtil.formatAmount(digits, value);
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String formatLeftLabel(List<CandleItem.CandleEntry> list, int startX, int offsetX, int index, int totalRange) {
        String result = "";
        try {
            // With value "5000" and totalRange 5, index 0 shows the formatted 5000. Index 2
            // formats "2500.0", because the halved double is turned back into a string, and index
            // 4 shows "0".
            if (index == 0) {
                result = formatBase();
            } else if (index == totalRange - 1){
                result = "0";
            } else if (index == totalRange / 2){
                double section = NumberUtils.parseDouble(value) / 2.0;
                result = UiUtil.formatAmount(digits, section + "");
            }
        } catch (Exception e) {
            // Any failure prints a stack trace and leaves the label as "".
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String formatBottomLabel(List<CandleItem.CandleEntry> list, int startX, int offsetX, int index, int totalRange) {
        return "";
    }

    @Override
    protected int getColor(List<CandleItem.CandleEntry> list, int startX, int offsetX, int index, int totalRange) {
        return Integer.MAX_VALUE;
    }

    @Override
    public String formatRightLabel(List<CandleItem.CandleEntry> list, int startX, int offsetX, int index, int totalRange) {
        return "";
    }
}
