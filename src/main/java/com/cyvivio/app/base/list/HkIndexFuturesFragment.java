/*
 * Lists a fixed group of index futures and sorts them on the device rather than through the
 * request. onList sorts each incoming list with a comparator built from queryField before the base
 * class sees it. onSortChanged re-sorts both adapters in place and redraws them without fetching
 * again. Load-more is off, and each time the fragment is shown it reloads from row 0, while hiding
 * it drops pending handler work. restoreState fills indexStocks with eight entries, and push
 * updates are passed to requestFinanceData only while the fragment is visible to the user.
 */
package com.cyvivio.app.base.list;

import android.os.Bundle;
import android.widget.ListView;

import app.util2.PrintUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.SymbolMark;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.market.adapter.SymbolPickerAdapter;
import com.cyvivio.app.widget.quote.MultiColumnAdapter;
import com.cyvivio.app.widget.quote.QuoteSortHeader;
import com.cyvivio.app.widget.quote.SingleColumnAdapter;
import com.cyvivio.app.widget.quote.SymbolNameAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import dz.astock.shiji.R;

public class HkIndexFuturesFragment extends AbsListStockQuoteFragment<Symbol> {
    /**
     * Cleared and refilled with eight entries in restoreState, so repeated restores do not
     * duplicate them.
     */
    private final List<SimpleStock> indexStocks = new ArrayList<>(8);

    @Override
    protected void prepareRequest() {
    }

    protected void loadData(int start, int stopIndex) {
        throw new AbstractMethodError();
    }

    /**
     * The comparator reads queryField at each comparison, so it follows the current sort. Type 0
     * compares codes as strings; for example, descending with prices 12.5 and 10.0 gives
     * Double.compare(10.0, 12.5) > 0, which places 12.5 first.
     */
    private Comparator<Symbol> createQuoteUpdateCallback() {
        return (t1, t2) -> {
            final int type = queryField.getSortType();
            final int desc = queryField.getDesc();
            if (type != 0) {
                double d1 = 0.0;
                double d2 = 0.0;
                // 1: price, 2: change percent, 3: change; anything else compares as equal
                switch (type) {
                    case 1:
                        // A symbol without a price is ranked by its last close.
                        d1 = Double.isNaN(t1.price) ? t1.lastClose : t1.price;
                        d2 = Double.isNaN(t2.price) ? t2.lastClose : t2.price;
                        break;
                    case 2:
                        d1 = t1.getChangePct(getContext());
                        d2 = t2.getChangePct(getContext());
                        break;
                    case 3:
                        d1 = t1.getChange(getContext());
                        d2 = t2.getChange(getContext());
                        break;
                }
                // Double.compare ranks NaN above every number, so NaN is mapped to 0 to sort such
                // rows as zero instead of at one end.
                d1 = Double.isNaN(d1) ? 0.0 : d1;
                d2 = Double.isNaN(d2) ? 0.0 : d2;
                return desc == 1 ? Double.compare(d2, d1) : Double.compare(d1, d2);
            } else {
                return desc == 1 ? t2.code.compareTo(t1.code) : t1.code.compareTo(t2.code);
            }
        };
    }

    @Override
    public void onList(List<Symbol> list, int start, String title) {
        // Sorts in place, so the list passed in must be mutable, and the rows reach the adapters
        // already in the current order.
        Collections.sort(list, this.createQuoteUpdateCallback());
        super.onList(list, start, title);
    }

    @Override
    public void onSymbols(List<Symbol> result) {
        // Runs at most once, and only when setupAdapters returns false and the fragment is visible
        // to the user.
        while (!setupAdapters() && setupHeader()) {
            requestFinanceData(result, getRightAdapter());
            break;
        }
    }

    @Override
    protected int getTitleBgColor() {
        return ViewUtils.getThemeColor(getContext(), R.attr.future_index_hk_list_title_bg);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        // Without load-more, only pages requested through loadPageFrom are shown.
        setCanLoadMore(false);

        getTableHeader().setBackgroundColor(ViewUtils.getColor(getContext(), R.color.transparent));
    }

    @Override
    protected boolean setupHeader() {
        return isVisibleToUser;
    }

    @Override
    protected SingleColumnAdapter<Symbol> createLeftAdapter() {
        return new SymbolNameAdapter(getContext(), this);
    }

    @Override
    protected MultiColumnAdapter<Symbol> createRightAdapter() {
        return new SymbolPickerAdapter(getContext(), this);
    }

    @Override
    protected void onHidden(boolean hidden) {
        super.onHidden(hidden);

        // Passing null removes every pending callback and message on the handler, so queued
        // updates stop while hidden.
        getHandler().removeCallbacksAndMessages(null);
    }

    @Override
    protected void onShown(boolean shown) {
        super.onShown(shown);

        // Each time the fragment is shown it reloads from the first row, so the quotes are
        // current.
        loadPageFrom(0);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        indexStocks.clear();
        indexStocks.add(new SimpleStock(2015, "THSIC0"));
        indexStocks.add(new SimpleStock(2015, "THSIC1"));
        indexStocks.add(new SimpleStock(2015, "TMHIC0"));
        indexStocks.add(new SimpleStock(2015, "TMHIC1"));
        indexStocks.add(new SimpleStock(2015, "THHIC0"));
        indexStocks.add(new SimpleStock(2015, "THHIC1"));
        indexStocks.add(new SimpleStock(2015, "TMCHC0"));
        indexStocks.add(new SimpleStock(2015, "TMCHC1"));
    }

    @Override
    protected List<SymbolMark> removeDuplicates(List<Symbol> stocks) {
        if (stocks != null) {
            List marks = new ArrayList<>(stocks.size());
            for (Symbol stock : stocks) {
                marks.add(new SimpleStock(stock.market, stock.code));
            }
            PrintUtils.debugLogger.debug("HKIndexFuturesQuoteFragment",
                    "创建推送列表，列表数量=" + marks.size());
            return marks;
        }
        return null;
    }

    @Override
    public void onSortChanged(QuoteSortHeader titleHeader, String direction, int trueIndex) {
        // For example, "D" with trueIndex 2 sets desc 1 and sort type 2, and trueIndex -1 means
        // sort by code. Both adapters are sorted with the same comparator so their rows stay
        // aligned.
        queryField.setDesc("D".equals(direction) ? 1 : 0);
        queryField.setSortType(trueIndex == -1 ? 0 : trueIndex);

        Comparator<Symbol> comparator = createQuoteUpdateCallback();
        Collections.sort(getLeftAdapter().getItems(), comparator);
        Collections.sort(getRightAdapter().getItems(), comparator);

        getLeftAdapter().notifyDataSetChanged();
        getRightAdapter().notifyDataSetChanged();
    }

    @Override
    protected void syncListViewOffset(ListView listView, int position) {
        // Hands the base class position + 1, so each sync lands one row past the position given.
        super.syncListViewOffset(listView, position + 1);
    }

    @Override
    protected int createSortClickListener() {
        return R.array.hk_index_futures_titles;
    }
}
