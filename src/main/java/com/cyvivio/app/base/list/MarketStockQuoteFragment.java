/*
 * Loads a quote list in two steps: the first market in queryField is used to look up related
 * stocks, kept in otherStocks, and quotes for those stocks are then requested with this fragment
 * as the listener, so results arrive through onList. Later loads reuse the kept stocks instead of
 * querying again.
 */
package com.cyvivio.app.base.list;

import app.callback.SimpleListener;
import app.util.FeatureAccessUtil;

import com.cyvivio.app.main.market.quotation.QuotationRepository;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.OtherStock;

import java.util.ArrayList;
import java.util.List;

/**
 * 先查询关联的股票，再请求这些股票的行情
 *
 */
public class MarketStockQuoteFragment extends HkIndexFuturesFragment {

    private List<SimpleStock> otherStocks;
    /**
     * Set from the first load's first market and never reassigned.
     */
    private SimpleStock firstStock;
    @Override
    protected void onInitData() {
        super.onInitData();
    }

    @Override
    protected boolean needsDelayedLoad() {
        return true;
    }

    @Override
    protected void loadData(int code, int count) {
        List<SimpleStock> list = queryField.getMarketIds();
        // With no markets in queryField no request is made.
        if (list != null && list.size() > 0) {
            SimpleStock stock = list.get(0);
            if (firstStock == null)
                firstStock = stock;
            // A null or empty cache starts the related-stock query; an empty reply leaves it
            // empty, so the next load queries again.
            if (otherStocks == null || otherStocks.size() == 0) {
                new QuotationRepository().loadOtherStocks(stock, 1, new SimpleListener<OtherStock>() {
                    @Override
                    public void onList(List<OtherStock> list, int startIndex, String code) {
                        otherStocks = new ArrayList<>(list.size());
                        for (OtherStock other : list) {
                            otherStocks.add(other.getSimpleStock());
                        }

                        loadMarkets(otherStocks);
                    }
                });
            } else {
                loadMarkets(otherStocks);
            }
        }
    }

    /**
     * The second requestSymbols argument is true only when checkMarketPermission returns 1 for the
     * first stock's market.
     */
    private void loadMarkets(List<SimpleStock> stocks) {
        boolean needHk2 = stocks != null && stocks.size() > 0 && stocks.get(0) != null
                && (FeatureAccessUtil.checkMarketPermission(getContext(), stocks.get(0).marketId) == 1);
        new QuotationRepository().requestSymbols(stocks, needHk2, this);
    }
}
