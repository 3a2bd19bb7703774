package com.cyvivio.app.main.user.bean;

/**
 * App configuration from query_dataConfByOrg; the field names are the JSON keys.
 */
public class AppConfigBean {
    /** "0" means payment is switched on. */
    private String PAY_SWITCH;
    /** Base address of the H5 pages. */
    private String H5_SERVER;

    public String getPAY_SWITCH() {
        return PAY_SWITCH;
    }

    public void setPAY_SWITCH(String PAY_SWITCH) {
        this.PAY_SWITCH = PAY_SWITCH;
    }

    public String getH5_SERVER() {
        return H5_SERVER;
    }

    public void setH5_SERVER(String H5_SERVER) {
        this.H5_SERVER = H5_SERVER;
    }
}
