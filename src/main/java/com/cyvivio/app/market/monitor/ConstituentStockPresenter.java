/*
 * Loads constituent-stock quotes and reports them through a symbol listener given at construction,
 * plus an optional fund listener set later. The load methods run QuotationRepository requests
 * through ThreadUtils.executeRequest and hand each result to a small listener class that holds
 * this presenter; StockListForwarder passes each callback straight to symbolCallback. The two
 * plugin methods instead open a PushWebSocketClient for a single reply. They send the request once
 * connected, parse the reply and close the socket. For the constituent page, the returned market
 * and code pairs are then fed into loadSymbols, so the caller receives full Symbol rows.
 */
package com.cyvivio.app.market.monitor;

import app.callback.BasePresenter;
import app.callback.ListResultListener;
import app.net.PushWebSocketClient;
import app.core.net.socket.WebSocketCallback;
import app.util.ThemeUtil;
import app.util.UiUtil;
import app.util2.JsonUtils;
import app.util2.PrintUtils;
import app.util2.ThreadUtils;

import com.cyvivio.app.base.AppConfig;
import com.cyvivio.app.main.market.feature.entity.StockFund;
import com.cyvivio.app.main.market.quotation.QuotationRepository;
import com.cyvivio.app.main.market.quotation.QuotationRequests;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.UpDownNum;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConstituentStockPresenter implements BasePresenter {
    /**
     * Receives symbol results, errors and failures. StockListForwarder reads it directly, so it is
     * package-visible. It may be null, and each use here checks for that.
     */
    final ListResultListener<Symbol> symbolCallback;
    /**
     * Stays null until setFundCallback is called; while null, loadFundDetails still parses the
     * reply but reports nothing.
     */
    private ListResultListener<StockFund> fundCallback;

    public ConstituentStockPresenter(ListResultListener<Symbol> callback) {
        this.symbolCallback = callback;
    }

    /**
     * Runs the sorted-symbols request on a background thread with a fresh repository. Every
     * argument passes through unchanged, and the outcome goes to a SymbolForwardListener holding
     * this presenter.
     */
    public void loadQuotes(final List<SimpleStock> stockList, final int reqId,
                           final int offset, final int filterType, final int sortDirection, final int sortType) {
        ThreadUtils.executeRequest(() -> {
            QuotationRepository repo = new QuotationRepository();
            repo.requestSortedSymbols(stockList, reqId, offset, filterType, sortDirection, sortType,
                    new SymbolForwardListener(ConstituentStockPresenter.this));
        });
    }

    public void setFundCallback(ListResultListener<StockFund> fundCallback) {
        this.fundCallback = fundCallback;
    }

    /**
     * Loads one page of a block's constituents, selected by offset and count. The default region
     * code from ThemeUtil for the running app is added to the request, and results go to a
     * SymbolRelayListener holding this presenter.
     */
    public void loadStockQuote(final SimpleStock stock, int offset, final int count, final int filterType,
                               final int sortDirection, final int sortType) {
        ThreadUtils.executeRequest(() -> {
            QuotationRepository repo = new QuotationRepository();
            repo.loadBlockSymbols(stock, offset, count, filterType, sortDirection, sortType,
                    ThemeUtil.getRegionCodeDefault(UiUtil.getApp()),
                    new SymbolRelayListener(ConstituentStockPresenter.this));
        });
    }

    /**
     * Fetches Symbol rows for the given stocks. The abnormal flag is passed to the repository as
     * is, and StockListForwarder relays each outcome to symbolCallback.
     */
    public void loadSymbols(final List<SimpleStock> list, boolean abnormal) {
        ThreadUtils.executeRequest(() -> {
            QuotationRepository repo = new QuotationRepository();
            repo.requestSymbols(list, abnormal, new StockListForwarder(ConstituentStockPresenter.this));
        });
    }

    /**
     * Used when the plugin reply reports success but carries no rows, so the caller gets a failure
     * with the server's message.
     */
    private void notifyError(String errorMsg) {
        if (symbolCallback != null) {
            symbolCallback.onFailure(errorMsg);
        }
    }

    /**
     * Shortcut for the first page: offset 0, ten rows.
     */
    public void loadConstituents(final SimpleStock stock, final int filterType, final int sortDirection, final int sortType) {
        loadStockQuote(stock, 0, 10, filterType, sortDirection, sortType);
    }

    /**
     * 加载涨跌个数
     */
    public void loadUpDownNum(List<Symbol> list, ListResultListener<UpDownNum> callback) {
        //去除重复市场
        Set<Integer> marketSet = new TreeSet<>();
        for (Symbol symbol : list) {
            marketSet.add(symbol.market);
        }
        // The TreeSet also keeps the ids in ascending order, so symbols in markets 2, 1, 2 produce
        // [1, 2]. The set is copied into an int array because the repository takes int[]. An empty
        // list gives a zero-length array, which is still sent.
        final int[] markets = new int[marketSet.size()];
        int in = 0;
        for (int market : marketSet) {
            markets[in] = market;
            in++;
        }
        // Only the network call runs in the background; the market collection above runs on the
        // caller's thread.
        ThreadUtils.executeRequest(() -> {
            QuotationRepository repo = new QuotationRepository();
            repo.loadUpDownNums(markets, callback);
        });
    }

    /**
     * Shortcut for the plugin's first page: offset 0, ten rows.
     */
    public void loadPluginPage(int market, String code, int sortType, int decOrder) {
        loadConstituentPlugin(market, code, sortType, decOrder, 0, 10);
    }

    /**
     * Each call builds its own socket client, so concurrent calls share no connection state.
     */
    public void loadConstituentPlugin(int market, String code, int sortType, int decOrder,
                                      int offset, int count) {
        final PushWebSocketClient client = new PushWebSocketClient("成分股插件", AppConfig.getSocketUrl());
        client.setListener(new WebSocketCallback() {
            @Override
            public void onConnected() {
                // The request is built and handed to the client only after the connection reports
                // open.
                String msg = QuotationRequests.buildStockDetailPageRequest(market, code, sortType, decOrder, offset, count).toString();
                PrintUtils.debugLogger.debug("成分股插件", "插件连接成功>>" + msg);
                client.ensureConnected(msg);
            }

            @Override
            public void onDisconnected() {
                PrintUtils.debugLogger.debug("成分股插件", "插件已断开连接");
            }

            @Override
            public void onMessage(JSONObject json) {
                PrintUtils.debugLogger.debug("成分股插件", Thread.currentThread().getName() + "/插件回包>>" + json);
                // optInt and optString return 0 and an empty string for absent keys, so a reply
                // without Status takes the status-0 branch.
                int status = json.optInt("Status");
                String msg = json.optString("Msg");
                if (status == 0) {
                    JSONObject page = json.optJSONObject("Data");
                    if (page != null) {
                        JSONArray lists = page.optJSONArray("SortLists");
                        // A missing SortLists array counts as zero rows and ends in notifyError
                        // below.
                        int len = lists == null ? 0 : lists.length();
                        List<SimpleStock> list = new ArrayList<>(len);
                        for (int i = 0; i < len; i++) {
                            JSONObject item = lists.optJSONObject(i);
                            // Null entries are skipped instead of failing the page.
                            if (item != null) {
                                SimpleStock stock = new SimpleStock(item.optInt("Market"), item.optString("Code"));
                                list.add(stock);
                            }
                        }
                        // A non-empty page starts a second request, loadSymbols with abnormal set,
                        // which turns the bare market and code pairs into full quotes for
                        // symbolCallback.
                        if (!list.isEmpty()) {
                            loadSymbols(list, true);
                        } else {
                            //数据为空
                            notifyError(msg);
                        }
                    } else {
                        //数据为空
                        notifyError(msg);
                    }
                } else {
                    // A non-zero Status goes to onError with its code, while the empty-data paths
                    // use onFailure.
                    if (symbolCallback != null) {
                        symbolCallback.onError(status, msg);
                    }
                }
                // Closed after the reply whatever its outcome, so the client serves this one
                // request.
                client.close();
            }
        });
        client.init();
    }

    /**
     * 加载所有成分股商品详情
     */
    public void loadFundDetails(final List<SimpleStock> stockList, final List<Symbol> followSymbols) {
        PushWebSocketClient client = new PushWebSocketClient("成分股商品详情插件", AppConfig.getSocketUrl());
        client.setListener(new WebSocketCallback() {
            @Override
            public void onConnected() {
                String msg = QuotationRequests.buildStockListString(stockList, 1200);
                PrintUtils.debugLogger.debug("成分股插件", "插件连接成功>>" + msg);
                client.ensureConnected(msg);
            }

            @Override
            public void onDisconnected() {
                PrintUtils.debugLogger.debug("成分股插件", "插件已断开连接");
            }

            @Override
            public void onMessage(JSONObject json) {
                PrintUtils.debugLogger.debug("成分股商品详情插件", Thread.currentThread().getName() + "/插件回包>>" + json);
                int status = json.optInt("Status");
                String msg = json.optString("Msg");
                if (status == 0) {
                    // Here Data is an array of fund records, whereas the constituent reply has an
                    // object.
                    JSONArray fundArray = json.optJSONArray("Data");
                    if (fundArray != null) {
                        List<StockFund> list = JsonUtils.jsonArrayToList(fundArray, StockFund.class);
                        if (list.size() > 0) {
                            // Reply records are matched to followSymbols by position. Entry i
                            // takes price, last close, name, code and market from followSymbols
                            // entry i, so the pairing assumes both lists follow the same stock
                            // order.
                            for (int i=0; i<followSymbols.size(); i++) {
                                list.get(i).price = followSymbols.get(i).price;
                                list.get(i).lastClose = followSymbols.get(i).lastClose;
                                list.get(i).name = followSymbols.get(i).name;
                                list.get(i).code = followSymbols.get(i).code;
                                list.get(i).marketId = followSymbols.get(i).market;
                            }
                            // Only a non-empty list reaches onList; an empty array or missing Data
                            // goes to onFailure with the server message.
                            if (fundCallback != null) {
                                fundCallback.onList(list, status, msg);
                            }
                        } else if (fundCallback != null) {
                            //数据为空
                            fundCallback.onFailure(msg);
                        }
                    } else if (fundCallback != null) {
                        //数据为空
                        fundCallback.onFailure(msg);
                    }
                } else {
                    if (fundCallback != null) {
                        fundCallback.onError(status, msg);
                    }
                }
                // As in loadConstituentPlugin, the socket closes after its reply.
                client.close();
            }
        });
        client.init();
    }
}
