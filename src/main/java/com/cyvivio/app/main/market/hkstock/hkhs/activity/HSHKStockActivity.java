/*
 * Shows a view pager with a fund-flow page and two HshkPagerFragment pages, plus two more pages
 * when OptionalStockUtil.canShowQuotes() is true. A FundFlowTabHolder keeps the tabs in step with
 * the pager. applyTitleBackground builds the pages, the adapter and the tab holder. initContent
 * then adds the page-change listener, so it needs viewPager to be set already. Changing enabled
 * state turns the pager's touch interception on or off.
 */
package com.cyvivio.app.main.market.hkstock.hkhs.activity;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.util.OptionalStockUtil;

import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.market.adapter.TitledFragmentPagerAdapter;
import com.cyvivio.app.hshk.fragment.HshkFundFlowFragment;
import com.cyvivio.app.hshk.fragment.HshkPagerFragment;
import com.cyvivio.app.stats.StatsReporter;
import com.cyvivio.app.main.market.hkstock.hkhs.widget.FundFlowTabHolder;
import com.cyvivio.app.main.market.quotation.MarketIndexStocks;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.util.EnabledListener;
import com.cyvivio.app.main.market.widget.NewViewPager;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

public class HSHKStockActivity extends AppBaseActivity implements EnabledListener {

    private NewViewPager viewPager;
    private FundFlowTabHolder tabHelper;
    /**
     * Capacity 5 matches the largest number of pages that applyTitleBackground adds.
     */
    private List<BaseFragment> pages = new ArrayList<>(5);

    @Override
    protected int registerFinishReceiver() {
        return R.layout.activity_market_hshk;
    }

    @Override
    public void onEnabledChanged(boolean enable) {
        // Can be called before applyTitleBackground has found the pager, hence the null check.
        if(viewPager !=null){
            viewPager.getTouchInterceptHelper().setNeedIntercept(enable);
        }
    }

    @Override
    protected void initContent() {
        int title = R.string.hs_hk;
        // The alternate title goes with the two pages that are left out when quotes can't be
        // shown.
        if(!OptionalStockUtil.canShowQuotes()){
            title = R.string.hs_hk2;
        }
        setTitle(title);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The pager adapter was built from this same pages list, so a pager position
                // indexes it directly.
                tabHelper.selectTab(position);
                BaseFragment fragment = pages.get(position);
                if(fragment!=null){
                    fragment.dispatchShown();
                }
            }
        });
        StatsReporter.reportStatistics(this, R.string.stat_ggt);
    }

    private HshkPagerFragment createPageFragment(
            int title, int type, SimpleStock stock){
        HshkPagerFragment fragment = new HshkPagerFragment();
        // The title is resolved to a string here. The type (0 to 3) and the index stock travel in
        // the fragment's arguments.
        fragment.setArguments(buildPageArgs(
                getString(title),
                type,
                stock));
        return fragment;
    }

    @Override
    protected void applyTitleBackground(View layoutRoot) {

        showSearchLayout();

        viewPager = layoutRoot.findViewById(R.id.view_pager_id);
        pages.add(new HshkFundFlowFragment());
        pages.add(createPageFragment(R.string.hk_sh, 0, MarketIndexStocks.SHHK_04));
        pages.add(createPageFragment(R.string.hk_sz, 1, MarketIndexStocks.SZHK_04));

        //是否显示沪/深港通
        if(OptionalStockUtil.canShowQuotes()){
            pages.add(createPageFragment(R.string.sh_hk, 2, MarketIndexStocks.SHHK_05));
            pages.add(createPageFragment(R.string.sz_hk, 3, MarketIndexStocks.SZHK_05));
        }
        TitledFragmentPagerAdapter adapter = new TitledFragmentPagerAdapter(getSupportFragmentManager(),
                pages);
        // A limit of 5 keeps every page (at most 5) alive while the user switches between them.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(adapter);

        // The starting tab comes from the optional "arg" extra and defaults to 0 when there are no
        // extras. It is passed to the tab holder before the holder is attached to the pager.
        int position = 0;
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            position = bundle.getInt("arg", 0);
        }
        tabHelper = new FundFlowTabHolder(layoutRoot, position);
        tabHelper.setViewPager(viewPager);

    }

    /**
     * Packs the page arguments under the keys "title", "type" and "object". The stock is stored as
     * a Parcelable.
     */
    private Bundle buildPageArgs(String title, int type, SimpleStock stock){
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("type", type);
        bundle.putParcelable("object", stock);
        return bundle;
    }
}
