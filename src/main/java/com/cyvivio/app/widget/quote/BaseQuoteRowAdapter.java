/*
 * Base adapter for quote-table rows. It holds a list of data items and a list of column titles,
 * and leaves the holder, the row view and the binding to subclasses. getView creates a holder and
 * a row the first time a view is needed and reuses the holder stored in the view tag after that,
 * then binds on every call. refresh and refreshRows rebind only rows that are on screen in the
 * attached ListView, passing each through shouldBind and then onRowDone. Both do nothing until
 * setListView has supplied a list.
 */
package com.cyvivio.app.widget.quote;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import app.util2.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 报价表的行内容适配器。
 */
public abstract class BaseQuoteRowAdapter<T> extends BaseAdapter {
    /**
     * 用于创建行内容列表项中的子视图。
     * @param holder 布局控件的持有类
     * @param t 数据对象
     * @return 列表项视图
     */
    protected abstract View createItemView(RowHolder holder, T t);
    /**
     * 用于填充列表项的子视图内容。
     * @param holder 布局控件的持有类
     * @param t 数据对象
     */
    protected abstract void bindView(RowHolder holder, T t);

    /**
     * 用于创建用于持有布局控件的类对象。
     * @return 布局控件的持有类
     */
    protected abstract RowHolder createHolder();
    
    /**
     * 刷新某一项对应的界面控件。
     * @param t 数据对象。
     * @return 返回true，需要进行界面控件刷新。否则，不进行刷新。
     */
    protected boolean shouldBind(T t) {
        // By default every on-screen row is rebound during a partial refresh; a subclass can
        // return false to skip a row.
        return true;
    }
    
    /**
     * Runs after each refreshed row that has a holder, even when shouldBind returned false or
     * bindView threw, because it is called from a finally block.
     */
    protected void onRowDone(T t) {
        
    }

    /**
     * The adapter's own list; setItems copies references into it, so later changes to the caller's
     * list are not seen here.
     */
    private final List<T> items;
    /**
     * Column titles; in the multi-column subclass their count fixes how many cells each new row
     * gets.
     */
    private final List<String> titles;
    protected Context context;

    private ListView listView;
    
    /**
     * A size of zero means no fixed size, and the subclasses then use MATCH_PARENT.
     */
    private int itemWidth, itemHeight;
    private int columnCount, titleCount;

    public BaseQuoteRowAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<T>();
        this.titles = new ArrayList<String>();
    }

    /**
     * With appendMode false the old items are dropped, so a null or empty list empties the
     * adapter; in append mode new items follow the existing ones. In both cases the list is told
     * to redraw.
     */
    public void setItems(List<T> items, boolean appendMode) {
        if (!appendMode) {
            this.items.clear();
        }
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }
    
    public final void setItemSize(int width, int height) {
        this.itemWidth = width;
        this.itemHeight = height;
    }
    
    public int getColumnCount() {
        return this.columnCount;
    }
    
    int getDefaultHeight() {
        // 45 dp converted to pixels for the device's density.
        return ViewUtils.dpToPx(context, 45.0f);
    }
    
    int getDefaultWidth() {
        // A quarter of the screen width, rounded: a 1082 px screen gives 270.5 + 0.5 = 271.
        return (int) (ViewUtils.getDisplayMetrics(context).widthPixels * 0.25f + 0.5f);
    }
    
    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // position must be within the items list, or get throws.
        T item = items.get(position);
        RowHolder holder = null;
        View view;
        // For a new row the holder is stored as the tag so that a recycled convertView can return
        // it later.
        if (convertView == null) {
            holder = createHolder();
            view = createItemView(holder, item);
            if (view != null) {
                view.setTag(holder);
            }
        } else {
            view = convertView;
            holder = (RowHolder) view.getTag();
        }
        // Binding runs for both new and recycled rows.
        bindView(holder, item);
        return view;
    }
    
    public final int getItemHeight() {
        return this.itemHeight;
    }
    
    public final int getItemWidth() {
        return this.itemWidth;
    }
    
    public List<T> getItems() {
        // Returns the internal list itself; changes made through it do not call
        // notifyDataSetChanged.
        return items;
    }
    
    public int getTitleCount() {
        return this.titleCount;
    }
    
    public List<String> getTitles() {
        return this.titles;
    }

    public void refresh() {
        if (this.listView != null) {
            int firstIndex = this.listView.getFirstVisiblePosition();
            int lastIndex = this.listView.getLastVisiblePosition();
            refreshVisibleRows(listView, firstIndex, lastIndex);
        }
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }
    
    public void setTitles(List<String> newTitles) {
        // A null or empty list is ignored, so titles cannot be cleared here; titleCount follows
        // the new size.
        if (newTitles != null && newTitles.size() > 0) {
            this.titles.clear();
            this.titles.addAll(newTitles);
            this.titleCount = newTitles.size();
        }
    }
    
    /**
     * 列表标题。
     * @param index 标题所在的索引号。如果不正确，则返回null。
     * @return 标题名称。
     */
    public String getTitle(int index) {
        // A negative or out-of-range index gives null, e.g. index 3 when there are three titles.
        if (titles != null 
                && titles.size() > 0 
                && (index >= 0 && titles.size() > index)) 
        {
            return titles.get(index);
        }
        return null;
    }
    
    /**
     * Positions are adapter positions and must lie within the items list, since items.get below
     * has no bounds check.
     */
    public void refreshRows(int firstIndex, int lastIndex) {
        refreshVisibleRows(listView, firstIndex, lastIndex);
    }
    
    /**
     * 刷新指定范围的可见行。
     */
    private void refreshVisibleRows(ListView listView, int startIndex, int endIndex) {
        if (listView == null) {
            return;
        }
        RowHolder holder;
        View itemView;
        T object;
        int index;
        for (index = startIndex; index <= endIndex; ++index) {
            // 子视图序号相对于第一个可见行
            itemView = listView.getChildAt(index - listView.getFirstVisiblePosition());
            // Example: if the first visible position is 20, position 23 is child 3; positions that
            // are off screen give null.
            if (itemView == null) {
                // 行视图为空， 不处理此行
                continue;
            }
            holder = (RowHolder) itemView.getTag();
            // A row without a holder tag is skipped, and onRowDone is not called for it.
            if (holder == null) {
                continue;
            }
            object = items.get(index);
            // try/finally makes onRowDone run even when binding throws; the exception still
            // propagates and ends the loop.
            try {
                if (shouldBind(object)) {
                    bindView(holder, object);
                }
            } finally {
                onRowDone(object);
            }
        }
    }
    
    /**
     * Empty base type that subclasses extend to keep a row's child views.
     */
    public static class RowHolder {
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }
}
