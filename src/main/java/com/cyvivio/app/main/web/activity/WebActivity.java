/*
 * A screen that hosts a bridge WebView through WebBridgeHelper and answers that helper as its
 * WebViewListener. Static starters put the URL, title, title-lock flag and start parameter into a
 * Bundle, and readArguments reads them back. initListeners builds the helper and the title bar.
 * initViews then loads the URL, or sends PDF URLs to PdfActivity, and registers a local
 * "login.success" receiver that pushes fresh user info to the page. Later input reaches the page
 * through the helper: EventBus events, activity and permission results, and the back key.
 * Callbacks from the helper drive the progress bar, the title, the right button and fullscreen
 * mode.
 */
package com.cyvivio.app.main.web.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.bus.event.WebBusEvent;
import app.util.AccountManager;
import app.util.AppUtil;
import app.util.BroadcastRegister;
import app.util2.JsonUtils;
import app.util2.PrintUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.search.activity.SearchActivity;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.main.web.bean.CommandBean;
import com.cyvivio.app.main.web.bean.JsUserInfoBean;
import com.cyvivio.app.main.web.bridge.WebBridgeHelper;
import com.cyvivio.app.main.web.callback.WebViewListener;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import dz.astock.shiji.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebActivity extends BaseActivity implements WebViewListener {
    /**
     * Built in initListeners; initViews, key, result and event handlers call it without a null
     * check, so they rely on that order.
     */
    protected WebBridgeHelper webController;

    private ProgressBar progressBar;
    protected View titleLayout;
    private TextView titleView;
    private TextView rightButton;
    private String url;
    private String pageTitle;

    private BroadcastRegister mRegister;
    /**
     * Command run by the right title button; it is kept only when setRightButton gets a non-empty
     * name.
     */
    private CommandBean rightCommand;

    /**
     * When true, titles reported by the page never replace the title given at start.
     */
    private boolean openReceivedTitle = false;
    private boolean mFirst = true;

    public static void startWebPageWithTitleRes(Context context, String url, int id) {
        startWebPageWithTitleResAndType(context, "", url, id, false, WebActivity.class);
    }

    public static void startMessageCenter(Context context) {
        startWebPageWithTitleRes(context, AccountManager.getH5Server(context) + "/message-center.html", R.string.news_home_center_title);
    }

    public static void startMessageCenterFromHome(Context context) {
        startWebPageWithTitleRes(context, AccountManager.getH5Server(context) + "/message-center.html", R.string.news_home_center_title);
    }

    /**
     * Builds an AnimatorSet that grows X scale, Y scale and alpha from 0 to 1 together; no target
     * is set here.
     */
    public static Animator applyStatusBarStyle() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(null, "ScaleX", 0, 1),
                ObjectAnimator.ofFloat(null, "ScaleY", 0, 1),
                ObjectAnimator.ofFloat(null, "Alpha", 0, 1)
        );
        return animatorSet;
    }

    /**
     * The reverse set: scale and alpha from 1 to 0 together, again with no target.
     */
    public static Animator registerFinishReceiver(){
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(null, "ScaleX", 1, 0),
                ObjectAnimator.ofFloat(null, "ScaleY", 1, 0),
                ObjectAnimator.ofFloat(null, "Alpha", 1, 0));
        return animatorSet;
    }

    @Override
    protected void initViews() {
        // A PDF URL is handed to PdfActivity and this screen closes without loading anything.
        if(PdfActivity.Companion.isPdfUrl(url)){
            PdfActivity.Companion.start(activity, url, pageTitle, 0);
            finish();
        } else {
            loadUrl(url);
        }

        //注册登录广播
        mRegister = BroadcastRegister.createAndRegisterLocal(this,
            (context, intent) -> {
                // Reads user info again at broadcast time, so the page gets the state after the
                // login.
                JsUserInfoBean bean = webController.getUserInfo();
                webController.postJsMessage("updateUserInfo", bean);
                PrintUtils.debugLogger.i("WebActivity", "行情登录成功>>" + JsonUtils.toJson(bean));
            }, new String[]{"login.success"});
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.web_root_layout_id);
        BridgeWebView webView = findViewById(R.id.wb);
        progressBar = findViewById(R.id.web_view_progress_bar_id);

        webController = new WebBridgeHelper(this, webView, this);

        bindBackButton();
        titleLayout = findViewById(R.id.web_title_layout_id);
        titleView = findViewById(R.id.tv_center_title);
        rightButton = findViewById(R.id.btn_right);
        titleView.setText(pageTitle);

        // The command's content picks the action: "eventMenu" posts the JS message named by its
        // "event" parameter, "urlMenu" opens its "url" parameter, and "nativeMnu" only logs.
        rightButton.setOnClickListener(v -> {
            if (rightCommand != null) {
                if (TextUtils.equals("eventMenu", rightCommand.getContent())) {
                    webController.postJsMessage(rightCommand.getParamsElement("event"), null);
                } else if (TextUtils.equals("urlMenu", rightCommand.getContent())) {
                    AppUtil.openUrl(activity, rightCommand.getParamsElement("url"));
                } else if (TextUtils.equals("nativeMnu", rightCommand.getContent())) {
                    PrintUtils.debugLogger.d("WebActivity", "本地命令需要特殊接入，不能用模板。");
                }
            }
        });
    }

    @Override
    public boolean onLoginCallback(String msg) {
        // Passes 103 and the message to AppUtil.dialPhone, then reloads the starting URL; always
        // reports the callback as handled.
        AppUtil.dialPhone(this, 103, msg);
        webController.loadUrl(url);
        return true;
    }

    @Override
    public void refreshWebView() {
        // The null check covers a call before initListeners has built the helper.
        if (webController != null) {
            webController.exitCustomView(this);
        }
    }

    @Override
    protected void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        // Without arguments, url and pageTitle stay null.
        if (bundle == null) return;
        url = bundle.getString("notify.url");
        pageTitle = bundle.getString("notify.title");
        bundle.getString("type");
        openReceivedTitle = bundle.getBoolean("notify.open_received_title");
        // The notification id comes from the intent extras, not the bundle; -1 is passed when it
        // is absent.
        ViewUtils.deleteNotificationChannel(this, getIntent().getIntExtra("notify.id", -1));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered in initViews, including the PDF path, so it is present here
        // after a normal start.
        mRegister.unregisterLocalReceiver();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is always consumed; the helper handles it first, and the activity closes
        // only when the helper returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!webController.onBackKey(this, keyCode, event)) {
                finish();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WebBusEvent event) {
        // what 0 forwards its object, which must be a JSONObject or the cast throws. what 1 only
        // logs its object and sends an empty JSONObject. Other values are ignored.
        if (event.getWhat() == 0) {
            JSONObject obj = (JSONObject) event.getObj();
            PrintUtils.debugLogger.d("WebActivity", "receive modifyCondition()>>" + obj);
            webController.callJs("modifyCondition", obj);
        } else if (event.getWhat() == 1) {
            PrintUtils.debugLogger.d("WebActivity", "appSaveStrategy()>>" + event.getObj());
            webController.callJs("appSaveStrategy", new JSONObject());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        webController.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the page titled with this literal reloads its URL on every resume.
        if ("消息中心".equals(pageTitle)) {
            loadUrl(url);
        }
    }

    protected void loadUrl(String url) {
        webController.loadUrl(url);
    }

    public static void startWebPage(Context context, String url, String title) {
        startWebPageWithOptions(context, "", url, title, false, false, WebActivity.class);
    }

    public static void startWebPageRequiringLogin(Context context, String url, String title, boolean openReceivedTitle) {
        startWebPageWithOptions(context, "", url, title, false, openReceivedTitle, WebActivity.class);
    }

    /**
     * An id of -1 means an empty title. If looking up the resource throws, the news center title
     * string is used instead.
     */
    public static void startWebPageWithTitleResAndType(Context context, String startParam, String url, int id, boolean checkLogin, Class<?> cls) {
        try {
            startWebPageOfClass(context, startParam, url, id == -1 ? "" : ViewUtils.getString(context, id), checkLogin, cls);
        } catch (Exception e) {
            startWebPageOfClass(context, startParam, url, ViewUtils.getString(context, R.string.news_home_center_title), checkLogin, cls);
        }
    }

    public static void startWebPageOfClass(Context context, String startParam, String url, String title, boolean checkLogin, Class<?> cls) {

        startWebPageWithOptions(context, startParam, url, title, checkLogin, false, cls);
    }

    public static void startWebPageWithOptions(Context context, String startParam, String url, String title, boolean checkLogin, boolean openReceivedTitle, Class<?> cls) {
        // A required login that is missing opens the login screen, and this page is not started.
        if (checkLogin && !AccountManager.isLoggedIn(context)) {
            LoginActivity.startLoginActivity(context);
            return;
        }
        // cls chooses the screen class, e.g. LiveClassWebActivity; every such class reads the same
        // four keys.
        Intent intent = new Intent(context, cls);
        Bundle bundle = new Bundle();
        bundle.putString("notify.url", url);
        bundle.putString("notify.title", title);
        bundle.putBoolean("notify.open_received_title", openReceivedTitle);
        bundle.putString("type", startParam);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void setFullscreen(boolean isFull) {
        // Fullscreen hides the title bar, sets the window fullscreen flag and forces landscape;
        // leaving it undoes all three and forces portrait.
        if (isFull) { //全屏模式
            titleLayout.setVisibility(View.GONE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else { //普通模式
            titleLayout.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static void startHelpCenter(Context context) {
        startWebPageWithTitleRes(context, AccountManager.getH5Server(context) + "/help-center.html", R.string.help_center_title);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Empty titles are ignored, so a page without a title keeps the current text.
        if (!TextUtils.isEmpty(title) && !openReceivedTitle) {
            titleView.setText(title);
        }
    }

    @Override
    public void setRightButton(String name, CommandBean bean) {
        // The text is always replaced. An empty name leaves the previous command in place.
        rightButton.setText(name);
        if (!TextUtils.isEmpty(name)) {
            rightCommand = bean;
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // At 100 the bar hides; any other value shows it with that progress.
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
            if (mFirst) {
                mFirst = false;
            }
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (webController != null) {
            webController.enterFullscreen(this, view, callback);
        }
    }

    /**
     * Black container whose onTouchEvent always returns true, so touches that reach it are taken
     * and not passed on by it.
     */
    public static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        try {
            String url = request.getUrl().toString();
            PrintUtils.debugLogger.d("WebActivity", "url>>" + url);
            // PDF links open a new WebActivity, whose initViews passes them to PdfActivity;
            // returning true keeps this WebView from loading them.
            if(PdfActivity.Companion.isPdfUrl(url)){
                startWebPage(this, url, "");
                return true;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean handleJsCommand(int type, CommandBean bean, CallBackFunction jsCallback) {
        // Only type 1 "openSearchPage" is handled; everything else returns false for the caller to
        // handle.
        if (type == 1 && "openSearchPage".equals(bean.getContent())) {
            try {
                ArrayList<SimpleStock> scopes = new ArrayList<>();
                String marketP = bean.getParamsElement("marketScope");

                // Expects a JSON array of objects with "marketid", e.g.
                // [{"marketid":1},{"marketid":2}] gives two scopes with ids 1 and 2.
                JSONArray marketArray = new JSONArray(marketP);
                for (int i=0; i<marketArray.length(); ++i) {
                    JSONObject object = marketArray.optJSONObject(i);
                    scopes.add(new SimpleStock(object.optInt("marketid"), ""));
                }
                SearchActivity.startFromInvestNote(this, scopes);
            } catch (Exception e) {
                e.printStackTrace();
                // Bad or missing "marketScope" still opens the search page, with null scopes.
                SearchActivity.startFromInvestNote(this, (ArrayList<SimpleStock>) null);
            }
            return true;
        }
        return false;
    }
}
