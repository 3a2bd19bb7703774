/*
 * A Volley DefaultRetryPolicy whose default is a 15000 ms timeout and one retry; a backoff
 * multiplier of 0 keeps that timeout unchanged on the retry.
 */
package app.net;

import com.android.volley.DefaultRetryPolicy;

public class RetryPolicy extends DefaultRetryPolicy{

	public RetryPolicy () {
		this(15000, 1, 0.0F);
	}
	
	public RetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
		super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
	}

}
