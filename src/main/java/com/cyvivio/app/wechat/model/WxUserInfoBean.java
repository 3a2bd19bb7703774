/*
 * Holds user profile fields as public fields that callers set directly. toString lists every field
 * but writes openId, headImgUrl and unionId under the keys openid, headimgurl and unionid.
 */
package com.cyvivio.app.wechat.model;

import java.io.Serializable;

public class WxUserInfoBean implements Serializable {

    public String openId; /*用户的唯一标识*/
    public String nickname; /*用户昵称*/
    public int sex;   /*性别*/
    public String language;   /*语言*/
    public String city;  /*城市*/
    public String province; /*省份*/
    public String country; /*国家*/
    public String headImgUrl; /*用户头像*/
    public String unionId; /*用户统一标识*/

    @Override
    public String toString() {
        return "WxUserInfoBean{" +
                "openid='" + openId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", sex=" + sex +
                ", language='" + language + '\'' +
                ", city='" + city + '\'' +
                ", province='" + province + '\'' +
                ", country='" + country + '\'' +
                ", headimgurl='" + headImgUrl + '\'' +
                ", unionid='" + unionId + '\'' +
                '}';
    }
}
