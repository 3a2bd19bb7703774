package com.cyvivio.app.main.info.bean;

/**
 * Fund-flow figures derived from a snapshot for the four order-size groups.
 */
public class FundBean {

    public Value superGrp;
    public Value largeGrp;
    public Value mediumGrp;
    public Value littleGrp;

    /**
     * One group: its share of the inflow and outflow halves of the pie, the raw turnovers and the
     * net flow in units of 10,000.
     */
    public class Value {
        public float inRatio;
        public float outRatio;
        public float turnoverIn;
        public float turnoverOut;
        public int netFunds;
    }
}
