// Stand-in for the push SDK's entry point (com.igexin.sdk, not served by any public registry; the
// real one needs the vendor's AppID and server). It keeps what the app registers and, in place of
// the vendor's server, offers deliverClientId and deliverMessage, which hand a client id or a
// pass-through message to the registered GTIntentService the way the SDK does.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTTransmitMessage;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private boolean pushOn;
    private boolean privacyAgreed;
    private Class<? extends Service> pushServiceClass;
    private Class<? extends GTIntentService> intentServiceClass;
    private String clientId;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** The client id this device was given, or null while none has been delivered. */
    public synchronized String getClientid(Context context) {
        return clientId;
    }

    public synchronized boolean isPushTurnedOn(Context context) {
        return pushOn;
    }

    public synchronized void turnOnPush(Context context) {
        pushOn = true;
    }

    /** Starts the push service, as the SDK does on start-up. */
    public synchronized void initialize(Context context, Class<? extends Service> serviceClass) {
        pushServiceClass = serviceClass;
        context.startService(new Intent(context, serviceClass));
    }

    /** The service that receives client ids and messages. */
    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        intentServiceClass = serviceClass;
    }

    /** Records whether the user has agreed to the privacy policy. */
    public synchronized void setPrivacyPolicyStrategy(Context context, boolean agreed) {
        privacyAgreed = agreed;
    }

    /**
     * Gives this device the client id {@code cid} and reports it to the registered service.
     *
     * @return false when the SDK is not ready to deliver (see {@link #canDeliver()})
     */
    public synchronized boolean deliverClientId(Context context, String cid) {
        if (!canDeliver()) {
            return false;
        }
        clientId = cid;
        context.startService(new Intent(context, intentServiceClass)
                .putExtra(GTIntentService.EXTRA_CLIENT_ID, cid));
        return true;
    }

    /**
     * Hands a pass-through message to the registered service.
     *
     * @return false when the SDK is not ready to deliver (see {@link #canDeliver()})
     */
    public synchronized boolean deliverMessage(Context context, GTTransmitMessage message) {
        if (!canDeliver()) {
            return false;
        }
        context.startService(new Intent(context, intentServiceClass)
                .putExtra(GTIntentService.EXTRA_MESSAGE, message));
        return true;
    }

    /**
     * Delivery needs push turned on, the privacy policy agreed, the SDK initialised and a receiving
     * service registered.
     */
    private boolean canDeliver() {
        return pushOn && privacyAgreed && pushServiceClass != null && intentServiceClass != null;
    }
}
