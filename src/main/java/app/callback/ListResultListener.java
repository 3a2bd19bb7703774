/*
 * Receives a list result, an error code with message, or just a failure message.
 */
package app.callback;

import java.util.List;

public interface ListResultListener<T> {
	public void onList(List<T> list, int errorCode, String errorMessage);

	public void onError(int errorCode, String errorMessage);

	public void onFailure(String errorMessage);
}
