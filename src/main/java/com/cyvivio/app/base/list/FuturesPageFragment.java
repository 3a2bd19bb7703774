/*
 * Shows futures symbols in a two-pane quote table, with a name and code column on the left and
 * value columns on the right. User actions go to a FuturesPageListener host: refresh, sort
 * changes, load-more with the current row count, and the visible slice after a scroll stops. Push
 * updates arrive through onSymbols and are merged into the right adapter's items. Tapping a row
 * opens StockDetailActivity with the visible range.
 */
package com.cyvivio.app.base.list;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.util2.PrintUtils;

import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.QuotationUtils;
import com.cyvivio.app.main.market.util.SymbolListListener;
import com.cyvivio.app.market.adapter.SymbolSearchAdapter;
import com.cyvivio.app.widget.RefreshAndLoadView;
import com.cyvivio.app.widget.quote.MultiColumnAdapter;
import com.cyvivio.app.widget.quote.QuoteSortHeader;
import com.cyvivio.app.widget.quote.SingleColumnAdapter;
import com.cyvivio.app.widget.quote.SymbolNameAdapter;

import java.util.List;

import dz.astock.shiji.R;

public class FuturesPageFragment extends AbsTitledQuoteFragment<Symbol> implements SymbolListListener {
    /**
     * Host that receives this page's events. Each call checks it for null, so events before
     * setInteraction are dropped, and a dropped load-more is logged.
     */
    private FuturesPageListener interaction;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected void onInitData() {
        // Empty status shows at once. Attaching the content view and resetting the sort to column
        // 0, ascending, wait for the handler's next turn.
        showEmptyStatus();
        getHandler().post(()->{
            attachContentView();
            updateSortState(0, 0);
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        final int start = getFirstVisible() - 0;
        // end is exclusive. For example, first visible row 10 with 8 visible rows passes the range
        // 10..18 along with the tapped position.
        final int end = start + getVisibleCount();
        StockDetailActivity.startFromAdapterRange(activity, adapterView, start, end, i, "Futures");
    }

    @Override
    protected int createSortClickListener() {
        // Returns the string-array resource holding the column titles.
        return R.array.futures_titles;
    }

    @Override
    protected SingleColumnAdapter<Symbol> createLeftAdapter() {
        return new SymbolNameAdapter(activity, this){
            @Override
            protected boolean bindContent(SingleColumnAdapter.SingleRowHolder holder, Symbol stock) {
                // The left column shows the name QuotationUtils chooses for display, followed by
                // the raw code.
                return bindNameAndCode(holder,
                        QuotationUtils.getDisplayName(context, stock),
                        stock.code);
            }
        };
    }

    @Override
    protected MultiColumnAdapter<Symbol> createRightAdapter() {
        return new SymbolSearchAdapter(activity, this);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
    }

    @Override
    public void onSortChanged(QuoteSortHeader titleHeader, String direction, int trueIndex) {
        if (interaction != null) {
            interaction.onSortChanged(titleHeader, direction, trueIndex);
        }
    }

    @Override
    public void onSymbols(List<Symbol> symbols) {
        // The body returns at once, so it runs at most once. Pushes merge only when the page is
        // not hidden and setupAdapters returns false, and the visible rows are then redrawn on a
        // posted runnable.
        while (!isHidden() && !setupAdapters()) {
            QuotationUtils.mergePush(getRightAdapter().getItems(), symbols);
            post(this::refreshVisibleRows);
            return;
        }
    }

    @Override
    protected void logScrollStop(int firstVisibleItem, int visibleCount, int totalCount) {
        super.logScrollStop(firstVisibleItem, visibleCount, totalCount);

        try {
            if (interaction != null) {
                // Keeps the window visibleCount rows wide where possible. With first 5, visible 10
                // and total 12, end is 12 and start is 2; with first 0, visible 10 and total 3,
                // start goes to -7 and is clamped to 0. A range the items cannot cover throws and
                // is only logged.
                int end = Math.min(firstVisibleItem + visibleCount, totalCount);
                int start = end >= firstVisibleItem ? end - visibleCount : firstVisibleItem;
                start = Math.max(start, 0);
                List<Symbol> subList = getRightAdapter().getItems().subList(start, end);
                interaction.onSymbolsUpdated(subList);
            }
        } catch (Exception e) {
            PrintUtils.debugLogger.error(FuturesPageFragment.class.getSimpleName(), "onScrollStopped() exception.", e);
        }
    }

    @Override
    public void onLoadMore() {
        if (interaction != null) {
            // The right adapter's row count is the offset for the next page.
            interaction.onLoadMore(getRightCount());
        }else {
            PrintUtils.debugLogger.print("mInteraction=null");
        }
    }

    @Override
    public void onRefresh(RefreshAndLoadView view) {
        if (interaction != null) {
            interaction.onRefresh();
        }
    }

    public void setInteraction(FuturesPageListener interaction) {
        this.interaction = interaction;
    }

    public interface FuturesPageListener {
        void onRefresh();
        void onSortChanged(QuoteSortHeader titleHeader, String direction, int trueIndex);
        void onSymbolsUpdated(List<Symbol> symbols);
        void onLoadMore(int start);
    }
}
