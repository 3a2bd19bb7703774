package com.cyvivio.app.main.info.bean;

/**
 * One news item of a category list. strId is set for articles that have a string id; url, when
 * set, points at an outside page.
 */
public class InfoTabItemBean {

    public long id;
    public String strId;
    public String title;
    public String content;
    public String img;
    public String time;
    public String source;
    public String url;
    public int type;
}
