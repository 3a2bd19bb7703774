/*
 * Column header that shows a title and a sort icon and turns clicks into sort-state changes. A
 * click on the title or icon advances sortState, swaps the themed icon and tells the
 * SortChangeListener "D", "A" or "N". applySortState sets the state and icon from outside without
 * notifying anyone. A columnId of -1 makes the header plain text, with no icon and no click
 * handling.
 */
package com.cyvivio.app.widget.quote;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util2.ThrottledClickListener;
import app.util2.ViewUtils;
import dz.astock.shiji.R;

/**
 * 排序标题
 */
public class QuoteSortHeader {
    private int columnId;
    private TextView titleView;
    private ImageView sortIcon;
    private View rootView;

    private Context context;

    /**
     * 当前的排序状态
     * 0 不排序，1 大到小,2 小到大
     */
    private int sortState = 0;
    private SortChangeListener sortListener;
    /**
     * When true, clicks alternate between descending and ascending once sorting has begun; when
     * false, a third click returns to unsorted.
     */
    private boolean cycleSortStates = true;

    QuoteSortHeader(Context context,String title, int position,int columnId){
        this.context = context;
        this.columnId = columnId;

        // Views are inflated and click handling is fixed here from the columnId given now; nothing
        // later reapplies setupSortClick.
        initViews(title);
    }

    /**
     * 添加排序状态切换事件
     */
    private void setupSortClick() {
        //建立排序操作
        if(columnId != -1){
            ThrottledClickListener listener = new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    // With cycling on, clicks go 0 to 1 to 2, then back to 1, and never to 0; with
                    // cycling off they go 0, 1, 2, 0. sortListener and cycleSortStates are read at
                    // click time, so setting them after construction works.
                    ++sortState;
                    if(cycleSortStates){
                        if(sortState > 2){
                            sortState = 1;
                        }
                    }else{
                        if (sortState > 2) {
                            sortState = 0;
                        }
                    }

                    // State 1 reports "D" and state 2 reports "A" with this column's id; state 0
                    // reports "N" with -1, so listeners see no sort column.
                    switch (sortState){
                        case 1:
                            sortIcon.setImageDrawable(ViewUtils.getThemeDrawable(context,R.attr.sort_down));
                            if(sortListener != null){
                                sortListener.onSortChanged(QuoteSortHeader.this,"D",columnId);
                            }
                            break;
                        case 2:
                            sortIcon.setImageDrawable(ViewUtils.getThemeDrawable(context,R.attr.sort_up));
                            if(sortListener != null){
                                sortListener.onSortChanged(QuoteSortHeader.this,"A",columnId);
                            }
                            break;
                        case 0:
                        default:
                            sortIcon.setImageDrawable(ViewUtils.getThemeDrawable(context,R.attr.sort_none));
                            if(sortListener != null){
                                sortListener.onSortChanged(QuoteSortHeader.this,"N",-1);
                            }
                            break;
                    }
                }
            };

            // One listener object serves both icon and title, so a click on either advances the
            // same state.
            sortIcon.setVisibility(View.VISIBLE);
            sortIcon.setOnClickListener(listener);
            titleView.setOnClickListener(listener);
        }else{
            sortIcon.setVisibility(View.GONE);
            sortIcon.setOnClickListener(null);
            titleView.setOnClickListener(null);
        }
    }

    public void setTitleColor(int color){
        this.titleView.setTextColor(color);
    }

    private void initViews(String title) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_stock_quote_title,null);

        TextView tvTitle = (TextView) itemView.findViewById(R.id.title_id);
        // An empty title leaves whatever text the layout defines.
        if(!TextUtils.isEmpty(title)){
            tvTitle.setText(title);
        }

        this.rootView = itemView;
        this.titleView = tvTitle;
        this.sortIcon = (ImageView)itemView.findViewById(R.id.sort_id);

        setupSortClick();
    }

    public View getRootView(){
        return rootView;
    }


    /**
     * 设置排序事件时的监听
     * @param sortListener
     */
    public void setSortListener(SortChangeListener sortListener) {
        this.sortListener = sortListener;
    }

    /**
     * 应用指定的排序状态
     * @param state 排序状态，0 不排序，1 大到小,2 小到大
     */
    public void applySortState(int state){
        // Out-of-range states fall back to 0; e.g. 3 or -1 show the unsorted icon. The listener is
        // not called, so this can restore a state without triggering a re-sort.
        sortState = (state > 2 || state < 0) ? 0 : state;

        //更新排序图标
        if(sortIcon != null){
            switch (sortState){
                case 1:
                    sortIcon.setImageDrawable(ViewUtils.getThemeDrawable(context,R.attr.sort_down));
                    break;
                case 2:
                    sortIcon.setImageDrawable(ViewUtils.getThemeDrawable(context,R.attr.sort_up));
                    break;
                case 0:
                default:
                    sortIcon.setImageDrawable(ViewUtils.getThemeDrawable(context,R.attr.sort_none));
                    break;
            }
        }
    }

    public int getColumnId() {
        return columnId;
    }

    /**
     * 设置点击时是否只在升序/降序之间切换
     * @param cycleSortStates
     */
    public void setCycleSortStates(boolean cycleSortStates) {
        this.cycleSortStates = cycleSortStates;
    }

    public interface SortChangeListener {
        /**
         * 排序变化时
         * @param sortTitle
         * @param state "A" "D" 表示升序/降序，其它值"N"表示不排序
         * @param columnId 表示当前的排序列标识,-1表示非排序列
         */
        void onSortChanged(QuoteSortHeader sortTitle, String state,int columnId);
    }

}
