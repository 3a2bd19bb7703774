/*
 * Lists index quotes through a ConstituentStockPresenter. prepareRequest creates the loader, and
 * loadData asks it for quotes of marketStocks with the sort field, direction, row range and
 * permission level. onList first passes the rows to the base class, then asks for up/down counts,
 * copies them into those same symbols and redraws the right adapter. Push updates are handed to
 * requestFinanceData only while setupHeader allows it and setupAdapters returns false.
 */
package com.cyvivio.app.base.list;

import app.util.FeatureAccessUtil;

import app.callback.SimpleListener;

import com.cyvivio.app.main.market.entity.Field;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.SymbolMark;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.UpDownNum;
import com.cyvivio.app.market.adapter.SymbolSelectAdapter;
import com.cyvivio.app.market.monitor.ConstituentStockPresenter;
import com.cyvivio.app.widget.quote.MultiColumnAdapter;
import com.cyvivio.app.widget.quote.SingleColumnAdapter;
import com.cyvivio.app.widget.quote.SymbolNameAdapter;

import java.util.ArrayList;
import java.util.List;

import dz.astock.shiji.R;

/**
 * 大盘指数列表界面
 *
 */
public class InternationalIndexFragment extends AbsListStockQuoteFragment<Symbol> {
    /**
     * Created in prepareRequest. loadData and onList use it without a null check, so
     * prepareRequest must run before either.
     */
    protected ConstituentStockPresenter loader;

    @Override
    public void onList(List<Symbol> list, int start, String title) {
        super.onList(list, start, title);

        loader.loadUpDownNum(list, new SimpleListener<UpDownNum>() {
            @Override
            public void onList(List<UpDownNum> list2, int total, String title) {
                // Each symbol receives copy() of every UpDownNum in list order, so n symbols and m
                // counts make n×m calls. The redraw is posted to the handler.
                for (Symbol symbol : list) {
                    for (UpDownNum updown : list2) {
                        symbol.copy(updown);
                    }
                }

                getHandler().post(()->getRightAdapter().notifyDataSetChanged());
            }
        });
    }

    @Override
    protected void loadData(int start, int stopIndex) {
        Field field = this.queryField;
        // With no queryField there is no sort to send, so no request is made.
        if (field == null)
            return;

        // The permission level for the current marketStocks goes with every request.
        int marketType= FeatureAccessUtil.checkStockListPermission(activity, marketStocks);
        loader.loadQuotes(this.marketStocks,
                MarketUtils.getSortField(field.getSortType()),
                start, stopIndex, field.getDesc(),marketType);
    }

    @Override
    protected SingleColumnAdapter<Symbol> createLeftAdapter() {
        return new SymbolNameAdapter(getContext(), this);
    }

    @Override
    protected MultiColumnAdapter<Symbol> createRightAdapter() {
        return new SymbolSelectAdapter(activity, this);
    }

    @Override
    protected void prepareRequest() {
        loader = new ConstituentStockPresenter(this);
    }

    @Override
    protected List<SymbolMark> removeDuplicates(List<Symbol> data) {
        // Builds one SymbolMark per symbol from its market and code, in input order. data must not
        // be null.
        List<SymbolMark> stocks = new ArrayList<>(data.size());
        for (Symbol s : data) {
            stocks.add(new SymbolMark(s.market, s.code));
        }
        return stocks;
    }


    @Override
    public void onSymbols(List<Symbol> result) {
        // Runs at most once, and only when setupAdapters returns false and setupHeader returns
        // true.
        while (!setupAdapters() && setupHeader()) {
            requestFinanceData(result, getRightAdapter());
            break;
        }
    }

    @Override
    protected int createSortClickListener() {
        return R.array.index_titles;
    }

    @Override
    protected String getDetailTag() {
        return "international index";
    }
}
