/*
 * Holds one text record as eight String fields, each with a plain getter and setter that store and
 * return the value unchanged, with no parsing, validation or defaults. Both date and publ_date are
 * kept as raw text, so any date handling happens in callers.
 */
package com.cyvivio.app.main.info.bean;

public class AStockInfoContentBean {

    private String media;
    private String date;
    private String category;
    /**
     * The getter and setter names repeat the underscore in secu_code and publ_date, so renaming a
     * field means renaming its accessor pair to keep the names matched.
     */
    private String secu_code;
    private String title;
    private String content;
    private String conclusion;
    private String publ_date;

    public String getMedia() {
        return media;
    }

    public String getDate() {
        return date;
    }

    public String getCategory() {
        return category;
    }

    public String getSecu_code() {
        return secu_code;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getConclusion() {
        return conclusion;
    }

    public String getPubl_date() {
        return publ_date;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSecu_code(String secu_code) {
        this.secu_code = secu_code;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setConclusion(String conclusion) {
        this.conclusion = conclusion;
    }

    public void setPubl_date(String publ_date) {
        this.publ_date = publ_date;
    }
}
