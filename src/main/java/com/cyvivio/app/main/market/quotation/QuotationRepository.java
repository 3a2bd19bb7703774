/*
 * Wraps QuotationApi so each load method creates a client, wraps the caller's ListResultListener
 * in a ListResponseHandler and sends one quote request. The only state is the optional server URL,
 * which createClient applies. A few methods build QuotationApi directly and so always use its
 * default address. Some methods chain requests. The trend, deal-statistics, tick and trend-chart
 * loaders first obtain a MarketInfo from the argument, MarketCache or a market-info request, and
 * only then send the main request with its open, close and trade-day values. Block symbols,
 * relative futures and tick filtering reshape the reply before the caller sees it.
 */
package com.cyvivio.app.main.market.quotation;

import android.content.Context;
import android.text.TextUtils;

import app.util.FeatureAccessUtil;
import app.util.UiUtil;
import app.callback.ListResponseHandler;
import app.callback.ListResultHandler;
import app.callback.ListResultListener;
import app.callback.ResponseListener;
import app.callback.SimpleListener;
import app.util2.DateTimeUtils;

import com.cyvivio.app.base.AppConfig;
import com.cyvivio.app.stock.detail.chart.TrendChartData;
import com.cyvivio.app.main.market.chart.entity.StockChartBean;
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

import com.android.volley.Request;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.List;

/**
 * Instances hold nothing but the URL chosen at construction, and every call builds a new
 * QuotationApi, so one repository can serve many concurrent loads.
 */
public class QuotationRepository {

    /**
     * A null or empty value makes createClient fall back to the QuotationApi no-argument
     * constructor.
     */
    private final String serverUrl;

    public QuotationRepository() {
        // Passing null selects the default endpoint for every createClient call.
        this(null);
    }

    public QuotationRepository(String url) {
        serverUrl = url;
    }

    public void loadHeartBeat(ListResultListener<HeartBeat> callback) {
        // The id argument is the hash code of the Class object, so it is identical for every
        // repository instance within one process.
        createClient().requestHeartBeat(QuotationRepository.class.hashCode(),
                new ListResponseHandler<>(callback));
    }

    public void loadOptionGroups(ListResultListener<OptionGroup> callback) {
        // Builds QuotationApi directly, so a serverUrl given to the constructor has no effect
        // here.
        new QuotationApi().requestOptionGroups(new ListResponseHandler<>(callback));
    }

    /**
     * The five-day time-share: one set a trade day (request 158). The passed MarketInfo is used
     * only when it is non-null and was not read from the cache file. Otherwise fresh market info is
     * requested first, and the trade day and open/close come from that reply.
     */
    public void loadTrendDataForStock(MarketInfo marketInfo, SimpleStock stock, ListResultListener<TrendDataSet> callback) {
        QuotationApi client = createClient();
        if (marketInfo != null && !marketInfo.isFromCacheFile()) {
            client.requestTrendDataBatch(stock, marketInfo.getCurrentTradeDay(), 0,
                    marketInfo.getFirstOpen(), marketInfo.getLastClose(),
                    new ListResponseHandler<>(callback));
        } else {
            client.requestMarketInfos(new int[]{stock.marketId}, new ListResultHandler<MarketInfo>() {
                @Override
                public void onResult(List<MarketInfo> list, int status, String message) {
                    // The reply is used only when it has at least one entry and status 0.
                    // Otherwise the caller gets an empty TrendDataSet list with the original
                    // status and message, passed through the same handler type as a direct reply.
                    if (list.size() > 0 && status == 0) {
                        MarketInfo info = list.get(0);
                        // This branch takes the trade day from the public field day of the fresh
                        // reply, while the cached branch calls getCurrentTradeDay.
                        client.requestTrendDataBatch(stock, info.day, 0,
                                info.getFirstOpen(), info.getLastClose(),
                                new ListResponseHandler<>(callback));
                    } else {
                        new ListResponseHandler<TrendDataSet>(callback).onResult(
                                new ArrayList<TrendDataSet>(0), status, message);
                    }
                }
            });
        }
    }

    public void loadRelativeFutures(SimpleStock stock, ListResultListener<RelativeWarrantOption> callback) {
        // Sends the same request and builds the same aggregate as loadRelativeWarrantOptions.
        loadRelativeWarrantOptions(stock, callback);
    }

    public void loadRelativeWarrantOptions(SimpleStock stock, ListResultListener<RelativeWarrantOption> callback) {
        List<SimpleStock> list = new ArrayList<>(1);
        list.add(stock);
        // Asks for other stocks of type 1 for this single stock and, instead of passing them on,
        // condenses them into one RelativeWarrantOption summary.
        loadOtherStocksByList(list, 1, new SimpleListener<OtherStock>() {
            @Override
            public void onError(int status, String message) {
                if (callback != null) {
                    callback.onError(status, message);
                }
            }

            @Override
            public void onList(List<OtherStock> list, int status, String message) {
                boolean isFutures;
                // One summary entry labelled "Futures" is built however many stocks come back. For
                // example, five returned stocks of which three have market 2015, 2006 or 2010 give
                // actionCount 3 and validCount 3.
                RelativeWarrantOption option = new RelativeWarrantOption("Futures");
                for (OtherStock i : list) {
                    switch (i.market) {
                        case 2015:
                        case 2006:
                        case 2010:
                            isFutures = true;
                            break;
                        default:
                            isFutures = false;
                    }
                    if (isFutures) {
                        option.actionCount++;
                        option.validCount++;
                    }
                }
                if (callback != null) {
                    List<RelativeWarrantOption> l2 = new ArrayList<>(1);
                    l2.add(option);
                    // The summary is always delivered with status 0, whatever status the
                    // other-stocks reply carried.
                    callback.onList(l2, 0, message);
                }

                // The base SimpleListener handling of the raw list runs only after the summary has
                // been delivered.
                super.onList(list, status, message);
            }

            @Override
            public void onFailure(String message) {
                if (callback != null) {
                    callback.onFailure(message);
                }
            }
        });
    }

    public void loadSpreadTable(int marketId, ListResultListener<SpreadTable> callback) {
        QuotationApi client = createClient();
        // The same market id is sent as both market arguments of the spread-table request.
        client.requestSpreadTables(marketId, marketId, new ListResponseHandler<>(callback));
    }

    public void loadWarrantsForStock(SimpleStock stock, ListResultListener<SymbolWarrant> callback) {
        List<SimpleStock> list = new ArrayList<>(1);
        list.add(stock);
        createClient().requestSymbolWarrants(list, new ListResponseHandler<>(callback));
    }

    /**
     * A client bound to serverUrl is returned when it is non-empty; null and "" both give the
     * default client.
     */
    private QuotationApi createClient() {
        if (!TextUtils.isEmpty(serverUrl)) {
            return new QuotationApi(serverUrl);
        } else {
            return new QuotationApi();
        }
    }

    public void loadOptionsByCode(String optionCode, int optionType, ListResultListener<Option> callback) {
        // Uses the default QuotationApi address regardless of serverUrl.
        QuotationApi client = new QuotationApi();
        client.requestOptionsByName(optionCode, optionType, new ListResponseHandler<>(callback));
    }

    public void loadOtherStocks(SimpleStock stock, int stockType, ListResultListener<OtherStock> callback) {
        List<SimpleStock> list = new ArrayList<>(1);
        list.add(stock);
        // Wraps the single stock into a one-element list so the list-based request can be shared
        // with loadRelativeWarrantOptions.
        loadOtherStocksByList(list, stockType, callback);
    }

    private void loadOtherStocksByList(List<SimpleStock> list, int stockType, ListResultListener<OtherStock> callback) {
        // Like loadOptionsByCode and loadOtherStock, this ignores serverUrl and uses the default
        // QuotationApi.
        QuotationApi client = new QuotationApi();
        client.requestOtherStocks(list, stockType, new ListResponseHandler<>(callback));
    }

    public void loadOtherStock(SimpleStock stock, ListResultListener<OtherStock> callback) {
        QuotationApi client = new QuotationApi();
        client.requestOtherStock(stock, new ListResponseHandler<>(callback));
    }

    public void loadAhAdr(ListResultListener<AHADRData> callback) {
        // loadAhAdr sends requestAhList while loadAhAdrData sends requestAdrList, so the two names
        // reach different endpoints.
        QuotationApi client = createClient();
        client.requestAhList(new ListResponseHandler<>(callback));
    }

    public void loadAhAdrData(ListResultListener<AHADRData> callback) {
        QuotationApi client = createClient();
        client.requestAdrList(new ListResponseHandler<>(callback));
    }

    public void loadDealStatistics(MarketInfo marketInfo, SimpleStock stock, ListResultListener<DealStatistics> callback) {
        // The same rule as loadTrendDataForStock applies. A MarketInfo that is null or came from
        // the cache file is replaced by a fresh one before open, close and trade day are sent.
        if (marketInfo != null && !marketInfo.isFromCacheFile()) {
            QuotationApi client = createClient();
            client.requestDealStatistics(stock, 0, marketInfo.getFirstOpen(), marketInfo.getLastClose(),
                    marketInfo.getCurrentTradeDay(), new ListResponseHandler<>(callback));
        } else {
            loadMarketInfo(stock.marketId, new ListResultListener<MarketInfo>() {
                @Override
                public void onList(List<MarketInfo> list, int status, String message) {
                    // The first MarketInfo of the reply supplies first open, last close and the
                    // trade day field day.
                    MarketInfo info = list.get(0);
                    QuotationApi client = createClient();
                    client.requestDealStatistics(stock, 0, info.getFirstOpen(), info.getLastClose(),
                            info.day, new ListResponseHandler<>(callback));
                }

                @Override
                public void onError(int status, String message) {
                    if (callback != null) {
                        callback.onError(status, message);
                    }
                }

                @Override
                public void onFailure(String message) {
                    if (callback != null) {
                        callback.onFailure(message);
                    }
                }
            });
        }
    }

    public void loadTicks(SimpleStock stock, final String date,
                          int startPosition, int offset,
                          ListResultListener<TickSet> callback) {
        QuotationApi client = createClient();
        // Request type 2 is used here and 12 in loadTicksWithDefault. Otherwise the two methods
        // are identical, including the date filtering of the reply.
        client.requestTicks(stock, 2,
                startPosition, offset, date,
                new ListResponseHandler<TickSet>(callback) {
                    @Override
                    protected void onSuccess(List<TickSet> list, int status, String message) {
                        // The base handler runs first. The first TickSet is then narrowed in place
                        // by filterTicksByDate, so only that set's ticks list is replaced.
                        super.onSuccess(list, status, message);
                        if (list.size() > 0) {
                            TickSet set = list.get(0);
                            filterTicksByDate(set, date);
                        }
                    }
                });
    }

    public void loadTicksWithDefault(SimpleStock stock, final String date,
                                     int startPosition, int offset,
                                     ListResultListener<TickSet> callback) {
        QuotationApi client = createClient();
        // Same flow as loadTicks but with request type 12.
        client.requestTicks(stock, 12,
                startPosition, offset, date,
                new ListResponseHandler<TickSet>(callback) {
                    @Override
                    protected void onSuccess(List<TickSet> list, int status, String message) {
                        super.onSuccess(list, status, message);
                        if (list.size() > 0) {
                            TickSet set = list.get(0);
                            filterTicksByDate(set, date);
                        }
                    }
                });
    }

    /**
     * Drops every tick whose trade day, computed by TradeTimeHelper with the cached MarketInfo of
     * the set's market, differs from the requested date. Both sides are parsed by
     * DateTimeUtils.parseDateTime, so the formats only need to parse the same way. For example,
     * 100 ticks of which 30 map to another trade day leave 70. Excluded and unsupported markets
     * are left untouched.
     */
    private void filterTicksByDate(TickSet set, String date) {
        try {
            if (MarketUtils.isExcludedMarket(set.market)) return;
            if (MarketUtils.isUnsupportedMarket(set.market)) return;
            List<Tick> list = set.ticks;
            int size = list.size();
            // keeps only the ticks whose trade day equals the requested date
            ArrayList<Tick> sameDayTicks = new ArrayList<>(size);
            long target = DateTimeUtils.parseDateTime(date);
            TradeTimeHelper timeHelper = TradeTimeHelper.getInstance();
            MarketInfo marketInfo = MarketCache.getMarketInfo(set.market);
            for (int i = 0; i < size; i++) {
                Tick tick = list.get(i);
                long currentTime = DateTimeUtils.parseDateTime(timeHelper.getTradeDayOf(tick.time, marketInfo, null));
                if (target == currentTime) {
                    sameDayTicks.add(tick);
                }
            }
            // The list is swapped only after the whole loop, so an exception part-way through
            // keeps the original ticks, because the catch only prints the stack trace.
            set.ticks = sameDayTicks;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadMarketInfoDetails(int[] markets, ListResultListener<MarketInfo> callback) {
        QuotationApi client = createClient();
        // Uses the checked market-info request, unlike loadMarketInfo and loadMarketInfosByIds,
        // which call requestMarketInfos.
        client.requestMarketInfosChecked(markets, new ListResponseHandler<>(callback));
    }

    public void loadFuturesSubMarkets(ListResultListener<FuturesSubMarket> callback) {
        QuotationApi client = createClient();
        client.requestFuturesSubMarkets(new ListResponseHandler<>(callback));
    }

    public void loadMarketInfo(int market, ListResultListener<MarketInfo> callback) {
        QuotationApi client = createClient();
        // A single market id is sent as a one-element array. Callers such as loadDealStatistics
        // and loadTrendChart read only the first entry of the reply.
        client.requestMarketInfos(new int[]{market}, new ListResponseHandler<>(callback));
    }

    public void loadMarketInfosByIds(int[] markets, ListResultListener<MarketInfo> callback) {
        QuotationApi client = createClient();
        client.requestMarketInfos(markets, new ListResponseHandler<>(callback));
    }

    /**
     * Unlike the list-based loaders, this one reports a single MarketInfo through
     * ResponseListener.
     */
    public void loadMarketInfoWithCallback(final Context context, final int marketId, final ResponseListener<MarketInfo> callback) {
        MarketInfo marketInfo = MarketCache.getMarketInfo(context, marketId);
        // A cached MarketInfo is answered immediately on the calling thread with status 0 and an
        // empty message, and no request is sent.
        if (marketInfo != null) {
            callback.onResponse(marketInfo, 0, "");
        } else {
            QuotationApi client = createClient();
            client.requestMarketInfosChecked(new int[]{marketId},
                    new ListResultHandler<MarketInfo>() {
                        @Override
                        public void onResult(List<MarketInfo> list, int status, String message) {
                            // The first reply entry is delivered on status 0 with a non-empty
                            // list. Otherwise the callback receives null together with the server
                            // status and message.
                            if (list.size() > 0 && status == 0) {
                                if (callback != null) {
                                    callback.onResponse(list.get(0), status, message);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onResponse(null, status, message);
                                }
                            }
                        }
                    });
        }
    }

    public Request loadTrendData(SimpleStock stock, String date, int first, int last,
                                 ListResultListener<TrendDataSet> callback) {
        QuotationApi client = createClient();
        // The Volley Request is returned so the caller can keep or cancel it. The 0 argument is
        // fixed.
        return client.requestTrendDataSets(stock, date, 0, first, last,
                new ListResponseHandler<TrendDataSet>(callback));
    }

    public void loadKline(SimpleStock stock, int type, String filterDate,
                          ListResultListener<KlineDataSet> callback) {
        // Uses adjustPriceMode 1 and timePeriod 10. filterDate is sent as both begin and end
        // time with timeType 2.
        loadKlineData(stock, type, 1, 10, filterDate, callback);
    }

    public void loadDailyKline(SimpleStock stock, String filterDate,
                               ListResultListener<KlineDataSet> callback) {
        // Same as loadKline but with count 52 and timePeriod 11.
        loadKlineData(stock, 52, 1, 11, filterDate, callback);
    }


    public void loadKlineData(SimpleStock stock, int count, int adjustPriceMode,
                              int timePeriod, String filterDate,
                              ListResultListener<KlineDataSet> callback) {
        QuotationApi client = createClient();
        // The timeType is always 2, and the single filterDate is sent as both begin and end time.
        client.requestKlines(stock, count, adjustPriceMode, timePeriod, 2,
                filterDate, filterDate,
                new ListResponseHandler<KlineDataSet>(callback));
    }

    /**
     * Unlike loadKlineData, the timeType and separate begin and end times come from the caller.
     */
    public Request loadKlineDataRaw(SimpleStock stock, int count, int adjustPriceMode, int timePeriod, int timeType, String beginTime, String endTime, ListResultListener<KlineDataSet> callback) {
        QuotationApi client = createClient();
        // Returns the Volley Request so the caller can keep or cancel it.
        return client.requestKlines(stock, count, adjustPriceMode, timePeriod, timeType,
                beginTime, endTime,
                new ListResponseHandler<KlineDataSet>(callback));
    }

    public void loadSymbolForStock(SimpleStock stock, ListResultListener<Symbol> callback) {
        List<SimpleStock> list = new ArrayList<>(1);
        list.add(stock);
        // A single stock goes through the plain symbol endpoint (flag false).
        requestSymbols(list, false, callback);
    }

    public void loadSymbolsSorted(List<SimpleStock> list, ListResultListener<Symbol> callback) {
        // Sorted loading is the filter path of requestSymbols, which also sets pageIndex 1.
        requestSymbols(list, true, callback);
    }


    /**
     * flag true asks for the static info too (getsyminfo = 1) and uses the filter endpoint; false
     * uses the plain symbol endpoint.
     */
    public void requestSymbols(List<SimpleStock> list, boolean flag, ListResultListener<Symbol> callback) {
        StockPageParams params = new StockPageParams();
        params.stocks = list;
        QuotationApi client = createClient();
        if (flag) {
            // pageIndex is set only on the filter path; the plain path sends the params with
            // stocks alone.
            params.pageIndex = 1;
            client.requestSymbolsForFilter(params,
                    new ListResponseHandler<Symbol>(callback));
        } else {
            client.requestSymbols(params,
                    new ListResponseHandler<Symbol>(callback));
        }
    }

    public void loadSymbolsForIds(int[] market, String contract, ListResultListener<Symbol> callback) {
        // loadSymbolsForIds and loadSymbolsByIds behave the same. Each sends the one contract
        // string in all three code slots of requestSymbolsByCodes.
        requestSymbolsByCodes(market, contract, contract, contract, callback);
    }

    public void loadSymbolsByIds(int[] market, String contract, ListResultListener<Symbol> callback) {
        requestSymbolsByCodes(market, contract, contract, contract, callback);
    }

    private void requestSymbolsByCodes(int[] market, String contract, String contract1, String contract2, ListResultListener<Symbol> callback) {
        QuotationApi client = createClient();
        client.requestSymbolsByCodes(market, contract, contract1, contract2,
                new ListResponseHandler<Symbol>(callback));
    }

    public void loadSymbolsByStocks(List<SimpleStock> list, ListResultListener<Symbol> callback) {
        // The multi-stock counterpart of loadSymbolForStock, using the same plain endpoint.
        requestSymbols(list, false, callback);
    }

    public void loadSymbolOCTime(int timeId, ListResultListener<SymbolOCTime> callback) {
        // Wraps one time id into an array so single and batch lookups share one request.
        loadSymbolOCTimes(new int[]{timeId}, callback);
    }

    public void loadSymbolOCTimes(int[] timeIds, ListResultListener<SymbolOCTime> callback) {
        QuotationApi client = createClient();
        client.requestTradeTimes(timeIds, new ListResponseHandler<SymbolOCTime>(callback));
    }

    public void loadFinance(SimpleStock stock, ListResultListener<Finance> callback) {
        QuotationApi client = createClient();
        client.requestFinance(stock, new ListResponseHandler<Finance>(callback));
    }

    public void loadFinanceList(List<SimpleStock> keys, ListResultListener<Finance> callback) {
        QuotationApi client = createClient();
        client.requestFinanceList(keys, new ListResponseHandler<Finance>(callback));
    }

    public void loadWarrant(QuoteFilter filter, ListResultListener<Warrant> callback) {
        QuotationApi client = createClient();
        client.requestWarrants(filter, new ListResponseHandler<Warrant>(callback));
    }

    public void loadWarrantsForStocks(List<SimpleStock> keys, ListResultListener<SymbolWarrant> callback) {
        QuotationApi client = createClient();
        client.requestSymbolWarrants(keys, new ListResponseHandler<SymbolWarrant>(callback));
    }

    public void loadUpDownNum(int market, ListResultListener<UpDownNum> callback) {
        // loadUpDownNum and loadUpDownNums call requestUpDownNums. The method named
        // requestUpDownNums below calls requestUpDownNumsByIds instead, so the similar names reach
        // different endpoints.
        loadUpDownNums(new int[]{market}, callback);
    }

    public void loadUpDownNums(int[] markets, ListResultListener<UpDownNum> callback) {
        QuotationApi client = createClient();
        client.requestUpDownNums(markets, new ListResponseHandler<UpDownNum>(callback));
    }

    public void requestUpDownNums(int[] markets, ListResultListener<UpDownNum> callback) {
        QuotationApi client = createClient();
        client.requestUpDownNumsByIds(markets, new ListResponseHandler<UpDownNum>(callback));
    }

    public void loadBrokerSets(SimpleStock key, int market, ListResultListener<BrokerSet> callback) {
        QuotationApi client = createClient();
        // The two trailing arguments are fixed at 1.
        client.requestBrokerSets(key, market, 1,
                1,
                new ListResponseHandler<BrokerSet>(callback));
    }

    public void loadBlockSymbols(final SimpleStock key, final int startPosition, final int offset,
                                 final int type, final int option, final int sort, final int listType,
                                 final ListResultListener<Symbol> callback) {
        // The client is final so the nested listener can reuse it for the second request once the
        // block list arrives.
        final QuotationApi client = createClient();
        // First step: fetch up to 100 blocks from position 0, with 77 as both sort and block
        // market and the caller's listType. Blocks beyond the first 100 are never searched.
        client.requestBlocks(77,
                0, 100,
                77, listType,
                new ListResponseHandler<>(new SimpleListener<Block>() {
                    @Override
                    public void onList(List<Block> list, int status, String message) {
                        boolean hasValue = false;
                        // queries the symbols of the first block whose name ends with the stock code
                        for (Block b : list) {
                            // Only the first block whose name ends with the stock code is used;
                            // the break below stops the search after it.
                            if (!b.name.endsWith(key.code)) continue;
                            hasValue = true;
                            List<SimpleStock> keys = new ArrayList<>(1);
                            // The block id goes into the market slot of a new key with idtype 3,
                            // so the follow-up query addresses the block rather than the original
                            // stock.
                            SimpleStock stock = new SimpleStock(b.blockId, key.code);
                            stock.idtype = 3;
                            keys.add(stock);
                            StockPageParams p = new StockPageParams();
                            p.stocks = keys;
                            p.sortOrder = type;
                            p.filterType = option;
                            p.marketFilter = 53;
                            p.offset = startPosition;
                            // An offset of 0 means the whole block. With offset 0 and a
                            // symbolCount of 45, pageSize becomes 45, while offset 20 gives 20.
                            p.pageSize = offset == 0 ? b.symbolCount : offset;
                            p.sortField = sort;
                            client.requestSymbolsForSort(p,
                                    new ListResponseHandler<Symbol>(callback));
                            break;
                        }
                        // When no block name matches, the caller gets onFailure with a message
                        // naming the code, not an empty list.
                        if (!hasValue && callback != null) {
                            callback.onFailure("no block end with \"" + key.code + "\"");
                        }
                    }

                    @Override
                    public void onError(int status, String message) {
                        if (callback != null) {
                            callback.onError(status, message);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        if (callback != null) {
                            callback.onFailure(message);
                        }
                    }
                }));
    }

    public void loadBlocksDefault(ListResultListener<Block> callback, int type) {
        // Fixed defaults: sort 3, start 0, at most 200 blocks, block market 3.
        loadBlocks(3, 0,
                200, 3, type, callback);
    }

    public void loadBlocks(int sort, int startPosition, int offset, int blockMarket, int type,
                           ListResultListener<Block> callback) {
        QuotationApi client = createClient();
        client.requestBlocks(sort, startPosition, offset, blockMarket, type, new ListResponseHandler<Block>(callback));
    }

    public void loadOptions(SimpleStock stock, int optionType, ListResultListener<Option> callback) {
        QuotationApi client = createClient();
        client.requestOptions(stock, optionType, new ListResponseHandler<Option>(callback));
    }

    public void loadRelativeWarrants(String code, ListResultListener<RelativeWarrantOption> callback) {
        QuotationApi client = createClient();
        // The first two arguments are the fixed strings "1" and "1", and the last is empty; only
        // the code varies.
        client.requestRelativeWarrantOptions("1",
                "1",
                code, "",
                new ListResponseHandler<RelativeWarrantOption>(callback));
    }


    public void requestSortedSymbols(List<SimpleStock> list,
                                     int type, int start, int pageSize,
                                     int hkStock, int sort, ListResultListener<Symbol> callback) {
        StockPageParams params = new StockPageParams();
        params.sortOrder = type;
        params.offset = start;
        params.pageSize = pageSize;
        // The hkStock flag travels in params.filterType.
        params.filterType = hkStock;
        params.stocks = list;
        params.sortField = sort;
        createClient().requestSymbolsForSort(params,
                new ListResponseHandler<Symbol>(callback));
    }

    public void requestSymbolsDefault(List<SimpleStock> list, int marketType, int currentPage, int marketId, ListResultListener<Symbol> callback) {
        // Sort order and sort field are fixed at 1, currentPage becomes the offset, marketType the
        // filterType, and the marketId argument is sent as pageSize.
        StockPageParams param = new StockPageParams();
        param.sortOrder = 1;
        param.offset = currentPage;
        param.pageSize = marketId;
        param.filterType = marketType;
        param.stocks = list;
        param.sortField = 1;

        QuotationApi client = createClient();
        client.requestSymbolsForSort(param, new ListResponseHandler<Symbol>(callback));
    }

    public void requestSymbolByRange(SimpleStock key, int startPosition, int offset,
                                     int range, int market, ListResultListener<Symbol> callback) {
        StockPageParams params = new StockPageParams();
        // The range argument is sent as the sort field, and the query endpoint is used rather than
        // the sort endpoint.
        params.sortField = range;
        params.offset = startPosition;
        params.pageSize = offset;
        params.marketFilter = market;
        params.stocks = new ArrayList<SimpleStock>(1);
        params.stocks.add(key);
        createClient().requestSymbolsForQuery(params,
                new ListResponseHandler<Symbol>(callback));
    }

    public void loadTicksAt(final SimpleStock stock, final int timeId,
                            final int count, final ListResultListener<TickSet> callback) {
        // The trading-time definition is taken from MarketCache when present. Otherwise it is
        // fetched first, but only for a positive id. An id of 0 or less with no cache entry passes
        // a null time on to loadTicksForTime.
        final SymbolOCTime time = MarketCache.getSymbolOCTime(timeId);
        if (time == null && timeId > 0) {
            loadSymbolOCTime(timeId, new SimpleListener<SymbolOCTime>() {
                @Override
                public void onList(List<SymbolOCTime> list, int status, String message) {
                    // The first SymbolOCTime of the reply is used. Errors of this lookup go to the
                    // base SimpleListener, not to the caller's callback.
                    loadTicksForTime(stock, list.get(0), count, callback);
                }
            });
        } else {
            loadTicksForTime(stock, time, count, callback);
        }
    }

    private void loadTicksForTime(final SimpleStock stock, SymbolOCTime time,
                                  final int count, final ListResultListener<TickSet> callback) {
        MarketInfo marketInfo = MarketCache.getMarketInfo(stock.marketId);
        if (marketInfo != null) {
            // MarketUtils.getTimeRange turns market info plus trading time into a date and a
            // count. The count becomes the start position of loadTicks (narrowed from long to
            // int), and the caller's count becomes the offset.
            MarketUtils.TimeRange range = MarketUtils.getTimeRange(marketInfo, time);
            loadTicks(stock, range.getDate(), (int) range.getCount(), count, callback);
        } else {
            // Without cached market info, it is fetched first and its first entry feeds the same
            // range calculation.
            loadMarketInfo(stock.marketId, new SimpleListener<MarketInfo>() {
                @Override
                public void onList(List<MarketInfo> list, int status, String message) {
                    MarketUtils.TimeRange range = MarketUtils.getTimeRange(list.get(0), time);
                    loadTicks(stock, range.getDate(), (int) range.getCount(), count, callback);
                }

                @Override
                public void onError(int status, String message) {
                    ListResultListener<TickSet> callback1 = callback;
                    if (callback1 != null) {
                        callback1.onError(status, message);
                    }
                }

                @Override
                public void onFailure(String message) {
                    ListResultListener<TickSet> callback1 = callback;
                    if (callback1 != null) {
                        callback1.onFailure(message);
                    }
                }
            });
        }
    }

    public void loadTrendChart(final Context context,
                               final SimpleStock stock, final ListResultListener<TrendChartData> callback) {
        final int marketId = stock.marketId;
        // Three steps run in order: market info for the stock's market, then trend data for the
        // trade day derived from that info's server time, then conversion of the first
        // TrendDataSet into chart data.
        loadMarketInfo(marketId,
                new ListResultListener<MarketInfo>() {
                    @Override
                    public void onList(List<MarketInfo> list, int status, String message) {
                        MarketInfo info = list.get(0);
                        final int firstOpen = info.getFirstOpen();
                        int lastClose = info.getLastClose();
                        // The trade day comes from the market info server time, so the trend
                        // request follows the server's clock rather than the device clock.
                        String tradeDay = TradeTimeHelper.getInstance().getTradeDayOf(info.serverTime, info, null);
                        // A new SimpleStock with only market id and code is sent, so other fields
                        // of the caller's key are not passed on.
                        loadTrendData(new SimpleStock(stock.marketId, stock.code), tradeDay, firstOpen, lastClose,
                                new ListResultListener<TrendDataSet>() {
                                    @Override
                                    public void onError(int status, String message) {
                                        if (callback != null) {
                                            callback.onError(status, message);
                                        }
                                    }

                                    @Override
                                    public void onList(List<TrendDataSet> list, int status, String message) {
                                        TrendDataSet set = list.get(0);
                                        TradeTimeHelper timeHelper = TradeTimeHelper.getInstance();
                                        // server time is shifted back by a configured number of minutes for some markets
                                        long delta = 0;
                                        if (!FeatureAccessUtil.isDebugServer(UiUtil.getApp())) {
                                            if (MarketUtils.isSpecialMarket(marketId)) {
                                                // The configured value is multiplied into
                                                // milliseconds: a value of 15 gives 15 × 60 × 1000 =
                                                // 900000 ms. The shift is never applied against a
                                                // debug server or for markets that isSpecialMarket
                                                // rejects.
                                                delta = AppConfig.getDefaultType() * 60 * 1000;
                                            }
                                        }
                                        long time = DateTimeUtils.parseMillisOrCurrent(set.serverTime,
                                                "yyyy-M-d H:m:s");
                                        time -= delta;
                                        // The shifted time is formatted back with the same pattern
                                        // it was parsed with, so later steps read serverTime in
                                        // its original format.
                                        set.serverTime = DateTimeUtils.formatMillis(time,
                                                "yyyy-M-d H:m:s");
                                        // The trade day is recomputed from the shifted time, so a
                                        // shift across a day boundary changes which day is
                                        // checked.
                                        String serverTradeDay = info.getCurrentTradeDay(set.serverTime);
                                        // When the shifted time falls inside this window the
                                        // day has no trend yet, reported as a trend failure.
                                        if (timeHelper.isTimeWithinWindow(serverTradeDay,
                                                set.serverTime, info.openTime, firstOpen)) {
                                            // This calls this listener's own onFailure, which
                                            // turns it into onError with status -1, so the caller
                                            // never receives onFailure for this case.
                                            onFailure(message);
                                            return;
                                        }
                                        // The chart items come from TradeTimeHelper using the
                                        // context, the first trend set, a 0 argument and true.
                                        AbstractSet<TrendData> trendDataList = timeHelper.
                                                buildTrendData(context, set, 0, true);
                                        StockChartBean<TrendData> bean = new StockChartBean<>();
                                        bean.setItems(trendDataList);
                                        // The previous close, as a string, is the bean's sort key
                                        // and is also passed to TrendChartData as its reference
                                        // price.
                                        bean.setSortKey(set.prevClose + "");
                                        TrendChartData data = new TrendChartData(bean, set.prevClose, true);
                                        List<TrendChartData> l1 = new ArrayList<>(1);
                                        l1.add(data);
                                        if (callback != null) {
                                            callback.onList(l1, status, message);
                                        }
                                    }

                                    @Override
                                    public void onFailure(String message) {
                                        // Trend-request failures reach the caller as onError with
                                        // status -1 and the original message appended to the fixed
                                        // prefix.
                                        onError(-1, "没有分时数据" + message);
                                    }
                                });
                    }

                    @Override
                    public void onError(int status, String message) {
                        if (callback != null) {
                            callback.onError(status, message);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        if (callback != null) {
                            callback.onFailure(message);
                        }
                    }
                });
    }
}
