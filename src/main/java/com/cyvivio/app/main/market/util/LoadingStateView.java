/*
 * Switches a screen among four states: loading, empty, error and success. It does this by toggling
 * the visibility of a content root view and up to three status TextViews. Each public show method
 * goes through showState, which sets visibility and text from the stored resource ids. Only the
 * error state installs a click handler, and that handler calls the retry listener. After every
 * switch the onStateChanged hook runs, even when a view update threw. The two-argument constructor
 * reuses one TextView for all three statuses.
 */
package com.cyvivio.app.main.market.util;

import android.view.View;
import android.widget.TextView;

import app.util2.PrintUtils;
import app.util2.ThrottledClickListener;

import dz.astock.shiji.R;

public class LoadingStateView {

    private final View rootView;

    private final TextView loadingView;

    private final TextView emptyView;

    private final TextView errorView;

    /**
     * These resource ids are read only inside showState, so changing one through a setter takes
     * effect at the next show call and does not touch text already on screen.
     */
    private int loadingTextRes;

    private int emptyTextRes;

    private int errorTextRes;
    private int successTextRes;

    private RetryListener retryListener;

    /**
     * With one shared TextView, each branch hides the other two references before showing the
     * chosen one, so the final VISIBLE call on the shared view wins.
     */
    public LoadingStateView(View rootView, TextView statusView) {
        this(rootView, statusView, statusView, statusView);
    }

    public LoadingStateView(View rootView, TextView loadingView, TextView emptyView,
                            TextView errorView) {
        this.rootView = rootView;
        this.loadingView = loadingView;
        this.emptyView = emptyView;
        this.errorView = errorView;
        this.loadingTextRes = R.string.loading_data_in_child;
        this.emptyTextRes = R.string.no_data_in_today;
        this.errorTextRes = R.string.loading_fail_in_child;
        this.successTextRes = R.string.loading_data_in_child;
    }

    private void showState(ViewState state) {
        try {
            if (state == ViewState.LOADING) {
                // Hiding comes before showing for the shared-view case; reversing the order would
                // leave a single status view GONE.
                rootView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                loadingView.setText(loadingTextRes);
                // Clears any retry handler left by a previous error state, so tapping the status
                // view while loading does not retry.
                errorView.setOnClickListener(null);
            } else if (state == ViewState.EMPTY) {
                rootView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText(emptyTextRes);
                errorView.setOnClickListener(null);
            } else if (state == ViewState.ERROR) {
                rootView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(errorTextRes);
                // retryListener is read at click time, so a listener set after showError still
                // fires; while it is null the tap does nothing.
                errorView.setOnClickListener(new ThrottledClickListener() {
                    @Override
                    public void onThrottledClick(View v) {
                        if (retryListener != null) {
                            retryListener.onRetry();
                        }
                    }
                });
            } else {
                // Success shows only the content root; all status views, including a shared one,
                // become GONE.
                rootView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                // Resets the shared text, so a single status view shows the success text (the
                // loading text unless set) next time.
                loadingView.setText(successTextRes);
                errorView.setOnClickListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            PrintUtils.debugLogger.error(getClass().getSimpleName(), "ui状态设置异常，因为：" + e.getMessage());
        }finally {
            // Runs in finally so the hook sees every requested state, including ones whose view
            // update failed.
            onStateChanged(state);
        }
    }

    public void showLoading() {
        showState(ViewState.LOADING);
    }

    public void showEmpty() {
        showState(ViewState.EMPTY);
    }

    public void showError() {
        showState(ViewState.ERROR);
    }

    public void showSuccess() {
        showState(ViewState.SUCCESS);
    }

    /**
     * Equivalent to showSuccess: the content root becomes visible and the status views are hidden.
     */
    public void hideLoading() {
        showSuccess();
    }

    public void setRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    /**
     * Empty hook for subclasses, called once after each state switch with the requested state.
     */
    protected void onStateChanged(ViewState state) {

    }

    public void setLoadingText(int loadingText) {
        this.loadingTextRes = loadingText;
    }

    public void setEmptyText(int emptyText) {
        this.emptyTextRes = emptyText;
    }

    public void setErrorText(int errorText) {
        this.errorTextRes = errorText;
    }

    public void setSuccessText(int successText) {
        this.successTextRes = successText;
    }

    /**
     * SUCCESS is the state handled by the final else branch in showState.
     */
    public enum ViewState {
        LOADING, EMPTY, ERROR, SUCCESS;
    }

    /**
     * Invoked from the error view's throttled click handler.
     */
    public interface RetryListener {

        void onRetry();
    }
}
