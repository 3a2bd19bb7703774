/*
 * Activity base for a paged pull-to-refresh list that also has a text view for empty and error
 * states. applyTitleBackground wires the views, adapter, decoration and scroll listener, and
 * registerFinishReceiver returns the layout resource. The final result callbacks always switch to
 * the UI thread. They pass the current loadingMore value to the overridable hooks onLoaded,
 * onEmptyState and onLoadFailed, and only then reset it. This lets subclasses tell a failed first
 * load or refresh apart from a failed load-more.
 */
package com.cyvivio.app.base.recycler;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callback.ListResultListener;
import app.util2.ToastUtils;
import app.util2.ViewUtils;
import app.util.UiUtil;

import com.cyvivio.app.base.AppBaseActivity;

import dz.astock.shiji.R;

import java.util.List;

/**
 * 针对包含RecyclerView的Activity的基类。
 * 该Activity包含的布局为@layout/activity_recycler_view
 */

public abstract class AbsRecyclerViewActivity<T> extends AppBaseActivity
        implements ListResultListener<T>, SwipeRefreshLayout.OnRefreshListener {

    protected RecyclerView recyclerView;

    protected SwipeRefreshLayout refreshLayout;

    protected TextView emptyView;

    protected BaseListAdapter<T, ? extends RecyclerView.ViewHolder> adapter;

    /**
     * True from the moment loadMore issues a request until one of the three callbacks handles it.
     * While true, duplicate requests are blocked and onList appends instead of replacing.
     */
    private boolean loadingMore = false;

    @Override
    protected void applyTitleBackground(View view) {
        // Every call builds a new adapter and adds another decoration and scroll listener to the
        // same RecyclerView.
        this.refreshLayout = view.findViewById(R.id.swipe_refresh_layout_id);
        this.recyclerView = view.findViewById(R.id.recycle_view_id);
        this.emptyView = view.findViewById(R.id.tv_result_id);
        final ProgressBar progressBar = view.findViewById(R.id.progress_bar_id);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        // The default decoration puts 10dp of space below every row, converted to pixels for this
        // activity.
        recyclerView.addItemDecoration(createItemDecoration());

        // 设置适配器
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setFocusableInTouchMode(false);
        // 监听上拉事件
        recyclerView.addOnScrollListener(new LoadMoreScrollListener() {
            @Override
            protected void onScrolledUp(int dy) {}

            @Override
            protected void onReachTop(View view) {}

            @Override
            protected void onScrolledDown(int dy) {}

            @Override
            protected void onReachBottom(View view) {
                AbsRecyclerViewActivity.this.loadMore();
            }
        });

        refreshLayout.setOnRefreshListener(this);
        int color = UiUtil.getThemeAttrColor(this, R.attr.swipe_refresh_color);
        refreshLayout.setColorSchemeColors(color);
    }

    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new InsetItemDecoration(0, 0, 0, ViewUtils.dpToPx(this, 10.0F));
    }

    protected abstract BaseListAdapter<T, ? extends RecyclerView.ViewHolder> createAdapter();

    public void hideRefreshing(){
        refreshLayout.setRefreshing(false);
    }

    /**
     * 加载更多数据；
     * 数据个数达到一页的个数时，才开启上拉加载更多功能；
     *
     */
    protected void loadMore() {
        // Requests start only when the adapter holds a full page (default 10 rows) and no request
        // is already pending.
        if (adapter.isPageFull()&& !loadingMore) {

            final int count = adapter.getDataCount();
            if(count > 0) {
                loadingMore = true;
                adapter.showLoadingFooter();
                // The last item is the cursor for the next page. The subclass must end in onList,
                // onFailure or onError so the flag is cleared.
                final T m = adapter.getItem(count - 1);
                onLoadMoreItem(m);
            }
        }
    }

    protected abstract void onLoadMoreItem(T m);

    protected List<T> transformData(List<T> list){
        return list;
    }

    @Override
    public final void onList(final List<T> list, int requestId, String message) {
        // All adapter and view updates run on the UI thread, whichever thread delivered the
        // result.
        runOnUiThread(() -> {
            adapter.hideFooter();

            // Only in-place changes to the list take effect, because the return value is not used.
            transformData(list);
            // 添加数据到adapter
            appendItems(list, loadingMore);
            hideRefreshing();
            onLoaded(list, requestId, loadingMore);
            loadingMore = false;
        });
    }

    protected void onLoaded(List<T> list, int requestId, boolean more) {
        // Subclasses that override this without calling super leave any earlier empty or error
        // view showing.
        showContent();
    }

    protected void appendItems(List<T> list, boolean more) {
        adapter.addItems(list, more);
    }


    /**
     * The toast appears only for load-more. The default onEmptyState shows the empty view only
     * when this was not a load-more, so rows already loaded stay visible.
     */
    @Override
    public final void onFailure(String message) {
        runOnUiThread(() -> {
            if (loadingMore) {
                // The toast is shown only for load-more; a failed first load is handled by
                // onEmptyState instead.
                ToastUtils.showResourceMessage(activity, R.string.loading_no_more);
            }
            // Every failure, including a refresh, sets the footer text to the no-more state.
            adapter.showNoMoreFooter();
            hideRefreshing();
            // The hook receives the flag before the next line clears it.
            onEmptyState(message, loadingMore);
            loadingMore = false;
        });
    }

    protected void onEmptyState(String message, boolean more) {
        if (!more) {
            showEmpty();
        }
    }

    @Override
    public final void onError(int requestId, String message) {
        runOnUiThread(() -> {
            adapter.hideFooter();
            hideRefreshing();
            onLoadFailed(requestId, message, loadingMore);
            loadingMore = false;
        });
    }

    protected void onLoadFailed(int requestId, String message, boolean more) {
        // 显示失败提示
        if (!more) {
            // A failed first load or refresh replaces the list with the error text; a failed
            // load-more keeps the loaded rows and only hides the footer.
            showError();
        }
    }

    @Override
    protected int registerFinishReceiver() {
        // Returns the layout resource that the views in applyTitleBackground are looked up from.
        return R.layout.activity_recycler_view;
    }

    public final void showEmpty() {
        emptyView.setText(R.string.no_data);
        emptyView.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the list's layout space while the empty text is shown on top of it.
        recyclerView.setVisibility(View.INVISIBLE);
    }

    public final void showError(){
        emptyView.setText(R.string.loading_fail_in_child);
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
    }

    public final void showContent(){
        emptyView.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }
}
