/*
 * Top-of-screen banner activity that shows one push message. start packs the push data into
 * extras, and readArguments unpacks them into fields. initListeners binds the text and shows the
 * TipsRelativeLayout for 3000 ms, and onAnimationEnd finishes the activity. onAttachedToWindow
 * pins the window to the top, full width, and non-modal. A tap routes by msgType to the matching
 * screen, cancels the system notification and finishes. onNewIntent re-reads the extras and
 * refreshes the text.
 */
package com.cyvivio.app.base;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AccountManager;
import app.util.AppUtil;
import app.util.UiUtil;
import app.util2.DateTimeUtils;
import app.util2.PrintUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.stats.StatsReporter;
import com.cyvivio.app.main.info.activity.HKInfoContentActivity;
import com.cyvivio.app.main.info.bean.InfoTabItemBean;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.feature.FutureIndexWarningActivity;
import com.cyvivio.app.main.market.feature.entity.FISignalRecord;
import com.cyvivio.app.main.market.feature.abnormal.FiwPrefs;
import com.cyvivio.app.main.service.GetuiIntentService;
import com.cyvivio.app.main.service.entity.GetuiPushInfo;
import com.cyvivio.app.main.web.activity.PdfActivity;
import com.cyvivio.app.main.web.activity.WebActivity;
import com.cyvivio.app.widget.TipsRelativeLayout;

import dz.astock.shiji.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * 收到推送时在屏幕顶部弹出的提示页
 */
public class TipsActivity extends BaseActivity implements View.OnClickListener, TipsRelativeLayout.OnAnimationEndListener {
    private TextView titleView, subtitleView, timeView;
    private String title, subtitle;
    private GetuiPushInfo pushInfo;
    /**
     * notifyWhat is the system notification id, and -1 means there is none to cancel. msgType is
     * the push info type copied into the extras.
     */
    private int notifyWhat, msgType;
    private Serializable notifyObject;

    /**
     * The extra keys must match readArguments exactly. FLAG_ACTIVITY_NEW_TASK is required when
     * context is not an Activity, such as a service. clazz lets a subclass of this activity be
     * launched instead.
     */
    protected static void start(Context context, int what, GetuiPushInfo data, Serializable object, Class clazz) {
        Bundle args = new Bundle();
        args.putInt("msg_type", data.getInfoType());
        args.putInt("notify.what", what);
        args.putSerializable("notify.object", object);
        args.putParcelable("notify.object2", data);
        args.putString("notify.title", data.getInfoTitle());
        args.putString("notify.subtitle", data.getInfoContent());
        Intent intent = new Intent(context, clazz);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    /**
     * Returns true only for types 1400 and 1300, which are handled by broadcasts. Type 1100 only
     * reports a statistics event and returns false, so the caller still opens the page. An empty
     * title falls back to the event name "晨间简报".
     */
    private boolean handlePush(GetuiPushInfo data) {
        int pushId = data.getInfoType();
        boolean result = false;
        if (pushId == 1400) {
            //推送消息到 "公告"
            AppUtil.sendBroadcastAction(this, "action.CHECK_NOTICE");
            result = true;
        } else if (pushId == 1300) {
            Bundle extras = buildExtras(data);
            Intent intent = new Intent("action.CHECK_MAIN_ACTIVITY_RUNNABLE");
            intent.putExtras(extras);
            AppUtil.sendLocalBroadcast(this, intent);
            result = true;
        } else if (pushId == 1100) {
            String eventId = TextUtils.isEmpty(data.getInfoTitle()) ? "晨间简报" : data.getInfoTitle();
            StatsReporter.sendStatistics(this, eventId);
        }
        return result;
    }

    private void applyStatusBarStyle() {
        titleView.setText(title);
        subtitleView.setText(subtitle);
        // Shows the time the banner is displayed, not the time the push was sent.
        timeView.setText(DateTimeUtils.shortDateTimeFormat.format(new Date(System.currentTimeMillis())));
    }

    @Override
    protected int[] getExitAnimation() {
        return new int[]{R.anim.activity_keep_show, R.anim.dialog_activity_out};
    }

    @Override
    protected int[] getEnterAnimation() {
        return new int[]{R.anim.dialog_activity_in, R.anim.activity_keep_show};
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_tips_layout;
    }

    @Override
    protected void initViews() {
        try {
            // The sound plays unless msgType is 1000 and FiwPrefs has sound turned off; for
            // example, msgType 200 always plays. Any failure, such as a null Ringtone, is logged
            // and the banner still shows.
            if (FiwPrefs.getSoundEnabled(this) || msgType != 1000) {
                Uri notifyUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notifyUri);
                ringtone.play();
            }
        } catch (Exception e) {
            PrintUtils.errorLogger.error("播放系统提示音异常。", e);
        }
    }

    @Override
    protected void initListeners() {
        TipsRelativeLayout pop = findViewById(R.id.pop_root_layout);
        titleView = findViewById(R.id.title_id);
        subtitleView = findViewById(R.id.sub_title_id);
        timeView = findViewById(R.id.tv_time_id);
        ImageView icon = findViewById(R.id.iv_head_icon);
        icon.setImageResource(R.mipmap.ic_launcher_round);

        applyStatusBarStyle();
        icon.setOnClickListener(this);
        titleView.setOnClickListener(this);
        subtitleView.setOnClickListener(this);
        pop.setAnimationEnabled(false);
        pop.setOnClickListener(this);
        // 25 dp is converted to pixels to use as the banner's title height.
        int statusBarHeight = ViewUtils.dpToPx(this, 25.0F);
        pop.setTitleHeight(statusBarHeight);
        pop.setAnimationEnd(this);
        // The banner stays up for 3000 ms and then animates away; onAnimationEnd closes the
        // activity.
        pop.setShowTime(3000L);
        pop.show();

        // The boolean from checkMoveCancel decides whether the touch is consumed. A consumed touch
        // keeps onClick from firing on the title and subtitle.
        View.OnTouchListener moveCancelTouch = (v, event) -> pop.checkMoveCancel(event);
        titleView.setOnTouchListener(moveCancelTouch);
        subtitleView.setOnTouchListener(moveCancelTouch);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        View decor = getWindow().getDecorView();

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) decor.getLayoutParams();
        // The window anchors to the top-left corner, with full width and content height, so it
        // covers only a strip at the top of the screen.
        params.gravity = Gravity.START | Gravity.TOP;
        params.x = 0;
        params.y = UiUtil.pxToDp(25);
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        getWindowManager().updateViewLayout(decor, params);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().getDecorView().setBackgroundColor(0);
            // FLAG_NOT_TOUCH_MODAL sends touches outside the banner to the windows behind it, so
            // the screen underneath stays usable while the banner shows.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
    }

    @Override
    public void onClick(View v) {
        // For types 1000 and 1500, the warning screen opens only when the payload is an
        // FISignalRecord. Otherwise nothing opens, but the notification is still cancelled and the
        // banner closes.
        if (msgType == 1000 || msgType == 1500) {
            if (notifyObject instanceof FISignalRecord) {
                FutureIndexWarningActivity.startWarning(this, 1);
            }
        } else if (msgType == 200) {//预警
            try {
                // The payload is taken to be the list of stocks to page through, opened at index
                // 0. A wrong type throws, is logged, and nothing opens.
                final ArrayList stocks = (ArrayList) notifyObject;
                Bundle args = new Bundle();
                String source = "Notification";
                StockDetailActivity.startActivityWithStocks(this, args, stocks, 0, source);
            } catch (Exception e) {
                PrintUtils.errorLogger.error("Tips", "预警消息跳转个股详情异常。", e);
            }
        } else if (msgType == 700) {//资讯
            try {
                InfoTabItemBean itemBean = new InfoTabItemBean();
                // The URL field carries the numeric article id. A non-numeric value throws
                // NumberFormatException, which is caught, so no article opens.
                itemBean.id = Integer.parseInt(pushInfo.getUrl());
                itemBean.strId = pushInfo.getUrl();
                HKInfoContentActivity.start(this, itemBean);
            } catch (Exception e) {
                PrintUtils.debugLogger.error("推送的资讯异常：" + e.getMessage());
            }
        } else {
            String url;
            // Web-type pushes use the in-app URL; all other types use the plain info URL.
            if (GetuiIntentService.isWebType(pushInfo.getInfoType())) {
                url = pushInfo.getInfoURLApp();
            } else {
                url = pushInfo.getInfoURL();
            }

            if (TextUtils.isEmpty(url)) {
                // 没有可用链接时退回到消息中心页
                if (TextUtils.isEmpty(pushInfo.getInfoURL())) {
                    url = AccountManager.getH5Server(this) + "/message-center.html";
                } else {
                    url = pushInfo.getInfoURL();
                }
            }

            // When handlePush returns true, its broadcast has already dealt with the push, so no
            // page opens here. Otherwise PDF links open in the PDF viewer and all other URLs open
            // in the web page.
            if (!handlePush(pushInfo)) {
                if (PdfActivity.Companion.isPdfUrl(url)) {
                    String infoTitle = TextUtils.isEmpty(pushInfo.getInfoTitle()) ? "晨间简报" : pushInfo.getInfoTitle();
                    PdfActivity.Companion.start(this, url, infoTitle, 0);
                } else {
                    WebActivity.startWebPageWithTitleRes(this, url, R.string.news_home_center_title);
                }
            }
        }

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Bundle.getInt returns 0 when the key is missing, so only an explicit -1 skips the
        // cancel.
        if (nm != null && notifyWhat != -1) {
            nm.cancel(notifyWhat);
        }
        // Reached after every branch, including failed ones, so the banner always closes on a tap.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the banner at once instead of waiting for the show time to pass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The running banner is reused; only the fields and the text, including the time, are
        // refreshed.
        if (intent != null) {
            readArguments(intent.getExtras());
            applyStatusBarStyle();
        }
    }

    @Override
    protected boolean isLoggedIn() {
        return true;
    }

    @Override
    protected void readArguments(Bundle args) {
        // With null extras, every field keeps its previous value, or its default on first use.
        if (args != null) {
            msgType = args.getInt("msg_type");
            notifyWhat = args.getInt("notify.what");
            title = args.getString("notify.title");
            subtitle = args.getString("notify.subtitle");
            notifyObject = args.getSerializable("notify.object");
            pushInfo = args.getParcelable("notify.object2");
        }
    }

    /**
     * Extras for the type 1300 broadcast. notify.id carries this banner's notification id.
     */
    private Bundle buildExtras(GetuiPushInfo data) {
        Bundle args = new Bundle();
        args.putInt("notify.id", notifyWhat);
        args.putInt("notify.type", data.getInfoType());
        args.putString("notify.title", data.getInfoTitle());
        args.putString("notify.subtitle", data.getInfoContent());
        args.putString("notify.url", data.getInfoURL());
        return args;
    }

    @Override
    public void onAnimationEnd() {
        finish();
    }

    @Override
    protected void refreshStatusBar() {
    }
}
