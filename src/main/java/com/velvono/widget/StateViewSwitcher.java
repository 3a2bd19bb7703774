/*
 * Supplies BaseStateView with its status views: a plain empty page, an error page with a reload
 * text and icon, and a circle spinner. The data view and loading are left to subclasses.
 */
package com.velvono.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.StringIds;
import app.util2.ViewUtils;

public abstract class StateViewSwitcher extends BaseStateView {

    public StateViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View getEmptyView() {
        // Each call builds a new view; BaseStateView calls it once, during construction.
        return new FullPageSimpleEmptyView(getContext());
    }

    @Override
    public View getErrorView() {
        return new FullPageSimpleEmptyView(getContext(), StringIds.fail_get_data_with_reload, LayoutIds.load_refresh);
    }

    @Override
    public View getLoadingView() {
        return new CircleLoadingView(getContext());
    }

    @Override
    public abstract View getDataView();

    public void setEmptyText(int stringId){
            setEmptyText(ViewUtils.getString(getContext(),stringId));
    }
    /**
     * If an override returns an empty view that is not a TextView, the cast fails, the exception
     * is caught, and the call does nothing.
     */
    public void setEmptyText(String emptText){
        try {
            TextView textView = (TextView) emptyView;
            if (textView != null)
                textView.setText(emptText);
        } catch (Exception e) {

        }
    }
}
