/*
 * Turns a list result into ListResultListener calls. Every result first goes to the onSuccess
 * hook. The listener then gets onList for a non-empty list with code 0, onFailure for an empty
 * list or code 2018, and onError for any other code.
 */
package app.callback;

import java.util.List;

public class ListResponseHandler<T> extends ListResultHandler<T> {

	private final ListResultListener<T> listener;

	public ListResponseHandler(ListResultListener<T> listener) {
		this.listener = listener;
	}

	@Override
	public final void onResult(List<T> result, int errorCode, String errorMessage) {
		onSuccess(result, errorCode, errorMessage);
		if (listener != null) {
			if (errorCode == 0) {
				// result must be non-null whenever errorCode is 0, because size() is called on it.
				if (result.size() > 0) {
					// Passes 0 as the code because this branch runs only when errorCode is 0.
					listener.onList(result, 0, errorMessage);
				} else {
					listener.onFailure(errorMessage);
				}
			} else if (errorCode == 2018) {
				listener.onFailure(errorMessage);
			} else {
				listener.onError(errorCode, errorMessage);
			}
		}
	}
	
	protected void onSuccess(List<T> result, int errorCode, String errorMessage) {
	}
}
