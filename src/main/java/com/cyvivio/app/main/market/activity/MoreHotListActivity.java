/*
 * Shows four hot-sector lists as ViewPager pages, each with an underlined tab header.
 * applyTitleBackground binds the tabs, reads "what" and the section's id from the Intent, builds
 * one HotIndustryFragment per tab and picks the opening tab from "what". Tab clicks and page
 * swipes both go through selectTab, which sets the underlines and colours and moves the pager.
 * onDestroy releases each fragment's loader.
 */
package com.cyvivio.app.main.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.util2.ViewUtils;

import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.market.adapter.TitledFragmentPagerAdapter;
import com.cyvivio.app.base.list.HotIndustryFragment;
import com.cyvivio.app.widget.SectionLayout;
import com.cyvivio.app.widget.UnderlineTextView;

import dz.astock.shiji.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MoreHotListActivity extends AppBaseActivity {
    private UnderlineTextView tvHotIndustry;//热门行业
    private UnderlineTextView tvHotConcept;//热门概念板块
    private UnderlineTextView tvHotRegion;//热门地区板块
    private UnderlineTextView tvHotStyle;//热门风格板块

    private ViewPager viewPager;
    private List<HotIndustryFragment> fragments;

    /**
     * Section id from the Intent's SectionData, passed to every page fragment as "type"; 0 when
     * absent.
     */
    private int type;
    /**
     * Caller's code for the opening tab; getInt yields 0 when the key is missing.
     */
    private int what;

    @Override
    protected int registerFinishReceiver() {
        return R.layout.activity_more_hot_list;
    }

    public static void start(Context context, SectionLayout.SectionData data, int what) {
        Intent intent = new Intent(context, MoreHotListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle b = new Bundle();
        b.putSerializable("object", data);
        b.putInt("what", what);
        intent.putExtras(b);
        context.startActivity(intent);
    }

    @Override
    protected void initContent() {

    }

    @Override
    protected void applyTitleBackground(View contentRoot) {
        tvHotIndustry = (UnderlineTextView)contentRoot.findViewById(R.id.tv_hot_industry);
        tvHotConcept = (UnderlineTextView)contentRoot.findViewById(R.id.tv_hot_concept_plate);
        tvHotRegion = (UnderlineTextView)contentRoot.findViewById(R.id.tv_hot_region_plate);
        tvHotStyle = (UnderlineTextView)contentRoot.findViewById(R.id.tv_hot_style_plate);

        viewPager = (ViewPager) contentRoot.findViewById(R.id.vp_pager);

        showSearchLayout();
        // parseIntent must come before initPager, because createFragment reads type; initPager
        // must come before selectTab, which moves the pager.
        parseIntent();
        initPager();

        // Maps the incoming code to a tab: 3 opens tab 0, 4 opens tab 2, and anything else,
        // including a missing value, opens tab 1.
        if(what == 3){
            selectTab(0);
        }else if(what == 4){
            selectTab(2);
        }else {
            selectTab(1);
        }

        tvHotIndustry.setOnClickListener(v -> selectTab(0));
        tvHotConcept.setOnClickListener(v -> selectTab(1));
        tvHotRegion.setOnClickListener(v -> selectTab(2));
        tvHotStyle.setOnClickListener(v -> selectTab(3));
    }

    private void initPager() {
        fragments = new ArrayList<>();
        fragments.add(createFragment(0));
        fragments.add(createFragment(1));
        fragments.add(createFragment(2));
        fragments.add(createFragment(3));


        // A limit equal to the page count keeps all four fragments alive, which is why onDestroy
        // can release every loader.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swipes call selectTab, whose setCurrentItem then targets the page that is
                // already showing.
                selectTab(position);
            }
        });
        TitledFragmentPagerAdapter adapter = new TitledFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
    }

    /**
     * Each case marks one tab checked and the other three default; values outside 0 to 3 change
     * nothing.
     */
    private void selectTab(int tab){
        switch (tab){
            case 0:
                tvHotIndustry.setUnderlineVisible(true);
                tvHotConcept.setUnderlineVisible(false);
                tvHotRegion.setUnderlineVisible(false);
                tvHotStyle.setUnderlineVisible(false);
                tvHotIndustry.setTextColor(ViewUtils.getThemeColor(activity, R.attr.strategy_ai_select_checked_color));
                tvHotConcept.setTextColor(ViewUtils.getThemeColor(activity, R.attr.strategy_ai_select_default_color));
                tvHotRegion.setTextColor(ViewUtils.getThemeColor(activity, R.attr.strategy_ai_select_default_color));
                tvHotStyle.setTextColor(ViewUtils.getThemeColor(activity, R.attr.strategy_ai_select_default_color));
                viewPager.setCurrentItem(0);
                break;
            case 1:
                tvHotIndustry.setUnderlineVisible(false);
                tvHotConcept.setUnderlineVisible(true);
                tvHotRegion.setUnderlineVisible(false);
                tvHotStyle.setUnderlineVisible(false);
                tvHotIndustry.setTextColor(ViewUtils.getThemeColor(activity, R.attr.strategy_ai_select_default_color));
                tvHotConcept.setTextColor(ViewUtils.getThemeColor(activity, R.attr.strategy_ai_select_checked_color));
                tvHotRegion.setTextColor(ViewUtils.getThemeColor(activity, R.attr.strategy_ai_select_default_color));
                tvHotStyle.setTextColor(ViewUtils.getThemeColor(activity, R.attr.strategy_ai_select_default_color));
                viewPager.setCurrentItem(1);
                break;
            case 2:
                tvHotIndustry.setUnderlineVisible(false);
                tvHotConcept.setUnderlineVisible(false);
                tvHotRegion.setUnderlineVisible(true);
                tvHotStyle.setUnderlineVisible(false);
                tvHotIndustry.setTextColor(ViewUtils.getThemeColor(activity, R.attr.strategy_ai_select_default_color));
                tvHotConcept.setTextColor(ViewUtils.getThemeColor(activity, R.attr.strategy_ai_select_default_color));
                tvHotRegion.setTextColor(ViewUtils.getThemeColor(activity, R.attr.strategy_ai_select_checked_color));
                tvHotStyle.setTextColor(ViewUtils.getThemeColor(activity, R.attr.strategy_ai_select_default_color));
                viewPager.setCurrentItem(2);
                break;
            case 3:
                tvHotIndustry.setUnderlineVisible(false);
                tvHotConcept.setUnderlineVisible(false);
                tvHotRegion.setUnderlineVisible(false);
                tvHotStyle.setUnderlineVisible(true);
                tvHotIndustry.setTextColor(ViewUtils.getThemeColor(activity, R.attr.strategy_ai_select_default_color));
                tvHotConcept.setTextColor(ViewUtils.getThemeColor(activity, R.attr.strategy_ai_select_default_color));
                tvHotRegion.setTextColor(ViewUtils.getThemeColor(activity, R.attr.strategy_ai_select_default_color));
                tvHotStyle.setTextColor(ViewUtils.getThemeColor(activity, R.attr.strategy_ai_select_checked_color));
                viewPager.setCurrentItem(3);
                break;
        }
    }

    /**
     * Each page gets the shared type plus its own "what" code: positions 0, 1, 2 and 3 get 3, 5, 4
     * and 7; any other position returns null, but only 0 to 3 are requested.
     */
    private HotIndustryFragment createFragment(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        switch (position) {
            case 0:
                HotIndustryFragment fragment = new HotIndustryFragment();
                bundle.putInt("what", 3);
                fragment.setArguments(bundle);
                return fragment;
            case 1:
                bundle.putInt("what", 5);
                fragment = new HotIndustryFragment();
                fragment.setArguments(bundle);
                return fragment;
            case 2:
                fragment = new HotIndustryFragment();
                bundle.putInt("what", 4);
                fragment.setArguments(bundle);
                return fragment;
            case 3:
                bundle.putInt("what", 7);
                fragment = new HotIndustryFragment();
                fragment.setArguments(bundle);
                return fragment;

        }
        return null;
    }

    // 解析intent
    private void parseIntent() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            what = b.getInt("what");
            Serializable object = b.getSerializable("object");
            // The title and type are read only when the extra is a SectionData.
            if (object instanceof SectionLayout.SectionData) {
                SectionLayout.SectionData data = (SectionLayout.SectionData) object;
                if (!TextUtils.isEmpty(data.title)) {
                    setTitle(data.title);
                }
                type = data.getId();
            }
        }
        setTitle("热门板块");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fragments != null && fragments.size() > 0) {
            for (HotIndustryFragment fragment : fragments) {
                fragment.releaseLoader();
            }
        }
    }
}
