/*
 * Shows one A-share news article. start packs an id, symbols and a key into the intent,
 * registerFinishReceiver reads them back, and applyStatusBarStyle hands them to the presenter set
 * in initViews. The presenter answers through onAStockContent, which fills title, time and source
 * and passes the body to showContent, which wraps it in theme colors and loads it into the
 * WebView. Font size is kept in fontSizeLevel: it is read from ThemeUtil at start, changed from
 * the popup, saved back and turned into a WebView text zoom by applyTextZoom. Presenter failures
 * end up as toasts.
 */
package com.cyvivio.app.main.info.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ThemeUtil;
import app.util.UiUtil;
import app.util2.ToastUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.info.news.contract.AStockInfoContentPresenter;
import com.cyvivio.app.info.news.contract.AStockInfoContentView;
import com.cyvivio.app.stockinfo.presenter.StockInfoContentPresenter;
import com.cyvivio.app.main.info.bean.AStockInfoContentBean;
import com.cyvivio.app.widget.dialog.DialogUtils;

import dz.astock.shiji.R;

import java.util.Locale;

/*
A股资讯详情页面
 */
public class AStockInfoContentActivity extends BaseActivity implements AStockInfoContentView {
    private TextView titleView, sourceView, timeView;
    private WebView contentWebView;
    private ImageView fontSizeButton;
    private int fontSizeLevel;
    private View backButton;
    /**
     * Copied from the intent extras "id", "symbols" and "key"; they stay null until
     * registerFinishReceiver runs and are sent unchanged to loadInfoContent.
     */
    private String infoId, symbols, infoKey;
    private AStockInfoContentPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stock_info_content;
    }

    /**
     * Reads the launch extras under the same keys that start writes; renaming a key on one side
     * only leaves the matching field null.
     */
    private void registerFinishReceiver(){
        Intent intent = getIntent();
        infoId = intent.getStringExtra("id");
        symbols = intent.getStringExtra("symbols");
        infoKey = intent.getStringExtra("key");
    }

    private void applyLanguage(){
        fontSizeLevel = ThemeUtil.getFontSize(this);
    }

    private void bindClickListeners(){
        fontSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The popup opens at the current level and reports a new one through
                // FontSizeListener.
                DialogUtils.showFontSizePopup(AStockInfoContentActivity.this  , fontSizeButton,
                        fontSizeLevel, new DialogUtils.FontSizeListener() {
                            @Override public void onFontSizeChanged(int newLevel) {
                                fontSizeLevel = newLevel;
                                // Saving the level means the other article screens that read
                                // ThemeUtil.getFontSize open at the same size.
                                ThemeUtil.setFontSize(AStockInfoContentActivity.this, fontSizeLevel);
                                applyTextZoom();
                            }
                        });
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
    }

    private void applyTextZoom(){
        // Each step adds 25 percent to a base of 50: level 0 gives 50%, level 2 gives 100%
        // (unscaled) and level 4 gives 150%.
        int percent = 50 + fontSizeLevel * 25;
        contentWebView.getSettings().setTextZoom(percent);
    }

    private void showContent(String htmlContent){
        // Zoom is set before loading, so the page renders at the saved size.
        applyTextZoom();

        // Null or empty content becomes an empty body, so null is never passed into the style
        // wrapper.
        String sContent = TextUtils.isEmpty(htmlContent) ? "" : htmlContent;

        int bgColor = UiUtil.getThemeAttrColor(this, R.attr.market_stock_detail_info_hk_news_d_bg);
        int contentColor = UiUtil.getThemeAttrColor(this, R.attr.market_stock_detail_info_hk_news_d_content);
        int divideColor = UiUtil.getThemeAttrColor(this, R.attr.market_stock_detail_info_hk_news_d_divide);
        // The wrapper applies the current theme's background, text and divider colors to the
        // article.
        sContent = ViewUtils.wrapHtmlWithStyle(sContent,bgColor, contentColor, divideColor);

        contentWebView.getSettings().setDefaultTextEncodingName("utf-8");
        contentWebView.loadDataWithBaseURL(null, sContent, "text/html",
                "utf-8", null);
    }

    @Override protected void initViews() {
        applyLanguage();

        // The presenter must be set before applyStatusBarStyle, which calls it straight away.
        setPresenter( new StockInfoContentPresenter(this));
        applyStatusBarStyle();
    }

    @Override protected void initListeners() {
        registerFinishReceiver();

        titleView = (TextView) findViewById(R.id.tv_title);
        timeView = (TextView) findViewById(R.id.tv_time);
        contentWebView = (WebView) findViewById(R.id.wb_content);
        sourceView = (TextView) findViewById(R.id.tv_source);
        fontSizeButton = (ImageView) findViewById(R.id.iv_font_size);
        backButton = findViewById(R.id.btn_back);
        // Region code 0 selects Simplified Chinese; any other value selects Traditional Chinese.
        Locale locale = ThemeUtil.getRegionCodeDefault(this) == 0 ? Locale.SIMPLIFIED_CHINESE : Locale.TRADITIONAL_CHINESE;
        ViewUtils.setLocale(this, locale);

        TextView infoRiskView = (TextView) findViewById(R.id.tv_info_risk);
        // Every literal "company" in the risk hint is replaced with the full company name string.
        infoRiskView.setText(getString(R.string.news_risk_hint).replace("company",getString(R.string.cyvivio_company_full_name)));
        setCenterTitle(R.string.info_content_center_title);
        bindClickListeners();
    }

    public void applyStatusBarStyle() {
        // Uses the ids read by registerFinishReceiver, so those fields must already be filled when
        // this is called.
        presenter.loadInfoContent(infoKey, infoId, symbols);
    }

    @Override public void onLoadError(final String errorInfo) {
        // The presenter may call back from another thread, so the toast is posted to the UI
        // thread; if the activity field is null, the application context is used instead.
        runOnUiThread(new Runnable() { @Override public void run() { ToastUtils.showIfNotEmpty(activity == null ? UiUtil.getApp() : activity, errorInfo);
        } });
    }

    /**
     * Request failures get the same handling as onLoadError.
     */
    @Override public void onRequestFailed(final String errorInfo) {
        runOnUiThread(new Runnable() { @Override public void run() { ToastUtils.showIfNotEmpty(
                activity == null ? UiUtil.getApp() : activity, errorInfo);
        } });
    }

    @Override public void setPresenter(AStockInfoContentPresenter presenter) {
        this.presenter = presenter;
    }

    @Override public void onAStockContent(final AStockInfoContentBean stockInfoModel) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                // The title is parsed as HTML, so tags and entities in it render as formatting
                // rather than as literal text.
                titleView.setText(Html.fromHtml(stockInfoModel.getTitle()));
                // An empty publication date falls back to getDate.
                timeView.setText(TextUtils.isEmpty(stockInfoModel.getPubl_date())?stockInfoModel.getDate():stockInfoModel.getPubl_date());
                sourceView.setText(stockInfoModel.getMedia());
                // Only a null content falls back to the conclusion; an empty content string is
                // shown as an empty page.
                showContent(stockInfoModel.getContent() == null ? stockInfoModel.getConclusion() : stockInfoModel.getContent());
            }
        });
    }

    /**
     * Writes the three extras that registerFinishReceiver reads.
     */
    public static void start(Context context, String id, String symbols, String infoKey) {
        Intent intent = new Intent(context, AStockInfoContentActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("symbols", symbols);
        intent.putExtra("key", infoKey);
        context.startActivity(intent);
    }
}
