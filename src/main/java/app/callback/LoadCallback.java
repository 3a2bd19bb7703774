package app.callback;

public interface LoadCallback<T> {
	/**
	 * Receives the loaded object. Nothing here fixes which thread calls it.
	 */
	public default void onLoaded(T obj) {
		setPresenter(obj);
	}

	/**
	 * The same callback under the name that views use for the presenter that serves them. An
	 * implementer overrides one of the two.
	 */
	public default void setPresenter(T presenter) {
		onLoaded(presenter);
	}
}
