package hk.android.volley;

import com.android.volley.VolleyError;

/**
 * A Volley error for a request whose URL cannot be used; VolleyHelper and
 * QuotationResponseListener tell it apart from the other Volley errors.
 */
public class BadURLError extends VolleyError {

    public BadURLError() {
    }

    public BadURLError(String message) {
        super(message);
    }

    public BadURLError(String message, Throwable cause) {
        super(message, cause);
    }
}
