/*
 * Reads a reply shaped as {code, message, result} and calls onSuccess with the extracted result
 * when code is 0, or onError with the code and message otherwise; subclasses implement both.
 * handleResponse records code and message before dispatching, so getCode and getMessage can be
 * read inside the callbacks. Volley failures are mapped by VolleyHelper.toErrorCode and do not
 * update those fields. With executeInCaller set, both paths are wrapped through
 * ThreadUtils.executeOnMainOrRun.
 */
package app.net;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;

import app.util2.PrintUtils;
import app.util2.ThreadUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JsonResponseListener implements ResponseCallback {

    public JsonResponseListener() {
        this(false);
    }

    public JsonResponseListener(boolean executeInCaller) {
        this.executeInCaller = executeInCaller;
    }

    final private boolean executeInCaller;

    /**
     * These hold the values from the last parsed reply and stay empty and 0 until one arrives.
     */
    private String message = "";
    private int code = 0;


    private void dispatchError(int errorCode, String errorMessage) {
        onError(errorCode, errorMessage);
    }

    /**
     * Turns a result array into {"data":[...]}. When result is not an array it falls back to
     * wrapStringResult, and any exception yields an empty object.
     */
    private JSONObject parseResultArray(JSONObject jsonObject) {
        try {
            JSONObject retJO = new JSONObject();
            JSONArray jArray = jsonObject.optJSONArray("result");
            if (jArray == null) return wrapStringResult(jsonObject);
            retJO.put("data", jArray);
            jsonObject = retJO;
        } catch (Exception ex) {
            PrintUtils.errorLogger.error(getClass().getSimpleName(), "解析response异常>>" + ex.toString());
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    private void handleResponse(final JSONObject jsonObject) {
        // A null reply is dropped without calling onSuccess or onError.
        if (jsonObject != null) {
            int nCode = parseCode(jsonObject);
            message = jsonObject.optString("message");
            code = nCode;
            JSONObject result = extractResult(jsonObject);
            // The result is extracted even for error codes but only delivered on success; for
            // example, {"code":3} without a message calls onError(3, "load failed.").
            if (nCode == 0) {
                onSuccess(result);
            } else {
                dispatchError(nCode, jsonObject.optString("message", "load failed."));
            }
        }
    }

    /**
     * A non-empty string or number under result becomes a one-item array, so "ok" gives
     * {"data":["ok"]}; a missing or empty result gives {}.
     */
    private JSONObject wrapStringResult(JSONObject json) {
        String rets = json.optString("result");
        if (!TextUtils.isEmpty(rets)) {
            JSONObject data = new JSONObject();
            JSONArray parray = new JSONArray();
            parray.put(rets);
            try {
                data.put("data", parray);
            } catch (Exception ex) {
                PrintUtils.errorLogger.error(getClass().getSimpleName(), "重新封包异常>>" + ex.toString());
            }
            return data;
        }
        return new JSONObject();
    }

    /**
     * An object result is returned as is; only if none exists is an array tried, then a scalar.
     */
    protected JSONObject extractResult(final JSONObject js) {
        JSONObject result = js.optJSONObject("result");
        if (result == null) result = parseResultArray(js);
        return result;
    }

    @Override
    public void onResponse(final JSONObject response) {
        if (executeInCaller) {
            ThreadUtils.executeOnMainOrRun(new Runnable() {
                @Override
                public void run() {
                    handleResponse(response);
                }
            });

        } else {
            handleResponse(response);
        }
    }


    @Override
    public void onErrorResponse(final VolleyError error) {
        Log.e("VolleyResponseListener", "", error);
        Log.e("VolleyResponseListener", "request take time: " + error.getNetworkTimeMs());

        if (executeInCaller) {
            ThreadUtils.executeOnMainOrRun(new Runnable() {
                @Override
                public void run() {
                    dispatchError(VolleyHelper.toErrorCode(error), error.toString());
                }
            });
        } else {
            dispatchError(VolleyHelper.toErrorCode(error), error.toString());
        }
    }

    /**
     * A missing or unparseable code reads as -1 and so is treated as an error; subclasses may
     * override this.
     */
    protected int parseCode(final JSONObject response) {
        return response.optInt("code", -1);
    }

    public final int getCode() {
        return code;
    }

    public final String getMessage() {
        return message;
    }
}
