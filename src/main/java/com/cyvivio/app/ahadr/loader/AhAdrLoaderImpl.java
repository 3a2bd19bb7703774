/*
 * Loads the pair list and fills each pair with quotes for both of its stocks. startPolling and
 * stopPolling each set the started flag, then run a repository load on a ThreadUtils request with
 * this object as the listener. onList then rebuilds the shared stocks list, requests one rate
 * quote chosen by that flag, and loads the symbols of both sides. The rate callback and the symbol
 * callback both forward the same stocks list to the listener, so the listener can receive it twice
 * per load. Errors and failures pass straight through to the listener.
 */
package com.cyvivio.app.ahadr.loader;

import app.callback.SimpleListener;
import app.util2.ThreadUtils;

import com.cyvivio.app.main.market.hkstock.adrah.entity.AHADRStock;
import com.cyvivio.app.main.market.quotation.MarketIndexStocks;
import com.cyvivio.app.main.market.quotation.QuotationRepository;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.AHADRData;
import com.cyvivio.app.main.market.quotation.entity.Symbol;

import java.util.ArrayList;
import java.util.List;

public class AhAdrLoaderImpl implements AhAdrLoader {

    private final QuotationRepository service;
    final AhAdrListener listener;
    /**
     * Created on the first onList and cleared rather than replaced on later calls;
     * ExchangeRateCallback reads and updates it through this field.
     */
    List<AHADRStock> stocks;
    /**
     * Set by startPolling and cleared by stopPolling; onList reads it to choose which rate quote
     * to request.
     */
    private boolean started = false;

    public AhAdrLoaderImpl(AhAdrListener listen) {
        this.listener = listen;
        this.service = new QuotationRepository();
    }

    /**
     * Wraps the single stock in a list because loadSymbolsSorted takes a list; the result goes to
     * ExchangeRateCallback.
     */
    private void fetchQuote(SimpleStock symbol) {
        List<SimpleStock> data = new ArrayList<>(1);
        data.add(symbol);
        ThreadUtils.executeRequest(() -> service.loadSymbolsSorted(data, new ExchangeRateCallback(this)));
    }

    @Override
    public void startPolling() {
        started = true;
        ThreadUtils.executeRequest(() -> service.loadAhAdr(this));

    }

    public void requestPrimaryStock() {
        fetchQuote(MarketIndexStocks.CNY_HKD);
    }

    public void requestSecondaryStock() {
        fetchQuote(MarketIndexStocks.HKD);
    }

    @Override
    public void stopPolling() {
        started = false;
        ThreadUtils.executeRequest(() -> service.loadAhAdrData(this));
    }

    @Override
    public void onList(List<AHADRData> data, int code, String msg) {
        if (stocks == null) {
            stocks = new ArrayList<>(data.size());
        } else {
            stocks.clear();
        }

        // Holds two entries per pair, market1/code1 then market2/code2; e.g. 10 pairs request 20
        // symbols.
        List<SimpleStock> simpleStocks = new ArrayList<>(data.size() * 2);
        for (AHADRData ahadrData : data) {
            AHADRStock ahadrStock = new AHADRStock();
            ahadrStock.mAHStock = ahadrData;

            simpleStocks.add(new SimpleStock(ahadrData.market1, ahadrData.code1));
            simpleStocks.add(new SimpleStock(ahadrData.market2, ahadrData.code2));

            stocks.add(ahadrStock);
        }

        // true requests MarketIndexStocks.HKD and false requests CNY_HKD; this is queued through
        // ThreadUtils while the symbol load below starts directly, so either may finish first.
        if (started) {
            requestSecondaryStock();
        } else {
            requestPrimaryStock();
        }

        service.loadSymbolsSorted(simpleStocks, new SimpleListener<Symbol>() {
            @Override
            public void onList(List<Symbol> data, int code, String msg) {
                try {
                    // For each pair, scans the returned symbols and stores the match for
                    // market1/code1 as the first stock and the match for market2/code2 as the
                    // second; the inner loop stops once both are set.
                    for (AHADRStock stock : stocks) {
                        for (Symbol symbol : data) {
                            if (stock.mAHStock.market1 == symbol.market
                                    && stock.mAHStock.code1.equals(symbol.code)) {
                                stock.mFirstStock = symbol;
                                if (stock.mSecondStock != null) {
                                    break;
                                }
                            } else if (stock.mAHStock.market2 == symbol.market
                                    && stock.mAHStock.code2.equals(symbol.code)) {
                                stock.mSecondStock = symbol;
                                if (stock.mFirstStock != null) {
                                    break;
                                }
                            }
                        }
                    }
                    if (listener != null) {
                        listener.onList(stocks, code, msg);
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onError(-2018, "error parse:" + e.getMessage());
                    }
                }

            }

            @Override
            public void onError(int code, String msg) {
                AhAdrLoaderImpl.this.onError(code, msg);
            }

            @Override
            public void onFailure(String msg) {
                AhAdrLoaderImpl.this.onFailure(msg);
            }
        });
    }


    @Override
    public void onError(int code, String error) {

        if (listener != null) {
            listener.onError(code, error);
        }

    }

    @Override
    public void onFailure(String error) {
        if (listener != null) {
            listener.onFailure(error);
        }
    }
}
