package com.cyvivio.app.main.market.feature.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 警报开关设置
 */
public final class FiwSwitchBean {

    //是否启用手机提示音
    @SerializedName("enableMobileTone")
    public int enableMobileTone;

    //警报方式
    @SerializedName("waringMethod")
    public int warningMethod;

    //警报音调
    @SerializedName("warningTone")
    public int warningTone;
}
