/*
 * Shows three index cells in a row, each bound to a placeholder stock until setStocks or
 * setPushedStocks supply data. Width mode and name text size come from XML attributes or the
 * programmatic constructor and must be set before initViews, because the cells read them only when
 * created. Clicks report the cell, its tag cast to BaseStock and its position 0, 1 or 2. The
 * remaining setters forward margins, colors and backgrounds to the cells.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.callback.ItemBinder;
import app.resource.StyleableAttrs;
import app.util2.ViewUtils;

import com.cyvivio.app.entity.BaseStock;

import dz.astock.shiji.R;

import java.util.List;

public class StockIndexLayout extends LinearLayout {
    private ItemBinder<BaseStock> itemSelectedListener;

    private MarketIndexItem firstItem;
    private MarketIndexItem secondItem;
    private MarketIndexItem thirdItem;

    private boolean fixedWidth = false;
    private boolean hideEmptyItem = false;
    /**
     * Name text size in sp; 0 when no attribute supplies it.
     */
    private float nameTextSize = 0;

    /**
     * nameTextSizeSp is passed unconverted to each cell's setFitNameTextSize.
     */
    public StockIndexLayout(Context context, boolean fixedWidth, float nameTextSizeSp) {
        super(context);
        this.fixedWidth = fixedWidth;
        this.nameTextSize = nameTextSizeSp;
        initViews(context);
    }

    public StockIndexLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initViews(context);
    }

    public StockIndexLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initViews(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Index 1 is read as the fixed-width flag and index 0 as a pixel size converted to sp;
            // null attrs keep the defaults false and 0.
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.StockIndexLayout, 0, 0);

            fixedWidth = a.getBoolean(1, false);
            int nameSizePx = a.getDimensionPixelSize(0, 0);
            nameTextSize = ViewUtils.pxToSp(context, (float) nameSizePx);
            a.recycle();
        }
    }

    /**
     * Takes effect on the next updateStocks call only.
     */
    public void setHideEmptyItem(boolean hideEmptyItem) {
        this.hideEmptyItem = hideEmptyItem;
    }

    public void setOnItemSelectedListener(ItemBinder<BaseStock> listener) {
        itemSelectedListener = listener;
    }

    private void initViews(Context context) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setOrientation(LinearLayout.HORIZONTAL);

        firstItem = createItem(context, 0);
        secondItem = createItem(context, 1);
        thirdItem = createItem(context, 2);

        addView(firstItem);
        addView(secondItem);
        addView(thirdItem);

        firstItem.setOnClickListener(v -> {
            if (itemSelectedListener != null) {
                itemSelectedListener.bindItem(v, (BaseStock) v.getTag(), 0);
            }
        });

        secondItem.setOnClickListener(v -> {
            if (itemSelectedListener != null) {
                itemSelectedListener.bindItem(v, (BaseStock) v.getTag(), 1);
            }
        });

        thirdItem.setOnClickListener(v -> {
            if (itemSelectedListener != null) {
                itemSelectedListener.bindItem(v, (BaseStock) v.getTag(), 2);
            }
        });
    }

    private MarketIndexItem createItem(Context context, int pos) {
        MarketIndexItem item = new MarketIndexItem(context);

        item.setBackgroundResource(R.drawable.layer_market_hot_item);
        item.setLayoutParams(createLayoutParams(pos));
        // nameTextSize must already be set here, which is why the constructors read attributes
        // before initViews.
        item.setFitNameTextSize(nameTextSize);

        item.bindStock(createEmptyStock());

        return item;
    }

    private BaseStock createEmptyStock() {
        BaseStock stock = new BaseStock();
        stock.name = "--";
        stock.code = "--";
        // Each cell shows this until real data arrives: "--" for name and code, NaN for price and
        // last close, and dec 2.
        stock.price = Double.NaN;
        stock.lastClose = Double.NaN;
        stock.dec = 2;
        return stock;
    }

    private LinearLayout.LayoutParams createLayoutParams(int index) {
        LinearLayout.LayoutParams lp;

        // Fixed mode uses a screen-derived width with no weight; otherwise zero width with weight
        // 1 splits the row equally.
        if (fixedWidth) {
            int itemWidth = calcItemWidth();
            lp = new LinearLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
        } else {
            lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
        }

        // Outer edges get the full 5dp and inner edges half, so adjacent cells are about a full
        // margin apart; 15 pixels gives half 7 and a 14-pixel gap.
        int margin = ViewUtils.dpToPx(getContext(), 5);
        int marginHalf = margin / 2;

        lp.topMargin = marginHalf;
        lp.bottomMargin = marginHalf;

        switch (index) {
            case 0:
                lp.leftMargin = margin;
                lp.rightMargin = marginHalf;
                break;
            case 1:
                lp.leftMargin = marginHalf;
                lp.rightMargin = marginHalf;
                break;
            case 2:
                lp.leftMargin = marginHalf;
                lp.rightMargin = margin;
                break;
        }

        return lp;
    }

    private int calcItemWidth() {
        int totalWidth = getResources().getDisplayMetrics().widthPixels;
        // 1080 pixels minus 25dp (75 pixels at density 3) gives (1080 - 75) / 3 = 335.
        int horizontalPadding = ViewUtils.dpToPx(getContext(), 25);
        return (totalWidth - horizontalPadding) / 3;
    }

    public void setStocks(List<BaseStock> stocks) {
        updateStocks(stocks, false);
    }

    /**
     * Binds only stocks flagged as copy pushes, leaving the other cells showing what they had.
     */
    public void setPushedStocks(List<BaseStock> stocks) {
        updateStocks(stocks, true);
    }

    /**
     * List position picks the cell: indices 0 to 2 map to the three cells, and later entries are
     * not bound but still reach the flag handling below.
     */
    public void updateStocks(List<BaseStock> stocks, boolean filterCopyPush) {
        if (stocks != null && stocks.size() > 0) {
            int size = stocks.size();
            for (int i = 0; i < size; ++i) {
                BaseStock stock = stocks.get(i);

                if (filterCopyPush && !stock.isCopyPush()) {
                    // 过滤时只绑定复制推送的数据
                    continue;
                }

                switch (i) {
                    case 0:
                        firstItem.bindStock(stocks.get(i));
                        break;
                    case 1:
                        secondItem.bindStock(stocks.get(i));
                        break;
                    case 2:
                        thirdItem.bindStock(stocks.get(i));
                        break;
                }

                // Clears the flag on each stock not skipped above, including those past index 2;
                // skipped stocks keep theirs.
                stock.setCopyPushState(false);
            }

            // Visibility follows the list size, not how many stocks were bound after filtering;
            // with hideEmptyItem a two-item list makes the third cell INVISIBLE, keeping its
            // space.
            if (hideEmptyItem) {
                thirdItem.setVisibility(size >= 3 ? VISIBLE : INVISIBLE);
                secondItem.setVisibility(size >= 2 ? VISIBLE : INVISIBLE);
            } else {
                thirdItem.setVisibility(VISIBLE);
                secondItem.setVisibility(VISIBLE);
            }

            firstItem.setVisibility(VISIBLE);
        } else {
            // An empty or null list hides all three cells with GONE when hideEmptyItem is set;
            // otherwise they stay visible with whatever they last held.
            thirdItem.setVisibility(hideEmptyItem ? GONE : VISIBLE);
            secondItem.setVisibility(hideEmptyItem ? GONE : VISIBLE);
            firstItem.setVisibility(hideEmptyItem ? GONE : VISIBLE);
        }
    }

    public final void setFirstItemMargins(int start, int top, int end, int bottom) {
        setItemMargins(firstItem, start, top, end, bottom);
    }

    public final void setSecondItemMargins(int start, int top, int end, int bottom) {
        setItemMargins(secondItem, start, top, end, bottom);
    }

    public final void setThirdItemMargins(int start, int top, int end, int bottom) {
        setItemMargins(thirdItem, start, top, end, bottom);
    }

    /**
     * start and end go to the left and right margins; setting the params again requests a new
     * layout.
     */
    private void setItemMargins(MarketIndexItem item, int start, int top, int end, int bottom) {
        if (item != null) {
            LinearLayout.LayoutParams lp = (LayoutParams) item.getLayoutParams();
            if (lp != null) {
                lp.leftMargin = start;
                lp.topMargin = top;
                lp.rightMargin = end;
                lp.bottomMargin = bottom;
                item.setLayoutParams(lp);
            }
        }
    }

    public final void setNameTextColor(int color) {
        firstItem.setNameTextColor(color);
        secondItem.setNameTextColor(color);
        thirdItem.setNameTextColor(color);
    }

    /**
     * Forwarded to each cell's setFallColors.
     */
    public final void setPriceColors(int rise, int fall, int flat) {
        firstItem.setFallColors(rise, fall, flat);
        secondItem.setFallColors(rise, fall, flat);
        thirdItem.setFallColors(rise, fall, flat);
    }

    /**
     * Applies to all three cells, not only the second.
     */
    public final void setSecondItemFlatColors(int rise, int fall, int flat) {
        firstItem.setFlatColors(rise, fall, flat);
        secondItem.setFlatColors(rise, fall, flat);
        thirdItem.setFlatColors(rise, fall, flat);
    }

    /**
     * Forwarded to each cell's setRiseColors.
     */
    public final void setPercentColors(int rise, int fall, int flat) {
        firstItem.setRiseColors(rise, fall, flat);
        secondItem.setRiseColors(rise, fall, flat);
        thirdItem.setRiseColors(rise, fall, flat);
    }

    public final void setItemBackgroundResource(int resId) {
        firstItem.setBackgroundResource(resId);
        secondItem.setBackgroundResource(resId);
        thirdItem.setBackgroundResource(resId);
    }
}
