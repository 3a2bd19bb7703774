package com.cyvivio.app.wechat;

/**
 * WeChat OAuth endpoints, as String.format templates.
 */
final class WechatUrls {
    /** appid, secret, code */
    static final String ACCESS_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
    /** access_token, openid */
    static final String USER_INFO_URL = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s";

    private WechatUrls() {
    }
}
