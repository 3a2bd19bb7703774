// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk) and for the WeChat app, which is not on
// this machine. The system property standin.wechat names the openid of the WeChat account signed in
// on the phone; unset, WeChat is not installed. A login request (SendAuth.Req) is answered at once,
// as the WeChat app does once the user agrees: it starts the app's <package>.wxapi.WXEntryActivity
// with a SendAuth.Resp whose code is "code-" + openid, which the stand-in server's WeChat OAuth
// service (stubs/server, WechatHandlers) turns back into that openid. There is no signature to
// check here, as no other app takes part.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public final class WXAPIFactory {

    /** The setting: the openid of the WeChat account on this phone. */
    public static final String ACCOUNT_PROPERTY = "standin.wechat";

    private static final String EXTRA_CODE = "standin.wechat.code";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WeChatApp(context);
    }

    private static final class WeChatApp implements IWXAPI {
        private final Context context;

        WeChatApp(Context context) {
            this.context = context;
        }

        private static String account() {
            String openId = System.getProperty(ACCOUNT_PROPERTY);
            return openId == null || openId.isEmpty() ? null : openId;
        }

        @Override
        public boolean registerApp(String appId) {
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            return account() != null;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled() || !(req instanceof SendAuth.Req)) {
                return false;
            }
            Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
            intent.putExtra(EXTRA_CODE, "code-" + account());
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            String code = intent == null ? null : intent.getStringExtra(EXTRA_CODE);
            if (code == null) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = 0;
            resp.code = code;
            handler.onResp(resp);
            return true;
        }
    }
}
