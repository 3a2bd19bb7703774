/*
 * Loads one page of hot industry blocks through a QuoteManager and shows it as a two-part quote
 * list, with block names in the left column and HotIndustryAdapter columns on the right.
 * prepareRequest reads the "type" and "what" arguments and creates the loader, so it has to run
 * before loadData, and onDetach releases that loader. Each loadData call sends a single
 * StockPageParams keyed by type. Its listener passes the first list of the reply to onList, or
 * reports a failure when the reply is empty. Sorting by column is turned off, and each request
 * asks for twice the base page size.
 */
package com.cyvivio.app.base.list;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;

import app.util.UiUtil;
import app.util2.PrintUtils;

import com.cyvivio.app.entity.HotStock;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.SymbolMark;
import com.cyvivio.app.main.market.quotation.StockPageParams;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.QuotationUtils;
import com.cyvivio.app.market.adapter.HotIndustryAdapter;
import com.cyvivio.app.market.monitor.HotSymbolLoader;
import com.cyvivio.app.market.monitor.QuoteManager;
import com.cyvivio.app.widget.quote.MultiColumnAdapter;
import com.cyvivio.app.widget.quote.QuoteLeftColumnAdapter;
import com.cyvivio.app.widget.quote.SingleColumnAdapter;

import dz.astock.shiji.R;

import java.util.List;

/**
 * 热门板块-全部行业板块
 */
public class HotIndustryFragment extends AbsListStockQuoteFragment<HotStock> {

    private QuoteManager dataLoader;

    private int type;
    private int what;

    private int offset = 0;

    /**
     * Built from the current offset and from queryField, which onInitData sets to sort type 201
     * and desc 1. sortField is fixed at 1, and count carries the "what" argument.
     */
    private StockPageParams createCleanDataCallback() {
        StockPageParams callback = new StockPageParams();
        callback.pageSize = getPageSize();
        callback.sortField = 1;
        callback.offset = offset;
        callback.filterType = queryField.getDesc();
        callback.sortOrder = MarketUtils.toSortField(queryField.getSortType());
        callback.count = what;
        return callback;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        releaseLoader();
    }

    @Override
    protected void onInitData() {
        // Both are set before super.onInitData, so whatever the base class does there already sees
        // these values.
        queryField.setSortType(201);
        queryField.setDesc(1);
        super.onInitData();
    }

    @Override
    protected void loadData(int offset, int increment) {
        // Stored first, because createCleanDataCallback and the listener's getStart both read this
        // field.
        this.offset = offset;
        SparseArray<StockPageParams> params = new SparseArray<>(1);
        params.put(type, createCleanDataCallback());
        // Replaces the page size that getPageSize put in with the increment the caller asked for.
        params.get(type).pageSize = increment;

        dataLoader.loadMarketData(params, new HotSymbolLoader.PageListener() {

            @Override
            public void onPage(int type, SparseArray<List<HotStock>> data, int start) {
                PrintUtils.debugLogger.debug("onUpdateHotSymbolList：" + data.size() + "，" + "key:" + type);
                if (data.size() > 0) {
                    // Only the list under the first key is used, and any other lists in the reply
                    // are ignored.
                    List<HotStock> stocks = data.get(data.keyAt(0));

                    onList(stocks, 0, "");
                } else {
                    onFailure("no data");
                }
            }

            @Override
            public int getStart() {
                return offset;
            }
        });
    }

    @Override
    protected int createSortClickListener() {
        return R.array.hot_titles;
    }

    @Override
    protected boolean isSortable() {
        return false;
    }

    @Override
    protected SingleColumnAdapter<HotStock> createLeftAdapter() {
        return new QuoteLeftColumnAdapter<HotStock>(activity, this) {
            @Override
            protected boolean bindContent(SingleColumnAdapter.SingleRowHolder contentHolder, HotStock item) {
                // The name is picked from BlockName and BlockName_T, with BlockName passed twice,
                // and an empty result is shown as "--".
                String dataStr = QuotationUtils.pickName(context, item.BlockName, item.BlockName_T, item.BlockName);

                if (TextUtils.isEmpty(dataStr)) {
                    dataStr = "--";
                }

                getContentFactory().setContentPadding(contentHolder.view, UiUtil.pxToDp(10), 0, 0, 0);
                getContentFactory().bindContent(contentHolder.view, dataStr, null, null);

                return true;
            }
        };
    }

    @Override
    protected MultiColumnAdapter<HotStock> createRightAdapter() {
        return new HotIndustryAdapter(activity, this);
    }

    @Override
    protected List<SymbolMark> removeDuplicates(List<HotStock> symbolList) {
        return null;
    }

    @Override
    public void onSymbols(List<Symbol> symbols) {

    }

    @Override
    public void prepareRequest() {
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type");
            what = args.getInt("what");
        }
        dataLoader = new QuoteManager();
    }

    /**
     * Does nothing when prepareRequest has not run yet and the loader is still null.
     */
    public void releaseLoader() {
        QuoteManager dataLoader = this.dataLoader;
        if (null != dataLoader) {
            dataLoader.release();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StockDetailActivity.startFromAdapterPosition(getContext(), parent, position, "MoreHotIndustry");
    }

    @Override
    protected int getPageSize() {
        // A base page size of 20, for example, makes each request ask for 40 rows.
        return 2 * super.getPageSize();
    }
}
