package com.cyvivio.app.main.market.quotation;

import android.content.Context;
import android.text.TextUtils;

import app.callback.SimpleListener;
import app.util.FeatureAccessUtil;
import app.util.UiUtil;
import app.util2.DateTimeUtils;

import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.SymbolOCTime;

import java.util.ArrayList;
import java.util.List;

/**
 * What the app knows about a market id: its kind, how its prices and volumes are shown, how its
 * instruments are keyed, and the time helpers the quote requests need.
 * <p>
 * Market ids (the quote server uses the same):
 * <ul>
 *     <li>Shanghai 0-7: 0 indices, 1 A shares, 2 B shares, 3 bonds, 4 funds, 7 STAR board;
 *     Shenzhen 1000-1008: 1000 indices, 1001 A shares, 1002 B shares, 1003 bonds, 1005 funds,
 *     1004 board, 1008 ChiNext (BigOrderFeed and IndexStocksFragment list the STAR 50 index's
 *     stocks on 7 and ChiNext's on 1008)</li>
 *     <li>Hong Kong 2000-2099: 2002 main board, 2031 GEM, 2003 warrants, 2004 bull/bear
 *     contracts, 2005 indices, 2006/2010/2015 futures, 2012 stock options, 2017 Stock Connect
 *     quotas</li>
 *     <li>US 4000 NYSE, 4001 NASDAQ, 4002 AMEX (delayed quotes)</li>
 *     <li>China futures exchanges 3000-3003, overseas futures and commodities 57001-57005</li>
 *     <li>world index groups 30000-30003, currencies 32000, exchange rates 33000</li>
 *     <li>blocks (sectors) 999, 101, 1101, 2016, 2021</li>
 * </ul>
 */
public final class MarketUtils {

    public static final int BLOCK_MARKET = 999;

    private MarketUtils() {
    }

    // ------------------------------------------------------------------ keys

    /**
     * The key of an instrument in every map of quotes: market and code, e.g. "2002_00700".
     */
    public static String buildKey(int market, String code) {
        return market + "_" + code;
    }

    public static String makeKey(int market, String code) {
        return buildKey(market, code);
    }

    public static String marketKey(int market, String code) {
        return buildKey(market, code);
    }

    public static String getStockKey(int market, String code) {
        return buildKey(market, code);
    }

    public static String symbolKey(int market, String code) {
        return buildKey(market, code);
    }

    public static String buildMarketKey(int market, String code) {
        return buildKey(market, code);
    }

    // ------------------------------------------------------------------ market kinds

    private static boolean isShMarket(int market) {
        return market >= 0 && market <= 7;
    }

    private static boolean isSzMarket(int market) {
        return market >= 1000 && market <= 1008;
    }

    /**
     * Shanghai and Shenzhen, indices included.
     */
    public static boolean isChineseMarket(int market) {
        return isShMarket(market) || isSzMarket(market);
    }

    /**
     * A-share stocks, B shares and the ChiNext and STAR boards.
     */
    public static boolean isAShareMarket(int market) {
        return isChineseMarket(market) && market != 0 && market != 1000
                && !isBondMarket(market) && !isFundMarket(market);
    }

    public static boolean isBondMarket(int market) {
        return market == 3 || market == 1003;
    }

    public static boolean isFundMarket(int market) {
        return market == 4 || market == 1005;
    }

    public static boolean isHkMarket(int market) {
        return market >= 2000 && market <= 2099 && !isSectorMarket(market);
    }

    public static boolean isHkStockMarket(int market) {
        return market == 2002 || market == 2031;
    }

    public static boolean isHkIndexMarket(int market) {
        return market == 2005;
    }

    public static boolean isWarrantMarket(int market) {
        return market == 2003 || market == 2004;
    }

    public static boolean isOptionMarket(int market) {
        return market == 2012;
    }

    /**
     * HK derivatives: warrants, bull/bear contracts and stock options.
     */
    public static boolean isDerivativeMarket(int market) {
        return isWarrantMarket(market) || isOptionMarket(market);
    }

    public static boolean isHkDerivativeMarket(int market) {
        return isDerivativeMarket(market);
    }

    public static boolean isUsMarket(int market) {
        return market >= 4000 && market <= 4002;
    }

    public static boolean isFutureMarket(int market) {
        return (market >= 3000 && market <= 3003) || (market >= 57001 && market <= 57005)
                || market == 2006 || market == 2010 || market == 2015;
    }

    public static boolean isFuturesMarket(int market) {
        return isFutureMarket(market);
    }

    /**
     * Markets whose change is measured from the previous settlement (MarketCache.isStockMarket).
     */
    public static boolean isStockMarket(int market) {
        return isFutureMarket(market);
    }

    /**
     * Markets whose instruments are shown and grouped by their trade code (futures contracts).
     */
    public static boolean isTradeCodeMarket(int market) {
        return isFutureMarket(market);
    }

    public static boolean usesTradeCode(int market) {
        return isTradeCodeMarket(market);
    }

    public static boolean useTradeCode(int market) {
        return isTradeCodeMarket(market);
    }

    public static boolean supportsTradeCode(int market) {
        return isTradeCodeMarket(market);
    }

    public static boolean showsTradeCode(int market) {
        return isTradeCodeMarket(market);
    }

    public static boolean isWorldIndexMarket(int market) {
        return market >= 30000 && market <= 30003;
    }

    public static boolean isIndexMarket(int market) {
        return market == 0 || market == 1000 || isHkIndexMarket(market) || isWorldIndexMarket(market);
    }

    public static boolean isSectorMarket(int market) {
        return market == BLOCK_MARKET || market == 101 || market == 1101 || market == 2016
                || market == 2021;
    }

    public static boolean isBlockMarket(int market) {
        return isSectorMarket(market);
    }

    /**
     * Currencies and exchange rates.
     */
    public static boolean isOtherMarket(int market) {
        return market == 32000 || market == 33000;
    }

    /**
     * Markets outside the mainland exchanges: Hong Kong, the US and overseas futures.
     */
    public static boolean isOverseasMarket(int market) {
        return isHkMarket(market) || isUsMarket(market) || (market >= 57001 && market <= 57005);
    }

    public static boolean isValidMarket(int market) {
        return market >= 0;
    }

    /**
     * Markets with delayed quotes (the US).
     */
    public static boolean isDelayedMarket(int market) {
        return isUsMarket(market);
    }

    public static boolean isDelayedQuoteMarket(int market) {
        return isDelayedMarket(market);
    }

    public static boolean isDelayedQuoteMarket(String market) {
        try {
            return isDelayedMarket(Integer.parseInt(market.trim()));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Markets free of market-data rights: indices, blocks and exchange rates.
     */
    public static boolean isFreeMarket(int market) {
        return isIndexMarket(market) || isSectorMarket(market) || isOtherMarket(market);
    }

    /**
     * HK stocks: ten price levels, broker queue, teletext and closing auction.
     */
    public static boolean isTenLevelMarket(int market) {
        return isHkStockMarket(market) || isWarrantMarket(market);
    }

    public static boolean isTeletextMarket(int market) {
        return isHkStockMarket(market);
    }

    public static boolean isMarketEnabled(Context context, int market) {
        return isTeletextMarket(market) && FeatureAccessUtil.checkMarketPermission(context, market) == 1;
    }

    public static boolean isCasMarket(int market) {
        return market == 2002;
    }

    public static boolean hasAuctionQuote(int market) {
        return isCasMarket(market);
    }

    public static boolean hasOrderQueue(int market) {
        return isHkStockMarket(market);
    }

    public static boolean hasLevelTwoQuote(int market) {
        return isAShareMarket(market);
    }

    /**
     * A-share boards with daily price limits.
     */
    public static boolean hasPriceRange(int market) {
        return isAShareMarket(market);
    }

    /**
     * Stocks with related warrants and options to load on the detail page.
     */
    public static boolean hasDetailPage(int market) {
        return isHkStockMarket(market);
    }

    public static boolean hasInfoTab(int market) {
        return isAShareMarket(market) || isHkStockMarket(market);
    }

    /**
     * The HK teletext without the Stock Connect, option and warrant switches.
     */
    public static boolean isOptionalOnly(int market) {
        return market != 2002;
    }

    /**
     * Markets whose tick list is not kept: indices, blocks and exchange rates.
     */
    public static boolean isNoTickMarket(int market) {
        return isIndexMarket(market) || isSectorMarket(market) || isOtherMarket(market);
    }

    /**
     * HK instruments price in steps from the spread table.
     */
    public static boolean isSpreadTableMarket(int market) {
        return isHkStockMarket(market) || isWarrantMarket(market);
    }

    public static boolean isFiveDataMarket(int market) {
        return isHkStockMarket(market) || isDerivativeMarket(market);
    }

    public static boolean isFiveDataHidden(Context context, int market) {
        return FeatureAccessUtil.checkMarketPermission(context, market) != 1;
    }

    public static boolean hidesDepthInPortrait(int market) {
        return isTenLevelMarket(market);
    }

    public static boolean supportsFiveDayTrend(int market) {
        return !isSectorMarket(market) && !isOtherMarket(market);
    }

    /**
     * Markets whose time-share length comes from the market's sessions, not a symbol's own
     * trade time.
     */
    public static boolean usesMarketLineCount(int market) {
        return !isFutureMarket(market);
    }

    public static boolean isCompactMarket(int market) {
        return isIndexMarket(market);
    }

    /**
     * Signals on the K-line are flagged for markets shown with western units.
     */
    public static boolean isFlagged(int market) {
        return isSpecialMarket(market);
    }

    /**
     * Quote sets the tick filter leaves alone.
     */
    public static boolean isExcludedMarket(int market) {
        return isNoTickMarket(market);
    }

    public static boolean isUnsupportedMarket(int market) {
        return market < 0;
    }

    /**
     * Volumes and amounts in western units (K, M, B) instead of 万/亿: the US and overseas
     * futures. Their quotes are delayed, and the server time is shifted to match.
     */
    public static boolean isSpecialMarket(int market) {
        return isUsMarket(market) || (market >= 57001 && market <= 57005);
    }

    public static boolean isSpecialUnitMarket(int market) {
        return isSpecialMarket(market);
    }

    public static boolean isChineseUnit(int market) {
        return isSpecialMarket(market);
    }

    public static boolean useNumberUnit(int market) {
        return isSpecialMarket(market);
    }

    public static boolean isThreeDigit(int market) {
        return isSpecialMarket(market);
    }

    // ------------------------------------------------------------------ types and codes

    /**
     * The detail-page kind of a market: 0 HK index, 1 HK stock, 3 A share, 5 A-share index,
     * 6 HK warrant, 7 world index, 9 HK futures, 10 US stock, 11 exchange rate, 12 block,
     * 19 other futures, -1 anything else.
     */
    public static int getMarketType(int market) {
        if (isHkIndexMarket(market)) {
            return 0;
        } else if (isHkStockMarket(market) || market == 2017) {
            return 1;
        } else if (isChineseMarket(market)) {
            return market == 0 || market == 1000 ? 5 : 3;
        } else if (isDerivativeMarket(market)) {
            return 6;
        } else if (isWorldIndexMarket(market)) {
            return 7;
        } else if (market == 2006 || market == 2010 || market == 2015) {
            return 9;
        } else if (isUsMarket(market)) {
            return 10;
        } else if (isOtherMarket(market)) {
            return 11;
        } else if (isSectorMarket(market)) {
            return 12;
        } else if (isFutureMarket(market)) {
            return 19;
        }
        return -1;
    }

    /**
     * The exchange label of a market: SH, SZ, HK, US, or "" for others.
     */
    public static String getMarketCode(int market) {
        if (isShMarket(market)) {
            return "SH";
        } else if (isSzMarket(market)) {
            return "SZ";
        } else if (isHkMarket(market)) {
            return "HK";
        } else if (isUsMarket(market)) {
            return "US";
        }
        return "";
    }

    /**
     * 1 Hong Kong, 2 mainland, 3 US, 0 others.
     */
    public static int getMarketGroup(int market) {
        if (isHkMarket(market)) {
            return 1;
        } else if (isChineseMarket(market)) {
            return 2;
        } else if (isUsMarket(market)) {
            return 3;
        }
        return 0;
    }

    /**
     * The constituent list id of an index or block, or -1 when it has none.
     */
    public static int getIndexType(SymbolMark mark) {
        if (mark == null || !(isSectorMarket(mark.marketId) || isIndexMarket(mark.marketId))) {
            return -1;
        }
        return mark.blockId > 0 ? mark.blockId : -1;
    }

    public static int getTypeCode(SymbolMark mark) {
        return getIndexType(mark);
    }

    /**
     * The A-share indices shown with the hot blocks.
     */
    public static List<SimpleStock> getIndexStocks() {
        List<SimpleStock> list = new ArrayList<>(3);
        list.add(MarketIndexStocks.SH_COMPOSITE_INDEX);
        list.add(MarketIndexStocks.SZ_COMPONENT_INDEX);
        list.add(MarketIndexStocks.CHINEXT_INDEX);
        return list;
    }

    /**
     * A code without its exchange prefix: "SH600000" gives "600000".
     */
    public static String toStockCode(String code) {
        if (code == null) {
            return "";
        }
        if (code.length() > 2 && (code.startsWith("SH") || code.startsWith("SZ") || code.startsWith("HK"))) {
            return code.substring(2);
        }
        return code;
    }

    /**
     * Loads the market's sessions and calendar into MarketCache when they are not there yet.
     */
    public static void initMarket(int market) {
        if (MarketCache.getMarketInfo(UiUtil.getApp(), market) == null) {
            new QuotationRepository().loadMarketInfo(market, new SimpleListener<MarketInfo>() {
            });
        }
    }

    // ------------------------------------------------------------------ decimals

    /**
     * Price decimals: 3 for HK stocks, warrants and funds, 4 for exchange rates, 2 otherwise.
     */
    public static int getDecimals(int market) {
        if (isOtherMarket(market)) {
            return 4;
        } else if (isHkStockMarket(market) || isWarrantMarket(market) || isFundMarket(market)) {
            return 3;
        }
        return 2;
    }

    public static int getDecimalPlaces(int market) {
        return getDecimals(market);
    }

    public static int getPriceDigits(int market) {
        return getDecimals(market);
    }

    public static int getPriceDigit(int market) {
        return getDecimals(market);
    }

    public static int getDecimalDigits(int market) {
        return getDecimals(market);
    }

    public static int getDecimalCount(int market) {
        return getDecimals(market);
    }

    public static int getPriceDecimals(int market) {
        return getDecimals(market);
    }

    /**
     * Funds price in thousandths, so a precision of 2 is shown with 3.
     */
    public static boolean usesThreeDecimals(int market) {
        return isFundMarket(market);
    }

    public static boolean needsExtraDecimal(int market) {
        return usesThreeDecimals(market);
    }

    // ------------------------------------------------------------------ sorting

    /**
     * The ranking request's sort field (53's "type") for a list column's sort type. The columns
     * number 1 price, 2 change %, 3 change, 4 amount, 5 volume, 6 turnover rate, 7 P/E,
     * 8 amplitude, 9 market value, 10 volume ratio, 11 order ratio, 48 bid, 49 ask; the request
     * ranks by 1 change %, 2 change, 3 price (as the gainers lists and the constituents' columns
     * send it) and by the columns' ids from 4 on; -1 (no column) sorts by the server's default
     * order, 0.
     */
    public static int toSortField(int sortType) {
        switch (sortType) {
            case 1: return 3;
            case 2: return 1;
            case 3: return 2;
            default: return toColumnSort(sortType);
        }
    }

    /** A column's sort type as the warrant, big-order and constituent requests take it; -1 gives 0. */
    private static int toColumnSort(int sortType) {
        return sortType < 0 ? 0 : sortType;
    }

    public static int getSortField(int sortType) {
        return toSortField(sortType);
    }

    public static int getSortOrder(int sortType) {
        return toSortField(sortType);
    }

    public static int getSortType(int sortType) {
        return toColumnSort(sortType);
    }

    public static int convertSortType(int sortType) {
        return toColumnSort(sortType);
    }

    public static int mapSortType(int sortType) {
        return toSortField(sortType);
    }

    public static int toConstituentSortField(int sortType) {
        return toColumnSort(sortType);
    }

    /**
     * Block member lists sort by change % (54) until a column is picked.
     */
    public static int getPeriodByColumn(int column) {
        return column <= 0 ? 54 : toSortField(column);
    }

    // ------------------------------------------------------------------ time

    /**
     * Minute of the day of a "yyyy-M-d H:m:s" time: "2024-5-6 9:35:10" gives 575, a time
     * without a time part gives 0.
     */
    public static long getMinuteOfDay(String dateTime) {
        if (TextUtils.isEmpty(dateTime)) {
            return 0;
        }
        String text = dateTime.trim();
        int space = text.lastIndexOf(' ');
        String time = space >= 0 ? text.substring(space + 1) : text;
        String[] parts = time.split(":");
        if (parts.length < 2) {
            return 0;
        }
        try {
            return Long.parseLong(parts[0].trim()) * 60 + Long.parseLong(parts[1].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long parseMinuteOfDay(String dateTime) {
        return getMinuteOfDay(dateTime);
    }

    public static long serverTimeMinutes(String dateTime) {
        return getMinuteOfDay(dateTime);
    }

    public static long toMinutes(String dateTime) {
        return getMinuteOfDay(dateTime);
    }

    /**
     * The trade day the market's clock is in, and the start position 0 (the newest tick).
     */
    public static TimeRange getTimeRange(MarketInfo marketInfo, SymbolOCTime ocTime) {
        String serverTime = TextUtils.isEmpty(marketInfo.serverTime)
                ? DateTimeUtils.getNowDateTimeString() : marketInfo.serverTime;
        String day = TradeTimeHelper.getInstance().getTradeDayOf(serverTime, marketInfo, ocTime);
        return new TimeRange(day, 0);
    }

    /**
     * A trade day and a position inside it, for tick requests.
     */
    public static class TimeRange {
        private final String date;
        private final long count;

        public TimeRange(String date, long count) {
            this.date = date;
            this.count = count;
        }

        public String getDate() {
            return date;
        }

        public long getCount() {
            return count;
        }
    }
}
