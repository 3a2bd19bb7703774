// Stand-in for the WeChat open SDK's API (com.tencent.mm.opensdk; the served SDK only talks to the
// WeChat app signed with Tencent's certificate, which is not on this machine): the members the app
// calls. WXAPIFactory hands out the stand-in that answers as the WeChat app would.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(com.tencent.mm.opensdk.modelbase.BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
