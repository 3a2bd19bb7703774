/*
 * Holds a RetryPolicy; getPolicy returns a new default policy on every call while the held one is
 * null.
 */
package app.net;

public class RetryPolicyHolder {
	private RetryPolicy policy;
	
	public RetryPolicyHolder () {
		this(new RetryPolicy());
	}

	public RetryPolicyHolder (RetryPolicy policy) {
		this.policy = policy;
	}
	
	public RetryPolicy getPolicy() {
		return policy == null ? 
				new RetryPolicy() :policy;
	}
}
