/*
 * Shows a two-pane quote table: a fixed left ListView holds the first title column and a right
 * ListView holds the other columns. The header and body horizontal scrollers are linked both ways,
 * and everything sits in a vertical SyncScrollView wrapped by a pull-to-refresh view. initViews
 * relies on the view fields bindViews sets, then builds titles, header and adapters in that order
 * before calling onInitData. Rows enter through appendData, which keeps the full set in dataList,
 * hands each page to both adapters and sizes both lists by row count. Reaching the bottom asks the
 * LoadListener for the next page, guarded by the refreshing and loadingMore flags, two 500 ms
 * throttles and a 10 second timeout.
 */
package com.cyvivio.app.widget.quote;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.callback.Keyed;
import app.util.AppUtil;
import app.util.UiUtil;
import app.util2.PrintUtils;
import app.util2.Throttle;
import app.util2.ThreadUtils;
import app.util2.ThrottledClickListener;
import app.util2.ToastUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.main.market.util.LoadingStateView;
import com.cyvivio.app.main.market.util.StockCountListener;
import com.cyvivio.app.main.market.widget.NewNestedScrollView;
import com.cyvivio.app.widget.RefreshAndLoadView;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * G is the row item type shared by both adapters and dataList. Item clicks from both lists come
 * here, and long clicks return false by default so they are not consumed. Horizontal scroll start
 * and settle events arrive through ScrollEndCallback and are forwarded to the parent fragment or
 * the activity.
 */
public abstract class BaseQuoteListFragment<G> extends BaseFragment
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        SyncScrollView.ScrollBottomListener, QuoteDataProvider<G>, ScrollEndDispatcher.ScrollEndCallback {

    /**
     * 行情列表加载更多回调接口
     */
    public interface LoadListener {

        /**
         * 加载更多
         */
        void onLoadMore();

        /**
         * 刷新数据
         *
         * @param refreshView 刷新view
         */
        void onRefresh(RefreshAndLoadView refreshView);
    }

    /**
     * Set true only when onLoadMore is dispatched. It is cleared by hideEmptyHint and by the
     * all-loaded branch of onScrollBottomReached, not by appendData. While it is true,
     * pull-to-refresh and further load-more requests are skipped.
     */
    private boolean loadingMore = false;// 正在加载更多lock
    /**
     * Set only by startRefreshing and cleared by finishRefresh. The refresh callback in bindViews
     * checks it but never sets it.
     */
    private boolean refreshing = false;// 正在刷新lock
    private boolean canLoadMore = true;// 是否能加载更多
    /**
     * Reset on every replacing appendData and set once a load-more page loses items to
     * removeDuplicates. While it is true, onScrollBottomReached does not treat a partial page as
     * the end of the data.
     */
    private boolean hasDuplicates = false;// 追加数据中是否有重复数据
    /**
     * Sort cycle state of the first column as "A", "D" or "N". setupHeader overwrites it from
     * isDefaultSortAsc, and only the first-column click listener changes it afterwards.
     */
    private String sortState = "A";
    /**
     * Rate-limits load-more requests in onScrollBottomReached. It is separate from noMoreThrottle,
     * so the no-more toast and paging requests are limited independently.
     */
    private final Throttle loadMoreThrottle = new Throttle(500L);
    private final Throttle noMoreThrottle = new Throttle(500L);
    /**
     * Filled in createTitleView with each right-hand title mapped to that title's getTitleWidth
     * result, which getColumnIndex then returns. It stays null until setupHeader runs.
     */
    protected Map<String, Integer> columnIndexMap;

    private RefreshAndLoadView refreshView;
    protected TextView loadMoreHint;
    protected SyncScrollView contentScrollView;
    private SyncHorizontalScrollView titleHorizontalScroll;
    private SyncHorizontalScrollView contentHorizontalScroll;
    private LinearLayout topLayout;
    private ViewGroup rootLayout;
    private ViewGroup totalRootLayout;
    private LoadingStateView loadingStatus;

    private View leftContainerParent;
    private ListView leftListView;
    private ListView rightListView;
    private TextView firstTitleView;
    private ImageView sortIcon;
    private ViewGroup otherTitleContainer;
    private ViewGroup leftTitleContainer;
    private SingleColumnAdapter<G> leftAdapter;
    private MultiColumnAdapter<G> rightAdapter;
    private LinearLayout tableHeaderLayout;

    private List<QuoteSortHeader> sortItems;
    private List<String> titles;
    private List<G> dataList;

    private LoadListener loadListener;
    private QuoteSortHeader.SortChangeListener sortClickListener;
    private StockCountListener stockCountListener;

    //可视区域起始位置
    private int firstVisible = 0;
    /**
     * Together with firstVisible, this is the row window that refreshVisibleRows redraws.
     * onScrollPosition recomputes it; 12 matches the fallback of getVisibleRowCount.
     */
    private int maxVisible = 12;
    /**
     * -1 means no pending column. The first scrollHorizontalTo call stores its index here so
     * appendData can re-apply it after new rows land, then resets it.
     */
    private int pendingScrollPosition = -1;

    /**
     * 布局xml
     */
    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_stock_quote;
    }

    /**
     * 是否可排序
     */
    protected boolean isSortable() {
        return true;
    }

    /**
     * 默认排序是否是升序
     *
     * @return true升序  false降序
     */
    protected boolean isDefaultSortAsc() {
        return true;
    }

    /**
     * Passed to both adapters' setColumnCount before every item update in initActivity and
     * appendData.
     */
    protected int getItemTitleAttr() {
        return R.attr.quote_list_item_title;
    }

    /**
     * 是否加载全部
     */
    protected boolean isLoadingAll() {
        return false;
    }

    /**
     * 创建左侧行列表适配器
     */
    protected abstract SingleColumnAdapter<G> createLeftAdapter();

    /**
     * 创建右侧多行列表适配器
     */
    protected abstract MultiColumnAdapter<G> createRightAdapter();

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    /**
     * 获取每页加载数据条目数量
     */
    protected int getPageSize() {
        // A non-positive value is replaced by 20 in onScrollBottomReached, because it is used as a
        // modulus there.
        return 20;
    }

    /**
     * 列表头部标题栏字体颜色
     */
    protected int getTitleTextColor() {
        return UiUtil.getThemeAttrColor(getContext(), R.attr.quote_list_title_text);
    }

    /**
     * 表头高度
     */
    public int getHeaderHeight() {
        // Sizes the table header, the left title container and the header part of the content
        // height in logScrollStop.
        return UiUtil.pxToDp(40);
    }

    /**
     * 列表头部标题栏背景颜色
     */
    protected int getTitleBgColor() {
        return UiUtil.getThemeAttrColor(getContext(), R.attr.quote_list_title_bg);
    }

    /**
     * 获取item高度
     */
    @Override
    public abstract int getItemHeight();

    /**
     * 获取左侧固定区域item宽度 默认屏幕宽度的40%
     */
    @Override
    public int getItemWidth() {
        // Example: a 1080 px screen gives a fixed left pane of (int) 432.0 = 432.
        return (int) (getScreenWidth() * 0.40f);
    }

    /**
     * 右侧每列宽度
     */
    @Override
    public int getColumnWidth() {
        // The int subtraction and division run before the 0.5 is added, so the result is the
        // floored quotient. With 1080 and 432: 648 / 2 = 324, then 324.5 is cast to 324. A divisor
        // of zero would throw ArithmeticException.
        return (int) ((getScreenWidth() - getItemWidth()) / getColumnDivisor() + 0.5F);
    }

    /**
     * 右侧一屏显示的列数，默认2
     */
    protected int getColumnDivisor() {
        return 2;
    }

    /**
     * 设置标题
     */
    protected abstract void onInitData();

    /**
     * 获取默认标题列表
     */
    protected abstract List<String> getDefaultTitles();

    /**
     * 标题绑定视图后调用
     */
    protected void onTitleBound(TextView titleView) {
    }

    /**
     * 指定排序列，默认-1不排序。<br>
     *
     * @param title  列标题
     * @param colPos 列标题位置
     */
    protected int getSortColumn(String title, int colPos) {
        // -1 gives a header with no sort listener, and the header is never added to sortItems, so
        // clearSortStateExcept and updateSortState ignore it.
        return -1;
    }

    /**
     * 列标识，默认-1
     *
     * @param title  列标题
     * @param colPos 列标题位置
     */
    protected int getTitleWidth(String title, int colPos) {
        // Passed to the QuoteSortHeader constructor and stored in columnIndexMap under the title.
        return -1;
    }

    /**
     * 绑定标题排序View
     *
     * @param sortItem 标题view
     * @param colPos   列位置
     * @param sortCol  {@link #getSortColumn(String, int)} 方法返回值
     */
    protected abstract void bindSortItem(QuoteSortHeader sortItem, int colPos, int sortCol);

    /**
     * 纵向滚动停止时调用
     */
    protected void onRowsScrolled(final View scroller, final int scrollY) {
    }

    /**
     * 加载页面失败时点击重试
     */
    protected void onLoadingRetry() {
    }

    @Override
    public ScrollChangeListener provideScrollListener() {
        return null;
    }

    @Override
    public int getColumnIndex(final String column) {
        // A null or empty column, or one not in the map, yields -1. A non-empty column before
        // setupHeader has built columnIndexMap fails on the null map.
        if (!TextUtils.isEmpty(column)) {
            final Integer integer = columnIndexMap.get(column);

            return integer != null ? integer.intValue() : -1;
        }

        return -1;
    }

    //////////////////////////////////////////////////////////////////////////////

    @Override
    public void onAttach(Context context) {
        // The load and sort listeners prefer this fragment over the host context.
        // stockCountListener prefers the context, then the parent fragment, then this fragment,
        // and is reset to null when none qualifies, so re-attaching never keeps a stale listener.
        super.onAttach(context);
        if (this instanceof LoadListener) {
            loadListener = (LoadListener) this;
        } else if (context instanceof LoadListener) {
            loadListener = (LoadListener) context;
        }
        if (this instanceof QuoteSortHeader.SortChangeListener) {
            sortClickListener = (QuoteSortHeader.SortChangeListener) this;
        } else if (context instanceof QuoteSortHeader.SortChangeListener) {
            sortClickListener = (QuoteSortHeader.SortChangeListener) context;
        }

        if (context instanceof StockCountListener) {
            stockCountListener = (StockCountListener) context;
        } else if (getParentFragment() instanceof StockCountListener) {
            stockCountListener = (StockCountListener) getParentFragment();
        } else if (this instanceof StockCountListener) {
            stockCountListener = (StockCountListener) this;
        } else {
            stockCountListener = null;
        }
    }

    /**
     * 初始化
     */
    @Override
    protected void initViews() {
        // Order matters: setupHeader needs the titles from initTitles and creates columnIndexMap
        // and sortItems entries, and setupAdapters reads getColumnTitles from the same list.
        initTitles();
        setupHeader();
        setupAdapters();
        onTitleBound(firstTitleView);
        onInitData();
    }

    /**
     * 绑定控件
     */
    @Override
    protected void bindViews(View rootView) {
        tableHeaderLayout = rootView.findViewById(R.id.table_header_layout_id);
        totalRootLayout = rootView.findViewById(R.id.stock_quote_total_root_layout_id);
        rootLayout = rootView.findViewById(R.id.stock_quote_root_layout_id);
        topLayout = rootView.findViewById(R.id.stock_quote_top_layout_id);
        LinearLayout floatContentLayout = rootView.findViewById(R.id.stock_quote_float_content_layout_id);
        SyncHorizontalScrollView titleHorsv = rootView.findViewById(R.id.title_horsv);
        SyncHorizontalScrollView contentHorsv = rootView.findViewById(R.id.content_horsv);
        FrameLayout leftRightBottomContainer = rootView.findViewById(R.id.left_right_bottom_container_id);
        rightListView = rootView.findViewById(R.id.right_container_listview);
        firstTitleView = rootView.findViewById(R.id.first_title_id);
        sortIcon = rootView.findViewById(R.id.sort_id);
        otherTitleContainer = rootView.findViewById(R.id.other_title_container);
        leftListView = rootView.findViewById(R.id.left_container_listview);
        leftContainerParent = rootView.findViewById(R.id.left_container_listview_parent_id);
        leftTitleContainer = rootView.findViewById(R.id.left_title_container);
        TextView tvLoading = rootView.findViewById(R.id.tv_loading_id);
        TextView tvResult = rootView.findViewById(R.id.tv_result_id);

        SyncScrollView syncScrollView = rootView.findViewById(R.id.scrollview_id);
        // Bottom-of-scroll events from the vertical scroller drive paging through
        // onScrollBottomReached.
        syncScrollView.setOnScrollBottomListener(this);
        contentScrollView = syncScrollView;

        titleHorizontalScroll = titleHorsv;
        contentHorizontalScroll = contentHorsv;
        RefreshAndLoadView refreshView = rootView.findViewById(R.id.refresh);

        // The refresh request is forwarded only when neither lock is held. If a load-more is
        // running, the spinner is stopped at once through finishRefresh instead of waiting.
        AppUtil.setupRefreshView(getActivity(), refreshView,
                getHandler(), v -> {
                    if (!refreshing && !loadingMore) {
                        if (BaseQuoteListFragment.this.loadListener != null) {
                            BaseQuoteListFragment.this.loadListener.onRefresh((RefreshAndLoadView)v);
                        }
                    }
                    if (loadingMore) {
                        finishRefresh();
                    }
                });
        //加载中状态view
        loadingStatus = new LoadingStateView(rootLayout, tvLoading,
                tvResult, tvResult);
        // Retry taps on the loading-state view go to the overridable onLoadingRetry hook.
        loadingStatus.setRetryListener(this::onLoadingRetry);
        //更多提示view
        loadMoreHint = refreshView.getLoadingHint();
        loadMoreHint.setTextColor(UiUtil.getThemeAttrColor(getContext(), R.attr.quote_list_item_title));
        loadMoreHint.setBackgroundColor(UiUtil.getThemeAttrColor(getContext(), R.attr.quote_list_item_bg));
        loadMoreHint.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getItemHeight()));
        loadMoreHint.setGravity(Gravity.CENTER);
        leftRightBottomContainer.addView(loadMoreHint);
        loadMoreHint.setVisibility(View.GONE);
        this.refreshView = refreshView;

        // Each horizontal scroller registers the other, so scrolling either the header or the body
        // moves both.
        titleHorsv.getLinkage().addScrollView(contentHorsv);
        contentHorsv.getLinkage().addScrollView(titleHorsv);
        // One listener instance serves both scrollers, so horizontal scroll start and settle reach
        // onScrollStarted and onScrollSettled(int) once through the same dispatcher.
        final ScrollChangeListener lis1 = new ScrollEndDispatcher(this,
                getHandler()).createScrollListener();
        titleHorsv.setScrollChangeListener(lis1);
        contentHorsv.setScrollChangeListener(lis1);
    }
    ////////////////////////////////////////////////////////////////////////////////////

    /**
     * 是否总体布局可滚动，默认否
     */
    protected boolean isTotalRootScrollable() {
        return false;
    }

    /**
     * Title precedence is the "list_titles" argument, then getDefaultTitles, then three built-in
     * strings. A null or empty source falls through, so titles always ends non-empty. sortItems is
     * reset here for createTitleView to fill.
     */
    private void initTitles() {
        List<String> newTitles = null;
        Bundle args = getArguments();
        if (args != null) {
            newTitles = args.getStringArrayList("list_titles");
        }
        if (newTitles == null || newTitles.size() == 0) {
            newTitles = getDefaultTitles();
        }
        if (newTitles == null || newTitles.size() == 0) {
            newTitles = new ArrayList<>(3);
            newTitles.add(ViewUtils.getString(getContext(), R.string.name_code));
            newTitles.add(ViewUtils.getString(getContext(), R.string.newest));
            newTitles.add(ViewUtils.getString(getContext(), R.string.taxis_change_pct));
        }

        this.titles = newTitles;
        this.sortItems = new ArrayList<>();
    }

    /**
     * 头部表格创建。刷新标题控件
     */
    private void setupHeader() {
        // Title 0 goes to the fixed firstTitleView, and titles 1 and up become QuoteSortHeader
        // views, each getColumnWidth wide and getHeaderHeight tall. The first-column icon starts
        // in the unsorted look whatever sortState holds.
        int titleColor;
        LinearLayout.LayoutParams lp1;

        titleColor = getTitleTextColor();
        sortState = isDefaultSortAsc() ? "A" : "N";

        final List<String> currTitles = this.titles;

        if ((currTitles != null) && (currTitles.size() > 0)) {
            final int titleSize = currTitles.size();
            columnIndexMap = new HashMap<>(titleSize);

            for (int i = 1; i < titleSize; i++) {
                View sortView = createTitleView(currTitles.get(i), i, titleColor);
                otherTitleContainer.addView(sortView,
                        new LinearLayout.LayoutParams(getColumnWidth(),
                                getHeaderHeight()));
            }

            firstTitleView.setTextColor(titleColor);
            firstTitleView.setText(currTitles.get(0));

            // Title text and icon each get their own listener instance, but both run the same
            // cycle on the shared sortState.
            if (isSortable()) {
                firstTitleView.setOnClickListener(createSortClickListener());
                sortIcon.setOnClickListener(createSortClickListener());
            } else {
                firstTitleView.setOnClickListener(null);
                sortIcon.setOnClickListener(null);
            }
            updateSortIcon("N");

            // 头部表格左侧调整
            getHandler().post(() -> {
                LinearLayout.LayoutParams titleLp;
                LinearLayout.LayoutParams lp2;
                titleLp = (LinearLayout.LayoutParams) leftTitleContainer.getLayoutParams();
                lp2 = (LinearLayout.LayoutParams) leftContainerParent.getLayoutParams();

                // A non-positive width leaves the left list container at its layout weight; only
                // the title container's weight is cleared.
                if (getItemWidth() > 0) {
                    titleLp.width = getItemWidth();
                    lp2.weight = 0;
                    lp2.width = getItemWidth();
                    leftContainerParent.setLayoutParams(lp2);
                }

                if (getHeaderHeight() > 0) {
                    titleLp.height = getHeaderHeight();
                }
                titleLp.weight = 0;
                leftTitleContainer.setLayoutParams(titleLp);
            });

            // 头部表格横向布局调整
            lp1 = (LinearLayout.LayoutParams) tableHeaderLayout.getLayoutParams();
            // Reuses the existing params when present, so other LinearLayout settings of the
            // header survive; otherwise a full-width params of header height is created.
            if (lp1 != null) {
                lp1.height = this.getHeaderHeight();
            } else {
                lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getHeaderHeight());
            }
            tableHeaderLayout.setLayoutParams(lp1);

        }

        int titleBgColor = getTitleBgColor();
        int backgroundColor = getBackgroundColor();
        // A title background of 0 leaves the title containers' existing backgrounds in place.
        if (titleBgColor != 0) {
            leftTitleContainer.setBackgroundColor(titleBgColor);
            otherTitleContainer.setBackgroundColor(titleBgColor);
        }
        topLayout.setBackgroundColor(backgroundColor);
    }

    protected int getBackgroundColor() {
        return ViewUtils.getThemeColor(getContext(), R.attr.quote_list_bg);
    }

    private void setupAdapters() {
        // dataList is created here, so the data methods below assume initViews has run. Both lists
        // report item clicks and long clicks to this fragment.
        dataList = new ArrayList<>();

        leftAdapter = createLeftAdapter();
        leftListView.setAdapter(leftAdapter);
        leftListView.setOnItemClickListener(this);
        leftListView.setOnItemLongClickListener(this);

        // 右侧表格适配
        rightAdapter = createRightAdapter();
        // The right adapter receives the titles without the first one, which belongs to the left
        // pane.
        rightAdapter.setTitles(getColumnTitles());
        rightListView.setAdapter(rightAdapter);
        rightListView.setOnItemClickListener(this);
        rightListView.setOnItemLongClickListener(this);

        if (leftAdapter != null) {
            leftAdapter.setListView(leftListView);
        }

        if (rightAdapter != null) {
            rightAdapter.setListView(rightListView);
        }
    }

    /**
     * Clears dataList and both adapters, collapses both lists to height 0 through setRowCount(0)
     * and shows the error state. Until the fragment is resumed it reposts itself every 500 ms.
     */
    public void initActivity() {
        if (isResumed) {
            if (dataList == null) {
                dataList = new ArrayList<>();
            } else {
                dataList.clear();
            }
            final BaseQuoteRowAdapter leftQuoteAdapter = leftAdapter;

            if (leftQuoteAdapter != null) {
                leftQuoteAdapter.setColumnCount(getItemTitleAttr());
                leftQuoteAdapter.setItems(new ArrayList<G>(0), false);
            }

            final BaseQuoteRowAdapter rightQuoteAdapter = rightAdapter;

            if (rightQuoteAdapter != null) {
                rightQuoteAdapter.setColumnCount(getItemTitleAttr());
                rightQuoteAdapter.setItems(new ArrayList<G>(0), false);
            }

            setRowCount(dataList.size());
            loadingStatus.showError();
        } else {
            getHandler().postDelayed(this::initActivity, 500L);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////

    protected boolean canLoadMore() {
        return this.canLoadMore;
    }

    /**
     * Shows the footer hint whenever paging is allowed and hides it otherwise; before bindViews
     * only the flag changes.
     */
    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        if (loadMoreHint != null) {
            loadMoreHint.setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 左右表格滚动置顶
     */
    public void scrollToTop() {
        // Posted so the scroll happens after pending layout. The horizontal offset is kept and
        // only the vertical position resets.
        if (contentScrollView != null) {
            getHandler().post(() -> {
                contentScrollView.scrollTo(contentScrollView.getScrollX(), 0);
            });
        }
    }

    /**
     * 获取按钮点击事件
     */
    private View.OnClickListener createSortClickListener() {
        // Cycle: D always goes to A. Otherwise, with an ascending default, A or N goes to D, so
        // the clicks toggle A, D, A. With a descending default, A goes to N and N goes to D,
        // giving N, D, A, N. Each step reports column 0 with a null header. Nothing happens when
        // no sort listener is set.
        return new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (sortClickListener != null) {
                    if ("D".equals(sortState)) {// 从降序到正序
                        sortClickListener.onSortChanged(null, "A", 0);
                        sortState = "A";
                        updateSortIcon(sortState);
                    } else {
                        if (isDefaultSortAsc()) {// 从正序到降序
                            sortClickListener.onSortChanged(null, "D", 0);
                            sortState = "D";
                            updateSortIcon(sortState);
                        } else {
                            if ("A".equals(sortState)) {// 从正序到不排序
                                sortClickListener.onSortChanged(null, "N", 0);
                                sortState = "N";
                                updateSortIcon(sortState);
                            } else if ("N".equals(sortState)) {// 从不排序到降序
                                sortClickListener.onSortChanged(null, "D", 0);
                                sortState = "D";
                                updateSortIcon(sortState);
                            }
                        }
                    }
                    // Passing null excludes no header, so every right-hand sort header is reset
                    // once the first column takes over sorting.
                    clearSortStateExcept(null);
                }
            }
        };
    }

    /**
     * 清除升降序状态
     *
     * @param exceptItem 排除此view
     */
    private void clearSortStateExcept(QuoteSortHeader exceptItem) {
        // Calls applySortState(0) on every registered header except exceptItem. Only headers whose
        // getSortColumn was not -1 are registered.
        final List<QuoteSortHeader> currSortItems = sortItems;

        for (QuoteSortHeader sortItem : currSortItems) {
            if (sortItem != exceptItem) {
                sortItem.applySortState(0);
            }
        }
    }

    /**
     * Uses the smaller of the measured root height and the screen height, falling back to the
     * screen height when not yet measured. One is added for a partly visible row: 1920 / 120 = 16,
     * giving 17. It returns 12 while the root is unbound.
     */
    private int getVisibleRowCount() {
        if (totalRootLayout != null) {
            int measuredHeightTemp = Math.min(totalRootLayout.getMeasuredHeight(), getScreenHeight());

            if (measuredHeightTemp == 0) {
                measuredHeightTemp = getScreenHeight();
            }
            return 1 + (measuredHeightTemp / getItemHeight());
        }
        return 12;
    }

    public final int getVisibleCount() {
        return maxVisible;
    }

    public final LinearLayout getTopLayout() {
        return topLayout;
    }

    public final LinearLayout getTableHeader() {
        return tableHeaderLayout;
    }

    protected int getScreenWidth() {
        return UiUtil.getScreenWidth();
    }

    protected int getScreenHeight() {
        return UiUtil.getScreenHeight();
    }

    public final StockCountListener getMarketCallback() {
        return stockCountListener;
    }

    /**
     * 获取现有的数据的长度
     */
    public int getDataCount() {
        // Counts the full accumulated row set, not only the last page handed to the adapters.
        return (dataList != null) ? dataList.size() : 0;
    }

    /**
     * 左侧listview分隔线高度
     */
    public final int getLeftDividerHeight() {
        return leftListView.getDividerHeight();
    }

    /**
     * Besides hiding the footer, this releases the loadingMore lock. Callers end a load-more
     * through this method unless the 10 second timeout in onScrollBottomReached does it first.
     */
    public void hideEmptyHint() {
        loadMoreHint.setVisibility(View.GONE);
        loadingMore = false;
    }

    /**
     * Stops the refresh and loading indicators and releases the refreshing lock. appendData calls
     * it one second after each non-empty update.
     */
    public void finishRefresh() {
        PrintUtils.debugLogger.log("板块总数量：" + leftAdapter.getCount());
        if (refreshView != null) {
            refreshView.stopRefreshing();
            refreshView.setLoading(false);
        }
        refreshing = false;
    }

    /**
     * Takes the refresh lock that finishRefresh releases.
     */
    public void startRefreshing() {
        refreshing = true;
    }

    /**
     * Posted to the handler because the load-more timeout calls it from an executor thread. It
     * scrolls up by one row plus pxToDp(20) so the footer leaves view, then hides it and releases
     * the lock.
     */
    private void hideLoadMoreHint() {
        getHandler().post(() -> {
            contentScrollView.scrollBy(contentScrollView.getScrollX(), -(getItemHeight() + UiUtil.pxToDp(20)));
            hideEmptyHint();
        });
    }

    /**
     * 右侧表格可视区域局部刷新
     */
    public void refreshVisibleRows() {
        try {
            // Redraws only rows firstVisible up to firstVisible + maxVisible, for example rows 10
            // to 27 with a window of 17. Any exception from the adapter is logged rather than
            // thrown.
            rightAdapter.refreshRows(firstVisible, firstVisible + maxVisible);
        } catch (Exception e) {
            PrintUtils.debugLogger.printException("StockQuoteFragment", "右侧报价表局部刷新异常", e);
        }
    }

    /**
     * -1 leaves that text unchanged. When the fragment is not resumed the whole call is dropped,
     * not deferred.
     */
    public void updateLoadingStatus(int successTextId, int loadingTextId, int emptyTextId) {
        if (isResumed) {
            if (successTextId != -1) {
                loadingStatus.setSuccessText(successTextId);
            }
            if (loadingTextId != -1) {
                loadingStatus.setLoadingText(loadingTextId);
            }
            if (emptyTextId != -1) {
                loadingStatus.setEmptyText(emptyTextId);
            }
        }
    }

    /**
     * Like the other show methods below, this is a no-op when the fragment is not resumed.
     */
    public void showLoadingStatus() {
        if (isResumed) {
            loadingStatus.showLoading();
        }
    }

    public void showEmptyStatus() {
        if (isResumed) {
            loadingStatus.showEmpty();
        }
    }

    public void showSuccessStatus() {
        if (isResumed) {
            loadingStatus.showSuccess();
        }
    }

    public void showErrorStatus() {
        if (isResumed) {
            loadingStatus.showError();
        }
    }

    /**
     * Takes the scroll view out of the pull-to-refresh wrapper and puts it first in rootLayout.
     * removeAllViews runs first because a view can have only one parent. Until resumed, it reposts
     * itself every 500 ms.
     */
    public void attachContentView() {
        if (isResumed) {
            refreshView.removeAllViews();
            rootLayout.removeView(refreshView);
            rootLayout.addView(contentScrollView, 0);
        } else {
            getHandler().postDelayed(this::attachContentView, 500L);
        }
    }

    private View createTitleView(String name, int col, int titleColor) {
        final int titleWidth = getTitleWidth(name, col);
        final int sortColumn = getSortColumn(name, col);
        final QuoteSortHeader sortItem = new QuoteSortHeader(getActivity(), name, titleWidth, sortColumn);

        sortItem.setTitleColor(titleColor);
        columnIndexMap.put(name, Integer.valueOf(titleWidth));

        if (sortColumn != -1) {
            // A right-hand header change is forwarded, the other headers are cleared, and the
            // first-column icon is reset. It shows A only when updateData is non-zero, the state
            // is "N" and the default is ascending; sortState itself is left unchanged.
            sortItem.setSortListener((item, state, updateData) -> {
                if (sortClickListener != null) {
                    sortClickListener.onSortChanged(item, state, updateData);
                }
                clearSortStateExcept(item);
                if ((updateData != 0) && "N".equals(state)) {
                    updateSortIcon(isDefaultSortAsc() ? "A" : "N");
                } else {
                    updateSortIcon("N");
                }
            });
            sortItems.add(sortItem);
        }
        // Subclasses bind every header here, including ones with sort column -1.
        bindSortItem(sortItem, col, sortColumn);

        return sortItem.getRootView();
    }

    /**
     * Both lists get the same explicit height, so their rows stay aligned inside the shared
     * vertical scroller.
     */
    public void setRowCount(int count) {
        syncListViewOffset(leftListView, count);
        syncListViewOffset(rightListView, count);
    }

    protected void syncListViewOffset(ListView listView, int count) {
        int offset = computeListOffset(listView, count);
        ViewUtils.postViewHeight(listView, offset);

        // The outer root is resized to the same list height only when the subclass makes it
        // scrollable.
        if (isTotalRootScrollable()) {
            ViewUtils.postViewHeight(totalRootLayout, offset);
        }
    }

    private int computeListOffset(ListView listView, int count) {
        // Row heights plus one divider between each pair: 20 rows of 120 px with 1 px dividers
        // give 2400 + 19 = 2419. Zero rows give 0.
        return (getItemHeight() * (count)) + (listView.getDividerHeight() * ((count == 0) ? 0 : (count - 1)));
    }

    /**
     * 获取表头列标题
     */
    public List<String> getColumnTitles() {
        // Returns a new copy without the first title, so callers can change it freely; null or
        // empty titles yield an empty list.
        final List<String> list;
        final List<String> currTitles = titles;

        if (currTitles != null) {
            list = new ArrayList<>(currTitles.size());
            list.addAll(currTitles);

            if (titles.size() > 0) {
                list.remove(0);
            }
        } else {
            list = new ArrayList<>(0);
        }

        return list;
    }

    /**
     * 刷新排序状态
     *
     * @param stringResId 列标识
     * @param sortColumn  0升序，1降序，其他不排序
     */
    protected void updateSortState(final int stringResId, final int sortColumn) {
        // Maps sortColumn 0, 1 and anything else to header states 2, 1 and 0. Only the first
        // header whose column id equals stringResId is updated, after the others are cleared. With
        // no match and id 0, the first-column icon is set instead; sortState is not changed.
        int sortState;
        boolean matchFirst = false;

        if (sortItems != null) {
            for (QuoteSortHeader sortItem : sortItems) {
                if (sortItem.getColumnId() == stringResId) {
                    clearSortStateExcept(sortItem);

                    if (sortColumn == 0) {
                        sortState = 2;
                    } else if (sortColumn == 1) {
                        sortState = 1;
                    } else {
                        sortState = 0;
                    }
                    sortItem.applySortState(sortState);
                    matchFirst = true;
                    break;
                }
            }
        }
        if (!matchFirst && (stringResId == 0)) {
            String state = (sortColumn == 0) ? "A" : ((sortColumn == 1) ? "D" : "N");

            updateSortIcon(state);
        }
    }

    /**
     * When not sortable the icon is made INVISIBLE, so it keeps its space and the title layout
     * does not shift.
     */
    protected void updateSortIcon(final String state) {
        if (isSortable()) {
            sortIcon.setVisibility(View.VISIBLE);
            if ("D".equals(state)) { // 降序
                sortIcon.setImageDrawable(ViewUtils.getThemeDrawable(getContext(), R.attr.sort_down));
            } else {
                if ("A".equals(state)) {// 升序
                    sortIcon.setImageDrawable(ViewUtils.getThemeDrawable(getContext(), R.attr.sort_up));
                } else {// 无序
                    sortIcon.setImageDrawable(ViewUtils.getThemeDrawable(getContext(), R.attr.sort_none));
                }
            }
        } else {
            sortIcon.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * 纵向滚动停止时调用
     */
    @Override
    public final void onScrollPosition(final View view, final int scrollY) {
        // Clears the loading flag that onScrollChanged set while scrolling.
        setLoading(false);

        // 设置firstVisible以及maxVisible
        final int firstIndex = scrollY / getItemHeight();
        // The right adapter's row count is used only for the log line.
        final int dataCount = getRightAdapter().getCount();

        // First visible row by whole rows: scrollY 1250 with 120 px rows gives 10.
        firstVisible = Math.max(firstIndex, 0);

        // 计算windows窗口大小
        maxVisible = getVisibleRowCount();

        onRowsScrolled(view, scrollY);

        logScrollStop(firstVisible, maxVisible, dataCount);

        if (view instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) view;
            // Distance from the last child's bottom to the bottom of the viewport; 0 means fully
            // scrolled. In that case the bottom path runs here as well, in case no bottom event
            // fired when scrolling stopped.
            int scrolled = vg.getChildAt(vg.getChildCount() - 1).getBottom() - (view.getHeight() + view.getScrollY());

            if (scrolled == 0) {
                PrintUtils.debugLogger.d("StockQuoteFragment", "滚动停止了，但是已经达到底部！");
                onScrollBottomReached(view, 0, scrollY, 0, 0);
            }
        }
    }

    /**
     * 追加数据
     *
     * @param data          数据
     * @param isLoadingMore true代表加载更多
     */
    public void appendData(final List<G> data, final boolean isLoadingMore) {
        // Until the fragment is resumed the call reposts itself every 500 ms. A null or empty page
        // returns before the delayed finishRefresh, so the refresh lock and spinner stay as they
        // were.
        if (isResumed) {
            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            if (data == null || data.size() == 0) {
                return;
            }

            // A replacing update starts fresh: the duplicate flag and the stored rows are both
            // cleared.
            if (!isLoadingMore) {
                hasDuplicates = false;
            }

            if (!isLoadingMore) {
                if (dataList.size() > 0) {
                    dataList.clear();
                }
            }
            int currSize = 0;
            if (isLoadingMore) {
                // 加载更多则追加返回数据到数据集合中
                if ((dataList.size() > 0)) {
                    currSize = data.size();
                    removeDuplicates(data);

                    int finalSize = data.size();
                    if (!hasDuplicates) {
                        // Once set, the flag stays true across later pages. A page of 20 losing 3
                        // rows leaves 17 and sets it; a page losing all 20 resets it, since an
                        // empty page marks the end.
                        hasDuplicates = !(currSize == finalSize);
                    }
                    if (hasDuplicates && (finalSize == 0)) {
                        hasDuplicates = false;
                        PrintUtils.debugLogger.d("StockQuoteFragment",
                                "追加数据是否有重复数据：有, 剩余数量：0，重复数据状态置为false");
                    } else {
                        PrintUtils.debugLogger.d("StockQuoteFragment",
                                "追加数据是否有重复数据：" + (hasDuplicates ? "有" : "无") + ", 剩余数量：" + finalSize);
                    }
                }
            }

            dataList.addAll(data);

            // 刷新数据到界面
            BaseQuoteRowAdapter quoteListAdapter = leftAdapter;

            if (quoteListAdapter != null) {
                quoteListAdapter.setColumnCount(getItemTitleAttr());
                quoteListAdapter.setItems(data, isLoadingMore);
            }
            final BaseQuoteRowAdapter rightListAdapter = rightAdapter;

            if (rightListAdapter != null) {
                rightListAdapter.setColumnCount(getItemTitleAttr());
                rightListAdapter.setItems(data, isLoadingMore);
            }
            setRowCount(dataList.size());
            PrintUtils.debugLogger.d("StockQuoteFragment", "列表数据长度：" + dataList.size());
            StockCountListener listener = stockCountListener;

            // Reports the total row count and the per-row pitch including the divider.
            if (listener != null) {
                listener.onDataCountChanged(dataList.size(),
                        getItemHeight() + leftListView.getDividerHeight());
            }

            // 非加载更多时滚动条置顶
            if (!isLoadingMore && (!isLoadingAll())) {
                scrollToTop();
            }

            // Runs one second later so the rows are laid out first. The pending column is reset
            // after the call, because scrollHorizontalTo would otherwise keep it stored.
            postDelayed(() -> {
                finishRefresh();
                if(pendingScrollPosition != -1){
                    scrollHorizontalTo(pendingScrollPosition);
                    pendingScrollPosition = -1;
                }
            }, 1000L);

        } else {
            getHandler().postDelayed(() -> appendData(data, isLoadingMore), 500L);
        }
    }

    protected String getItemKey(G item) {
        // Every item that is not Keyed gets the same key, so in removeDuplicates each such item
        // after the first counts as a duplicate.
        return item instanceof Keyed ? ((Keyed) item).getKey() : "";
    }

    /**
     * Scans stored rows then new rows, so the first occurrence of a key is kept. Each later item
     * with a seen key is removed from data by equals. Example: stored keys A, B and page B, C
     * leave data as [C]. The stored list is never changed.
     */
    private List<G> removeDuplicates(final List<G> data) {
        if (data != null) {
            List<G> listAll = new ArrayList<>();
            listAll.addAll(dataList);
            listAll.addAll(data);

            Set<String> set = new HashSet<>(listAll.size());
            List<G> newList = new ArrayList<>(listAll.size());
            List<G> cfList = new ArrayList<>(data.size());

            for (G stockQuoteInfo : listAll) {
                if (set.add(getItemKey(stockQuoteInfo))) {
                    newList.add(stockQuoteInfo);
                } else {
                    cfList.add(stockQuoteInfo);
                }
            }

            if (listAll.size() != newList.size()) {
                if (cfList.size() > 0) {
                    data.removeAll(cfList);
                    PrintUtils.debugLogger.e("StockQuoteFragment", "重复的数量：" + cfList.size());
                }
            }

            listAll.clear();
            set.clear();
            newList.clear();
            cfList.clear();
        }

        return data;
    }

    protected void logScrollStop(int first, int lastOne, int total) {
        final int parentHeight = totalRootLayout.getMeasuredHeight();
        final int scrollerHeight = contentScrollView.getMeasuredHeight();
        // The estimate ignores divider heights.
        final int contentHeight = getItemHeight() * total + getHeaderHeight();
        PrintUtils.debugLogger.i(
                "StockQuoteFragment",
                "滚动停止: first=" + first + ", maxVisible=" + lastOne + ", total=" + total
                        + ",布局实际高度：" + parentHeight + ",需要布局高度：" + contentHeight + ",ScrollView高度："
                        + scrollerHeight + ", 屏幕高度：" + getScreenHeight());
    }

    public final int getFirstVisible() {
        return firstVisible;
    }

    public SingleColumnAdapter<G> getLeftAdapter() {
        return leftAdapter;
    }

    public MultiColumnAdapter<G> getRightAdapter() {
        return rightAdapter;
    }

    public final ListView getLeftListView() {
        return leftListView;
    }

    public final ListView getRightListView() {
        return rightListView;
    }

    public final int getRightCount() {
        return rightAdapter == null ? 0 : rightAdapter.getCount();
    }

    /**
     * Marks loading while scrolling; onScrollPosition clears it when scrolling stops.
     * onScrollSettled with four ints is an empty hook for subclasses, separate from the
     * one-argument overload below.
     */
    @Override
    public final void onScrollChanged(int x, int y, int oldX, int oldY) {
        setLoading(true);
        onScrollSettled(x, y, oldX, oldY);
    }

    public void onScrollSettled(int x, int y, int oldX, int oldY) {
    }

    /**
     * 当正在下拉加载更多<br>
     *
     * @param view 列表ScrollView
     */
    @Override
    public void onScrollBottomReached(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Steps: a partial last page ends paging; otherwise, if unlocked and the throttle allows,
        // it either scrolls fully down when paging is off and at least a page is loaded, or shows
        // the footer, takes the lock and calls onLoadMore.
        PrintUtils.debugLogger.d("StockQuoteFragment", "执行1：滚动到了底部!");
        int pageSize = getPageSize();
        if (pageSize <= 0) {
            pageSize = 20;
        }

        // 数据不满整页且没有追加重复数据时，视为没有更多了
        if ((dataList.size() % pageSize) != 0 && canLoadMore() && !hasDuplicates) {
            // The no-more toast and footer hiding run at most once per throttle window; the return
            // happens regardless.
            boolean canLoad = noMoreThrottle.isElapsed();
            if (canLoad) {
                ToastUtils.showResourceToast(activity, R.string.loading_no_more);
                hideEmptyHint();
            }
            PrintUtils.debugLogger.d("StockQuoteFragment", "执行：没有更多了！");
            return;
        }

        if (!refreshing && !loadingMore) {
            boolean canLoad = loadMoreThrottle.isElapsed();
            //当前没有更多了 执行
            if (canLoad && !canLoadMore() && (dataList.size() >= pageSize)) {
                PrintUtils.debugLogger.d("StockQuoteFragment", "执行3：已全部加载完毕！");
                loadingMore = false;
                if (canLoadMore()) {
                    ToastUtils.showResourceToast(getActivity(), R.string.loading_more_done);
                }
                getHandler().post(() -> {
                    if (view instanceof SyncScrollView) {
                        ((SyncScrollView) view).fullScroll(View.FOCUS_DOWN);
                    } else if (view instanceof NewNestedScrollView) {
                        ((NewNestedScrollView) view).fullScroll(View.FOCUS_DOWN);
                    }
                });
            } else {
                //可以加载更多了，对列表进行加载
                if (canLoad && canLoadMore() && loadListener != null) {
                    PrintUtils.debugLogger.d("StockQuoteFragment", "执行3：加载更多！");
                    loadMoreHint.setText(R.string.loading_more);
                    loadMoreHint.setVisibility(View.VISIBLE);
                    loadingMore = true;
                    // Timeout: after 10 seconds on a background thread, if the lock is still held
                    // the footer is hidden and the lock released through the handler.
                    ThreadUtils.defaultExecutor().execute(() -> {
                        ThreadUtils.sleep(10000L);
                        if (loadingMore) {
                            hideLoadMoreHint();
                            PrintUtils.debugLogger.d("StockQuoteFragment", "执行4：加载超时，隐藏页脚。");
                        }
                    });
                    loadListener.onLoadMore();
                } else {
                    PrintUtils.debugLogger.d("StockQuoteFragment", "执行5：无操作！");
                }
            }
            return;
        }
        PrintUtils.debugLogger.d("StockQuoteFragment", "执行2：正在刷新或者加载更多！ 跳过！");
    }

    /**
     * Scrolls both header and body to column index times column width, e.g. 3 × 324 = 972 px.
     * Negative indices are ignored. Only the first index is kept as pending until appendData
     * clears it. Until the fragment is active, it reposts every 500 ms.
     */
    public void scrollHorizontalTo(final int columnIndex) {
        if (isActive()) {
            if(titleHorizontalScroll != null && columnIndex >= 0) {
                if(pendingScrollPosition == -1){
                    pendingScrollPosition = columnIndex;
                }
                int x = getColumnWidth() * columnIndex;
                titleHorizontalScroll.scrollTo(x, titleHorizontalScroll.getScrollY());
            }
            if(contentHorizontalScroll != null && columnIndex >= 0) {
                if(pendingScrollPosition == -1){
                    pendingScrollPosition = columnIndex;
                }
                int x = getColumnWidth() * columnIndex;
                contentHorizontalScroll.scrollTo(x, contentHorizontalScroll.getScrollY());
            }
        } else {
            postDelayed(() -> scrollHorizontalTo(columnIndex), 500L);
        }
    }

    @Override
    public void onScrollStarted(int mode) {
        // Forwarded to the parent fragment when it implements the callback, else to the activity,
        // never to both.
        PrintUtils.debugLogger.i("StockQuoteFragment", "左右滑动开始了：" + mode);
        Fragment parent = getParentFragment();
        if (parent instanceof ScrollEndDispatcher.ScrollEndCallback) {
            ScrollEndDispatcher.ScrollEndCallback callback = (ScrollEndDispatcher.ScrollEndCallback) parent;

            callback.onScrollStarted(mode);
        } else if (activity instanceof ScrollEndDispatcher.ScrollEndCallback) {
            ScrollEndDispatcher.ScrollEndCallback callback = (ScrollEndDispatcher.ScrollEndCallback) activity;

            callback.onScrollStarted(mode);
        }
    }

    @Override
    public void onScrollSettled(int mode) {
        // Same routing as onScrollStarted: the parent fragment first, otherwise the activity.
        PrintUtils.debugLogger.i("StockQuoteFragment", "左右滑动结束了：" + mode);
        Fragment parent = getParentFragment();
        if (parent instanceof ScrollEndDispatcher.ScrollEndCallback) {
            ScrollEndDispatcher.ScrollEndCallback callback = (ScrollEndDispatcher.ScrollEndCallback) parent;

            callback.onScrollSettled(mode);
        } else if (activity instanceof ScrollEndDispatcher.ScrollEndCallback) {
            ScrollEndDispatcher.ScrollEndCallback callback = (ScrollEndDispatcher.ScrollEndCallback) activity;

            callback.onScrollSettled(mode);
        }
    }

    @Override
    public void onDestroy() {
        // Only dataList is cleared; the adapters keep their own item lists.
        super.onDestroy();
        if (dataList != null) {
            dataList.clear();
        }
    }
}
