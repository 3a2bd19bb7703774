/*
 * Prepares and runs a strategy's stock query. parseArguments turns string extras into a
 * StrategyParams and hands it to the callback: either a user strategy built from a JSON condition
 * array, or a fixed strategy described by intro texts and a title map. The getters and key lookups
 * then read that object, and each returns null, 0 or an empty value until parseArguments has run.
 * requestStocks asks StrategyApi for one page of results, turns it into FpsSymbol rows and
 * requests their quotes, which StockQuoteCallback merges before calling onList on the same
 * callback. Save and removed-history calls go to StrategyApi with listeners adapted in place.
 */
package com.cyvivio.app.main.market.feature.abnormal;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ListResponseHandler;
import app.callback.ListResultListener;
import app.callback.ResponseListener;
import app.util2.JsonUtils;
import app.util2.NumberUtils;
import app.util2.PrintUtils;
import app.util2.ThreadUtils;

import com.cyvivio.app.base.AppConfig;
import com.cyvivio.app.main.market.feature.entity.FpsResult;
import com.cyvivio.app.main.market.feature.entity.FpsSymbol;
import com.cyvivio.app.main.market.feature.entity.FpsType;
import com.cyvivio.app.main.market.feature.entity.HistoryStock;
import com.cyvivio.app.main.market.quotation.QuotationRepository;
import com.cyvivio.app.main.market.quotation.SimpleStock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class StrategyPresenter {

    /**
     * Receives every result of this presenter; StockQuoteCallback reaches it through
     * owner.listener, which is why it is package-visible. When it is null, results are dropped,
     * and quotes are requested only when it is set.
     */
    final FpsSymbolCallback listener;
    /**
     * Null until parseArguments runs, and every reader checks for that.
     */
    private StrategyParams params;

    public StrategyPresenter(FpsSymbolCallback callback) {
        listener = callback;
    }

    /**
     * Reads every value as a string and parses numbers with NumberUtils. A type of user selects
     * the user branch; any other value, including none, selects the fixed branch. The finished
     * params are stored, logged and passed to onItemSelected.
     */
    public void parseArguments(HashMap<String, String> extra) {
        String type = extra.get("type");
        params = new StrategyParams();
        long flow = NumberUtils.parseLong(extra.get("flow"));
        params.requestId = extra.get("rid");
        params.id = NumberUtils.parseInt(extra.get("id"));
        params.traditionalName = extra.get("tname");
        params.shortName = extra.get("sname");
        params.count = NumberUtils.parseInt(extra.get("count"));
        params.type = type;
        params.pageType = NumberUtils.parseInt(extra.get("pageType"));

        if (TextUtils.equals(type, "user")) {
            params.userStrategy = true;
            // An exception here, such as a condition extra that is not a JSON array, ends the
            // branch and leaves later fields unset; params is still stored and reported.
            try {
                // The generic name extra fills both names only when both of them are empty.
                if (TextUtils.isEmpty(params.traditionalName) && TextUtils.isEmpty(params.shortName)) {
                    params.traditionalName = extra.get("name");
                    params.shortName = extra.get("name");
                }
                params.createTime = extra.get("createTime");
                String condition = extra.get("condition");
                JSONArray array = new JSONArray(condition);
                int size = array.length();
                params.conditions = new ArrayList<>(size);
                StringBuilder buffer = new StringBuilder();
                StringBuilder tbuffer = new StringBuilder();
                Map<String, FpsType> map = new HashMap<>();
                // A bad title extra is only printed: the map keeps whatever was merged before the
                // failure, and the finally block still copies it into typeMap.
                try {
                    List<HashMap<String, FpsType>> list = JsonUtils.jsonToMapList(extra.get("title"), FpsType.class);
                    for (HashMap<String, FpsType> sub : list) {
                        map.putAll(sub);
                    }
                    // Each non-null title entry is numbered from 10 in the map's iteration order,
                    // so three entries get 10, 11 and 12.
                    int index = 10;
                    Set<String> keys = map.keySet();
                    for (String key : keys) {
                        FpsType item = map.get(key);
                        if (item != null) {
                            item.id = index;
                            index++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    params.typeMap = new HashMap<>();
                    params.typeMap.putAll(map);
                    // hk_name is removed from typeMap only; the condition loop below still looks
                    // names up in the local map, which keeps it.
                    params.typeMap.remove("hk_name");
                }
                // Each condition object becomes a ConditionItem in array order. Only id, key,
                // itemKey, both names, noticeShow and requestItem are kept.
                for (int i = 0; i < size; i++) {
                    JSONObject json = array.optJSONObject(i);
                    ConditionItem item = new ConditionItem();
                    item.id = json.optInt("id");
                    int parent = json.optInt("parent");
                    item.key = json.optString("key");
                    item.itemKey = json.optString("itemKey");
                    int sort = json.optInt("sort");
                    String unit = json.optString("unit");
                    item.simplifiedName = json.optString("sname");
                    item.traditionalName = json.optString("tname");
                    item.noticeShow = json.optString("noticeShow");
                    JSONArray range = json.optJSONArray("recommendRange");
                    item.requestItem = json.optJSONObject("requestItem");
                    params.conditions.add(item);
                    // A missing name is filled from the title entry under the item's request key:
                    // the simplified name from name, the traditional name from nameTw.
                    if (TextUtils.isEmpty(item.simplifiedName)) {
                        FpsType type2 = map.get(item.getRequestKey());
                        if (type2 != null) {
                            item.simplifiedName = type2.name;
                        }
                    }
                    if (TextUtils.isEmpty(item.traditionalName)) {
                        FpsType type2 = map.get(item.getRequestKey());
                        if (type2 != null) {
                            item.traditionalName = type2.nameTw;
                        }
                    }
                    buffer.append(item.simplifiedName);
                    buffer.append("\n");
                    buffer.append(item.noticeShow);
                    tbuffer.append(item.traditionalName);
                    tbuffer.append("\n");
                    tbuffer.append(item.noticeShow);
                    // Each item contributes its name, a newline and its notice text, and items are
                    // joined by plus signs. Items A with notice x and B with notice y give A,
                    // newline, x, plus sign, B, newline, y.
                    if (i != size - 1) {
                        buffer.append("+");
                        tbuffer.append("+");
                    }
                }
                params.simplifiedCondition = buffer.toString();
                params.traditionalCondition = tbuffer.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A fixed strategy takes both condition texts verbatim from the extras and keeps its
            // intro texts, ids and sort values in a FixedStrategy.
            params.userStrategy = false;
            // 固定选股
            params.simplifiedCondition = extra.get("scondition");
            params.traditionalCondition = extra.get("tcondition");
            params.fixedInfo = new FixedStrategy();
            params.fixedInfo.sort = NumberUtils.parseInt(extra.get("sort"));
            params.fixedInfo.id = NumberUtils.parseInt(extra.get("id"));
            params.fixedInfo.requestType = NumberUtils.parseInt(extra.get("requestType"));
            params.fixedInfo.simplifiedIntro = extra.get("sintroduce");
            params.fixedInfo.simplifiedShortIntro = extra.get("shortIntroduce");
            params.fixedInfo.traditionalIntro = extra.get("tintroduce");
            params.fixedInfo.traditionalShortIntro = extra.get("tshortIntroduce");
            String titles = extra.get("title");
            params.fixedInfo.titles = new HashMap<>();
            // Titles are merged, numbered from 10 and stripped of hk_name as in the user branch,
            // but the result goes into fixedInfo.titles.
            try {
                List<HashMap<String, FpsType>> list = JsonUtils.jsonToMapList(titles, FpsType.class);
                for (HashMap<String, FpsType> sub : list) {
                    params.fixedInfo.titles.putAll(sub);
                }
                int index = 10;
                Set<String> keys = params.fixedInfo.titles.keySet();
                for (String key : keys) {
                    FpsType item = params.fixedInfo.titles.get(key);
                    if (item != null) {
                        item.id = index;
                        index++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                params.fixedInfo.titles.remove("hk_name");
            }
        }
        // The full extras are kept as JSON, and getRequestParams returns them unchanged.
        params.extra = JsonUtils.mapToJsonObject(extra);

        if (listener != null) {
            listener.onItemSelected(params);
        }
        PrintUtils.debugLogger.e("财务选股", "完成读取传递给Activity的参数：" + params);
    }

    public String getCreateTime() {
        return params != null ? params.createTime : null;
    }

    public boolean isUserStrategy() {
        return params != null && params.userStrategy;
    }

    public String getName(boolean isTraditional) {
        if (params != null) {
            return isTraditional ? params.traditionalName : params.shortName;
        }
        return null;
    }

    public int getId() {
        return params != null ? params.id : 0;
    }

    /**
     * typeMap takes precedence; fixed titles are consulted only when typeMap is null.
     */
    public FpsType getFpsType(String key) {
        if (params != null) {
            if (params.typeMap != null) {
                return params.typeMap.get(key);
            } else if (params.fixedInfo != null) {
                if (params.fixedInfo.titles != null) {
                    return params.fixedInfo.titles.get(key);
                }
            }
        }
        return null;
    }

    /**
     * When conditions exist, only they are searched, using the id from the condition JSON.
     * Otherwise the fixed titles are searched by the ids numbered in parseArguments. The first
     * match wins, and a miss is logged and returns null.
     */
    public String findKeyById(int id) {
        if (params != null && params.conditions != null) {
            for (ConditionItem item : params.conditions) {
                if (item.id == id) {
                    return item.getRequestKey();
                }
            }
        } else if (params != null && params.fixedInfo != null && params.fixedInfo.titles != null) {
            Set<String> keys = params.fixedInfo.titles.keySet();
            for (String key : keys) {
                FpsType item =  params.fixedInfo.titles.get(key);
                if (item != null && item.id == id) {
                    return key;
                }
            }
        }
        PrintUtils.debugLogger.e("财务选股", "无法找到[" + id + "]对应的Key值！");
        return null;
    }

    /**
     * Matches the name in either language, searching the same source as findKeyById, and returns
     * the condition's request key or the title's map key.
     */
    public String findKeyByName(String name) {
        if (params != null && params.conditions != null) {
            for (ConditionItem item : params.conditions) {
                if (TextUtils.equals(name, item.simplifiedName) || TextUtils.equals(name, item.traditionalName)) {
                    return item.getRequestKey();
                }
            }
        } else if (params != null && params.fixedInfo != null && params.fixedInfo.titles != null) {
            Set<String> keys = params.fixedInfo.titles.keySet();
            for (String key : keys) {
                FpsType item =  params.fixedInfo.titles.get(key);
                if (item != null && (TextUtils.equals(name, item.name) || TextUtils.equals(name, item.nameTw))) {
                    return key;
                }
            }
        }
        PrintUtils.debugLogger.e("财务选股", "无法找到[" + name + "]对应的Key值！");
        return null;
    }

    /**
     * Same search as findKeyByName, but it returns the matching id as a decimal string, such as
     * 12.
     */
    public String findIdByName(String name) {
        if (params != null && params.conditions != null) {
            for (ConditionItem item : params.conditions) {
                if (TextUtils.equals(name, item.simplifiedName) || TextUtils.equals(name, item.traditionalName)) {
                    return item.id + "";
                }
            }
        } else if (params != null && params.fixedInfo != null && params.fixedInfo.titles != null) {
            Set<String> keys = params.fixedInfo.titles.keySet();
            for (String key : keys) {
                FpsType item =  params.fixedInfo.titles.get(key);
                if (item != null && (TextUtils.equals(name, item.name) || TextUtils.equals(name, item.nameTw))) {
                    return item.id + "";
                }
            }
        }
        PrintUtils.debugLogger.e("财务选股", "无法找到[" + name + "]对应的Key值！");
        return null;
    }

    /**
     * Only fixed strategies have a description; user strategies give null.
     */
    public String getDescription(boolean isTraditional) {
        if (params != null && params.fixedInfo != null) {
            return isTraditional ? params.fixedInfo.traditionalIntro : params.fixedInfo.simplifiedIntro;
        }
        return null;
    }


    public JSONArray getRequestItems() {
        return params != null ? params.getRequestItems() : new JSONArray();
    }

    public JSONObject getRequestParams() {
        return params != null ? params.getExtraParams() : new JSONObject();
    }

    public void fetchStocks(int page, int pagesize, int sortType, String sortName) {
        requestStocks(page, pagesize, sortType, sortName);
    }

    /**
     * Always asks for page 1.
     */
    public void fetchStocksByType(int pageSize, int sort, String sortName) {
        requestStocks(1, pageSize, sort, sortName);
    }

    /**
     * Runs two chained requests: the strategy query for the stored requestId, then a quote request
     * for the returned stocks. Errors and failures in the first step reset the count to 0 before
     * they are forwarded. Nothing is sent if parseArguments has not run.
     */
    private void requestStocks(int page, int pagesize, int sortType, String sortName) {
        // request data from server
        if (params != null) {

            ListResultListener<FpsResult> quoteListener = new ListResultListener<FpsResult>() {
                @Override
                public void onError(int requestId, String msg) {
                    if (listener != null) {
                        listener.onCountChanged(0);
                        listener.onError(requestId, msg);
                    }
                }

                @Override
                public void onList(List<FpsResult> list, int requestId, String msg) {
                    // parseQueryResponse always delivers exactly one FpsResult, so the first
                    // element holds the whole page.
                    FpsResult fpsData = list.get(0);
                    if (listener != null) {
                        listener.onCountChanged(fpsData.count);
                        List<FpsSymbol> fpsList = fpsData.createFpsSymbolList();
                        // The quote step is skipped when no listener is set; otherwise
                        // StockQuoteCallback passes the merged rows to that listener.
                        loadQuotes(fpsData.getSimpleStockList(), fpsList);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    if (listener != null) {
                        listener.onCountChanged(0);
                        listener.onFailure(msg);
                    }

                }
            };

            Runnable request = () -> {
                StrategyApi api = new StrategyApi();
                api.queryResult(params.requestId, page, pagesize, sortType, sortName, quoteListener);
            };
            ThreadUtils.executeRequest(request);

        } else {
            PrintUtils.debugLogger.e("财务选股", "FpsParams还未初始化");
        }
    }

    /**
     * The callback keeps a reference to list and fills it in place, so the same FpsSymbol objects
     * reach onList.
     */
    private void loadQuotes(List<SimpleStock> stocks, List<FpsSymbol> list) {
        // 行情数据
        Runnable request = () -> {
            QuotationRepository api = new QuotationRepository();
            api.requestSymbols(stocks, true, new StockQuoteCallback(this, list));
        };
        // request quotes and bond with fps data;
        ThreadUtils.executeRequest(request);
    }


    /**
     * Reports the outcome to onStatus with the saved name and with the code and message from
     * StrategyApi; the response data is ignored.
     */
    public void saveStrategy(Context context, String name, JSONArray condition) {
        ResponseListener<String> rListener = (data, code, msg) -> {
            if (listener != null) {
                listener.onStatus(name, code, msg);
            }
        };
        doSaveStrategy(context, name, condition, rListener);
    }

    private void doSaveStrategy(Context context, String name, JSONArray condition, ResponseListener<String> listener) {
        StrategyApi api = new StrategyApi();
        api.saveStrategy(context, name, condition, listener);
    }

    /**
     * Wraps the plain listener in a ListResponseHandler, the handler type
     * StrategyApi.fetchRemoveHistory takes.
     */
    public void fetchRemoveHistory(Context context, int id, ListResultListener<HistoryStock> listener) {
        StrategyApi api = new StrategyApi(AppConfig.getFallbackBaseUrl());
        api.fetchRemoveHistory(context, id, new ListResponseHandler<>(listener));
    }

    /**
     * Holds everything parseArguments read. userStrategy decides whether conditions and typeMap
     * are filled or fixedInfo is.
     */
    public static class StrategyParams {
        public String requestId;
        public String traditionalName;
        public String shortName;
        public String type;
        public int id;
        public int count;
        public int pageType;
        public String createTime;
        public boolean userStrategy;
        public FixedStrategy fixedInfo;
        public List<ConditionItem> conditions;
        public Map<String, FpsType> typeMap;
        public String simplifiedCondition;
        public String traditionalCondition;
        public JSONObject extra;

        /**
         * An index of 0 selects simplified names, and any other value selects traditional ones.
         * Fixed titles are ordered by their keys parsed as integers, so keys 10 and 2 give 2 then
         * 10, while user conditions keep their JSON order. Any other state, including a null
         * conditions list whose exception is caught, gives an empty list.
         */
        public List<String> getNames(int index) {
            if (!userStrategy && fixedInfo != null && fixedInfo.titles != null && fixedInfo.titles.size() > 0) {
                Map<String, FpsType> titles = fixedInfo.titles;
                int size = titles.size();
                String[] keys0 = new String[size];
                titles.keySet().toArray(keys0);
                List<String> keys = Arrays.asList(keys0);
                // Arrays.asList is backed by keys0, so sorting keys also reorders that array in
                // place.
                Collections.sort(keys, (o1, o2) -> {
                    int id1 = NumberUtils.parseInt(o1);
                    int id2 = NumberUtils.parseInt(o2);
                    return Integer.compare(id1, id2);
                });
                List<String> names = new ArrayList<>(size);
                for (String key : keys) {
                    FpsType item = titles.get(key);
                    if (item != null) {
                        String name = index == 0 ? item.name : item.nameTw;
                        names.add(name);
                    }
                }
                return names;
            }
            if (userStrategy) {
                try {
                    List<String> names = new ArrayList<>(conditions.size());
                    for (ConditionItem item : conditions) {
                        String name = (index == 0) ? item.simplifiedName : item.traditionalName;
                        names.add(name);
                    }
                    return names;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return new ArrayList<>(0);
        }

        public JSONObject getExtraParams() {
            return this.extra;
        }

        /**
         * Holds one entry per condition, in order; fixed strategies give an empty array.
         */
        public JSONArray getRequestItems() {
            JSONArray array = new JSONArray();
            if (conditions != null) {
                for (ConditionItem item : conditions) {
                    array.put(item.requestItem);
                }
            }
            return array;
        }

        @Override
        public String toString() {
            return "rid=" + requestId + ", condition.size=" + (conditions != null ? conditions.size() : 0);
        }
    }

    public static class ConditionItem {
        public int id;
        public String key;
        public String itemKey;

        public String simplifiedName;
        public String traditionalName;
        public String noticeShow;
        public JSONObject requestItem;

        /**
         * key wins unless it is empty, in which case itemKey is used.
         */
        public String getRequestKey() {
            return TextUtils.isEmpty(key) ? itemKey : key;
        }
    }

    /**
     * titles maps each key to its FpsType; parseArguments numbers the ids from 10 and removes
     * hk_name.
     */
    public static class FixedStrategy {
        public String simplifiedIntro;
        public String traditionalIntro;
        public String simplifiedShortIntro;
        public String traditionalShortIntro;
        public Map<String, FpsType> titles;
        public int id;
        public int sort;
        public int requestType;
    }

}
