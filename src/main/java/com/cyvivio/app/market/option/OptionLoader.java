/*
 * Implements OptionListener by issuing each request inside ThreadUtils.executeRequest with a new
 * QuotationRepository. Replies go either to a caller's listener or, through the package's callback
 * classes, to the OptionView held here. Chain replies are reshaped by splitCallPut before the view
 * sees them.
 */
package com.cyvivio.app.market.option;

import android.content.Context;

import app.callback.ListResultListener;
import app.util2.ThreadUtils;

import com.cyvivio.app.main.market.quotation.QuotationRepository;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Option;
import com.cyvivio.app.main.market.quotation.entity.Symbol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptionLoader implements OptionListener {
    final OptionView view;

    public OptionLoader(OptionView view) {
        this.view = view;
    }


    /**
     * The reply is wrapped in OptionQuoteCallback, which gives the view a stock priced from the
     * average option price and then passes the raw symbols on to the caller's listener.
     */
    @Override
    public void loadAvgQuote(Context context, SimpleStock stock, ListResultListener<Symbol> listener) {

        List<SimpleStock> list = new ArrayList<>(1);
        list.add(stock);
        ThreadUtils.executeRequest(() -> {
            QuotationRepository repository = new QuotationRepository();
            repository.loadSymbolsSorted(list, new OptionQuoteCallback(this, context, listener));
        });
    }


    /**
     * The caller's listener receives the reply directly, and the view is not notified.
     */
    @Override
    public void loadStockQuote(Context context, SimpleStock stock, ListResultListener<Symbol> listener) {
        List<SimpleStock> list = new ArrayList<>(1);
        list.add(stock);
        ThreadUtils.executeRequest(() -> {
            QuotationRepository repository = new QuotationRepository();
            repository.loadSymbolsByStocks(list, listener);
        });
    }

    @Override
    public void loadOptionGroups() {
        ThreadUtils.executeRequest(() -> {
            QuotationRepository repository = new QuotationRepository();
            repository.loadOptionGroups(new OptionGroupCallback(this));
        });
    }

    /**
     * strike is sent with the request and also stored in the callback, which returns it along with
     * the chain.
     */
    @Override
    public void loadOptionChain(Context context, SimpleStock sid, int strike) {
        ThreadUtils.executeRequest(() -> {
            QuotationRepository repository = new QuotationRepository();
            repository.loadOptions(sid, strike, new OptionChainCallback(this, strike));
        });
    }

    @Override
    public void loadOptionChainByCode(String code, int strike) {
        ThreadUtils.executeRequest(() -> {
            QuotationRepository repository = new QuotationRepository();
            repository.loadOptionsByCode(code, strike, new OptionChainFetchCallback(this, strike));
        });
    }

    // Splits options into calls and puts by instrument code, each sorted by strike price.
    final Map<String, List<Option>> splitCallPut(List<Option> data) {
        Map<String, List<Option>> map = new HashMap<>(2);
        List<Option> call = new ArrayList<>();
        List<Option> put = new ArrayList<>();

        // Options whose instrumentCode matches neither group are left out of both lists.
        for (Option option : data) {
            switch (option.instrumentCode) {
                case 6:
                case 22:
                    call.add(option);
                    break;
                case 7:
                case 23:
                    put.add(option);
                    break;
                default:
                    break;
            }
        }

        // A NaN strike counts as 0, so it sorts among the zero strikes, ahead of positive ones.
        // Collections.sort is stable, so options with equal strikes keep their reply order.
        Comparator<Option> comparator = (o1, o2) -> {
            double s1 = Double.isNaN(o1.strikePrice) ? 0 : o1.strikePrice;
            double s2 = Double.isNaN(o2.strikePrice) ? 0 : o2.strikePrice;
            return Double.compare(s1, s2);
        };
        Collections.sort(call, comparator);
        Collections.sort(put, comparator);
        // Both chain callbacks read these lists back under the keys call and put, so the keys here
        // must match theirs.
        map.put("call", call);
        map.put("put", put);
        return map;
    }



}
