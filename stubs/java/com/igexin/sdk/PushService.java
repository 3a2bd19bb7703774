// Stand-in for the push SDK's keep-alive service (com.igexin.sdk, not served by any public
// registry). The app's GetuiPushService extends it and PushManager.initialize starts it; there is no
// push server behind it, so it holds no connection.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
