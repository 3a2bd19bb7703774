/*
 * Maps raw Volley callbacks straight onto onSuccess and onError without reading any code field,
 * unlike JsonResponseListener.
 */
package app.net;

import android.util.Log;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public abstract class ResponseCallbackAdapter implements ResponseCallback {

    @Override
    public void onResponse(final JSONObject response) {
        // A null reply becomes onError(-1, "response is null").
        if (response != null) {
            onSuccess(response);
        } else {
            onError(-1, "response is null");
        }
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        String errorDesc = "";

        Log.e("VolleyResponseListener", "", error);
        Log.e("VolleyResponseListener", "request take time: " + error.getNetworkTimeMs());


        errorDesc = error.toString();

        // The code comes from VolleyHelper.toErrorCode and the message is the error's toString.
        onError(VolleyHelper.toErrorCode(error), errorDesc);
    }
}
