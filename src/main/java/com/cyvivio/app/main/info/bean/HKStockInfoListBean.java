/*
 * Holds one page of Hong Kong stock headlines as a list of entries, each carrying a numeric news
 * id, a title and a creation time string.
 */
package com.cyvivio.app.main.info.bean;

import java.util.List;

/**
 * A page of Hong Kong stock news headlines.
 */
public class HKStockInfoListBean {

    private List<NewListBean> newList;

    public List<NewListBean> getNewList() {
        return newList;
    }

    public void setNewList(List<NewListBean> newList) {
        this.newList = newList;
    }

    public static class NewListBean {
        /**
         * An int, the same type that HKStockInfoContentPresenter.loadContent takes for the id of
         * the item to open.
         */
        private int newID;
        private String newTitle;
        private String createTime;

        public int getNewID() {
            return newID;
        }

        public String getNewTitle() {
            return newTitle;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}
