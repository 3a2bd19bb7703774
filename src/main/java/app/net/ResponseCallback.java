/*
 * Joins Volley's JSON success and error listeners with onSuccess and onError hooks for interpreted
 * results.
 */
package app.net;

import com.android.volley.Response;

import org.json.JSONObject;

public interface ResponseCallback extends Response.Listener<JSONObject>, Response.ErrorListener
{
    void onSuccess(JSONObject json);

    void onError(int errorCode, String errorMessage);
}
