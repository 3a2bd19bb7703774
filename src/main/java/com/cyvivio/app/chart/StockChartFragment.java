/*
 * Drives a stock's minute and K-line chart page on top of AbstractChartFragment, covering the
 * index grid, price-weight choice, adding and removing indicators, and the five-data panel layout.
 * applyStatusBar must run first: it binds the views, loads the saved weight, sizes the five-data
 * area for some markets and registers a local broadcast receiver that onFragmentPause later
 * unregisters. Indicator changes arrive from the weight popup, the index grid callback
 * (onResponse) and broadcasts. They all end in addMainIndex, addSubIndex or changeWeight, which
 * update quotationChartView and keep chartDataRequester's skill lists in step. The selected cycle
 * is also compared with the saved default in SelectionPreferences and is switched when they
 * differ.
 */
package com.cyvivio.app.chart;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.util.BroadcastRegister;
import app.util.ThemeUtil;
import app.util.UiUtil;
import app.callback.ResponseListener;
import app.util2.PrintUtils;
import app.util2.ToastUtils;

import com.cyvivio.app.base.quote.PageRequest;
import com.cyvivio.app.index.cache.IndexAccess;
import com.cyvivio.app.index.cache.IndexCacheUtils;
import com.cyvivio.app.preference.PreferenceManager;
import com.cyvivio.app.preference.SelectionPreferences;
import com.cyvivio.app.indicator.IndicatorUtils;
import com.cyvivio.app.stock.detail.chart.BaseDetailView;
import com.cyvivio.app.stock.detail.chart.ChartIndexBar;
import com.cyvivio.app.stock.detail.chart.ChartWeightPopup;
import com.cyvivio.app.stock.detail.chart.CrossLineKlinePortraitPage;
import com.cyvivio.app.stock.detail.chart.CrossLineTrendPortrait;
import com.cyvivio.app.main.index.entity.IndexCacheData;
import com.cyvivio.app.main.market.chart.entity.ChartSignalBinding;
import com.cyvivio.app.main.market.chart.widget.IndexGridLayout;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.entity.BSTitle;
import com.cyvivio.app.main.market.quotation.entity.TrendData;
import com.cyvivio.app.widget.dialog.OptionPopup;

import dz.astock.shiji.R;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * 个股分钟、日K线
 */

public class StockChartFragment extends AbstractChartFragment
        implements ChartIndexBar.OnItemCheckListener, BroadcastRegister.ReceiveCallback,
        ResponseListener<IndexCacheData> {

    /**
     * Receiver for the three chart.view actions; created in applyStatusBar and unregistered in
     * onFragmentPause.
     */
    private BroadcastRegister contextMenu;

    protected IndexGridLayout indexGridLayout;
    private View chartFiveDataLayout;
    /**
     * Label shown in indexesTextView and sent first in the popup state string; replaced with the
     * saved weight's name in applyStatusBar.
     */
    private String weightName = UiUtil.getResString(R.string.forward_weight);
    protected LinearLayout topLayout;
    /**
     * -800 means notifyChartChanged has not run yet; after that it holds the chart type sent in
     * the last chart event.
     */
    protected int lastChartType = -800;

    @Override
    protected void lockChartInteraction(int itemId) {
        super.lockChartInteraction(itemId);
        // The index grid is hidden while chart interaction is locked, and unlockChartInteraction
        // shows it again.
        indexGridLayout.setVisibility(View.GONE);
    }

    @Override
    public void onInitListeners() {
        // If the fragment is paused, the grid is refreshed before the superclass sets up
        // listeners.
        if (isPaused()) {
            if (null != indexGridLayout) {
                indexGridLayout.refresh();
            }
        }

        super.onInitListeners();

        // If the chart type changed after the last chart event, the menu, title and chart are
        // brought back in line; this is skipped until a chart event has been sent.
        if (currentChartId != lastChartType && lastChartType != -800) {
            switchChartType(currentChartId);
            indexMenuHelper.selectById(currentChartId);
            updateChartTitle(currentChartId);
            PrintUtils.debugLogger.i("StockChartFragment", "onResume()");
        }
    }

    @Nullable
    @Override
    public List<String> getMainSkillList() {
        // Returns null until applyStatusBar has bound the grid.
        return null != this.indexGridLayout ? this.indexGridLayout.getCheckedMainSkillList() : null;
    }

    @Nullable
    @Override
    public List<String> getSubSkillList() {
        return null != this.indexGridLayout ? this.indexGridLayout.getCheckedSubSkillList() : null;
    }

    @Override
    protected BaseDetailView<TrendData> createTrendPopup(Context ctx) {
        return new CrossLineTrendPortrait(ctx);
    }

    @Override
    protected BaseDetailView<ChartSignalBinding> createKlinePopup(Context ctx) {
        return new CrossLineKlinePortraitPage(ctx);
    }

    @Override
    protected void applyStatusBar(View rootView) {
        super.applyStatusBar(rootView);

        // Order matters here: the weight name needs quotationChartView, and the grid needs stock
        // before the index selector is refreshed.
        topLayout = (LinearLayout) rootView.findViewById(R.id.market_stock_detail_chart_top_layout_id);
        this.weight = IndexCacheUtils.getMainChartWeight(getContext());
        this.weightName = quotationChartView.getWeightTypeName(weight);

        chartFiveDataLayout = rootView.findViewById(R.id.chart_five_data_layout_parent);

        indexGridLayout = (IndexGridLayout) rootView.findViewById(R.id.index_grid_layout_id);
        indexGridLayout.setCallback(this);
        indexGridLayout.setStock(stock);
        quotationChartView.refreshIndexSelector();
        quotationChartView.setOnItemCheckListener(this);
        indexesTextView.setText(weightName);

        // A no-op listener is set on both chart areas, so taps there do nothing in this fragment.
        View.OnClickListener clickListener = (View view) -> {
        };

        quotationChartView.setMainViewOnClickListener(clickListener);
        quotationChartView.setSubViewOnClickListener(clickListener);

        // Runs after the current message so the posted layout pass can read the market. Market
        // kinds 3, 9, 10, 11 and 19, or five-data markets, get a resized panel, unless the market
        // is an index or its five-data panel is hidden.
        getHandler().post(() -> {
            int marketId = stock.marketId;
            int marketKind = MarketUtils.getMarketType(marketId);
            if ((marketKind == 3 || marketKind == 9
                    || marketKind == 19 || marketKind == 10 || marketKind == 11
                    || MarketUtils.isFiveDataMarket(marketId))
                    && !MarketUtils.isIndexMarket(marketId) && !MarketUtils.isFiveDataHidden(getContext(), marketId)) {
                // 修改五档位置
                int height = UiUtil.getScreenHeight() - UiUtil.pxToDp(315);
                quotationChartView.resizeSubCharts(height, 0);
                setViewHeight(chartFiveDataLayout, height);
                getDefaultBarText();

                if (null != chartDataHandler) {
                    chartDataHandler.onListHeight(height);
                }
            }
        });

        String[] actions = new String[]{
                "chart.view.change_weight",
                "chart.view.change_skill",
                "chart.view.remove_skill"};
        // Registered on every applyStatusBar call and paired with the unregister in
        // onFragmentPause.
        contextMenu = BroadcastRegister.createAndRegisterLocal(getContext(), this, actions);

        // Posted so the padding hook and grid reset run after the views are laid out.
        post(() -> {
            this.applyLayoutPadding(rootView, topLayout);
            this.resetIndexGrid(indexGridLayout);
        });
    }

    private void setViewHeight(View view, int height) {
        // Does nothing if the view or its layout params are null, so a layout without the
        // five-data panel is left unchanged.
        if (view != null) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = height;
                view.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Empty hook for subclasses; called after layout through post.
     */
    protected void applyLayoutPadding(View rootView, LinearLayout topLayout) {
    }

    protected void resetIndexGrid(IndexGridLayout indexGridLayout) {
        // Zeroes the grid's update time.
        indexGridLayout.setUpdateTime(0L);
    }

    /**
     * <p>设置复权或者指标名称。</p>
     * <p/>
     * 1.添加主图指标。
     * <p/>
     * 2.添加副图指标。
     *
     * @param title 指标名称
     * @param v     选中项
     */
    protected void setupIndexName(String title, Object v) {
        // A null value does nothing. Weight names return early and skip the later unlock and day-K
        // steps.
        if (null != v) {
            String indexStr = v.toString();
            // 当前副图中的指标数量：用于判断是否成功添加了副图指标
            int originalSkillCount = quotationChartView.getSkillListOnly().size();

            // True for every chart type except one-day and five-day, that is for K-line charts.
            boolean isKline = showTrendPopup();

            if (!TextUtils.isEmpty(indexStr)) {
                String forwardWeightStr = IndicatorUtils.getStringFromRes(getContext(), R.string.forward_weight);
                String noneWeightStr = IndicatorUtils.getStringFromRes(getContext(), R.string.none_weight);
                if (indexStr.equals(forwardWeightStr) || indexStr.equals(noneWeightStr)) {
                    // The weight type comes from the title, while the match above was made on the
                    // value.
                    int weightType = IndicatorUtils.getWeightType(activity, title);
                    changeWeight(title, weightType);
                    indexesTextView.setText(indexStr);
                    return;
                } else {
                    // Scans the saved skills and stops at the first one whose name matches. It
                    // stops even if the access check fails, so a later duplicate name is never
                    // tried.
                    List<IndexCacheData> indexList = IndexCacheUtils.getSavedSkills(getContext());

                    boolean isDrawFiveData = getFiveDataDefaultWidth();

                    for (IndexCacheData listData : indexList) {
                        if (!TextUtils.isEmpty(listData.name) && listData.name.equals(indexStr)) {
                            if (IndexAccess.checkAccess(getContext(), quotationChartView, listData.id)) {
                                // enabled marks a main-chart index and disabled a sub-chart index,
                                // the same meaning onBroadcastReceived uses.
                                if (listData.enabled) {
                                    boolean added;
                                    if (isKline) {
                                        // On K-line charts this also pushes the new list to
                                        // chartDataRequester; on minute charts only the chart view
                                        // is toggled.
                                        added = addMainIndex(title, listData.id, false, isDrawFiveData);
                                    } else {
                                        added = toggleMainSkill(listData.id, false, isDrawFiveData);
                                    }
                                    if (added) {
                                        startIndexDetail(title, listData, "chart.view.change_skill");
                                    }
                                    PrintUtils.debugLogger.e(
                                            "IndexCacheUtils",
                                            "1>>setupIndexName2Field() " + listData.id + ", " + listData.name + ", " + added);
                                } else {
                                    boolean added;
                                    if (isKline) {
                                        added = addSubIndex(title, listData.id, true, isDrawFiveData);
                                    } else {
                                        added = addSubIndex(title, listData.id, false, isDrawFiveData);
                                    }
                                    PrintUtils.debugLogger.e(
                                            "IndexCacheUtils",
                                            "2>>setupIndexName2Field() " + listData.id + ", " + listData.name + ", " + added);
                                    if (added) {
                                        startIndexDetail(title, listData, "chart.view.change_skill");
                                    }
                                }
                            }
                            // 找到名称一致则退出循环，无需继续循环
                            break;
                        }
                    }
                }
            }

            // A removal makes this negative, so only a net addition unlocks the chart. For
            // example, 2 before and 3 after gives 1 and unlocks.
            int loadCount = quotationChartView.getSkillListOnly().size() - originalSkillCount;
            if (loadCount > 0) {
                // 成功添加了副图指标
                this.unlockChartInteraction(chartTypeId);
            }
            // When an indicator is picked on a minute chart, the view moves to day K and menu
            // index 2 is checked.
            if (!isKline) {
                // 添加分钟指数窗口之后，选择日K线
                indexMenuHelper.setCheckedIndex(2);
                switchChartType(R.id.chart_day_k);
            }
        }
    }

    /**
     * Works as a toggle and returns true both when the indicator is removed and when it is added.
     * It returns false if the indicator exists but the sub list is empty, or if the chart view
     * refuses the add.
     */
    private boolean addSubIndex(String title, String id, boolean isKline, boolean isWriteSp) {
        PrintUtils.debugLogger.i(
                "StockChartFragment",
                "加载副图指标："
                        + title + ", "
                        + "isKline="
                        + isKline + ", "
                        + "saveIndexType=" + isWriteSp
        );

        if (quotationChartView.hasSubIndex(id)) {
            // An existing indicator is removed while at least one sub skill is listed.
            if (quotationChartView.getSkillListOnly().size() >= 1) {
                quotationChartView.removeIndexWithRefresh(id, isWriteSp);
            } else {
                return false;
            }
        } else { // 不存在相同的副图指标
            if (quotationChartView.addSubIndex(id, isWriteSp)) {
                // Remembered so notifyChartChanged can report the last added sub indicator.
                subSkillName = id;
                if (isKline) {
                    applySubChartType(subSkillName);
                }
            } else {
                // The toast appears only when the refusal happened at exactly five sub skills;
                // other refusals fail silently.
                if (quotationChartView.getSubSkillCount() == 5) {
                    ToastUtils.showResourceToast(getContext(), R.string.chart_max_sub_skill_tips);
                }
                return false;
            }
        }

        return true;
    }

    @Override
    public void onIndexSelected(int position) {
        // Positions 0, 1, 2 and 4 open chart view actions. Positions 3 and 5 send a chart event,
        // with isMore false or true.
        switch (position) {
            case 0:
                quotationChartView.onMainSkillClick();
                break;
            case 1:
                quotationChartView.onSubSkillClick();
                break;
            case 2:
                quotationChartView.onSettingClick();
                break;
            case 3:
                notifyChartChanged(false);
                break;
            case 4:
                quotationChartView.onManageClick();
                break;
            case 5:
                notifyChartChanged(true);
                break;
        }
    }

    private void notifyChartChanged(boolean isMore) {
        // Nothing is sent unless the host activity implements ChartEventListener.
        if (null != activity && activity instanceof ChartEventListener) {
            long pageId = 0;

            try {
                // If resolving the page request fails, the error is printed and pageId stays 0, so
                // no BSTitle is stored.
                pageId = ((PageRequest) this.activity.resolve(PageRequest.class)).getPageId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (0 != pageId) {
                bsTitleHolder.set(
                        new BSTitle("--", pageId, quotationChartView.getMainSkillListOnly(),
                                quotationChartView.getSkillListOnly()));
            }

            // Saved so onInitListeners can detect a chart type change when the fragment resumes.
            lastChartType = getChartTypeId();
            List<String> skills = getMainSkillList();
            String mainSkill = null;
            // The first checked main skill is reported, or null if the grid has none.
            if (null != skills && 0 != skills.size()) {
                mainSkill = skills.get(0);
            }
            ((ChartEventListener) activity).onChartEvent(
                    lastChartType, mainSkill, subSkillName, weight, pageId, isMore);
        }
    }

    protected void getSubChartType(String name) {
        List<String> subList = quotationChartView.getMainSkillListOnly();
        // If the main-only list is empty it only calls getMainSkillList and drops the result.
        // Otherwise a listed name is removed from the chart and from the returned list.
        if (subList.size() == 0) {
            quotationChartView.getMainSkillList();
        } else if (subList.contains(name)) {
            quotationChartView.removeDefaultIndex(name, false);
            subList.remove(name);
        }
    }

    private void selectMinuteInterval(String name) {
        if (this.quotationChartView.hasSubIndex(name)) {
            // Keeps at least one sub indicator: removal happens only when more than one is
            // present.
            if (this.quotationChartView.getSkillListOnly().size() > 1) {
                this.quotationChartView.removeIndexWithRefresh(name, false);
            }
        }
    }

    private void getDefaultBarText() {
        try {
            int screenHeight = UiUtil.getScreenHeight();
            int height = UiUtil.pxToDp(315);
            // Splits the height left after the 315 and 45 conversions into three and raises the
            // drawer by the 9 conversion. For example, a screen height of 1200 with conversions
            // 105, 15 and 3 gives (1200-105-15)/3 = 360, minus 3 = 357.
            int unitHeight = (screenHeight - height - UiUtil.pxToDp(45)) / 3;
            int positionHeight = unitHeight - UiUtil.pxToDp(9);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.fiveDataDrawer.getLayoutParams();
            params.topMargin = positionHeight;
            fiveDataDrawer.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean addMainIndex(String title, String id, boolean isKline, boolean isWriteSp) {
        PrintUtils.debugLogger.i(
                "StockChartFragment",
                "加载主图指标："
                        + title
                        + ", " + id
                        + ", fromLandscape=" + isKline
                        + ", isWriteSp=" + isWriteSp);
        // Returns true only if the toggle succeeded and K-line data is already loaded; otherwise
        // the requester is not told.
        if (toggleMainSkill(id, isKline, isWriteSp)
                && chartDataRequester.hasKlines()) {
            List<String> skillList = null;
            if (isSubOnlyMode()) {
                skillList = this.quotationChartView.getMainSkillListOnly();
            } else {
                skillList = this.quotationChartView.getMainSkillList();
            }
            // The last flag is true when the id is no longer in the list after the toggle.
            this.chartDataRequester.updateMainSkill(id, skillList, !skillList.contains(id));
            return true;
        }
        return false;
    }

    private void changeWeight(String name, int weight) {
        this.weightName = name;
        this.weight = weight;

        // The weight is stored only outside sub-only mode; in sub-only mode it lasts only for this
        // fragment.
        if (this.getFiveDataDefaultWidth()) {
            IndexCacheUtils.setMainChartWeight(getContext(), weight);
        }

        int chartTypeId = this.getChartTypeId();

        // Minute charts are switched to day K, with menu index 2 checked, before the weight is
        // applied.
        if (chartTypeId == R.id.chart_one_day || chartTypeId == R.id.chart_five_day) {
            indexMenuHelper.setCheckedIndex(2);
            chartTypeId = R.id.chart_day_k;
        }

        this.switchChartType(chartTypeId);
    }

    @Override
    public void onMinimumHeightChanged(int height) {
        super.onMinimumHeightChanged(height);
        chartFiveDataLayout.setMinimumHeight(height);
        fiveDataLayout.setMinimumHeight(height);
        fiveDataDrawer.setMinimumHeight(height);
    }

    @Override
    public void onBroadcastReceived(Context context, Intent intent) {
        String action = intent.getAction();
        String component = intent.getStringExtra("title");
        // In sub-only mode, every action only syncs the requester's skill lists with the chart
        // view.
        if (isSubOnlyMode()) {
            if (chartDataRequester != null) {
                chartDataRequester.setSkillLists(quotationChartView.getMainSkillListOnly(),
                        quotationChartView.getSkillListOnly());
            }
            return;
        }
        if ("chart.view.change_skill".equals(action)) { // 切换指标
            IndexCacheData indexData = intent.getParcelableExtra("mainSkill");
            SerializableArgs args =
                    (SerializableArgs) intent.getSerializableExtra("object");

            // Reference comparison: a broadcast whose args object is this fragment's chartParams
            // is not applied again here. The skill lists are still synced.
            if (this.chartParams != args && indexData != null) {
                String id = indexData.id;
                if (indexData.enabled) {
                    // 切换为主图指标
                    this.addMainIndex(component, id, true, false);
                } else {
                    PrintUtils.debugLogger.e(
                            "IndexCacheUtils",
                            "StockChartFragment.onReceive() " + component + "/" + id + ", this=" + this);
                    this.addSubIndex(component, id, true, false);
                }
                this.indexGridLayout.refresh();
            }
            if (chartDataRequester != null) {
                chartDataRequester.setSkillLists(quotationChartView.getMainSkillListOnly(),
                        quotationChartView.getSkillListOnly());
            }
            return;
        }

        if ("chart.view.remove_skill".equals(action)) { // 移除指标
            IndexCacheData indexData = intent.getParcelableExtra("mainSkill");
            SerializableArgs args =
                    (SerializableArgs) intent.getSerializableExtra("object");

            if (indexData != null) {
                String id = indexData.id;
                // isMain true：主图指标
                boolean isMain = indexData.enabled;
                // The local removal is skipped for this fragment's own args. A main indicator is
                // still dropped from the requester in every case.
                if (this.chartParams != args) {
                    if (isMain) {
                        this.getSubChartType(id);
                    } else {
                        this.selectMinuteInterval(id);
                    }
                    this.indexGridLayout.refresh();
                }
                if (isMain) {
                    this.chartDataRequester.removeSubSkill(id);
                }
            }
            if (chartDataRequester != null) {
                chartDataRequester.setSkillLists(quotationChartView.getMainSkillListOnly(),
                        quotationChartView.getSkillListOnly());
            }
            return;
        }

        if ("chart.view.change_weight".equals(action)) { // 复权设置
            // If the extra is missing, weight type 1 is used.
            int weight = intent.getIntExtra("weight", 1);
            String name = this.quotationChartView.getWeightTypeName(weight);
            this.changeWeight(name, weight);
        }
    }

    @Override
    public void onResponse(IndexCacheData indexCacheData, int seq, String result) {
        // The grid callback passes the index name as both the title and the value to match.
        setupIndexName(indexCacheData.name, indexCacheData.name);
    }

    @Override
    protected void onShown(boolean isShown) {
        if (isShown) {
            // Showing the page refreshes the grid and clears cached skills before the cycle check.
            toggleFiveDataDrawer();
        }
        // If the default cycle changed, the posted switch replaces the superclass's show handling.
        if (!showKlinePopup()) {
            super.onShown(isShown);
        }
    }

    @Override
    public void onRefresh() {
        if (null != indexGridLayout) {
            indexGridLayout.refresh();
        }
        if (!showKlinePopup()) {
            super.onRefresh();
        }
    }

    /**
     * 默认周期改变时切换到新周期，返回是否发生了改变
     */
    private boolean showKlinePopup() {
        SelectionPreferences preferences = PreferenceManager.getInstance().getSelectionPreferences();
        // Compares the saved default cycle with the current one. On a change it updates both ids
        // and the title right away, but checks the menu and switches the chart only in a posted
        // step. Returns true when that happens.
        if (preferences.getDefaultCheckedCycleId() != chartTypeId) {
            chartTypeId = currentChartId = preferences.getDefaultCheckedCycleId();
            updateChartTitle(currentChartId);
            final int index = preferences.getDefaultCheckedPosition();
            post(new Runnable() {
                @Override
                public void run() {
                    indexMenuHelper.setCheckedIndex(index);
                    switchChartType(chartTypeId);
                }
            });
            PrintUtils.debugLogger.e("StockChartFragment", "isCycleIdChanged()");
            return true;
        }
        return false;
    }

    protected void toggleFiveDataDrawer() {
        if (null != this.indexGridLayout) {
            this.indexGridLayout.refresh();
        }
        // Cached skills are cleared only while the fragment is not paused.
        if (null != this.quotationChartView && !this.isPaused) {
            PrintUtils.debugLogger.d(getClass().getSimpleName(), "onFragmentShown() mSqc.removeCacheSkills()");
            this.quotationChartView.removeCacheSkills();
        }
    }

    private boolean showTrendPopup() {
        int chartType = getChartTypeId();
        return chartType != R.id.chart_one_day && chartType != R.id.chart_five_day;
    }

    @Override
    protected void onIndexesClicked() {
        // The saved locale is applied before the popup is built.
        ThemeUtil.applySavedLocale(getContext());
        ChartWeightPopup weightPopup = new ChartWeightPopup(getContext());
        // The popup receives a state string of weight and indicator names. A non-empty pick
        // updates the minute-chart selection first and then goes through setupIndexName.
        weightPopup.show(trendMenuLayout, highlightMinuteTab(), new OptionPopup.PopupCallback() {
            @Override
            public void onItemClick(View view, String title) {
                if (!TextUtils.isEmpty(title)) {
                    onMinuteChartSelected(view.getId());
                    setupIndexName(title, title);
                }
            }

            @Override
            public void onDismiss() {
                indexesTextView.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0, R.mipmap.icon_expansion_triangle, 0);
            }
        });
        // The arrow shows shrink while the popup is open, and onDismiss sets it back to expansion.
        indexesTextView.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.mipmap.icon_shrink_triangle, 0);
    }

    protected boolean getFiveDataDefaultWidth() {
        // True outside sub-only mode. It decides both weight persistence and the writeSp flag in
        // setupIndexName.
        return !isSubOnlyMode();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_market_stock_detail_chart;
    }

    @Override
    protected void unlockChartInteraction(int id) {
        super.unlockChartInteraction(id);
        // Pairs with lockChartInteraction so the grid reappears when the chart is unlocked.
        indexGridLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Undoes the registration made in applyStatusBar.
        contextMenu.unregisterLocalReceiver();
    }

    private String highlightMinuteTab() {
        // Builds "weight|mains|subs". For example, weight W, main M1 and subs S1 and S2 give
        // "W|M1|S1|S2"; with no main it gives "W||S1|S2".
        return weightName + "|" + animateFiveDataDrawer() + "|"
                + unhighlightMinuteTab();
    }

    private String animateFiveDataDrawer() {
        // Only indicators that still exist in the index cache are listed, using their display
        // names.
        return joinSkillNames(IndexCacheUtils.filterExisting(getContext(), quotationChartView.getMainSkillList()));
    }

    private String unhighlightMinuteTab() {
        return joinSkillNames(IndexCacheUtils.filterExisting(getContext(), quotationChartView.getSkillList()));
    }

    /**
     * Joins display names with "|" and no trailing separator. An empty list gives "".
     */
    private String joinSkillNames(List<String> subSkill) {
        int size = subSkill.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            String name = quotationChartView.getIndexDisplayName(subSkill.get(i));
            sb.append(name);
            if (i != size - 1) {
                sb.append("|");
            }
        }

        return !TextUtils.isEmpty(sb.toString()) ? sb.toString() : "";
    }
}
