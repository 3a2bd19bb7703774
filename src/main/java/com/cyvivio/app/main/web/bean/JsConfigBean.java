/*
 * Holds four settings through plain getters and setters with no validation: an int font_size and
 * string values for raise, language and theme. An unset font_size reads as 0 and the strings as
 * null.
 */
package com.cyvivio.app.main.web.bean;

public class JsConfigBean {

    private int font_size;
    private String raise;
    private String language;
    private String theme;

    public int getFont_size() {
        return font_size;
    }

    public String getLanguage() {
        return language;
    }

    public String getRaise() {
        return raise;
    }

    public String getTheme() {
        return theme;
    }

    public void setFont_size(int font_size) {
        this.font_size = font_size;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setRaise(String raise) {
        this.raise = raise;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }
}
