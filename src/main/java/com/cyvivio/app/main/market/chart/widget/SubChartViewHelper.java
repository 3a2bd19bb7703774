/*
 * Manages one main chart item plus sub-chart items keyed by indicator name, backed by two name
 * lists persisted through IndexCacheUtils. defaultNames holds main-chart indicator names and has
 * no views. selectedNames holds sub-chart names, is capped at maxCount through addSelected, and
 * each name maps to a SubChartViewItem in itemMap. Padding, item height and the ChartState are
 * stored on the helper, so items created later receive them and the setters also push them to
 * existing items. Names are loaded from the cache only while a list is empty, and getters hand out
 * copies.
 */
package com.cyvivio.app.main.market.chart.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.util2.PrintUtils;

import com.cyvivio.app.index.cache.IndexCacheUtils;
import com.cyvivio.app.indicator.IndicatorUtils;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubChartViewHelper {
    /**
     * Passed to each item in createItem; setInjectionObject also pushes a new value to items
     * already in itemMap.
     */
    private ChartState injectionObject;
    private final Context context;
    /**
     * Always at least 1, because the constructor turns zero or negative values into 1.
     */
    private final int maxCount;
    private final List<String> defaultNames;
    private List<String> selectedNames;
    /**
     * A name removed through removeSelected keeps a null entry here, which is why every loop over
     * the map skips null items and why addSelected builds a fresh item for it.
     */
    private final HashMap<String, SubChartViewItem> itemMap;
    private final SubChartViewItem mainItem;
    /**
     * Used for new items and the main item; setSubItemHeight replaces it only with a positive
     * value.
     */
    private int subItemHeight;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    SubChartViewHelper(Context context) {
        // Defaults to a cap of 5 sub charts and loads the cached selection.
        this(context, 5, false);
    }

    /**
     * Overwrites any existing item for the name and applies the current height, padding and
     * ChartState; the item is not attached to any parent here.
     */
    private void createItem(String name) {
        SubChartViewItem item = new SubChartViewItem(context, name);
        item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, subItemHeight));
        item.setChartPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        item.setInjectionObject(injectionObject);
        itemMap.put(name, item);
    }

    /**
     * Defaults are added without saving. Unlike addSelected, selected names are appended without
     * checking maxCount or duplicates, and each one gets a newly created item.
     */
    void applySkills(List<String> defaults, List<String> selectedNames) {
        for (String e : defaults) {
            if (!TextUtils.isEmpty(e)) {
                addDefault(e, false);
            }
        }
        for (String e : selectedNames) {
            if (!TextUtils.isEmpty(e)) {
                createItem(e);
                PrintUtils.debugLogger.d(SubChartViewHelper.class.getSimpleName(), "putSkills(" + e + ")");
                this.selectedNames.add(e);
            }
        }
    }

    /**
     * Returns false for an empty name or one that is not selected. The view is detached from its
     * parent. If the item has no parent, the cast call throws, the error is logged, and the
     * finally block still nulls the map entry. With autoSave the whole remaining selection is
     * written back to the cache.
     */
    public boolean removeSelected(String name, boolean autoSave) {
        if (!TextUtils.isEmpty(name) && selectedNames.contains(name)) {
            selectedNames.remove(name);
            SubChartViewItem item = itemMap.get(name);
            if (item != null) {
                try {
                    ((ViewGroup) item.getParent()).removeView(item);
                } catch (Exception e) {
                    PrintUtils.debugLogger.e("SubChartView", "没有父类布局>>" + e);
                } finally {
                    itemMap.put(name, null);
                }
            }
            if (autoSave)
                IndexCacheUtils.saveSubChartViews(context, selectedNames, "");
            return true;
        } else {
            return false;
        }
    }

    public boolean removeSelectedAndSave(String name) {
        return removeSelected(name, true);
    }

    /**
     * Reads the cache and keeps only the names that filterExisting returns, and only while the
     * selection is empty. It returns a copy, so callers cannot change the helper's list.
     */
    List<String> loadSelectedNames() {
        if (selectedNames == null || selectedNames.size() == 0) {
            if (selectedNames == null) selectedNames = new ArrayList<>();
            List<String> cacheNames = IndexCacheUtils.getSubChartViews(context);
            List<String> filtered = IndexCacheUtils.filterExisting(context, cacheNames);
            selectedNames.addAll(filtered);
        }
        List<String> list = new ArrayList<>(selectedNames.size());
        list.addAll(selectedNames);
        return list;
    }

    List<String> copySelectedNames() {
        List<String> list = new ArrayList<>(selectedNames.size());
        list.addAll(selectedNames);
        return list;
    }

    SubChartViewItem getMainItem() {
        return mainItem;
    }

    /**
     * Returns the value that saveMaxCount stores through the main-chart weight setting.
     */
    int getSavedMaxCount() {
        return IndexCacheUtils.getMainChartWeight(context);
    }

    /**
     * Empties both lists without saving. Each selected item is also detached from its parent and
     * its map entry set to null.
     */
    public void restoreItems() {
        removeAll(defaultNames, true);
        removeAll(selectedNames, false);
    }

    /**
     * Hides only items whose names are currently selected; items left in the map for other names
     * keep their visibility.
     */
    void showMainOnly() {
        mainItem.setVisibility(View.VISIBLE);
        for (SubChartViewItem item : getItems()) {
            item.setVisibility(View.GONE);
        }
    }

    /**
     * Fields are assigned before loadSelectedNames, because that call needs context and
     * selectedNames. Items created here use zero padding and no ChartState until setPadding and
     * setInjectionObject are called.
     */
    SubChartViewHelper(Context context, int maxCount, boolean skipLoadCache) {
        this.subItemHeight = IndicatorUtils.getColor(R.dimen.chart_view_sub_index_height);
        this.context = context;
        // For example, 0 or -3 becomes 1, which also sizes the initial list and map.
        this.maxCount = maxCount > 0 ? maxCount : 1;
        this.selectedNames = new ArrayList<>(this.maxCount);
        this.defaultNames = new ArrayList<>(3);
        this.itemMap = new HashMap<>(this.maxCount);
        this.mainItem = new SubChartViewItem(context, 0);
        this.mainItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, subItemHeight));

        if (!skipLoadCache) {
            List<String> names = loadSelectedNames();
            for (String name : names) {
                PrintUtils.debugLogger.d("SubChartViewHelper", "初始化副图指标：" + name);
                createItem(name);
            }
        }
    }

    /**
     * Returns false for an empty or unknown name; with autoSave the remaining default list is
     * written back to the cache.
     */
    boolean removeDefault(String name, boolean autoSave) {
        if (!TextUtils.isEmpty(name) && defaultNames.contains(name)) {
            defaultNames.remove(name);
            if (autoSave)
                IndexCacheUtils.saveMainChartViews(context, defaultNames, "");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Like loadSelectedNames, it only reads and filters the cache while the list is empty, and it
     * returns a copy.
     */
    List<String> loadDefaultNames() {
        if (defaultNames.size() == 0) {
            List<String> cacheNames = IndexCacheUtils.getMainChartViews(context);
            List<String> filtered = IndexCacheUtils.filterExisting(context, cacheNames);
            defaultNames.addAll(filtered);
        }
        List<String> list = new ArrayList<>(defaultNames.size());
        list.addAll(defaultNames);
        return list;
    }

    List<String> copyDefaultNames() {
        List<String> list = new ArrayList<>(defaultNames.size());
        list.addAll(defaultNames);
        return list;
    }

    /**
     * An empty or duplicate name is not added to the list, but with autoSave the cache add still
     * runs for it.
     */
    void addDefault(String name, boolean autoSave) {
        if (!TextUtils.isEmpty(name) && !defaultNames.contains(name)) {
            defaultNames.add(name);
        }
        if (autoSave) IndexCacheUtils.addMainChartView(context, name);
    }

    /**
     * Fails for an empty name, a name already selected, or a full selection; for example, with
     * maxCount 5 and 5 selected it returns false. An item still in the map for the name is reused
     * instead of being recreated.
     */
    public boolean addSelected(String name, boolean autoSave) {
        if (!TextUtils.isEmpty(name)
                && !selectedNames.contains(name)
                && selectedNames.size() < maxCount) {
            selectedNames.add(name);
            SubChartViewItem item = itemMap.get(name);
            if (item == null) {
                createItem(name);
                PrintUtils.debugLogger.d(SubChartViewHelper.class.getSimpleName(), "add(" + name + ")");
            }
            if (autoSave) IndexCacheUtils.addSubChartView(context, name);
            return true;
        } else {
            return false;
        }
    }

    SubChartViewItem getItem(String name) {
        return itemMap.get(name);
    }

    public int getSelectedCount() {
        return selectedNames.size();
    }

    void saveMaxCount(int maxCount) {
        IndexCacheUtils.setMainChartWeight(context, maxCount);
    }

    /**
     * Reaches every non-null item in the map, including items whose names are no longer selected.
     */
    public void setDefaultShowPointNumbers(int i) {
        for (String name : itemMap.keySet()) {
            SubChartViewItem item = itemMap.get(name);
            if (item != null)
                item.setDefaultShowPointNumbers(i);
        }
    }

    /**
     * Negative heights become 0. A zero height leaves the stored height and main item unchanged
     * but is still applied to every selected item; for example, -20 collapses the sub charts to 0
     * while the main item keeps its height.
     */
    void setSubItemHeight(int height) {
        height = Math.max(height, 0);
        if (height != 0) {
            this.subItemHeight = height;
            setMainHeight(height);
        }
        for (SubChartViewItem item : getItems()) {
            setItemHeight(item, height);
        }
    }

    /**
     * Each pass removes the last name, so the loop ends only because every removal shrinks the
     * list passed in, which holds when that is the helper's own list, as in restoreItems.
     */
    private void removeAll(List<String> datas, boolean defaultNames) {
        while (datas.size() != 0) {
            if (defaultNames)
                removeDefault(this.defaultNames.get(datas.size() - 1), false);
            else
                removeSelected(datas.get(datas.size() - 1), false);
        }
    }

    /**
     * Keeps the selection order and skips names whose item is null.
     */
    List<SubChartViewItem> getItems() {
        List<SubChartViewItem> list = new ArrayList<>(selectedNames.size());
        for (String name : selectedNames) {
            SubChartViewItem item = itemMap.get(name);
            if (item != null) list.add(item);
        }
        return list;
    }

    boolean isSelected(String name) {
        return !TextUtils.isEmpty(name) && selectedNames.contains(name);
    }

    void setMainHeight(int height) {
        setItemHeight(mainItem, Math.max(height, 0));
    }

    /**
     * Relies on layout params being set, which createItem and the constructor do for every item.
     */
    private void setItemHeight(SubChartViewItem item, int height) {
        item.getLayoutParams().height = height;
        item.requestLayout();
        item.postInvalidate();
    }

    /**
     * Stored so that items created later by createItem get the same padding.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
        for (String key : itemMap.keySet()) {
            SubChartViewItem item = itemMap.get(key);
            if (item != null) {
                item.setChartPadding(left, top, right, bottom);
            }
        }
    }

    public void setInjectionObject(ChartState chartState) {
        this.injectionObject = chartState;
        for (String key : itemMap.keySet()) {
            SubChartViewItem item = itemMap.get(key);
            if (item != null) item.setInjectionObject(chartState);
        }
    }
}
