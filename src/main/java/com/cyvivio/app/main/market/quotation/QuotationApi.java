/*
 * Sends quotation requests and turns the JSON replies into entity lists delivered through
 * ListResultHandler. Each request method builds its body with QuotationRequests and posts it under
 * requestTag. A ResultCallback subclass passes transport errors straight to the handler, while
 * onSuccess hands the reply to a private parse method, usually on ThreadUtils' default executor or
 * a dedicated thread. Most parsers report status 0 with data, 2018 when nothing was parsed and
 * -2018 when parsing threw. Some parsers also write market infos, trade times and spread tables
 * into MarketCache, and parsing a plain symbol list starts a follow-up trade-time request for ids
 * that are not yet cached.
 */
package com.cyvivio.app.main.market.quotation;

import app.util.AccountManager;
import app.util.OptionalStockUtil;
import app.util.UiUtil;
import app.callback.ListResultHandler;
import app.net.HttpUtils;
import app.net.ResponseCallbackAdapter;
import app.util2.JsonUtils;
import app.util2.PrintUtils;
import app.util2.ThreadUtils;

import com.cyvivio.app.indicator.IndicatorCalculator;
import com.cyvivio.app.main.market.chart.widget.layer.CandleSeries;
import com.cyvivio.app.main.market.quotation.entity.AHADRData;
import com.cyvivio.app.main.market.quotation.entity.Block;
import com.cyvivio.app.main.market.quotation.entity.BrokerSet;
import com.cyvivio.app.main.market.quotation.entity.DealStatistics;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.FuturesSubMarket;
import com.cyvivio.app.main.market.quotation.entity.HeartBeat;
import com.cyvivio.app.main.market.quotation.entity.KlineDataSet;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.Option;
import com.cyvivio.app.main.market.quotation.entity.OptionGroup;
import com.cyvivio.app.main.market.quotation.entity.OtherStock;
import com.cyvivio.app.main.market.quotation.entity.RelativeWarrantOption;
import com.cyvivio.app.main.market.quotation.entity.SpreadTable;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.SymbolOCTime;
import com.cyvivio.app.main.market.quotation.entity.SymbolWarrant;
import com.cyvivio.app.main.market.quotation.entity.Tick;
import com.cyvivio.app.main.market.quotation.entity.TickSet;
import com.cyvivio.app.main.market.quotation.entity.TrendData;
import com.cyvivio.app.main.market.quotation.entity.TrendDataSet;
import com.cyvivio.app.main.market.quotation.entity.UpDownNum;
import com.cyvivio.app.main.market.quotation.entity.Warrant;
import com.cyvivio.app.main.market.quotation.entity.WarrantOption;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both constructors are package-private, and an instance keeps a single request tag for every call
 * it makes.
 */
public class QuotationApi {
    /**
     * Passed to every HttpUtils call and to every callback as its log tag, so all requests from
     * one instance share it; being final, it cannot be retargeted after construction.
     */
    private final String requestTag;

    /**
     * Reads the current HTTP URL from AccountManager once; if that URL changes later, this
     * instance keeps using the old value.
     */
    QuotationApi() {
        requestTag = AccountManager.getCurrentHttpUrl();
    }

    /**
     * Lets the caller choose the tag, which HttpUtils and the callbacks then use unchanged.
     */
    QuotationApi(String requestTag) {
        this.requestTag = requestTag;
    }

    /**
     * Adapts an Option handler to the Symbol-typed parse path. This works because the option
     * requests parse with market type 1, so symbolClassOf makes parseSymbols build Option
     * instances that can be cast back.
     */
    private ListResultHandler<Symbol> wrapOptionCallback(ListResultHandler<Option> userCallback) {
        return new ListResultHandler<Symbol>() {
            @Override
            public void onResult(List<Symbol> result, int status, String message) {
                // A null user callback means the parsed list is dropped silently; nothing else
                // observes it.
                if (userCallback == null) {
                    return;
                }
                try {
                    // Builds a new list sized to the result rather than casting the list itself,
                    // because List<Symbol> cannot be viewed as List<Option> without an
                    // element-by-element cast.
                    List<Option> casted = new ArrayList<>(result.size());
                    for (Symbol one : result) {
                        casted.add((Option) one);
                    }
                    userCallback.onResult(casted, status, message);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, such as a null result list or an element that is not an Option,
                    // delivers an empty list from the user's own newList, but it keeps the
                    // incoming status and message, so status 0 can arrive together with no data.
                    userCallback.onResult(userCallback.newList(0), status, message);
                }
            }
        };
    }

    /**
     * Picks the class that parseSymbols asks JsonUtils to build; every id other than 1, including
     * 0 and negative values, maps to the plain Symbol class.
     */
    private Class<? extends Symbol> symbolClassOf(int marketId) {
        // type 1 is used for option lists
        if (marketId != 1) {
            return Symbol.class;
        }
        return Option.class;
    }

    /**
     * Reads data.block into Block objects. A missing data object or block array throws inside the
     * try block and is reported as -2018 with the exception message appended to the log tag.
     */
    private void parseBlocks(JSONObject resp, String logTag, ListResultHandler<Block> listener) {
        if (listener != null) {
            try {
                JSONObject data = resp.optJSONObject("data");
                JSONArray blockArray = data.optJSONArray("block");
                int size = blockArray.length();
                // The handler supplies the list, so its concrete type is up to the caller; size is
                // only a capacity hint.
                List<Block> result = listener.newList(size);
                for (int i = 0; i < size; i++) {
                    result.add(JsonUtils.fromJson(blockArray.optJSONObject(i).toString(), Block.class));
                }
                // An empty block array still reaches the handler, but with status 2018 and an
                // "empty data:" prefix instead of 0.
                if (result.size() > 0) {
                    listener.onResult(result, 0, logTag);
                } else {
                    listener.onResult(result, 2018, "empty data:" + logTag);
                }
            } catch (Exception e) {
                e.printStackTrace();
                listener.onResult(listener.newList(0), -2018, "error parse:" + logTag + ">>" + e.getMessage());
            }
        }
    }

    /**
     * Unlike most parsers this one has no null check on the listener, because requestOptionGroups
     * only schedules it when a listener exists; here the top-level data is itself the array.
     */
    private void parseOptionGroups(JSONObject resp, String logTag, ListResultHandler<OptionGroup> listener) {
        try {
            JSONArray array = resp.optJSONArray("data");
            List<OptionGroup> result = JsonUtils.jsonArrayToList(array, OptionGroup.class);
            if (result.isEmpty()) {
                listener.onResult(result, 2018, logTag);
            } else {
                listener.onResult(result, 0, logTag);
            }
        } catch (Exception e) {
            listener.onResult(listener.newList(0), -2018, logTag);
        }
    }

    /**
     * Wraps the single data object in a one-element list, which gives callers the same list-based
     * interface as the multi-item parsers.
     */
    private void parseOtherStock(JSONObject resp, String logTag, ListResultHandler<OtherStock> listener) {
        try {
            JSONObject data = resp.optJSONObject("data");
            // A missing data object and an empty object that serialises as "{}" are both treated
            // as no data and reported with 2018.
            if (data != null && !"{}".equals(data.toString())) {
                OtherStock other = JsonUtils.fromJson(data.toString(), OtherStock.class);
                List<OtherStock> result = listener.newList(1);
                result.add(other);
                listener.onResult(result, 0, logTag);
            } else {
                listener.onResult(listener.newList(0), 2018, logTag);
            }
        } catch (Exception e) {
            listener.onResult(listener.newList(0), -2018, logTag);
        }
    }

    /**
     * Turns data.symbol into Symbol or Option objects depending on marketId, stamps each with
     * request metadata, and for marketId 0 starts a trade-time preload after the handler has been
     * called.
     */
    private void parseSymbols(JSONObject resp, String logTag, ListResultHandler<Symbol> listener, int marketId) {
        if (listener != null) {
            try {
                // When the response has no reqid, 1 is used, so every parsed symbol still carries
                // a request id.
                int reqId = resp.optInt("reqid", 1);
                JSONObject dataObj = resp.optJSONObject("data");
                JSONArray symbolArray = dataObj.optJSONArray("symbol");
                // The same server time string is copied onto every symbol so that each one can
                // later be related to the response moment on its own.
                String serverTime = resp.optString("servertime");
                int size = symbolArray.length();
                List<Symbol> result = listener.newList(size);
                for (int i = 0; i < size; i++) {
                    JSONObject one = symbolArray.optJSONObject(i);
                    // symbolClassOf is evaluated for each element; with marketId 1 every element
                    // becomes an Option, which is what wrapOptionCallback's cast relies on.
                    Symbol symbol = JsonUtils.fromJson(one.toString(), symbolClassOf(marketId));
                    // Entries that OptionalStockUtil.isTradableCode accepts are skipped and never
                    // reach the handler.
                    if (OptionalStockUtil.isTradableCode(symbol.market, symbol.code)) {
                        continue;
                    }
                    // sortId is the position in the server array, not in the result, so skipping
                    // keeps gaps: if index 1 is skipped, the kept symbols get sortIds 0, 2, 3.
                    symbol.sortId = i;
                    symbol.serverTime = serverTime;
                    symbol.reqId = reqId;
                    result.add(symbol);
                }
                if (result.size() > 0) {
                    listener.onResult(result, 0, logTag);
                    // The preload runs only for plain symbol lists and only after the handler has
                    // been called, so the handler never waits for trade times.
                    if (marketId == 0) {
                        preloadTradeTimes(result);
                    }
                } else {
                    // When every entry was skipped or the array was empty, the handler gets a
                    // fresh empty list rather than the pre-sized one.
                    listener.onResult(listener.newList(0), 2018, "empty data:" + logTag);
                }
            } catch (Exception e) {
                e.printStackTrace();
                listener.onResult(listener.newList(0), -2018, "error parse:" + logTag + ">>" + e.getMessage());
            }
        }
    }

    /**
     * Collects trade-time ids that MarketCache does not yet hold and requests them in one call;
     * the reply is cached as a side effect of parseTradeTimes.
     */
    private void preloadTradeTimes(List<Symbol> data) {
        // A TreeSet removes duplicates and orders the ids: symbols with tradeTimeId 5, 2, 5 and 0
        // and nothing cached produce the request array [2, 5], because 0 fails the positive check.
        Set<Integer> tradeTimeIds = new TreeSet<>();
        for (Symbol symbol : data) {
            int tradeTimeId = symbol.tradeTimeId;
            // Ids that are zero or negative are ignored, and ids already cached are not requested
            // again.
            if (tradeTimeId > 0 && MarketCache.getMarketInfo(tradeTimeId) == null) {
                tradeTimeIds.add(symbol.tradeTimeId);
            }
        }

        if (!tradeTimeIds.isEmpty()) {
            int[] ids = new int[tradeTimeIds.size()];
            int count = 0;
            for (int id : tradeTimeIds) {
                ids[count++] = id;
            }
            // The handler is empty on purpose; it exists because parseTradeTimes is only scheduled
            // when a listener is present, and it is that parsing which saves the times.
            requestTradeTimes(ids, new ListResultHandler<SymbolOCTime>() {
                @Override
                public void onResult(List<SymbolOCTime> result, int status, String message) {
                    // nothing to do, the trade times are cached while parsing
                }
            });
        }
    }

    /**
     * Requests trading-time definitions for the given ids; the reply is parsed on the default
     * executor and each entry is cached.
     */
    void requestTradeTimes(int[] tradeTimeIds, ListResultHandler<SymbolOCTime> listener) {
        final JSONObject request = QuotationRequests.buildTradeTimeRequest(tradeTimeIds);
        HttpUtils.postJsonAsync(requestTag, request, new ResultCallback<SymbolOCTime>(listener, requestTag) {
            @Override
            public void onSuccess(JSONObject resp) {
                // With a null listener the response is discarded, and then nothing is written to
                // MarketCache either.
                if (listener != null) {
                    ThreadUtils.defaultExecutor().execute(() -> parseTradeTimes(resp, getMessage(), listener));
                }
            }
        });
    }

    /**
     * For each entry of data.tradetime it keeps only the first element of that entry's time array,
     * tags it with the entry's id, adds it to the result and saves it in MarketCache under that
     * id.
     */
    private void parseTradeTimes(JSONObject resp, String logTag, ListResultHandler<SymbolOCTime> callback) {
        try {
            JSONObject data = resp.optJSONObject("data");
            JSONArray times = data.optJSONArray("tradetime");
            int size = times.length();
            List<SymbolOCTime> result = callback.newList(size);
            for (int i = 0; i < size; i++) {
                JSONObject item = times.optJSONObject(i);
                int tradeTimeId = item.optInt("id");
                JSONArray timeArray = item.optJSONArray("time");
                // Entries whose time array is empty are skipped; a missing time array throws and
                // ends the whole parse in the catch block.
                if (timeArray.length() > 0) {
                    // Only index 0 is read, so any later elements of a time array are ignored.
                    SymbolOCTime ocTime = JsonUtils.fromJson(timeArray.optJSONObject(0).toString(), SymbolOCTime.class);
                    ocTime.tradeTimeId = tradeTimeId;
                    result.add(ocTime);
                    // Entries are cached one by one as they parse, so a failure part-way through
                    // leaves the earlier entries cached even though the handler receives -2018.
                    MarketCache.saveSymbolOCTime(UiUtil.getApp(), tradeTimeId, ocTime);
                }
            }
            if (result.size() > 0) {
                callback.onResult(result, 0, logTag);
            } else {
                callback.onResult(result, 2018, "empty data:" + logTag);
            }
        } catch (Exception e) {
            callback.onResult(callback.newList(0), -2018, "empty data:"+logTag+">>"+e.getMessage());
        }
    }

    /**
     * Fetches market infos and parses them directly inside onSuccess, without handing off to an
     * executor; the response status field is not checked.
     */
    void requestMarketInfos(int[] marketIds, ListResultHandler<MarketInfo> listener) {
        JSONObject request = QuotationRequests.buildMarketCodesRequest(marketIds);
        HttpUtils.postJsonAsync(requestTag, request, new ResultCallback<MarketInfo>(listener, requestTag) {
            @Override
            public void onSuccess(JSONObject resp) {
                parseMarketInfos(resp, getMessage(), listener);
            }
        });
    }

    /**
     * Like requestMarketInfos, but the body's status field decides the outcome: only 0 leads to
     * parsing, and any other value goes to the listener with the server's msg.
     */
    void requestMarketInfosChecked(int[] marketIds, ListResultHandler<MarketInfo> listener) {
        JSONObject request = QuotationRequests.buildMarketCodesRequest(marketIds);
        HttpUtils.postJsonAsync(requestTag, request, new ResponseCallbackAdapter() {
            @Override
            public void onSuccess(JSONObject resp) {
                // The check and the parse run through ThreadUtils.execute instead of the default
                // executor used elsewhere in this class.
                ThreadUtils.execute(() -> {
                    // A response without a status field counts as -2018 and is therefore never
                    // parsed.
                    int status = resp.optInt("status", -2018);
                    String message = resp.optString("msg");
                    if (status == 0) {
                        parseMarketInfos(resp, message, listener);
                    } else if (listener != null) {
                        listener.onResult(listener.newList(0), status, message);
                    }
                });
            }

            // Transport errors bypass ResultCallback here, so this override forwards them itself.
            @Override
            public void onError(int status, String message) {
                if (listener != null) {
                    listener.onResult(listener.newList(0), status, message);
                }
            }
        });
    }

    /**
     * Builds MarketInfo objects from data.market, derives each one's trade day from the server
     * time, and caches each one in MarketCache keyed by its market field.
     */
    private void parseMarketInfos(JSONObject resp, String logTag, ListResultHandler<MarketInfo> listener) {
        if (listener != null) {
            String serverTime = resp.optString("servertime");
            JSONObject data = resp.optJSONObject("data");
            // Missing data or a missing market array give size 0, which ends in status 2018; this
            // method has no try block, so other exceptions reach the caller.
            JSONArray marketArray = data == null ? null : data.optJSONArray("market");
            int size = marketArray == null ? 0 : marketArray.length();
            List<MarketInfo> result = listener.newList(size);
            for (int i = 0; i < size; i++) {
                MarketInfo info = JsonUtils.fromJson(marketArray.optJSONObject(i).toString(), MarketInfo.class);
                if (info != null) {
                    info.serverTime = serverTime;
                    // The trade day is computed from the same server time string that was just
                    // stored on the info, so both describe the same response moment.
                    info.day = info.getCurrentTradeDay(serverTime);
                    // Marks the info as freshly fetched, which distinguishes it from copies loaded
                    // from the cache file.
                    info.setFromCacheFile(false);
                    // Saved before the handler runs, so by the time the listener is called
                    // MarketCache already holds every parsed info.
                    MarketCache.saveMarketInfo(UiUtil.getApp(), info.market, info);
                    result.add(info);
                }
            }
            if (result.size() > 0) {
                listener.onResult(result, 0, logTag);
            } else {
                listener.onResult(result, 2018, "empty data:" + logTag);
            }
        }
    }

    /**
     * This method and the three below differ only in the QuotationRequests builder; all of them go
     * through dispatchSymbols and so parse as plain Symbol with trade-time preloading.
     */
    public void requestSymbols(StockPageParams params, ListResultHandler<Symbol> listener) {
        JSONObject request = QuotationRequests.buildStockListRequest(params);
        dispatchSymbols(request, listener);
    }

    void requestSymbolsForQuery(StockPageParams params, ListResultHandler<Symbol> listener) {
        JSONObject request = QuotationRequests.buildPagedQuoteRequest(params);
        dispatchSymbols(request, listener);
    }

    public void requestSymbolsForFilter(StockPageParams params, ListResultHandler<Symbol> listener) {
        JSONObject request = QuotationRequests.buildSymbolInfoRequest(params);
        dispatchSymbols(request, listener);
    }

    public void requestSymbolsForSort(StockPageParams params, ListResultHandler<Symbol> listener) {
        JSONObject request = QuotationRequests.buildMarketListRequest(params);
        dispatchSymbols(request, listener);
    }

    /**
     * Market type 0 selects plain Symbol parsing and turns on the trade-time preload in
     * parseSymbols.
     */
    private void dispatchSymbols(JSONObject request, ListResultHandler<Symbol> listener) {
        dispatchSymbolsWithType(request, listener, 0);
    }

    /**
     * Posts the request and parses the reply on the default executor; marketType is captured by
     * the lambda and passed on unchanged to parseSymbols.
     */
    private void dispatchSymbolsWithType(JSONObject request, ListResultHandler<Symbol> listener, int marketType) {
        HttpUtils.postJsonAsync(requestTag, request, new ResultCallback<Symbol>(listener, requestTag) {
            @Override
            public void onSuccess(JSONObject resp) {
                ThreadUtils.defaultExecutor().execute(() -> parseSymbols(resp, getMessage(), listener, marketType));
            }
        });
    }

    /**
     * Requests a tick set for one stock over the time1 to time2 window, with mark and extra passed
     * to the request builder unchanged.
     */
    public void requestTicks(SimpleStock stock, int time1, int time2, int mark, String extra, ListResultHandler<TickSet> listener) {
        JSONObject request = QuotationRequests.buildTimeShareRequest(stock, time1, time2, mark, extra);
        HttpUtils.postJsonAsync(requestTag, request, new ResultCallback<TickSet>(listener, requestTag) {
            @Override
            public void onSuccess(JSONObject resp) {
                ThreadUtils.defaultExecutor().execute(() -> parseTickSet(resp, getMessage(), listener));
            }
        });
    }

    /**
     * Builds one TickSet from data, filling its ticks list by hand from the positional tick rows,
     * and always delivers a list with one element on success.
     */
    private void parseTickSet(JSONObject resp, String logTag, ListResultHandler<TickSet> listener) {
        if (listener != null) {
            try {
                String serverTime = resp.optString("servertime");
                JSONObject dataObj = resp.optJSONObject("data");
                JSONArray dealArray = dataObj.optJSONArray("tick");
                // The tick array is removed before deserialising so that JsonUtils maps only the
                // scalar fields and the rows are parsed by position below.
                dataObj.remove("tick");
                TickSet tick = JsonUtils.fromJson(dataObj.toString(), TickSet.class);
                if (tick != null) {
                    tick.serverTime = serverTime;
                    // With no rows, or only the row at index 0, ticks is not assigned here and
                    // keeps whatever TickSet holds by default.
                    if (dealArray != null && dealArray.length() > 1) {
                        int size = dealArray.length();
                        tick.ticks = new ArrayList<>(size - 1);
                        // rows start at index 1
                        for (int i = 1; i < size; i++) {
                            // Row layout by position: 0 time, 1 millisecond, 2 flag, 3 price, 4
                            // volume, 5 amount, 6 type; missing numeric cells become 0.
                            JSONArray dealItem = dealArray.optJSONArray(i);
                            String time = dealItem.optString(0);
                            Tick aDeal = new Tick();
                            aDeal.time = time;
                            // The row's own time string is stored as the tick's serverTime, not
                            // the response server time that was stored on the set.
                            aDeal.serverTime = time;
                            aDeal.millisecond = dealItem.optLong(1);
                            aDeal.flag = dealItem.optInt(2);
                            aDeal.price = dealItem.optDouble(3, 0);
                            aDeal.volume = dealItem.optDouble(4, 0);
                            aDeal.amount = dealItem.optDouble(5, 0);
                            aDeal.type = dealItem.optInt(6, 0);
                            tick.ticks.add(aDeal);
                        }
                    }
                    // A plain ArrayList is used here instead of listener.newList, so this success
                    // list does not come from the handler.
                    List<TickSet> result = new ArrayList<>(1);
                    result.add(tick);
                    listener.onResult(result, 0, logTag);
                } else {
                    listener.onResult(listener.newList(0), 2018, "empty data:" + logTag);
                }
            } catch (Exception e) {
                e.printStackTrace();
                listener.onResult(listener.newList(0), -2018, "error parse:" + logTag + ">>" + e.getMessage());
            }
        }
    }

    /**
     * Searches symbols by market ids and paging or mode strings, and parses the result as plain
     * symbols with trade-time preload.
     */
    void requestSymbolsByCodes(int[] marketId, String period, String pos, String mode, ListResultHandler<Symbol> listener) {
        JSONObject request = QuotationRequests.buildStockSearchRequest(marketId, period, pos, mode);
        HttpUtils.postJsonAsync(requestTag, request, new ResultCallback<Symbol>(listener, requestTag) {
            @Override
            public void onSuccess(JSONObject resp) {
                ThreadUtils.defaultExecutor().execute(() -> parseSymbols(resp, getMessage(), listener, 0));
            }
        });
    }

    /**
     * The listener is passed twice, once as the error target of ResultCallback and once as the
     * success handler that SymbolWarrantCallback checks.
     */
    void requestSymbolWarrants(List<SimpleStock> stocks, ListResultHandler<SymbolWarrant> listener) {
        JSONObject object = QuotationRequests.buildSnapshotRequest(stocks);
        HttpUtils.postJsonAsync(requestTag, object, new SymbolWarrantCallback(this, listener, requestTag, listener));
    }

    /**
     * Package-private and final so that the inner callback thread can call it. It has no listener
     * null check of its own, because the callback starts the thread only when a handler is set.
     */
    final void parseSymbolWarrants(JSONObject resp, String logTag, ListResultHandler<SymbolWarrant> listener) {
        try {
            String serverTime = resp.optString("servertime");
            JSONArray symbolArray = resp.optJSONObject("data").optJSONArray("symbol");
            int size = symbolArray.length();
            List<SymbolWarrant> result = listener.newList(size);
            for (int i = 0; i < size; i++) {
                SymbolWarrant warrant = JsonUtils.fromJson(symbolArray.optJSONObject(i).toString(), SymbolWarrant.class);
                warrant.serverTime = serverTime;
                result.add(warrant);
            }
            if (result.size() > 0) {
                listener.onResult(result, 0, logTag);
            } else {
                listener.onResult(result, 2018, "empty data:" + logTag);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onResult(listener.newList(0), -2018, "error parse:" + logTag + ">>" + e.getMessage());
        }
    }

    /**
     * Fetches one related stock record; parsing is skipped entirely when the listener is null.
     */
    void requestOtherStock(SimpleStock stock, ListResultHandler<OtherStock> listener) {
        JSONObject object = QuotationRequests.buildStockRequest(stock);
        HttpUtils.postJsonAsync(requestTag, object, new ResultCallback<OtherStock>(listener, requestTag) {
            @Override
            public void onSuccess(JSONObject resp) {
                if (listener != null) {
                    ThreadUtils.defaultExecutor().execute(() -> parseOtherStock(resp, getMessage(), listener));
                }
            }
        });
    }

    /**
     * Uses the default request body, since no parameters are needed, and parses the top-level data
     * array into option groups.
     */
    void requestOptionGroups(ListResultHandler<OptionGroup> listener) {
        JSONObject object = QuotationRequests.buildDefaultRequest();
        HttpUtils.postJsonAsync(requestTag, object, new ResultCallback<OptionGroup>(listener, requestTag) {
            @Override
            public void onSuccess(JSONObject resp) {
                if (listener != null) {
                    ThreadUtils.defaultExecutor().execute(() -> parseOptionGroups(resp, getMessage(), listener));
                }
            }
        });
    }

    /**
     * Requests per-stock deal counts; the reply is parsed on the default executor.
     */
    void requestDealStatistics(SimpleStock stock, int time1, int time2, int mark, String extra, ListResultHandler<DealStatistics> listener) {
        JSONObject object = QuotationRequests.buildTickRequest(stock, time1, time2, mark, extra);
        HttpUtils.postJsonAsync(requestTag, object, new ResultCallback<DealStatistics>(listener, requestTag) {
            @Override
            public void onSuccess(JSONObject resp) {
                ThreadUtils.defaultExecutor().execute(() -> parseDealStatistics(resp, getMessage(), listener));
            }
        });
    }

    /**
     * Requests one broker snapshot for a stock; start and count page the request, and only the
     * data object is passed on to the parser.
     */
    void requestBrokerSets(SimpleStock stock, int start, int count, int flag, ListResultHandler<BrokerSet> listener) {
        JSONObject request = QuotationRequests.buildCodeCountRequest(stock, start, count, flag);
        HttpUtils.postJsonAsync(requestTag, request, new ResultCallback<BrokerSet>(listener, requestTag) {
            @Override
            public void onSuccess(JSONObject resp) {
                ThreadUtils.defaultExecutor().execute(() -> {
                    // A missing data object passes null on, which parseBrokerSets turns into -2018
                    // when it calls toString on it.
                    JSONObject data = resp.optJSONObject("data");
                    parseBrokerSets(data, getMessage(), listener);
                });
            }
        });
    }

    /**
     * Looks up linked stocks for several stocks by type; the reply's data.linksymitem array
     * becomes the result.
     */
    void requestOtherStocks(List<SimpleStock> stocks, int type, ListResultHandler<OtherStock> listener) {
        JSONObject object = QuotationRequests.buildSymbolTypeRequest(stocks, type);
        HttpUtils.postJsonAsync(requestTag, object, new ResultCallback<OtherStock>(listener, requestTag) {
            @Override
            public void onSuccess(JSONObject resp) {
                if (listener != null) {
                    ThreadUtils.defaultExecutor().execute(() -> parseOtherStocks(resp, getMessage(), listener));
                }
            }
        });
    }

    /**
     * Unlike most request methods this one does not post: it returns the Request built by
     * HttpUtils.createJsonRequest to the caller, together with a KlineCallback that parses the
     * reply on its own thread.
     */
    Request requestKlines(SimpleStock stock, int count, int adjustPriceMode, int timePeriod, int timeType, String beginTime, String endTime, ListResultHandler<KlineDataSet> listener) {
        JSONObject request = QuotationRequests.buildKlineRequest(stock, count, adjustPriceMode, timePeriod, timeType, beginTime, endTime);
        // The market type is computed once here and carried by the callback, so every bar parsed
        // from this reply is tagged with the same type.
        int marketType = MarketUtils.getMarketType(stock.marketId);
        // Captured before the request is built, so the logged duration covers request creation,
        // network time and parsing.
        long startTime = System.currentTimeMillis();
        KlineCallback callback = new KlineCallback(this, listener, requestTag, marketType, listener, startTime);
        return HttpUtils.createJsonRequest(requestTag, request, callback);
    }

    /**
     * Status depends only on whether data.linksymitem converted to a non-empty list; a missing
     * data object gives 2018 and an exception gives -2018.
     */
    private void parseOtherStocks(JSONObject resp, String logTag, ListResultHandler<OtherStock> listener) {
        try {
            JSONObject data = resp.optJSONObject("data");
            if (data != null) {
                JSONArray linkArray = data.optJSONArray("linksymitem");
                List<OtherStock> result = JsonUtils.jsonArrayToList(linkArray, OtherStock.class);
                if (result.isEmpty()) {
                    listener.onResult(result, 2018, logTag);
                } else {
                    listener.onResult(result, 0, logTag);
                }
            } else {
                listener.onResult(listener.newList(0), 2018, logTag);
            }
        } catch (Exception e) {
            listener.onResult(listener.newList(0), -2018, logTag);
        }

    }

    /**
     * Receives the data object itself rather than the full response; a set counts as data only
     * when its buy count or sell count is non-zero.
     */
    private void parseBrokerSets(JSONObject data, String logTag, ListResultHandler<BrokerSet> listener) {
        if (listener != null) {
            try {
                BrokerSet brokerSet = JsonUtils.fromJson(data.toString(), BrokerSet.class);
                List<BrokerSet> result = listener.newList(1);
                // A set with buyCount and sellCount both 0 is delivered as an empty list with
                // status 2018, even though it was parsed.
                if (brokerSet != null && (brokerSet.buyCount != 0 || brokerSet.sellCount != 0)) {
                    result.add(brokerSet);
                    listener.onResult(result, 0, logTag);
                } else {
                    listener.onResult(result, 2018, "empty data:" + logTag);
                }
            } catch (Exception e) {
                e.printStackTrace();
                listener.onResult(listener.newList(0), -2018, "error parse:" + logTag + ">>" + e.getMessage());
            }
        }

    }

    /**
     * Parses data.dealcount into DealStatistics and stamps each entry with the market and code
     * from the enclosing data object.
     */
    private void parseDealStatistics(JSONObject resp, String logTag, ListResultHandler<DealStatistics> listener) {
        if (listener != null) {
            try {
                JSONObject data = resp.optJSONObject("data");
                int market = data.optInt("market");
                String code = data.optString("code");
                JSONArray dealArray = data.optJSONArray("dealcount");
                int size = dealArray.length();
                List<DealStatistics> result = listener.newList(size);

                for (int i = 0; i < size; ++i) {
                    JSONObject item = dealArray.optJSONObject(i);
                    DealStatistics statistics = JsonUtils.fromJson(item.toString(), DealStatistics.class);
                    // The entries carry no market or code of their own, so without this copy they
                    // could not be matched back to their stock.
                    statistics.market = market;
                    statistics.code = code;
                    result.add(statistics);
                }

                if (result.size() != 0) {
                    listener.onResult(result, 0, logTag);
                } else {
                    listener.onResult(result, 2018, "empty data:" + logTag);
                }
            } catch (Exception e) {
                e.printStackTrace();
                listener.onResult(listener.newList(0), -2018, "empty data:" + logTag + ">>" + e.getMessage());
            }

        }
    }

    /**
     * Requests rise and fall counts by market id; the counts sit under data.res.
     */
    void requestUpDownNums(int[] marketIds, ListResultHandler<UpDownNum> listener) {
        final JSONObject object = QuotationRequests.buildMarketIdsRequest(marketIds);
        HttpUtils.postJsonAsync(requestTag, object, new ResultCallback<UpDownNum>(listener, requestTag) {
            @Override
            public void onSuccess(JSONObject resp) {
                ThreadUtils.defaultExecutor().execute(() -> parseUpDownNums(resp, getMessage(), listener));
            }
        });
    }

    /**
     * Requests the same counts by block id; here the top-level data is itself the array.
     */
    void requestUpDownNumsByIds(int[] ids, ListResultHandler<UpDownNum> listener) {
        JSONObject object = QuotationRequests.buildBlockRequest(ids);
        HttpUtils.postJsonAsync(requestTag, object, new ResultCallback<UpDownNum>(listener, requestTag) {
            @Override
            public void onSuccess(JSONObject resp) {
                ThreadUtils.defaultExecutor().execute(() -> parseUpDownNumsArray(resp, getMessage(), listener));
            }
        });
    }

    /**
     * Uses the market-keyed form, so parseUpDownArray copies market into block.
     */
    private void parseUpDownNums(JSONObject resp, String logTag, ListResultHandler<UpDownNum> listener){
        if (listener != null) {
            try {
                JSONObject data = resp.optJSONObject("data");
                JSONArray resArray = data.optJSONArray("res");
                this.parseUpDownArray(resArray, logTag, listener, false);
            } catch (Exception e) {
                e.printStackTrace();
                listener.onResult(listener.newList(0), -2018, "error parse:" + logTag + ">>" + e.getMessage());
            }

        }

    }

    /**
     * Uses the block-keyed form, so parseUpDownArray copies block into market.
     */
    private void parseUpDownNumsArray(JSONObject resp, String logTag, ListResultHandler<UpDownNum> listener){
        if (listener != null) {
            try {
                JSONArray dataArray = resp.optJSONArray("data");
                this.parseUpDownArray(dataArray, logTag, listener, true);
            } catch (Exception e) {
                e.printStackTrace();
                listener.onResult(listener.newList(0), -2018, "error parse:" + logTag + ">>" + e.getMessage());
            }

        }
    }

    /**
     * Shared by both up-down parsers. A null or empty array gives 2018 before any parsing, so the
     * inner empty check is reached only with a non-empty array.
     */
    private void parseUpDownArray(JSONArray array, String logTag, ListResultHandler<UpDownNum> listener, boolean byBlock) {
        if (array != null && array.length() > 0) {
            int size = array.length();
            List<UpDownNum> result = listener.newList(size);

            for (int i = 0; i < size; ++i) {
                JSONObject item = array.optJSONObject(i);
                UpDownNum num = JsonUtils.fromJson(item.toString(), UpDownNum.class);
                // Makes market and block hold the same id whichever key the server used, so
                // callers can read either field.
                if (byBlock) {
                    num.market = num.block;
                } else {
                    num.block = num.market;
                }

                result.add(num);
            }

            if (result.size() > 0) {
                listener.onResult(result, 0, logTag);
            } else {
                listener.onResult(result, 2018, "empty data:" + logTag);
            }
        } else {
            listener.onResult(listener.newList(0), 2018, "empty data:" + logTag);
        }

    }

    /**
     * Requests price-step tables for one market; flag is passed to the request builder unchanged.
     */
    void requestSpreadTables(int market, int flag, ListResultHandler<SpreadTable> listener) {
        JSONObject request = QuotationRequests.buildMarketSwitchRequest(market, flag);
        HttpUtils.postJsonAsync(requestTag, request, new ResultCallback<SpreadTable>(listener, requestTag) {
            @Override
            public void onSuccess(JSONObject resp) {
                if (listener != null) {
                    ThreadUtils.defaultExecutor().execute(() -> parseSpreadTables(resp, getMessage(), listener));
                }
            }
        });
    }

    /**
     * Builds SpreadTable entries from data.spreadtabledata, stamps each with data.market and
     * caches each one.
     */
    private void parseSpreadTables(JSONObject resp, String logTag, ListResultHandler<SpreadTable> listener) {
        try {
            JSONObject data = resp.optJSONObject("data");
            JSONArray tableArray = data.optJSONArray("spreadtabledata");
            int market = data.optInt("market");
            int size = tableArray.length();
            List<SpreadTable> result = listener.newList(size);

            for (int i = 0; i < size; ++i) {
                JSONObject item = tableArray.optJSONObject(i);
                SpreadTable table = JsonUtils.fromJson(item.toString(), SpreadTable.class);
                // Overwrites any market the entry carried with the response-level market, so the
                // cache key and the field always agree.
                table.market = market;
                result.add(table);
                // Each table is saved under the same market key in turn; whether later saves
                // replace earlier ones depends on MarketCache.
                MarketCache.saveSpreadTable(UiUtil.getApp(), market, table);
            }

            if (result.isEmpty()) {
                listener.onResult(result, 2018, "empty data:" + logTag);
            } else {
                listener.onResult(result, 0, logTag);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onResult(listener.newList(0), -2018, "error parse:" + logTag + ">>" + e.getMessage());
        }

    }

    /**
     * Sends a keep-alive for a connection id and reports the echoed connection id and server time.
     */
    void requestHeartBeat(int connectionId, ListResultHandler<HeartBeat> listener) {
        JSONObject request = QuotationRequests.buildConnectionRequest(connectionId);
        HttpUtils.postJsonAsync(requestTag, request, new ResultCallback<HeartBeat>(listener, requestTag) {
            @Override
            public void onSuccess(JSONObject resp) {
                // Built from top-level fields only, with no data object involved, and delivered
                // with status 0 straight from onSuccess without an executor.
                HeartBeat beat = new HeartBeat();
                beat.connectionId = resp.optInt("connectionid");
                beat.serverTime = resp.optString("servertime");
                if (listener != null) {
                    List<HeartBeat> result = listener.newList(1);
                    result.add(beat);
                    listener.onResult(result, 0, getMessage());
                }

            }
        });
    }

    /**
     * Asks for warrants, bull/bear contracts and options related to one underlying stock; market,
     * code, type and extra go to the request builder as strings.
     */
    void requestRelativeWarrantOptions(String market, String code, String type, String extra, ListResultHandler<RelativeWarrantOption> listener) {
        final JSONObject object = QuotationRequests.buildContractRequest(market, code, type, extra);
        HttpUtils.postJsonAsync(requestTag, object, new RelativeWarrantCallback(this, listener, requestTag, listener));
    }

    /**
     * Always yields exactly three entries in the fixed order Turbine, Ushikuma, Option. A missing
     * data object throws and gives -2018 for the whole result.
     */
    final void parseRelativeWarrantOptions(JSONObject resp, String logTag, ListResultHandler<RelativeWarrantOption> listener) {
        try {
            JSONObject data = resp.optJSONObject("data");
            RelativeWarrantOption turbine = new RelativeWarrantOption("Turbine");
            RelativeWarrantOption ushikuma = new RelativeWarrantOption("Ushikuma");
            RelativeWarrantOption option = new RelativeWarrantOption("Option");
            fillRelativeWarrantOption(turbine, data.optJSONObject("Turbine"), "TurbineVaildCount", "TurbineActionCount");
            fillRelativeWarrantOption(ushikuma, data.optJSONObject("Ushikuma"), "UshikumaVaildCount", "UshikumaActionCount");
            fillRelativeWarrantOption(option, data.optJSONObject("Option"), "OptionVaildCount", "OptionActionCount");
            // Capacity 3 matches the three fixed groups, which are added even when a group had no
            // data.
            List<RelativeWarrantOption> result = listener.newList(3);
            result.add(turbine);
            result.add(ushikuma);
            result.add(option);
            listener.onResult(result, 0, logTag);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onResult(listener.newList(0), -2018, "error parse:" + logTag + ">>" + e.getMessage());
        }
    }

    /**
     * Fills one group from its sub-object; the count keys are passed in because the reply names
     * them per group, and they are used exactly as the server spells them.
     */
    private void fillRelativeWarrantOption(RelativeWarrantOption option, JSONObject data, String validCountKey, String actionCountKey) {
        try {
            // If the sub-object is missing, this line throws, the counts keep their constructed
            // values and the group ends up with an empty symbol list.
            option.validCount = data.optInt(validCountKey);
            option.actionCount = data.optInt(actionCountKey);
            List<WarrantOption> symbols = JsonUtils.jsonArrayToList(data.optJSONArray("symbol"), WarrantOption.class);
            option.symbols = symbols == null ? new ArrayList<>(0) : symbols;
        } catch (Exception e) {
            // Failure is absorbed here, so one bad group does not stop the other two from being
            // delivered.
            option.symbols = new ArrayList<>(0);
        }
    }

    /**
     * Fetches the futures sub-market list with a fixed simple request body.
     */
    void requestFuturesSubMarkets(ListResultHandler<FuturesSubMarket> listener) {
        final JSONObject object = QuotationRequests.buildSimpleRequest(1);
        HttpUtils.postJsonAsync(requestTag, object, new ResultCallback<FuturesSubMarket>(listener, requestTag) {
            @Override
            public void onSuccess(JSONObject resp) {
                ThreadUtils.defaultExecutor().execute(() -> parseFuturesSubMarkets(resp, getMessage(), listener));
            }
        });
    }

    /**
     * Converts data.submarket into FuturesSubMarket objects one by one; an empty array gives 2018.
     */
    private void parseFuturesSubMarkets(JSONObject resp, String logTag, ListResultHandler<FuturesSubMarket> listener){
        if (listener != null) {
            try {
                JSONObject data = resp.optJSONObject("data");
                JSONArray subMarketArray = data.optJSONArray("submarket");
                int size = subMarketArray.length();
                List<FuturesSubMarket> result = listener.newList(size);

                for (int i = 0; i < size; ++i) {
                    JSONObject item = subMarketArray.optJSONObject(i);
                    FuturesSubMarket subMarket = JsonUtils.fromJson(item.toString(), FuturesSubMarket.class);
                    result.add(subMarket);
                }

                if (result.isEmpty()) {
                    listener.onResult(result, 2018, "empty data:" + logTag);
                } else {
                    listener.onResult(result, 0, logTag);
                }
            } catch (Exception e) {
                e.printStackTrace();
                listener.onResult(listener.newList(0), -2018, "error parse:" + logTag + ">>" + e.getMessage());
            }

        }
    }

    /**
     * Requests options for one underlying and month; market type 1 makes the elements Option
     * objects and skips the trade-time preload.
     */
    void requestOptions(SimpleStock stock, int month, ListResultHandler<Option> listener) {
        JSONObject request = QuotationRequests.buildMonthRequest(stock, month);
        dispatchSymbolsWithType(request, wrapOptionCallback(listener), 1);
    }

    /**
     * Requests one page of blocks; sort, start and count go to the request builder unchanged.
     */
    void requestBlocks(int market, int blockType, int sort, int start, int count, ListResultHandler<Block> listener) {
        JSONObject request = QuotationRequests.buildBlockStocksRequest(market, blockType, sort, start, count);
        HttpUtils.postJsonAsync(requestTag, request, new ResultCallback<Block>(listener, requestTag) {
            @Override
            public void onSuccess(JSONObject resp) {
                ThreadUtils.defaultExecutor().execute(() -> parseBlocks(resp, getMessage(), listener));
            }
        });
    }

    /**
     * Same parse path as requestOptions, but the options are selected by a code and a time value.
     */
    void requestOptionsByName(String code, int time, ListResultHandler<Option> listener) {
        JSONObject request = QuotationRequests.buildCodeTimeRequest(code, time);
        dispatchSymbolsWithType(request, wrapOptionCallback(listener), 1);
    }

    /**
     * Requests a filtered warrant list; the filter object is turned into the request body by
     * QuotationRequests.
     */
    void requestWarrants(QuoteFilter params, ListResultHandler<Warrant> listener) {
        JSONObject request = QuotationRequests.buildDataRequest(params);
        HttpUtils.postJsonAsync(requestTag, request, new ResultCallback<Warrant>(listener, requestTag) {
            @Override
            public void onSuccess(JSONObject resp) {
                ThreadUtils.defaultExecutor().execute(() -> parseWarrants(resp, getMessage(), listener));
            }
        });
    }

    /**
     * Copies the page position and total count from data onto every warrant, so a single item is
     * enough to know where the page sits in the full list.
     */
    private void parseWarrants(JSONObject resp, String logTag, ListResultHandler<Warrant> listener) {
        if (listener != null) {
            try {
                JSONObject data = resp.optJSONObject("data");
                int beginPos = data.optInt("beginPos");
                int totalCount = data.optInt("totalcount");
                JSONArray symbolArray = data.optJSONArray("symbol");
                int size = symbolArray.length();
                List<Warrant> result = listener.newList(size);
                for (int i = 0; i < size; i++) {
                    Warrant warrant = JsonUtils.fromJson(symbolArray.optJSONObject(i).toString(), Warrant.class);
                    warrant.beginPos = beginPos;
                    warrant.totalCount = totalCount;
                    result.add(warrant);
                }
                if (result.size() > 0) {
                    listener.onResult(result, 0, logTag);
                } else {
                    listener.onResult(result, 2018, "error parse:" + logTag);
                }
            } catch (Exception e) {
                e.printStackTrace();
                listener.onResult(listener.newList(0), -2018, "error parse:" + logTag + ">>" + e.getMessage());
            }
        }
    }

    /**
     * A flag of 0 makes the parser read the AH pairs; any other value makes it read the ADR pairs.
     */
    private void requestAhAdrList(int flag, ListResultHandler<AHADRData> listener) {
        final JSONObject object = QuotationRequests.buildFlagRequest(flag);
        HttpUtils.postJsonAsync(requestTag, object, new ResultCallback<AHADRData>(listener, requestTag) {
            @Override
            public void onSuccess(JSONObject resp) {
                // flag == 0 is evaluated here and passed as isAH, so the parser never sees the raw
                // flag.
                ThreadUtils.defaultExecutor().execute(() -> parseAhAdrData(flag == 0, resp, getMessage(), listener));
            }
        });
    }

    /**
     * Turns positional pair rows into AHADRData; index 0 of the array is not read as a pair, so
     * the result holds length minus one entries.
     */
    private void parseAhAdrData(boolean isAH, JSONObject resp, String logTag, ListResultHandler<AHADRData> listener){
        if (listener != null) {
            try {
                JSONObject data = resp.optJSONObject("data");
                JSONArray pairArray = data.optJSONArray(isAH ? "AH" : "ADR");
                // A length of 1 means only index 0 exists, so there is no pair row and the result
                // is reported as empty.
                if (pairArray == null || pairArray.length() <= 1) {
                    listener.onResult(listener.newList(0), 2018, "empty data:" + logTag);
                    return;
                }

                int size = pairArray.length();
                List<AHADRData> result = listener.newList(size);

                // For example, a 4-element array yields pairs from indices 1, 2 and 3.
                for (int i = 1; i < size; ++i) {
                    AHADRData pair = new AHADRData();
                    pair.isAH = isAH;
                    JSONArray item = pairArray.optJSONArray(i);
                    pair.market1 = item.optInt(0);
                    pair.code1 = item.optString(1);
                    pair.market2 = item.optInt(2);
                    pair.code2 = item.optString(3);
                    // Only ADR rows carry a fifth column, read as an int; AH pairs keep the
                    // default rate.
                    if (!isAH) {
                        pair.rate = item.optInt(4);
                    }

                    result.add(pair);
                }

                listener.onResult(result, 0, logTag);
            } catch (Exception e) {
                e.printStackTrace();
                listener.onResult(listener.newList(0), -2018, "error parse:" + logTag + ">>" + e.getMessage());
            }

        }
    }

    /**
     * Flag 0 selects the AH branch.
     */
    void requestAhList(ListResultHandler<AHADRData> listener) {
        requestAhAdrList(0, listener);
    }

    /**
     * Flag 1 selects the ADR branch.
     */
    void requestAdrList(ListResultHandler<AHADRData> listener) {
        requestAhAdrList(1, listener);
    }

    /**
     * Parses several trend sets from the top-level data array, walking it from the end and asking
     * buildTrendDataSet to reverse each set's points too, so both the sets and their points come
     * out in the opposite order.
     */
    private void parseTrendDataList(JSONObject resp, String logTag, ListResultHandler<TrendDataSet> listener){
        if (listener != null) {
            try {
                String serverTime = resp.optString("servertime");
                int reqId = resp.optInt("reqid");
                JSONArray dataArray = resp.optJSONArray("data");
                int size = dataArray.length();
                List<TrendDataSet> result = listener.newList(size);

                // With data of 3 sets, result order is index 2, 1, 0.
                for (int i = size - 1; i >= 0; --i) {
                    JSONObject item = dataArray.optJSONObject(i);
                    // Sets that fail to build come back null and are skipped, so the result can be
                    // shorter than the array.
                    TrendDataSet set = this.buildTrendDataSet(item, serverTime, true);
                    if (set != null) {
                        set.reqId = reqId;
                        result.add(set);
                    }
                }

                if (!result.isEmpty()) {
                    listener.onResult(result, 0, logTag);
                } else {
                    listener.onResult(listener.newList(0), 2018, "empty data:" + logTag);
                }
            } catch (Exception e) {
                e.printStackTrace();
                listener.onResult(listener.newList(0), -2018, "error parse:" + logTag + ">>" + e.getMessage());
            }

        }
    }

    /**
     * Like requestKlines, this returns the built Request instead of posting it; the reply holds
     * one trend set.
     */
    Request requestTrendDataSets(SimpleStock stock, String extra, int time1, int time2, int mark, ListResultHandler<TrendDataSet> listener) {
        JSONObject request = QuotationRequests.buildStockHistoryRequest(stock, time1, time2, mark, extra);
        return HttpUtils.createJsonRequest(requestTag, request, new ResultCallback<TrendDataSet>(listener, requestTag) {
            @Override
            public void onSuccess(JSONObject resp) {
                ThreadUtils.defaultExecutor().execute(() -> parseTrendData(resp, getMessage(), listener));
            }
        });
    }

    /**
     * Posts immediately and expects an array of trend sets, handled by parseTrendDataList.
     */
    void requestTrendDataBatch(SimpleStock stock, String extra, int time1, int time2, int mark, ListResultHandler<TrendDataSet> listener) {
        JSONObject request = QuotationRequests.buildStockMinuteRequest(stock, time1, time2, mark, extra);
        HttpUtils.postJsonAsync(requestTag, request, new ResultCallback<TrendDataSet>(listener, requestTag) {
            @Override
            public void onSuccess(JSONObject resp) {
                ThreadUtils.defaultExecutor().execute(() -> parseTrendDataList(resp, getMessage(), listener));
            }
        });
    }

    /**
     * A single trend set in forward order; a set that fails to build gives 2018 rather than -2018,
     * because buildTrendDataSet catches its own errors.
     */
    private void parseTrendData(JSONObject resp, String logTag, ListResultHandler<TrendDataSet> listener){
        if (listener != null) {
            try {
                String serverTime = resp.optString("servertime");
                int reqId = resp.optInt("reqid");
                JSONObject data = resp.optJSONObject("data");
                TrendDataSet set = this.buildTrendDataSet(data, serverTime, false);
                List<TrendDataSet> result = listener.newList(1);
                if (set != null) {
                    set.reqId = reqId;
                    result.add(set);
                    listener.onResult(result, 0, logTag);
                } else {
                    listener.onResult(result, 2018, "empty data:" + logTag);
                }
            } catch (Exception e) {
                e.printStackTrace();
                listener.onResult(listener.newList(0), -2018, "error parse:" + logTag + ">>" + e.getMessage());
            }

        }
    }

    /**
     * Requests finance records for several stocks in one call; the reply's data array holds one
     * record per stock.
     */
    public void requestFinanceList(List<SimpleStock> stocks, ListResultHandler<Finance> listener) {
        JSONObject request = QuotationRequests.buildStockCodesRequest(stocks);
        HttpUtils.postJsonAsync(requestTag, request, new ResultCallback<Finance>(listener, requestTag) {
            @Override
            public void onSuccess(JSONObject resp) {
                ThreadUtils.defaultExecutor().execute(() -> parseFinanceList(resp, getMessage(), listener));
            }
        });
    }

    /**
     * Requests the finance record of one stock by its market id and code.
     */
    public void requestFinance(SimpleStock stock, ListResultHandler<Finance> listener) {
        JSONObject request = QuotationRequests.buildStockDetailRequest(stock.marketId, stock.code);
        HttpUtils.postJsonAsync(requestTag, request, new ResultCallback<Finance>(listener, requestTag) {
            @Override
            public void onSuccess(JSONObject resp) {
                ThreadUtils.defaultExecutor().execute(() -> parseFinance(resp, this.getMessage(), listener));
            }
        });
    }

    /**
     * A missing data object throws on toString and gives -2018; only a null result from JsonUtils
     * gives 2018.
     */
    private void parseFinance(JSONObject resp, String logTag, ListResultHandler<Finance> listener){
        if (listener != null) {
            try {
                JSONObject data = resp.optJSONObject("data");
                Finance finance = JsonUtils.fromJson(data.toString(), Finance.class);
                if (finance != null) {
                    List<Finance> result = listener.newList(1);
                    result.add(finance);
                    listener.onResult(result, 0, logTag);
                } else {
                    listener.onResult(listener.newList(0), 2018, "empty data:" + logTag);
                }
            } catch (Exception e) {
                e.printStackTrace();
                listener.onResult(listener.newList(0), -2018, "error parse:" + logTag + ">>" + e.getMessage());
            }

        }
    }

    /**
     * Each element of the top-level data array becomes a Finance object in server order.
     */
    private void parseFinanceList(JSONObject resp, String logTag, ListResultHandler<Finance> listener){
        if (listener != null) {
            try {
                JSONArray dataArray = resp.optJSONArray("data");
                int size = dataArray.length();
                List<Finance> result = listener.newList(size);

                for (int i = 0; i < size; ++i) {
                    JSONObject item = dataArray.optJSONObject(i);
                    Finance finance = JsonUtils.fromJson(item.toString(), Finance.class);
                    result.add(finance);
                }

                if (result.size() > 0) {
                    listener.onResult(result, 0, logTag);
                } else {
                    listener.onResult(result, 2018, "empty data:" + logTag);
                }
            } catch (Exception e) {
                e.printStackTrace();
                listener.onResult(listener.newList(0), -2018, "error parse:" + logTag + ">>" + e.getMessage());
            }

        }
    }

    /**
     * Builds one KlineDataSet from data, turning each positional kline row into a KlineBar through
     * IndicatorCalculator and tagging it with the request's market type.
     */
    private void parseKlines(JSONObject resp, String logTag, int marketType, ListResultHandler<KlineDataSet> listener) {
        if (listener != null) {
            try {
                String serverTime = resp.optString("servertime");
                JSONObject data = resp.optJSONObject("data");
                JSONArray klineArray = data.optJSONArray("kline");
                // The row array is removed so that JsonUtils maps only the set's own fields.
                data.remove("kline");
                KlineDataSet set = JsonUtils.fromJson(data.toString(), KlineDataSet.class);
                if (set != null) {
                    set.serverTime = serverTime;
                    int size;
                    JSONArray prevItem;
                    // With no rows, or only index 0, the set still gets an empty list, so klines
                    // is never null when the set is delivered.
                    if (klineArray != null && klineArray.length() > 1) {
                        size = klineArray.length();
                        set.klines = new ArrayList<>(size - 1);

                        for (int i = 1; i < size; ++i) {
                            // Each bar is given the preceding row: i=1 gets row 0, i=2 gets row 1,
                            // i=3 gets row 2, so the first bar is paired with index 0.
                            prevItem = klineArray.optJSONArray(i > 1 ? i - 1 : 0);
                            CandleSeries.KlineBar bar = IndicatorCalculator.parseKLineItem(klineArray.optJSONArray(i), i, prevItem);
                            // The market type comes from requestKlines through KlineCallback, not
                            // from the reply.
                            bar.setMarketType(marketType);
                            set.klines.add(bar);
                        }
                    } else {
                        set.klines = new ArrayList<>(0);
                    }

                    List<KlineDataSet> result = listener.newList(1);
                    result.add(set);
                    listener.onResult(result, 0, logTag);
                } else {
                    listener.onResult(listener.newList(0), 2018, "empty data:" + logTag);
                }
            } catch (Exception e) {
                e.printStackTrace();
                listener.onResult(listener.newList(0), -2018, "error parse:" + logTag + ">>" + e.getMessage());
            }

        }
    }

    /**
     * Returns null on any exception instead of throwing, which its callers report as 2018
     * (parseTrendData) or skip (parseTrendDataList).
     */
    private TrendDataSet buildTrendDataSet(JSONObject data, String serverTime, boolean reversed){
        try {
            TrendDataSet set = JsonUtils.fromJson(data.toString(), TrendDataSet.class);
            if (set != null) {
                set.serverTime = serverTime;
                JSONArray trendArray = data.optJSONArray("trend");
                double basePrice = data.optDouble("prevclose");
                double prevSettle = data.optDouble("prevsettle");
                int market = data.optInt("market");
                // For markets that MarketCache reports as tradable, the previous settlement price
                // replaces the previous close as the fallback for bad points.
                if (MarketCache.isTradableMarket(market)) {
                    basePrice = prevSettle;
                }

                // A one-element array passes this check but adds no points, since index 0 is not
                // read as a point.
                if (trendArray != null && trendArray.length() >= 1) {
                    int size = trendArray.length();
                    set.trends = new ArrayList<>(size - 1);
                    int i;
                    // When reversed, points run from the last index down to 1; for 4 entries that
                    // means indices 3, 2, 1.
                    if (reversed) {
                        for (i = size - 1; i >= 1; --i) {
                            // getJSONArray throws if an element is not an array, which abandons
                            // the whole set through the outer catch rather than the per-point
                            // catch.
                            set.trends.add(this.buildTrendData(trendArray.getJSONArray(i), set.day, basePrice));
                        }
                    } else {
                        for (i = 1; i < size; ++i) {
                            set.trends.add(this.buildTrendData(trendArray.getJSONArray(i), set.day, basePrice));
                        }
                    }
                } else {
                    set.trends = new ArrayList<>(0);
                }

                return set;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Converts one positional trend row: 0 time in millis, 1 current price, 2 average price, 3
     * turnover, 4 amount.
     */
    private TrendData buildTrendData(JSONArray item, String tradeDay, double basePrice){
        TrendData trend = new TrendData();

        try {
            trend.setTradeDay(tradeDay);
            // A missing price reads as 0 and so takes the base-price fallback below.
            double nowPrice = item.optDouble(1, 0.0D);
            double averagePrice = item.optDouble(2, 0.0D);
            // out-of-range prices fall back to the base price
            if (nowPrice <= 0.0D || nowPrice >= 8388607.0D) {
                nowPrice = basePrice;
            }

            // Same bound applies to the average price: with basePrice 10.5, a value of 0 becomes
            // 10.5.
            if (averagePrice <= 0.0D || averagePrice >= 8388607.0D) {
                averagePrice = basePrice;
            }

            // Prices are stored as strings from String.valueOf, so 12 is stored as "12.0".
            trend.setTimeMills(item.optLong(0, 0L));
            trend.setNowPrice(String.valueOf(nowPrice));
            trend.setAveragePrice(String.valueOf(averagePrice));
            trend.setTurnover(item.optString(3, "0"));
            trend.setAmount(item.optString(4, "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return trend;
    }

    /**
     * Base for the callbacks in this class: the log tag goes to the superclass and is read back
     * through getMessage, and errors are forwarded here so subclasses only implement onSuccess.
     */
    public abstract static class ResultCallback<T> extends QuotationResponseListener {
        /**
         * May be null; every use checks for that first.
         */
        private final ListResultHandler<T> callback;

        ResultCallback(ListResultHandler<T> callback, String logTag) {
            super(logTag);
            this.callback = callback;
        }

        /**
         * Transport errors deliver an empty list with the error's status and message unchanged.
         */
        @Override
        public void onError(int status, String message) {
            if (callback != null) {
                callback.onResult(callback.newList(0), status, message);
            }
        }
    }

    /**
     * Parses related warrant replies on a new thread per response instead of the shared executor.
     */
    private class RelativeWarrantCallback extends ResultCallback<RelativeWarrantOption> {
        final QuotationApi api;
        /**
         * The handler used for success; errors use the callback given to the superclass, and
         * QuotationApi passes the same listener for both.
         */
        final ListResultHandler<RelativeWarrantOption> handler;

        RelativeWarrantCallback(QuotationApi api, ListResultHandler<RelativeWarrantOption> callback, String logTag, ListResultHandler<RelativeWarrantOption> handler) {
            super(callback, logTag);
            this.api = api;
            this.handler = handler;
        }

        /**
         * Without a handler no thread is started and the reply is dropped.
         */
        @Override
        public void onSuccess(JSONObject resp) {
            if (this.handler != null) {
                // The thread name only labels the thread; it plays no part in parsing.
                RelativeWarrantParseThread thread = new RelativeWarrantParseThread("正股关联窝轮牛熊期权", resp);
                thread.start();
            }

        }

        /**
         * An inner class so that it can read the enclosing callback's message and handler.
         */
        private class RelativeWarrantParseThread extends Thread {
            private final JSONObject resp;

            RelativeWarrantParseThread(String name, JSONObject resp) {
                super(name);
                this.resp = resp;
            }

            @Override
            public void run() {
                // Passes the enclosing callback's message as the log tag, as the executor-based
                // paths do.
                api.parseRelativeWarrantOptions(resp, RelativeWarrantCallback.this.getMessage(), handler);
            }
        }
    }

    /**
     * Same pattern as RelativeWarrantCallback, but its thread is unnamed.
     */
    private class SymbolWarrantCallback extends ResultCallback<SymbolWarrant> {
        final QuotationApi api;
        final ListResultHandler<SymbolWarrant> handler;

        SymbolWarrantCallback(QuotationApi api, ListResultHandler<SymbolWarrant> callback, String logTag, ListResultHandler<SymbolWarrant> handler) {
            super(callback, logTag);
            this.api = api;
            this.handler = handler;
        }

        @Override
        public void onSuccess(JSONObject resp) {
            if (this.handler != null) {
                // A new thread is started for each reply.
                SymbolWarrantParseThread thread = new SymbolWarrantParseThread(resp);
                thread.start();
            }

        }

        /**
         * Holds only the reply; the handler and message come from the enclosing callback.
         */
        private class SymbolWarrantParseThread extends Thread {
            private final JSONObject resp;

            SymbolWarrantParseThread(JSONObject resp) {
                super();
                this.resp = resp;
            }

            @Override
            public void run() {
                api.parseSymbolWarrants(this.resp, SymbolWarrantCallback.this.getMessage(), handler);
            }
        }
    }

    /**
     * Parses K-line replies on a dedicated thread and logs how long the whole round trip took.
     */
    private class KlineCallback extends ResultCallback<KlineDataSet> {
        final QuotationApi api;
        final int marketType;
        final ListResultHandler<KlineDataSet> handler;
        /**
         * Set in requestKlines before the request is created, so it is the zero point for the
         * logged duration.
         */
        final long startTime;

        KlineCallback(QuotationApi api, ListResultHandler<KlineDataSet> callback, String logTag, int marketType, ListResultHandler<KlineDataSet> handler, long startTime) {
            super(callback, logTag);
            this.api = api;
            this.marketType = marketType;
            this.handler = handler;
            this.startTime = startTime;
        }

        @Override
        public void onSuccess(JSONObject resp) {
            // Starts the thread even when the handler is null; parseKlines then returns without
            // doing anything.
            KlineParseThread thread = new KlineParseThread("K线处理线程", resp);
            thread.start();
        }

        class KlineParseThread extends Thread {
            private final JSONObject response;

            KlineParseThread(String name, JSONObject response) {
                super(name);
                this.response = response;
            }

            @Override
            public void run() {
                // Runs on the parse thread, so the handler is called from that thread, not the
                // network callback thread.
                api.parseKlines(this.response, KlineCallback.this.getMessage(), KlineCallback.this.marketType, KlineCallback.this.handler);
                // Read after parsing and the handler call, so with startTime 1000 and now 1350 the
                // log reports 350ms.
                long now = System.currentTimeMillis();
                PrintUtils.debugLogger.i("Quotation", "K线自请求至处理回包耗时：" + (now - startTime) + "ms.");
            }
        }
    }
}
