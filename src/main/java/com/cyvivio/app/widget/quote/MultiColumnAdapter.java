/*
 * Builds each list row as a horizontal LinearLayout with one cell per column title, all inflated
 * from the same createView layout. Cells are stored in order in a MultiCellHolder. bindView walks
 * the titles and lets bindCell fill each cell, using the QuoteDataProvider as a fallback when
 * bindCell returns false. Cell width and row height come from the provider, or from the base
 * defaults when there is no provider. The number of cells is fixed when a row is created.
 */
package com.cyvivio.app.widget.quote;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import app.util2.PrintUtils;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 基类。用于填充列表的右侧视图内容，支持多个相同子视图，每个子视图内容对应
 * 一个标题。
 * 设置新的标题集合，请调用{@link #setTitles(List)}方法。
 * 设置视图持有类，请覆盖{@link #createHolder()}方法。
 *
 * 此类的列表视图的子内容视图的布局相同，请参见{@link #createView(LayoutInflater)}方法。
 * 填充子内容视图的值（绑定数据），请参见{@link #bindView(RowHolder, Object)}方法。
 */
public abstract class MultiColumnAdapter<G> extends BaseQuoteRowAdapter<G> {
    // 列表中的每一项由多个相同的表格单元组成，每个单元来源于此辅助类。
    protected QuoteDataProvider<G> provider;

    public MultiColumnAdapter(Context context, QuoteDataProvider<G> provider) {
        super(context);
        this.provider = provider;
        setColumnCount(R.attr.quote_list_item_title);
        if (provider != null) {
            // Takes the provider's column width, so this width applies to each cell, not to the
            // whole row.
            setItemSize(provider.getColumnWidth(), provider.getItemHeight());
        } else {
            setItemSize(getDefaultWidth(), getDefaultHeight());
        }
    }

    /**
     * 用于填充列表视图的子内容视图。
     * @param cellView 需要填充数据的子内容视图。
     * @param dataIndex 子内容视图在父布局中的序号。
     * @param data 数据对象。
     * @param title 子内容视图的标题名称。
     * @return 返回false时由数据辅助类进行默认绑定。
     */
    protected abstract boolean bindCell(View cellView, int dataIndex, G data, String title);

    /**
     * 创建用于填充列表项的子内容视图。
     * 每一个子内容视图将会被添加到列表项的子内容视图的持有类中。
     * @param inflater 用于加载布局文件的{@link LayoutInflater}.
     */
    protected abstract View createView(LayoutInflater inflater);

    protected int columnIndexAt(int index) {
        // Maps a display position to the provider's column index through its title; a position
        // with no title passes null to the provider.
        return columnIndexOf(getTitle(index));
    }

    /**
     * 创建列表项的布局持有类。
     */
    @Override
    protected RowHolder createHolder() {
        return new MultiCellHolder();
    }

    public final int columnIndexOf(String title) {
        // Gives -1 when there is no provider; otherwise it gives whatever the provider returns for
        // the title.
        if (provider != null) {
            return provider.getColumnIndex(title);
        }
        return -1;
    }

    @Override
    protected View createItemView(RowHolder holder, G t) {
        int h = getItemHeight();
        int w = getItemWidth();
        Context context = this.context;
        // 列表项的子内容视图父容器布局
        LinearLayout layout = new LinearLayout(context);
        // AbsListView params are used because this layout is the direct child of the list; a
        // height of zero becomes MATCH_PARENT.
        layout.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, h != 0 ? h : ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        LayoutInflater inflater = LayoutInflater.from(context);
        int index;
        // One cell per current title; titles added later get no cells in rows that already exist.
        int size = getTitles().size();

        View itemView;
        MultiCellHolder cellHolder = (MultiCellHolder) holder;
        int width, height;
        for (index = 0; index < size; ++index) {
            itemView = createView(inflater);
            // A skipped cell moves later cells down in the holder, so cell positions stop matching
            // title positions.
            if (itemView == null) {
                // 子内容视图为空， 不处理
                continue;
            }
            // 设置子内容视图布局参数
            width = LinearLayout.LayoutParams.MATCH_PARENT;
            height = LinearLayout.LayoutParams.MATCH_PARENT;
            if (w != 0) {
                width= w;
            }
            if (h != 0) {
                height = h;
            }
            LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(
                    width, height);
            itemView.setLayoutParams(clp);
            layout.addView(itemView);
            cellHolder.cells.add(itemView);
        }
        layout.setTag(holder);
        return layout;
    }

    @Override
    protected void bindView(RowHolder holder, G t) {
        int index;
        MultiCellHolder cellHolder = (MultiCellHolder) holder;

        View cellView;
        List<String> titles = getTitles();
        int size = titles.size();
        // Each cell is bound on its own. An exception in one cell, such as a missing cell when
        // there are more titles than cells, is logged and the other cells still bind.
        for (index = 0; index < size; ++index) {
            try {
                cellView = cellHolder.cells.get(index);
                if (!bindCell(cellView, index, t, titles.get(index))) {  // 未自行绑定，则使用默认绑定
                    if (provider != null) {
                        // Passes true as the last argument; the single-column adapter passes
                        // false.
                        provider.bindCell(cellView, index, t, titles.get(index), true);
                    }
                }
            } catch (Exception e) {
                PrintUtils.debugLogger.log("RightAdapter", "设值失败。", e);
            }
        }
    }

    static class MultiCellHolder extends RowHolder {
        /**
         * Cell views in creation order; they match title positions only while no createView call
         * has returned null.
         */
        List<View> cells = new ArrayList<View>();
    }
}
