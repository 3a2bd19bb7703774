/*
 * Builds one horizontal row: a fixed first cell at index 0, followed by a QuoteCellLayout that
 * fills the remaining width and scrolls the cells added with addCell. At construction, setUp
 * clears the row, and populate asks the CellProvider for the first cell and the cell size, falling
 * back to a LeftContentCell and a 90 by 45 dp size. Every cell view is tagged with its QuoteCell,
 * which is how getFirstQuoteCell, getCell and QuoteCellLayout.setCellTexts find cells again. The
 * row listens for the inner layout's scroll stop and forwards it to its own listener.
 */
package com.cyvivio.app.widget.quote2.cell;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.util2.PrintUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.widget.quote2.QuoteCell;

//A cell holder of index 0, and a QuoteCellLayout
public class QuoteRow extends LinearLayout implements QuoteCellLayout.OnScrollStopListener{

    /**
     * Size of the first cell and of every cell added later; it is set once in populate.
     */
    private Rect cellSize;
    private QuoteCellLayout layout;  //A horizontal scroll view
    private QuoteCellLayout.OnScrollStopListener scrollStopListener;

    public interface CellProvider{

        QuoteCell createCell(Context context);

        Rect getCellSize();
    }

    /**
     * Null when the row is built from XML attributes, in which case the default cell and size are
     * used.
     */
    private final CellProvider provider;
    private View firstCellView;

    public QuoteRow(Context context, CellProvider provider) {
        super(context);
        this.provider = provider;
        setUp(context);
    }

    public QuoteRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.provider = null;
        setUp(context);
    }

    public QuoteRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.provider = null;
        setUp(context);
    }

    private void populate(Context context){
        QuoteCell cell = null;
        Rect size = null;
        if(provider != null){
            cell = provider.createCell(context);
            size = provider.getCellSize();
            // A provider that returns no cell gets a LeftContentCell instead; the size it gave is
            // kept as is, even if null.
            if(cell == null){
                cell = new LeftContentCell();
            }
        }else{
            cell = new LeftContentCell();
            size = getDefaultSize();
        }
        View cellView = cell.getCellView();
        // A null size makes the layout choose its default bounds, which are read back below so the
        // first cell and the scrolling cells share one size.
        QuoteCellLayout layout = new QuoteCellLayout(context, size);
        layout.init(context);
        layout.setOnScrollStopListener(this);
        if(size == null){
            size = layout.getRect();
        }
        // A cell whose view is null adds no first view and leaves firstCellView null. A
        // LeftContentCell created here has not had inflateViews called, so its view is null.
        if(cellView != null){
            this.firstCellView = cellView;
            cellView.setTag(cell);
            this.addView(cellView, 0, new LayoutParams(size.width(), size.height()));
        }
        this.layout = layout;
        // The layout is tagged with itself, so code that reads tags as QuoteCell treats it as a
        // cell too.
        layout.setTag(layout);
        // MATCH_PARENT lets the scrolling part take whatever width the fixed first cell leaves.
        this.addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, size.height())); //A child horizontal scroll view
        this.cellSize = size;
    }

    private void setUp(Context context){
        this.setOrientation(LinearLayout.HORIZONTAL);
        // Clearing first means populate always starts from an empty row.
        this.removeAllViews();
        populate(context);
    }

    private Rect getDefaultSize(){
        //width, height of cell
        int width = ViewUtils.dpToPx(getContext(), 90);
        int height = ViewUtils.dpToPx(getContext(), 45);
        return new Rect(0, 0, width, height);
    }

    public int getChildScrollX(){
        if(this.layout != null){
            return this.layout.getScrollX();
        }
        return 0;
    }

    public void scrollChildTo(int x){
        if(this.layout != null){
            this.layout.scrollToX(x);
        }
    }

    //Not the row inner, but a row
    public QuoteCell getFirstQuoteCell(){
        // Returns null when no first view was added: the null firstCellView throws, and the
        // exception is caught here.
        try{
            return (QuoteCell)firstCellView.getTag();
        }catch (Exception e){
          e.printStackTrace();
            return null;
        }
    }

    public void addCell( QuoteCell cell ){
        if(cell == null || cell.getCellView() == null){
            return;
        }
        ViewGroup container = this.layout;
        if(container == null){
            return;
        }
        cell.getCellView().setTag(cell);
        // Each cell is sized to cellSize, which equals the layout's bounds, so the layout's
        // content width stays equal to the child count times one cell width.
        container.addView(cell.getCellView(), new ViewGroup.LayoutParams(this.cellSize.width(), this.cellSize.height()));
    }

    //row only
    public QuoteCell getCell(int position ){
        try{
            ViewGroup container = this.layout;
            int childCount = container.getChildCount();
            if(position < 0 || position > childCount - 1){
               return null;
            }
            return  (QuoteCell) container.getChildAt(position).getTag();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public void animateChildScrollBy(int distance, int duration){
        if(layout != null){
            layout.animateScrollBy(distance, duration);
        }
    }

    public void setOnScrollStopListener( QuoteCellLayout.OnScrollStopListener listener ){
        this.scrollStopListener = listener;
    }

    @Override
    public void onScrollStopped(QuoteCellLayout layout, int scrollX, int scrollY) {
        if(this.scrollStopListener != null){
            this.scrollStopListener.onScrollStopped(layout, scrollX, scrollY);
        }
        PrintUtils.debugLogger.i(QuoteRow.class.getSimpleName(), "listener=" + this.scrollStopListener);
    }

}
