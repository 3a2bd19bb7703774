package com.cyvivio.app.main.web.bean;

/**
 * Reply to a page's "vipPower" call: the function code asked about and the result of the rights
 * check (1 allowed, 0 not).
 */
public class JsPermission {

    private String funCode;
    private int ret;

    public JsPermission(String funCode, int ret) {
        this.funCode = funCode;
        this.ret = ret;
    }

    public String getFunCode() {
        return funCode;
    }

    public int getRet() {
        return ret;
    }
}
