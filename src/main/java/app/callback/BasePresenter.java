package app.callback;

/**
 * Common root of the presenter and view contracts.
 */
public interface BasePresenter {
}
