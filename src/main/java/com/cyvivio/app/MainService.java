/*
 * Bound service that loads per-session settings off the main thread. startReadSettingThread spawns
 * a thread that asks FiwRepository for the alert switch and then calls syncSubscribeConfig, which
 * fetches the subscribe config only when none is cached locally. Results arrive through listener
 * callbacks that check the shared destroyed flag, and for the setting also the thread's cancelled
 * flag, so late responses are dropped once the service is unbound, destroyed or the thread is
 * stopped. Clients reach the instance through LocalBinder.
 */
package com.cyvivio.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.callback.ListResultListener;
import app.callback.SimpleListener;
import app.util.AccountManager;
import app.util2.PrintUtils;

import com.cyvivio.app.module.user.api.ConfigRequester;
import com.cyvivio.app.main.market.feature.abnormal.FiwPrefs;
import com.cyvivio.app.main.market.feature.abnormal.FiwRepository;
import com.cyvivio.app.main.market.feature.entity.FiwSettingBean;
import com.cyvivio.app.main.user.bean.SubscribeConfigBean;

import java.util.List;

public class MainService extends Service {
    private final LocalBinder binder = new LocalBinder();

    private ReadSettingThread readSettingThread;

    /**
     * Set by onUnbind and onDestroy and cleared in onCreate; callbacks read it to skip saving
     * results after the service is gone.
     */
    private boolean destroyed = false;

    /**
     * Precondition: startReadSettingThread must have run, since readSettingThread is dereferenced
     * here. Setting cancelled stops a pending settings callback from writing FiwPrefs.
     */
    public void stopReadSettingThread() {
        readSettingThread.cancelled = true;
        readSettingThread = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        destroyed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        destroyed = true;
        return super.onUnbind(intent);
    }

    public void startReadSettingThread() {
        readSettingThread = new ReadSettingThread("ReadSettingThread");
        readSettingThread.start();
    }

    public void syncSubscribeConfig(final Context context) {

        // A non-null, non-empty cached list means the config is already stored, so no request is
        // made; a null or empty list triggers the fetch.
        List<SubscribeConfigBean.FunBean> funSubscribes = AccountManager.getFunSubscribes(context);
        if (funSubscribes != null && funSubscribes.size() != 0) {
            return;
        }

        new ConfigRequester().getSubscribeConfig(AccountManager.getCurrentSessionCode(), new ListResultListener<SubscribeConfigBean>() {
            @Override
            public void onList(final List<SubscribeConfigBean> list, int i, String s) {
                if (destroyed) {
                    return;
                }

                // The save is posted to the main looper; because list.get(0) sits inside the try,
                // a null or empty result is logged rather than thrown.
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        AccountManager.saveSubscribe(context, list.get(0));
                    } catch (Exception e) {
                        PrintUtils.errorLogger.logException("保存权限信息失败。", e);
                    }
                });
            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onFailure(String s) {

            }
        });
    }

    class LocalBinder extends Binder {
        MainService getService() {
            return MainService.this;
        }
    }

    private class ReadSettingThread extends Thread {
        private boolean cancelled = false;

        ReadSettingThread(String tag) {
            super(tag);
        }

        @Override
        public void run() {
            new FiwRepository().querySettings(AccountManager.getCurrentSessionCode(), new SimpleListener<FiwSettingBean>() {
                @Override
                public void onList(List<FiwSettingBean> list, int i, String s) {
                    try {
                        if (destroyed) {
                            return;
                        }

                        // Only the first entry's enabled flag is used; an empty list throws inside
                        // the try and is logged.
                        if (!cancelled) {
                            FiwSettingBean fiwSettingBean = list.get(0);

                            FiwPrefs.setEnabled(MainService.this, fiwSettingBean.enabled);
                        }
                    } catch (Exception e) {
                        PrintUtils.errorLogger.logError("MainService", "读取期指预警开关异常，原因是：" + e.toString(), e);
                    }
                }
            });

            // Runs on this thread once querySettings returns, so the subscribe request starts
            // regardless of the settings result.
            syncSubscribeConfig(MainService.this);
            PrintUtils.debugLogger.i(getName(), "读取常规配置线程");
        }
    }
}
