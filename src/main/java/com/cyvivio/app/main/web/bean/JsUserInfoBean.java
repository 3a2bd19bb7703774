/*
 * Carries a user's mobile, nickname, org code, session code and user id, plus a logged-in flag,
 * through plain accessors with no validation or derived values. The strings stay null and the flag
 * stays false until they are set.
 */
package com.cyvivio.app.main.web.bean;

public class JsUserInfoBean {

    private String mobile;
    private String nickName;
    private String orgCode;
    private String sessionCode;
    /**
     * Read through isLogin() and written through setLogin(), with no get/set prefix on the field
     * name itself.
     */
    private boolean isLogin;
    private String userId;

    public String getMobile() {
        return mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public String getSessionCode() {
        return sessionCode;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setSessionCode(String sessionCode) {
        this.sessionCode = sessionCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
