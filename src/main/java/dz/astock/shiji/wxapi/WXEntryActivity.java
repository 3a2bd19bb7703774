/*
 * Receives callbacks from the WeChat SDK: any intent that starts or reaches this activity goes to
 * IWXAPI.handleIntent, which calls onReq or onResp. A successful SendAuth response becomes a local
 * broadcast with action wechat_oauthed, carrying the authorization code in the extra "data". An
 * error shows its message as a toast, and the activity finishes after every response.
 */
package dz.astock.shiji.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.util.AppUtil;
import app.util2.ToastUtils;
import app.util2.PrintUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	//IWXAPI 是第三方app和微信通信的openApi接口
    IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent when the activity is reused instead
        // of recreated.
        setIntent(intent);
        api.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq req) {
		PrintUtils.debugLogger.log("\u6388\u6743\u72b6\u6001\u8bf7\u6c42\uff1a"+req.openId);
    }

    @Override
	public void onResp(BaseResp resp) {
		PrintUtils.debugLogger.log("\u6388\u6743\u72b6\u6001\uff1a" +resp.errCode);

		// 0 is the SDK's success code; a failure without errStr finishes without any message.
		if (resp.errCode != 0) {
			if(resp.errStr != null){
				ToastUtils.showIfNotEmpty(WXEntryActivity.this, resp.errStr);
			}
		} else {
			if (resp instanceof SendAuth.Resp) {
				SendAuth.Resp authResp = (SendAuth.Resp) resp;
				Intent intent = new Intent("wechat_oauthed");
				intent.putExtra("data", authResp.code);
				PrintUtils.debugLogger.log("\u6388\u6743\u72b6\u6001\u53d1\u9001\u5e7f\u64ad");
				AppUtil.sendLocalBroadcast(WXEntryActivity.this, intent);
			}
		}

		finish();
    }
}
