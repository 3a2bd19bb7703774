/*
 * Shows one news category as a paged list inside a pager tab. readArguments takes the category,
 * first-page flag, scroll flag and page size that newInstance writes; initViews then loads at once
 * if needRequest is true, and otherwise onShown loads the first time the page is visible with no
 * data. Refresh and load more share the page counter and pass this fragment as the result
 * listener, along with a language number from resolveCategoryId. A tap on an item opens
 * HKInfoContentActivity, and onCreateView keeps one root view for reuse.
 */
package com.cyvivio.app.fund.flow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util2.NumberUtils;
import app.util2.ViewUtils;
import app.bus.callback.ItemBinder;
import app.util.ThemeUtil;
import app.util.UiUtil;

import com.cyvivio.app.base.recycler.AbsRecyclerFragment;
import com.cyvivio.app.base.recycler.BaseListAdapter;
import com.cyvivio.app.base.recycler.ItemRenderer;
import com.cyvivio.app.base.recycler.SimpleListAdapter;
import com.cyvivio.app.base.recycler.SparseViewHolder;
import com.cyvivio.app.base.recycler.SpacingItemDecoration;
import com.cyvivio.app.info.network.InfoNetworkApi;
import com.cyvivio.app.main.info.activity.HKInfoContentActivity;
import com.cyvivio.app.main.info.bean.InfoTabItemBean;

import dz.astock.shiji.R;

import java.util.List;

// 某个栏目资讯列表。
public class HKNewsListFragment extends AbsRecyclerFragment<InfoTabItemBean> {

    /**
     * Page number of the latest request: 1 for the first load and for refresh, and incremented
     * before each load-more request.
     */
    private int page = 1;
    private int categoryId;
    /**
     * Comes from the firstPage argument; pages with false wait for onShown before loading.
     */
    private boolean needRequest = true;
    private View cachedRootView; // 缓存的根布局
    private InfoNetworkApi repository;
    private boolean canRecyclerViewScroll = true;
    /**
     * Page size handed to the adapter; the request size itself is fixed at 20.
     */
    private int loadMoreMinCount = 20;

    /**
     * Copies the arguments written by newInstance. Without arguments the field defaults stay, and
     * categoryId stays 0.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            categoryId = arguments.getInt("categoryId");
            needRequest = arguments.getBoolean("needRequest", true);
            canRecyclerViewScroll = arguments.getBoolean("canRecyclerViewScroll", true);
            loadMoreMinCount = arguments.getInt("canLoadMoreMinCount", 20);
        }
    }

    /**
     * The returned value follows the language call, so each request passes the number for the
     * chosen language.
     */
    private int resolveCategoryId() {
        // Picks between "1" and "0" and parses the choice; categoryId is sent separately as the
        // first request argument.
        return NumberUtils.parseInt(ThemeUtil.chooseLanguageTag(getContext(), "1", "0"));
    }

    @Override
    protected void initViews() {
        readArguments();
        // 生成网络访问接口。
        repository = new InfoNetworkApi();

        recyclerView.setNestedScrollingEnabled(canRecyclerViewScroll);
        recyclerView.setFocusable(false);
        recyclerView.setBackgroundColor(ViewUtils.getThemeColor(getContext(), R.attr.market_stock_detail_info_hk_news_bg));

        if (needRequest) {
            showProgress();
            // Passes this fragment as the listener, so results return through the base class list
            // callbacks.
            repository.getInfoTabItems(categoryId, page, 20, resolveCategoryId(), this);
        }

        if (adapter != null) {
            // Reapplies the page size so an adapter already built with the default 20 takes the
            // argument value.
            adapter.setPageSize(loadMoreMinCount);
        }
    }

    /**
     * 复用同一个根布局，避免在 ViewPager 中重复创建视图。
     *
     * @param inflater           inflater
     * @param container          container
     * @param savedInstanceState savedInstanceState
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 已有根布局时，先从原父布局中移除再复用。
        if (cachedRootView != null) {
            ViewGroup parent = (ViewGroup) cachedRootView.getParent();
            if (parent != null) {
                // Detaching is required because a view that still has a parent cannot be added to
                // a new container.
                parent.removeView(cachedRootView);
            }
        } else {
            // 如果rootView为null，加载布局
            cachedRootView = super.onCreateView(inflater, container, savedInstanceState);
        }

        return cachedRootView;
    }

    @Override
    protected RecyclerView.ItemDecoration initActivity() {
        // Draws a divider between items, using the info_list_item_divide theme attribute and the
        // divide_height dimension.
        return new SpacingItemDecoration(getContext(), R.attr.info_list_item_divide, R.dimen.divide_height, 1);
    }

    @Override
    protected BaseListAdapter<InfoTabItemBean, ? extends RecyclerView.ViewHolder> createAdapter() {
        // Colors are read from the theme on every bind, so a theme change shows on the next bind.
        // The source label is always hidden.
        SimpleListAdapter<InfoTabItemBean> listAdapter = new SimpleListAdapter<>(getContext(), null, new ItemRenderer<InfoTabItemBean>() {
            @Override
            public View createView(ViewGroup parent, int viewType) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_hk_stock_news, parent, false);
            }

            @Override
            public void bindView(SparseViewHolder holder, InfoTabItemBean it, int position) {
                Context context = holder.itemView.getContext();

                TextView title = (TextView) holder.getView(R.id.title);
                TextView time = (TextView) holder.getView(R.id.time);
                TextView source = (TextView) holder.getView(R.id.source_id);
                View itemRoot = holder.getView(R.id.item_root_layout_id);

                title.setTextColor(UiUtil.getThemeAttrColor(context, R.attr.market_stock_detail_info_hk_news_title));
                time.setTextColor(UiUtil.getThemeAttrColor(context, R.attr.market_stock_detail_info_hk_news_subtitle));
                source.setTextColor(UiUtil.getThemeAttrColor(context, R.attr.market_stock_detail_info_hk_news_subtitle));
                itemRoot.setBackgroundColor(UiUtil.getThemeAttrColor(context, R.attr.market_stock_detail_info_hk_news_bg));

                title.setText(it.title);
                source.setVisibility(View.GONE);
                time.setText(it.time);
            }
        });
        listAdapter.setPageSize(loadMoreMinCount);
        // A tap opens the article page for the tapped item.
        listAdapter.setListener((ItemBinder.OnItemClickListener<InfoTabItemBean>) (holder, item, listViewType) -> HKInfoContentActivity.start(getContext(), item));
        return listAdapter;
    }

    @Override
    protected void onShown(boolean isVisibleToUser) {
        super.onShown(isVisibleToUser);
        // 可见时传值为true。
        if (isVisibleToUser) {
            // needRequest为false且没有数据时加载第一页。
            if (!needRequest && !hasData()) {
                showProgress();
                repository.getInfoTabItems(categoryId, page, 20, resolveCategoryId(), this);
            }
        } else {
            postDelayed(() -> onShown(isActive()), 500);
        }
    }

    @Override
    public void onRefresh() {
        // Resets the counter so that the next load-more asks for page 2.
        page = 1;
        repository.getInfoTabItems(categoryId, 1, 20, resolveCategoryId(), this);
    }

    @Override
    protected void onLoadMoreItem(InfoTabItemBean it) {
        // The counter advances before the request; after page 1, the first load-more asks for page
        // 2.
        page += 1;
        repository.getInfoTabItems(categoryId, page, 20, resolveCategoryId(), this);
    }

    @Override
    protected void onLoaded(List<InfoTabItemBean> data, int code, boolean success) {
        post(() -> {
            // 调试用，结果未使用。
            String testHeight = "height=" + recyclerView.getMeasuredHeight();
        });
    }

    /**
     * firstPage is stored as needRequest, so only the first page fetches in initViews. The keys
     * must match readArguments, including "canLoadMoreMinCount" for the page size.
     */
    public static HKNewsListFragment newInstance(int categoryId, boolean firstPage, boolean canRecyclerViewScroll, int loadMoreMinCount) {
        HKNewsListFragment fragment = new HKNewsListFragment();
        Bundle args = new Bundle();
        args.putInt("categoryId", categoryId);
        args.putBoolean("needRequest", firstPage);
        args.putBoolean("canRecyclerViewScroll", canRecyclerViewScroll);
        args.putInt("canLoadMoreMinCount", loadMoreMinCount);
        fragment.setArguments(args);
        return fragment;
    }

}
