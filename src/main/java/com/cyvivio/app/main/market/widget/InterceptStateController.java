/*
 * Holds a flag that tells a ViewPager, ScrollView or SwipeRefresh container whether to intercept
 * touch events, and switches it through local broadcasts. The constructor registers a local
 * receiver for the Allow and Disallow actions that match type 0, 1 or 2. Receiving one of them
 * sets the flag to true or false. The receiver stays registered until unregister is called, so the
 * owner must call it when finished.
 */
package com.cyvivio.app.main.market.widget;

import android.content.Context;
import android.content.Intent;

import app.util.BroadcastRegister;
import app.util2.PrintUtils;

/**
 * 可控制ViewPager、ScrollView、SwipeRefresh事件的拦截
 */
public class InterceptStateController {

    private int type;
    /**
     * 默认允许拦截
     */
    private volatile boolean needIntercept = true;
    private BroadcastRegister receiver;

    public InterceptStateController(final Context context, int type) {
        this.type = type;
        receiver = BroadcastRegister.createAndRegisterLocal(context, new BroadcastRegister.ReceiveCallback() {
            @Override
            public void onBroadcastReceived(Context context, Intent intent) {
                // The type checked here is the constructor argument. Only that type's two actions
                // change the flag, and each change is logged.
                if (type == 0) {
                    if ("Disallow ViewPager Intercept".equals(intent.getAction())) {
                        needIntercept = false;
                    } else if ("Allow ViewPager Intercept".equals(intent.getAction())) {
                        needIntercept = true;
                    }
                    PrintUtils.debugLogger.d("SQC-VIEW_PAGER", "接收到广播，needIntercept:"+needIntercept);
                } else if (1 == type) {
                    if ("Disallow ScrollView Intercept".equals(intent.getAction())) {
                        needIntercept = false;
                    } else if ("Allow ScrollView Intercept".equals(intent.getAction())) {
                        needIntercept = true;
                    }
                    PrintUtils.debugLogger.d("SQC-SCROLL_VIEW", "接收到广播，needIntercept:"+needIntercept);
                } else if (2 == type) {
                    if ("Disallow SwipeRefresh Intercept".equals(intent.getAction())) {
                        needIntercept = false;
                    } else if ("Allow SwipeRefresh Intercept".equals(intent.getAction())) {
                        needIntercept = true;
                    }
                    PrintUtils.debugLogger.d("SQC-SWIPE_REFRESH", "接收到广播，needIntercept:"+needIntercept);
                }
            }
        }, getActionNames(type));
    }

    public void unregister() {
        receiver.unregisterLocalReceiver();
    }

    /**
     * Type 0 maps to the ViewPager pair, 1 to ScrollView and 2 to SwipeRefresh. Any other type
     * registers the ViewPager pair.
     */
    private String[] getActionNames(int type) {
        if (type == 0) {
            return new String[] {
                    "Allow ViewPager Intercept",
                    "Disallow ViewPager Intercept"
            };
        } else if (1 == type) {
            return new String[] {
                    "Allow ScrollView Intercept",
                    "Disallow ScrollView Intercept"
            };
        } else if (2 == type) {
            return new String[] {
                    "Allow SwipeRefresh Intercept",
                    "Disallow SwipeRefresh Intercept"
            };
        }
        return new String[] {
                "Allow ViewPager Intercept",
                "Disallow ViewPager Intercept"
        };
    }

    /**
     * The field is volatile, so a value written by the receiver or by setNeedIntercept is seen by
     * whichever thread reads it here.
     */
    public boolean isNeedIntercept() {
        return needIntercept;
    }

    public void setNeedIntercept(boolean needIntercept) {
        this.needIntercept = needIntercept;
    }
}
