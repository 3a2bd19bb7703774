package com.cyvivio.app.main.info.bean;

import java.util.List;

/**
 * Fund-flow snapshots of several days, one per day, oldest first.
 */
public class DayBean {

    private List<FundSnapShotBean> result;

    public List<FundSnapShotBean> getResult() {
        return result;
    }

    public void setResult(List<FundSnapShotBean> result) {
        this.result = result;
    }
}
