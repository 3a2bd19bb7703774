/*
 * Starts the TipsActivity flow with SingleTipsActivity as the target class, passing message type,
 * push info and communication unchanged.
 */
package com.cyvivio.app.base;

import android.content.Context;

import com.cyvivio.app.main.service.entity.GetuiPushInfo;

import java.io.Serializable;

public class SingleTipsActivity extends TipsActivity {

    public static void start(Context context, int msgType, GetuiPushInfo pushInfo, Serializable communication){
        TipsActivity.start(context, msgType, pushInfo, communication, SingleTipsActivity.class);
    }
}
