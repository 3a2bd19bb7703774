/*
 * Describes one market's trading calendar and sessions: tradeTimeList holds trading-day strings
 * and ocTimeList holds open/close sessions as signed offsets. The session lookups all read
 * ocTimeList and fall back to fixed defaults (open 90, close 420) when it is empty, while the
 * trade-day methods choose a day from tradeTimeList by placing a server time between neighboring
 * entries. hasNightPlate feeds into getCurrentTradeDay, so the first session's open also affects
 * which trading day is reported. toJsonString writes the same keys the Gson annotations read.
 */
package com.cyvivio.app.main.market.quotation.entity;

import android.text.TextUtils;

import app.net.JsonBuilder;
import app.util2.DateTimeUtils;
import com.google.gson.annotations.SerializedName;

import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.entity.SymbolOCTime.OCTime;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 市场交易信息
 */

public class MarketInfo implements ITradeTime {
    //新的大市场
    @SerializedName("bigmarket")
    public int bigMarket;
    //服务器时间
    @SerializedName("servertime")
    public String serverTime;
    //市场值
    @SerializedName("market")
    public int market;

    //市场交易日
    @SerializedName("tradeday")
    public String day;

    //小市场type
    @SerializedName("type")
    public int type;

    // 市场名称
    @SerializedName("marketname")
    public String marketName;

    //商品类型
    @SerializedName("symboltype")
    public int symbolType;

    //开市时间的时间戳
    @SerializedName("opentime")
    public long openTime;

    //成交量单位
    @SerializedName("showvolumeunit")
    public int showVolumeUnit;

    @SerializedName("calctype")
    public int calcType;

    // 时区偏移值
    @SerializedName("timezone")
    public int timeZone;

    /**
     * getCurrentTradeDay treats each pair of neighboring entries as the bounds of one trading day,
     * so the entries must be in ascending order.
     */
    @SerializedName("tradetime")
    public List<String> tradeTimeList = new ArrayList<>();

    /**
     * hasNightPlate and getFirstOpen read entry 0, and the Last getters read a late index, so the
     * list order decides which session each of them returns.
     */
    @SerializedName("openclosetime")
    public List<OCTime> ocTimeList = new ArrayList<>();

    @SerializedName("callauction")
    public CallAuction callAuction;

    /**
     * Not written by toJsonString; only setFromCacheFile changes it.
     */
    private boolean isFromCacheFile =false;


    /**
     * 检查是否有夜盘
     *
     * @return true 有 ， false 没有
     */
    @Override
    public boolean hasNightPlate() {
        // Night trading is assumed when the first session opens at -480 or earlier; with an empty
        // list the default first open of 90 makes this false.
        return findNightPlateFirstOpen() <= -480;
    }

    @Override
    public int getOtherClose(int index) {

        // Indexes at or past the end are clamped to the last session, but a negative index is not
        // clamped; with no sessions the default close of 420 is returned.
        if(ocTimeList != null && ocTimeList.size() > 0) {
            int number = ocTimeList.size();
            int selectIndex = index;
            if(selectIndex >= number) {
                selectIndex = number - 1;
            }
            return ocTimeList.get(selectIndex).close;
        }
        return 7 * 60;
    }

    /**
     * 获取oc时间内，线条的数量
     */
    @Override
    public final int getLineCount() {
        int lineNumber = 0;
        if(ocTimeList != null && ocTimeList.size() > 0) {
            for (OCTime time : ocTimeList) {
                // Each session adds close - open here and one more below, so both ends count; for
                // example a single session 90 to 420 yields 330 + 1 = 331.
                lineNumber += time.close - time.open;
            }
            lineNumber += ocTimeList.size();
        }
        return lineNumber;
    }

    @Override
    public IOCTime findOCTimeBy(long time) {
        if(ocTimeList != null && ocTimeList.size() > 0) {
            for (OCTime oc: ocTimeList) {
                // Both bounds are inclusive, so a time on a shared boundary matches the earlier
                // session in list order.
                if (time >= oc.open && time <= oc.close) {
                    return oc;
                }
            }
        }
        return null;
    }

    /**
     * 查找夜盘的结束时间
     */
    @Override
    public int findNightPlateLastOpen() {
        int localtime = 0;

        if(ocTimeList != null && ocTimeList.size() > 0) {
            OCTime localTm = null;
            for (OCTime tm: ocTimeList) {
                // Keeps the last session that opens below 0 and whose close is not exactly 0; for
                // example sessions -300..-60 and 90..420 give -60, while a chosen session that
                // closes above 0 gives 0.
                if((tm.open < 0 && tm.close < 0) || tm.open < 0 && tm.close > 0) {
                    localTm = tm;
                }
            }
            if(localTm != null && localTm.close <= 0) {
                localtime = localTm.close;
            } else {
                localtime = 0;
            }
        }
        return localtime;
    }

    @Override
    public IOCTime findOCTimeBy(int index) {
        if(ocTimeList != null && ocTimeList.size() > 0) {
            int number = ocTimeList.size();
            // Out-of-range and negative indexes give null here, unlike getOtherOpen and
            // getOtherClose, which clamp.
            if(index >= number || index < 0) {
                return null;
            }
            int i = 0;
            for (OCTime tm: ocTimeList) {
                if(i == index) {
                    return tm;
                }
                i++;
            }

        }
        return null;
    }

    @Override
    public IOCTime findOCTimeBy(long time, long extra) {
        if(ocTimeList != null && ocTimeList.size() > 0) {
            for (OCTime oc: ocTimeList) {
                // Shifts every session by extra before the inclusive check; for example, with
                // extra 1440 the session -300..-60 matches times 1140 through 1380.
                if (time >= (oc.open + extra) && time <= oc.close + extra) {
                    return oc;
                }
            }
        }
        return null;
    }

    /**
     * 获取夜盘的开始时间
     */
    @Override
    public int findNightPlateFirstOpen() {
        return getOtherOpen(0);
    }

    @Override
    public int getFirstOpen() {
        return getOtherOpen(0);
    }

    @Override
    public int getFirstClose() {
        return getOtherClose(0);
    }

    @Override
    public int getLastOpen() {
        // Index 10 is clamped to the last session for lists of up to eleven entries; longer lists
        // return the eleventh session, and getLastClose does the same.
        return getOtherOpen(10);
    }

    @Override
    public int getLastClose() {
        return getOtherClose(10);
    }

    @Override
    public int getOtherOpen(int index) {
        if (ocTimeList != null && ocTimeList.size() > 0) {
            int number = ocTimeList.size();
            int selectIndex = index;
            if (selectIndex >= number) {
                selectIndex = number - 1;
            }
            return ocTimeList.get(selectIndex).open;
        }
        // With no sessions the default open is 90, which pairs with the default close of 420 in
        // getOtherClose.
        return 60 + 30;
    }

    @Override
    public int getOCTimeCount() {
        return ocTimeList != null ? ocTimeList.size(): 0;
    }

    /**
     * Any exception, such as an index of -1 or one past the end, is swallowed and yields null.
     */
    private String getTradeDayBy(int index) {
        String result = null;
        try {
            result = tradeTimeList.get(index);
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 获取当前交易日
     *
     * @return 交易日
     */
    public String getCurrentTradeDay() {
        return getCurrentTradeDay(serverTime);
    }

    /**
     * 获取某个日期的 下个交易日
     *
     * @param time in "yyyy-MM-dd"
     * @return "yyyy-MM-dd"
     */
    public String getNextTradeDay(String time) {
        // If the current day is the last entry or is not in the list, it is returned unchanged.
        String result = getCurrentTradeDay(time);
        if (!TextUtils.isEmpty(result) && tradeTimeList != null) {
            int size = tradeTimeList.size();
            for (int i = 0; i < size; i++) {
                if (result.equals(tradeTimeList.get(i))) {
                    i++;
                    if (i < size) {
                        result = tradeTimeList.get(i);
                    }
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 某个日期的上个交易日
     *
     * @param time in "yyyy-MM-dd"
     * @return "yyyy-MM-dd"
     */
    public String getLastTradeDay(String time) {
        // A current day at index 0 or missing from the list comes back unchanged.
        String result = getCurrentTradeDay(time);
        if (!TextUtils.isEmpty(result) && tradeTimeList != null) {
            int size = tradeTimeList.size();
            for (int i = 0; i < size; i++) {
                if (result.equals(tradeTimeList.get(i))) {
                    i--;
                    if (i >= 0) {
                        result = tradeTimeList.get(i);
                    }
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 获取当前交易日
     *
     * @return "yyyy-MM-dd"，根据服务器的时间，判断是哪一个交易日
     */
    public String getCurrentTradeDay(String serverTime) {
        String result = "";
        if (tradeTimeList != null) {
            int size = tradeTimeList.size();
            // A single entry is returned whatever the time; with no server time and at least two
            // entries, the second entry is used.
            if (size == 1) {
                return tradeTimeList.get(0);
            } else if (TextUtils.isEmpty(serverTime) && size >= 2) {
                return tradeTimeList.get(1);
            }

            long curr = DateTimeUtils.parseDateTime(serverTime);
            //将时间转换成分钟
            long currTime = MarketUtils.serverTimeMinutes(serverTime);
            //开盘的分钟数
            long openTimeMinute = openTime / 60;
            for (int i = 0; i < size - 1; i++) {
                //前一天
                String front = tradeTimeList.get(i);
                //后一天
                String back = tradeTimeList.get(i + 1);
                long frontTime = DateTimeUtils.parseDateTime(DateTimeUtils.normalizeServerTime(front));
                long backTime = DateTimeUtils.parseDateTime(DateTimeUtils.normalizeServerTime(back));

                // A server time in [front, back) picks front; the last entry only serves as an
                // upper bound, so a time on or after it matches no interval and falls through to
                // the fallback.
                if (curr >= frontTime && curr < backTime) {
                    result = tradeTimeList.get(i);
                    //有夜盘的时候，取出第一天的数据，如果没有夜盘，以开盘时间与实际交易日开盘时间判断，
                    // 如果在开盘前，则为未交易，这个时候算昨天，否则算第一天的结果
                    if (!hasNightPlate() && openTimeMinute > currTime) {
                        // Without night trading, a time before the opening minute belongs to the
                        // previous entry; for i = 0 this gives null, which the fallback below then
                        // replaces.
                        result = getTradeDayBy(i - 1);
                    }
                    break;
                }
            }


            if (TextUtils.isEmpty(result)) {
                // With no match and at least four entries, the third from last is used (entry 2 of
                // five, for example); shorter lists give an empty string.
                if (size >= 4) {
                    result = tradeTimeList.get(tradeTimeList.size() - 3);
                } else {
                    //我们总是需要后天的数据来判断某个时刻的交易日
                    // 我们不希望交易日混乱，如果出现这种情况，证明数据是错乱的！
                    result = "";
                }
            }
        }
        return result;
    }

    /**
     * 判断某个时候，是否要拉取后天的交易日
     * 通过 交易日的时间 与本地对比，及下个交易时间的对比，来决定是否需要选择后天
     *
     * @param time 指定某个时间
     * @return 如果大于当前时间，则需要后天的数据，返回true， 否则返回false
     */
    public boolean isBetweenTwoTradeDay(String time) {
        String day = getCurrentTradeDay(time);
        String next = getNextTradeDay(time);

        long current = DateTimeUtils.parseDateTime(day);
        long nextTime = DateTimeUtils.parseDateTime(next);
        long dateTime = DateTimeUtils.parseDateTime(time);

        // 86400000 ms is one day; when the next trading day is not the calendar day after the
        // current one, a time from that following day up to the next trading day counts as between
        // them, for example current Friday, next Monday and a time on Saturday.
        long delta = current + 86400000L;

        //正常情况，是隔一天出现
        if(delta != nextTime) {
            if(dateTime >= delta && dateTime < nextTime) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断是否是夜盘的时间
     * 夜盘开盘时间及向后一天的夜盘结束时间段
     */
    public boolean inNightPlateTime(long params) {
        // True only for params in [openTime / 60 + 1440, 1440]; for example openTime -18000 gives
        // 1140 to 1440, while a positive openTime / 60 leaves the range empty.
        return (params >= ((openTime / 60) + (24 * 60)) && params <= (24 * 60));
    }

    @Override
    public String toString() {
        return "market:" + market + ", tradeDay:" + day;
    }

    @Override
    public String toJsonString() {
        // Writes the same keys the @SerializedName annotations read, so Gson can parse the output
        // back into a MarketInfo; isFromCacheFile is left out, and callauction is written only
        // when present.
        JsonBuilder builder = new JsonBuilder();
        builder.put("type", type);
        builder.put("bigmarket", bigMarket);
        builder.put("market", market);
        builder.put("symboltype", symbolType);
        builder.put("timezone", timeZone);
        builder.put("opentime", openTime);
        builder.put("showvolumeunit", showVolumeUnit);
        builder.put("marketname", marketName);
        builder.put("calctype", calcType);
        builder.put("servertime", serverTime);
        builder.put("tradeday", day);
        if(callAuction != null) {
            JsonBuilder b = new JsonBuilder();
            b.put("begin", callAuction.begin);
            b.put("end", callAuction.end);
            builder.put("callauction", b.getJson());
        }
        JSONArray arrayTr = new JSONArray();
        JSONArray arrayOc = new JSONArray();
        builder.put("tradetime", arrayTr);
        builder.put("openclosetime", arrayOc);
        // Both lists are iterated without a null check, so they must be non-null when this runs.
        for (String str: tradeTimeList) {
            arrayTr.put(str);
        }
        for (OCTime oc: ocTimeList) {
            JsonBuilder b = new JsonBuilder();
            b.put("open", oc.open);
            b.put("close", oc.close);
            arrayOc.put(b.getJson());
        }
        return builder.getJson().toString();
    }

    public boolean isFromCacheFile() {
        return isFromCacheFile;
    }

    public void setFromCacheFile(boolean fromCacheFile) {
        isFromCacheFile = fromCacheFile;
    }
}
