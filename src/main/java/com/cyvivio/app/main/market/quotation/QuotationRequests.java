/*
 * Builds the JSON request messages sent to the quote server, one static builder per protocol
 * number, with no shared state and no required call order. Each builder fills a payload through
 * JsonBuilder, usually one object or an array of {market, code} entries, then hands it to one of
 * four envelope helpers: wrapWithSession and wrapArrayWithSession write lowercase reqtype, reqid,
 * session and data keys, while wrapRequest and wrapArray write capitalised ReqType, ReqID and Data
 * with no session. The four-digit protocols mostly return the envelope's toString, the others the
 * JSONObject itself; buildWarningRequest and buildSessionRequest return a bare payload with no
 * envelope.
 */
package com.cyvivio.app.main.market.quotation;

import android.text.TextUtils;
import android.util.Pair;

import app.util.AccountManager;
import app.net.JsonBuilder;
import app.util2.NumberUtils;

import com.cyvivio.app.main.market.quotation.entity.WarningBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuotationRequests {
    /**
     * Envelope for object payloads: the first argument becomes reqtype, the second reqid and the
     * third session. A null payload is stored as the two-character string "{}", not as a JSON
     * object. A JSONException is only printed, so the caller still gets the object with whatever
     * keys were written before the failure.
     */
    private static JSONObject wrapWithSession(int reqId, int version, String sessionId,
                                              JSONObject data) {
        JSONObject request = new JSONObject();
        try {
            request.put("reqtype", reqId);
            request.put("reqid", version);
            request.put("session", sessionId);

            request.put("data", data == null ? "{}" : data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * 协议：52
     */
    public static JSONObject buildPagedQuoteRequest(StockPageParams params) {
        // Paged quote query for protocol 52: only the first stock in params.stocks contributes
        // idtype and marketid, and with a null or empty list those keys are left out. The
        // envelope's reqid slot is filled from params.marketFilter and its session slot from
        // params.keyword.
        JsonBuilder builder = new JsonBuilder();
        builder.put("beginpos", params.offset);
        builder.put("count", params.pageSize);
        builder.put("getquote", params.sortField);

        List<SimpleStock> stocks = params.stocks;
        if (stocks != null && stocks.size() > 0) {
            SimpleStock stock = stocks.get(0);
            builder.put("idtype", stock.idtype);
            builder.put("marketid", stock.marketId);
        }

        JSONObject wrapped = wrapWithSession(52, params.marketFilter, params.keyword,
                builder.getJson());

        return wrapped;
    }

    public static JSONObject buildSymbolInfoRequest(StockPageParams params) {
        // Sends reqtype 153 with getsyminfo taken from params.pageIndex and a symbol array holding
        // one {market, code} entry per stock; a null stock list yields an empty array. As in the
        // other StockPageParams builders, marketFilter and keyword fill reqid and session.
        JsonBuilder builder = new JsonBuilder();
        builder.put("getsyminfo", params.pageIndex);

        JSONArray array = new JSONArray();
        List<SimpleStock> stocks = params.stocks;
        if (stocks != null) {
            for (SimpleStock stock : stocks) {
                JsonBuilder marketBuilder = new JsonBuilder();
                marketBuilder.put("market", stock.marketId);
                marketBuilder.put("code", stock.code);
                array.put(marketBuilder.getJson());
            }
        }

        builder.put("symbol", array);
        JSONObject wrapped = wrapWithSession(153, params.marketFilter, params.keyword,
                builder.getJson());

        return wrapped;
    }

    /**
     * 协议：53
     */
    public static JSONObject buildMarketListRequest(StockPageParams params) {
        // Protocol 53 list query: sortOrder goes under type and filterType under desc, and each
        // stock adds {marketid, idtype} to the market array instead of a code. A null list sends
        // an empty market array.
        JsonBuilder builder = new JsonBuilder();
        builder.put("type", params.sortOrder);
        builder.put("desc", params.filterType);
        builder.put("beginpos", params.offset);
        builder.put("count", params.pageSize);
        builder.put("getquote", params.sortField);

        JSONArray array = new JSONArray();
        List<SimpleStock> stocks = params.stocks;
        if (stocks != null) {
            for (SimpleStock stock : stocks) {
                JsonBuilder marketBuilder = new JsonBuilder();
                marketBuilder.put("marketid", stock.marketId);
                marketBuilder.put("idtype", stock.idtype);
                array.put(marketBuilder.getJson());
            }
        }

        builder.put("market", array);

        JSONObject wrapped = wrapWithSession(53, params.marketFilter, params.keyword,
                builder.getJson());

        return wrapped;
    }

    /**
     * Envelope for the capitalised protocol family: ReqType, ReqID and Data keys with no session
     * key; null data and a JSONException behave as in wrapWithSession.
     */
    private static JSONObject wrapRequest(int reqId, int version, JSONObject data) {
        JSONObject request = new JSONObject();
        try {
            request.put("ReqType", reqId);
            request.put("ReqID", version);

            request.put("Data", data == null ? "{}" : data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * 摘要：通过市场ID请求
     * 协议：65
     */
    public static JSONObject buildMarketIdsRequest(int[] marketIds) {
        // Protocol 65 gets one {market} object per id, a fixed reqid of 1 and an empty session; a
        // null array sends an empty data array.
        JSONArray array = new JSONArray();
        if (marketIds != null) {
            for (int id : marketIds) {
                JsonBuilder builder = new JsonBuilder();
                builder.put("market", id);
                array.put(builder.getJson());
            }
        }
        return wrapArrayWithSession(65, 1, "", array);
    }

    /**
     * Same envelope as wrapWithSession, but the data slot holds a JSONArray; a null array also
     * falls back to the string "{}".
     */
    private static JSONObject wrapArrayWithSession(int reqId, int version, String sessionId,
                                                   JSONArray data) {
        JSONObject request = new JSONObject();
        try {
            request.put("reqtype", reqId);
            request.put("reqid", version);
            request.put("session", sessionId);

            request.put("data", data == null ? "{}" : data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * 摘要：指定市场请求
     * 协议：50
     */
    public static JSONObject buildMarketCodesRequest(int... marketIds) {
        // Varargs form of the market list for protocol 50: calling with no ids, or with a null
        // array, sends an empty data array.
        JSONArray array = new JSONArray();
        if (marketIds != null && marketIds.length > 0) {
            for (int id : marketIds) {
                JsonBuilder builder = new JsonBuilder();
                builder.put("market", id);
                array.put(builder.getJson());
            }
        }
        return wrapArrayWithSession(50, 1, "", array);
    }

    public static JSONObject buildStockMinuteRequest(SimpleStock stock, int timeType,
                                                     int timeValue0, int timeValue1, String day) {
        // Minute data and history (below) share one builder and differ only in the protocol
        // number, 158 here, which buildStockTimeRangeRequest writes to both reqtype and reqid.
        return buildStockTimeRangeRequest(stock, 158, timeType, timeValue0, timeValue1, day);
    }

    public static JSONObject buildStockHistoryRequest(SimpleStock stock, int timeType,
                                                      int timeValue0, int timeValue1, String day) {
        return buildStockTimeRangeRequest(stock, 152, timeType, timeValue0, timeValue1, day);
    }

    /**
     * Serialises subscription marks for protocols 200, 201 and 202: null entries are skipped
     * rather than failing, and each entry carries the mark's pushType as type plus its
     * getLanguage() value. A null or empty list gives an empty array.
     */
    private static JSONArray symbolMarksToJson(List<SymbolMark> stocks) {
        JSONArray array = new JSONArray();
        if (stocks != null && stocks.size() > 0) {
            for (SymbolMark stock : stocks) {
                if (stock == null) {
                    continue;
                }
                JsonBuilder builder = new JsonBuilder();
                builder.put("market", stock.marketId);
                builder.put("code", stock.code);
                builder.put("type", stock.pushType);
                builder.put("language", stock.getLanguage());
                array.put(builder.getJson());
            }
        }
        return array;
    }

    public static JSONObject buildPushRequest(int pushFlag) {
        JSONArray array = new JSONArray();
        // Sends reqtype 202 with an empty array, so no symbols are listed; pushFlag travels only
        // as the reqid.
        return wrapArrayWithSession(202, pushFlag, "", array);
    }

    /**
     * Array counterpart of wrapRequest, used by the capitalised string builders for 1200, 1201,
     * 1206 and 1224.
     */
    private static JSONObject wrapArray(int reqId, int version, JSONArray data) {
        JSONObject request = new JSONObject();
        try {
            request.put("ReqType", reqId);
            request.put("ReqID", version);

            request.put("Data", data == null ? "{}" : data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * 摘要：获取交易时段
     * 协议：59
     */
    public static JSONObject buildTradeTimeRequest(int[] tradeTimeIds) {
        // Each id becomes a {tradetimeid} object for protocol 59; a null array gives an empty data
        // array.
        JSONArray array = new JSONArray();
        if (tradeTimeIds != null) {
            for (int id : tradeTimeIds) {
                JsonBuilder builder = new JsonBuilder();
                builder.put("tradetimeid", id);
                array.put(builder.getJson());
            }
        }
        return wrapArrayWithSession(59, 1, "", array);
    }

    /**
     * 协议：151
     */
    public static JSONObject buildTimeShareRequest(SimpleStock stock, int timeType,
                                                   int timeValue0, int timeValue1, String day) {
        // Protocol 151 carries the same six payload fields as buildStockTimeRangeRequest, but its
        // reqid is fixed at 1 instead of repeating the protocol number.
        JsonBuilder builder = new JsonBuilder();
        builder.put("market", stock.marketId);
        builder.put("code", stock.code);
        builder.put("timetype", timeType);
        builder.put("timevalue0", timeValue0);
        builder.put("timevalue1", timeValue1);
        builder.put("day", day);
        return wrapWithSession(151, 1, "", builder.getJson());
    }

    /**
     * 摘要：根据市场ID+股票代码获取股票
     * 协议：51
     */
    public static JSONObject buildStockListRequest(StockPageParams params) {
        // Protocol 51 sends the stocks as a bare data array, not wrapped in an object, and takes
        // reqid and session from params.marketFilter and params.keyword.
        JSONArray array = new JSONArray();
        List<SimpleStock> stocks = params.stocks;
        if (stocks != null && stocks.size() > 0) {
            for (SimpleStock stock : params.stocks) {
                JsonBuilder builder = new JsonBuilder();
                builder.put("market", stock.marketId);
                builder.put("code", stock.code);
                array.put(builder.getJson());
            }
        }

        JSONObject wrapped = wrapArrayWithSession(51, params.marketFilter, params.keyword, array);

        return wrapped;
    }

    /**
     * 协议：82
     */
    public static JSONObject buildSnapshotRequest(List<SimpleStock> stocks) {
        JSONArray array = new JSONArray();
        if (stocks != null) {
            for (SimpleStock stock : stocks) {
                JsonBuilder builder = new JsonBuilder();
                builder.put("market", stock.marketId);
                builder.put("code", stock.code);
                array.put(builder.getJson());
            }
        }

        // Both reqtype and reqid are 82; a null list still sends an empty array.
        JSONObject wrapped = wrapArrayWithSession(82, 82, "", array);

        return wrapped;
    }

    /**
     * 协议：56
     */
    public static JSONObject buildSimpleRequest(int reqId) {
        // The argument only fills reqid; reqtype is 56 and the payload an empty object.
        return wrapWithSession(56, reqId, "", new JSONObject());
    }

    /**
     * 摘要：获取月线
     * 协议：79
     */
    public static JSONObject buildMonthRequest(SimpleStock stock, int monthCount) {
        // monthCount is sent as month alongside the stock's market and code, under protocol 79
        // with reqid 1.
        JsonBuilder builder = new JsonBuilder();
        builder.put("market", stock.marketId);
        builder.put("code", stock.code);
        builder.put("month", monthCount);
        return wrapWithSession(79, 1, "", builder.getJson());
    }

    /**
     * 摘要：向服务器确定连接对象
     * 协议：1
     */
    public static JSONObject buildConnectionRequest(int connectionId) {
        JsonBuilder builder = new JsonBuilder();
        builder.put("connectionid", connectionId);
        return wrapWithSession(1, 1, "", builder.getJson());
    }

    /**
     * 摘要：获取板块信息
     * 协议：69
     */
    public static JSONObject buildBlockRequest(int[] blocks) {
        // One {block} object per id for protocol 69; a null array gives an empty data array.
        JSONArray array = new JSONArray();
        if (blocks != null) {
            for (int block : blocks) {
                JsonBuilder builder = new JsonBuilder();
                builder.put("block", block);
                array.put(builder.getJson());
            }
        }
        return wrapArrayWithSession(69, 1, "", array);
    }

    /**
     * 摘要：根据市场ID+股票代码+股票属性获取股票
     * 协议：74
     */
    static JSONObject buildSymbolTypeRequest(List<SimpleStock> marks, int version) {
        // marks must not be null, since the loop has no null check; the version argument is copied
        // into every entry's symtype, while reqid is fixed at 74 like reqtype.
        JSONArray array = new JSONArray();
        for (SimpleStock mark : marks) {
            JsonBuilder builder = new JsonBuilder();
            builder.put("market", mark.marketId);
            builder.put("code", mark.code);
            builder.put("symtype", version);
            array.put(builder.getJson());
        }
        return wrapArrayWithSession(74, 74, "", array);
    }

    /**
     * 1200
     * 股票ID列表
     */
    public static String buildStockListString(List<SimpleStock> marks, int version) {
        // Returns the serialised text rather than a JSONObject; entries use capitalised Market and
        // Code keys and version becomes ReqID. A null list throws NullPointerException at the
        // loop.
        JSONArray array = new JSONArray();
        for (SimpleStock mark : marks) {
            JsonBuilder builder = new JsonBuilder();
            builder.put("Market", mark.marketId);
            builder.put("Code", mark.code);
            array.put(builder.getJson());
        }

        JSONObject wrapped = wrapArray(1200, version, array);
        return wrapped.toString();
    }

    /**
     * 协议：64
     */
    public static JSONObject buildStockDetailRequest(int market, String code) {
        JsonBuilder builder = new JsonBuilder();
        builder.put("market", market);
        builder.put("code", code);
        return wrapWithSession(64, 1, "", builder.getJson());
    }

    /**
     * 1206
     * 单只股票
     */
    public static String buildSingleStockString(SimpleStock mark, int version) {
        // Builds a one-element list around mark so the payload is an array of exactly one {Market,
        // Code} entry, the same layout protocol 1200 uses for many stocks.
        JSONArray array = new JSONArray();
        List<SimpleStock> marks = new ArrayList<>(1);
        marks.add(mark);
        for (SimpleStock markItem : marks) {
            JsonBuilder builder = new JsonBuilder();
            builder.put("Market", markItem.marketId);
            builder.put("Code", markItem.code);
            array.put(builder.getJson());
        }

        JSONObject wrapped = wrapArray(1206, version, array);
        return wrapped.toString();
    }

    /**
     * 协议：1269
     */
    public static JSONObject buildReportRequest(int type, int market, int desc, int beginPos, int count) {
        // type is written twice: as the payload's Type and as the envelope's ReqID.
        JsonBuilder builder = new JsonBuilder();
        builder.put("Type", type);
        builder.put("MarketType", market);
        builder.put("Desc", desc);
        builder.put("BeginPos", beginPos);
        builder.put("Count", count);
        return wrapRequest(1269, type, builder.getJson());
    }

    /**
     * 协议：67
     */
    public static JSONObject buildStockCodesRequest(List<SimpleStock> businesses) {
        // Protocol 67 payload is a {market, code} array; a null list gives an empty array.
        JSONArray array = new JSONArray();
        if (businesses != null) {
            for (SimpleStock business : businesses) {
                JsonBuilder builder = new JsonBuilder();
                builder.put("market", business.marketId);
                builder.put("code", business.code);
                array.put(builder.getJson());
            }
        }

        return wrapArrayWithSession(67, 1, "", array);
    }

    /**
     * 摘要：获取K线数据
     * 协议：150
     */
    public static JSONObject buildKlineRequest(SimpleStock stock, int count, int adjustPriceMode,
                                               int timePeriod, int timeType, String beginTime, String endTime) {
        // pushflag is hard-coded to 0 here; timePeriod is sent as klinetype, adjustPriceMode as
        // weight, and the beginTime and endTime strings as time0 and time1.
        JsonBuilder builder = new JsonBuilder();
        builder.put("market", stock.marketId);
        builder.put("code", stock.code);
        builder.put("pushflag", 0);
        builder.put("klinetype", timePeriod);
        builder.put("weight", adjustPriceMode);
        builder.put("timetype", timeType);
        builder.put("time0", beginTime);
        builder.put("time1", endTime);
        builder.put("count", count);
        return wrapWithSession(150, 1, "", builder.getJson());
    }

    /**
     * Pair.first becomes Market and Pair.second becomes Code; a null list yields an empty array,
     * whose length buildSortedListString reads when choosing Count.
     */
    private static JSONArray pairsToJson(List<Pair<Integer, String>> stocks) {
        JSONArray array = new JSONArray();
        if (stocks != null) {
            for (Pair<Integer, String> stock : stocks) {
                JsonBuilder builder = new JsonBuilder();
                builder.put("Market", stock.first);
                builder.put("Code", stock.second);

                array.put(builder.getJson());
            }
        }
        return array;
    }

    /**
     * Shared by the minute and history builders: reqId fills both reqtype and reqid, so 152 gives
     * reqtype 152 and reqid 152.
     */
    private static JSONObject buildStockTimeRangeRequest(SimpleStock stock, int reqId,
                                                         int timeType, int timeValue0,
                                                         int timeValue1, String day) {
        JsonBuilder builder = new JsonBuilder();
        builder.put("market", stock.marketId);
        builder.put("code", stock.code);
        builder.put("timetype", timeType);
        builder.put("timevalue0", timeValue0);
        builder.put("timevalue1", timeValue1);
        builder.put("day", day);
        return wrapWithSession(reqId, reqId, "", builder.getJson());
    }

    /**
     * 摘要：股票搜索
     * 协议：58
     */
    public static JSONObject buildStockSearchRequest(int[] marketIds, String code, String tradeCode,
                                                     String name) {
        // All three text fields are always put: null or empty values are replaced with empty
        // strings first. A null or empty marketIds array sends an empty market list.
        JsonBuilder builder = new JsonBuilder();
        JSONArray array = new JSONArray();

        if (marketIds != null && marketIds.length > 0) {
            for (int marketId : marketIds) {
                JsonBuilder marketBuilder = new JsonBuilder();
                marketBuilder.put("marketid", marketId);
                array.put(marketBuilder.getJson());
            }
        }

        builder.put("market", array);
        if (TextUtils.isEmpty(code)) {
            code = "";
        }
        builder.put("code", code);

        if (TextUtils.isEmpty(tradeCode)) {
            tradeCode = "";
        }
        builder.put("tradecode", tradeCode);

        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        builder.put("name", name);
        return wrapWithSession(58, 1, "", builder.getJson());
    }

    /**
     * 协议：71
     */
    public static JSONObject buildFlagRequest(int sceneId) {
        // sceneId travels as flag under protocol 71 with reqid 1.
        JsonBuilder builder = new JsonBuilder();
        builder.put("flag", sceneId);
        return wrapWithSession(71, 1, "", builder.getJson());
    }

    /**
     * Returns the payload itself, with no envelope. Each of the four thresholds is added only when
     * its switch is on, and every value, the two percentages included, is formatted with the price
     * digit count that MarketUtils.getPriceDigits reports for the bean's market.
     */
    public static JSONObject buildWarningRequest(WarningBean bean, String sessionId,
                                                 String sessionCode) {
        JsonBuilder builder = new JsonBuilder();
        builder.put("sessionCode", sessionCode);

        // userId comes from AccountManager.getCurrentCustomerId() at call time, not from the bean.
        builder.put("userId", AccountManager.getCurrentCustomerId());
        JSONArray array = new JSONArray();
        builder.put("warns", array);
        JsonBuilder beanBuilder = new JsonBuilder();
        int digits = MarketUtils.getPriceDigits(bean.marketId);
        beanBuilder.put("market", bean.marketId);
        beanBuilder.put("code", bean.code);
        if (bean.upPriceSwitch) {
            beanBuilder.put("priceMax", NumberUtils.formatDecimal(bean.upPrice, digits, true));
        }
        if (bean.downPriceSwitch) {
            beanBuilder.put("priceMin", NumberUtils.formatDecimal(bean.downPrice, digits, true));
        }
        if (bean.upPctSwitch) {
            beanBuilder.put("riseMax", NumberUtils.formatDecimal(bean.upPct, digits, true));
        }
        if (bean.downPctSwitch) {
            beanBuilder.put("fallMax", NumberUtils.formatDecimal(bean.downPct, digits, true));
        }
        array.put(beanBuilder.getJson());
        return builder.getJson();
    }

    /**
     * Also returns a bare payload: sessionCode plus the current customer id as userId.
     */
    public static JSONObject buildSessionRequest(String deviceCode, String sessionCode) {
        JsonBuilder builder = new JsonBuilder();
        builder.put("sessionCode", sessionCode);
        int customerId = AccountManager.getCurrentCustomerId();
        builder.put("userId", customerId);
        return builder.getJson();
    }

    /**
     * 协议：78
     */
    public static JSONObject buildTickRequest(SimpleStock stock, int timeType, int timeValue0,
                                              int timeValue1, String day) {
        // Protocol 78 with the same six fields as the time-range builder and reqid fixed at 1.
        JsonBuilder builder = new JsonBuilder();
        builder.put("market", stock.marketId);
        builder.put("code", stock.code);
        builder.put("timetype", timeType);
        builder.put("timevalue0", timeValue0);
        builder.put("timevalue1", timeValue1);
        builder.put("day", day);
        return wrapWithSession(78, 1, "", builder.getJson());
    }

    /**
     * 摘要：通过指定条件获取股票数据
     * 协议：77
     */
    public static JSONObject buildDataRequest(QuoteFilter filter) {
        // The filter serialises itself; this only adds the lowercase envelope with reqid 1.
        return wrapWithSession(77, 1, "", filter.toJson());
    }

    public static JSONObject buildSymbolPushRequest(List<SymbolMark> stocks, int version,
                                                    boolean isPush) {
        JSONArray array = symbolMarksToJson(stocks);
        // isPush selects reqtype 202, otherwise 200; version fills reqid in both cases.
        int reqId = isPush ? 202 : 200;
        return wrapArrayWithSession(reqId, version, "", array);
    }

    public static JSONObject buildSymbolSubscribeRequest(List<SymbolMark> stocks, int version) {
        // Same symbol array as the push request, sent as protocol 201.
        JSONArray array = symbolMarksToJson(stocks);
        return wrapArrayWithSession(201, version, "", array);
    }

    public static JSONObject buildCodeCountRequest(SimpleStock stock, int language, int codeCount,
                                                   int version) {
        JsonBuilder builder = new JsonBuilder();
        builder.put("market", stock.marketId);
        builder.put("code", stock.code);
        // pushflag is read from the stock's pushType, and the separate language argument is sent
        // alongside codecount; the envelope is protocol 76 with version as reqid.
        builder.put("pushflag", stock.pushType);
        builder.put("codecount", codeCount);
        builder.put("language", language);
        return wrapWithSession(76, version, "", builder.getJson());
    }

    public static JSONObject buildBlockStocksRequest(int blockId, int beginPos, int pageSize,
                                                     int reqId, int sceneId) {
        JsonBuilder builder = new JsonBuilder();

        builder.put("blockid", blockId);
        // sceneId is sent under the language key, and the reqId argument becomes the envelope's
        // reqid while reqtype stays 63.
        builder.put("language", sceneId);
        builder.put("beginpos", beginPos);
        builder.put("count", pageSize);
        return wrapWithSession(63, reqId, "", builder.getJson());
    }

    /**
     * Protocol 70 with market as its only field and version as reqid.
     */
    public static JSONObject buildMarketSwitchRequest(int marketId, int version) {
        JsonBuilder builder = new JsonBuilder();
        builder.put("market", marketId);
        return wrapWithSession(70, version, "", builder.getJson());
    }

    static JSONObject buildContractRequest(String code, String time, String idType, String type) {
        JsonBuilder builder = new JsonBuilder();
        // Fields are renamed on the way out: code goes under contract, time under volume, idType
        // under code and type under flag; reqtype and reqid are both 87.
        builder.put("contract", code);
        builder.put("volume", time);
        builder.put("code", idType);
        builder.put("flag", type);
        return wrapWithSession(87, 87, "", builder.getJson());
    }

    /**
     * 1225
     * 行情服务器_板块详细资料
     *
     * @param blockId    板块ID
     * @param version    版本
     * @param descending 排序
     * @param startPos   开始
     * @param count      数量
     * @param timeBase   时间基数
     */
    public static String buildBlockDetailString(String blockId, int version, int descending, int startPos, int count, int timeBase) {
        // version is written to both the payload's Type and the envelope's ReqID; the result is
        // the serialised 1225 envelope.
        JsonBuilder builder = new JsonBuilder();
        builder.put("BlockID", blockId);
        builder.put("Type", version);
        builder.put("Desc", descending);
        builder.put("StartPos", startPos);
        builder.put("Count", count);
        builder.put("TimeBase", timeBase);

        return wrapRequest(1225, version, builder.getJson()).toString();
    }

    /**
     * 1224
     * 请求股票时间串
     */
    public static String buildStockTimeBaseString(List<SimpleStock> marks, int version, int timeBase) {
        JSONArray array = new JSONArray();
        for (SimpleStock mark : marks) {
            JsonBuilder builder = new JsonBuilder();
            builder.put("Market", mark.marketId);
            builder.put("Code", mark.code);
            // The same timeBase is attached to every entry; marks must not be null, since the loop
            // has no guard.
            builder.put("TimeBase", timeBase);
            array.put(builder.getJson());
        }

        JSONObject wrapped = wrapArray(1224, version, array);
        return wrapped.toString();
    }

    /**
     * 1203
     * 行情服务器_板块对应股票分页列表
     */
    public static String buildBlockPageString(int blockId, int descending, int startPos, int count, int type, int version) {
        // The version argument only reaches ReqID, while type fills the payload's Type.
        JsonBuilder builder = new JsonBuilder();

        builder.put("BlockID", blockId);
        builder.put("Desc", descending);
        builder.put("StartPos", startPos);
        builder.put("Count", count);
        builder.put("Type", type);

        return wrapRequest(1203, version, builder.getJson()).toString();
    }

    /**
     * 1253
     */
    public static String buildStockCodeString(SimpleStock mark, int version) {
        // A single {Market, Code} object, not an array, serialised under 1253.
        JsonBuilder builder = new JsonBuilder();
        builder.put("Market", mark.marketId);
        builder.put("Code", mark.code);

        return wrapRequest(1253, version, builder.getJson()).toString();
    }

    /**
     * 1201
     * 板块ID列表
     */
    public static String buildBlockIdsString(int[] blockIds, int version) {
        JSONArray array = new JSONArray();

        // blockIds must not be null, since the loop has no guard; an empty array sends an empty
        // Data array.
        for (int id : blockIds) {
            JsonBuilder builder = new JsonBuilder();
            builder.put("BlockID", id);
            array.put(builder.getJson());
        }
        JSONObject wrapped = wrapArray(1201, version, array);
        return wrapped.toString();
    }

    /**
     * 1254
     */
    public static String buildStockCycleString(int marketId, String code, int version) {
        JsonBuilder builder = new JsonBuilder();
        builder.put("Market", marketId);
        builder.put("Code", code);
        // version doubles as the payload's Cycle and the envelope's ReqID.
        builder.put("Cycle", version);

        return wrapRequest(1254, version, builder.getJson()).toString();
    }

    /**
     * 1207
     */
    public static String buildTimeTypeString(long isTimeCompatible, long version) {
        JsonBuilder builder = new JsonBuilder();
        builder.put("Type", isTimeCompatible);
        builder.put("Time", version);

        // The long version is kept in full as Time but narrowed to int for ReqID, so values beyond
        // the int range wrap: 4294967297 gives ReqID 1.
        return wrapRequest(1207, (int) version, builder.getJson()).toString();
    }

    /**
     * 1415
     */
    public static String buildCategoryString(long version, int type) {
        JsonBuilder builder = new JsonBuilder();
        builder.put("Type", type);
        builder.put("Time", version);

        // Apart from Type and Time, every field is a fixed string literal, so these values are
        // sent as text rather than numbers.
        builder.put("Category", "1");
        builder.put("Market", "2000");
        builder.put("Desc", "1");
        builder.put("StartPos", "0");
        builder.put("Count", "15");

        // ReqID is the version narrowed to int, as in buildTimeTypeString.
        return wrapRequest(1415, (int) version, builder.getJson()).toString();
    }

    /**
     * 1255
     * 分页列表
     */
    public static String buildSortedListString(int marketId, int version, int size, int type, int descending, List<Pair<Integer, String>> stocks) {
        JsonBuilder builder = new JsonBuilder();
        JSONArray array = pairsToJson(stocks);

        builder.put("Market", marketId);
        builder.put("Type", type);
        builder.put("SortType", descending);
        // version is sent as Pos, not as ReqID.
        builder.put("Pos", version);
        // Count normally takes size, but when marketId is -1 and the pair list is non-empty it
        // becomes the list length: marketId -1 with three pairs and size 20 sends Count 3, while
        // any other marketId sends 20.
        builder.put("Count", marketId == -1 && array.length() > 0 ? array.length() : size);
        // ListCode comes from a second pairsToJson call over the same list, so it holds the same
        // entries as the array measured for Count.
        builder.put("ListCode", pairsToJson(stocks));

        // marketId also fills ReqID.
        return wrapRequest(1255, marketId, builder.getJson()).toString();
    }

    /**
     * 协议：89
     */
    static JSONObject buildDefaultRequest() {
        // The protocol number is reused as reqid, as in buildCodeTimeRequest and buildStockRequest
        // below, and the payload comes from a JsonBuilder with no fields put.
        int protocol = 89;
        JSONObject data = new JsonBuilder().getJson();
        return wrapWithSession(protocol, protocol, "", data);
    }

    /**
     * 协议：90
     *
     * @return code+time
     */
    static JSONObject buildCodeTimeRequest(String code, int time) {
        // Sends code and time under protocol 90, which also serves as the reqid.
        int protocol = 90;
        JsonBuilder json = new JsonBuilder();
        json.put("code", code);
        json.put("time", time);
        return wrapWithSession(protocol, protocol, "", json.getJson());
    }

    /**
     * 协议：91
     */
    static JSONObject buildStockRequest(SimpleStock mark) {
        // Sends the stock's market and code under protocol 91, again reused as reqid.
        int protocol = 91;
        JsonBuilder json = new JsonBuilder();
        json.put("market", mark.marketId);
        json.put("code", mark.code);
        return wrapWithSession(protocol, protocol, "", json.getJson());
    }

    /**
     * type is both the payload's Type and the ReqID, and the long time is kept whole; unlike most
     * capitalised builders this returns the JSONObject, not a string.
     */
    public static JSONObject buildStockTypedTimeRequest(int type, long time, SimpleStock stock) {
        JsonBuilder builder = new JsonBuilder();

        builder.put("Market", stock.marketId);
        builder.put("Code", stock.code);
        builder.put("Type", type);
        builder.put("Time", time);

        return wrapRequest(1260, type, builder.getJson());
    }

    public static JSONObject buildStockDetailPageRequest(int idType, String market, int version,
                                                         int type, int page, int size) {
        JsonBuilder builder = new JsonBuilder();
        // Parameter names do not match the keys: idType is sent as Market and market as Code.
        builder.put("Market", idType);
        builder.put("Code", market);

        // Desc and SortType are converted to strings, while BeginPos and Count stay integers.
        builder.put("Desc", String.valueOf(version));
        builder.put("SortType", String.valueOf(type));

        builder.put("BeginPos", page);
        builder.put("Count", size);

        // ReqID is fixed at 100 whatever version is passed.
        return wrapRequest(1272, 100, builder.getJson());
    }
}
