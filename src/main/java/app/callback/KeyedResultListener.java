/*
 * Receives a page of results with its last key, an error code with message, or a failure message.
 */
package app.callback;

import java.util.List;

public interface KeyedResultListener<T, K> {
	public void onError(int errorCode, String errorMessage);

	public void onSuccess(List<T> list, K lastKey, int errorCode, String errorMessage);

	public void onFailure(String errorMessage);
}
