package com.cyvivio.app.wechat;

import com.cyvivio.app.base.AppConfig;

/**
 * WeChat OAuth endpoints, as String.format templates. Under the address setting
 * (AppConfig.SERVER_PROPERTY) they point at that server, as AppConfig's addresses do.
 */
final class WechatUrls {
    private static final String API = AppConfig.serverHttp("https://api.weixin.qq.com");
    /** appid, secret, code */
    static final String ACCESS_TOKEN_URL = API + "/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
    /** access_token, openid */
    static final String USER_INFO_URL = API + "/sns/userinfo?access_token=%s&openid=%s";

    private WechatUrls() {
    }
}
