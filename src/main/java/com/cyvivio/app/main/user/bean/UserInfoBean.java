/*
 * Holds one user's account record: ids, names, contact details, session and login data, dates and
 * flags, each stored and read through its own getter and setter with no checks. UserInfoActivity
 * reads the nickname, login name, mobile and picture from it to fill its views. String fields
 * start as null and int fields start at 0, except signAgreement, which starts at 1.
 */
package com.cyvivio.app.main.user.bean;

public class UserInfoBean {

    /**
     * Starts at 0 until set.
     */
    private int customerId;
    private String platformCode;
    private String nickName;
    private String mobile;
    private String email;
    private int state;
    private String orgCode;
    /**
     * Stored as given; nothing in this class creates, checks or expires it.
     */
    private String sessionCode;
    private String packageName;
    /**
     * UserInfoActivity falls back to the account key when this is null or empty, so an empty value
     * still leaves something to show.
     */
    private String loginName;
    /**
     * Read by UserInfoActivity as the avatar URL; null or empty there shows the default avatar.
     */
    private String pic;

    private String customerKey;///<用户编号
    private int level;///<用户等级
    /**
     * Kept as a plain string in memory, exactly as set.
     */
    private String pwd;///<登入密码
    private int loginMode;///<登入模式(注册、手机验证)
    private String beginDate;///<开通日期
    private String endDate;///<截止日期
    /**
     * Only stored here; nothing in this class counts up or resets it.
     */
    private int loginErrorCount;///<登入错误次数
    private int groupId;///<注册组别
    private String registTip;///<注册时提示
    /**
     * Starts at 1, so a bean that never has this set reports the agreement as signed.
     */
    private int signAgreement = 1;// 是否签署风险揭示书 : 0否, 1是

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public void setPlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getSessionCode() {
        return sessionCode;
    }

    public void setSessionCode(String sessionCode) {
        this.sessionCode = sessionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getCustomerKey() {
        return customerKey;
    }

    public void setCustomerKey(String customerKey) {
        this.customerKey = customerKey;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(int loginMode) {
        this.loginMode = loginMode;
    }

    /**
     * Dates are plain strings with no parsing, so their format is whatever the caller sets.
     */
    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getLoginErrorCount() {
        return loginErrorCount;
    }

    public void setLoginErrorCount(int loginErrorCount) {
        this.loginErrorCount = loginErrorCount;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getRegistTip() {
        return registTip;
    }

    public void setRegistTip(String registTip) {
        this.registTip = registTip;
    }

    public int getSignAgreement() {
        return signAgreement;
    }

    public void setSignAgreement(int signAgreement) {
        this.signAgreement = signAgreement;
    }
}
