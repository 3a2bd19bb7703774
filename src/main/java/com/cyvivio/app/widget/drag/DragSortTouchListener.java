/*
 * Turns raw touches on a DragSortListView row into sort drags, sideways swipe-to-dismiss and
 * tap-to-remove. onTouch feeds every event to a GestureDetector bound to this class, and its
 * onDown, onScroll and onLongPress choose the row and the moment to call startDragSort. A second
 * detector, which only watches fling velocity, finishes swipes. findTouchedPosition hit-tests a
 * handle view inside the row under the finger and leaves that row's left and top in
 * childLeft/childTop, which turn touch coordinates into row-relative offsets. onFloatViewDrag
 * reports the floating row's x, so fling and release can decide whether a swipe dismisses the row.
 */
package com.cyvivio.app.widget.drag;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class DragSortTouchListener extends DragTouchBase implements View.OnTouchListener, GestureDetector.OnGestureListener {
    //拖动排序相关
    private DragSortListView listView;
    /**
     * Chooses when a sort drag starts: 0 on touch-down on the drag handle, 1 once the finger moves
     * vertically past the touch slop, and 2 on long press; behaviors 1 and 2 also let a horizontal
     * move on the drag handle start a swipe.
     */
    private int dragBehavior = 0;
    private boolean dragEnabled = true;
    private boolean flingEnabled = false;
    private boolean touchActive;
    /**
     * Positions here count header rows and are set in onDown by hit-testing the drag, fling and
     * tap handle ids; -1 means no matching handle was under the finger.
     */
    private int dragPosition = -1;
    private int touchPosition = -1;
    private int tapPosition = -1;

    private int dragHandleId, flingHandleId, tapHandleId;

    /**
     * 0 enables tap-to-remove on the tap handle; 1 makes the fling handle start swipes and routes
     * events to the fling detector once a drag is running.
     */
    private int dragHandleType;     //触发拖动的方式
    private int touchSlop;      //触发拖动的响应距离

    private GestureDetector gestureDetector;
    /**
     * Despite its name, this detector runs flingListener with long press turned off, and onTouch
     * feeds it only during a started drag with handle type 1, so it only acts on fling velocity.
     */
    private GestureDetector longPressDetector;

    //滚动事件处理
    private boolean swipeActive = false;

    //滚动起始View位置偏移
    private int[] locationOnScreen = new int[2];
    /**
     * Left and top of the row last matched by findTouchedPosition; they are subtracted from touch
     * x/y so that startDragSort gets the finger's offset inside the row.
     */
    private int childLeft;
    private int childTop;

    //触摸行为相关
    private int lastTouchX,lastTouchY;
    /**
     * Compared against GestureDetector's velocityX, which is in pixels per second.
     */
    private float flingVelocity = 500;      //触发fling的最小速度
    private boolean dragStarted = false;
    /**
     * Float view x from onFloatViewDrag during a swipe, reset to 0 on each touch-down; both the
     * fling test and the release test in onTouch measure against it.
     */
    private int dragOffsetX;


    private GestureDetector.OnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener(){

        @Override
        public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
            if(flingEnabled && swipeActive){
                // A fling finishes the swipe only if the row has not already been dragged more
                // than a fifth of the list width the opposite way; e.g. width 1000 gives 200, so a
                // rightward fling at 800 with dragOffsetX -100 stops the drag, but with -300 it
                // does not.
                final int touchWidth = listView.getWidth() / 5;
                if(velocityX > flingVelocity){
                    if(dragOffsetX > -touchWidth){
                        listView.stopDragWithVelocity(true,velocityX);
                    }
                }else if(velocityX < -flingVelocity){
                    if(dragOffsetX < touchWidth){
                        listView.stopDragWithVelocity(true, velocityX);
                    }
                }

                // Cleared after any fling during a swipe, whether or not the drag was stopped, so
                // the release test in onTouch does not act on it again.
                swipeActive = false;
            }

            return false;
        }
    };

    public DragSortTouchListener(DragSortListView listView,int dragHandleId,int dragBehavior,int dragHandleType,int tapHandleId, int flingHandleId) {
        super(listView);
        this.listView = listView;
        this.gestureDetector = new GestureDetector(listView.getContext(),this);
        // This detector exists only to run flingListener; this class's own onFling always returns
        // false.
        this.longPressDetector = new GestureDetector(listView.getContext(),flingListener);
        this.longPressDetector.setIsLongpressEnabled(false);
        this.touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();

        this.dragHandleId = dragHandleId;
        this.tapHandleId = tapHandleId;
        this.flingHandleId = flingHandleId;

        this.setDragHandleType(dragHandleType);
        this.setDragBehavior(dragBehavior);
    }

    @Override
    public boolean onDown(MotionEvent ev) {
        // Tap-to-remove needs fling enabled and handle type 0; the row under the tap handle is
        // kept for onSingleTapUp.
        if(flingEnabled && dragHandleType == 0){
            tapPosition = findTouchedPosition(ev,tapHandleId);
        }

        dragPosition = getDragPosition(ev);
        // Behavior 0 starts the sort at once, using the row offsets that getDragPosition has just
        // stored.
        if(dragPosition != -1 && dragBehavior == 0){
            startDragSort(dragPosition,(int)ev.getX() - childLeft,(int)ev.getY() - childTop);
        }

        // Per-gesture state is reset here because onDown opens every gesture the detector reports.
        swipeActive = false;
        touchActive = true;
        dragOffsetX = 0;

        // Only handle type 1 looks up a swipe row; any other type leaves touchPosition at -1.
        touchPosition = getTouchedPosition(ev);

        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Long press starts the drag only for behavior 2, with haptic feedback, using the
        // touch-down point that onTouch recorded.
        if(dragPosition != -1 && dragBehavior == 2){
            listView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

            startDragSort(dragPosition,lastTouchX - childLeft,lastTouchY - childTop);
        }
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Both events are compared with the gesture's down event e1, so the slop tests measure
        // total travel rather than per-step distance; diffX/diffY give e2 as an offset inside the
        // matched row.
        int x1 = (int) e1.getX();
        int y1 = (int) e1.getY();
        int x2 = (int) e2.getX();
        int y2 = (int) e2.getY();
        int diffX = x2 - childLeft;
        int diffY = y2 - childTop;

        // The decision is made once per gesture: nothing happens after a drag has started, or
        // after a vertical move on a swipe-only row has cleared touchActive.
        if(touchActive && !dragStarted && (dragPosition != -1 || touchPosition != -1)){
            if(dragPosition != -1){
                // On a drag handle, vertical travel past the slop starts a sort for behavior 1
                // when sorting is enabled; this test comes first, so a diagonal move that passes
                // both slops sorts instead of swiping.
                if(dragBehavior == 1 && Math.abs(y2 - y1) > touchSlop && dragEnabled){
                    //使用拖动柄，而且在上下拖动时才开始拖动
                    startDragSort(dragPosition,diffX,diffY);
                }else if(dragBehavior != 0 && Math.abs(x2 - x1) > touchSlop && flingEnabled){
                    //左右拖动时，允许触发滑动消除
                    swipeActive = true;
                    startDragSort(touchPosition,diffX,diffY);
                }
            }else if(touchPosition != -1){
                // On a fling-handle row outside any drag handle, horizontal travel starts a swipe,
                // while a vertical move that comes first ends this gesture's handling by clearing
                // touchActive.
                if(Math.abs(x2 - x1) > touchSlop && flingEnabled){
                    swipeActive = true;
                    startDragSort(touchPosition,diffX,diffY);
                }else if(Math.abs(y2 - y1) > touchSlop){
                    touchActive = false;
                }
            }
        }

        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Removal takes the adapter index, so the header count is subtracted; e.g. a tap at list
        // position 3 with one header removes index 2.
        if(flingEnabled && dragHandleType == 0 && tapPosition != -1){
            listView.removeItem(tapPosition - listView.getHeaderViewsCount());
        }

        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // When the list has dragging disabled or has taken over the gesture, neither detector sees
        // the event and the list handles it.
        if(!listView.isDragEnabled() || listView.listViewIntercepted()){
            return false;
        }

        //判断是否需要拖动
        gestureDetector.onTouchEvent(ev);

        // The fling detector sees events only while a drag started from handle type 1 is running,
        // so it can only end a swipe that is under way.
        if(flingEnabled && dragStarted && dragHandleType == 1){
            longPressDetector.onTouchEvent(ev);
        }

        // Every branch returns false, so the ListView still receives each event after the
        // detectors have seen it.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;

        switch (action){
            case MotionEvent.ACTION_DOWN:
                // Recorded after the detector has processed the same DOWN; onLongPress fires later
                // and reads these values.
                lastTouchX = (int) ev.getX();
                lastTouchY = (int) ev.getY();
                return false;
            case MotionEvent.ACTION_UP:
                // Releasing a swipe that moved the row more than half the list width dismisses it
                // with zero velocity; e.g. a width of 1000 needs |dragOffsetX| above 500.
                if(flingEnabled && swipeActive && Math.abs(dragOffsetX) > listView.getWidth() / 2){
                    listView.stopDragWithVelocity(true,0);
                }
                // Drag and swipe flags are reset on both UP and CANCEL so the next gesture can
                // start a new drag.
                swipeActive = false;
                dragStarted = false;

                return false;
            case MotionEvent.ACTION_CANCEL:
                swipeActive = false;
                dragStarted = false;

                return false;
            default:
                return false;
        }

    }

    /**
     * 是否可以拖动
     * @param dragEnabled
     */
    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    /**
     * 设置拖动行为
     * @param dragBehavior
     */
    public void setDragBehavior(int dragBehavior) {
        this.dragBehavior = dragBehavior;
    }

    /**
     * 设置拖动的触发方式
     * @param dragHandleType
     */
    public void setDragHandleType(int dragHandleType) {
        this.dragHandleType = dragHandleType;
    }

    /**
     * 设置是否可以触发滑动消除操作
     * @param flingEnabled
     */
    public void setFlingEnabled(boolean flingEnabled) {
        this.flingEnabled = flingEnabled;
    }

    /**
     * 找到发生Fling事件的列表项
     * @param event
     * @return
     */
    public int getFlingPosition(MotionEvent event){
        return findTouchedPosition(event,flingHandleId);
    }

    /**
     * 找到发生拖动事件的列表项
     * @param event
     * @return
     */
    public int getDragPosition(MotionEvent event){
        return getDragHandlePosition(event);
    }

    /**
     * 找到触发Fling或拖动事件的列表项
     * @param event
     * @return
     */
    public int getTouchedPosition(MotionEvent event){
        return dragHandleType == 1 ? getFlingPosition(event) : -1;
    }

    /**
     * 开始拖动
     * @param position
     * @param deltaX
     * @param deltaY
     * @return
     */
    public boolean startDragSort(int position,int deltaX,int deltaY){
        //拖动方向标志
        int flags = dragEnabled && !swipeActive ? 12 : 0;
        // The sort flags are set only when sorting is enabled and no swipe is active; a swipe with
        // fling enabled adds bits 1 and 2 instead.
        if(flingEnabled && swipeActive){
            flags |= 1 | 2;
        }

        // The result is stored in dragStarted, so a refused drag leaves onScroll free to try again
        // later in the same gesture; the header count is subtracted to give the adapter index.
        return dragStarted = listView.startDrag(position - listView.getHeaderViewsCount(),flags,deltaX,deltaY);
    }

    @Override
    public void onFloatViewDrag(View floatView, Point pos, Point touch) {
        // Only swipes track the float view's x; sort drags leave dragOffsetX at the 0 set in
        // onDown.
        if(flingEnabled && swipeActive){
            dragOffsetX = pos.x;
        }
    }

    /**
     * 找到用于拖动的句柄所在的ListView的position
     * @param ev
     * @return
     */
    public int getDragHandlePosition(MotionEvent ev){
        return findTouchedPosition(ev,dragHandleId);
    }

    /**
     *
     * @param ev
     * @param handleId 如果是0就表示触点所在子项是目标项，否则是findViewById(handleId)是目标项
     * @return
     */
    public int findTouchedPosition(MotionEvent ev,int handleId){
        // pointToPosition takes view-local coordinates, while the handle bounds come from
        // getLocationOnScreen, so the raw screen coordinates below are used for the bounds test.
        int x = (int)ev.getX();
        int y = (int)ev.getY();

        int listPosition = listView.pointToPosition(x,y);

        int headerViews = listView.getHeaderViewsCount();
        int footerViews = listView.getFooterViewsCount();
        int adapterCount = listView.getCount();

        // Headers, footers and empty space are rejected; e.g. with 1 header, 1 footer and getCount
        // 12, only positions 1 to 10 qualify.
        if(listPosition == ListView.INVALID_POSITION ||
                listPosition < headerViews ||
                listPosition >= adapterCount - footerViews){
            return ListView.INVALID_POSITION;
        }

        // getChildAt indexes visible children only, so the first visible position is subtracted.
        View child = listView.getChildAt(listPosition - listView.getFirstVisiblePosition());

        int rawX = (int)ev.getRawX();
        int rawY = (int)ev.getRawY();

        // With handleId 0 the whole row is the handle; a row that lacks the handle view yields
        // INVALID_POSITION.
        View dragChild = handleId == 0 ? child : (View)child.findViewById(handleId);
        if(dragChild != null){
            dragChild.getLocationOnScreen(this.locationOnScreen);
            // The strict comparisons leave the handle's exact edge pixels outside the hit area.
            if(rawX > this.locationOnScreen[0] && rawY > this.locationOnScreen[1] &&
                    rawX < this.locationOnScreen[0] + dragChild.getWidth() &&
                    rawY < this.locationOnScreen[1] + dragChild.getHeight()){
                // These are set only on a hit, so a miss keeps the previous row's offsets; onDown
                // relies on the lookup made just before startDragSort.
                this.childLeft = child.getLeft();
                this.childTop = child.getTop();
                return listPosition;
            }
        }

        return ListView.INVALID_POSITION;
    }



}
