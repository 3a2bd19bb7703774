/*
 * Forwards a request's reply or Volley error to its ResponseCallback; HttpUtils creates one for
 * each delivery.
 */
package app.net;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public class ResponseDispatcher {
    private final ResponseCallback listener;

    ResponseDispatcher(final ResponseCallback l) {
        listener = l;

    }

    void deliverSuccess(final String url, final String requestBody, final JSONObject json) {
        // A null callback drops replies and errors alike.
        if (listener != null) {
            listener.onResponse(json);
        }
    }

    void deliverError(final String url, final VolleyError error, final String requestBody) {
        if (listener != null) {
            listener.onErrorResponse(error);
        }
    }

}
