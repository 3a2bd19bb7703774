/*
 * View contract the search presenter reports to: per-position add and remove outcomes, result or
 * empty-result display, and a Context for presenter calls.
 */
package com.cyvivio.app.search.contract;

import android.content.Context;

import app.callback.LoadCallback;

import com.cyvivio.app.main.search.bean.SearchBean;

import java.util.List;

public interface SearchView extends LoadCallback<SearchPresenter> {

    void onAdded(int position);

    void onAddFailed(int position);

    void onRemoved(int position);

    void onRemoveFailed(int position);

    void showResults(List<SearchBean> results);

    void showEmptyResult();

    Context getContext();

}
