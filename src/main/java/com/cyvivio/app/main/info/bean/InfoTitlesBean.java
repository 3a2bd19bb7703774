package com.cyvivio.app.main.info.bean;

/**
 * A news category (tab): id and code, simplified and traditional names, and a sort weight.
 */
public class InfoTitlesBean {

    public String id;
    public String code;
    public String name;
    public String traditionalName;
    public String weight;
}
