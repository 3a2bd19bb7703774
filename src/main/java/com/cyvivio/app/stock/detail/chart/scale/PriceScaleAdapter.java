package com.cyvivio.app.stock.detail.chart.scale;

import com.cyvivio.app.chart.axis.TradingTimeFormatter;

import java.util.List;

/**
 * Time-share price axis: prices on the left, change percentages on the right, both listed from
 * the lowest value up, as TradingTimeFormatter draws them.
 */
public class PriceScaleAdapter extends TradingTimeFormatter {

    public PriceScaleAdapter(int market, int symbol, int decimals) {
        super(market, symbol, decimals);
    }

    public void setLeftScales(List<String> scales) {
        setValues(scales);
    }

    public void setRightScales(List<String> scales) {
        setPercents(scales);
    }
}
