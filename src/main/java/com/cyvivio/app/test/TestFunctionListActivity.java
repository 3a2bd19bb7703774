/*
 * Test menu screen that wires each button to a diagnostic action. The actions open the push
 * simulator, the floating pop-up test, the lock-screen tip, the indicator and repeated-request
 * test screens and a new quote list, check and open notification settings, and list quote server
 * addresses. Every handler is attached in applyTitleBackground to a view found in the layout that
 * registerFinishReceiver returns. The private helpers only read system or account state and show a
 * toast, a dialog or a settings screen.
 */
package com.cyvivio.app.test;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import app.util.AccountManager;

import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.base.LockScreenTipsActivity;
import com.cyvivio.app.main.user.bean.UrlConfigBean;
import com.cyvivio.app.widget.dialog.CommonDialogBuilder;
import com.cyvivio.app.widget.quote2.TempStockQuoteActivity;

import dz.astock.shiji.R;

import java.util.List;

/**
 * 测试用的功能列表
 */
public class TestFunctionListActivity extends AppBaseActivity {

    @Override
    protected int registerFinishReceiver() {
        // Supplies the layout whose views applyTitleBackground looks up by id.
        return R.layout.test_function_list_activity;
    }

    @Override
    protected void initContent() {
    }

    @Override
    protected void applyTitleBackground(View v) {
        //测试用的，打开推送的监视界面
        v.findViewById(R.id.test_open_push_monitor_id).setOnClickListener(view -> TestPushManagerActivity.launchPushManager(activity));
        v.findViewById(R.id.test_open_tips_id).setOnClickListener(view -> TestGetuiBroadcastActivity.launchFloatingTest(activity));
        // Shows the current permission state first, then opens settings whether or not
        // notifications are already enabled.
        v.findViewById(R.id.test_open_notification_setting_id).setOnClickListener(view -> {
            showNotificationStatus();
            openNotificationSettings();
        });

        // Launches the lock-screen tip with a fixed test title and body.
        v.findViewById(R.id.test_open_lock_screen_id).setOnClickListener(view -> LockScreenTipsActivity.start(activity, 100, "测试通知", "测试新闻通知"));

        v.findViewById(R.id.test_open_quote_url_list_id).setOnClickListener(view -> showQuoteServerList());
        //测试用的，打开代码计算的界面
        v.findViewById(R.id.test_open_test_tech_lib_id).setOnClickListener(view -> {
            Intent i = new Intent(activity, TestTechLibActivity.class);
            // Each test screen here is started with FLAG_ACTIVITY_NEW_TASK, and the volley and
            // quote screens below are started the same way.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        });
        v.findViewById(R.id.test_open_test_volley_id).setOnClickListener(view -> {
            Intent i = new Intent(activity, TestVolleyPostActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        });
        v.findViewById(R.id.test_open_new_quote_list_id)
                .setOnClickListener(view -> {
                    Intent intent = new Intent(activity, TempStockQuoteActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                });
    }

    private boolean showNotificationStatus() {
        // NotificationManagerCompat reports the app-level switch, not per-channel settings. The
        // result picks the toast text and is also returned.
        boolean notificationEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();

        String tip = notificationEnabled ?
                "通知权限已经被打开\n手机型号:" + Build.MODEL + "\nSDK版本:" + Build.VERSION.SDK +
                        "\n系统版本:" + Build.VERSION.RELEASE + "\n软件包名:" + getPackageName() :
                "还没有开启通知权限，点击去开启";
        Toast.makeText(activity, tip, Toast.LENGTH_SHORT)
                .show();
        return notificationEnabled;
    }

    private void openNotificationSettings() {
        try {
            Intent intent = new Intent();
            // API 26 and above open the app's notification page, found by the package extra. Older
            // releases use the app details action with app_package and app_uid extras.
            if (Build.VERSION.SDK_INT >= 26) {
                // android 8.0引导
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                intent.putExtra("android.provider.extra.CHANNEL_ID", getApplicationInfo().uid);
            } else {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.putExtra("app_package", getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);
            }
            startActivity(intent);
        } catch (Exception e) {
            // Any failure, such as no activity handling the chosen action, falls back to the app
            // details screen addressed by a package: URI.
            e.printStackTrace();
            // 出现异常则跳转到应用设置界面
            Intent intent = new Intent();

            //下面这种方案是直接跳转到当前应用的设置界面。
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    private void showQuoteServerList() {
        String msg = "";
        List<UrlConfigBean.Server> servers = AccountManager.getServerList(this);
        for (UrlConfigBean.Server s : servers) {
            msg += "http://" + s.getIp() + ":" + s.getHttpPort();
            msg += "\n";
        }
        msg += "\n当前使用行情地址：\n";
        msg += AccountManager.getCurrentHttpUrl();
        CommonDialogBuilder builder = new CommonDialogBuilder(this);
        builder.setTitle("行情地址列表");
        builder.setMessage(msg);
        // Automatic dismissal on confirm is turned off, so the click listener closes the dialog
        // for whichever button is pressed.
        builder.setDismissOnConfirm(false);
        builder.setOnClickListener((dialog, which) -> dialog.dismiss());
        builder.create().show();
    }
}
