package com.cyvivio.app.main.info.bean;

/**
 * The full text of one news item.
 */
public class InfoTabItemContentBean {

    public int id;
    public String title;
    public String content;
    public String img;
    public String time;
    public String source;
}
