/*
 * Posts form requests for session checks, server and app configuration, subscription rights,
 * gifts, agreements and stock lists to paths under AppConfig.getFallbackBaseUrl(), and adapts each
 * reply to the caller's list-style listener or handler. Most methods put the session code in the
 * form body. getGift, getRecommendedStocks, getVersionList and getStockList also send it as a
 * header built by buildHeaders. Error callbacks usually call the inherited handleSessionError
 * first, which may show the kicked-offline or expired-session dialog, and then pass the error on.
 * The class keeps no state between calls.
 */
package com.cyvivio.app.module.user.api;

import android.content.Context;

import app.util.AccountManager;
import app.util.UiUtil;
import app.callback.ListResponseHandler;
import app.callback.ListResultHandler;
import app.callback.ListResultListener;
import app.callback.ResponseListener;
import app.net.HttpUtils;
import app.net.JsonBuilder;
import app.net.JsonResponseListener;
import app.net.ListResponseListener;
import app.net.ObjectResponseListener;
import app.net.QueryBuilder;

import com.cyvivio.app.base.AppConfig;
import com.cyvivio.app.main.market.feature.entity.ArtificialStocks;
import com.cyvivio.app.main.market.feature.entity.DataShow;
import com.cyvivio.app.main.market.feature.entity.DataSpeakingStockBean;
import com.cyvivio.app.main.market.feature.entity.DataSpeakingStockBeanObj;
import com.cyvivio.app.main.user.bean.AppConfigBean;
import com.cyvivio.app.main.user.bean.GetGiftInfo;
import com.cyvivio.app.main.user.bean.SubscribeConfigBean;
import com.cyvivio.app.main.user.bean.UrlConfigBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CustomerServiceApi extends SessionAwareApi {

    /**
     * 服务器信息
     * @param sessionCode       sessionCode
     * @param listener          listener
     */
    void getServerUrlConfig(final Context context, String sessionCode, ListResultListener<UrlConfigBean> listener){
        // The session code is the only form field. The reply goes to an ObjectResponseListener
        // given the UrlConfigBean class, which feeds a ListResponseHandler wrapping listener.
        QueryBuilder builder = new QueryBuilder();
        builder.add("sessionCode", sessionCode);

        ListResponseHandler<UrlConfigBean> handler = new ListResponseHandler<>(listener);
        HttpUtils.postForm(AppConfig.getFallbackBaseUrl() + "/shijiservice/pcServerInfo"
                , builder.toString()
                , new ObjectResponseListener<UrlConfigBean>(handler, UrlConfigBean.class){
                    @Override
                    public void onError(int errCode, String errMsg) {
                        // handleSessionError runs before the default error path and catches its
                        // own exceptions, so super.onError still reaches the handler.
                        handleSessionError(context, errCode, errMsg);
                        super.onError(errCode, errMsg);
                    }
                });
    }

    /**
     * session check
     * @param sessionCode       session code
     * @param listener          listener
     */
    void checkSession(final Context context, String sessionCode, ListResultListener<JSONObject> listener){
        QueryBuilder builder = new QueryBuilder();
        builder.add("sessionCode", sessionCode);

        HttpUtils.postForm(AppConfig.getFallbackBaseUrl() + "/shijiservice/customer/check_session"
                , builder.toString()
                , new JsonResponseListener(){
                    @Override
                    public void onSuccess(JSONObject resp) {
                        if(listener != null) {
                            // The list holds at most the one response object. A null resp leaves
                            // it empty and becomes onFailure with the fixed text "response null".
                            // Otherwise onList gets the object with code 0 and the server message,
                            // whatever getCode() returned. With a null listener the reply goes
                            // unreported.
                            List<JSONObject> list = new ArrayList<>(1);
                            if(resp != null) {
                                list.add(resp);
                            }
                            if(list.isEmpty()){
                                listener.onFailure("response null");
                            } else {
                                listener.onList(list, 0, getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        // Session handling runs even when listener is null, so a kick or expiry is
                        // still surfaced.
                        handleSessionError(context, errCode, errMsg);
                        if(listener != null){
                            listener.onError(errCode, errMsg);
                        }
                    }
                });
    }

    /**
     * 刷新session
     * @param sessionCode       sessionCode
     * @param listener          listener
     */
    void refreshSession(final Context context, String sessionCode, ListResultListener<JSONObject> listener){
        QueryBuilder builder = new QueryBuilder();
        builder.add("sessionCode", sessionCode);

        // Same flow as checkSession against refresh_session: a one-element list with code 0 on
        // success, onFailure with "response null" when the body is null, and session handling
        // before onError.
        HttpUtils.postForm(AppConfig.getFallbackBaseUrl() + "/shijiservice/customer/refresh_session"
                , builder.toString()
                , new JsonResponseListener(){
                    @Override
                    public void onSuccess(JSONObject resp) {
                        if(listener != null) {
                            List<JSONObject> list = new ArrayList<>(1);
                            if(resp != null) {
                                list.add(resp);
                            }
                            if(list.isEmpty()){
                                listener.onFailure("response null");
                            } else {
                                listener.onList(list, 0, getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        handleSessionError(context, errCode, errMsg);
                        if(listener != null){
                            listener.onError(errCode, errMsg);
                        }
                    }
                });
    }

    void querySubscribeRights(String sessionCode, final ListResultHandler<SubscribeConfigBean> listener) {

        String url = AppConfig.getFallbackBaseUrl() + "/shijiservice/subscribe/right_list";
        QueryBuilder builder = new QueryBuilder();
        builder.add("sessionCode", sessionCode);

        // The server replies with a list of SubscribeConfigBean.FunBean items. They are wrapped
        // into a single SubscribeConfigBean, so the caller sees a list of at most one bean. Errors
        // arriving here go to ListResponseListener's own path with no handleSessionError call.
        HttpUtils.postForm(url, builder.toString(), new ListResponseListener<>(new ListResultHandler<SubscribeConfigBean.FunBean>(){
            @Override
            public void onResult(List<SubscribeConfigBean.FunBean> results, int errCode, String errMsg) {
                if(listener != null){
                    // Only a non-empty result with code 0 is wrapped. For example, three FunBeans
                    // with code 0 give one bean whose fun list has three entries. An empty list or
                    // a nonzero code yields an empty list with the original code and message.
                    if (results.size() > 0 && errCode == 0) {
                        final SubscribeConfigBean bean = new SubscribeConfigBean();
                        bean.setFun(results);
                        List<SubscribeConfigBean> list = listener.newList(1);
                        list.add(bean);

                        listener.onResult(list, errCode, errMsg);
                    } else {
                        listener.onResult(new ArrayList<>(0), errCode, errMsg);
                    }
                }

            }
        }, SubscribeConfigBean.FunBean.class));
    }

    /**
     * 领福利
     */
    public void getGift(final Context context, final ListResultHandler<GetGiftInfo> responseHandler) {
        QueryBuilder builder = new QueryBuilder();
        // The session code is read from AccountManager twice, once for the form body and once for
        // the sessionCode header. An empty code leaves the header map empty.
        builder.add("sessionCode", AccountManager.getSessionCode(context));
        String url = AppConfig.getFallbackBaseUrl() + "/shijiservice/customer/getGift";
        Map<String, String> header = buildHeaders(AccountManager.getSessionCode(context));

        HttpUtils.postFormWithHeaders(url, builder.build(), header, new ObjectResponseListener<GetGiftInfo>(responseHandler) {
            @Override
            public void onError(int errCode, String errMsg) {
                handleSessionError(context, errCode, errMsg);
                super.onError(errCode, errMsg);
            }
        });
    }

    /**
     * 查询app配置信息
     * @param orgCode           orgCode
     * @param versionCode       versionCode
     * @param listener          listener
     */
    void queryAppConfig(String orgCode,String versionCode, final ListResultListener<AppConfigBean> listener){
        // No session code is sent. The form carries the org code, the fixed client type android
        // and the version under the key versionCheck.
        QueryBuilder builder = new QueryBuilder();
        builder.add("orgCode", orgCode);
        builder.add("clientType", "android");
        builder.add("versionCheck", versionCode);

        ListResponseHandler<AppConfigBean> handler = new ListResponseHandler<>(listener);
        HttpUtils.postForm(AppConfig.getFallbackBaseUrl() + "/shijiservice/customer/query_dataConfByOrg"
                , builder.build()
                , new ObjectResponseListener<AppConfigBean>(handler){
                    @Override
                    public void onError(int errCode, String errMsg) {
                        // The method takes no Context, so session handling uses the application
                        // context from UiUtil.getApp().
                        handleSessionError(UiUtil.getApp(), errCode, errMsg);
                        super.onError(errCode, errMsg);
                    }
                });
    }

    /**
     * 签署免责协议
     */
    public void signAgreement(final Context context, String sessionCode,  final ResponseListener<String> listener) {
        // The session code goes into a JsonBuilder object, and that object's JSON text becomes the
        // body posted to /cus/sign_agreement.
        JsonBuilder builder = new JsonBuilder();
        builder.put("sessionCode", sessionCode);

        HttpUtils.postForm(AppConfig.getFallbackBaseUrl() + "/cus/sign_agreement"
                , builder.getJson().toString()
                , new JsonResponseListener(){
                    @Override
                    public void onSuccess(JSONObject resp) {
                        if(listener != null) {
                            // Success is reported as code 0, with the server message passed as
                            // both the result value and the message text.
                            listener.onResponse(getMessage(), 0, getMessage());
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        handleSessionError(context, errCode, errMsg);
                        if(listener != null){
                            // Errors reuse the same onResponse callback with the error code and
                            // text, so callers tell success from failure by the code alone.
                            listener.onResponse(getMessage(), errCode, errMsg);
                        }
                    }
                });
    }

    /**
     * 荐股列表
     */
    public void getRecommendedStocks(final Context context, String date, final ListResultHandler<ArtificialStocks> responseHandler) {
        QueryBuilder builder = new QueryBuilder();
        builder.add("sessionCode", AccountManager.getSessionCode(context));
        builder.add("date", date);
        String url = AppConfig.getFallbackBaseUrl() + "/shijiservice/recommendedstocks/list";
        Map<String, String> header = buildHeaders(AccountManager.getSessionCode(context));

        // The override only delegates to super, so no session handling runs for this request's
        // errors.
        HttpUtils.postFormWithHeaders(url, builder.build(), header, new ListResponseListener<ArtificialStocks>(responseHandler) {
            @Override
            public void onError(int errCode, String errMsg) {
                super.onError(errCode, errMsg);
            }
        });
    }

    /**
     * 版本列表
     */
    public void getVersionList(final Context context, final ListResultHandler<DataShow> responseHandler) {
        QueryBuilder builder=new QueryBuilder();
        builder.add("sessionCode", AccountManager.getSessionCode(context));
        // Only the session code is sent, both in the form and as a header. The reply list reaches
        // responseHandler through ListResponseListener.
        String url = AppConfig.getFallbackBaseUrl() + "/shijiservice/chooseStock/versionList";
        Map<String, String> header = buildHeaders(AccountManager.getSessionCode(context));
        HttpUtils.postFormWithHeaders(url, builder.build(), header, new ListResponseListener<DataShow>(responseHandler) {
            @Override
            public void onError(int errCode, String errMsg) {
                handleSessionError(context, errCode, errMsg);
                super.onError(errCode, errMsg);
            }
        });
    }

    /**
     * 版本对应股票列表
     */
    public void getStockList(final Context context, int bid, final ListResultHandler<DataSpeakingStockBean> responseHandler) {
        QueryBuilder builder=new QueryBuilder();
        builder.add("sessionCode", AccountManager.getSessionCode(context));
        // versionId carries the bid argument as an int. The reply is read as a list of
        // DataSpeakingStockBean.
        builder.add("versionId", bid);
        String url = AppConfig.getFallbackBaseUrl() + "/shijiservice/chooseStock/stockList";
        Map<String, String> header = buildHeaders(AccountManager.getSessionCode(context));
        HttpUtils.postFormWithHeaders(url, builder.build(), header, new ListResponseListener<DataSpeakingStockBean>(responseHandler) {
            @Override
            public void onError(int errCode, String errMsg) {
                handleSessionError(context, errCode, errMsg);
                super.onError(errCode, errMsg);
            }
        });
    }
    /**
     * Hits the same stockList endpoint as getStockList but sends no header. The reply is treated
     * as one DataSpeakingStockBeanObj and delivered to listener through a ListResponseHandler.
     */
    public void getStockListObj(final Context context, int bid, final ListResultListener<DataSpeakingStockBeanObj> listener) {
        QueryBuilder builder=new QueryBuilder();
        builder.add("sessionCode", AccountManager.getSessionCode(context));
        builder.add("versionId", bid);

        ListResponseHandler<DataSpeakingStockBeanObj> handler = new ListResponseHandler<>(listener);
        HttpUtils.postForm(AppConfig.getFallbackBaseUrl() + "/shijiservice/chooseStock/stockList"
                , builder.toString()
                , new ObjectResponseListener<DataSpeakingStockBeanObj>(handler, DataSpeakingStockBeanObj.class){
                    @Override
                    public void onError(int errCode, String errMsg) {
                        handleSessionError(context, errCode, errMsg);
                        super.onError(errCode, errMsg);
                    }
                });
    }

}
