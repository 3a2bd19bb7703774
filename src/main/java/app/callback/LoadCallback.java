package app.callback;

public interface LoadCallback<T> {
	/**
	 * Receives the loaded object. Nothing here fixes which thread calls it.
	 */
	public void onLoaded(T obj);
}
