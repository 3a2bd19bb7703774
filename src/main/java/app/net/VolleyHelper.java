/*
 * Owns the single Volley RequestQueue used by HttpUtils and maps Volley errors to numeric codes
 * for the response listeners. initRequestQueue must run before any request is queued.
 */
package app.net;

import android.content.Context;

import com.android.volley.AuthFailureError;
import hk.android.volley.BadURLError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;

public class VolleyHelper {
    private static RequestQueue requestQueue;

    public static void initRequestQueue(Context context) {
        try {

            // Null key and trust managers make the context use the platform defaults, so
            // certificates are checked in the usual way.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            sslContext.init(null, null, new SecureRandom());


            // The HurlStack gets no URL rewriter and takes its sockets from this TLS context.
            HurlStack stack = new HurlStack(null, sslContext.getSocketFactory());
            requestQueue = Volley.newRequestQueue(context, stack);
        } catch (Exception e) {
            // Failures are only printed, leaving any earlier queue in place or the field null; in
            // the null case getRequestQueue throws.
            e.printStackTrace();
        }
    }


    public static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            throw new IllegalStateException("RequestQueue not initialized");
        }
        return requestQueue;
    }

    public static int toErrorCode(VolleyError error) {
        // Types are checked in this order and the first match wins; for example, a TimeoutError
        // gives -102023.
        if (error instanceof ServerError) {
            return -102026;
        } else if (error instanceof NoConnectionError) {
            return -102022;
        } else if (error instanceof TimeoutError) {
            return -102023;
        } else if (error instanceof BadURLError) {
            return -102021;
        } else if (error instanceof ParseError) {
            return -102024;
        } else if (error instanceof AuthFailureError) {
            return -102025;
        }

        // Other errors return the HTTP status when a response exists, for example 404, and -1
        // otherwise.
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null) {
            return networkResponse.statusCode;
        } else {
            return -1;
        }
    }
}
