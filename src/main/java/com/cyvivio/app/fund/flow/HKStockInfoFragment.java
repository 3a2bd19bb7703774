/*
 * Fetches the news categories for one stock and shows them as radio-button tabs tied to a pager,
 * with one list page per category. A load starts from initViews, onShown or onRefresh through
 * initActivity, whose callbacks post the resolved names to the main handler. applyTitles then
 * builds the tabs, the pages and the adapter, in that order. Tabs and pages stay in step through
 * view ids of 1000 plus the page index, and the requesting flag keeps a pending request from being
 * duplicated on show. When no titles arrive, nothing is built, and a later show or refresh asks
 * again.
 */
package com.cyvivio.app.fund.flow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.util.AccountManager;
import app.util.AppUtil;
import app.util.ThemeUtil;
import app.util.UiUtil;
import app.callback.ListResultListener;
import app.util2.PrintUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.indicator.IndicatorUtils;
import com.cyvivio.app.info.news.FragmentTabAdapter;
import com.cyvivio.app.info.network.InfoNetworkApi;
import com.cyvivio.app.main.info.bean.InfoTitlesBean;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.widget.AutoFitViewPager;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 港股资讯
 */

public class HKStockInfoFragment extends BaseFragment implements FinanceFragment.FinanceCallback {

    private RadioGroup tabRadioGroup;
    private AutoFitViewPager viewPager;

    /**
     * Category names in server order. Stays null until the first non-empty response, and onShown
     * and onRefresh use that as the signal to request.
     */
    private String[] titles;
    /**
     * Parallel to titles and titleBeans: index i holds the page for category i.
     */
    private HKStockInfoListFragment[] pages;
    private final List<InfoTitlesBean> titleBeans = new ArrayList<>();
    private BaseStock stock;
    private View notSubscribeLayout;
    private TextView subscribeInfoView;
    /**
     * Read from the "what" argument. False defers the first request to onShown or onRefresh.
     */
    private boolean loadOnStart = true;
    /**
     * True from initActivity until applyTitles runs, so onShown does not start a second request
     * meanwhile.
     */
    private boolean requesting;

    /**
     * Creates one list page per fetched category, in the same order as titles, and swaps the
     * subscribe prompt for the pager. Only the first page is told to request on its own; the rest
     * load when they are shown. Example: three categories give pages with needRequest true, false,
     * false.
     */
    private void buildPages() {
        viewPager.setVisibility(View.VISIBLE);
        notSubscribeLayout.setVisibility(View.GONE);
        int position = 0;
        List<HKStockInfoListFragment> pageList = new ArrayList<>();
        for (InfoTitlesBean titlesBean : titleBeans) {
            HKStockInfoListFragment fragment = HKStockInfoListFragment.newInstance(stock.code, titlesBean.id, stock.marketId, position == 0);
            pageList.add(fragment);
            position++;
        }

        int size = pageList.size();
        // Keeping every page alive means switching tabs never destroys a list that has already
        // loaded.
        viewPager.setOffscreenPageLimit(size);

        pages = pageList.toArray(new HKStockInfoListFragment[size]);
    }

    /**
     * Rebuilds the tab strip from titles and gives tab i the view id 1000 + i, so the radio
     * listener and onPageSelected can convert between id and page index. Example: the third tab
     * gets id 1002 and maps to page 2.
     */
    private void setupTabs() {
        int size = titles.length;

        // Clearing first lets a repeated response replace the tabs instead of appending to them.
        tabRadioGroup.removeAllViews();
        int margin = ViewUtils.dp2px(getContext(), 5);
        final int itemWidth = ViewUtils.dp2px(getContext(), 70);
        final int itemHeight = ViewUtils.dp2px(getContext(), 26);
        int id = 1000;

        for (String title : titles) {
            RadioButton tab = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.item_radio_button, null);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(itemWidth, itemHeight);
            params.leftMargin = margin;
            params.topMargin = margin;
            params.rightMargin = margin;
            params.bottomMargin = margin;
            tab.setText(title);
            tab.setId(id++);
            tabRadioGroup.addView(tab, params);
        }

        // The first tab is checked before the listener is attached, so this initial check does not
        // move the pager.
        tabRadioGroup.check(1000);
        tabRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Finds the page index whose id matches the checked tab; an id outside 1000 to 999 +
            // size moves nothing.
            for (int i = 0; i < size; i++) {
                if (i + 1000 == checkedId) {
                    PrintUtils.debugLogger.d("HKStockInfo", "setOnCheckedChangeListener(" + i + ")");
                    viewPager.setCurrentItem(i);
                }
            }
        });
    }

    /**
     * Needs both pages and titles to be set; applyTitles calls it only after buildPages.
     */
    private void setupViewPager() {
        viewPager.setAdapter(new FragmentTabAdapter(getChildFragmentManager(), getContext(), pages, titles));
        viewPager.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);//控制viewPage里面的listView实现自己滑动
        viewPager.setOffscreenPageLimit(pages.length);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Checking the tab fires the radio listener, which sets the same item again. The
                // newly selected page is then told it is visible so that it can load.
                tabRadioGroup.check(position + 1000);
                pages[position].dispatchShown();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Does nothing when isAdded() is false. An empty list, which is also what error and failure post,
     * leaves titles unset, so onShown and onRefresh() will request again.
     */
    private void applyTitles(List<String> titleList) {
        // Cleared before the isAdded check, so a response that arrives after detach still allows a
        // later request.
        requesting = false;
        if (!isAdded()) {
            return;
        }
        int size = titleList.size();
        if (size > 0) {
            titles = titleList.toArray(new String[size]);
            // Order matters here: setupTabs reads titles, and setupViewPager needs the pages that
            // buildPages creates.
            setupTabs();
            buildPages();
            setupViewPager();
        }
    }


    @Override
    protected void initViews() {
        // With arguments, the "what" flag decides whether categories load now. A missing stock
        // falls back to an empty BaseStock, so buildPages can still read its fields. Without
        // arguments it loads at once.
        Bundle bundle = getArguments();
        if (bundle != null) {
            loadOnStart = bundle.getBoolean("what");
            this.stock = bundle.getParcelable("object");
            if (stock == null) {
                this.stock = new BaseStock();
            }
            if (loadOnStart) {
                initActivity();
            }
        } else {
            this.stock = new BaseStock();
            initActivity();
        }
    }

    @Override
    protected void bindViews(View rootView) {
        tabRadioGroup = rootView.findViewById(R.id.tab_radio_group_id);
        viewPager = rootView.findViewById(R.id.vp);
        notSubscribeLayout = rootView.findViewById(R.id.layout_not_subscribe);
        subscribeInfoView = rootView.findViewById(R.id.tv_subscribe_info);

        // 未开通订阅状态
        String color1 = IndicatorUtils.getTextById(UiUtil.getThemeAttrColor(getContext(),R.attr.market_stock_detail_tick_hk_buy_level2_lock));
        String color2 = IndicatorUtils.getTextById(IndicatorUtils.getDimenPx(getContext(),R.attr.market_stock_detail_tick_hk_buy_level2_text));

        // Joins the not-subscribed text with an underlined subscribe link, using colours taken
        // from theme attributes.
        subscribeInfoView.setText(ViewUtils.fromHtml("<font color="+color2+"</font>"+getString(R.string.not_subscribe)+"<font color="+color1+"><u>"+getString(R.string.subscribe_now)+"</u></font>"));
        subscribeInfoView.setOnClickListener(v ->{
            // Guests are sent to login; signed-in users go through AppUtil.applyDefaultStyle.
            if (AccountManager.isGuest(activity)) {
                LoginActivity.startLoginActivity(activity);
            } else {
                AppUtil.applyDefaultStyle(activity,subscribeInfoView);
            }
        });
        viewPager.setTouchEventInterceptor(event -> {
            // 通知父级容器允许拦截触摸事件
            AppUtil.sendBroadcastAction(getContext(), "Allow ViewPager Intercept");
            AppUtil.sendBroadcastAction(getContext(), "Allow ScrollView Intercept");
            AppUtil.sendBroadcastAction(getContext(), "Allow SwipeRefresh Intercept");
            // Returning false leaves the touch for the pager to handle as usual.
            return false;
        });
    }

    @Override
    public void onFinanceLoaded(Finance finance) {

    }

    /**
     * Marks a request as pending and fetches the categories. Each callback posts to the handler,
     * so applyTitles runs on the main thread. Success stores the beans and picks a display name
     * for each one, while errors and failures post an empty list.
     */
    public void initActivity() {
        requesting = true;
        new InfoNetworkApi().getCategories(new ListResultListener<InfoTitlesBean>() {
            @Override
            public void onList(List<InfoTitlesBean> datas, int what, String message) {
                // titleBeans is replaced before the post, so buildPages later reads category ids
                // that match the posted names.
                titleBeans.clear();
                titleBeans.addAll(datas);
                List<String> titleList = new ArrayList<>(datas.size());
                // A region code of 1 selects traditionalName; any other value selects name.
                int regionCode = ThemeUtil.getRegionCodeDefault(getContext());
                for (InfoTitlesBean data : datas) {
                    String name = regionCode == 1 ? data.traditionalName : data.name;
                    titleList.add(name);
                }

                getHandler().post(()-> applyTitles(titleList));
            }

            @Override
            public void onError(int errorCode, String message) {
                getHandler().post(()-> applyTitles(new ArrayList<>()));
            }

            @Override
            public void onFailure(String result) {
                getHandler().post(()-> applyTitles(new ArrayList<>()));
            }
        });
    }

    @Override
    protected void onHidden(boolean hidden) {
        super.onHidden(hidden);
        PrintUtils.debugLogger.i(HKStockInfoFragment.class.getSimpleName(),"onFragmentHidden()");
    }

    @Override
    protected void onShown(boolean first) {
        super.onShown(first);
        PrintUtils.debugLogger.i(HKStockInfoFragment.class.getSimpleName(),"onFragmentShown()");
        // Loads only on the first show, and only while no titles have arrived and no request is
        // pending. Later shows never request.
        final boolean needRequest = titles == null || titles.length == 0;
        if (first && needRequest && !requesting) {
            initActivity();
        }
    }


    @Override
    public void onRefresh() {
        super.onRefresh();
        // Unlike onShown, this ignores both requesting and the first-show flag, so a refresh while
        // a request is pending starts another one.
        final boolean needRequest = titles == null || titles.length == 0;
        if (needRequest) {
            initActivity();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_hk_stock_info;
    }
}
