/*
 * Holds one page of A-share headlines as a list of items, each with an id, a title and two date
 * strings that the class only hands out and never reads.
 */
package com.cyvivio.app.main.info.bean;

import java.util.List;

/**
 * A page of A-share news headlines for one stock.
 */
public class AStockInfoListBean {

    /**
     * Null until setList is called or the field is filled from outside, so callers must check
     * before iterating.
     */
    private List<DataBean> list;

    public List<DataBean> getList() {
        return list;
    }

    public void setList(List<DataBean> list) {
        this.list = list;
    }

    public static class DataBean {
        private String id;
        private String title;
        private String date;
        private String publ_date;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDate() {
            return date;
        }

        public String getPubl_date() {
            return publ_date;
        }
    }
}
