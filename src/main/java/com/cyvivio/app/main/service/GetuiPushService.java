/*
 * Extends the SDK's push service and, from Android O on, briefly runs it in the foreground 5
 * seconds after creation. onCreate starts a one-shot Timer whose KeepAliveTask calls
 * startForeground with a low-importance ongoing notification and then stopForeground straight
 * away. onDestroy removes any foreground notification and cancels the timer, so a pending task
 * does not run after the service is gone.
 */
package com.cyvivio.app.main.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.util.AppUtil;

import com.cyvivio.app.main.launcher.LauncherActivity;
import com.igexin.sdk.PushService;
import com.mobile.auth.R;

import java.util.Timer;
import java.util.TimerTask;

public class GetuiPushService extends PushService {

    private KeepAliveTask keepAliveTask;
    private Timer timer;

    /**
     * On O and later, a low-importance channel with vibration off is created first, and the
     * builder is bound to it. Older devices use the same channel id on a builder with a vibration
     * pattern.
     */
    private Notification buildKeepAliveNotification() {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "GetuiPushService.keepAlive";
            String name = "常驻通知";
            String description =
                    "PackageName";
            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(description);
            channel.setVibrationPattern(new long[]{0});
            channel.enableVibration(false);
            NotificationManager manager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                //创建通知通道
                manager.createNotificationChannel(channel);
            }

            builder = new NotificationCompat.Builder(GetuiPushService.this, id);
        } else {
            try {
                builder = new NotificationCompat.Builder(GetuiPushService.this, "GetuiPushService.keepAlive");
                builder.setVibrate(new long[]{50, 50});
            } catch (Exception e) {
                e.printStackTrace();
                builder = new NotificationCompat.Builder(GetuiPushService.this, "GetuiPushService.keepAlive");
            }
        }
        final Intent intent = new Intent(this, LauncherActivity.class);

        // Tapping the notification brings the launcher activity to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Uses the passed default resource when the lookup yields 0.
        int appLabelId = AppUtil.getAppLabelRes(this, R.string.app_name);
        if (appLabelId == 0) {
            appLabelId = R.string.app_name;
        }

        builder.setSmallIcon(dz.astock.shiji.R.mipmap.ic_launcher_round);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(getString(appLabelId));
        builder.setContentText(
                getString(dz.astock.shiji.R.string.foreground_service_running)
        );
        builder.setTicker("");
        builder.setChannelId("GetuiPushService.keepAlive");
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(false);
        Notification notification = builder.build();
        // These assignments override what the builder set, leaving FLAG_ONGOING_EVENT as the only
        // flag.
        notification.iconLevel = 2;
        notification.priority =
                NotificationManager.IMPORTANCE_LOW;
        //不能清除
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        return notification;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("GetuiPushService", "onCreate()");
        this.startKeepAlive();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("GetuiPushService", "onDestroy()");
        stopForeground(true);
        this.stopKeepAlive();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.e("GetuiPushService", "onLowMemory()");
    }

    /**
     * Stopping first means a repeated call replaces the pending timer rather than leaving two
     * scheduled tasks.
     */
    private void startKeepAlive() {
        this.stopKeepAlive();
        this.timer = new Timer();
        this.keepAliveTask = new KeepAliveTask();
        this.timer.schedule(keepAliveTask, 5000);
    }

    /**
     * The timer null check also guards keepAliveTask, because both are always set together in
     * startKeepAlive.
     */
    private void stopKeepAlive() {
        if (this.timer != null) {
            this.timer.cancel();
            this.keepAliveTask.cancel();
            this.timer = null;
        }
    }

    /**
     * Runs once on the Timer's thread. On versions below O it does nothing.
     */
    class KeepAliveTask extends TimerTask {
        @Override
        public void run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.e("GetuiPushService", "<<<==startForeground==>>>");
                startForeground(1, buildKeepAliveNotification());
                stopForeground(true);
            }
        }
    }

}
