/*
 * Shows a warrant ranking of 50 rows with loading more turned off. Each time a list of symbols
 * arrives, it requests warrant quotes for those same stocks on a background thread, and
 * WarrantQuoteCallback patches the loaded rows. quoteService is created in prepareRequest and used
 * by refreshAdapter's background request, so prepareRequest has to have run before a list reaches
 * onList.
 */
package com.cyvivio.app.base.list;

import app.util2.ThreadUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.main.market.quotation.QuotationRepository;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.QuotationUtils;
import com.cyvivio.app.widget.quote.MultiColumnAdapter;
import com.cyvivio.app.widget.quote.SymbolQuoteAdapter;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WarrantRankingFragment extends RankingFragment{

    private QuotationRepository quoteService;

    @Override
    protected int getPageSize() {
        return 50;
    }

    @Override
    protected int createSortClickListener() {
        return R.array.warrant_titles;
    }

    @Override
    protected void prepareRequest() {
        super.prepareRequest();
        quoteService = new QuotationRepository();
    }

    @Override
    public void onList(List<Symbol> list, int total, String sort) {
        // The base class handles the list first; the warrant request for the same symbols follows.
        super.onList(list, total, sort);
        refreshAdapter(list);
    }

    @Override
    protected boolean canLoadMore() {
        return false;
    }

    @Override
    protected int getTitleBgColor() {
        return ViewUtils.getThemeColor(getContext(), R.attr.market_ranking_more_list_title_bg);
    }

    @Override
    protected MultiColumnAdapter<Symbol> createRightAdapter() {
        return new SymbolQuoteAdapter(activity, this);
    }

    private void refreshAdapter(List<Symbol> list) {
        List<SimpleStock> requestList = new ArrayList<>(list.size());
        // symbolMap is built from this list before the request starts, and the callback looks rows
        // up in it by each warrant's key.
        Map symbolMap = QuotationUtils.toKeyedMap(list);
        for (Symbol item : list) {
            requestList.add(new SimpleStock(item.market, item.code));
        }

        // The quote request runs through ThreadUtils.executeRequest, not on the calling thread;
        // its result is applied back on the fragment through post.
        ThreadUtils.executeRequest(new Runnable(){
            @Override
            public void run() {
                quoteService.loadWarrantsForStocks(requestList,
                                                   new WarrantQuoteCallback(WarrantRankingFragment.this, symbolMap));
            }
        });
    }
}
