package com.cyvivio.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dz.astock.shiji.R;

/**
 * Pull-to-refresh container that also owns the "loading more" hint of the list inside it. The
 * hint view is made by {@link #getLoadingHint()} and placed by the caller below its list.
 */
public class RefreshAndLoadView extends SwipeRefreshLayout {

    private boolean loadingEnabled;
    private TextView loadingHint;

    public RefreshAndLoadView(Context context) {
        super(context);
    }

    public RefreshAndLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether this view shows the loading-more hint at all. */
    public void setIsEnableLoading(boolean enabled) {
        loadingEnabled = enabled;
    }

    /** Marks a load-more as running; when loading is enabled the hint then shows. */
    public void setLoading(boolean loading) {
        if (loading && loadingEnabled && loadingHint != null) {
            loadingHint.setText(R.string.loading_more);
            loadingHint.setVisibility(VISIBLE);
        }
    }

    /** The loading-more hint, made on first use. */
    public TextView getLoadingHint() {
        if (loadingHint == null) {
            loadingHint = new TextView(getContext());
            loadingHint.setText(R.string.loading_more);
            loadingHint.setGravity(Gravity.CENTER);
        }
        return loadingHint;
    }

    /** Ends the pull indicator. */
    public void stopRefreshing() {
        setRefreshing(false);
    }

    /** Ends the pull indicator. */
    public void finishRefresh() {
        setRefreshing(false);
    }
}
