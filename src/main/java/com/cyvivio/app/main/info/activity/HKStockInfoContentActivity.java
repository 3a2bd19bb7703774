/*
 * Shows one Hong Kong stock news article by numeric id, using the same layout as the A-share
 * detail screen. start puts the id under "newid", and initViews reads it, loads the saved font
 * level, creates the presenter and calls loadNewsContent. The result arrives in onHKStockContent,
 * which stores the bean in infoBean and posts showInfo to the UI thread. showInfo draws the title,
 * source, time, optional view count and the themed HTML body. The font popup changes the text
 * zoom, saves it and reapplies it to the WebView.
 */
package com.cyvivio.app.main.info.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ThemeUtil;
import app.util2.ViewUtils;

import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.info.news.contract.HKStockInfoContentPresenter;
import com.cyvivio.app.info.news.contract.HKStockInfoContentView;
import com.cyvivio.app.stockinfo.presenter.HkStockInfoContentPresenter;
import com.cyvivio.app.main.info.bean.HKStockInfoContentBean;
import com.cyvivio.app.widget.dialog.DialogUtils;

import dz.astock.shiji.R;

import java.util.Locale;

/*
港股资讯详情页面
 */
public class HKStockInfoContentActivity extends BaseActivity implements HKStockInfoContentView {
    private TextView titleView, sourceView, timeView, viewCountView;
    private WebView contentWebView;
    private ImageView fontSizeButton;
    private int fontSizeLevel;
    private HKStockInfoContentPresenter presenter;
    /**
     * Holds the last result from onHKStockContent; showInfo reads its fields rather than taking a
     * parameter.
     */
    private HKStockInfoContentBean infoBean;
    private int newId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stock_info_content;
    }

    private void applyStatusBarStyle() {
        Intent intent = getIntent();
        if (intent != null) {
            // The key is lowercase "newid", unlike the "newId" used by HKInfoContentActivity; the
            // value is 0 if missing.
            newId = intent.getIntExtra("newid",0);
        }
    }

    private void registerFinishReceiver() {
        fontSizeLevel = ThemeUtil.getFontSize(this);
    }

    private void applyLanguage() {
        fontSizeButton.setOnClickListener(view -> DialogUtils.showFontSizePopup(HKStockInfoContentActivity.this  , fontSizeButton,
                        fontSizeLevel, newLevel -> {
                            fontSizeLevel = newLevel;
                            ThemeUtil.setFontSize(HKStockInfoContentActivity.this, fontSizeLevel);
                            applyTextZoom();
                        }));
    }

    private void applyTextZoom() {
        // Level 0 gives 50%, each step adds 25%, and level 2 is 100%.
        int percent = 50 + fontSizeLevel * 25;
        contentWebView.getSettings().setTextZoom(percent);
    }

    private void showInfo() {
        titleView.setText(infoBean.getData().getNewTitle());
        sourceView.setText(infoBean.getData().getSourceName());
        timeView.setText(infoBean.getData().getCreateTime());
        int viewCount = infoBean.getData().getViewCount();
        // A count of -1 means there is none; the view is only made visible for other values and
        // otherwise keeps its layout visibility.
        if (viewCount != -1) {
            viewCountView.setVisibility(View.VISIBLE);
            // The count is converted to a string and substituted into the info_view_count pattern.
            viewCountView.setText(String.format(getString(R.string.info_view_count), String.valueOf(viewCount)));
        }

        int bgColor = ViewUtils.getThemeColor(this,R.attr.market_stock_detail_info_hk_news_d_bg);
        int contentColor = ViewUtils.getThemeColor(this,R.attr.market_stock_detail_info_hk_news_d_content);
        int divideColor = ViewUtils.getThemeColor(this,R.attr.market_stock_detail_info_hk_news_d_divide);

        String content = ViewUtils.wrapHtmlWithStyle(infoBean.getData().getNewContent(),bgColor, contentColor, divideColor);
        // Zoom is applied before the body is loaded.
        applyTextZoom();

        contentWebView.loadDataWithBaseURL(null, content, "text/html",
                "utf-8", null);
    }

    @Override
    protected void initViews() {
        applyStatusBarStyle();
        registerFinishReceiver();

        setPresenter( new HkStockInfoContentPresenter(this));
        // Needs newId from applyStatusBarStyle, which runs first in this method.
        presenter.loadNewsContent(newId);
    }

    @Override
    protected void initListeners() {
        titleView = (TextView) findViewById(R.id.tv_title);
        sourceView = (TextView) findViewById(R.id.tv_source);
        timeView = (TextView) findViewById(R.id.tv_time);
        viewCountView = (TextView) findViewById(R.id.tv_view_count);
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

    @Override public void setPresenter(HKStockInfoContentPresenter presenter) {
        this.presenter = presenter;
    }

    @Override public void onHKStockContent(HKStockInfoContentBean stockInfoContentBean) {
        // The bean is stored before posting, because showInfo reads the field rather than the
        // argument.
        this.infoBean = stockInfoContentBean;
        runOnUiThread(new Runnable() {
            @Override public void run() {
                showInfo();
            }
        });
    }

    public static void start(Context context, int id) {
        Intent intent = new Intent(context, HKStockInfoContentActivity.class);
        intent.putExtra("newid",id);
        context.startActivity(intent);
    }
}
