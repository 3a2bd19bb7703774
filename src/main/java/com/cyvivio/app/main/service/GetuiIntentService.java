/*
 * Receives the push SDK's callbacks and turns each pass-through message into a status-bar
 * notification, a tips popup and an in-app broadcast. onReceiveMessageData parses the JSON payload
 * into GetuiPushInfo, takes a fresh notification id and, for non-guest users, calls showPushPopup.
 * That method calls buildPushBundle, which reads the extra data through parseExdata, and
 * postNotification, which builds the tap target through buildPushIntent. The static notificationId
 * is shared by all of these, so every bundle, channel id and notify call for one message uses the
 * same number.
 */
package com.cyvivio.app.main.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.AccountManager;
import app.util.AppUtil;
import app.util2.JsonUtils;
import app.util2.PrintUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.base.SingleTipsActivity;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.info.activity.HKInfoContentActivity;
import com.cyvivio.app.main.launcher.LauncherActivity;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.feature.FutureIndexWarningActivity;
import com.cyvivio.app.main.market.feature.entity.FISignalRecord;
import com.cyvivio.app.main.service.entity.GetuiExdata;
import com.cyvivio.app.main.service.entity.GetuiPushInfo;
import com.cyvivio.app.main.web.activity.WebActivity;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import dz.astock.shiji.R;

import java.io.Serializable;
import java.util.ArrayList;

public class GetuiIntentService extends GTIntentService {

    /**
     * Replaced for each pass-through message by IdGenerator.next(); the bundles, the channel id
     * and manager.notify all read it.
     */
    private static int notificationId = 1200;

    /**
     * Returns a builder bound to a channel whose id is the package name plus notificationId. Since
     * the id changes per message, each message gets its own channel id: the package name followed
     * by 1200, then 1201.
     */
    private NotificationCompat.Builder createNotificationBuilder(int infoType) {
        NotificationCompat.Builder builder;
        //定义的通道名称与通道id
        String channelName = "消息推送";
        String channelId = getPackageName() + notificationId;
        // Channels exist only from Android O, so older devices set the vibration pattern on the
        // builder instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                builder = new NotificationCompat.Builder(this, channelId);
                builder.setVibrate(new long[]{50, 50});
                return builder;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The channel description is the bracketed type label, or empty for a type that
            // getTypeLabel does not list.
            String description = getTypeLabel(GetuiIntentService.this, infoType);

            //定义通道
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            channel.enableVibration(true);
            //设置震动模式
            channel.setVibrationPattern(new long[]{50, 50});

            PrintUtils.debugLogger.i("GetuiIntentService", "关闭震动 & 关闭提示音");

            // Creating a channel whose id already exists does not change user-visible settings, so
            // calling this for every message is allowed.
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                //创建通知通道
                mNotificationManager.createNotificationChannel(channel);
                PrintUtils.debugLogger.i("GetuiIntentService", "创建一个通道>>" + channelId);
            }
        }
        return new NotificationCompat.Builder(this, channelId);
    }

    /**
     * The bundle is built before posting so that its target object, and for type 900 its URL,
     * reach both the popup and the notification.
     */
    private void showPushPopup(GetuiPushInfo pushInfo, String extra) {
        final int msgType = pushInfo.getInfoType();
        final Bundle bundle = buildPushBundle(msgType, extra);
        Serializable stockObj = null;
        if (bundle != null) {
            stockObj = bundle.getSerializable("notify.object");
        }
        // getString returns null when the bundle has no "notify.url", as with types 200 and 700,
        // so infoURLApp is cleared for those types.
        if (bundle != null) {
            //以bundle中的url重设infoURLApp
            pushInfo.setInfoURLApp(bundle.getString("notify.url"));
        }

        // In the foreground, type 1400 gets neither a notification nor a popup, only the broadcast
        // below. In the background every type gets both.
        if (AppUtil.isAppInForeground(this)) {
            if (1400 != msgType) {
                postNotification(pushInfo, extra);
                SingleTipsActivity.start(this, notificationId, pushInfo, stockObj);
            }
            PrintUtils.debugLogger.d(
                    "GetuiIntentService", "提示窗口被调起，此时APP在前台");
        } else {
            //app is in background
            //通知栏强制提醒
            postNotification(pushInfo, extra);
            //非前台则显示提示窗口
            SingleTipsActivity.start(this, notificationId, pushInfo, stockObj);
            PrintUtils.debugLogger.d(
                    "GetuiIntentService", "提示窗口被调起，此时APP在后台");
        }
        // Sent for every message, including type 1400 in the foreground, so in-app listeners
        // always learn a push arrived.
        broadcastPushEvent(msgType);
    }

    /**
     * 发送通知，在状态栏显示
     */
    private void postNotification(GetuiPushInfo pushInfo, String extra) {

        // Used only for the status bar. The tap intent comes from buildPushIntent, and the manager
        // call reuses notificationId, so a later message with the same id replaces the earlier
        // entry.
        String title = pushInfo.getInfoTitle();
        String content = pushInfo.getInfoContent();
        int msgType = pushInfo.getInfoType();
        Intent intent = buildPushIntent(pushInfo, extra);
        NotificationCompat.Builder builder = this.createNotificationBuilder(pushInfo.getInfoType());
        builder.setSmallIcon(R.mipmap.ic_notification);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentInfo((CharSequence) content);
        builder.setTicker(content);
        builder.setAutoCancel(true);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(content);
        bigTextStyle.setBigContentTitle(title);

        builder.setStyle(bigTextStyle);

        // These types are sent to the launcher instead. For 200 and 1000 the intent keeps the
        // extras built for the stock detail or warning screen, and only the target class changes.
        if (1400 == msgType
                || 200 == msgType
                || 1000 == msgType
                || 1300 == msgType) {
            // 返回首页
            intent.setClass(this, LauncherActivity.class);
        }

        // Request code 0 and FLAG_UPDATE_CURRENT would make matching intents share one
        // PendingIntent. The time-based action set in buildPushIntent keeps each message's extras
        // separate.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        notification.iconLevel = 2;
        // The assignments below replace what the builder set, so the flags become exactly
        // FLAG_AUTO_CANCEL.
        notification.priority =
                NotificationCompat.PRIORITY_LOW;
        //点击后消除
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager manager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(
                    notificationId,
                    notification);
            PrintUtils.debugLogger.i(
                    "GetuiIntentService",
                    "notification id=" + notificationId);
        }
    }

    /**
     * 通知消息到达后的回调。
     */
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        PrintUtils.debugLogger.d("GetuiIntentService",
                "onNotificationMessageArrived -> msg_title=" + msg.getTitle() + ", content=" + msg.getContent());
    }

    /**
     * 通知被点击后的回调。
     */
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        PrintUtils.debugLogger.d("GetuiIntentService",
                "onNotificationMessageClicked -> msg_title=" + msg.getTitle() + ", content=" + msg.getContent());
    }

    /**
     * 收到客户端ID。
     */
    @Override
    public void onReceiveClientId(Context context, String cid) {
        PrintUtils.debugLogger.d("GetuiIntentService", "onReceiveClientId -> clientid = " + cid);
        // 8800 is not a message type. broadcastPushEvent treats it as the signal to send the
        // client-id action instead of the new-message action.
        this.broadcastPushEvent(8800);
    }

    /**
     * 命令相关的消息。
     */
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage msg) {
        PrintUtils.debugLogger.d("GetuiIntentService", "onReceiveCommandResult -> cmdMessage=" + msg.toString());
    }

    /**
     * 接收透传消息
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // The payload bytes are decoded with the platform default charset and then parsed as JSON.
        String extra = new String(msg.getPayload());

        PrintUtils.debugLogger.d("GetuiIntentService",
                "onReceiveMessageData ->message>>id=" + msg.getMessageId() + ", taskId=" + msg.getTaskId() + ", payloadId=" + msg.getPayloadId() + ", clientId=" + msg.getClientId() + ", appId=" + msg.getAppid());
        PrintUtils.debugLogger.d("GetuiIntentService", "onReceiveMessageData ->message>>" + extra);

        // Taken before any parsing, so the id is used up even if the message is later dropped for
        // a guest user.
        notificationId = IdGenerator.next();

        GetuiPushInfo pushInfo = JsonUtils.fromJson(extra, GetuiPushInfo.class);
        PrintUtils.debugLogger.d("GetuiIntentService", "extra=" + pushInfo.getInfoExdata());

        // Guest users get the payload logged nowhere and see no notification, popup or broadcast.
        if (!AccountManager.isGuest(context)) {
            PrintUtils.debugLogger.log("用户通知：" + JsonUtils.toJson(pushInfo));
            this.showPushPopup(pushInfo, pushInfo.getInfoExdata());
        }
    }

    /**
     * 在线状态回调。
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        PrintUtils.debugLogger.d("GetuiIntentService", "onReceiveOnlineState -> online=" + online);
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    /**
     * Chooses the screen by type: 200 opens stock detail, 1000 and 1500 the future-index warning,
     * 700 the news page, and every other type the web page. Each branch sets
     * FLAG_ACTIVITY_NEW_TASK because the intent starts outside an activity.
     */
    private Intent buildPushIntent(GetuiPushInfo pushInfo, String extra) {
        Intent intent = null;
        final int msgType = pushInfo.getInfoType();
        if (//行情提醒
                200 == msgType) {
            final Bundle bundle = buildPushBundle(msgType, extra);
            intent = createActivityIntent(StockDetailActivity.class, bundle);
        } else if (//报警提醒
                1000 == msgType
                        || 1500 == msgType) {
            final Bundle bundle = buildPushBundle(msgType, extra);
            intent = createActivityIntent(FutureIndexWarningActivity.class, bundle);
        } else if (//新闻内容
                700 == msgType) {
            final Bundle bundle = buildPushBundle(msgType, extra);

            intent = createActivityIntent(HKInfoContentActivity.class, bundle);
            try {
                // For a URL of "123", newId is 123 and newId2 is "123". A non-numeric URL throws
                // before newId2 is set, so neither extra is added and the error is logged.
                intent.putExtra("newId", Integer.parseInt(pushInfo.getUrl()));
                intent.putExtra("newId2", pushInfo.getUrl());
            } catch (Exception e) {
                PrintUtils.debugLogger.logError("通知栏点击异常：" + e.getMessage());
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        } else {
            //web 类
            String url;
            intent = new Intent(this, WebActivity.class);
            // Type 900 prefers infoURLApp, which showPushPopup replaced with the extra data's
            // infoURLApp. Other types start with infoURL.
            if (GetuiIntentService.isWebType(msgType)) {
                url = pushInfo.getInfoURLApp();
            } else {
                url = pushInfo.getInfoURL();
            }
            // When that is empty, infoURL is tried, then the message-center page on the H5 server,
            // so the web page always gets a non-empty URL.
            if (TextUtils.isEmpty(url)) {
                url = pushInfo.getInfoURL();
                if (TextUtils.isEmpty(url)) {
                    url = AccountManager.getH5Server(GetuiIntentService.this) + "/message-center.html";
                }
            }
            final String pageTitle = ViewUtils.getString(this, R.string.news_home_center_title);
            final Bundle bundle = new Bundle();
            bundle.putInt("notify.type", msgType);
            bundle.putString("notify.url", url);
            bundle.putString("notify.title", !TextUtils.isEmpty(pushInfo.getInfoTitle())
                    ? pushInfo.getInfoTitle() : pageTitle);
            bundle.putString("notify.subtitle", pushInfo.getInfoContent());
            bundle.putInt("notify.id", notificationId);

            // The keys match those in buildPushBundle's web branch, so WebActivity reads the same
            // fields whichever path built the intent.
            intent.putExtras(bundle);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //使每个Intent的action唯一
            intent.setAction(String.valueOf(System.currentTimeMillis()));
        }

        return intent;
    }

    /**
     * 在应用内发送广播事件。
     */
    private void broadcastPushEvent(int msgType) {
        final Intent broadcast = new Intent();
        // A client-id event carries no type extra. Every other event carries its type under
        // "msg_type".
        if (8800 == msgType) {
            broadcast.setAction("action.get_push_cid");
        } else {
            broadcast.setAction("action.new_push_msg");
            broadcast.putExtra("msg_type", msgType);
        }
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(broadcast);
    }

    /**
     * Returns null for any type outside 200, 1000, 1500, 700 and 900. createActivityIntent is only
     * called for types that get a bundle here.
     */
    private Bundle buildPushBundle(final int msgType,
                                   String extra) {

        // Never null: missing or malformed extra data gives market -1 and an empty code.
        GetuiExdata extdata = parseExdata(extra);

        Bundle bundle = null;
        if (//行情提醒
                200 == msgType) {
            ArrayList<BaseStock> list = new ArrayList<>(1);
            final BaseStock stock;
            // With no extra data this gives a one-item list holding BaseStock(-1, "").
            stock = new BaseStock(extdata.market, extdata.code);
            list.add(stock);

            bundle = new Bundle();
            bundle.putSerializable("notify.object", list);
            bundle.putInt("notify.what", 0);

            bundle.putInt("notify.id", notificationId);
            bundle.putInt("notify.type", msgType);

        } else if (//报警提醒
                1000 == msgType
                        || 1500 == msgType) {
            final FISignalRecord record = new FISignalRecord();
            record.copy(extdata);
            bundle = new Bundle();
            bundle.putSerializable("notify.object", record);
            bundle.putParcelable("notify.object", record);
            bundle.putInt("notify.what", msgType);
            bundle.putInt("notify.type", msgType);

            bundle.putInt("notify.id", notificationId);

            // "type", "arg" and "title" are plain keys beside the "notify." ones and go to the
            // warning screen along with the record.
            bundle.putInt("type", 1);
            bundle.putInt("arg", 0);
            bundle.putString("title", ViewUtils.getString(this, R.string.future_index_warning2));
        } else if (//新闻内容
                700 == msgType) {
            bundle = new Bundle();
            bundle.putString("title",
                    ViewUtils.getString(this, R.string.new_content_center_title));
        } else if (isWebType(msgType)) {
            bundle = new Bundle();
            bundle.putString("notify.url", extdata.infoURLApp);
            bundle.putInt("notify.id", notificationId);
            bundle.putInt("notify.type", msgType);
        }

        return bundle;
    }

    /**
     * Parse failures are logged and swallowed, so a bad payload still produces a notification with
     * default values.
     */
    private GetuiExdata parseExdata(String extra) {
        GetuiExdata extdata = null;
        if (!TextUtils.isEmpty(extra)) {
            try {
                extdata = JsonUtils.fromJson(extra, GetuiExdata.class);
            } catch (Exception e) {
                PrintUtils.errorLogger.error("GetuiIntentService",
                        "解析extra数据异常。", e);
            }
        }
        if (null == extdata) {
            extdata = new GetuiExdata();
            extdata.market = -1;
            extdata.code = "";
        }
        return extdata;
    }

    /**
     * The current-time action makes each intent distinct under Intent.filterEquals, so its
     * PendingIntent is not merged with one from an earlier message.
     */
    private Intent createActivityIntent(Class<?> cls,
                                        Bundle bundle) {
        final Intent intent = new Intent(this, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);

        intent.setAction(String.valueOf(System.currentTimeMillis()));
        return intent;
    }

    /**
     * 通知消息类型标签
     */
    public static String getTypeLabel(Context context, int type) {
        // Each listed multiple of 100 from 100 to 1400 maps to its string resource in square
        // brackets. Any other type, such as 1500, returns an empty string.
        String typeLabel = "";
        switch (type) {
            case 100:
                typeLabel = "[" + context.getResources().getString(R.string.getui_type_100) + "]";
                break;
            case 200:
                typeLabel = "[" + context.getResources().getString(R.string.getui_type_200) + "]";
                break;
            case 300:
                typeLabel = "[" + context.getResources().getString(R.string.getui_type_300) + "]";
                break;
            case 400:
                typeLabel = "[" + context.getResources().getString(R.string.getui_type_400) + "]";
                break;
            case 500:
                typeLabel = "[" + context.getResources().getString(R.string.getui_type_500) + "]";
                break;
            case 600:
                typeLabel = "[" + context.getResources().getString(R.string.getui_type_600) + "]";
                break;
            case 700:
                typeLabel = "[" + context.getResources().getString(R.string.getui_type_700) + "]";
                break;
            case 800:
                typeLabel = "[" + context.getResources().getString(R.string.getui_type_800) + "]";
                break;
            case 900:
                typeLabel = "[" + context.getResources().getString(R.string.getui_type_900) + "]";
                break;
            case 1000:
                typeLabel = "[" + context.getResources().getString(R.string.getui_type_1000) + "]";
                break;
            case 1100:
                typeLabel = "[" + context.getResources().getString(R.string.getui_type_1100) + "]";
                break;
            case 1200:
                typeLabel = "[" + context.getResources().getString(R.string.getui_type_1200) + "]";
                break;
            case 1300:
                typeLabel = "[" + context.getResources().getString(R.string.getui_type_1300) + "]";
                break;
            case 1400:
                typeLabel = "[" + context.getResources().getString(R.string.getui_type_1400) + "]";
                break;
        }
        return typeLabel;
    }

    public static boolean isWebType(int msgType) {
        //网页显示
        return 900 == msgType;
    }
}
