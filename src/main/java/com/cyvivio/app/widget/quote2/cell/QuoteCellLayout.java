/*
 * Holds the horizontally scrolling cells of a quote row and animates their offset with a Scroller.
 * bounds gives the width of one cell, so the scrollable content width is the child count times
 * that width. animateScrollBy starts an animation and sets the scrolling flag. computeScroll runs
 * on each redraw: it advances the offset, clamps it to the content, and when the animation ends or
 * reaches an edge it calls notifyScrollStopIfNeeded, which clears the flag and tells the listener.
 * setCellTexts passes the same texts to every child tagged with a QuoteCell.
 */
package com.cyvivio.app.widget.quote2.cell;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import app.util2.PrintUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.widget.quote2.QuoteCell;
import com.cyvivio.app.widget.quote2.TextStyle;

import java.util.List;

//Container of cell holder
public class QuoteCellLayout extends LinearLayout implements QuoteCell {

    /**
     * Drives animated scrolling; it is created once in init and shared by animateScrollBy and
     * computeScroll.
     */
    private Scroller scroller;
    private Rect bounds; //width is default width of the quote cell
    private OnScrollStopListener scrollStopListener;
    /**
     * True from animateScrollBy until the stop is reported. Without it, every ordinary redraw that
     * reaches computeScroll with no animation running would notify the listener.
     */
    private boolean scrolling = false;

    /**
     * bounds may be null; init then falls back to the default cell size.
     */
    public QuoteCellLayout(Context context, Rect bounds) {
        super(context);
        this.bounds = bounds;
        init(context);
    }

    public QuoteCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QuoteCellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Both steps check for null, so a second call to init, as QuoteRow makes after construction,
     * keeps the existing scroller and bounds.
     */
    public void init(Context context){
        if (scroller == null) {
            scroller = new Scroller(context);
        }
        if(bounds == null){
            bounds = getDefaultSize();
        }
    }

    /**
     * Called by a parent to request that a child update its values for mScrollX
     * and mScrollY if necessary. This will typically be done if the child is
     * animating a scroll using a {@link Scroller Scroller}
     * object.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int width = getMeasuredWidth();
            // maxWidth is the full content width. Example: 5 cells of 270 px give 1350; with a
            // measured width of 800, the offset is held within 0..550.
            int maxWidth = getChildCount() * this.bounds.width();
            if(scroller.getCurrX() <=0){
                PrintUtils.debugLogger.i(QuoteCellLayout.class.getSimpleName(), "1.computeScroll() " + scroller.getCurrX());
                // The clamp branches call invalidate() only while the target lies inside the range;
                // otherwise the animation stops being driven and the stop is reported.
                scrollTo(0, scroller.getCurrY());
                if (scroller.getFinalX() <= 0) {
                    notifyScrollStopIfNeeded();
                } else {
                    invalidate();
                }
            }else if ((scroller.getCurrX() + width) >= maxWidth) {
                PrintUtils.debugLogger.i(QuoteCellLayout.class.getSimpleName(), "2.computeScroll() " + scroller.getCurrX());
                scrollTo(maxWidth - width, scroller.getCurrY());
                if ((scroller.getFinalX() + width) >= maxWidth) {
                    notifyScrollStopIfNeeded();
                } else {
                    invalidate();
                }
            } else {
                PrintUtils.debugLogger.i(QuoteCellLayout.class.getSimpleName(), "3.computeScroll() " + scroller.getCurrX());
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
                invalidate();
            }
        } else{
            // No animation is running here; this branch is reached on ordinary redraws and only
            // reports a stop if a scroll was started.
            PrintUtils.debugLogger.i(QuoteCellLayout.class.getSimpleName(), "4.computeScroll() " + scroller.getCurrX());
            notifyScrollStopIfNeeded();
        }
    }

    /**
     * Default cell size of 90 by 45 dp, converted to pixels with ViewUtils.dpToPx for the current
     * context.
     */
    public Rect getDefaultSize(){
        //width, height of cell
        int width = ViewUtils.dpToPx(getContext(), 90);
        int height = ViewUtils.dpToPx(getContext(), 45);
        return new Rect(0, 0, width, height);
    }

    /**
     * Return size of the cell, or the default size if none is set
     */
    public Rect getRect(){
        return this.bounds == null ? getDefaultSize(): this.bounds;
    }

    public void setOnScrollStopListener( OnScrollStopListener listener ){
        this.scrollStopListener = listener;
    }

    @Override
    public void setCellTexts(List<TextStyle> texts) {
        // Only children whose tag is a QuoteCell receive the texts, and each of them gets the same
        // list; QuoteRow.addCell is what sets that tag.
        if(getChildCount() > 0){
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++ ){
                View childView = getChildAt(i);
                if(childView == null || childView.getTag() == null || !(childView.getTag() instanceof QuoteCell)){
                    continue;
                }
                QuoteCell childCell = (QuoteCell)childView.getTag();
                childCell.setCellTexts(texts);
            }
        }
    }

    @Override
    public QuoteCellLayout getCellView() {
        return this;
    }

    public void animateScrollBy(int distance, int duration){
        scrolling = true;
        // Scrolls horizontally only, starting from the current offset; a positive distance
        // increases scrollX. invalidate triggers the redraw that first calls computeScroll.
        scroller.startScroll(getScrollX(), getScrollY(), distance, 0, duration);
        invalidate();
    }

    private void notifyScrollStopIfNeeded(){
        PrintUtils.debugLogger.i(QuoteCellLayout.class.getSimpleName(), "checkScrollStop() " + scrolling + ", listener=" + this.scrollStopListener);
        if(scrolling){
            scrolling = false;
            if(scrollStopListener != null){
                // The values reported are the scroller's final target, which in the clamping
                // branches can lie beyond the position the view was pinned to.
                scrollStopListener.onScrollStopped(QuoteCellLayout.this, this.scroller.getFinalX(), this.scroller.getFinalY());
            }
        }
    }

    /**
     * Jumps without animation; it neither sets the scrolling flag nor notifies the listener.
     */
    public void scrollToX(int x){
        scrollTo(x, getScrollY());
    }

    /**
     * Receives the layout and the scroller's final X and Y when an animated scroll ends or is
     * stopped at an edge.
     */
    public interface OnScrollStopListener{

        void onScrollStopped(QuoteCellLayout layout, int scrollX, int scrollY);
    }
}
