package com.cyvivio.app.main.market.chart.widget.layer;

/**
 * MACD bars: one bar per value from 0, above the axis in the up colour and below in the down
 * colour.
 */
public class ChartBarsWidget extends TurnoverBarElement<ChartBarsWidget.MacdEntry> {

    public static class MacdEntry extends TurnoverBarElement.Bar {
        public MacdEntry(float value) {
            super(value);
        }
    }

    public ChartBarsWidget() {
        candleMode = false;
    }
}
