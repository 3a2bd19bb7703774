/*
 * Wraps the detail of one Hong Kong stock news item under a single data field: title, source,
 * creation time, view count and body text, all read through getters only.
 */
package com.cyvivio.app.main.info.bean;

/**
 * The detail of one Hong Kong stock news item.
 */
public class HKStockInfoContentBean {

    /**
     * Has neither a setter nor an initializer, so getData() returns null unless the field is
     * filled from outside, for example by reflection.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String newTitle;
        private String sourceName;
        private String createTime;
        private int viewCount;
        private String newContent;

        public String getNewTitle() {
            return newTitle;
        }

        public String getSourceName() {
            return sourceName;
        }

        public String getCreateTime() {
            return createTime;
        }

        public int getViewCount() {
            return viewCount;
        }

        public String getNewContent() {
            return newContent;
        }
    }
}
