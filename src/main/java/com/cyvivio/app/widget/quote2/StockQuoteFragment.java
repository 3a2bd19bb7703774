/*
 * Base fragment that wires a QuoteListView, a title row and a StockQuoteAdapter, and acts as the
 * adapter's CellBinder. bindViews must run before initViews, since it finds the list view.
 * initViews then gets the titles from the subclass, builds the adapter and the title row, installs
 * the row as the list's header row and sets the adapter. Cells are a quarter of the screen width
 * wide, and the title row's cells record their widths by title in cellValues.
 */
package com.cyvivio.app.widget.quote2;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.RefreshController;
import app.util.UiUtil;
import app.util2.PrintUtils;

import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.widget.quote2.cell.QuoteRow;
import com.cyvivio.app.widget.quote2.cell.SortableHeaderCell;

import dz.astock.shiji.R;

import java.util.HashMap;
import java.util.List;

public abstract class StockQuoteFragment<T> extends BaseFragment implements CellBinder<T> {
    protected StockQuoteAdapter<T> adapter;
    protected QuoteListView listView;
    protected HashMap<String, String> cellValues;
    protected QuoteRow titleRow;

    /**
     * The fallback binding does nothing here, so a column the adapter leaves unbound stays empty
     * unless a subclass overrides this.
     */
    @Override
    public void bindCell(QuoteCell cell, T t, int index, String label) {
    }

    @Override
    public Rect getCellBounds() {
        // Example: a 1080 px wide screen gives 270 px wide cells.
        int width = UiUtil.getScreenWidth() / 4;
        return new Rect(0, 0, width, UiUtil.pxToDp(45));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.test_stock_quote_fragment;
    }

    @Override
    protected void bindViews(View view) {
        LinearLayout rootLayout = (LinearLayout) view
                .findViewById(R.id.test_stock_quote_root_layout_id);
        listView = (QuoteListView) view.findViewById(R.id.quote_list_view_id);
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.test_stock_quote_refresh_id);

        refreshLayout.setOnRefreshListener(new RefreshController
                (refreshLayout, getHandler(), v -> {

                }));
    }

    @Override
    protected void initViews() {
        List<String> titles = initActivity();
        // Null or empty titles stop setup with a NullPointerException, since the row layout needs
        // at least the first column.
        if (null == titles || titles.size() == 0) {
            throw new NullPointerException("stock quote titles is null or empty.");
        }
        // Must exist before createTitleRow, because each built header cell writes into it.
        cellValues = new HashMap<>(titles.size());
        adapter = createAdapter(getContext(), this);
        titleRow = createTitleRow(getContext(), titles);
        adapter.setTitles(titles);
        listView.setHeaderRow(titleRow);
        listView.setAdapter(adapter);
        listView.setOnNewScrollListener(new QuoteListView.ScrollListener() {
            @Override
            public void onScrollToBottom(AbsListView absListView, int i, int i1, int i2) {

            }

            @Override
            public void onScrollAwayFromBottom(AbsListView absListView, int i, int i1, int i2) {
                PrintUtils.debugLogger.info("滚动到了底部了");

                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.hideLoadingView();
                    }
                }, 5000);
            }
        });
    }

    protected QuoteCell createCell(Context context, String title, int size) {
        return buildTextCell(context, title, size);
    }

    /**
     * The width is passed as both size arguments of the header cell. A repeated title overwrites
     * the earlier entry in cellValues.
     */
    private QuoteCell buildTextCell(Context context, String title, int width) {
        SortableHeaderCell cell = new SortableHeaderCell(title, width, width);
        cell.inflateView(context);
        cellValues.put(title, String.valueOf(width));
        return cell;
    }

    protected abstract List<String> initActivity();

    protected QuoteRow createTitleRow(Context context, List<String> titles) {
        Rect bounds = getCellBounds();
        int length = titles.size();
        QuoteRow titleRow1 = new QuoteRow(context, new QuoteRow.CellProvider() {
            @Override
            public QuoteCell createCell(Context context) {
                // The first title cell is built with size -1, not with a width from
                // getColumnWidths.
                return createStockCell(context, titles.get(0), -1);
            }

            @Override
            public Rect getCellSize() {
                return bounds;
            }
        });

        // The array needs at least titles.size() entries; index 0 is not read here.
        int[] columnWidth = getColumnWidths(titles);
        for (int i = 1; i < length; i++) {
            QuoteCell cell = createCell(getContext(), titles.get(i), columnWidth[i]);
            titleRow1.addCell(cell);
        }
        LinearLayout.LayoutParams layoutParams;
        // The row fills the width at the cell height; without bounds it wraps its width and fills
        // the parent's height.
        if (null != bounds) {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bounds.height());
        } else {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        titleRow1.setLayoutParams(layoutParams);

        return titleRow1;
    }


    protected abstract int[] getColumnWidths(List<String> titles);

    /**
     * 创建Adapter
     */
    protected abstract StockQuoteAdapter<T> createAdapter(Context context, CellBinder<T> cellBinder);

    /**
     * 标题行第一列的单元格创建。
     */
    protected QuoteCell createStockCell(Context context, String title, int size) {
        return buildTextCell(context, title, size);
    }
}
