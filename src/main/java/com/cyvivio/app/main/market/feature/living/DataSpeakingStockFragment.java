/*
 * Lists stocks with rank numbers in a fixed table that cannot be sorted; rows are added from
 * outside through addStocks, with no refresh or paging. It shares touch handling with an outer
 * scroll container. setScrollBinding stores an InterceptStateController and sets whether the inner
 * scroll view intercepts touches. When the inner view settles at scrollY 0, it moves to 2 dp and
 * hands interception to the controller. canScroll uses the same 2 dp offset and reports whether
 * the content is taller than the viewport.
 */
package com.cyvivio.app.main.market.feature.living;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivio.app.base.list.AbsTitledQuoteFragment;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.feature.aistrategy.DataSpeakingStockCell;
import com.cyvivio.app.main.market.feature.aistrategy.DataSpeakingStockRow;
import com.cyvivio.app.main.market.feature.entity.DataSpeakingStockBean;
import com.cyvivio.app.main.market.widget.InterceptStateController;
import com.cyvivio.app.main.market.widget.NewNestedScrollView;
import app.util2.ViewUtils;
import app.util2.PrintUtils;
import app.util.UiUtil;
import com.cyvivio.app.widget.RefreshAndLoadView;
import com.cyvivio.app.widget.quote.QuoteSortHeader;
import com.cyvivio.app.widget.quote.SingleColumnAdapter;
import com.cyvivio.app.widget.quote.MultiColumnAdapter;

import java.util.ArrayList;
import java.util.List;

import dz.astock.shiji.R;

public class DataSpeakingStockFragment extends AbsTitledQuoteFragment<DataSpeakingStockBean> {

    InterceptStateController scrollListener;

    @Override
    protected void onInitData() {
        getResources().getDisplayMetrics();

        TextView title = rootView.findViewById(R.id.first_title_id);
        title.setPadding(0, 0, 0, 0);
        attachContentView();
        // Interception starts off here; setScrollBinding is what can turn it on.
        contentScrollView.getTouchInterceptHelper().setNeedIntercept(false);

    }

    public boolean canScroll(){
        // Before measuring, the view is moved to the same 2 dp offset that onScrollSettled uses.
        contentScrollView.smoothScrollTo(0, ViewUtils.dpToPx(activity, 2));
        View childAt = contentScrollView.getChildAt(0);
        boolean scrollable = false;
        if (childAt != null) {
            int height = childAt.getHeight();
            // The list counts as scrollable only when the first child is taller than the scroll
            // view; with no child the answer is false.
            if (contentScrollView.getHeight() < height) {
                scrollable = true;
            }
        }
        return scrollable;
    }

    @Override
    protected SingleColumnAdapter<DataSpeakingStockBean> createLeftAdapter() {
        return new DataSpeakingStockCell(activity, this) {
            @Override
            protected boolean bindContent(SingleRowHolder holder, DataSpeakingStockBean rowItem) {
                TextView title = holder.view.findViewById(R.id.title_id);
                TextView code = holder.view.findViewById(R.id.code_id);
                ImageView mark = holder.view.findViewById(R.id.mark_id);
                TextView tv_serial_number = holder.view.findViewById(R.id.tv_serial_number);
                // For every row the rank column is shown and the mark icon is hidden.
                tv_serial_number.setVisibility(View.VISIBLE);
                mark.setVisibility(View.GONE);
                title.setTextColor(UiUtil.getThemeAttrColor(activity, R.attr.market_hk_hshk_list_item_name));
                code.setTextColor(UiUtil.getThemeAttrColor(activity, R.attr.market_hk_hshk_list_item_code));
                title.setText(rowItem.getStockName());
                code.setText(rowItem.getStockCode());
                // The rank is one plus the last index of an equal item, so the third row shows
                // "3"; items that are equal share the number of the last one.
                tv_serial_number.setText(getItems().lastIndexOf(rowItem) + 1 + "");

                return true;
            }
        };
    }

    @Override
    protected MultiColumnAdapter<DataSpeakingStockBean> createRightAdapter() {
        return new DataSpeakingStockRow(activity, this);
    }

    @Override
    protected boolean isSortable() {
        return false;
    }

    @Override
    protected int getSortColumn(String text, int position) {
        return -1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<BaseStock> stocks = new ArrayList<>();
        // Every row becomes a BaseStock built from its market and code, so the detail screen
        // receives the whole list with the clicked position as its start.
        for (DataSpeakingStockBean baseStock : getRightAdapter().getItems()) {
            stocks.add(new BaseStock(baseStock.getStockMarket(), baseStock.getStockCode()));
        }
        StockDetailActivity.startActivityWithStocks(activity, new Bundle(), stocks, position, "");
    }

    @Override
    public void onRefresh(RefreshAndLoadView view) {

    }

    @Override
    public void onLoadMore() {

    }

    public void addStocks(List<DataSpeakingStockBean> data) {
        appendData(data, false);
    }

    public void setScrollBinding(boolean intercept, InterceptStateController controller, NewNestedScrollView scrollView) {
        scrollListener = controller;
        contentScrollView.getTouchInterceptHelper().setNeedIntercept(intercept);
    }

    @Override
    public void onScrollSettled(int deltaX, int newScrollY, int oldX, int oldY) {
        super.onScrollSettled(deltaX, newScrollY, oldX, oldY);
        PrintUtils.debugLogger.log("数据说话股票列表滚动中，scrollY:" + newScrollY);
        if (scrollListener != null) {
            // Reaching the top hands scrolling back after moving to 2 dp: the outer controller
            // starts intercepting and this view stops.
            if (newScrollY == 0) {
                contentScrollView.smoothScrollTo(0, ViewUtils.dpToPx(activity, 2));
                scrollListener.setNeedIntercept(true);
                contentScrollView.getTouchInterceptHelper().setNeedIntercept(false);
            }
        }
    }

    @Override
    protected boolean canLoadMore() {
        return false;
    }

    @Override
    protected int createSortClickListener() {
        return R.array.data_speak_stock_titles;
    }

    @Override
    public void onSortChanged(QuoteSortHeader view, String title, int direction) {

    }
}
