/*
 * Implements all three ListResultListener methods as no-ops, so subclasses override only the
 * callbacks they need.
 */
package app.callback;

import java.util.List;

public abstract class SimpleListener<T> implements ListResultListener<T> {

	@Override
	public void onList(List<T> msgList, int total, String errMsg) {
	}

	@Override
	public void onError(int errCode, String errMsg) {
	}

	@Override
	public void onFailure(String msg) {
	}

}
