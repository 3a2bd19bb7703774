/*
 * Keeps process-wide static caches of market lists, per-market info, per-market session times and
 * per-symbol spread tables, persisted as JSON through PreferenceUtils. Each save method lazily
 * creates its in-memory map, stores the value and, when given a Context, writes JSON under a
 * per-market key. Each matching getter checks memory first and, on a miss with a Context, parses
 * the stored JSON and puts it back in memory. A getter returns null while its map has never been
 * created by a save, even if disk holds data, so a save must run before the disk fallback works.
 * TradeTimeHelper reads these caches to compute trade days and trend series.
 */
package com.cyvivio.app.main.market.quotation;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import app.util.AccountManager;
import app.util.UiUtil;
import app.callback.ResponseListener;
import app.callback.SimpleListener;
import app.util2.DateTimeUtils;
import app.util2.JsonUtils;
import app.util2.NumberUtils;
import app.util2.PreferenceUtils;
import app.util2.PrintUtils;

import com.cyvivio.app.main.market.quotation.entity.BigMarket;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.SpreadTable;
import com.cyvivio.app.main.market.quotation.entity.SubMarket;
import com.cyvivio.app.main.market.quotation.entity.SymbolOCTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 缓存市场的一些信息
 * 市场信息、交易时间段、价差表等，内存缓存并写入本地
 */
public class MarketCache {
    /**
     * Top-level markets sorted by ascending order; null until the first non-empty setMarkets call.
     */
    private static List<BigMarket> bigMarkets;

    /**
     * Sub-markets sorted by ascending order; read by getStockSubMarketIds, null until the first
     * non-empty setMarkets call.
     */
    private static List<SubMarket> subMarkets;

    /**
     * Session times keyed by market id; created only by saveSymbolOCTime, and getSymbolOCTime
     * skips the disk fallback while it is null.
     */
    private static SparseArray<SymbolOCTime> symbolOCTimes;

    /**
     * Market info keyed by market id; created by saveMarketInfo and also read by updateServerTime
     * and requestMarketInfo.
     */
    private static SparseArray<MarketInfo> marketInfos;

    /**
     * Keys have the form market_code, so each symbol has one table per market.
     */
    private static HashMap<String, SpreadTable> spreadTables;

    public static void setMarkets(List<BigMarket> markets, List<SubMarket> subMarkets) {
        // A null or empty argument leaves the matching cached list unchanged, so passing only one
        // list updates only that one.
        if (markets != null && markets.size() > 0) {
            // The existing list object is cleared and refilled rather than replaced, so anything
            // holding the same reference sees the new contents.
            if (MarketCache.bigMarkets == null) {
                MarketCache.bigMarkets = new ArrayList<>(markets.size());
            }
            MarketCache.bigMarkets.clear();
            MarketCache.bigMarkets.addAll(markets);

            // Collections.sort is stable, so entries with equal order keep their input order; any
            // comparison involving a null entry returns 0.
            Collections.sort(MarketCache.bigMarkets, (bigMarket, t1) -> {
                if (bigMarket != null && t1 != null) {
                    return Integer.compare(bigMarket.order, t1.order);
                }
                return 0;
            });
        }

        if (subMarkets != null && subMarkets.size() > 0) {
            if (MarketCache.subMarkets == null) {
                MarketCache.subMarkets = new ArrayList<>(subMarkets.size());
            }
            MarketCache.subMarkets.clear();
            MarketCache.subMarkets.addAll(subMarkets);

            Collections.sort(MarketCache.subMarkets, (subMarket, t1) -> {
                if (subMarket != null && t1 != null) {
                    return Integer.compare(subMarket.order, t1.order);
                }
                return 0;
            });
        }
    }


    //获取默认的市场类型
    public static int getDefaultMarket() {
        return DateTimeUtils.getTimeZoneOffset()[0];
    }

    public static int getSymbolType(Context context, int market) {
        MarketInfo marketInfo = getMarketInfo(context, market);
        if (marketInfo != null) {
            return marketInfo.symbolType;
        }

        // -1 marks a market with no cached info, so isStockMarket then relies on MarketUtils
        // alone.
        return -1;
    }

    /**
     * Both parameters are ignored; the result is the same as getDefaultMarket.
     */
    public static int getDefaultMarketId(Context context, int market) {
        return getDefaultMarket();
    }

    /**
     * Checks memory first; on a miss with a non-null Context it reads trade_time_id_<market> from
     * the trade_time_ids store and caches the parsed value. Without a Context, or before any
     * saveSymbolOCTime call has created the map, a miss returns null.
     */
    public static SymbolOCTime getSymbolOCTime(Context context, int market) {
        if (symbolOCTimes != null) {
            SymbolOCTime symbolOCTime = symbolOCTimes.get(market);
            if (symbolOCTime != null) {
                return symbolOCTime;
            } else if (context != null) {
                String cacheStr = PreferenceUtils.getStringOrDefault(context, "trade_time_ids", "trade_time_id_" + market, null);
                if (!TextUtils.isEmpty(cacheStr)) {
                    symbolOCTime = JsonUtils.fromJson(cacheStr, SymbolOCTime.class);
                    symbolOCTimes.put(market, symbolOCTime);
                }
                return symbolOCTime;
            }
        }

        return null;
    }

    /**
     * 是否是股票市场
     *
     * @param market 市场代码
     * @return 是否是股票市场
     */
    public static boolean isStockMarket(Context context, int market) {
        // A cached symbolType of 0 counts as a stock market; otherwise MarketUtils decides, which
        // also covers markets with no cached info.
        return getSymbolType(context, market) == 0 || MarketUtils.isStockMarket(market);
    }

    /**
     * 获取交易单位，没有配置时为1
     *
     * @param market 市场代码
     * @return 交易单位
     */
    public static long getVolumeUnit(Context context, int market) {
        // Falls back to 1 when the info is missing or showVolumeUnit is 0; for example,
        // showVolumeUnit 100 returns 100.
        long volumeUnit = 1;
        MarketInfo marketInfo = MarketCache.getMarketInfo(context, market);
        if (marketInfo != null && marketInfo.showVolumeUnit != 0) {
            volumeUnit = marketInfo.showVolumeUnit;
        }
        return volumeUnit;
    }

    /**
     * 判断当前市场是否是可以交易的
     */
    public static boolean isTradableMarket(int market) {
        // Passes the application context so the disk fallback in getMarketInfo can run.
        return MarketCache.isStockMarket(UiUtil.getApp(), market);
    }


    /**
     * A null context means a memory-only lookup with no disk read.
     */
    public static SymbolOCTime getSymbolOCTime(int market) {
        return getSymbolOCTime(null, market);
    }

    public static SymbolOCTime querySymbolOCTime(Context context, int market) {
        return getSymbolOCTime(context, market);
    }

    /**
     * 保存市场信息
     */
    public static void saveMarketInfo(Context context, int market, MarketInfo marketInfo) {
        // The map is created even when marketInfo is null, which lets later getMarketInfo calls
        // fall back to disk.
        if (marketInfos == null) {
            marketInfos = new SparseArray<>();
        }
        if (marketInfo != null) {
            marketInfos.put(market, marketInfo);

            if (context != null) {
                // Persisted as JSON under market_<market> in the markets store, the same key
                // getMarketInfo reads back.
                PreferenceUtils.putString(context, "markets", "market_" + market, marketInfo.toJsonString());
            }
        }
    }

    /**
     * 获取市场的一些信息
     */
    public static MarketInfo getMarketInfo(Context context, int market) {
        if (marketInfos != null) {
            MarketInfo marketInfo = marketInfos.get(market);
            if (marketInfo != null) {
                return marketInfo;
            } else if (context != null) {
                String cacheStr = PreferenceUtils.getStringOrDefault(context, "markets", "market_" + market, null);
                if (!TextUtils.isEmpty(cacheStr)) {
                    marketInfo = JsonUtils.fromJson(cacheStr, MarketInfo.class);
                    // Flags the object loaded from disk so callers can tell it apart from one
                    // stored through saveMarketInfo.
                    marketInfo.setFromCacheFile(true);

                    marketInfos.put(market, marketInfo);
                }
                return marketInfo;
            }
        }

        return null;
    }

    /**
     * Memory-only lookup.
     */
    public static MarketInfo getMarketInfo(int market) {
        return getMarketInfo(null, market);
    }

    /**
     * 更新所有市场的服务器时间
     */
    public static void updateServerTime(String serverTime) {
        // Does nothing before any market info has been saved or when the new time is empty.
        if (marketInfos == null || TextUtils.isEmpty(serverTime)) {
            return;
        }

        long llServerTime = DateTimeUtils.parseDateTime(serverTime);

        int size = marketInfos.size();
        for (int i = 0; i < size; i++) {
            int market = marketInfos.keyAt(i);
            MarketInfo marketInfo = marketInfos.get(market);
            if (marketInfo != null) {
                long llCurrentServerTime = DateTimeUtils.parseDateTime(marketInfo.serverTime);
                // Only moves a market's time forward: with a cached 10:00:00, a new 10:05:00
                // replaces it and a new 09:55:00 is ignored. The change stays in memory, and this
                // method does not rewrite the stored JSON.
                if (llServerTime > llCurrentServerTime) {
                    marketInfo.serverTime = serverTime;
                }
            }
        }
    }


    /**
     * 获取支持的市场类型
     */
    public static int[] getSupportedMarketIds() {
        // A new array is built on each call, so a caller can change it without affecting later
        // calls.
        return new int[]{
                0,
                1000,
                1001,
                1,
                1004,
                1008,
                7,
                57005,
                57003,
                57002,
                57001,
                30000,
                30001,
                30002,
                30003,
                3003,
                3000,
                3002,
                3001
        };
    }


    public static void saveSpreadTable(Context context, int market, SpreadTable spreadTable) {
        if (spreadTables == null) {
            spreadTables = new HashMap<>();
        }

        if (spreadTable != null) {
            // The key joins the market and the table's code: market 1 with code ABC gives 1_ABC,
            // stored as spread_1_ABC. getSpreadTable must be passed that same code as its symbol.
            String key = market + "_" + spreadTable.code;
            spreadTables.put(key, spreadTable);

            if (context != null) {
                PreferenceUtils.putString(context, "spreads", "spread_" + key, spreadTable.toJsonString());
            }
        }
    }

    public static SpreadTable getSpreadTable(Context context, int market, String symbol) {
        if (spreadTables != null) {
            String key = market + "_" + symbol;
            SpreadTable spreadTable = spreadTables.get(key);
            if (spreadTable != null) {
                return spreadTable;
            } else if (context != null) {
                String cacheStr = PreferenceUtils.getStringOrDefault(context, "spreads", "spread_" + key, null);
                if (!TextUtils.isEmpty(cacheStr)) {
                    spreadTable = JsonUtils.fromJson(cacheStr, SpreadTable.class);
                    // The market field is set from the lookup argument after parsing, so a table
                    // read from disk carries the market it was found under.
                    spreadTable.market = market;

                    spreadTables.put(key, spreadTable);
                    return spreadTable;
                }
            }
        }
        return null;
    }

    public static SpreadTable getSpreadTable(int market, String symbol) {
        return getSpreadTable(null, market, symbol);
    }



    /**
     * Like saveMarketInfo, this creates the map even for a null value and writes JSON only when a
     * Context is given.
     */
    public static void saveSymbolOCTime(Context context, int market, SymbolOCTime symbolOCTime) {
        if (symbolOCTimes == null) {
            symbolOCTimes = new SparseArray<>();
        }

        if (symbolOCTime != null) {
            MarketCache.symbolOCTimes.put(market, symbolOCTime);

            if (context != null) {
                PreferenceUtils.putString(context, "trade_time_ids", "trade_time_id_" + market, symbolOCTime.toJsonString());
            }
        }
    }

    /**
     * Delivers the trade day for market through listener.onResponse, with the market id as the
     * last argument. A cached MarketInfo answers at once with request id 0; otherwise the info is
     * fetched through QuotationRepository and the answer comes from its callbacks.
     */
    public static void requestMarketInfo(int market, ResponseListener<String> listener) {

        MarketInfo marketInfo = marketInfos == null ? null : marketInfos.get(market);
        if (marketInfo == null) {
            QuotationRepository repository = new QuotationRepository();
            repository.loadMarketInfo(market, new SimpleListener<MarketInfo>() {
                @Override
                public void onList(List<MarketInfo> resultList, int requestId, String msg) {
                    // The first result decides the trade day; an empty result list sends no
                    // response at all.
                    if (listener != null && resultList.size() > 0) {
                        MarketInfo marketInfo = resultList.get(0);

                        String tradeDay = TradeTimeHelper.getInstance().getTradeDayOf(marketInfo.serverTime, marketInfo, null);
                        listener.onResponse(tradeDay, requestId, String.valueOf(market));
                    }
                }

                @Override
                public void onFailure(String msg) {
                    super.onFailure(msg);
                    PrintUtils.debugLogger.i("星河选股池", "请求市场信息为空：" + msg);
                    if (listener != null) {
                        // On failure, and likewise on error, the listener still gets an answer:
                        // today's date from DateTimeUtils with request id 0.
                        listener.onResponse(DateTimeUtils.getTodayDate(), 0, market + "");
                    }
                }

                @Override
                public void onError(int requestId, String subMsg) {
                    super.onError(requestId, subMsg);
                    PrintUtils.debugLogger.i("星河选股池", "请求市场信息失败：" + subMsg);
                    if (listener != null) {
                        listener.onResponse(DateTimeUtils.getTodayDate(), 0, market + "");
                    }
                }
            });
        } else {
            String tradeDay = TradeTimeHelper.getInstance().getTradeDayOf(marketInfo.serverTime, marketInfo, null);
            if (listener != null) {
                listener.onResponse(tradeDay, 0, String.valueOf(market));
            }
        }
    }

    /**
     * 判断是否是指数市场
     */
    public static boolean isIndexMarketId(int market) {
        // True for ids 0 to 7, 1000 to 1008 inclusive, and four single ids; for example, 1004 is
        // true and 1009 is false.
        return (market >= 0 && market <= 7) || (market >= 1000 && market <= 1008) || market == 101 || market == 1101 || market == 2021 || market == 2016;
    }

    public static int[] getStockSubMarketIds(Context context) {
        if (subMarkets == null || subMarkets.size() == 0) {
            // The emptiness check is repeated after loadMarketConfig, and the two fallback ids are
            // returned if the list is still empty.
            AccountManager.loadMarketConfig(context);
        }
        if (MarketCache.subMarkets == null || MarketCache.subMarkets.size() == 0) {
            return new int[]{
                    2002,
                    2031
            };
        } else {
            List<SubMarket> subMarkets = MarketCache.subMarkets;
            SparseArray<String> subMarketList = new SparseArray<>(subMarkets.size());
            for (SubMarket market : subMarkets) {
                //只取父种类代码为2的子市场
                if ("2".equals(market.parentCode)) {
                    int marketId = NumberUtils.parseInt(market.code);
                    // Keying by the parsed code drops duplicate codes, and put keeps the name of
                    // the last one.
                    subMarketList.put(marketId, market.name);
                }
            }
            return UiUtil.getSparseKeys(subMarketList);
        }
    }
}
