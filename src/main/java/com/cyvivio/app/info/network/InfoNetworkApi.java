package com.cyvivio.app.info.network;

import android.content.Context;

import app.callback.ListResultListener;
import app.net.HttpUtils;
import app.net.JsonBuilder;
import app.net.ResponseCallbackAdapter;
import app.util.AccountManager;
import app.util2.JsonUtils;
import app.util2.ThreadUtils;

import com.cyvivio.app.base.AppConfig;
import com.cyvivio.app.main.info.bean.AStockInfoContentBean;
import com.cyvivio.app.main.info.bean.AStockInfoListBean;
import com.cyvivio.app.main.info.bean.ArticleDetail;
import com.cyvivio.app.main.info.bean.ArticleInfo;
import com.cyvivio.app.main.info.bean.ChoiceInfo;
import com.cyvivio.app.main.info.bean.HKStockInfoContentBean;
import com.cyvivio.app.main.info.bean.HKStockInfoListBean;
import com.cyvivio.app.main.info.bean.InfoTabItemBean;
import com.cyvivio.app.main.info.bean.InfoTabItemContentBean;
import com.cyvivio.app.main.info.bean.InfoTitlesBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * News and info requests. Every request is a JSON POST to the news host; the reply is the usual
 * envelope {code, message, result}. Replies are parsed on the default executor by the callbacks of
 * this package, which hand them back to the parse methods here.
 */
public class InfoNetworkApi {

    /** Category id of the article search tab that createDefaultInfoTitle adds. */
    static final String ARTICLE_CATEGORY_ID = "2021";

    /**
     * The tab appended after the server's categories: the article search (category 2021).
     */
    public static InfoTitlesBean createDefaultInfoTitle() {
        InfoTitlesBean bean = new InfoTitlesBean();
        bean.id = ARTICLE_CATEGORY_ID;
        bean.code = ARTICLE_CATEGORY_ID;
        bean.name = "文章";
        bean.traditionalName = "文章";
        bean.weight = "0";
        return bean;
    }

    /** All news categories. */
    public void getCategories(ListResultListener<InfoTitlesBean> callback) {
        post("/info/titles", new JsonBuilder(), new TitlesCallback(callback));
    }

    /** The news categories of one type (10 news, 11 tools). */
    public void getCategoriesByType(int type, ListResultListener<InfoTitlesBean> callback) {
        JsonBuilder param = new JsonBuilder();
        param.put("type", type);
        post("/info/titles", param, new TitlesCallback(callback));
    }

    /** A page of the items of one category. */
    public void getInfoTabItems(int categoryId, int page, int pageSize, int type, ListResultListener<InfoTabItemBean> callback) {
        JsonBuilder param = new JsonBuilder();
        param.put("categoryId", categoryId);
        param.put("pageNum", page);
        param.put("pageSize", pageSize);
        param.put("type", type);
        post("/info/items", param, new ResponseCallback(this, callback));
    }

    /** The full text of one category item. */
    public void getInfoTabItemDetail(int id, ListResultListener<InfoTabItemContentBean> callback) {
        JsonBuilder param = new JsonBuilder();
        param.put("id", id);
        post("/info/item", param, new CachingResponseCallback(this, callback));
    }

    /** The selected news of one group. */
    public void getGroupNews(int groupId, ListResultListener<ChoiceInfo> callback) {
        JsonBuilder param = new JsonBuilder();
        param.put("groupId", groupId);
        post("/info/group", param, new ChoiceInfoCallback(this, callback));
    }

    /** A page of articles, newest first. */
    public void searchArticles(int page, int pageSize, ListResultListener<ArticleInfo> callback) {
        JsonBuilder param = new JsonBuilder();
        param.put("pageNum", page);
        param.put("pageSize", pageSize);
        post("/info/search", param, new QueryResultCallback(this, callback));
    }

    /** One article with its neighbours. */
    public void getArticleDetail(String id, ListResultListener<ArticleDetail> callback) {
        JsonBuilder param = new JsonBuilder();
        param.put("id", id);
        post("/info/article", param, new DetailResultCallback(this, callback));
    }

    /** One article of a live-room teacher; asked of the main server with the session. */
    public void getTeacherArticleDetail(Context context, int id, ListResultListener<ArticleDetail> callback) {
        JsonBuilder param = new JsonBuilder();
        param.put("sessionCode", AccountManager.getSessionCode(context));
        param.put("id", id);
        HttpUtils.postJsonAsync(AppConfig.getFallbackBaseUrl() + "/shijiservice/liveTeacher/articleDetail",
                param.getJson(), new DetailResultCallback(this, callback));
    }

    /** A page of A-share news of one stock; the result object is one AStockInfoListBean. */
    public void getAStockList(String market, String code, int page, int pageSize, ListResultListener<AStockInfoListBean> callback) {
        JsonBuilder param = new JsonBuilder();
        param.put("market", market);
        param.put("code", code);
        param.put("pageNum", page);
        param.put("pageSize", pageSize);
        post("/info/astock/list", param, new SummaryResultCallback(this, callback));
    }

    /** One A-share news item; the whole reply is the AStockInfoContentBean. */
    public void getAStockContent(String market, String id, String type, ListResultListener<AStockInfoContentBean> callback) {
        JsonBuilder param = new JsonBuilder();
        param.put("market", market);
        param.put("id", id);
        param.put("type", type);
        post("/info/astock/content", param, new StockInfoContentCallback(this, callback));
    }

    /** A page of Hong Kong stock news; the result object is one HKStockInfoListBean. */
    public void getHKStockNews(String marketType, int newsType, int region, String code, int page, int pageSize,
                               ListResultListener<HKStockInfoListBean> callback) {
        JsonBuilder param = new JsonBuilder();
        param.put("marketType", marketType);
        param.put("newsType", newsType);
        param.put("language", region);
        param.put("code", code);
        param.put("pageNum", page);
        param.put("pageSize", pageSize);
        post("/info/hkstock/list", param, new ObjectCallback<>(HKStockInfoListBean.class, callback));
    }

    /** One Hong Kong stock news item; the result object is one HKStockInfoContentBean. */
    public void getHKStockNewsDetail(int id, ListResultListener<HKStockInfoContentBean> callback) {
        JsonBuilder param = new JsonBuilder();
        param.put("id", id);
        post("/info/hkstock/detail", param, new ObjectCallback<>(HKStockInfoContentBean.class, callback));
    }

    private static void post(String path, JsonBuilder param, app.net.ResponseCallback callback) {
        HttpUtils.postJsonAsync(AppConfig.resolveNewsUrl(path), param.getJson(), callback);
    }

    // ---------------------------------------------------------------- parsing

    final void parseInfoTab(JSONObject json, ListResultListener callback) {
        parseList(json, InfoTabItemBean.class, callback);
    }

    final void parseInfoTabItemContent(JSONObject json, ListResultListener callback) {
        parseObject(json, InfoTabItemContentBean.class, callback);
    }

    static void parseDetailResult(InfoNetworkApi api, JSONObject json, ListResultListener callback) {
        parseObject(json, ArticleDetail.class, callback);
    }

    static void parseQueryResult(InfoNetworkApi api, JSONObject json, ListResultListener callback) {
        parseList(json, ArticleInfo.class, callback);
    }

    static void parseSummaryResult(InfoNetworkApi api, JSONObject json, ListResultListener callback) {
        parseObject(json, AStockInfoListBean.class, callback);
    }

    /**
     * A non-zero code goes to onError; a result array to onList (a new, changeable list), an
     * empty or missing one to onFailure; a bad body to onError with -1.
     */
    @SuppressWarnings("unchecked")
    static <T> void parseList(JSONObject json, Class<T> type, ListResultListener callback) {
        int code = json.optInt("code", -1);
        String message = json.optString("message");
        if (code != 0) {
            callback.onError(code, message);
            return;
        }
        try {
            JSONArray array = json.optJSONArray("result");
            if (array == null) {
                JSONObject result = json.optJSONObject("result");
                array = result == null ? null : result.optJSONArray("list");
            }
            List<T> list = array == null ? null : JsonUtils.jsonArrayToList(array, type);
            if (list == null || list.isEmpty()) {
                callback.onFailure(message);
            } else {
                callback.onList(new ArrayList<>(list), code, message);
            }
        } catch (Exception e) {
            callback.onError(-1, "Error:" + e.getMessage());
        }
    }

    /**
     * Like parseList for a result that is one object, handed on as a one-element list.
     */
    @SuppressWarnings("unchecked")
    static <T> void parseObject(JSONObject json, Class<T> type, ListResultListener callback) {
        int code = json.optInt("code", -1);
        String message = json.optString("message");
        if (code != 0) {
            callback.onError(code, message);
            return;
        }
        try {
            JSONObject result = json.optJSONObject("result");
            T bean = result == null ? null : JsonUtils.fromJson(result.toString(), type);
            if (bean == null) {
                callback.onFailure(message);
            } else {
                List<T> list = new ArrayList<>(1);
                list.add(bean);
                callback.onList(list, code, message);
            }
        } catch (Exception e) {
            callback.onError(-1, "Error:" + e.getMessage());
        }
    }

    /** Categories: the result array, parsed on the default executor. */
    private static final class TitlesCallback extends ResponseCallbackAdapter {
        private final ListResultListener<InfoTitlesBean> callback;

        TitlesCallback(ListResultListener<InfoTitlesBean> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(JSONObject json) {
            if (callback != null) {
                ThreadUtils.defaultExecutor().execute(() -> parseList(json, InfoTitlesBean.class, callback));
            }
        }

        @Override
        public void onError(int code, String message) {
            if (callback != null) {
                callback.onError(code, message);
            }
        }
    }

    /** A result object of the given type, parsed on the default executor. */
    private static final class ObjectCallback<T> extends ResponseCallbackAdapter {
        private final Class<T> type;
        private final ListResultListener<T> callback;

        ObjectCallback(Class<T> type, ListResultListener<T> callback) {
            this.type = type;
            this.callback = callback;
        }

        @Override
        public void onSuccess(JSONObject json) {
            if (callback != null) {
                ThreadUtils.defaultExecutor().execute(() -> parseObject(json, type, callback));
            }
        }

        @Override
        public void onError(int code, String message) {
            if (callback != null) {
                callback.onError(code, message);
            }
        }
    }
}
