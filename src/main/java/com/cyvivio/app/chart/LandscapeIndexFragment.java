/*
 * Landscape chart screen built on the shared chart fragment: it maps period buttons to big-chart
 * periods, builds a side strip of indicator buttons from the cached indicator list, and toggles
 * main or sub indicators on the chart when a button is tapped. It registers itself as the quote
 * source, so the data requester reads symbol and finance from the host's QuoteHolder. Lock and
 * unlock callbacks hide or show the index layout and report the height, tagged "trend" or "kline",
 * to an attaching activity that implements OnActionListener. Changing the weight radio re-runs the
 * chart type switch and broadcasts the new weight locally. Sub-chart resizing is posted so it runs
 * after the current layout work.
 */
package com.cyvivio.app.chart;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.cyvivio.app.base.quote.QuoteHolder;
import com.cyvivio.app.main.index.activity.IndexSettingActivity;
import com.cyvivio.app.main.index.entity.IndexCacheData;
import com.cyvivio.app.main.market.chart.entity.ChartSignalBinding;
import com.cyvivio.app.main.market.chart.widget.ChartPeriod;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.TrendData;
import com.cyvivio.app.main.market.widget.NewNestedScrollView;
import com.cyvivio.app.chart.bigchart.StockDataSource;
import com.cyvivio.app.indicator.IndicatorUtils;
import com.cyvivio.app.stock.detail.chart.BaseDetailView;
import com.cyvivio.app.stock.detail.chart.CrossLineKlinePortraitPage;
import com.cyvivio.app.stock.detail.chart.CrossLineTrendPortrait;
import com.cyvivio.app.stock.detail.chart.CheckableGroup;
import com.cyvivio.app.index.cache.IndexAccess;
import com.cyvivio.app.index.cache.IndexCacheUtils;
import com.cyvivio.app.index.cache.IndexThreadState;

import dz.astock.shiji.R;

import app.util2.PrintUtils;
import app.util2.ToastUtils;
import app.util2.ViewUtils;
import app.util.AppUtil;
import app.util.OptionalStockUtil;
import app.util.UiUtil;
import app.bus.callback.OnActionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class LandscapeIndexFragment extends AbstractChartFragment implements
        RadioGroup.OnCheckedChangeListener, StockDataSource {

    /**
     * Its parent is cast to NestedScrollView in applyIndexSelection, so the layout must keep that
     * nesting.
     */
    protected FrameLayout chartViewParent;
    /**
     * Emptied and refilled by every toggleFiveDataDrawer call.
     */
    protected LinearLayout allSkillLayout;
    /**
     * Hidden while chart interaction is locked and shown again on unlock.
     */
    protected View indexLayout;
    /**
     * Stays null when the attaching context does not implement OnActionListener, so every use
     * checks for null first.
     */
    private OnActionListener activityCallback;


    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_market_stock_detail_chart_landscape;
    }

    @Override
    protected int getChartOrientation() {
        return 1;
    }

    /**
     * Left empty, so no extra setup runs on the index menu in landscape.
     */
    @Override
    protected void onIndexMenuCreated(CheckableGroup indexMenuHelper, View root) {
    }

    @Override
    public void onSymbolChanged(Symbol symbol) {
        super.onSymbolChanged(symbol);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A context that does not implement OnActionListener throws ClassCastException here;
            // it is caught and the callback is left null.
            activityCallback = (OnActionListener) context;
        } catch (Exception e) {
            activityCallback = null;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Runs after super.initViews; from then on the requester gets symbol and finance through
        // getSymbol and getFinance below.
        chartDataRequester.setQuoteSource((StockDataSource)this);
    }


    @Override
    public void onInitListeners() {
        super.onInitListeners();
        // Once listeners exist, pending indicator-thread flags are consumed, which may rebuild the
        // strip and refresh.
        highlightMinuteTab();
    }

    @Override
    protected SparseArray<ChartPeriod> initActivity() {
        // Day, week and month get their own periods, but all eight minute buttons share
        // K_MINUTES_BIG, so only the button id tells those intervals apart.
        SparseArray<ChartPeriod> typeMap = super.initActivity();
        int keyDay = R.id.chart_day_k;
        typeMap.put(keyDay, ChartPeriod.K_DAY_BIG);
        typeMap.put(R.id.chart_week_k, ChartPeriod.K_WEEK_BIG);// 周k
        typeMap.put(R.id.chart_month_k, ChartPeriod.K_MONTH_BIG); // 月k
        typeMap.put(R.id.chart_1minute_k, ChartPeriod.K_MINUTES_BIG); // 1分钟
        typeMap.put(R.id.chart_3minute_k, ChartPeriod.K_MINUTES_BIG); // 3分钟
        typeMap.put(R.id.chart_5minute_k, ChartPeriod.K_MINUTES_BIG); // 5分钟
        typeMap.put(R.id.chart_15minute_k, ChartPeriod.K_MINUTES_BIG); // 15分钟
        typeMap.put(R.id.chart_30minute_k, ChartPeriod.K_MINUTES_BIG); // 30分钟
        typeMap.put(R.id.chart_60minute_k, ChartPeriod.K_MINUTES_BIG); // 60分钟
        typeMap.put(R.id.chart_90minute_k, ChartPeriod.K_MINUTES_BIG); // 90分钟
        typeMap.put(R.id.chart_120minute_k, ChartPeriod.K_MINUTES_BIG); // 120分钟
        return typeMap;
    }

    @Override
    protected void applyStatusBar(View mRootView) {
        super.applyStatusBar(mRootView);
        quotationChartView.setOnChangeMinimumHeightListener(this);
        indexLayout = mRootView.findViewById(R.id.index_layout_id);
        RadioGroup weightRadioGroup = mRootView.findViewById(R.id.item_weight_layout_id);
        mRootView.findViewById(R.id.chart_index_setting_id).setOnClickListener(v -> showKlinePopup());
        allSkillLayout = mRootView.findViewById(R.id.item_all_skill_layout_id);
        LinearLayout landscapeIndexLayout = mRootView.findViewById(R.id.item_landscape_index_root_layout_id);
        View chartIndexSetting = mRootView.findViewById(R.id.chart_index_setting_id);
        View chartIndexDiv = mRootView.findViewById(R.id.chart_index_divide_id);
        chartViewParent = mRootView.findViewById(R.id.chart_view_parent_layout_id);
        // Restores the saved chart type before default indexes are bound and landscape state is
        // set.
        indexMenuHelper.selectById(chartTypeId);
        quotationChartView.bindDefaultIndexes();
        quotationChartView.setLandscapeState(true);
        // 恢复复权选择
        int checkId = onChartTypeChanged(weight);
        // The button is checked before the listener is attached, so restoring the saved weight
        // does not fire onCheckedChanged, re-switch the chart or send a broadcast.
        weightRadioGroup.check(checkId);
        weightRadioGroup.setOnCheckedChangeListener(this);

        // Builds the indicator strip once the views it uses have been found.
        toggleFiveDataDrawer();

        // Posted so sizing runs after the current layout pass. Example with 2 px per dp: if
        // totalHeight after subtracting 20dp is 900, the margin is (900 - 300) / 2 - 90 / 2 + 2 =
        // 257, which centres the button on the upper two thirds of the chart area; all divisions
        // are integer.
        getHandler().post(() -> {
            // 设置k线图高度
            int totalHeight = UiUtil.getScreenHeight() - UiUtil.pxToDp(102);
            quotationChartView.resizeSubCharts(totalHeight, 0);

            //设置：副图选择按钮位置
            try {
                // If the drawer's layout params are not RelativeLayout params, the cast throws;
                // the error is printed and the drawer keeps its position.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fiveDataDrawer.getLayoutParams();
                int dimenPx = IndicatorUtils.dipToPx(45);
                totalHeight = totalHeight - IndicatorUtils.dipToPx(20);
                layoutParams.topMargin = ((totalHeight - (totalHeight / 3)) / 2) - dimenPx / 2 + IndicatorUtils.dipToPx(1);
                fiveDataDrawer.setLayoutParams(layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        NestedScrollView nestedScrollView = (NewNestedScrollView) mRootView.findViewById(R.id.new_nested_scroll_view_id);
        // This is cleared again in onDestroyView, so the util does not keep the destroyed
        // view's helper.
        OptionalStockUtil.setQuoteListener(((NewNestedScrollView) nestedScrollView).getTouchInterceptHelper());
    }


    @Override
    protected void lockChartInteraction(int height) {
        super.lockChartInteraction(height);
        // Locking hides the index strip, tells the activity it is in "trend" mode, then posts a
        // resizeSubCharts(0, 1).
        indexLayout.setVisibility(View.GONE);
        if (activityCallback != null) {
            activityCallback.onAction(height, "trend");
        }
        unhighlightMinuteTab();

    }

    @Override
    protected void unlockChartInteraction(int height) {
        super.unlockChartInteraction(height);
        // Unlocking shows the strip, reports "kline" and resizes sub charts by their current
        // count.
        indexLayout.setVisibility(View.VISIBLE);
        if (activityCallback != null) {
            activityCallback.onAction(height, "kline");
        }
        animateFiveDataDrawer();
        PrintUtils.debugLogger.log("横屏，K线回调");
    }

    @Override
    protected void showMinutePicker(int toolbarHeight) {
        // The toolbar height is ignored; the picker is always shown with 0.
        super.showMinutePicker(0);
    }

    @Override
    public Symbol getSymbol() {
        // Without a host there is no quote data, so null is returned; the resolved object is
        // expected to be a QuoteHolder.
        if (host != null) {
            return ((QuoteHolder) host.resolve(QuoteHolder.class)).getSymbol();
        }
        return null;
    }

    @Override
    public Finance getFinance() {
        if (host != null) {
            return ((QuoteHolder) host.resolve(QuoteHolder.class)).getFinance();
        }
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        OptionalStockUtil.setQuoteListener(null);
    }

    @Override
    public void onMinimumHeightChanged(int height) {
        super.onMinimumHeightChanged(height);

        // The chart height follows the new minimum only while no sub chart is shown; posting
        // defers it until current work ends.
        Runnable runnable = () -> {
            if (quotationChartView.getSubSkillCount() == 0) {
                ViewUtils.postViewHeight(quotationChartView, height);
            }
        };
        post(runnable);
        PrintUtils.debugLogger.i(getClass().getSimpleName(), "最小高度=" + height);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (group.getId()) {
            case R.id.item_weight_layout_id:
                // Only the forward and none ids change weight; any other id leaves it unchanged
                // but still re-switches and broadcasts.
                if (checkedId == R.id.item_weight_forward_id) {
                    // 前权
                    weight = 1;
                } else if (checkedId == R.id.item_weight_none_id) {
                    // 不复权
                    weight = 0;
                }
                // Redraws the currently checked chart type so the new weight applies.
                switchChartType(indexMenuHelper.getCheckedId());

                // Sends the weight as an int extra to local receivers of this action.
                Intent intent = new Intent("chart.view.change_weight");
                intent.putExtra("weight", weight);
                AppUtil.sendLocalBroadcast(getContext(), intent);
                break;
        }
    }

    /**
     * 获取 L形指标栏子指标按钮
     *
     * @param typeTag 子指标Type-Name
     */
    protected TextView getSubChartType(String typeTag) {
        //横屏L指标条
        View parentView = LayoutInflater.from(getContext()).inflate(R.layout.item_index_landscape_item, null);
        //子页--副图指标按钮
        TextView btn = parentView.findViewById(R.id.item_index_landscape_tv_id);
        btn.setText(typeTag);
        // Width -1 is MATCH_PARENT, so each button spans the strip; height is fixed at 25dp.
        btn.setLayoutParams(new LinearLayout.LayoutParams(-1, IndicatorUtils.dipToPx(25)));
        return btn;
    }

    /**
     * 横屏L 指标条 显示区
     */
    protected void toggleFiveDataDrawer() {
        // Clearing first lets repeated calls rebuild the strip without duplicate buttons.
        allSkillLayout.removeAllViews();
        Map<String, IndexCacheData> skillDataMap = IndexCacheUtils.getSkillMap(getContext());
        List<IndexCacheData> cacheSkills = IndexCacheUtils.getSkillsOrDefault(getContext());

        List<String> existed = new ArrayList<>();

        List<String> mainSkills = getMainSkillList();
        List<String> subSkills = getSubSkillList();
        // A null list means that source is disabled; both getters in this class return null, so
        // here the else branch runs unless a subclass overrides them.
        boolean isMainEnabled = mainSkills != null;
        boolean isSubEnabled = subSkills != null;

        // The list holds main indicator ids first, then sub indicator ids, taken from the
        // overrides or from the chart.
        existed.addAll(isMainEnabled ? mainSkills : quotationChartView.getMainSkillList());
        existed.addAll(isSubEnabled ? subSkills : quotationChartView.getSkillList());

        if (isMainEnabled || isSubEnabled) {
            addIndexViews(allSkillLayout, existed, cacheSkills);
        } else {
            // The filtered list decides both which buttons are highlighted and which ids
            // removeMissingSkills checks against the cache map.
            List<String> unmounted = IndexCacheUtils.filterExisting(getContext(), existed);
            addIndexViews(allSkillLayout, unmounted, cacheSkills);
            removeMissingSkills(skillDataMap, unmounted);
        }
    }

    @Override
    protected BaseDetailView<TrendData> createTrendPopup(Context context) {
        return new CrossLineTrendPortrait(context);
    }

    @Override
    protected BaseDetailView<ChartSignalBinding> createKlinePopup(Context context) {
        return new CrossLineKlinePortraitPage(context);
    }

    @Override
    protected HashMap<String, ChartPeriod> createSubChartTypeMap() {
        return IndicatorUtils.NORMAL_TYPES;
    }

    @Nullable
    @Override
    public List<String> getMainSkillList() {
        // Null disables this source in toggleFiveDataDrawer; overrides may return a list instead.
        return null;
    }

    @Nullable
    @Override
    public List<String> getSubSkillList() {
        return null;
    }

    /**
     * Adds one button per non-null cache entry in cache order; ids in mounted start with the
     * checked colour, the rest keep the inflated colour.
     */
    private void addIndexViews(LinearLayout layout, List<String> mounted, List<IndexCacheData> children) {
        int defaultColor = IndicatorUtils.getDimenPx(getContext(), R.attr.market_stock_detail_lands_index_checked);
        for (IndexCacheData child : children) {
            if (child == null) {
                continue;
            }
            TextView btn = getSubChartType(child.name);
            layout.addView(btn);
            btn.setOnClickListener(v -> {
                // Clicks do nothing unless the access check passes; enabled entries toggle a main
                // indicator, others a sub indicator.
                if (IndexAccess.checkAccess(getContext(), v, child.id)) {
                    if (child.enabled) {
                        changeMainSkill(child.id, child.name, btn);
                    } else {
                        applyIndexSelection(child.id, child.name, btn);
                    }
                }
            });
            if (mounted.contains(child.id)) {
                btn.setTextColor(defaultColor);
            }
        }
    }

    /**
     * Ids in existingSkills that have no entry in the cache map are dropped from the default set
     * and from the chart, then reported with the "chart.view.remove_skill" action.
     */
    private void removeMissingSkills(Map<String, IndexCacheData> data, List<String> existingSkills) {
        for (String skill : existingSkills) {
            IndexCacheData childCacheData = data.get(skill);
            if (childCacheData != null) {
                continue;
            }

            quotationChartView.removeDefaultIndex(skill, false);
            quotationChartView.removeIndexFromChart(skill);
            String name = IndexCacheUtils.getShortName(getContext(), skill);
            boolean enabled = IndexCacheUtils.isSkillEnabled(skill);
            startIndexDetail(name, new IndexCacheData(skill, enabled), "chart.view.remove_skill");
        }
    }

    private void applyIndexSelection(String skill, String displayName, TextView view) {
        // True means the indicator was added; false covers both removal and a failed add.
        boolean addSkill = toggleSkill(displayName, skill);
        view.setTextColor(IndicatorUtils.getDimenPx(getContext(), addSkill ? R.attr.market_stock_detail_lands_index_checked : R.attr.market_stock_detail_lands_index_normal));
        if (addSkill) {
            // After the add, the scroll view scrolls down by the chart's height when it can,
            // bringing the new sub chart into view; unlockChartInteraction(0) then reports "kline"
            // with height 0 and resizes.
            NestedScrollView scrollView = (NestedScrollView) chartViewParent.getParent();
            scrollView.post(() -> {
                if (scrollView.canScrollVertically(1)) {
                    scrollView.smoothScrollTo(scrollView.getScrollX(), quotationChartView.getHeight());
                }
            });
            unlockChartInteraction(0);
        } else {
            animateFiveDataDrawer();
        }
    }

    private void changeMainSkill(String skill, String displayName, TextView view) {
        boolean subOnly = isSubOnlyMode();
        // Boolean.FALSE == subOnly unboxes to !subOnly, so the third argument is true only outside
        // sub-only mode.
        boolean changed = toggleMainSkill(skill, true, Boolean.FALSE == subOnly);
        if (changed) {
            // The mounted list comes from the chart according to the mode; the third argument to
            // updateMainSkill is true when the indicator is no longer mounted, meaning it was just
            // removed.
            List<String> mounted = subOnly ? quotationChartView.getMainSkillListOnly() : quotationChartView.getMainSkillList();
            chartDataRequester.updateMainSkill(skill, mounted, !mounted.contains(skill));
            boolean addSkill = mounted.contains(skill);
            view.setTextColor(IndicatorUtils.getDimenPx(getContext(),
                    addSkill ? R.attr.market_stock_detail_lands_index_checked : R.attr.market_stock_detail_lands_index_normal));
        }

        // The chart type is re-switched unless the local flag is set, whether or not anything
        // changed.
        if (!OptionalStockUtil.isLocalFlag()) {
            switchChartType(indexMenuHelper.getCheckedId());
        }
        if (changed) {
            boolean enabled = IndexCacheUtils.isSkillEnabled(skill);
            startIndexDetail(displayName, new IndexCacheData(skill, enabled), "chart.view.change_skill");

        }
    }

    /**
     * Posted so it runs after current work: with no sub chart it calls resizeSubCharts(0, 3),
     * otherwise resizeSubCharts(0, 1).
     */
    private void animateFiveDataDrawer() {
        Runnable runnable = () -> {
            if (quotationChartView.getSubSkillCount() == 0) {
                quotationChartView.resizeSubCharts(0, 3);
            } else {
                quotationChartView.resizeSubCharts(0, 1);
            }
        };
        post(runnable);
    }

    /**
     * 副图指标 显示/隐藏 切换
     *
     * @return 是否已显示
     */
    private boolean toggleSkill(String shotName, String code) {
        if (quotationChartView.hasSubIndex(code)) {
            quotationChartView.removeIndexWithRefresh(code, !isSubOnlyMode());
            boolean enabled = IndexCacheUtils.isSkillEnabled(code);
            startIndexDetail(shotName, new IndexCacheData(code, enabled), "chart.view.change_skill");
            return false;
        } else if (quotationChartView.addSubIndex(code, isSubOnlyMode() == Boolean.FALSE)) {
            subSkillName = code;
            applySubChartType(code);
            boolean enabled = IndexCacheUtils.isSkillEnabled(code);
            startIndexDetail(shotName, new IndexCacheData(code, enabled), "chart.view.change_skill");
            return true;
        } else {
            if (quotationChartView.getSubSkillCount() == 5) {
                ToastUtils.showResourceToast(getContext(), R.string.chart_max_sub_skill_tips);
            }
        }
        return false;
    }

    private int onChartTypeChanged(int weight) {
        // Example: weight 1 checks the forward button; 0 or any other value checks the none
        // button.
        return weight == 1 ? R.id.item_weight_forward_id : R.id.item_weight_none_id;
    }

    private void showKlinePopup() {
        //K线要显示的图表指标
        IndexSettingActivity.start(getContext());
    }

    /**
     * 根据指标线程状态标记重建指标条并刷新
     */
    private void highlightMinuteTab() {
        Boolean isComputing = IndexThreadState.computingFlag.get();
        Boolean isLoading = IndexThreadState.loadingFlag.get();
        // A null flag counts as false.
        boolean isComputing2 = isComputing != null && isComputing;
        boolean isLoading2 = isLoading != null && isLoading;
        // Each set flag is reset to FALSE so it is handled only once; only the computing flag
        // rebuilds the strip.
        if (isComputing2) {
            IndexThreadState.computingFlag.set(Boolean.FALSE);
            toggleFiveDataDrawer();
        }
        if (isLoading2) {
            IndexThreadState.loadingFlag.set(Boolean.FALSE);
        }

        // Either flag triggers a single refresh, even when both were set.
        if (isComputing2 || isLoading2) {
            onRefresh();
        }
    }

    private void unhighlightMinuteTab() {
        // Posted so the resize runs after the lock has taken effect.
        Runnable runnable = () -> quotationChartView.resizeSubCharts(0, 1);
        post(runnable);
    }

}
