/*
 * Switches between a status page and a data page according to a State value. On construction it
 * asks the subclass for the loading, empty and error views, stacks them in one FrameLayout as
 * child 0, and adds the data view, if any, as child 1. setState stores the state, shows the
 * matching view, and for LOADING also calls loadData. Tapping the error view reports ERROR and
 * then re-enters LOADING, which starts another load.
 */
package com.velvono.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

public abstract class BaseStateView extends ViewSwitcher {

    public State state;

    public View loadingView;
    public View emptyView;
    public View errorView;
    public View dataView;


    /**
     * initViews runs inside this constructor, so the subclass getters are called before the
     * subclass's own field initializers run.
     */
    public BaseStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        FrameLayout container = new FrameLayout(getContext());

        loadingView = getLoadingView();
        emptyView = getEmptyView();
        errorView = getErrorView();
        // The three status views must be non-null: they are added and hidden here without checks.
        container.addView(loadingView);
        container.addView(emptyView);
        container.addView(errorView);

        loadingView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        errorView.setVisibility(GONE);

        dataView = getDataView();

        // Child indices matter: refreshViews shows index 0 for any status state and index 1 for
        // SUCCESS.
        addView(container, 0);
        if (dataView != null)
            addView(dataView, 1);

        bindClickListeners();
    }

    private void bindClickListeners() {
        if (errorView != null)
            errorView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ERROR is reported first; the following setState(LOADING) then calls loadData
                    // again.
                    onStateChange(State.ERROR);
                    setState(State.LOADING);
                }
            });
        if (emptyView != null)
            emptyView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStateChange(State.EMPTY);
                }
            });
        if (loadingView != null)
            loadingView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStateChange(State.LOADING);
                }
            });
    }

    public abstract View getLoadingView();

    public abstract View getErrorView();

    public abstract View getEmptyView();

    public abstract View getDataView();

    private void updateState() {
        refreshViews();
        if (state == State.LOADING)
            loadData();
    }

    private void refreshViews() {
        // A branch runs only if its own view exists, yet it touches all three status views. With
        // no matching view, as for SUCCESS without a data view, nothing changes and the current
        // child stays shown.
        if (state == State.LOADING && loadingView != null) {
            errorView.setVisibility(GONE);
            emptyView.setVisibility(GONE);
            loadingView.setVisibility(VISIBLE);
            setDisplayedChild(0);
            return;
        } else if (state == State.ERROR && errorView != null) {
            errorView.setVisibility(VISIBLE);
            emptyView.setVisibility(GONE);
            loadingView.setVisibility(GONE);
            setDisplayedChild(0);
            return;
        } else if (state == State.EMPTY && emptyView != null) {
            errorView.setVisibility(GONE);
            emptyView.setVisibility(VISIBLE);
            loadingView.setVisibility(GONE);
            setDisplayedChild(0);
        } else if (state == State.SUCCESS && dataView != null) {
            setDisplayedChild(1);
        }
    }

    public enum State {
        LOADING,
        ERROR,
        EMPTY,
        SUCCESS;
    }

    public void setState(State state) {
        this.state = state;
        updateState();
    }

    /**
     * Empty by default; only the tap listeners call it, passing the tapped view's state, while
     * setState never does.
     */
    protected void onStateChange(State state) {

    }


    protected abstract void loadData();
}
