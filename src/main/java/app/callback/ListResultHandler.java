/*
 * Base for receivers of a list result; newList gives callers a fresh ArrayList of the requested
 * initial capacity.
 */
package app.callback;

import java.util.ArrayList;
import java.util.List;

public abstract class ListResultHandler<T> {
	abstract public void onResult(final List<T> result, int errorCode, String errorMessage);
	public final List<T> newList(int initialCapacity) {
		return new ArrayList<T>(initialCapacity);
	}
}
