/*
 * Shows a paged, sortable list of HSHK symbols backed by a FinanceLoader. loadSymbols asks for a
 * page, and onList adds it on the handler thread and then requests finance data for those symbols.
 * onFinanceLoaded merges that data into the right adapter's rows. setPresenter creates the default
 * sort and, for type 0, schedules the first load. loadingMore separates paging from first-page
 * loads, so failures change the status view only on first-page loads.
 */
package com.cyvivio.app.hshk.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.util.UiUtil;

import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.entity.Field;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.hshk.adapter.HshkSymbolAdapter;
import com.cyvivio.app.market.indexchart.FinanceLoader;
import com.cyvivio.app.base.list.AbsTitledQuoteFragment;
import com.cyvivio.app.widget.RefreshAndLoadView;
import com.cyvivio.app.widget.quote.MultiColumnAdapter;
import com.cyvivio.app.widget.quote.QuoteSortHeader;
import com.cyvivio.app.widget.quote.SingleColumnAdapter;
import com.cyvivio.app.widget.quote.SymbolNameAdapter;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

public class HshkStockListFragment extends AbsTitledQuoteFragment<Symbol>
        implements FinanceLoader.FinanceListener {

    private FinanceLoader presenter;
    /**
     * True from onLoadMore until the next onList, onFailure or onError clears it.
     */
    private boolean loadingMore = false;
    /**
     * Set only in setPresenter for type 0 and never cleared here, so for that type onShown never
     * reloads.
     */
    private boolean loadPending = false;
    private int stockType;
    /**
     * Created in setPresenter; loadSymbols and onSortChanged dereference it, so setPresenter must
     * run first.
     */
    private Field sortField;


    @Override
    public void onLoadMore() {
        loadingMore = true;
        // The row count already loaded is the next start; for example, with 40 rows the next page
        // starts at 40.
        loadSymbols(getRightCount(), sortField);
    }

    @Override
    protected void onInitData() {
        attachContentView();
        SimpleStock param = null;
        Bundle args = getArguments();
        if (args != null) {
            stockType = args.getInt("type");
            param = args.getParcelable("object");
        }
        if (param == null) {
            param = SimpleStock.empty;
        }
        setPresenter(new FinanceLoader(param, this));
    }

    @Override
    protected int createSortClickListener() {
        return R.array.hshk_titles;
    }

    @Override
    protected SingleColumnAdapter<Symbol> createLeftAdapter() {
        return new SymbolNameAdapter(activity, this) {
            @Override
            protected boolean bindContent(SingleColumnAdapter.SingleRowHolder helper, Symbol symbol) {
                super.bindContent(helper, symbol);
                TextView nV = helper.view.findViewById(R.id.title_id);
                TextView cV = helper.view.findViewById(R.id.code_id);
                // Name and code colors are set after the base binding, so these theme colors
                // override whatever it applied.
                nV.setTextColor(UiUtil.getThemeAttrColor(
                        HshkStockListFragment.this.activity, R.attr.market_hk_hshk_list_item_name
                ));
                cV.setTextColor(UiUtil.getThemeAttrColor(
                        HshkStockListFragment.this.activity, R.attr.market_hk_hshk_list_item_code
                ));
                return true;
            }
        };
    }

    @Override
    protected MultiColumnAdapter<Symbol> createRightAdapter() {
        return new HshkSymbolAdapter(activity, this);
    }

    @Override
    public void onRefresh(RefreshAndLoadView rlView) {

    }

    @Override
    public void onFinanceLoaded(List<Finance> list) {
        // Each symbol takes the fields of the first finance entry that isSameAs reports as
        // matching. Symbols without a match keep their old values.
        // The merge and refresh are posted to the handler so the adapter is read, changed and
        // notified on the handler's thread.
        getHandler().post(() -> {
            outer:
            for (Symbol symbol : getRightAdapter().getItems()) {
                for (Finance finance : list) {
                    if (symbol.isSameAs(finance)) {
                        symbol.copy(finance);
                        continue outer;
                    }
                }
            }
            getRightAdapter().notifyDataSetChanged();
        });
    }

    @Override
    protected void onShown(boolean isShown) {
        getHandler().post(() -> {
            if (isShown) {
                if (!loadPending) {
                    loadSymbols(0, sortField);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        int start = getFirstVisible();
        // The range covers the visible rows; first visible 5 with 10 visible passes 5 and 15.
        int stop = (start + getVisibleCount());
        StockDetailActivity.startFromAdapterRange(
                activity, parent, start, stop, position, " HSHK"
        );
    }

    @Override
    public void onSortChanged(QuoteSortHeader ignored, String type, int field) {
        // "D" maps to desc 1 and anything else to 0; field -1 maps to sort type 0.
        sortField.setDesc("D".equals(type) ? 1 : 0);
        sortField.setSortType(field == -1 ? 0 : field);
        scrollToTop();
        loadSymbols(0, sortField);
    }

    @Override
    public void onList(List<Symbol> list, int startNo, String sortKey) {
        // Market and code pairs are copied from the page before posting, for the finance request
        // that follows.
        final List<SimpleStock> list2 = new ArrayList<>(list.size());
        for (Symbol code : list) {
            list2.add(new SimpleStock(code.market, code.code));
        }
        getHandler().post(() -> {
            showSuccessStatus();
            // appendData receives loadingMore, so paging and first-page results are handled apart
            // before the flag is cleared.
            appendData(list, loadingMore);
            hideEmptyHint();
            loadingMore = false;
            // Finance is requested only after the page has been handed to appendData.
            presenter.loadFinance(list2);
        });
    }

    private void loadSymbols(int startNo, Field field) {
        // Only a first-page request switches to the empty status before loading.
        if (startNo == 0) {
            showEmptyStatus();
        }
        // The stored sort type is mapped by MarketUtils before the request, while the desc flag
        // passes unchanged.
        int sort = MarketUtils.mapSortType(field.getSortType());
        presenter.loadPage(startNo, sort, field.getDesc());
    }

    @Override
    public void onFailure(String msg) {
        if (!loadingMore) {
            showLoadingStatus();
        }
        loadingMore = false;
    }

    @Override
    public void setPresenter(FinanceLoader presenter) {
        // The default sort is field 2 descending, and the header is synced to it.
        sortField = new Field(2, 1);
        this.presenter = presenter;
        updateSortState(sortField.getSortType(), sortField.getDesc());
        if (stockType == 0) {
            loadPending = true;
            // The first load is posted, so it runs on the handler after setPresenter returns.
            getHandler().post(() -> loadSymbols(0, sortField));
        }
    }

    @Override
    public void onError(int errNo, String errMsg) {
        if (!loadingMore) {
            showErrorStatus();
        }
        loadingMore = false;
    }
}
