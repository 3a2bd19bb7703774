/*
 * Shows a grid of chart indicators as check boxes, followed by a settings cell and an
 * expand/collapse arrow cell, and tracks which indicators are selected. refresh and setUpdateTime
 * load the selected codes from saved settings, with the provider's lists taking precedence, then
 * reload the indicator list. refreshGrid then removes every child and adds back the bound boxes
 * plus the two fixed cells. Each box slot has its own reusable listener. The listener checks
 * access, keeps at most 3 main and 5 sub selections, keeps the combined list in step and notifies
 * the callback. The expanded flag is saved through IndexCacheUtils and flipped by the arrow cell.
 */
package com.cyvivio.app.main.market.chart.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivio.app.index.cache.IndexAccess;
import com.cyvivio.app.index.cache.IndexCacheUtils;
import com.cyvivio.app.chart.bigchart.AxisLabelProvider;
import com.cyvivio.app.main.index.activity.IndexSettingActivity;
import com.cyvivio.app.main.index.entity.IndexCacheData;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.stats.StatsReporter;
import com.cyvivio.app.entity.BaseStock;
import app.util.FeatureAccessUtil;
import app.util.UiUtil;
import app.util2.ViewUtils;
import app.callback.ResponseListener;

import dz.astock.shiji.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class IndexGridLayout extends GridLayout {

    private FrameLayout toggleContainer;
    private ImageView arrowView;
    private TextView settingView;
    /**
     * Fixed pool built once in initViews and reused on every rebuild; slot i always pairs with
     * itemListeners slot i.
     */
    private List<CheckBox> checkBoxes;

    /**
     * One listener per box slot; bindCheckBox points it at the slot's current indicator through
     * setData instead of creating a new listener.
     */
    private List<CheckedChangeListener> itemListeners;
    /**
     * 历史保存的数据
     */
    private List<IndexCacheData> indexCacheList;
    /**
     * 选择改变的回调
     */
    private ResponseListener<IndexCacheData> resultCallback;

    private AxisLabelProvider checkedIndexProvider;
    /**
     * Only a starting value; loadCheckedLists overwrites it with the saved state.
     */
    private boolean expanded = true;

    /**
     * Union of the main and sub selections, main first; isChecked reads it and handleCheck keeps
     * it in step with the two split lists.
     */
    private List<String> checkedCodes;
    private List<String> checkedMainSkills;
    private List<String> checkedSubSkills;

    /**
     * Only marketId is read, to choose how many indicators stay visible when collapsed.
     */
    private final BaseStock stock = new BaseStock();
    /**
     * Zero means no timestamp has been set, so refresh reloads the selections itself.
     */
    private long updateTime = 0;

    public IndexGridLayout(Context context) {
        super(context);
        initViews(context);
    }

    public IndexGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public IndexGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }


    private TextView createSettingView(Context context) {
        TextView textView = new TextView(context);
        // Each cell is one sixth of the screen width and 26dp high, the same size as the other
        // cells.
        LayoutParams itemLp = new LayoutParams(new ViewGroup.LayoutParams(getItemWidth(), getItemHeight()));
        textView.setLayoutParams(itemLp);
        textView.setBackgroundResource(R.drawable.selector_index_item_bg);
        textView.setText("");
        textView.setTextSize(12);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    private CheckBox createCheckBox(Context context) {
        // Inflated with no parent, so the params may be missing. When they are null, full cell
        // params are built. Otherwise only the height is forced and the layout's width is kept.
        CheckBox checkBox = (CheckBox) LayoutInflater.from(context).inflate(R.layout.item_checkbox, null);
        ViewGroup.LayoutParams itemLp = checkBox.getLayoutParams();
        if (itemLp == null) {
            itemLp = new LayoutParams(new ViewGroup.LayoutParams(getItemWidth(), getItemHeight()));
            checkBox.setLayoutParams(itemLp);
        } else {
            itemLp.height = getItemHeight();
            checkBox.setLayoutParams(itemLp);
        }
        checkBox.setText("");
        checkBox.setChecked(false);
        checkBox.setLines(1);
        checkBox.setPadding(0, 0, 0, 0);

        return checkBox;
    }

    private ImageView createArrowView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(getItemWidth(), getItemHeight()));
        imageView.setImageResource(R.mipmap.icon_arrow_open);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setBackgroundResource(R.drawable.selector_index_item_bg);
        return imageView;
    }

    /**
     * Uses the screen width, not this view's width. For example, a 1080px screen gives 1080 / 6 =
     * 180px per cell; integer division drops any remainder.
     */
    private int getItemWidth() {
        int spanCount = 6;
        int gridW = UiUtil.getScreenWidth();
        int itemW = gridW / spanCount;

        return itemW;
    }

    private int getItemHeight() {
        return ViewUtils.dpToPx(getContext(), 26);
    }

    private void initViews(Context context) {
        settingView = createSettingView(context);
        settingView.setText(R.string.index_setting);
        settingView.setTextColor(ViewUtils.getThemeColor(context, R.attr.market_stock_detail_index_item_setting));

        arrowView = createArrowView(context);
        toggleContainer = new FrameLayout(context);
        toggleContainer.setLayoutParams(new ViewGroup.LayoutParams(getItemWidth(), getItemHeight()));
        toggleContainer.addView(arrowView);
        toggleContainer.setForegroundGravity(Gravity.CENTER);

        // The pool size caps the grid. refreshGrid loops over the pool only, so list entries past
        // the 22nd are never shown.
        int maxItemCount = 22;
        indexCacheList = new ArrayList<>(maxItemCount);
        checkBoxes = new ArrayList<>(maxItemCount);
        checkedCodes = new ArrayList<>(8);
        checkedMainSkills = new ArrayList<>(3);
        checkedSubSkills = new ArrayList<>(5);
        itemListeners = new ArrayList<>(maxItemCount);
        for (int i = 0; i < maxItemCount; i++) {
            CheckBox checkBox = createCheckBox(context);
            checkBox.setVisibility(GONE);
            checkBoxes.add(checkBox);
            // The listener starts with null data, which onCheckedChanged ignores until the slot is
            // bound.
            itemListeners.add(new CheckedChangeListener(this, null));
        }

        // Added here so the two cells show before the first refresh; refreshGrid re-adds them
        // after the boxes, so they always come last.
        addView(settingView);
        addView(toggleContainer);

        settingView.setOnClickListener(v -> {
            IndexSettingActivity.start(getContext());
            StatsReporter.reportStatistics(getContext(), R.string.stat_detail_index_setting);
        });
        // Flips and saves the state, then rebuilds from the lists already in memory without
        // reloading them.
        toggleContainer.setOnClickListener(v -> {
            expanded = !expanded;
            IndexCacheUtils.setIndexExpanded(getContext(), expanded);
            updateArrow();
            refreshGrid();
        });
    }

    private void updateArrow() {
        arrowView.setImageResource(expanded ? R.mipmap.icon_arrow_open : R.mipmap.icon_arrow_close);
    }

    /**
     * Returns a new list, so callers cannot change the internal selection.
     */
    public List<String> getCheckedMainSkillList() {
        ArrayList<String> list = new ArrayList<>(checkedMainSkills.size());
        list.addAll(checkedMainSkills);
        return list;
    }

    public List<String> getCheckedSubSkillList() {
        ArrayList<String> list = new ArrayList<>(checkedSubSkills.size());
        list.addAll(checkedSubSkills);
        return list;
    }

    public void setCallback(ResponseListener<IndexCacheData> resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void setIGetCheckedIndexCallback(AxisLabelProvider checkedIndexProvider) {
        this.checkedIndexProvider = checkedIndexProvider;
    }

    public void setStock(BaseStock stock) {
        if (stock != null) {
            this.stock.copy(stock);
        }
    }

    /**
     * Reloads the selections here. After a nonzero timestamp, the refresh call below skips its own
     * reload.
     */
    public void setUpdateTime(long timestamp) {
        this.updateTime = timestamp;
        loadCheckedLists();
        refresh();
    }

    /**
     * 刷新指标数据并重建网格
     */
    public void refresh() {
        // Once a nonzero time is set, later refresh calls keep the in-memory selections, including
        // the user's toggles, instead of re-reading saved ones.
        if (updateTime == 0) {
            loadCheckedLists();
        }
        loadIndexList();

        refreshGrid();
        // Runs after the reload because loadCheckedLists may have changed the expanded flag.
        updateArrow();
    }

    private void loadIndexList() {
        // Contents are replaced in place, so the field keeps the same list instance.
        List<IndexCacheData> list = IndexCacheUtils.getSkillsOrDefault(getContext());
        indexCacheList.clear();
        indexCacheList.addAll(list);
    }

    /**
     * 加载本地的指标列表
     */
    private void loadCheckedLists() {

        List<String> savedMain = IndexCacheUtils.getMainChartViews(getContext());
        List<String> savedSub = IndexCacheUtils.getSubChartViews(getContext());

        // The provider's lists replace the saved lists. A null list keeps the saved value.
        if (checkedIndexProvider != null) {
            List<String> main = checkedIndexProvider.getMainSkillList();
            List<String> sub = checkedIndexProvider.getSubSkillList();
            if (main != null) {
                savedMain.clear();
                savedMain.addAll(main);
            }
            if (sub != null) {
                savedSub.clear();
                savedSub.addAll(sub);
            }
        }

        // A code present in both the main and sub lists ends up twice in checkedCodes; no
        // duplicates are removed.
        checkedCodes.clear();
        checkedMainSkills.clear();
        checkedSubSkills.clear();

        checkedCodes.addAll(savedMain);
        checkedCodes.addAll(savedSub);

        checkedMainSkills.addAll(savedMain);
        checkedSubSkills.addAll(savedSub);

        // The saved flag replaces whatever the toggle set in memory.
        expanded = IndexCacheUtils.isIndexExpanded(getContext());
    }

    private void refreshGrid() {
        int totalBoxCount = checkBoxes.size();
        int indexCount = indexCacheList.size();
        // 收起时最多展示的指标个数
        int maxCapacity = MarketUtils.isCompactMarket(stock.marketId) ? 9 : 10;
        // Collapsed example in a compact market with 12 indicators: slots 0–8 are bound and added,
        // slots 9–11 are neither bound nor added, and slots 12–21 are reset. When expanded, or
        // with 10 or fewer indicators, every listed slot is bound.
        removeAllViews();
        for (int i = 0; i < totalBoxCount; i++) {
            CheckBox checkBox = checkBoxes.get(i);
            // Slots past the end of the list are cleared and left out of the grid.
            if (i >= indexCount) {
                resetCheckBox(checkBox);
            } else if (expanded || indexCount <= maxCapacity) {
                bindCheckBox(checkBox, indexCacheList.get(i), itemListeners.get(i));
            } else if (i < maxCapacity) {
                bindCheckBox(checkBox, indexCacheList.get(i), itemListeners.get(i));
            }
        }
        // The fixed cells are re-added last so they follow the final visible indicator.
        addView(settingView);
        addView(toggleContainer);
    }

    /**
     * 初始化展示数据，需保证{@link #indexCacheList} 已经初始化
     */
    private void bindCheckBox(CheckBox checkBox, IndexCacheData indexCache, CheckedChangeListener listener) {
        checkBox.setText(indexCache.name);
        checkBox.setTag(indexCache);
        checkBox.setVisibility(VISIBLE);
        if (listener != null) {
            listener.setData(indexCache);
        }
        applyTextColor(checkBox, indexCache);
        // The listener is detached while the checked state is restored. Otherwise setChecked would
        // fire onCheckedChanged and change the lists or call the callback for a change the user
        // didn't make.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(isChecked(indexCache));
        checkBox.setOnCheckedChangeListener(listener);

        // 字体大小
        checkBox.setTextSize(12);

        // 判断字体长度，超过五个字的指标长度，需要缩小字体
        if (!TextUtils.isEmpty(indexCache.name) && indexCache.name.length() > 5) {
            ViewUtils.autoScaleText(checkBox, 12);
        }

        // Boxes are added in slot order, so the grid follows the order of indexCacheList.
        addView(checkBox);
    }

    /**
     * The listener is removed before unchecking, so clearing a slot never changes the selection
     * lists.
     */
    private void resetCheckBox(CheckBox checkBox) {
        checkBox.setText("");
        checkBox.setVisibility(GONE);
        checkBox.setTag(null);
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(false);
    }

    /**
     * 辅助类，用于复用{@link CompoundButton.OnCheckedChangeListener}，内部持有
     * {@link IndexGridLayout}的弱引用，防止内存泄露
     */
    private static class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        /**
         * The listener holds only a weak reference to the grid and does nothing once the grid has
         * been collected.
         */
        private final WeakReference<IndexGridLayout> layoutRef;
        private IndexCacheData data;

        CheckedChangeListener(IndexGridLayout parent, IndexCacheData data) {
            this.layoutRef = new WeakReference<>(parent);
            setData(data);
        }

        // 复用时更新绑定的指标数据
        void setData(IndexCacheData data) {
            this.data = data;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            IndexGridLayout indexLayout = this.layoutRef.get();
            if (indexLayout == null || data == null) {
                return;
            }
            String code = data.id;
            // The callback runs whenever handleCheck returns true, always with code 0 and the
            // string "true", whether the box ended up checked or not. Statistics are sent only if
            // the box is still checked.
            if (handleCheck(indexLayout, code, buttonView)) {
                if (indexLayout.resultCallback != null) {
                    indexLayout.resultCallback.onResponse(data, 0, String.valueOf(true));
                }
                if (buttonView.isChecked()) {
                    trackSelection(indexLayout.getContext(), code);
                }
            }
        }

        private boolean handleCheck(IndexGridLayout indexLayout, String code, CompoundButton buttonView) {
            // Each status other than 2 or 0 falls through to the selection logic below.
            int access = IndexAccess.getStatus(indexLayout.getContext(), code);
            // 2：需要登录
            if (access == 2) {
                LoginActivity.startLoginActivity(indexLayout.getContext());
                // The listener is detached around the revert so unchecking does not re-enter this
                // method; then it is put back for later taps.
                buttonView.setOnCheckedChangeListener(null);
                buttonView.setChecked(false);
                buttonView.setOnCheckedChangeListener(this);
                return false;
            }
            // 0：无权限
            if (access == 0) {
                buttonView.setOnCheckedChangeListener(null);
                buttonView.setChecked(false);
                buttonView.setOnCheckedChangeListener(this);
                FeatureAccessUtil.showContactUsDialog(indexLayout.getContext(), indexLayout);
                return false;
            }
            // The enabled flag decides which list the code goes in: main, limit 3, or sub, limit
            // 5. The toggle follows list membership, not the box state. For example, with main
            // holding A, B and C, tapping A removes it, while tapping a new D unchecks D and
            // leaves the lists unchanged.
            if (data.enabled) {
                if (indexLayout.checkedMainSkills.contains(code)) {
                    indexLayout.checkedMainSkills.remove(code);
                    indexLayout.checkedCodes.remove(code);
                } else {
                    if (indexLayout.checkedMainSkills.size() < 3) {
                        indexLayout.checkedMainSkills.add(code);
                        indexLayout.checkedCodes.add(code);
                    } else {
                        buttonView.setChecked(false);
                    }
                }
            } else {
                if (indexLayout.checkedSubSkills.contains(code)) {
                    indexLayout.checkedSubSkills.remove(code);
                    indexLayout.checkedCodes.remove(code);
                } else {
                    if (indexLayout.checkedSubSkills.size() < 5) {
                        indexLayout.checkedSubSkills.add(code);
                        indexLayout.checkedCodes.add(code);
                    } else {
                        buttonView.setChecked(false);
                    }
                }
            }
            return true;
        }

        private void trackSelection(Context context, String code) {
            // The event name is a fixed prefix plus the indicator code.
            StatsReporter.sendStatistics(context, "指标-" + code);
        }
    }

    // 判断该指标是否已经被选中
    private boolean isChecked(IndexCacheData stockSkill) {
        // Checks the combined list, so an indicator shows as checked whether it was picked as main
        // or sub.
        return checkedCodes.contains(stockSkill.id);
    }

    private void applyTextColor(CheckBox checkBox, IndexCacheData indexCache) {
        // Every box gets the same color state list, so the text color follows the checked state
        // through the selector resource.
        checkBox.setTextColor(ViewUtils.getColorStateList(getContext(), R.color.selector_text_index_item_cb));
    }
}
