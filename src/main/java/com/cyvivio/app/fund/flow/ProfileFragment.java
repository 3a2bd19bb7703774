/*
 * Loads key/value profile rows for one stock and lists them in a vertical layout. setArguments
 * stores the code with ".HK" appended. loadProfile sends that code with the current language tag
 * to ProfileFetcher, and this fragment receives the result as its listener. Loads start from
 * initViews, from becoming visible, and from a tap on an empty layout, so one screen may request
 * several times. Each callback posts to the main handler and clears the layout before adding rows
 * or the empty view, so repeated results replace earlier content rather than stack on it.
 */
package com.cyvivio.app.fund.flow;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ThemeUtil;
import app.util.UiUtil;
import app.callback.ListResultListener;

import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.info.network.ProfileFetcher;
import com.cyvivio.app.main.info.bean.ProfileBean;

import dz.astock.shiji.R;

import java.util.List;

/**
 * 资料
 */
public class ProfileFragment extends BaseFragment implements ListResultListener<ProfileBean> {

    private LinearLayout container;
    private TextView emptyView;
    /**
     * Reused across onCreateView calls and detached from any old parent before it is returned.
     */
    private View cachedRootView;

    private String stockCode;

    /**
     * Inflates one row into container. Blank content shows "-", other content is parsed as HTML,
     * and all colours come from theme attributes.
     */
    private void addProfileRow(String title, String content) {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.item_profile, container,false);
        TextView tvTitle = contentView.findViewById(R.id.tv_title);
        TextView tvContent = contentView.findViewById(R.id.tv_content);
        View divider = contentView.findViewById(R.id.divide_id);

        tvTitle.setText(title);
        tvContent.setText(TextUtils.isEmpty(content) ? "-" : Html.fromHtml(content));

        tvTitle.setTextColor(UiUtil.getThemeAttrColor(getContext(),R.attr.market_stock_detail_info_hk_p_title));
        tvContent.setTextColor(UiUtil.getThemeAttrColor(getContext(),R.attr.market_stock_detail_info_hk_p_value));
        divider.setBackgroundColor(UiUtil.getThemeAttrColor(getContext(),R.attr.market_stock_detail_info_hk_p_divide));

        container.addView(contentView);
    }

    /**
     * Built once in bindViews and reused for both error and failure, with only its text changed.
     */
    private TextView createEmptyView() {
        TextView textView = new TextView(getContext());
        textView.setTextColor(UiUtil.getThemeAttrColor(getContext(),R.attr.quote_list_loading));
        textView.setTextSize(18);
        textView.setGravity(Gravity.CENTER);
        textView.setText(R.string.no_data);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, UiUtil.pxToDp(150));
        textView.setLayoutParams(params);
        return textView;
    }

    private String getLocale() {
        return ThemeUtil.getSimplifiedLanguageTag(getContext());
    }

    /**
     * Creates a new fetcher on every call; the last response to be posted decides what the layout
     * shows.
     */
    private void loadProfile() {
        ProfileFetcher fetcher = new ProfileFetcher();
        fetcher.fetchProfile(stockCode, getLocale(), ProfileFragment.this);
    }

    public static ProfileFragment newInstance(String code) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews() {
        loadProfile();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cachedRootView != null) {
            ViewGroup parent = (ViewGroup) cachedRootView.getParent();
            if (parent != null) {
                parent.removeView(cachedRootView);
            }
        } else {
            cachedRootView = super.onCreateView(inflater,container,savedInstanceState);
        }
        return cachedRootView;
    }

    @Override
    protected void bindViews(View rootView) {
        container = rootView.findViewById(R.id.layout);
        container.setOnClickListener(v -> {
            // The layout has no children only before any response, or after an empty list. Once
            // rows or the empty view are shown, taps do nothing.
            if (container.getChildCount() == 0) {
                loadProfile();
            }
        });
        emptyView = createEmptyView();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            // When the fragment is not yet resumed, the load runs on the handler after 500 ms
            // instead of running now.
            if (isResumed) {
                loadProfile();
            } else {
                getHandler().postDelayed(this::loadProfile, 500);
            }
        }
    }

    @Override
    public void setArguments(Bundle savedInstanceState) {
        super.setArguments(savedInstanceState);
        Bundle bundle = savedInstanceState;
        if (bundle != null) {
            stockCode = bundle.getString("code");
            // Example: the code "00700" is stored as "00700.HK".
            stockCode = stockCode + ".HK";//港股
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        getHandler().post(()->{
            emptyView.setText(R.string.loading_fail_in_child);
            // Removing all views first also detaches emptyView if it is already shown; it must
            // have no parent before it is added again.
            container.removeAllViews();
            container.addView(emptyView);
        });
    }

    @Override
    public void onList(List<ProfileBean> datas, int what, String message) {
        getHandler().post(()->{
            // An empty datas list leaves the layout empty, so a later tap will load again.
            container.removeAllViews();
            for (ProfileBean bean : datas) {
                addProfileRow(bean.key, bean.value);
            }
        });
    }

    @Override
    public void onFailure(String result) {
        getHandler().post(()->{
            emptyView.setText(R.string.no_data);
            container.removeAllViews();
            container.addView(emptyView);
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_profile;
    }
}
