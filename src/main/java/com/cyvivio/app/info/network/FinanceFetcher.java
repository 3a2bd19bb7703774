/*
 * Posts finance report queries for a stock and turns the replies into FinanceBean lists. Each
 * public fetch method names one endpoint path and shares requestFinance, which builds the
 * stockCode/language/reportType body and posts it asynchronously to the quote URL with a
 * FinanceCallback. That callback, through ResultDispatcher, calls parseFinanceResponse, which
 * answers the handler with either the parsed list or an empty list plus a code and message.
 */
package com.cyvivio.app.info.network;

import app.callback.ListResultHandler;
import app.net.HttpUtils;
import app.net.JsonBuilder;
import app.util2.JsonUtils;

import com.cyvivio.app.base.AppConfig;
import com.cyvivio.app.module.user.api.SessionAwareApi;
import com.cyvivio.app.main.info.bean.FinanceBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.gson.reflect.TypeToken;

public class FinanceFetcher extends SessionAwareApi {

    public void fetchCashInfo(String stockCode, String language, String reportType, ListResultHandler<FinanceBean> callback){
        requestFinance("/f10/feature/cash_info", stockCode, language, reportType, callback);
    }

    public void fetchRateInfo(String stockCode, String language, String reportType, ListResultHandler<FinanceBean> callback){
        requestFinance("/f10/feature/rate_info", stockCode, language, reportType, callback);
    }

    public void fetchIncomeInfo(String stockCode, String language, String reportType, ListResultHandler<FinanceBean> callback){
        requestFinance("/f10/feature/income_info", stockCode, language, reportType, callback);
    }

    public void fetchSummaryInfo(String stockCode, String language, String reportType, ListResultHandler<FinanceBean> callback){
        requestFinance("/f10/feature/summary_info", stockCode, language, reportType, callback);
    }

    public void fetchBalanceInfo(String stockCode, String language, String reportType, ListResultHandler<FinanceBean> callback){
        requestFinance("/f10/feature/balance_info", stockCode, language, reportType, callback);
    }

    /**
     * A null handler is accepted here; FinanceCallback then skips both parsing and error
     * reporting.
     */
    private void requestFinance(String urlPath, String stockCode, String language, String reportType, ListResultHandler<FinanceBean> callback){
        JSONObject json = buildParams(stockCode, language, reportType);
        HttpUtils.postJsonAsync(AppConfig.resolveQuoteUrl(urlPath),
                                json,
                                new FinanceCallback(this,callback)
        );
    }

    /**
     * Package-private so ResultDispatcher can reach it; the handler must be non-null because every
     * branch calls it, and FinanceCallback only dispatches when it is set.
     */
    final void parseFinanceResponse(JSONObject json, ListResultHandler<FinanceBean> callback){
        int code = json.optInt("code");
        String message = json.optString("message");
        // A missing "code" key reads as 0 through optInt, so a reply without a code is treated as
        // success.
        if(code == 0){
            try {
                // A missing "result" array leaves array null, so toString throws and the catch
                // reports -1 with "parse err".
                JSONArray array = json.optJSONArray("result");
                List<FinanceBean> list = JsonUtils.fromJsonList(
                        array.toString(), 
                        new TypeToken<List<FinanceBean>>(){}.getType()
                );
                if (list != null && list.size() > 0) {
                    // Each bean gets initDataRate called before the list is handed over, so the
                    // handler never sees uninitialised items.
                    for(FinanceBean item : list){
                        item.initDataRate();
                    }
                    callback.onResult(list, code, message);
                }else {
                    // A null or empty parsed list is reported with its own fixed code rather than
                    // the server's 0, so callers can tell it apart from real data.
                    callback.onResult(callback.newList(0), 2018, "empty data");
                }
            }catch (Exception e){
                callback.onResult(callback.newList(0), -1, "parse err");
            }
        }else {
            callback.onResult(callback.newList(0), code, message);
        }
    }

    private JSONObject buildParams(String stockCode, String language, String reportType){
        JsonBuilder param = new JsonBuilder();
        param.put("stockCode", stockCode);
        param.put("language", language);
        param.put("reportType", reportType);
        return param.getJson();
    }
}
