/*
 * Variant of the five-level quote page that fixes each buy and sell row at 25 dp instead of
 * letting rows share the available height by weight, and sizes the tick rows to match.
 */
package com.cyvivio.app.stock.detail.chart;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util2.ViewUtils;

import com.cyvivio.app.entity.BaseStock;

public class FiveDataCompactPage extends FiveDataTickPage {

    FiveDataCompactPage(Context context, ViewGroup container, BaseStock stock) {
        super(context, container, stock);
    }

    /**
     * Each row's parent must carry LinearLayout params or the cast fails. Rows with no parent or
     * no params, and a rowHeight of 0, are left unchanged. Setting weight to 0 makes the fixed
     * height take effect.
     */
    private void setRowHeights(TextView[] rows, int rowHeight){
        for (TextView row : rows) {
            ViewGroup parent = (ViewGroup)row.getParent();
            if (parent != null && parent.getLayoutParams() != null){
                if (rowHeight != 0){
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) parent.getLayoutParams();
                    layoutParams.height = rowHeight;
                    layoutParams.weight = 0;
                    parent.setLayoutParams(layoutParams);
                }
            }
        }
    }

    @Override
    protected void onViewsReady() {
        int rowHeight = ViewUtils.dpToPx(context, 25);

        setRowHeights(getBuyPriceViews(), rowHeight);
        setRowHeights(getSellPriceViews(), rowHeight);

        // Ten rows, five buy and five sell; for example, 25 dp at density 2 is 50 px, so 500 px is
        // passed to the adapter.
        tickAdapter.setFixedRowHeight(rowHeight * 10);
    }
}
