/*
 * Base fragment for a pull-to-refresh vertical list with paging. bindViews looks up the views and,
 * while no adapter exists yet, builds the layout manager, decoration, adapter and scroll listener.
 * When scrolling stops at the last item, loadMore asks the subclass for the next page, using the
 * last loaded item as the starting point. The loadingMore flag blocks duplicate requests in the
 * meantime. Results come back through the ListResultListener callbacks, which update the adapter
 * and footer, stop the refresh spinner and reset the flag.
 */
package com.cyvivio.app.base.recycler;

import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callback.ListResultListener;
import app.util2.ToastUtils;
import app.util2.ViewUtils;
import app.util.UiUtil;

import com.cyvivio.app.base.BaseFragment;

import dz.astock.shiji.R;

import java.util.List;

/**
 * 对于列表的二次封装
 */
public abstract class AbsRecyclerFragment<T> extends BaseFragment implements ListResultListener<T>
                ,SwipeRefreshLayout.OnRefreshListener{

    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    protected BaseListAdapter<T, ? extends RecyclerView.ViewHolder> adapter;

    /**
     * Set by loadMore until a result, failure or error callback consumes it. While true, further
     * loadMore calls are ignored, and onList appends rows instead of replacing them.
     */
    private boolean loadingMore = false;

    @Override
    protected int getLayoutRes(){
        return R.layout.activity_recycler_view;
    }

    @Override
    protected void bindViews(View view) {
        this.refreshLayout = view.findViewById(R.id.swipe_refresh_layout_id);
        this.recyclerView = view.findViewById(R.id.recycle_view_id);
        progressBar = view.findViewById(R.id.progress_bar_id);
        ViewUtils.setIndeterminateDrawable(getContext(), progressBar, R.drawable.loading_anim);
        initRecyclerView();
    }

    private void initRecyclerView() {
        // The setup runs only while adapter is null, so the first call to bindViews does the
        // wiring.
        if(null == adapter){
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                    RecyclerView.VERTICAL, false);
            layoutManager.setSmoothScrollbarEnabled(true);
            recyclerView.setLayoutManager(layoutManager);
            // initActivity supplies the item decoration; by default it adds a 10dp bottom inset
            // under every row.
            recyclerView.addItemDecoration(initActivity());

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
                    AbsRecyclerFragment.this.loadMore();
                }
            });

            refreshLayout.setOnRefreshListener(this);
            // The spinner colour comes from the theme attribute, so each theme can set its own.
            int color = UiUtil.getThemeAttrColor(getContext(), R.attr.swipe_refresh_color);
            refreshLayout.setColorSchemeColors(color);
        }
    }

    protected RecyclerView.ItemDecoration initActivity(){
        return new InsetItemDecoration(0, 0, 0, UiUtil.dpToPx(10));
    }

    protected abstract BaseListAdapter<T, ? extends RecyclerView.ViewHolder> createAdapter();

    public void hideRefreshing(){
        refreshLayout.setRefreshing(false);
    }

    public boolean hasData(){
        // Counts only real data rows, never the footer, and is false before the adapter is
        // created.
        return null != adapter && adapter.getDataCount() != 0;
    }

    public final void hideProgress(){
        post(() -> {
            // The null check covers calls made before bindViews has found the progress bar.
            if(null != progressBar){
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    public final void clearLoadingFlag(){
        // Lets a subclass unblock paging after a result was dropped because the fragment had no
        // activity.
        loadingMore = false;
    }

    /**
     * 加载更多数据；
     * 数据个数达到一页的个数时，才开启上拉加载更多功能；
     *
     */
    protected void loadMore() {
        // Paging is tried only once the adapter holds at least a full page: with the default page
        // size 10, 10 rows allow a request and 9 do not.
        if (adapter.isPageFull()&& !loadingMore) {

            final int count = adapter.getDataCount();
            if(count > 0) {
                loadingMore = true;
                adapter.showLoadingFooter();
                // The last loaded item is passed on as the cursor. onLoadMoreItem must lead to
                // onList, onFailure or onError, or loadingMore stays true and paging stops.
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
    public void onList(final List<T> list, int requestId, String message) {
        // When getActivity() is null the result is dropped and loadingMore stays set, blocking loadMore
        // until clearLoadingFlag.
        if(getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            adapter.hideFooter();
            hideProgress();
            // The return value is not used, so only changes transformData makes to the list in
            // place reach the adapter.
            transformData(list);
            // 添加数据到adapter
            appendItems(list, loadingMore);
            hideRefreshing();
            // Subclasses see the flag before the next line resets it.
            onLoaded(list, requestId, loadingMore);
            loadingMore = false;
        });
    }

    protected void onLoaded(List<T> list, int requestId, boolean more) {
    }

    protected void appendItems(List<T> list, boolean more) {
        adapter.addItems(list, more);
    }

    @Override
    public void onFailure(String message) {
        // The message passed in is ignored: load-more failures show loading_no_more, and any other
        // failure shows no_data_req.
        showMessage(ViewUtils.getString(getContext(), loadingMore ?
                R.string.loading_no_more : R.string.no_data_req));
    }

    private void showMessage(String message){
        // The footer, the spinner and the flag are all reset in the posted task, and a toast
        // appears only for a non-empty message.
        getHandler().post(() -> {
            adapter.hideFooter();
            hideRefreshing();
            loadingMore = false;
            if(!TextUtils.isEmpty(message)){
                ToastUtils.showIfNotEmpty(getContext(), message);
            }
        });
    }

    @Override
    public void onError(int requestId, String message) {
        // The caller's message is shown as is; an empty message resets the UI without a toast.
        showMessage(message);
    }

    public final void showProgress(){
        post(() -> {
            if(null != progressBar){
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }
}
