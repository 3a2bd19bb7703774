/*
 * Hosts four market pages in a ViewPager with title tabs: OptionalFragment, HotPlateFragment,
 * FuturesListFragment and IndexMarketFragment. setupTabs builds the pages, but it is posted 10 ms
 * after initViews, so pages is null until it runs. The methods that read pages wrap their work in
 * catch blocks. Selecting a page shows it, hides every other page and scrolls the tabs. The search
 * button opens search for the current page's group when that page reports one, and activity
 * results go to the current page.
 */
package com.cyvivio.app.base.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.util2.PrintUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.main.market.widget.MarketTitleTabs;
import com.cyvivio.app.main.search.activity.SearchActivity;
import com.cyvivio.app.market.adapter.TitledFragmentPagerAdapter;
import com.cyvivio.app.optional.edit.OptionalFragment;
import com.cyvivio.app.optional.GroupInfo;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

public class MarketPagerFragment extends com.cyvivio.app.base.BaseFragment {

    private MarketTitleTabs marketTabs;

    private ViewPager pager;

    private List<BaseFragment> pages;

    /**
     * Returns 0 when the current page is not a GroupInfo, and also when an exception is caught,
     * for example before setupTabs has filled pages.
     */
    private int getGroupId(){
        int result = 0;
        try {
            int position = pager.getCurrentItem();
            BaseFragment fragment = pages.get(position);
            if(fragment instanceof GroupInfo){
                result = ((GroupInfo) fragment).getGroupId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void setupTabs() {
        pages = new ArrayList<>(7);
        pages.add(createPage(0));
        pages.add(createPage(1));
        pages.add(createPage(2));
        pages.add(createPage(3));

        List<String> tabs = new ArrayList<>(4);

        tabs.add(ViewUtils.getString(getContext(), R.string.stock_optional));
        tabs.add(ViewUtils.getString(getContext(), R.string.stock_hs2));
        tabs.add(ViewUtils.getString(getContext(), R.string.stock_gnqh));
        tabs.add(ViewUtils.getString(getContext(), R.string.stock_qqzs));

        // The titles follow page order 0 to 3, so tab i names page i.
        String[] combined = tabs.toArray(new String[tabs.size()]);

        marketTabs.setTabTitles(combined);
        // A limit equal to the page count keeps all four pages alive while others are selected.
        pager.setOffscreenPageLimit(pages.size());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }
        });

        pager.setAdapter(new TitledFragmentPagerAdapter(getChildFragmentManager(), pages));
    }

    /**
     * Only position 1, HotPlateFragment, gets need_request_data true, and the other pages get
     * false. Any position outside 0 to 3 returns null.
     */
    private BaseFragment createPage(int position) {
        Bundle args = new Bundle();

        args.putBoolean("need_request_data", false);
        switch (position) {
            case 0:
                BaseFragment fragment = new OptionalFragment();
                fragment.setArguments(args);
                return fragment;
            case 1:
                args.putBoolean("need_request_data", true);
                fragment = new HotPlateFragment();
                fragment.setArguments(args);
                return fragment;
            case 2:
                fragment = new FuturesListFragment();
                fragment.setArguments(args);
                return fragment;
            case 3:
                fragment = new IndexMarketFragment();
                fragment.setArguments(args);
                return fragment;
        }
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * A pos of -1, as onHidden passes, shows no page and hides every non-null page. scrollToTab
     * still receives the -1.
     */
    private void selectPage(int pos) {
        try {
            if (pos >= 0) {
                marketTabs.selectTab(pos);
                pages.get(pos).dispatchShown();
            }
            int idx = 0;
            for (BaseFragment fragment : this.pages) {
                if (null != fragment && pos != idx) {
                    fragment.dispatchHidden();
                }
                idx++;
            }
            marketTabs.scrollToTab(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        getHandler().postDelayed(() -> setupTabs(), 10);

        marketTabs.setSearchClickListener(view -> {
            int id = getGroupId();
            // A positive id opens search scoped to that group. 0, which also covers every failure
            // case of getGroupId, opens the search over all stocks.
            if(id > 0){
                SearchActivity.startFromOptional((Context) activity, id);
            } else {
                SearchActivity.startFromAll((Context) activity);
            }
        });
    }

    @Override
    protected void bindViews(View view) {
        pager = (ViewPager) view.findViewById(R.id.market_view_pager_id);
        marketTabs = new MarketTitleTabs(view, 0);
        marketTabs.setViewPager(pager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            int position = pager.getCurrentItem();
            // The result goes to the current page first, then to the base class. The base class
            // still gets it when the forwarding throws.
            pages.get(position).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_market;
    }

    @Override
    protected void onHidden(boolean hidden) {
        selectPage(-1);
        // Drops all pending work on this handler, including a setupTabs that has not run yet.
        getHandler().removeCallbacksAndMessages(null);
        PrintUtils.debugLogger.i(MarketPagerFragment.class.getSimpleName(), "onFragmentHidden()");
    }

    @Override
    protected void onShown(boolean shown) {
        if(shown){
            //选中当前位置
            selectPage(null == pager ? 0 : pager.getCurrentItem());
        }else {
            // While not shown, isActive is checked again every 500 ms, and a true result selects
            // the current page through the shown branch.
            postDelayed(()->onShown(isActive()), 500);
        }
        PrintUtils.debugLogger.i(MarketPagerFragment.class.getSimpleName(), "onFragmentShown() ");
    }
}
