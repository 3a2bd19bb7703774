/*
 * Answers the detail view's load actions, each with a fresh QuotationRepository request whose
 * listener forwards the first result to the StockDetailView. Requests run on the calling thread's
 * call path, and nothing here moves them to a background thread. Up-down and finance failures send
 * a placeholder so the view still updates, while errors and symbol failures are ignored.
 */
package com.cyvivio.app.market.monitor;

import app.callback.ListResultListener;
import app.callback.SimpleListener;

import com.cyvivio.app.main.market.quotation.QuotationRepository;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.SymbolWarrant;
import com.cyvivio.app.main.market.quotation.entity.UpDownNum;

import java.util.ArrayList;
import java.util.List;

public class MarketDataPresenter implements StockActionView {
    /**
     * May be null; every listener checks it before calling.
     */
    private final StockDetailView view;

    public MarketDataPresenter(StockDetailView view) {
        this.view = view;
    }

    @Override
    public void onWarrantLoaded(SimpleStock stock) {
        // Only the first warrant reaches the view; errors and failures use SimpleListener's own
        // handling.
        new QuotationRepository().loadWarrantsForStock(stock, new SimpleListener<SymbolWarrant>() {
            @Override
            public void onList(List<SymbolWarrant> data, int status, String msg) {
                if (view != null) {
                    view.onWarrant(data.get(0));
                }
            }
        });
    }

    @Override
    public void onUpDownLoaded(int market) {
        QuotationRepository repo = new QuotationRepository();
        // A single-market request; the view gets only the first UpDownNum.
        repo.loadUpDownNum(market, new ListResultListener<UpDownNum>() {
            @Override
            public void onList(List<UpDownNum> data, int status, String msg) {
                if (view != null) {
                    view.onUpDown(data.get(0));
                }
            }

            @Override
            public void onError(int status, String msg) {

            }

            @Override
            public void onFailure(String errorMsg) {
                // The placeholder carries the requested market id and two zeros, so market 5 sends
                // UpDownNum(5, 0, 0).
                if (view != null) {
                    //失败的时候发空值
                    view.onUpDown(new UpDownNum(market, 0, 0));
                }
            }
        });
    }

    @Override
    public void onUpDownBatchLoaded(int marketId) {
        QuotationRepository repo = new QuotationRepository();
        // Result handling matches onUpDownLoaded, but this goes through the batch call with a
        // one-element market array.
        repo.requestUpDownNums(new int[]{marketId}, new ListResultListener<UpDownNum>() {
            @Override
            public void onError(int status, String msg) {

            }

            @Override
            public void onList(List<UpDownNum> data, int status, String msg) {
                if (view != null) {
                    view.onUpDown(data.get(0));
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                if (view != null) {
                    //失败的时候发空值
                    view.onUpDown(new UpDownNum(marketId, 0, 0));
                }
            }
        });
    }

    @Override
    public void onStockRefresh(SimpleStock symbol, boolean abnormal) {
        // Wraps the stock in a list because both repository calls take lists; the view gets the
        // whole returned list.
        List<SimpleStock> keys = new ArrayList<>(1);
        keys.add(symbol);
        ListResultListener<Symbol> symbolCallback = new ListResultListener<Symbol>() {

            @Override
            public void onList(List<Symbol> data, int status, String msg) {
                if (view != null) {
                    view.onSymbols(data);
                }
            }

            @Override
            public void onError(int status, String msg) {

            }

            @Override
            public void onFailure(String errorMsg) {

            }
        };
        QuotationRepository repo = new QuotationRepository();
        // abnormal selects loadSymbolsSorted, otherwise loadSymbolsByStocks; both share one
        // listener.
        if (abnormal) {
            repo.loadSymbolsSorted(keys, symbolCallback);
        } else {
            repo.loadSymbolsByStocks(keys, symbolCallback);
        }
    }

    @Override
    public void onStockSelected(SimpleStock stock) {
        QuotationRepository repo = new QuotationRepository();
        // On failure the view gets a Finance built only from the stock's market id and code.
        repo.loadFinance(stock, new ListResultListener<Finance>() {
            @Override
            public void onError(int status, String msg) {

            }

            @Override
            public void onList(List<Finance> data, int status, String msg) {
                if (view != null) {
                    view.onFinance(data.get(0));
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                if (view != null) {
                    //失败的时候发空值
                    view.onFinance(new Finance(stock.marketId, stock.code));
                }
            }
        });
    }
}
