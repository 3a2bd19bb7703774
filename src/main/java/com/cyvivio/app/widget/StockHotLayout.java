/*
 * Shows three hot-stock cells side by side, each created with an empty placeholder stock and a
 * shared background. A click on a cell passes the cell, its tag cast to HotStock and its fixed
 * position 0, 1 or 2 to the listener from setOnItemSelectedListener; with no listener set, clicks
 * do nothing.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.callback.ItemBinder;
import app.util2.ViewUtils;

import com.cyvivio.app.entity.HotStock;

import dz.astock.shiji.R;

/**
 * 热门股布局
 */

public class StockHotLayout extends LinearLayout {
    private ItemBinder<HotStock> itemSelectedListener;

    private MarketHotItem firstItem;
    private MarketHotItem secondItem;
    private MarketHotItem thirdItem;

    public StockHotLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public StockHotLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setOnItemSelectedListener(ItemBinder<HotStock> listener) {
        itemSelectedListener = listener;
    }

    private void initViews(Context context) {
        // A software layer turns off hardware acceleration for this layout and its cells.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setOrientation(LinearLayout.HORIZONTAL);

        firstItem = createItem(context, 0);
        secondItem = createItem(context, 1);
        thirdItem = createItem(context, 2);

        addView(firstItem);
        addView(secondItem);
        addView(thirdItem);

        // Each cell's position is fixed here, not read from its tag.
        firstItem.setOnClickListener(v -> {
            if (itemSelectedListener != null) {
                itemSelectedListener.bindItem(v, (HotStock) v.getTag(), 0);
            }
        });

        secondItem.setOnClickListener(v -> {
            if (itemSelectedListener != null) {
                itemSelectedListener.bindItem(v, (HotStock) v.getTag(), 1);
            }
        });

        thirdItem.setOnClickListener(v -> {
            if (itemSelectedListener != null) {
                itemSelectedListener.bindItem(v, (HotStock) v.getTag(), 2);
            }
        });
    }

    private MarketHotItem createItem(Context context, int pos) {
        MarketHotItem item = new MarketHotItem(context);

        item.setLayoutParams(createLayoutParams(pos));

        item.bindStock(HotStock.createEmptyHotStock());

        item.setBackgroundResource(R.drawable.layer_market_hot_bg);

        return item;
    }

    private LinearLayout.LayoutParams createLayoutParams(int index) {
        // The computed width is a starting size; weight 1 gives each cell an equal share of any
        // space left over.
        int itemWidth = calcItemWidth();

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth,
                LayoutParams.WRAP_CONTENT);
        lp.weight = 1;

        int largeMargin = ViewUtils.dpToPx(getContext(), 10);
        int smallMargin = ViewUtils.dpToPx(getContext(), 5);

        // Top margin 10dp and bottom 5dp; only the outer edges get 5dp side margins, so the cells
        // touch each other.
        lp.topMargin = largeMargin;
        lp.bottomMargin = smallMargin;

        switch (index) {
            case 0:
                lp.leftMargin = smallMargin;
                lp.rightMargin = 0;
                break;
            case 1:
                lp.leftMargin = 0;
                lp.rightMargin = 0;
                break;
            case 2:
                lp.leftMargin = 0;
                lp.rightMargin = smallMargin;
                break;
        }

        return lp;
    }

    private int calcItemWidth() {
        // Based on the screen width, not this layout's; 1080 pixels minus 12dp (36 pixels at
        // density 3) gives (1080 - 36) / 3 = 348.
        int totalWidth = getResources().getDisplayMetrics().widthPixels;
        int horizontalPadding = ViewUtils.dpToPx(getContext(), 12);
        return (totalWidth - horizontalPadding) / 3;
    }
}
