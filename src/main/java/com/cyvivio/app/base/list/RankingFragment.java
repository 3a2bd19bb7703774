/*
 * Lists quotes for the stocks in marketStocks, with names in the left column and SymbolAdapter
 * columns on the right. loadData picks a ConstituentStockPresenter call from queryField's type.
 * Results come back through onList, which sorts type 5 locally, passes the list to the base class
 * and then asks for finance data before refreshing the right column. Pushed quotes arrive in
 * onSymbols. prepareRequest creates the presenter, so it has to run before loadData.
 */
package com.cyvivio.app.base.list;

import app.util.FeatureAccessUtil;
import app.util.OptionalStockUtil;
import app.util2.ToastUtils;
import app.callback.SimpleListener;

import com.cyvivio.app.main.market.entity.Field;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.SymbolMark;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.market.adapter.SymbolAdapter;
import com.cyvivio.app.market.monitor.ConstituentStockPresenter;
import com.cyvivio.app.widget.quote.MultiColumnAdapter;
import com.cyvivio.app.widget.quote.SingleColumnAdapter;
import com.cyvivio.app.widget.quote.SymbolNameAdapter;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RankingFragment extends AbsListStockQuoteFragment<Symbol> {

    protected ConstituentStockPresenter loader;

    private void refreshAdapter(List<Symbol> dataList) {
        // When the finance data arrives, the right adapter is refreshed on the handler, and
        // nothing happens when it has not been created.
        requestFinanceData(dataList, new SimpleListener<Symbol>() {
            @Override
            public void onList(List<Symbol> dataList, int from, String error) {
                getHandler().post(() -> {
                    if (null != getRightAdapter()) {
                        getRightAdapter().refresh();
                    }
                });
            }
        });
    }

    @Override
    public void onList(List<Symbol> data, int from, String error) {
        // Type 5 is loaded from an explicit stock list, so its order comes from a local sort on
        // queryField's sort type and direction. Other types keep the order they were received in.
        if (queryField.getType() == 5) {
            Collections.sort(data, new OptionalStockUtil.SymbolComparator(getContext(), queryField.getSortType(), queryField.getDesc()));
        }

        super.onList(data, from, error);

        // Runs after the base class has taken the list, so the refresh covers the rows just added.
        refreshAdapter(data);
    }

    @Override
    protected void loadData(int from, int increment) {
        Field field = queryField;
        if (null == field) {
            return;
        }

        // Computed for every type. Type 5 passes it on only as flag == 1, and type 6 does not use
        // it.
        int flag = FeatureAccessUtil.checkStockListPermission(activity, marketStocks);
        // Types 1 and 6 use only the first entry of marketStocks.
        if (1 == field.getType()) {
            loader.loadStockQuote(marketStocks.get(0), from, increment,
                    MarketUtils.toSortField(field.getSortType()),
                    field.getDesc(), flag);
        } else if (5 == field.getType()) {
            try {
                // Type 5 pages through marketStocks locally. With 25 stocks, from 20 and increment 10
                // clamps to 5. A from beyond the size makes subList throw, and the catch then
                // stops loading.
                if (from + increment > marketStocks.size()) {
                    increment = marketStocks.size() - from;
                }

                List<SimpleStock> items = marketStocks.subList(from, from + increment);
                // Copies the window, so the loader does not hold a view backed by marketStocks.
                List<SimpleStock> stocks = new ArrayList<>(items);
                if (stocks.size() > 0) {
                    loader.loadSymbols(stocks, flag == 1);
                } else {
                    // Reached when the window is empty, for example with from equal to a size of
                    // 25, which clamps increment to 0.
                    setLoading(false);
                    hideEmptyHint();
                    ToastUtils.showResourceToast(getContext(), R.string.loading_no_more);
                }
            } catch (Exception e) {
                setLoading(false);
                hideEmptyHint();
                e.printStackTrace();
            }
        } else if (6 == field.getType()) {
            SimpleStock stock = marketStocks.get(0);
            loader.loadConstituentPlugin(stock.marketId, stock.code,
                    field.getDesc(),
                    MarketUtils.toConstituentSortField(field.getSortType()),
                    from, increment);
        } else {
            // Every other type sends the whole of marketStocks along with the sort field, paging
            // and direction.
            loader.loadQuotes(marketStocks, MarketUtils.toSortField(field.getSortType()), from, increment,
                    field.getDesc(), flag);
        }
    }

    @Override
    protected SingleColumnAdapter<Symbol> createLeftAdapter() {
        return new SymbolNameAdapter(getContext(), this);
    }

    @Override
    protected MultiColumnAdapter<Symbol> createRightAdapter() {
        return new SymbolAdapter(activity, this);
    }

    @Override
    protected void prepareRequest() {
        loader = new ConstituentStockPresenter(this);
    }

    @Override
    protected int createSortClickListener() {
        return R.array.ranking_titles;
    }

    @Override
    protected List<SymbolMark> removeDuplicates(List<Symbol> dataList) {
        // Returns one SymbolMark per row in input order, and asks for stock details for the same
        // market and code pairs.
        List<SymbolMark> symbols = new ArrayList<>(dataList.size());
        List<SimpleStock> stocks = new ArrayList<>(dataList.size());
        for (Symbol symbol : dataList) {
            symbols.add(new SymbolMark(symbol.market, symbol.code));
            stocks.add(new SimpleStock(symbol.market, symbol.code));
        }
        requestStockDetails(stocks);

        return symbols;
    }

    @Override
    public void onSymbols(List<Symbol> dataList) {
        // Pushed symbols are applied only when setupAdapters returns false and no load is running.
        if (!setupAdapters()) {
            if (!isLoading()) {
                applyPushData(dataList, getRightAdapter());
            }
        }
    }
}
