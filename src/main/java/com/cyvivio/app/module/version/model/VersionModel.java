/*
 * Fetches the latest product version with a form POST and, when a handler is given, reports a
 * list: one VersionBean with code 0 on success, otherwise an empty list with an error code. Failed
 * requests go to handleSessionError first, so session errors are handled even without a handler.
 */
package com.cyvivio.app.module.version.model;

import app.callback.ListResultHandler;
import app.net.HttpUtils;
import app.net.JsonResponseListener;
import app.net.QueryBuilder;
import app.util.ThemeUtil;
import app.util.UiUtil;
import app.util2.JsonUtils;

import com.cyvivio.app.base.AppConfig;
import com.cyvivio.app.main.userset.bean.VersionBean;
import com.cyvivio.app.module.user.api.SessionAwareApi;

import java.util.List;

import org.json.JSONObject;

public class VersionModel extends SessionAwareApi {

    public void queryLastVersion(final String productKey, final String childKey, final String orgCode,
                                 final ListResultHandler<VersionBean> handler) {
        QueryBuilder query = new QueryBuilder();
        query.add("productKey", productKey);
        query.add("childProductKey", childKey);
        query.add("orgCode", orgCode);
        // Language is the simplified tag ThemeUtil derives from the application context.
        query.add("language", ThemeUtil.getSimplifiedLanguageTag(UiUtil.getApp()));

        HttpUtils.postForm(AppConfig.getFallbackBaseUrl() + "/shijiservice/customer/query_lastProductVer", query.toString(),
                new JsonResponseListener() {

                    @Override
                    public void onSuccess(JSONObject list) {
                        if (handler != null) {
                            VersionBean obj = JsonUtils.fromJson(list.toString(), VersionBean.class);
                            if (obj != null) {
                                List<VersionBean> version = handler.newList(1);
                                version.add(obj);
                                handler.onResult(version, 0, getMessage());
                            } else {
                                // A body that does not parse to a VersionBean becomes an empty
                                // list with code 2018 and the message prefixed by empty data:,
                                // which VersionCheckCallback treats as a failure.
                                handler.onResult(handler.newList(0), 2018,
                                        "empty data:" + getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(int errorNo, String errorMsg) {
                        // Runs before the handler check, so session errors are processed even when
                        // handler is null.
                        handleSessionError(UiUtil.getApp(), errorNo, errorMsg);
                        if (handler != null) {
                            handler.onResult(handler.newList(0), errorNo, errorMsg);
                        }
                    }
                });
    }

}
