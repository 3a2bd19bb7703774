/*
 * A ListView whose rows scroll sideways together, kept in step with a title row, with a footer
 * that shows a loading-more text when scrolling stops at the end. Horizontal drags are taken in
 * onTouchEvent and applied to the title row and every attached QuoteRow child through
 * scrollRowsBy. Whenever the gesture is not horizontal or the list settles, syncRowsScroll copies
 * the title row's offset onto the visible rows, so the title row is the single source of the
 * horizontal position. The list's own scroll listener detects the top and bottom states and
 * forwards them to an optional ScrollListener.
 */
package com.cyvivio.app.widget.quote2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.util.UiUtil;
import app.util2.PrintUtils;

import com.cyvivio.app.widget.quote2.cell.QuoteRow;

import dz.astock.shiji.R;

/**
 * 行情里面专用的ListView，各行可同步横向滚动，底部带加载更多。
 */
public class QuoteListView extends ListView {
    private static final String TAG = "QuoteListView";

    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private QuoteRow headerRow; // 标题行
    private View loadingView; // 加载更多

    /**
     * Updated at the end of every touch event, so each ACTION_MOVE delta is measured from the
     * previous event, not from the down point.
     */
    private float lastX, lastY; // 最后一次触摸坐标位置
    /**
     * Set on ACTION_DOWN; the total travel from here is compared with touchSlop before a move
     * counts as horizontal.
     */
    private float downX;
    private int touchSlop;
    private int flingThreshold;
    /**
     * Obtained lazily on the first touch event and recycled on ACTION_UP or ACTION_CANCEL, so it
     * holds only one gesture's movements.
     */
    private VelocityTracker velocityTracker;
    /**
     * True once a move in the current gesture was taken as horizontal; it picks what happens on
     * release.
     */
    private boolean scrollingHorizontally; // 是否水平滚动
    private ScrollListener scrollListener;

    public interface ScrollListener {
        void onScrollToBottom(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onScrollAwayFromBottom(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /**
     * Runs when the list settles at the top with items still below the screen, and forwards to the
     * listener's onScrollToBottom.
     */
    protected void onScrollAwayFromBottom(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (null != scrollListener) {
            scrollListener.onScrollToBottom(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Runs when the list settles with its last position visible. It shows the footer's loading
     * view, selects position getCount() (the end of the list), then forwards to the listener's
     * onScrollAwayFromBottom.
     */
    protected void onReachBottom(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (null != loadingView && null != footerLayout) {
            loadingView.setVisibility(VISIBLE);
            setSelection(getCount());
        }
        if (null != scrollListener) {
            scrollListener.onScrollAwayFromBottom(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public QuoteListView(Context context) {
        super(context);
        init(context);
    }

    public QuoteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QuoteListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inside a ListView subclass, LayoutParams resolves to AbsListView.LayoutParams, the type the
     * list uses for its header and footer views.
     */
    private LinearLayout createContainer() {
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(layoutParams);
        return container;
    }

    private void init(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // 以最小抛掷速度的3倍作为快速滑动的阈值
        flingThreshold = 3 * configuration.getScaledMinimumFlingVelocity();

        // ListView keeps one OnScrollListener, so a later setOnScrollListener call from outside
        // replaces this one and turns off both the bottom detection and the re-sync when scrolling
        // stops.
        setOnScrollListener(new OnScrollListener() {
            // onScrollStateChanged does not receive these values, so the latest ones from onScroll
            // are cached here.
            int firstVisibleItem = 0;
            int visibleItemCount = 0;
            int totalItemCount = 0;

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                this.firstVisibleItem = firstVisibleItem;
                this.visibleItemCount = visibleItemCount;
                this.totalItemCount = totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    // totalItemCount includes header and footer views. Example: with 2000 items,
                    // one header and one footer, the total is 2002; if the list stops with
                    // position 2001 visible and the first visible is 1990, the bottom is reached.
                    // A list that fits on one screen (first 0, last total-1) meets neither
                    // condition.
                    if (firstVisibleItem != 0
                            && view.getLastVisiblePosition() == totalItemCount - 1) {
                        QuoteListView.this.onReachBottom(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                    if (firstVisibleItem == 0
                            && view.getLastVisiblePosition() != totalItemCount - 1) {
                        QuoteListView.this.onScrollAwayFromBottom(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }

                    // Rows that scrolled into view while the list moved vertically still carry an
                    // old offset; this aligns them to the title row.
                    syncRowsScroll();
                }
                PrintUtils.debugLogger.info(TAG, "onScrollStateChanged()  scrollState=" + scrollState);
            }
        });
        // Either container may be null when a subclass overrides its factory. A null footer also
        // means the loading view is never added or shown.
        headerLayout = createHeaderLayout();
        footerLayout = createFooterLayout();
        loadingView = createLoadingView();

        if (null != headerLayout) {
            addHeaderView(headerLayout);
        }
        if (null != footerLayout) {
            addFooterView(footerLayout);
        }

        // The loading view starts hidden and becomes visible only through onReachBottom.
        if (null != footerLayout && null != loadingView) {
            loadingView.setVisibility(View.GONE);
            addFooterContent(loadingView);
        }
        post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    protected LinearLayout createHeaderLayout() {
        return createContainer();
    }

    protected LinearLayout createFooterLayout() {
        return createContainer();
    }

    /**
     * 设置标题行
     */
    public void setHeaderRow(QuoteRow headerRow) {
        // The row is appended to headerLayout, below any content inserted earlier with
        // addHeaderContent.
        this.headerRow = headerRow;
        if (null != headerLayout && null != headerRow)
            headerLayout.addView(headerRow);

        if (null != headerRow) {
            // When the user scrolls the title row directly and it stops, the body rows are brought
            // to its offset.
            headerRow.setOnScrollStopListener((layout, offsetX, offsetY) -> {
                PrintUtils.debugLogger.info(TAG, "标题停止滚动");
                syncRowsScroll();
            });
        }
    }

    /**
     * 在列表头部添加自定义视图
     */
    public void addHeaderContent(View view) {
        if (null != view && null != headerLayout) {
            // Index 0 puts the view above everything already in the header container, including
            // the title row.
            headerLayout.addView(view, 0);
        }
    }

    /**
     * 在列表底部添加自定义内容
     */
    public void addFooterContent(View view) {
        if (null != footerLayout && null != view) {
            footerLayout.addView(view);
        }
    }

    protected View createLoadingView() {
        Resources res = getContext().getResources();
        return createTextView(res.getString(R.string.loading_more));
    }

    private TextView createTextView(String text) {
        TextView textView = new TextView(getContext());
        int px = UiUtil.pxToDp(40);
        FrameLayout.LayoutParams layoutParams
                = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, px);
        textView.setLayoutParams(layoutParams);
        // The single-float setTextSize uses scaled pixels, so 14 follows the user's font size
        // setting.
        textView.setTextSize(14F);
        textView.setTextColor(Color.GRAY);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    public void hideLoadingView() {
        if (null != loadingView)
            loadingView.setVisibility(GONE);
    }

    /**
     * 保存最后一次触摸的位置
     */
    private void saveTouchPoint(float lastX, float lastY) {
        this.lastX = lastX;
        this.lastY = lastY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event feeds the tracker, so the release velocity covers the whole gesture.
        ensureVelocityTracker();
        velocityTracker.addMovement(ev);
        // getAction() keeps the pointer index bits, so secondary-pointer events match no case and
        // go to default.
        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                scrollingHorizontally = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // Example: lastX 300 and x 280 give deltaX 20, a positive offset that scrolls the
                // rows' content left by 20 px.
                float deltaX = lastX - x;
                float deltaY = lastY - y;
                if (Math.abs(deltaX) > Math.abs(deltaY)
                        && Math.abs(x - downX) >= touchSlop) {
                    scrollingHorizontally = true;
                    scrollRowsBy((int) deltaX, 0);
                    // The early return skips the saveTouchPoint at the end, so the point is saved
                    // here; returning true without calling super keeps the list from scrolling
                    // vertically on this event.
                    saveTouchPoint(x, y);
                    return true;
                } else {
                    scrollingHorizontally = false;
                    syncRowsScroll();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                final VelocityTracker velocityTracker = this.velocityTracker;
                // Velocities are in pixels per second. Example: with a threshold of 150, an
                // xVelocity of 800 counts as a rightward fling.
                velocityTracker.computeCurrentVelocity(1000); // 1s移动的像素数

                int xVelocity = (int) velocityTracker.getXVelocity();
                if (xVelocity > flingThreshold) { // 向右滑
                    PrintUtils.debugLogger.debug(TAG, "----------------快速的向右滑--------------------" + xVelocity + "/" + flingThreshold);
                    // A finger moving right scrolls the content right, hence the negative offset,
                    // animated over 1000 ms.
                    if (scrollingHorizontally) {
                        // 快速向右滚动1500像素
                        scrollRowsBy(-1500, 1000);
                    }
                } else if (xVelocity < -flingThreshold) { // 向左滑
                    PrintUtils.debugLogger.debug(TAG, "----------------快速的向左滑--------------------" + xVelocity + "/" + flingThreshold);
                    if (scrollingHorizontally) {
                        scrollRowsBy(1500, 1000);
                    }
                } else {
                    PrintUtils.debugLogger.debug(TAG, "----------------慢慢的滑动--------------------" + xVelocity + "/" + flingThreshold);
                    if (scrollingHorizontally) {
                        syncRowsScroll();
                    }
                }

                // After a vertical or non-scrolling gesture the rows are realigned, since any
                // partial horizontal moves may have left them apart.
                if (!scrollingHorizontally) {
                    syncRowsScroll();
                }
                // Recycled here, so the next gesture starts with a fresh tracker from
                // ensureVelocityTracker.
                recycleVelocityTracker();
                break;
            default:
                break;
        }

        saveTouchPoint(x, y);
        // Horizontal moves returned early, so only the other events reach ListView's own touch
        // handling.
        return super.onTouchEvent(ev);
    }

    /**
     * rows滚动offsetX（正数向左滚，负数向右滚）
     *
     * @param duration 滚动时长
     */
    private void scrollRowsBy(int offsetX, int duration) {
        // The title row lives inside headerLayout, not as a direct child, so it is scrolled
        // explicitly.
        if (null != headerRow) {
            headerRow.animateChildScrollBy(offsetX, duration);
        }
        // getChildCount covers only the attached, on-screen views; rows off screen are aligned
        // later by syncRowsScroll.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Header and footer containers are not QuoteRow instances and are skipped.
            if (child instanceof QuoteRow) {
                ((QuoteRow) child).animateChildScrollBy(offsetX, duration);
            }
        }
    }

    /**
     * 同步rows横滚
     */
    private void syncRowsScroll() {
        // With no title row there is no reference offset, and nothing is moved.
        if (null != headerRow) {
            final int childScrollX = headerRow.getChildScrollX();

            int firstItemPosition = 0;
            int lastItemPosition = getChildCount();
            for (int i = firstItemPosition; i < lastItemPosition; i++) {
                final View child = getChildAt(i);
                if (child instanceof QuoteRow) {
                    ((QuoteRow) child).scrollChildTo(childScrollX);
                }
            }
        }
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Holds one listener; a new call replaces it, and null turns the callbacks off.
     */
    public void setOnNewScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
}
