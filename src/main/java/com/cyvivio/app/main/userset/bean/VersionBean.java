package com.cyvivio.app.main.userset.bean;

/**
 * The newest app version as the server reports it: its number, the lowest version still
 * supported (older ones must upgrade), the release notes and the download address.
 */
public class VersionBean {

    private String versionNumber;
    private String forceUpgradeVerNumber;
    private String verInfo;
    private String verFileUrl;

    public String getVersionNumber() {
        return versionNumber;
    }

    public String getForceUpgradeVerNumber() {
        return forceUpgradeVerNumber;
    }

    public String getVerInfo() {
        return verInfo;
    }

    public String getVerFileUrl() {
        return verFileUrl;
    }
}
