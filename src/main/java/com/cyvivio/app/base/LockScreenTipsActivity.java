/*
 * Shows push message tips above the lock screen over the wallpaper. start builds the intent,
 * setupLocale adds the window flags before the layout is set, and initListeners binds views,
 * including contentLayout, which initViews then fills. Later intents arriving through onNewIntent
 * append further tips. A double tap within 500 ms on any of four areas requests keyguard
 * dismissal, opens the message center and finishes.
 */
package com.cyvivio.app.base;

import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util2.ViewUtils;

import com.cyvivio.app.main.service.GetuiIntentService;
import com.cyvivio.app.main.web.activity.WebActivity;

import dz.astock.shiji.R;

public class LockScreenTipsActivity extends BaseActivity {
    /**
     * Holds one row per tip; assigned in initListeners, which BaseActivity.onCreate runs before
     * initViews.
     */
    private LinearLayout contentLayout;
    /**
     * 0 means no first tap is pending; shared by all four tap areas, so taps on different areas
     * count as one pair.
     */
    private long lastTapTime = 0L;

    /**
     * Null extras add nothing; a missing msg_type reads as 0 and missing strings as null.
     */
    private void showTips(Bundle extras) {
        if(extras == null) return;
        String title = extras.getString("title");
        String subtitle = extras.getString("subtitle");
        int msgType = extras.getInt("msg_type");
        LinearLayout item = createTipView(msgType, title, subtitle);
        contentLayout.addView(item, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
    }

    // 双击在 500ms 内时解锁并打开消息页面
    private void handleContentTap(){
        // Example: taps at 1000 ms and 1400 ms are 400 ms apart, so the screen unlocks. Taps at
        // 1000 ms and 1700 ms only reset the state, and the next tap starts a new pair.
        if(lastTapTime == 0L)
        {
            lastTapTime = System.currentTimeMillis();
        }else{
            if(System.currentTimeMillis() - lastTapTime <= 500){
                dismissKeyguard();
                openMessageCenter();
                finish();
            }
            lastTapTime = 0L;
        }
    }
    
    private void openMessageCenter(){
        WebActivity.startMessageCenter(this);
    }

    /**
     * The request is made only when ViewUtils.isAtLeastAndroid8 holds; exceptions are printed and
     * swallowed, so the message center still opens.
     */
    private void dismissKeyguard(){
        try{
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            if(keyguardManager != null && ViewUtils.isAtLeastAndroid8())
            {
                keyguardManager.requestDismissKeyguard(this, new KeyguardManager.KeyguardDismissCallback(){
                    @Override
                    public void onDismissSucceeded() {
                        super.onDismissSucceeded();
                    }
                });
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private String getMsgTypeLabel(int msgType){
        return GetuiIntentService.getTypeLabel(this, msgType);
    }

    @Override
    protected void setupLocale() {
        super.setupLocale();
        // Runs in onCreate before setContentView; these flags let the window appear above the
        // keyguard, wake the screen and keep it on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    @Override
    protected void initViews() {
        // Clears any rows before adding the tip from the starting intent.
        contentLayout.removeAllViews();
        showTips(getIntent().getExtras());
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.lock_screen_close_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              finish();
            }
        });
        ImageView icon = (ImageView) findViewById(R.id.lock_screen_icon_id);
        TextView tvTitle = findViewById(R.id.lock_screen_title_id);
        setLockIcon(icon, tvTitle);
        contentLayout = findViewById(R.id.lock_screen_content_layout_id);
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleContentTap();
            }
        });
        findViewById(R.id.lock_screen_content_layout_sv_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleContentTap();
            }
        });
        findViewById(R.id.lock_screen_root_layout_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleContentTap();
            }
        });
        findViewById(R.id.lock_screen_enter_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleContentTap();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system wallpaper becomes the window background, so the tips appear over the user's
        // lock screen image.
        WallpaperManager manager = WallpaperManager.getInstance(this);
        Drawable wallpaperDrawable = manager.getDrawable();
        getWindow().setBackgroundDrawable(wallpaperDrawable);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_screen_tips;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Adds a row for the new intent while earlier tips remain, so several messages stack up.
        if(intent != null){
            Bundle bundle = intent.getExtras();
            showTips(bundle);
        }
    }

    public static void start(Context context, int msgType, String title, String subtitle){
        Bundle bundle = new Bundle();
        bundle.putInt("msg_type", msgType);
        bundle.putString("title", title);
        bundle.putString("subtitle", subtitle);
        Intent intent = new Intent(context, LockScreenTipsActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity, for example a push
        // service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void setLockIcon(ImageView iv, TextView tvAppName){
        // Always shows the round launcher icon; the title view is left unchanged.
        int icon = R.mipmap.ic_launcher_round;
        iv.setImageResource(icon);
    }

    private LinearLayout createTipView(int msgType, String title, String subtitle){
        LinearLayout item = new LinearLayout(this);
        item.setOrientation(LinearLayout.VERTICAL);
        int fontSize = 15;
        // Example: if 8 dp converts to 24 px, padding2 is 12 px and the subtitle's left padding is
        // 48 px, indenting it under the title.
        int padding = ViewUtils.dpToPx(this, 8f);
        int padding2 = padding / 2;

        TextView tvTitle = new TextView(this);
        // Title reads "● ", the label for msgType, a space and the title, kept to one line; the
        // subtitle shows at most two lines.
        tvTitle.setText("● "+getMsgTypeLabel(msgType)
                +" "+title);
        tvTitle.setTextColor(Color.DKGRAY);
        tvTitle.setTextSize(fontSize);
        tvTitle.setLines(1);
        tvTitle.setPadding(padding, padding2, padding, padding2);
        item.addView(tvTitle, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView tvSubTitle = new TextView(this);
        tvSubTitle.setText(subtitle);
        tvSubTitle.setTextColor(Color.GRAY);
        tvSubTitle.setTextSize(fontSize);
        tvSubTitle.setMaxLines(2);
        tvSubTitle.setPadding(padding * 2, padding2, padding, padding2);
        item.addView(tvSubTitle, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return item;
    }
}
