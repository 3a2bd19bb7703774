/*
 * Shows the user's stock groups as a row of tabs above a scrollable stock list, and keeps the
 * selected group's list and live quotes current. Group lists reach onGroupsLoaded, which fetches
 * the current group and rebuilds the tabs. Stock lists come back through onLoaded, onAdded and
 * onRemoved, each checked against the group at currentGroupPosition. showStocks and showEmptyState
 * switch the view on the fragment handler, and showStocks then requests one-shot quotes and a push
 * subscription for only the rows in the scrolled window. Local broadcasts about groups and stocks
 * keep the tab row, the current index and the list in step. Lifecycle calls are forwarded to
 * pushHelper, and EventBus registration spans onAttach to onDetach.
 */
package com.cyvivio.app.optional.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.optional.GroupInfo;
import com.cyvivio.app.optional.NoOpOptionalListener;
import com.cyvivio.app.optional.OptionalCallback;
import com.cyvivio.app.optional.OptionalListener;
import com.cyvivio.app.optional.OptionalManager;
import com.cyvivio.app.stats.StatsReporter;
import com.cyvivio.app.main.market.quotation.CleanDataBroadcastReceiver;
import com.cyvivio.app.main.market.quotation.CleanDataListener;
import com.cyvivio.app.main.market.quotation.EmptyQuotationListener;
import com.cyvivio.app.main.market.quotation.MarketActionDispatcher;
import com.cyvivio.app.main.market.quotation.QuoteSubscription;
import com.cyvivio.app.main.market.quotation.SymbolMark;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.LoadingStateView;
import com.cyvivio.app.main.market.util.PushHelper;
import com.cyvivio.app.main.market.widget.FloatingLayoutSwitcher;
import com.cyvivio.app.main.market.widget.NewNestedScrollView;
import com.cyvivio.app.main.optional.activity.OptionalEditActivity;
import com.cyvivio.app.main.optional.entity.NewOptionalGroup;
import com.cyvivio.app.main.optional.entity.OptionalBean;
import com.cyvivio.app.main.optional.widget.GroupSelectPopup;
import com.cyvivio.app.main.search.activity.SearchActivity;
import com.cyvivio.app.widget.UnderlineTextView;

import app.util.AccountManager;
import app.util.AppUtil;
import app.util.BroadcastRegister;
import app.util.OptionalStockUtil;
import app.util.RefreshController;
import app.bus.event.IntPair;
import app.callback.BasePresenter;
import app.callback.ItemBinder;
import app.callback.SimpleListener;
import app.callback.ViewBinder;
import app.util2.NumberUtils;
import app.util2.PrintUtils;
import app.util2.ThreadUtils;
import app.util2.ViewUtils;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The fragment passes itself as the callback to the manager's fetch calls, to the local broadcast
 * register and to the list fragment's top-change notice, so results from all of them come back
 * into the methods below.
 */
public class OptionalFragment
        extends BaseFragment
        implements View.OnClickListener, OptionalCallback, ViewBinder, ItemBinder<BaseStock>, OptionalListFragment.OnTopChangedListener, OptionalListener, BroadcastRegister.ReceiveCallback, GroupInfo {

    /**
     * Child fragments created in bindViews; the empty one sits under view switcher child 0 and the
     * list under child 1.
     */
    private OptionalEmptyFragment emptyFragment;
    private OptionalListFragment stockFragment;
    /**
     * Built in initViews from headerLayout; it moves the list's table header as the outer scroll
     * view scrolls.
     */
    private FloatingLayoutSwitcher scrollHelper;
    private TextView addButton;
    private ViewSwitcher viewSwitcher;
    private LinearLayout headerLayout;
    private LoadingStateView loadingHelper;

    /**
     * An index into groupContainer's children, not a group id; each tab's id is kept in its tag.
     * Deletes and moves must adjust it so it keeps pointing at the same tab.
     */
    private int currentGroupPosition = 0;
    private LinearLayout groupContainer;
    private NewNestedScrollView scrollView;
    private HorizontalScrollView groupScrollView;
    /**
     * Wraps the swipe layout; a pull calls reloadStocks and each display path stops the spinner.
     */
    private RefreshController refreshHelper;

    private PushHelper pushHelper;
    private CleanDataBroadcastReceiver cleanDataReceiver;
    private BroadcastRegister quoteHelper;
    private OptionalManager optionalManager;
    /**
     * The subscription currently handed to pushHelper, kept so it can be removed before the next
     * window's subscription is added.
     */
    private QuoteSubscription symbolMarkAdapter;

    /**
     * Scroll offset from the last time scrolling settled; showStocks reuses it so a new list
     * requests quotes for the same visible window.
     */
    private int lastScrollTop = 0;
    /**
     * Set by requestRefresh and cleared only inside the post in showStocks. While it stays set,
     * the next onShown reloads.
     */
    private boolean refreshPending = false;

    /**
     * 刷新当前自选
     */
    private void refreshOptional() {
        reloadStocks();
        PrintUtils.errorLogger.i("OptionalFragment", "自选执行刷新操作");
    }

    /**
     * Gives every tab a listener holding its present index, since indices shift after a remove or
     * move; selectTab also finds the index by identity when the tab is still in the row.
     */
    private void bindGroupClicks() {
        int count = groupContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            final UnderlineTextView textView = (UnderlineTextView) groupContainer.getChildAt(i);
            final int position = i;
            textView.setOnClickListener(v -> selectTab(textView, position));
        }
    }

    /**
     * All four callbacks do the same thing: reload only while the fragment is visible and not
     * paused, so market broadcasts received in the background start no fetch.
     */
    private CleanDataListener createMarketCallback() {
        return new MarketActionDispatcher(2, 8, 8, 8) {
            @Override
            protected void onThird(Context context, MarketInfo market, String action) {
                if (isVisibleToUser && !isPaused()) refreshOptional();
            }

            @Override
            protected void onSecond(Context context, MarketInfo market, String action) {
                if (isVisibleToUser && !isPaused()) refreshOptional();
            }

            @Override
            protected void onFirst(Context context, MarketInfo market, String action) {
                if (isVisibleToUser && !isPaused()) refreshOptional();
            }

            @Override
            protected void onFourth(Context context, MarketInfo market, String action) {
                if (isVisibleToUser && !isPaused()) refreshOptional();
            }

        };
    }

    /**
     * With no tabs the group names never arrived, so the group list is requested again; its result
     * reaches onGroupsLoaded, which also fetches the current group's stocks.
     */
    private void reloadStocks() {
        // 此方法有可能还未初始化，因此需要判空
        if (optionalManager == null) return;

        if (groupContainer.getChildCount() == 0) {
            // 自选组名称未加载下来、重新拉取自选组列表
            optionalManager.loadGroups();
        } else {
            // The manager receives the tab index, not a group id, and reports back through this
            // fragment's callbacks.
            optionalManager.fetchGroupQuotes(getContext(), currentGroupPosition, this);
        }
    }

    private UnderlineTextView createGroupTab(String text) {
        Context context = getContext();
        UnderlineTextView textView = new UnderlineTextView(context);
        // -2 and -1 are WRAP_CONTENT and MATCH_PARENT: the tab is as wide as its text and as tall
        // as the row.
        textView.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
        textView.setStretchMode(0);
        textView.setText(text);
        textView.setTextSize(14.0F);
        textView.setGravity(Gravity.CENTER);
        textView.setSelected(false);
        textView.setPadding(ViewUtils.dpToPx(context, 10.0F),0,
                ViewUtils.dpToPx(context, 10.0F),0);
        textView.setUnderlineColor(ViewUtils.getThemeColor(getContext(), R.attr.underline_default_checked));
        textView.setTextColor(ViewUtils.getColorStateList(getContext(), R.color.selector_text_optional_title));
        return textView;
    }

    private void addGroupTabs(List<NewOptionalGroup> groups) {
        // Clearing first keeps repeated group loads (login, onShown retries) from duplicating
        // tabs; an empty list leaves the row empty.
        groupContainer.removeAllViews();
        int size = groups.size();
        if (size == 0) return;

        int i = 0;
        for (NewOptionalGroup group : groups) {
            // The running index lets addGroupTab underline the tab at currentGroupPosition.
            addGroupTab(group, i++);
        }
    }

    /**
     * Quotes are requested before the tabs exist. The tabs are then built on the main looper,
     * because the cached path in initGroups reaches here through ThreadUtils.execute.
     */
    private void onGroupsLoaded(List<NewOptionalGroup> groups) {
        optionalManager.fetchGroupQuotes(getContext(), currentGroupPosition, OptionalFragment.this);

        // 使用handler分开执行分组标题的创建
        new Handler(Looper.getMainLooper()).post(() -> {
            PrintUtils.debugLogger.d("OptionalFragment", "分组结果回包之后创建分组标题>>");
            addGroupTabs(groups);
        });
    }

    private QuoteSubscription createSymbolMarkAdapter(List<? extends SymbolMark> baseStockList) {
        // Pushes for the given rows go to updateSymbols, which drops them while scrolling or
        // hidden.
        symbolMarkAdapter = new QuoteSubscription(baseStockList, 1,
                new EmptyQuotationListener() {
                    @Override
                    public void onSymbolPush(List<Symbol> symbols, int source) {
                        OptionalFragment.this.updateSymbols(symbols);
                    }
                });
        return symbolMarkAdapter;
    }

    private void loadGroupStocks(List<OptionalBean> requestStocks) {
        if (optionalManager != null) {
            // One-shot quote request for the visible rows; its result goes through updateQuotes
            // and the same gating.
            optionalManager.loadQuotesAsync(
                    requestStocks,
                    new SimpleListener<Symbol>() {
                        @Override
                        public void onList(List<Symbol> newList, int index, String message) {
                            updateQuotes(newList);
                        }
                    }
            );
        }
    }

    /**
     * Runs after a list arrives or scrolling settles, so quotes are only asked for rows near the
     * screen.
     */
    private void updateVisibleStocks(int scrollTop) {
        try {
            if (stockFragment != null) {
                // 计算期望加载的位置
                int range[] = stockFragment.computePageRange(scrollTop, viewSwitcher.getTop());
                List<OptionalBean> list = stockFragment.getRightAdapter().getItems();
                // subList throws if the bounds exceed the current list size; the catch below logs
                // it and nothing is requested.
                ArrayList<OptionalBean> requestStocks = new ArrayList<>(list.subList(range[1], range[2]));
                // 重新设置起始位置，刷新bottom或top
                stockFragment.onScrollPosition(null, range[0]);
                // 请求数据
                loadGroupStocks(requestStocks);
                // 切换PUSH行情
                if (pushHelper != null) {
                    // Removing the old subscription first limits pushes to the current window
                    // instead of growing with every scroll.
                    if (symbolMarkAdapter != null) {
                        pushHelper.removeQuote(symbolMarkAdapter);
                    }
                    pushHelper.updateQuote(createSymbolMarkAdapter(requestStocks));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scrolls the tab row so the chosen tab, or the one after it to hint at more tabs, ends at the
     * right edge of a window 70dp narrower than the screen.
     */
    private void scrollToTab(int groupIndex) {
        Context context = getContext();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;

        int winWidth = screenWidth - ViewUtils.dpToPx(context, 70.0F);
        // The last tab has no next tab, so it is used as is.
        if (groupIndex != groupContainer.getChildCount() - 1) {
            groupIndex = groupIndex + 1;
        }

        View tab = groupContainer.getChildAt(groupIndex);
        // Example: screen 1080px, 70dp = 210px at density 3, winWidth 870; a tab at left 1000 and
        // width 200 gives 1000 - (870 - 200) = 330.
        int distance = tab.getLeft() - (winWidth - tab.getMeasuredWidth());
        // Tabs already inside the window give a negative distance, clamped to 0 so the row scrolls
        // back to its start.
        distance = distance <= 0 ? 0 : distance;
        groupScrollView.scrollTo(distance, 0);
    }

    /**
     * Refreshes the current group when a stock broadcast concerns it. Ids of 0 or less, including
     * the -1 default for a missing extra, always refresh. With no tabs the lookup fails, the
     * exception is caught and nothing is fetched.
     */
    private void refreshGroupStocks(int groupId) {
        try {
            // 检查当前分组
            final UnderlineTextView tagText = (UnderlineTextView) groupContainer.getChildAt(currentGroupPosition);
            int currentGroupId = (int) tagText.getTag();
            if (groupId != currentGroupId && groupId > 0) {// groupId<=0时强制刷新
                return;
            }
            // The true flag is passed for every broadcast-driven refresh; selectTab passes the
            // same.
            optionalManager.fetchGroupQuotesById(getContext(), currentGroupId, true, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Undoes the registrations made in bindViews: the local group receiver and the market data
     * receiver.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (quoteHelper != null) {
            quoteHelper.unregisterLocalReceiver();
        }

        if (activity != null && cleanDataReceiver != null) {
            AppUtil.unregisterReceiver(activity, cleanDataReceiver);
        }

        if (pushHelper != null) {
            pushHelper.onDestroyView();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration in onAttach, so login events are received across view
        // re-creation.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (pushHelper != null) {
            pushHelper.onPause();
        }

        PrintUtils.debugLogger.d("OptionalFragment", "onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();

        if (pushHelper != null) {
            pushHelper.onResume();
        }

        PrintUtils.debugLogger.d("OptionalFragment", "onResume() " + isVisibleToUser);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (pushHelper != null) {
            pushHelper.onStart();
        }
        PrintUtils.debugLogger.i("OptionalFragment", "onStart()");
    }

    @Override
    public void onStop() {
        super.onStop();
        if (pushHelper != null) {
            pushHelper.onStop();
        }
    }

    /**
     * The list fragment reports a change to the top rows; the whole current group is fetched
     * again.
     */
    @Override
    public void onTopChanged() {
        refreshOptional();
    }

    @Override
    protected void initViews() {
        // Creates the manager and starts the group load; this relies on headerLayout and
        // loadingHelper already set by bindViews.
        initGroups(null);

        scrollHelper = new FloatingLayoutSwitcher(headerLayout);

        loadingHelper.showLoading();
    }

    /**
     * Reads the id from the current tab's tag. Returns 0 when there is no tab there or the tag is
     * not an Integer, since the cast throws and is caught.
     */
    @Override
    public int getGroupId() {
        try {
            return (int) groupContainer.getChildAt(currentGroupPosition).getTag();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public final void reloadOptional() {
        reloadStocks();
    }

    /**
     * Posted on the fragment handler, so it runs after earlier posts and is dropped if onHidden
     * clears the handler first. Child 0 is the empty layout and the add button is hidden with it.
     */
    public void showEmptyState() {
        getHandler().post(() -> {
            loadingHelper.hideLoading();
            viewSwitcher.setDisplayedChild(0);
            addButton.setVisibility(View.INVISIBLE);
            if (stockFragment != null) {
                stockFragment.onFailure("empty optional.");
            }
            if (emptyFragment != null) {
                emptyFragment.initActivity();
            }
            refreshHelper.stopRefreshing();
        });
    }

    /**
     * Only marks a refresh as pending. The reload itself happens on the next onShown; here
     * the spinner is just stopped.
     */
    public void requestRefresh() {
        refreshPending = true;
        post(() -> refreshHelper.stopRefreshing());
    }

    @Override
    protected void onShown(boolean load) {
        super.onShown(load);
        String name = OptionalFragment.class.getSimpleName();
        PrintUtils.debugLogger.d("OptionalFragment", "onFragmentShown()>>" + name);

        if (pushHelper != null) {
            pushHelper.onFragmentShown();
        }

        if (load) {
            if (stockFragment != null) {
                stockFragment.dispatchShown();
            }
        }

        if (scrollView != null) {
            // Posted so the reset to the top happens after any pending layout pass.
            post(() -> scrollView.scrollTo(0, 0));
        }

        //自选分组信息异常时的错误日志
        if (groupContainer != null && groupContainer.getChildCount() == 0 && optionalManager.getGroups().isEmpty()) {
            optionalManager.loadGroups();
            StatsReporter.reportCrash(getContext(), "当前自选调用onFragmentShown()，但没有自选分组信息，重新请求!");
        }

        // The flag is cleared only when showStocks' post runs, so a reload that ends empty or is
        // dropped by onHidden is retried on the next show.
        if (refreshPending) {
            reloadStocks();
        }

        // 打开scrollView的滚动
        AppUtil.sendBroadcastAction(getContext(), "Allow ScrollView Intercept");
    }

    /**
     * Scrolling sets loading true and settling sets it false, so pushes are blocked for the length
     * of a scroll.
     */
    @Override
    public synchronized void setLoading(boolean loading) {
        super.setLoading(loading);

        if (pushHelper != null) {
            pushHelper.setPushBlocked(loading);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The id comes from the group cache by index, so it matches the tab only while cache order
        // and tab order agree.
        int groupId = OptionalManager.Companion.getGroupCache().getGroupIdAt(currentGroupPosition);
        if (id == R.id.optional_editor_id) {
            OptionalEditActivity.Launcher.start(activity, groupId);
        } else if (id == R.id.optional_addition_id) {
            SearchActivity.startFromOptional((Context) activity, groupId);
        } else if (id == R.id.optional_group_more_id) {
            new GroupSelectPopup().show(getContext(), groupContainer, groupId,
                    OptionalManager.Companion.getGroupCache().getGroups(), v1 -> {
                        String tag = v1.getTag().toString();
                        int selectedId = NumberUtils.parseInt(tag);
                        selectTab(null, selectedId);
                        scrollToTab(selectedId);
                    });
        }
    }

    /**
     * On an event whose first value is 2, which the log marks as login, pushes are reset, the
     * first tab becomes current and groups are loaded with the new session code; onGroupsLoaded
     * rebuilds the tabs with index 0 underlined.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IntPair event) {
        if (event.getFirst() == 2) {
            pushHelper.reset();
            currentGroupPosition = 0;
            optionalManager.setSessionCode(AccountManager.getSessionCode(getContext()));
            optionalManager.loadGroups();
            PrintUtils.debugLogger.d("OptionalFragment", "登录成功，更新分组！");
        }
    }

    /**
     * Quotes are dropped while loading (scrolling), while hidden, or before the list fragment
     * exists; later pushes or a settled scroll bring fresh ones.
     */
    public void updateQuotes(List<Symbol> quotes) {
        if (!isLoading() && isVisibleToUser && stockFragment != null) {
            if (!isLoading()) {
                stockFragment.onSymbols(quotes);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pushHelper != null) {
            pushHelper.onDestroy();
        }
    }

    @Override
    protected void bindViews(View view) {
        addButton = view.findViewById(R.id.optional_addition_id);
        viewSwitcher = view.findViewById(R.id.view_switcher_id);
        headerLayout = view.findViewById(R.id.shadow_header_layout_id);

        TextView loadingText = view.findViewById(R.id.tv_loading_id);
        // The loading view sits inside the view switcher and is hidden by both showStocks and
        // showEmptyState.
        loadingHelper = new LoadingStateView(viewSwitcher, loadingText);
        loadingHelper.setErrorText(R.string.loading_error_click_try_again);
        loadingHelper.setLoadingText(R.string.loading_msg);

        groupContainer = view.findViewById(R.id.optional_group_root_layout_id);

        groupScrollView = view.findViewById(R.id.optional_group_hor_root_layout_id);

        view.findViewById(R.id.optional_editor_id).setOnClickListener(this);
        view.findViewById(R.id.optional_group_more_id).setOnClickListener(this);

        SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout_id);
        // A swipe pull reloads the current group, or the group list if no tabs exist yet.
        refreshHelper = new RefreshController(swipeRefreshLayout, getHandler(), v -> reloadStocks());

        NewNestedScrollView nestedScrollView = view.findViewById(R.id.optional_nested_scroll_id);
        nestedScrollView.setOnScrollBottomListener(new NewNestedScrollView.OnScrollBottomListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // 先滚动页面、设置loading状态
                OptionalFragment.this.setLoading(true);
                if (stockFragment != null) {
                    // The header geometry is taken on every scroll event, since the list fragment
                    // may have laid out again since the last one.
                    scrollHelper.configure(stockFragment.getTableHeader(),
                            stockFragment.getHeaderHeight(), viewSwitcher.getTop());
                }
                scrollHelper.onScrollChanged(t, oldt);
            }

            @Override
            public void onScrollPosition(View view, int position) {
                try {
                    // 滚动完成、解除loading状态
                    OptionalFragment.this.setLoading(false);
                    // Quotes are requested for the settled window before the offset is stored, so
                    // a later showStocks reuses this same offset.
                    updateVisibleStocks(position);
                    lastScrollTop = position;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    PrintUtils.debugLogger.i("OptionalFragment", "自选滚动结束");
                }
            }

            @Override
            public void onScrollBottomReached(View view, int l, int t, int oldl, int oldt) {
            }
        });
        scrollView = nestedScrollView;

        // The view starts on the empty child with the add button hidden until a list arrives.
        viewSwitcher.setDisplayedChild(0);
        addButton.setVisibility(View.INVISIBLE);
        addButton.setOnClickListener(this);
        addButton.setFocusable(false);

        OptionalEmptyFragment emptyFragment1 = new OptionalEmptyFragment();
        OptionalListFragment stockFragment1 = new OptionalListFragment();
        FragmentTransaction childFragmentTransaction = getChildFragmentManager().beginTransaction();
        childFragmentTransaction.add(R.id.optional_empty_stock_layout_id, emptyFragment1);
        childFragmentTransaction.add(R.id.optional_stock_layout_id, stockFragment1);
        // The transaction runs later, not at once, so the fields below hold the children before
        // their views exist; the null checks elsewhere guard only the fields.
        childFragmentTransaction.commitAllowingStateLoss();
        stockFragment = stockFragment1;
        this.emptyFragment = emptyFragment1;

        pushHelper = new PushHelper("optionals", 1);
        pushHelper.onCreate();

        cleanDataReceiver = new CleanDataBroadcastReceiver(createMarketCallback());
        // Registered on the activity and unregistered in onDestroyView; its actions drive the
        // market callback above.
        AppUtil.registerReceiver(activity, cleanDataReceiver, cleanDataReceiver.getActions());

        // Local group and stock broadcasts from OPTIONAL_GROUP_ACTIONS arrive in
        // onBroadcastReceived.
        quoteHelper = BroadcastRegister.createAndRegisterLocal(getContext(), this, OptionalStockUtil.OPTIONAL_GROUP_ACTIONS);
    }

    /**
     * Quotes for the group could not be had and none are cached. Only a change to the current group
     * marks a refresh.
     */
    @Override
    public void onRemoved(int groupId) {
        // The id is taken from the cache by index, not from the tab, as in onAdded and onLoaded.
        int currentGroupId = OptionalManager.Companion.getGroupCache().getGroupIdAt(currentGroupPosition);
        if (currentGroupId == groupId) {
            requestRefresh();
        }
    }

    @Override
    protected void onHidden(boolean load) {
        super.onHidden(load);

        String name = OptionalFragment.class.getSimpleName();
        PrintUtils.debugLogger.d("OptionalFragment", "onFragmentHidden() >>" + name);

        if (pushHelper != null) {
            pushHelper.onFragmentHidden();
        }

        if (load) {
            if (stockFragment != null) {
                stockFragment.dispatchHidden();
            }
        }

        // 停止所有的回调监听
        getHandler().removeCallbacksAndMessages(null);
    }

    /**
     * Linear search by tag; returns null for ids with no tab, such as the -1 default.
     */
    private UnderlineTextView findGroupTab(int groupId) {
        int count = groupContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            UnderlineTextView tagTextView = (UnderlineTextView) groupContainer.getChildAt(i);
            int tagGroupId = (int) tagTextView.getTag();
            if (tagGroupId == groupId) {
                return tagTextView;
            }
        }

        return null;
    }

    /**
     * The target index applies to the row after removal. Example: A B C D moved 0 to 2 becomes B C
     * D, then B C A D.
     */
    private void moveGroupTab(int from, int to) {
        UnderlineTextView view;
        view = (UnderlineTextView) groupContainer.getChildAt(from);
        groupContainer.removeView(view);
        groupContainer.addView(view, to);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    /**
     * The tag holds the group id that getGroupId, findGroupTab and selectTab read back; the
     * captured position is refreshed by bindGroupClicks after shifts.
     */
    private void addGroupTab(NewOptionalGroup group, int position) {
        final UnderlineTextView textView = createGroupTab(group.getName());
        textView.setTag(group.getId());
        textView.setUnderlineVisible(position == currentGroupPosition);
        textView.setSelected(position == currentGroupPosition);
        textView.setOnClickListener(v -> selectTab(textView, position));
        groupContainer.addView(textView);
    }

    /**
     * The group holds no stocks. The empty state is shown only if it belongs to the current group.
     */
    @Override
    public void onAdded(int groupId) {
        int currentGroupId = OptionalManager.Companion.getGroupCache().getGroupIdAt(currentGroupPosition);
        if (currentGroupId == groupId) {
            showEmptyState();
        }
    }

    /**
     * Given a tab, its index is found by identity; given null, the position picks the tab. If
     * neither matches, no tab is underlined, the cache's default group id is used and the passed
     * position is kept.
     */
    private void selectTab(UnderlineTextView tab, int position) {
        for (int i = 0; i < groupContainer.getChildCount(); i++) {
            final UnderlineTextView child = (UnderlineTextView) groupContainer.getChildAt(i);
            child.setUnderlineVisible(false);
            child.setSelected(false);
            if (tab != null && tab == child) {
                position = i;
            }
            if (tab == null && position == i) {
                tab = child;
            }
        }

        // 获取分组信息
        int groupId = 0;
        if (tab != null) {
            tab.setUnderlineVisible(true);
            tab.setSelected(true);
            // The tag is parsed through a string, so a non-numeric tag goes through
            // NumberUtils.parseInt rather than a cast.
            groupId = NumberUtils.parseInt(tab.getTag() + "");
        } else {
            groupId = OptionalManager.Companion.getGroupCache().getDefaultGroupId();
        }

        currentGroupPosition = position;

        // 刷新当前分组自选
        if (optionalManager != null && groupId != 0) {
            optionalManager.fetchGroupQuotesById(getContext(), groupId, true, OptionalFragment.this);
        }

        String tabText = tab != null ? tab.getText() + "" : "null";
        PrintUtils.debugLogger.d("OptionalFragment", "当前被点击分组：" + tabText + ", groupId=" + groupId);
    }

    public final void initGroups(BasePresenter presenter) {
        // Each call builds a new manager with the current session code; its group-load listener
        // forwards to onGroupsLoaded.
        optionalManager = new OptionalManager(AccountManager.getSessionCode(getContext()), new NoOpOptionalListener() {
            @Override
            public void onGroupsLoaded(@NotNull List<NewOptionalGroup> newList, int index, @Nullable String message) {
                OptionalFragment.this.onGroupsLoaded(newList);
            }
        });

        List<NewOptionalGroup> groups = OptionalManager.Companion.getGroupCache().getGroups();
        //判断是否有缓存数据
        if (groups.isEmpty()) {
            optionalManager.loadGroups();
        } else {
            PrintUtils.debugLogger.d("OptionalFragment", "使用缓存的分组数据");
            // Cached groups are delivered on a worker thread, which is why onGroupsLoaded posts
            // tab building to the main looper.
            ThreadUtils.execute(() -> onGroupsLoaded(groups));
        }
    }

    @Override
    public void onLoaded(int groupId, List<OptionalBean> list) {
        // Lists for groups other than the current one are ignored, so a late result after a tab
        // switch does not overwrite the shown group.
        int currentGroupId = OptionalManager.Companion.getGroupCache().getGroupIdAt(currentGroupPosition);
        if (currentGroupId == groupId) {
            List<OptionalBean> optionalBeans = new ArrayList<>(list.size());
            optionalBeans.addAll(list);
            showStocks(optionalBeans, true);
        }
    }

    public void showStocks(List<OptionalBean> stocks, boolean fullList) {
        // The copy is taken before posting, so later changes to the caller's list do not reach the
        // posted runnable.
        final List<OptionalBean> list = new ArrayList<>(stocks.size());
        list.addAll(stocks);
        getHandler().post(() -> {
            refreshPending = false;
            loadingHelper.hideLoading();
            viewSwitcher.setDisplayedChild(1);
            addButton.setVisibility(View.VISIBLE);
            if (stockFragment != null) {
                // fullList is passed to the list fragment as the message string, "true" or
                // "false".
                stockFragment.onList(list, 0, fullList + "");
            }
            if (emptyFragment != null) {
                emptyFragment.reloadEmptyView();
            }
            // After a new list, quotes and pushes are requested again for the same window the user
            // was looking at.
            updateVisibleStocks(lastScrollTop);
            refreshHelper.stopRefreshing();
        });
    }

    /**
     * 更新行情
     */
    private void updateSymbols(List<Symbol> symbols) {
        // The push path uses the same gating as updateQuotes.
        if (!isLoading() && isVisibleToUser && stockFragment != null) {
            if (!isLoading()) {
                stockFragment.onSymbols(symbols);
            }
        }
    }

    @Override
    public void bindView(View view) {
        reloadStocks();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2001 with RESULT_OK reloads; other results leave the list as is.
        if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
            reloadOptional();
            PrintUtils.debugLogger.d("OptionalFragment",
                    "编辑自选完成，刷新自选。");
        }
    }

    /**
     * arg is a group id, or -1 when absent. When the current tab is deleted, the first tab is
     * selected after removal. Tabs are rebound after any removal or move because indices shift. A
     * cross-group move refreshes both the target and the source group; only the current one, or
     * any id of 0 or less, actually reloads.
     */
    @Override
    public void onBroadcastReceived(Context context, Intent intent) {
        String action = intent.getAction();
        int arg = intent.getIntExtra("arg", -1);

        if (TextUtils.equals(action, "action.ADD_OPTIONAL_GROUP")) {
            NewOptionalGroup group = OptionalManager.Companion.getGroupCache().getGroupById(arg);
            if (group != null) {
                // New groups are appended at the end, so existing indices and currentGroupPosition
                // stay valid.
                addGroupTab(group, groupContainer.getChildCount());
            }
        } else if (TextUtils.equals(action, "action.DELETE_OPTIONAL_GROUP")) {
            UnderlineTextView tagTextView = findGroupTab(arg);
            if (tagTextView != null) {
                int index = groupContainer.indexOfChild(tagTextView);
                groupContainer.removeView(tagTextView);
                // Keeps the index on the same tab when an earlier one goes. Example: current 3,
                // deleting index 1 gives 2.
                if (index < currentGroupPosition) {
                    currentGroupPosition--;
                }
                // 如果是当前自选，则重新跳转到第一个
                if (tagTextView.isUnderlineVisible()) {
                    int count = groupContainer.getChildCount();
                    if (count > 0) {
                        UnderlineTextView firstView = (UnderlineTextView) groupContainer.getChildAt(0);
                        firstView.setUnderlineVisible(true);
                        selectTab(firstView, 0);
                    }
                }
                bindGroupClicks();
            }
        } else if (TextUtils.equals(action, "action.MOVE_OPTIONAL_GROUP")) {
            int from = intent.getIntExtra("from", -1);
            int to = intent.getIntExtra("to", -1);
            moveGroupTab(from, to);
            // Example with A B C D E and current C at 2: moving 0 to 3 gives B C D A E and current
            // 1; moving 4 to 1 gives A E B C D and current 3.
            if (from == currentGroupPosition) {
                currentGroupPosition = to;
            } else if (from < currentGroupPosition && to >= currentGroupPosition) {
                currentGroupPosition--;
            } else if (from > currentGroupPosition && to <= currentGroupPosition) {
                currentGroupPosition++;
            }
            bindGroupClicks();
        } else if (TextUtils.equals(action, "action.RENAME_OPTIONAL_GROUP")) {
            // The new name comes in the "object" extra; an unknown id changes nothing.
            String newName = intent.getStringExtra("object");
            TextView tabTextView = findGroupTab(arg);
            if (tabTextView != null) {
                tabTextView.setText(newName);
            }
        } else if (TextUtils.equals(action, "action.ADD_OPTIONAL_STOCKS")) {
            this.refreshGroupStocks(arg);
        } else if (TextUtils.equals(action, "action.DELETE_OPTIONAL_STOCKS")) {
            this.refreshGroupStocks(arg);
        } else if (TextUtils.equals(action, "action.TOP_OPTIONAL_STOCKS")) {
            this.refreshGroupStocks(arg);
        } else if (TextUtils.equals(action, "action.MOVE_OPTIONAL_STOCKS")) {
            this.refreshGroupStocks(arg);
        } else if (TextUtils.equals(action, "action.MOVE_GROUP_OPTIONAL_STOCKS")) {
            // The source group's id comes in "arg1"; each refresh reloads only if its id is
            // current or 0 or less.
            int sourceGroupId = intent.getIntExtra("arg1", -1);
            this.refreshGroupStocks(arg);
            this.refreshGroupStocks(sourceGroupId);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_optional;
    }

    @Override
    public void bindItem(View view, BaseStock baseStock, int position) {

    }


}
