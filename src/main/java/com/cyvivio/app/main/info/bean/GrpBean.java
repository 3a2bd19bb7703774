package com.cyvivio.app.main.info.bean;

/**
 * Turnover of one order-size group in a fund-flow snapshot: money flowing in and out.
 */
public class GrpBean {

    private float turnover_in;
    private float turnover_out;

    public float getTurnover_in() {
        return turnover_in;
    }

    public void setTurnover_in(float turnover_in) {
        this.turnover_in = turnover_in;
    }

    public float getTurnover_out() {
        return turnover_out;
    }

    public void setTurnover_out(float turnover_out) {
        this.turnover_out = turnover_out;
    }
}
