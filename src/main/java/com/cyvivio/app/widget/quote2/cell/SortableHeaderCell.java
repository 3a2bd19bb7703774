/*
 * Provides a column header whose title and sort icon cycle through sort states on each click when
 * the column has a sort key. Each change is reported to an OnSortListener as "D", "A" or "N".
 * inflateView builds the view, sets the title and binds the click handler, so getCellView returns
 * null until it runs. The title and the icon share one throttled listener, so a click on either
 * advances the same sortState. setCellTexts does nothing; the header text comes only from the
 * constructor.
 */
package com.cyvivio.app.widget.quote2.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util2.ThrottledClickListener;
import app.util2.ViewUtils;

import com.cyvivio.app.widget.quote2.QuoteCell;
import com.cyvivio.app.widget.quote2.TextStyle;

import dz.astock.shiji.R;

import java.util.List;

public class SortableHeaderCell implements QuoteCell {

    private View root;
    private TextView titleView;
    private ImageView sortIcon; //down up
    /**
     * Starts at 0, so the first click moves to 1, a descending sort.
     */
    private int sortState = 0; //0: none, 1 desc, 2 asc
    private int sortKey; //passed to the sort listener, -1 means not sortable
    private OnSortListener sortListener;
    private String title;
    /**
     * While true, the state after the first click runs 1, 2, 1, 2 and never returns to 0; when
     * false, it runs 1, 2, 0.
     */
    private boolean cycleWithoutNone = true;

    public interface OnSortListener{
        void onSortChanged(SortableHeaderCell cell, String sortType, int sortIndex);
    }

    public SortableHeaderCell(String title, int headerIndex, int sortKey) {
        this.title = title;
        this.sortKey = sortKey;
    }

    @Override
    public View getCellView(){
        return this.root;
    }

    private void bindSortClick(final Context context){
        // A sortKey of -1 hides the icon and removes any click listeners, so the header cannot
        // change the sort.
        if(sortKey != -1){
            View.OnClickListener listener = new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // Example with cycling on: clicks on a fresh header give 1 (D), then 2 (A),
                    // then 3, which wraps to 1 (D).
                    sortState++;
                    if(cycleWithoutNone) {
                        if (sortState > 2) {//cycle without none
                            sortState = 1;
                        }
                    }else{
                        if (sortState > 2) {//cycle with none
                            sortState = 0;
                        }
                    }
                    switch (sortState){
                        case 1: //descending
                            sortIcon.setImageDrawable(ViewUtils.getThemeDrawable(context,R.attr.sort_down));
                            if(sortListener != null){
                                sortListener.onSortChanged(SortableHeaderCell.this, "D", sortKey);
                            }
                            break;
                        case 2: //ascending
                            sortIcon.setImageDrawable(ViewUtils.getThemeDrawable(context,R.attr.sort_up));
                            if(sortListener != null){
                                sortListener.onSortChanged(SortableHeaderCell.this, "A", sortKey);
                            }
                            break;
                        default://none
                            sortIcon.setImageDrawable(ViewUtils.getThemeDrawable(context,R.attr.sort_none));
                            if(sortListener != null){
                                // Clearing the sort reports -1 instead of sortKey as the index.
                                sortListener.onSortChanged(SortableHeaderCell.this, "N", -1);
                            }
                            break;
                    }
                }
            };
            sortIcon.setVisibility(View.VISIBLE);
            sortIcon.setOnClickListener(listener);
            titleView.setOnClickListener(listener);
        }else{
            sortIcon.setVisibility(View.GONE);
            sortIcon.setOnClickListener(null);
            titleView.setOnClickListener(null);
        }
    }

    public void inflateView(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.item_stock_quote_title, null);
        this.titleView = view.findViewById(R.id.title_id);
        this.sortIcon = view.findViewById(R.id.sort_id);
        titleView.setText(title);
        this.root = view;
        // The click binding uses sortIcon and titleView, so it runs only after both have been
        // looked up.
        bindSortClick(context);
    }

    @Override
    public void setCellTexts(List<TextStyle> texts) {

    }
}
