package com.cyvivio.app.main.info.bean;

/**
 * One row of a finance report: label, value and whether the row is marked.
 */
public class KeyValueBean {

    public String key;
    public String value;
    public int isMarked;
}
