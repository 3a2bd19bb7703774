/*
 * Base for a row of underline tabs that can drive a ViewPager. The constructor asks the subclass
 * for its tabs and colours, clamps the default index to a valid tab and selects it. It then posts
 * one more selection, so a ViewPager attached later through setViewPager also moves to that tab.
 * Clicks go through onTabClicked, which selects the tab and scrolls the pager smoothly.
 */
package com.cyvivio.app.main.market.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.cyvivio.app.main.market.util.UnderlineTabGroup;
import com.cyvivio.app.widget.UnderlineTextView;

import dz.astock.shiji.R;

import java.util.List;

/**
 * 顶部标题类的tab菜单管理类
 */
public abstract class TabMenuController {

    Context context;
    protected UnderlineTabGroup tabHelper;
    protected LinearLayout menuLayout;
    protected int selectedIndex;
    private ViewPager viewPager;

    public TabMenuController(View contentView, int defaultIndex) {
        context = contentView.getContext();

        // tab管理
        List<UnderlineTextView> tabViews = createTabs(contentView);
        final int tabCount = tabViews == null ? 0 : tabViews.size();
        // An index outside 0 to tabCount - 1 falls back to 0, and so does any index when there are
        // no tabs.
        if (defaultIndex < 0 || defaultIndex >= tabCount) {
            defaultIndex = 0;
        }

        tabHelper = new UnderlineTabGroup(tabViews);
        tabHelper.setSelectListener((view, item, position) -> onTabClicked(position));
        configureTabs(tabHelper);

        tabHelper.select(defaultIndex);
        final int index = defaultIndex;
        contentView.post(() -> onTabClicked(index));

        // menuLayout is looked up after createTabs, so subclasses cannot use it while creating
        // tabs.
        menuLayout = contentView.findViewById(R.id.menu_layout_id);

        selectedIndex = tabHelper.getCount();
    }

    /**
     * 创建tab页
     * @return tab页列表
     */
    protected abstract List<UnderlineTextView> createTabs(View contentView);

    protected void configureTabs(UnderlineTabGroup tabHelper) {}

    private void onTabClicked(int position){
        try {
            if (position >= 0) {
                selectTab(position);
                if (viewPager != null) {
                    viewPager.setCurrentItem(position, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void selectTab(int position) {
        tabHelper.select(position);
    }

    public final void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }
}
