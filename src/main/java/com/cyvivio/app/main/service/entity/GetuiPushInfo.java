/*
 * Carries one push message as eight fields: type, title, content, web URL, in-app URL, time, raw
 * extra-data string and a url, reached through plain getters and setters. writeToParcel and the
 * private Parcel constructor handle those eight fields in the same order, and CREATOR uses that
 * constructor to rebuild instances on the receiving side. The extra data stays an unparsed string
 * here.
 */
package com.cyvivio.app.main.service.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 个推消息信息
 */

public class GetuiPushInfo implements Parcelable {

    private int infoType;
    private String infoTitle;
    private String infoContent;
    private String infoURL;
    private String infoURLApp;
    private String infoTime;
    private String infoExdata;

    private String url;

    public String getInfoContent() {
        return infoContent;
    }

    /**
     * The value is returned as stored whether or not it is wrapped in braces, so null, empty or
     * non-JSON text reach the caller unchanged.
     */
    public String getInfoExdata() {
        if (!TextUtils.isEmpty(infoExdata)) {
            if (infoExdata.startsWith("{") && infoExdata.endsWith("}")) {
                return infoExdata;
            }
        }
        return infoExdata;
    }

    public String getInfoTime() {
        return infoTime;
    }

    public String getInfoTitle() {
        return infoTitle;
    }

    public int getInfoType() {
        return infoType;
    }

    public String getInfoURL() {
        return infoURL;
    }

    public String getInfoURLApp() {
        return infoURLApp;
    }

    public String getUrl() {
        return url;
    }

    public void setInfoContent(String infoContent) {
        this.infoContent = infoContent;
    }

    public void setInfoExdata(String infoExdata) {
        this.infoExdata = infoExdata;
    }

    public void setInfoTime(String infoTime) {
        this.infoTime = infoTime;
    }

    public void setInfoTitle(String infoTitle) {
        this.infoTitle = infoTitle;
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    public void setInfoURL(String infoURL) {
        this.infoURL = infoURL;
    }

    public void setInfoURLApp(String infoURLApp) {
        this.infoURLApp = infoURLApp;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.infoType);
        dest.writeString(this.infoTitle);
        dest.writeString(this.infoContent);
        dest.writeString(this.infoURL);
        dest.writeString(this.infoURLApp);
        dest.writeString(this.infoTime);
        dest.writeString(this.infoExdata);
        dest.writeString(this.url);
    }

    /**
     * This is the only constructor, so outside code gets instances only through CREATOR; it reads
     * the fields back in the order writeToParcel wrote them.
     */
    private GetuiPushInfo(Parcel in) {
        this.infoType = in.readInt();
        this.infoTitle = in.readString();
        this.infoContent = in.readString();
        this.infoURL = in.readString();
        this.infoURLApp = in.readString();
        this.infoTime = in.readString();
        this.infoExdata = in.readString();
        this.url = in.readString();
    }

    /**
     * Android looks up this static field to unparcel GetuiPushInfo objects and arrays.
     */
    public static final Creator<GetuiPushInfo> CREATOR = new Creator<GetuiPushInfo>() {
        @Override
        public GetuiPushInfo createFromParcel(Parcel source) {
            return new GetuiPushInfo(source);
        }

        @Override
        public GetuiPushInfo[] newArray(int size) {
            return new GetuiPushInfo[size];
        }
    };
}
