/*
 * Shows one Hong Kong news article fetched by id, and routes list items either to it or to a PDF
 * or web page. startWithClass picks the target: items with a URL go to PdfActivity or WebActivity,
 * and the others start the given activity class with "newId" and "newId2" extras. On create,
 * applyStatusBarStyle reads those extras, registerFinishReceiver loads the saved font level, and
 * fetchDetail asks InfoNetworkApi for the detail. showDetail draws the first returned item on the
 * UI thread. initListeners binds the views that showDetail and applyTextZoom write to, and
 * applyLanguage wires the font popup.
 */
package com.cyvivio.app.main.info.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ThemeUtil;
import app.callback.ListResultListener;
import app.callback.SimpleListener;
import app.util2.PrintUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.info.network.InfoNetworkApi;
import com.cyvivio.app.main.info.bean.InfoTabItemBean;
import com.cyvivio.app.main.info.bean.InfoTabItemContentBean;
import com.cyvivio.app.main.web.activity.PdfActivity;
import com.cyvivio.app.main.web.activity.WebActivity;
import com.cyvivio.app.widget.dialog.DialogUtils;

import dz.astock.shiji.R;

import java.util.List;
import java.util.Locale;

public class HKInfoContentActivity extends BaseActivity {
    private int newsId;
    protected String newsStrId;
    private TextView titleView, sourceView, timeView;
    private WebView contentWebView;
    private ImageView fontSizeButton;
    private int fontSizeLevel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hk_info_content;
    }

    private void applyStatusBarStyle() {
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 0 when the intent lacks "newId".
            newsId = intent.getIntExtra("newId",0);
            newsStrId = intent.getStringExtra("newId2");
        }
    }

    private void registerFinishReceiver(){
        fontSizeLevel = ThemeUtil.getFontSize(this);
    }

    private void applyLanguage(){
        // The popup starts at the current level; a new choice is saved through ThemeUtil and
        // applied at once through applyTextZoom.
        fontSizeButton.setOnClickListener(view -> DialogUtils.showFontSizePopup(HKInfoContentActivity.this  , fontSizeButton,
                fontSizeLevel, newLevel -> {
                    fontSizeLevel = newLevel;
                    ThemeUtil.setFontSize(HKInfoContentActivity.this, fontSizeLevel);
                    applyTextZoom();
                }));
    }

    private void applyTextZoom(){
        // 50% plus 25% per level: level 1 gives 75%, level 2 gives 100%.
        int percent = 50 + fontSizeLevel * 25;
        contentWebView.getSettings().setTextZoom(percent);
    }

    @Override
    protected void initViews() {
        applyStatusBarStyle();
        registerFinishReceiver();


        fetchDetail(newsId, newsStrId, new SimpleListener<InfoTabItemContentBean>() {
            @Override
            public void onList(List<InfoTabItemContentBean> data, int total, String requestId) {
                // A null or empty result leaves the page unfilled and shows nothing to the user.
                if (data == null || data.isEmpty()) {
                    return;
                }
                // Only the first item is used. The callback may come from another thread, so
                // drawing is posted to the UI thread.
                runOnUiThread(() -> showDetail(data.get(0)));
            }

            @Override
            public void onError(int errorCode, String message) {
                // Errors are shown as a toast of the returned message; errorCode is not used here.
                runOnUiThread(() -> showToastText(message));
            }
        });
    }

    @Override
    protected void initListeners() {
        titleView = (TextView) findViewById(R.id.tv_title);
        sourceView = (TextView) findViewById(R.id.tv_source);
        timeView = (TextView) findViewById(R.id.tv_time);
        contentWebView = (WebView) findViewById(R.id.wb_content);
        fontSizeButton = (ImageView) findViewById(R.id.iv_font_size);

        TextView infoRiskView = (TextView) findViewById(R.id.tv_info_risk);
        Locale locale = ThemeUtil.getRegionCodeDefault(this) == 0 ? Locale.SIMPLIFIED_CHINESE : Locale.TRADITIONAL_CHINESE;
        ViewUtils.setLocale(this, locale);
        infoRiskView.setText(ViewUtils.getString(this,R.string.news_risk_hint).replace("company", ViewUtils.getString(this,R.string.cyvivio_company_full_name)));
        bindBackButton();
        setCenterTitle(R.string.info_content_center_title);
        applyLanguage();
    }

    protected void fetchDetail(int newsId, String newsStrId, ListResultListener<InfoTabItemContentBean> listener) {
        InfoNetworkApi api = new InfoNetworkApi();
        // Only newsId is sent to getInfoTabItemDetail here; newsStrId is not passed on.
        api.getInfoTabItemDetail(newsId, listener);
    }

    private void showDetail(InfoTabItemContentBean bean) {
        PrintUtils.Debug.log("老师文章显示数据处理:" + bean.time +",content:" + bean.content + ",img:" + bean.img );

        titleView.setText(bean.title);
        sourceView.setText(bean.source);
        timeView.setText(bean.time);

        int bgColor = ViewUtils.getThemeColor(this,R.attr.market_stock_detail_info_hk_news_d_bg);
        int contentColor = ViewUtils.getThemeColor(this,R.attr.market_stock_detail_info_hk_news_d_content);
        int divideColor = ViewUtils.getThemeColor(this,R.attr.market_stock_detail_info_hk_news_d_divide);
        // Wraps the body with the theme's background, text and divider colors.
        String contentHtml = ViewUtils.wrapHtmlWithStyle(bean.content,bgColor, contentColor, divideColor);
        applyTextZoom();
        PrintUtils.Debug.log("WebView内容：" + contentHtml);
        // The style is inserted after every "<img", which makes images block-level and no wider
        // than the page, so large pictures scale down instead of overflowing sideways.
        contentWebView.loadDataWithBaseURL(null, contentHtml.replace("<img", "<img style=\"display: block;max-width:100%;\""), "text/html",
                "utf-8", null);
    }

    public static void start(Context context, InfoTabItemBean infoTabItemBean) {
        startWithClass(context,infoTabItemBean,HKInfoContentActivity.class);
    }

    public static void startWithClass(Context context, InfoTabItemBean infoTabItemBean, Class<?> activityClass) {
        // A non-empty url means the item links out instead of carrying content to fetch by id.
        if(!TextUtils.isEmpty(infoTabItemBean.url))
        { //外链
            // URLs that PdfActivity recognises as PDFs open in its viewer; any other URL opens in
            // WebActivity with the item title.
            if(PdfActivity.Companion.isPdfUrl(infoTabItemBean.url))
            {
                PdfActivity.Companion.start(context, infoTabItemBean.url, infoTabItemBean.title, 0);
            } else {
                WebActivity.startWebPage(context, infoTabItemBean.url,infoTabItemBean.title);
            }
        } else {
            Intent intent = new Intent(context, activityClass);
            // The id is narrowed to int to match getIntExtra("newId") on the reading side.
            intent.putExtra("newId", (int)infoTabItemBean.id);
            intent.putExtra("newId2", infoTabItemBean.strId);
            // NEW_TASK lets the start succeed when context is not an Activity, such as the
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
