package com.cyvivio.app.main.user.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.util.UiUtil;
import app.util2.ViewUtils;

import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.base.AppConfig;
import com.cyvivio.app.main.userset.activity.ProtocolActivity;
import com.cyvivio.app.main.userset.activity.StateWithoutResActivity;
import com.cyvivio.app.main.web.activity.WebActivity;

import dz.astock.shiji.R;

/**
 * 关于我们
 */
public class AboutUsActivity extends AppBaseActivity {


    public static void start(Context context) {
        Intent intent = new Intent(context, AboutUsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int registerFinishReceiver() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initContent() {
        setTitle(R.string.about_us);
    }

    private void openStateWithoutRes() {
        StateWithoutResActivity.start(this);
    }

    private void openPrivacyPolicy() {
        String title = ViewUtils.getString(this, R.string.privacy_protocol);
        // The page URL goes through AppConfig.resolvePageUrl before it is opened, and the page
        // title comes from the privacy_protocol string.
        WebActivity.startWebPageRequiringLogin(activity, AppConfig.resolvePageUrl("http://svr01.company.example/app/privacy-policy/index.html"), title, true);
    }

    private void openServiceProtocol() {
        ProtocolActivity.start(this, getString(R.string.about_us_service), true, 3);
    }

    @Override
    protected void refreshStatusBar() {
        super.refreshStatusBar();
        // Only one branch applies: 90 and 270 use the theme colors app_bg_start and app_bg_end,
        // while 0 and 180 use the left and right drawables. If none matches, the layout's own
        // background stays.
        View root = applyStatusBarStyle();
        View containerView = root.findViewById(R.id.root_about_us_layout_id);
        if (AppConfig.isRotated90()) {
            containerView.setBackgroundColor(UiUtil.getThemeAttrColor(this, R.attr.app_bg_start));
        } else if (AppConfig.isRotated270()) {
            containerView.setBackgroundColor(UiUtil.getThemeAttrColor(this, R.attr.app_bg_end));
        } else if (AppConfig.isRotated0()) {
            containerView.setBackgroundResource(R.drawable.bg_user_from_left);
        } else if (AppConfig.isRotated180()) {
            containerView.setBackgroundResource(R.drawable.bg_user_from_right);
        }
    }

    @Override
    protected void applyTitleBackground(View containerView) {
        // The rows line1, line2 and line3 open the statement page, the service protocol and the
        // privacy policy, in that order.
        containerView.findViewById(R.id.line1).setOnClickListener((View view) ->
                openStateWithoutRes()
        );
        containerView.findViewById(R.id.line2).setOnClickListener((View view) ->
                openServiceProtocol()
        );
        containerView.findViewById(R.id.line3).setOnClickListener((View view) ->
                openPrivacyPolicy()
        );
        TextView copyRightTextView = containerView.findViewById(R.id.copyright_id);
        copyRightTextView.setVisibility(View.GONE);
    }
}
