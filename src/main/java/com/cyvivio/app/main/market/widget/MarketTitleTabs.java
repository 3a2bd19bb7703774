/*
 * Drives the market home title row: four underline tabs inside a horizontal scroll view, plus a
 * search button. Tab creation and colouring run inside the TabMenuController constructor. After
 * that, the margins between tabs are computed from the screen width and the measured text widths,
 * and applied through posts on the main looper. scrollToTab uses the same margin unit to work out
 * how far to scroll so that a chosen tab stays in view.
 */
package com.cyvivio.app.main.market.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.util.UiUtil;
import app.util2.ViewUtils;

import com.cyvivio.app.main.market.util.UnderlineTabGroup;
import com.cyvivio.app.widget.UnderlineTextView;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 行情首页的标题菜单和搜索button
 */
public class MarketTitleTabs extends TabMenuController {

    private HorizontalScrollView scrollView;
    private View searchLayout;
    private final Handler handler;

    public MarketTitleTabs(View contentView, int defaultIndex) {
        super(contentView, defaultIndex);
        tabHelper.setTextSizes(16, 18);
        handler = new Handler(Looper.getMainLooper());
        // Posted to the main looper so the margins are applied after the constructor returns.
        // Uniform spacing is requested only when selectedIndex is at most 4.
        handler.post(() -> applyItemMargins(selectedIndex <= 4));
    }

    @Override
    protected List<UnderlineTextView> createTabs(View contentView) {
        List<UnderlineTextView> tabViews = new ArrayList<>(7);
        tabViews.add(contentView.findViewById(R.id.market_optional_id));
        tabViews.add(contentView.findViewById(R.id.market_hs_id));
        tabViews.add(contentView.findViewById(R.id.market_gen_id));
        tabViews.add(contentView.findViewById(R.id.market_kc_id));

        // These fields are set while the superclass constructor is still running. They must not
        // get field initializers, because those would run afterwards and overwrite them.
        scrollView = contentView.findViewById(R.id.market_title_horsv);
        searchLayout = contentView.findViewById(R.id.search_layout_id);
        return tabViews;
    }

    @Override
    protected void configureTabs(UnderlineTabGroup tabHelper) {
        tabHelper.setColorsWithChecked(
                UiUtil.getThemeAttrColor(context, R.attr.market_menu_title_checked),
                UiUtil.getThemeAttrColor(context, R.attr.market_menu_title_normal),
                UiUtil.getThemeAttrColor(context, R.attr.market_menu_title_utv_start));
        tabHelper.setUnderlineOffsets(
                ViewUtils.getThemeColor(context, R.attr.underline_default_start),
                ViewUtils.getThemeColor(context, R.attr.underline_default_end));
    }

    // 缓存的item间距
    private int cachedItemWidth = 0;

    /**
     * 计算各控件文字宽度之和
     */
    private int computeTextWidthSum() {
        int result = 0;
        int childCount = menuLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = menuLayout.getChildAt(i);
            if (v instanceof UnderlineTextView) {
                // Only visible tabs count toward the text width.
                if (v.getVisibility() == View.VISIBLE) {
                    UnderlineTextView utv = (UnderlineTextView) v;
                    String text = utv.getText().toString();
                    result += utv.getPaint().measureText(text);
                }
            }
        }
        return result;
    }

    private int getItemWidth() {
        if (cachedItemWidth == 0) {
           int sum = computeTextWidthSum();
           if (sum != 0) {
                // The unit is (screen width - 30dp - total text width) / 10, computed once and
                // cached while non-zero. Example: a 1080px screen with 90px for 30dp and 590px of
                // text gives (1080 - 90 - 590) / 10 = 40.
                cachedItemWidth = context.getResources().getDisplayMetrics().widthPixels - ViewUtils.dpToPx(context, 30);
                cachedItemWidth = (cachedItemWidth - sum) / 10;
           }
        }

        // When no text width was measured, nothing is cached and the UiUtil.pxToDp(10) fallback is
        // returned.
        return cachedItemWidth == 0 ? UiUtil.pxToDp(10) : cachedItemWidth;
    }

    private void applyItemMargins(boolean uniformly) {
        if (menuLayout == null) {
            return;
        }

        if (menuLayout.getChildCount() > 0 && uniformly) {
            int count = menuLayout.getChildCount();
            int minMargin = getItemWidth(); // 控制item间距，期望是平均值
            for (int i = 0; i < count; i++) {
                View v = menuLayout.getChildAt(i);
                if (v.getVisibility() == View.GONE) {
                    continue;
                }
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
                // The first item gets two units on the left, the last two on the right, and the
                // others one on each side. With four tabs that totals 3 + 2 + 2 + 3 = 10 units,
                // the same divisor used to compute the unit.
                if (i == 0) {
                    params.leftMargin = minMargin * 2;
                    params.rightMargin = minMargin;
                } else if (i == count - 1) {
                    params.leftMargin = minMargin;
                    params.rightMargin = minMargin * 2;
                } else {
                    params.leftMargin = minMargin;
                    params.rightMargin = minMargin;
                }
                v.setLayoutParams(params);
            }
            // 下划线风格也要重新设置
            int startColor = ViewUtils.getThemeColor(context, R.attr.underline_default_start);
            int endColor = ViewUtils.getThemeColor(context, R.attr.underline_default_end);
            tabHelper.setUnderlineOffsets(startColor, endColor);
        }
    }

    /**
     * 计算菜单水平滚动偏移量
     * @param index 菜单项
     * @return 水平滚动偏移
     */
    private int computeScrollOffset(int index) {
        // The offset of a tab is the measured width of the tabs before it plus two units per tab.
        // Example: three 100px tabs and a unit of 40 give 300 + 240 = 540.
        int de = getItemWidth() * (index * 2); // 每项左右各一个间距
        int distance = 0;
        for (int i = 0; i < index; i++) {
            distance += menuLayout.getChildAt(i).getMeasuredWidth();
        }
        distance = distance + de;
        return distance;
    }

    public void scrollToTab(int position) {
        // Tabs 0 to 2 scroll back to the start. Later tabs scroll to the offset of the previous
        // tab, capped at the maximum computed from all children, and the vertical scroll is kept.
        if (position <= 2) { // 前三项不滚动
            scrollView.scrollTo(0, scrollView.getScrollY());
        } else {
            // 最多能滑到的距离
            int maxDistance = computeScrollOffset(menuLayout.getChildCount()) - (UiUtil.getScreenWidth() - UiUtil.pxToDp(45));
            // 点击后要移动到的距离
            int curtDistance = computeScrollOffset(position - 1); // 向左偏移一个
            if (curtDistance < maxDistance) {
                scrollView.scrollTo(curtDistance, scrollView.getScrollY());
            } else {
                scrollView.scrollTo(maxDistance, scrollView.getScrollY());
            }
        }
    }

    public void setTabTitles(String[] titles) {
        if (tabHelper != null && titles != null) {
            // New titles change the text widths, so the margins are reapplied on a later
            // main-looper turn. The cached unit is not recomputed once it is non-zero.
            tabHelper.setTitles(titles);
            // 菜单item的数量变化，重新分配item之间的间距
            handler.post(() -> applyItemMargins(true));
        }
    }

    public void setSearchClickListener(View.OnClickListener listener) {
        if (searchLayout != null) {
            searchLayout.setOnClickListener(listener);
        }
    }
}
