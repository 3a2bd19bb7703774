/*
 * Builds a tabbed news or tools screen whose tabs come from the server. bindViews finds the title,
 * tab strip and pager, restoreState picks the display flags and the category type, and initViews
 * asks InfoNetworkApi for the categories of that type. When the list arrives, applyTitles is
 * posted to the fragment's handler and turns each category into a tab title and a child list
 * fragment, then initActivity adds the tabs and setupViewPager attaches the pages. The titles and
 * fragments arrays are shared by these steps and must be filled before either of the last two
 * runs.
 */
package com.cyvivio.app.fund.flow;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.callback.SimpleListener;
import app.util2.NumberUtils;
import app.util2.PrintUtils;
import app.util.ThemeUtil;

import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.info.news.FragmentTabAdapter;
import com.cyvivio.app.info.network.InfoNetworkApi;
import com.cyvivio.app.main.info.bean.InfoTitlesBean;
import com.google.android.material.tabs.TabLayout;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

public class HKInfoTabsFragment extends BaseFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView titleView;

    private String[] titles; // 栏目列表
    private BaseFragment[] fragments; // 每个栏目对应的内容页面（引用）

    /**
     * These three flags are read back in restoreState under the keys "what", "what1" and "what2",
     * and each defaults to true.
     */
    private boolean titleVisible = true;
    private boolean showBackButton = true;
    private boolean canRecyclerViewScroll = true;
    /**
     * Only 11 selects tool pages and the tools title; any other value takes the news path.
     */
    private int infoType = 10; // 10:资讯；11:工具

    /**
     * Adds one tab per title, then picks the layout: up to five tabs share the width evenly and
     * six or more scroll, so 5 titles give MODE_FIXED with GRAVITY_FILL and 6 give
     * MODE_SCROLLABLE. Reads titles, so applyTitles must have filled it first.
     */
    private void initActivity() {
        for (String tab_title : titles) {
            tabLayout.addTab(tabLayout.newTab().setText(tab_title));
        }

        if (titles.length <= 5) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupViewPager() {
        // The adapter gets the same fragments and titles arrays, so page i and tab i always refer
        // to the same category.
        viewPager.setAdapter(new FragmentTabAdapter(getChildFragmentManager(), getContext(), fragments, titles));

        // 设置缓存页面
        viewPager.setOffscreenPageLimit(fragments.length);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int i) {
                // 通知当前页面的fragment已显示。
                try {
                    fragments[i].dispatchShown();
                } catch (Exception e) {
                    PrintUtils.debugLogger.logError("HKInfo", "onPagerSelected() 调用fragment的onFragmentShown()异常。", e);
                }
            }
        });
    }

    /**
     * Turns the categories into titles and fragments arrays of equal length, then builds tabs and
     * pages in that order. Type 11 creates HomeToolsListFragment pages and any other type
     * HKNewsListFragment pages. Only the first category (i == 0) gets needRequest true, so it
     * loads at once while the others wait until shown. An empty list yields zero tabs and pages.
     */
    private void applyTitles(List<InfoTitlesBean> bean) {
        int size = bean.size();

        List<String> temp1 = new ArrayList<>(size);
        if (infoType == 11) {
            List<BaseFragment> temp2 = new ArrayList<>(size);
            int i = 0;
            for (InfoTitlesBean it : bean) {
                int categoryId = NumberUtils.parseInt(it.id);
                // The tab title is the name chosen for the current language setting.
                temp1.add(ThemeUtil.chooseLanguageTag(getContext(), it.traditionalName, it.name));
                // Every page gets a load-more page size of 20 and the fragment's own scroll flag.
                temp2.add(HomeToolsListFragment.newInstance(categoryId, i == 0, canRecyclerViewScroll, 20));
                i++;
            }
            titles = temp1.toArray(new String[size]);
            fragments = temp2.toArray(new HomeToolsListFragment[size]);
        } else {
            List<BaseFragment> temp2 = new ArrayList<>(size);

            int i = 0;
            for (InfoTitlesBean it : bean) {
                int categoryId = NumberUtils.parseInt(it.id);
                temp1.add(ThemeUtil.chooseLanguageTag(getContext(), it.traditionalName, it.name));
                temp2.add(HKNewsListFragment.newInstance(categoryId, i == 0, canRecyclerViewScroll, 20));
                i++;
            }
            titles = temp1.toArray(new String[size]);
            fragments = temp2.toArray(new HKNewsListFragment[size]);
        }

        initActivity(); // 布局tab数据
        setupViewPager(); // 布局fragment数据
    }

    @Override
    protected void initViews() {
        InfoNetworkApi repository = new InfoNetworkApi();

        if (infoType == 11) {
            titleView.setText(R.string.nav_hk_menu_tools_info);
        } else {
            titleView.setText(R.string.nav_hk_menu_info);
        }

        repository.getCategoriesByType(infoType, new SimpleListener<InfoTitlesBean>() {
            @Override
            public void onList(List<InfoTitlesBean> list, int i, String s) {
                // 添加默认栏目。
                if (infoType == 11) {
                    // The tools type gets one locally created category appended after the server
                    // ones, so it always becomes the last tab.
                    list.add(InfoNetworkApi.createDefaultInfoTitle());
                }

                // The tabs and pager are built through the handler rather than inside the network
                // callback.
                getHandler().post(() -> applyTitles(list));
            }
        });
    }

    @Override
    protected void bindViews(View view) {
        // When shown, the back button finishes the host activity; a null activity, as when the
        // fragment is detached, is ignored.
        if (showBackButton) {
            //返回
            view.findViewById(R.id.back_icon_layout_id).setOnClickListener((i) -> {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            });
        } else {
            view.findViewById(R.id.back_icon_layout_id).setVisibility(View.GONE);
        }

        // 资讯页不显示搜索。
        view.findViewById(R.id.search_layout_id).setVisibility(View.INVISIBLE);

        titleView = view.findViewById(R.id.title_id);
        // Default title; initViews replaces it with the tools title when infoType is 11.
        titleView.setText(R.string.nav_hk_menu_info);

        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.vp);

        if (!titleVisible) {
            view.findViewById(R.id.title_layout_id).setVisibility(View.GONE);
        }
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        if (null != savedInstanceState) {
            titleVisible = savedInstanceState.getBoolean("what", true);
            canRecyclerViewScroll = savedInstanceState.getBoolean("what1", true);
            showBackButton = savedInstanceState.getBoolean("what2", true);

            if (savedInstanceState.getInt("type") > 0) {
                infoType = savedInstanceState.getInt("type");
            }
        }
    }

    /**
     * Stores the flags under the same keys restoreState reads; no "type" key is written here.
     */
    public static HKInfoTabsFragment newInstance(boolean titleVisible, boolean canRecyclerViewScroll, boolean showBackButton) {
        HKInfoTabsFragment fragment = new HKInfoTabsFragment();
        Bundle args = new Bundle();
        args.putBoolean("what", titleVisible);
        args.putBoolean("what1", canRecyclerViewScroll);
        args.putBoolean("what2", showBackButton);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.hk_fragment_info;
    }
}
