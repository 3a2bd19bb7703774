/*
 * Shows one tools category as a paged list, with the same argument, visibility and paging flow as
 * the news list but a different data source and row layout. requestData is the single fetch point
 * for initViews, onShown, onRefresh and onLoadMoreItem. Category 2021 goes to searchArticles,
 * whose ArticleInfo results are converted to InfoTabItemBean and handed to this fragment's own
 * list callbacks, and every other category goes to getInfoTabItems. Each row shows a title, a
 * reformatted time and an optional cached image. A tap opens SpecialInfoContentActivity when the
 * item has a strId, and HKInfoContentActivity when it does not.
 */
package com.cyvivio.app.fund.flow;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import support.util.Holder;

import app.callback.ListResultListener;
import app.util2.DateTimeUtils;
import app.util2.ImageLoader;
import app.util2.NumberUtils;
import app.util2.ViewUtils;
import app.bus.callback.ItemBinder;
import app.util.ThemeUtil;

import com.cyvivio.app.base.recycler.AbsRecyclerFragment;
import com.cyvivio.app.base.recycler.BaseListAdapter;
import com.cyvivio.app.base.recycler.ItemRenderer;
import com.cyvivio.app.base.recycler.SimpleListAdapter;
import com.cyvivio.app.base.recycler.SparseViewHolder;
import com.cyvivio.app.base.recycler.SpacingItemDecoration;
import com.cyvivio.app.info.network.InfoNetworkApi;
import com.cyvivio.app.main.info.activity.HKInfoContentActivity;
import com.cyvivio.app.main.info.activity.SpecialInfoContentActivity;
import com.cyvivio.app.main.info.bean.ArticleInfo;
import com.cyvivio.app.main.info.bean.InfoTabItemBean;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

// 某个栏目工具列表。
public class HomeToolsListFragment extends AbsRecyclerFragment<InfoTabItemBean> {

    /**
     * Page number of the latest request: reset to 1 on refresh and incremented before each
     * load-more request.
     */
    private int page = 1;
    private int categoryId;
    /**
     * Comes from the firstPage argument; pages with false wait for onShown before loading.
     */
    private boolean needRequest = true;
    private View cachedRootView; // 缓存的根布局
    private boolean canRecyclerViewScroll = true;
    /**
     * Page size handed to the adapter; the request size itself is fixed at 20.
     */
    private int loadMoreMinCount = 20;
    /**
     * Container looked up in the cached root view; only its background is set.
     */
    private FrameLayout rootLayout;

    /**
     * Created with the fragment, so it exists before any lifecycle method runs.
     */
    private final InfoNetworkApi repository = new InfoNetworkApi();

    public HomeToolsListFragment() {
        new Holder<>();
    }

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
     * Picks between "1" and "0" and parses the choice. It is used only on the getInfoTabItems
     * path, never for searchArticles.
     */
    private int resolveCategoryId() {
        return NumberUtils.parseInt(ThemeUtil.chooseLanguageTag(getContext(), "1", "0"));
    }

    /**
     * Reads page and categoryId at call time, so callers must set page before calling.
     */
    private void requestData() {
        if (categoryId == 2021) {
            // searchArticles takes no category or language number, only the page and a size of 20.
            repository.searchArticles(page, 20, new ListResultListener<ArticleInfo>() {
                @Override
                public void onList(List<ArticleInfo> list, int code, String msg) {
                    // Converts the articles one by one, keeping their order; an empty result
                    // becomes an empty item list.
                    List<InfoTabItemBean> adapterList = new ArrayList<>(list.size());
                    for (ArticleInfo article : list) {
                        adapterList.add(article.toTabBean());
                    }
                    // The qualified call reaches the fragment's onList rather than this listener's
                    // own, so the results go the same way as on the other path.
                    HomeToolsListFragment.this.onList(adapterList, code, msg);
                }

                // Errors and failures are passed unchanged to the fragment's own handlers.
                @Override
                public void onError(int i, String msg) {
                    HomeToolsListFragment.this.onError(i, msg);
                }

                @Override
                public void onFailure(String s) {
                    HomeToolsListFragment.this.onFailure(s);
                }
            });
        } else {
            // Passes this fragment itself as the listener, so no conversion is needed.
            repository.getInfoTabItems(categoryId, page, 20, resolveCategoryId(), this);
        }
    }

    @Override
    protected void initViews() {
        // Reads cachedRootView, so onCreateView must have run before initViews.
        rootLayout = cachedRootView.findViewById(R.id.recycle_view_root_layout_id);
        // The background comes from the home_tool_background theme attribute, resolved against the
        // activity.
        rootLayout.setBackgroundColor(ViewUtils.getThemeColor(activity, R.attr.home_tool_background));

        // Arguments are read before anything below that uses the scroll flag, needRequest or page
        // size.
        readArguments();

        recyclerView.setNestedScrollingEnabled(canRecyclerViewScroll);
        recyclerView.setFocusable(false);
        // Adds 10 dp of horizontal padding on both sides and none vertically.
        recyclerView.setPadding(ViewUtils.dpToPx((Context) activity, 10.0F), 0,  ViewUtils.dpToPx((Context) activity, 10.0F), 0);
        if (needRequest) {
            showProgress();
            requestData();
        }

        if (adapter != null) {
            // Reapplies the page size so an adapter already built with the default 20 takes the
            // argument value.
            adapter.setPageSize(loadMoreMinCount);
        }
    }

    @Override
    protected RecyclerView.ItemDecoration initActivity() {
        // Draws a divider between items, using the info_list_item_divide theme attribute and the
        // divide_height dimension.
        return new SpacingItemDecoration(getContext(), R.attr.info_list_item_divide, R.dimen.divide_height, 1);
    }

    @Override
    protected BaseListAdapter<InfoTabItemBean, ? extends RecyclerView.ViewHolder> createAdapter() {
        SimpleListAdapter<InfoTabItemBean> listAdapter = new SimpleListAdapter<>(getContext(), null, new ItemRenderer<InfoTabItemBean>() {
            @Override
            public View createView(ViewGroup parent, int viewType) {
                return LayoutInflater.from(getContext()).inflate(R.layout.item_home_tools, parent, false);
            }

            @Override
            public void bindView(SparseViewHolder holder, InfoTabItemBean it, int position) {
                TextView title = (TextView) holder.getView(R.id.tool_title_id);
                TextView time = (TextView) holder.getView(R.id.tool_time_id);
                ImageView img = (ImageView) holder.getView(R.id.tool_head_id);

                title.setText(it.title);
                // Rewrites the time from dashed to dotted date form, with " - " between date and
                // time.
                time.setText(DateTimeUtils.reformat(it.time, "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd - HH:mm:ss"));
                // An empty img skips loading and clears the ImageView.
                if (!TextUtils.isEmpty(it.img)) {
                    ImageLoader.loadImageCached(activity, it.img, img);
                } else {
                    // Clearing matters because rows are recycled and would otherwise keep the
                    // image of an earlier item.
                    img.setImageDrawable(null);
                }
            }
        });
        listAdapter.setPageSize(loadMoreMinCount);
        listAdapter.setListener((ItemBinder.OnItemClickListener<InfoTabItemBean>) (holder, item, type) -> {
            // TextUtils.isEmpty treats both null and "" as empty, so either one takes the plain
            // start.
            if (TextUtils.isEmpty(item.strId)) {
                HKInfoContentActivity.start(getContext(), item);
            } else {
                HKInfoContentActivity.startWithClass(getContext(), item, SpecialInfoContentActivity.class);
            }
        });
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
                requestData();
            }
        } else {
            postDelayed(() -> onShown(isActive()), 500);
        }
    }

    @Override
    public void onRefresh() {
        // Refetches through requestData, so category 2021 also refreshes through searchArticles.
        page = 1;
        requestData();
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
    protected void onLoadMoreItem(InfoTabItemBean it) {
        // The counter advances before the request; after page 1, the first load-more asks for page
        // 2.
        page += 1;
        requestData();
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
    public static HomeToolsListFragment newInstance(int categoryId, boolean firstPage, boolean canRecyclerViewScroll, int loadMoreMinCount) {
        HomeToolsListFragment fragment = new HomeToolsListFragment();
        Bundle args = new Bundle();
        args.putInt("categoryId", categoryId);
        args.putBoolean("needRequest", firstPage);
        args.putBoolean("canRecyclerViewScroll", canRecyclerViewScroll);
        args.putInt("canLoadMoreMinCount", loadMoreMinCount);
        fragment.setArguments(args);
        return fragment;
    }

}
