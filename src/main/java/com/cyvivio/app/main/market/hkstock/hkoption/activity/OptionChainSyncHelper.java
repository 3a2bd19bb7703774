/*
 * Runs a two-sided option chain screen: a left and a right option table sit either side of a
 * central strike-price column, with headers and bodies kept in horizontal step and the strike
 * column scrolling vertically. updateChain fills all three tables and highlights the row whose
 * strike is nearest the reference price. onScrollPosition records the visible row window and hands
 * those options to the callback, and onSymbols later copies pushed quotes into that window only. A
 * shared scrolling flag, set by scroll events and cleared by a 100 ms idle timer (run) or after
 * onScrollPosition, makes quote pushes be dropped while the user scrolls.
 */
package com.cyvivio.app.main.market.hkstock.hkoption.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.util.UiUtil;
import app.util2.PrintUtils;
import app.util2.RatioUtils;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.hkstock.hkoption.widget.OptionTableView;
import com.cyvivio.app.main.market.hkstock.hkoption.widget.StrikePriceTableView;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Option;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.QuotationUtils;
import com.cyvivio.app.main.market.util.SymbolListListener;
import com.cyvivio.app.widget.quote.SyncHorizontalScrollView;
import com.cyvivio.app.widget.quote.SyncScrollView;
import com.cyvivio.app.widget.quote.ViewScrollGroup;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

public class OptionChainSyncHelper implements SymbolListListener, SyncScrollView.ScrollBottomListener, Runnable {

    private final Context context;
    private final SyncHorizontalScrollView leftBottomScroll;
    private final SyncHorizontalScrollView rightBottomScroll;

    private final ScrollView strikePriceScroll;
    private final LinearLayout leftTopLayout;
    private final OptionTableView leftBottomTable;
    private final LinearLayout rightTopLayout;
    private final OptionTableView rightBottomTable;

    private final StrikePriceTableView strikePriceTable;

    /**
     * Number of title columns, set by addTitleRows; it stays 0 when no titles were given, which
     * makes the body tables zero wide.
     */
    private int columnCount;

    /**
     * When true, the next updateChain scrolls the left body to its trailing edge once; the
     * constructor's posted task sets it back to true.
     */
    private boolean needsInitialScroll = true;
    /**
     * Read by onSymbols: while true, quote pushes are ignored, not queued.
     */
    private boolean scrolling = false;
    private final Handler handler;

    /**
     * NaN or a value of 0 or below means each option's own price is used as the reference in
     * distanceFromReference.
     */
    private double referencePrice = Double.NaN;
    private final ChainDataCallback dataCallback;
    /**
     * Row window [firstVisibleIndex, lastVisibleIndex) that applyQuotes updates; before the first
     * scroll report it covers rows 0 to 9.
     */
    private int firstVisibleIndex = 0;
    private int lastVisibleIndex = 10;

    private SimpleStock simpleStock;

    public interface ChainDataCallback {
        void onChainData(List<Option> leftList, List<Option> rightList);
    }

    OptionChainSyncHelper(Context context, View root, ChainDataCallback dataCallback) {
        this.context = context;
        this.dataCallback = dataCallback;
        handler = new Handler(Looper.getMainLooper());

        SyncScrollView strikeScroll = root.findViewById(R.id.strike_price_scroll_layout_id);
        SyncHorizontalScrollView leftTopScroll = root.findViewById(R.id.left_top_hor_scroll_layout_id);
        leftBottomScroll = root.findViewById(R.id.left_bottom_hor_scroll_layout_id);
        SyncHorizontalScrollView rightTopScroll = root.findViewById(R.id.right_top_hor_scroll_layout_id);
        rightBottomScroll = root.findViewById(R.id.right_bottom_hor_scroll_layout_id);

        // The strike column's listener is this object, so its vertical scroll reports drive
        // onScrollPosition.
        strikeScroll.setOnScrollBottomListener(this);

        leftTopLayout = root.findViewById(R.id.left_top_layout_id);
        leftBottomTable = root.findViewById(R.id.left_bottom_table_layout_id);
        rightTopLayout = root.findViewById(R.id.right_top_layout_id);
        rightBottomTable = root.findViewById(R.id.right_bottom_table_layout_id);

        strikePriceTable = root.findViewById(R.id.strike_price_layout_id);
        strikePriceScroll = strikeScroll;
        addTitleRows(context.getResources().getStringArray(R.array.hk_option_titles));

        // Every linkage gets one item width as its gap and a column count of 2 before the views
        // are bound.
        setupLinkage(leftTopScroll.getLinkage());
        setupLinkage(leftBottomScroll.getLinkage());
        setupLinkage(rightTopScroll.getLinkage());
        setupLinkage(rightBottomScroll.getLinkage());
        setupLinkage(((SyncScrollView) strikePriceScroll).getLinkage());
        // Each horizontal scroller links its counterpart on the same side as a scroll view, and
        // the two scrollers of the opposite side as fixed views.
        bindLinkage(leftTopScroll.getLinkage(), leftBottomScroll, rightTopScroll, rightBottomScroll);
        bindLinkage(leftBottomScroll.getLinkage(), leftTopScroll, rightTopScroll, rightBottomScroll);
        bindLinkage(rightTopScroll.getLinkage(), rightBottomScroll, leftTopScroll, leftBottomScroll);
        bindLinkage(rightBottomScroll.getLinkage(), rightTopScroll, leftTopScroll, leftBottomScroll);

        // Posted so it runs after layout, when the trailing width is known; the left header starts
        // at its far end because its columns are mirrored.
        root.post(() -> {
            leftTopScroll.scrollTo(leftBottomScroll.getLinkage().getTrailingWidth(), 0);
            needsInitialScroll = true;
        });

        leftTopScroll.setScrollChangeListener((scrollX, scrollY, oldScrollX, oldScrollY) -> {
            setScrolling(true);
            // This object is itself the posted Runnable, so removing it cancels the pending
            // end-of-scroll timer before a new one is posted.
            handler.removeCallbacks(this);
            //100毫秒后没新事件，认为结束，销毁掉老的，重新计时
            handler.postDelayed(this, 100);
        });
    }

    private boolean isScrolling() {
        return scrolling;
    }

    @Override
    public void onSymbols(List<Symbol> symbols) {
        //滚动过程中不要处理
        if (!isScrolling()) {
            // Pushed symbols are keyed so each visible option can look up its own quote.
            Map<String, Symbol> tempMap = QuotationUtils.mapByKey(symbols);
            applyQuotes(tempMap, leftBottomTable);
            applyQuotes(tempMap, rightBottomTable);
        }
    }

    @Override
    public void run() {
        // End of the idle timer: no horizontal scroll event arrived for 100 ms, so quote pushes
        // are accepted again.
        PrintUtils.debugLogger.i(OptionChainSyncHelper.class.getSimpleName(), "期权横向滚动结束");
        setScrolling(false);
    }

    private void addTitleRows(String[] titles) {
        if (titles != null) {
            int len = titles.length;
            // Left header takes titles in reverse and the right header in order, mirroring the
            // columns around the strike column: titles A, B, C give C, B, A on the left and A, B,
            // C on the right.
            for (int i = 0, j = len - 1; i < len; i++, j--) {
                leftTopLayout.addView(createTitleView(titles[j]));
                rightTopLayout.addView(createTitleView(titles[i]));
            }
            columnCount = len;
        }
    }

    private int getItemWidth() {
        return leftBottomTable.getItemWidth();
    }

    private double strikePriceAt(List<Option> options, int index) {
        // Any index outside the list yields NaN rather than throwing.
        if (options.size() > index && index >= 0) {
            return options.get(index).strikePrice;
        }

        return Double.NaN;
    }

    private void bindLinkage(ViewScrollGroup.ScrollGroupTarget linkage, View scrollView,
                             View fixedView1, View fixedView2) {
        linkage.addScrollView(scrollView);
        linkage.addFixedView(fixedView1);
        linkage.addFixedView(fixedView2);
    }

    private int getDecimals(List<Option> left, List<Option> right) {
        // Decimal places come from the first left option, else the first right option, else
        // default to 2.
        return left.size() > 0 ? left.get(0).getDec() :
                right.size() > 0 ? right.get(0).getDec() : 2;
    }

    private void setupLinkage(ViewScrollGroup.ScrollGroupTarget linkage) {
        linkage.setGap(getItemWidth());
        linkage.setColumnCount(2);
    }

    private TextView createTitleView(String title) {
        AutofitTextView view = new AutofitTextView(context);
        view.setText(title);
        view.setTextSize(14);
        view.setTextColor(UiUtil.getThemeAttrColor(context, R.attr.market_hk_option_list_item_title));
        view.setGravity(Gravity.CENTER);
        view.setLines(1);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(getItemWidth(), getItemHeight());
        view.setLayoutParams(params);
        return view;
    }

    private int getItemHeight() {
        return leftBottomTable.getItemHeight();
    }

    void updateChain(List<Option> leftList, List<Option> rightList) {
        // Only rows present on both sides are shown: 12 left and 10 right options give 10 strike
        // rows.
        int count = Math.min(leftList.size(), rightList.size());

        int currentIndex = -1;

        List<String> strikePriceList = new ArrayList<>(count);

        double smallestDelta = Double.MAX_VALUE;

        int decimals = getDecimals(leftList, rightList);
        for (int index = 0; index < count; index++) {
            double price1 = strikePriceAt(leftList, index);
            double price = strikePriceAt(rightList, index);
            //左边没有使用右侧数据
            price1 = Double.isNaN(price1) ? price : price1;

            // A row's distance is the smaller of its two sides' distances to the reference price.
            double delta = Math.min(distanceFromReference(leftList, index),
                    distanceFromReference(rightList, index));
            String priceString = RatioUtils.formatDefault(price1, decimals);

            // Strict less-than keeps the earliest row on ties; if every delta is NaN, currentIndex
            // stays -1 and no row is highlighted.
            if (!Double.isNaN(delta) && delta < smallestDelta) {
                smallestDelta = delta;
                currentIndex = index;
            }

            strikePriceList.add(priceString);
        }

        ViewGroup.LayoutParams params = strikePriceTable.getLayoutParams();
        // The strike table is sized to exactly one item height per row so the scroll view can
        // scroll through all of it.
        params.height = getItemHeight() * strikePriceList.size();
        strikePriceTable.setLayoutParams(params);

        strikePriceTable.setData(strikePriceList, currentIndex);
        // Picking a strike highlights the same position in both option tables.
        strikePriceTable.setOnItemSelectedListener((view1, item, position) -> {
            strikePriceTable.setSelectedPosition(position);
            leftBottomTable.setSelectedPosition(position);
            rightBottomTable.setSelectedPosition(position);
        });

        // Body width is one item width per title column.
        leftBottomTable.setLayoutParams(new LinearLayout.LayoutParams(getItemWidth() * columnCount,
                getItemHeight() * leftList.size()));
        leftBottomTable.setSimpleStock(this.simpleStock);
        leftBottomTable.setData(leftList, columnCount, true, currentIndex);
        // Tapping a row opens the detail page for that option, converted to a BaseStock.
        leftBottomTable.setOnItemSelectedListener((view1, option, position) -> {
            Option option1 = leftList.get(position);
            StockDetailActivity.startWithSingleStock(context, toStock(option1));
        });

        rightBottomTable.setLayoutParams(new LinearLayout.LayoutParams(getItemWidth() * columnCount,
                getItemHeight() * leftList.size()));
        rightBottomTable.setSimpleStock(this.simpleStock);
        rightBottomTable.setData(rightList, columnCount, false, currentIndex);
        rightBottomTable.setOnItemSelectedListener((view1, option, position) -> {
            Option option1 = rightList.get(position);
            StockDetailActivity.startWithSingleStock(context, toStock(option1));
        });

        // Puts the nearest-strike row four rows below the top: currentIndex 10 gives scrollIndex
        // 6, so the offset is six item heights; an index below 4, including -1, scrolls to the
        // top.
        currentIndex -= 4;
        int scrollIndex = Math.max(currentIndex, 0);
        // Posted so scrolling happens after the new layout params have been applied.
        rightBottomScroll.post(() -> {
            if (needsInitialScroll) {
                needsInitialScroll = false;
                leftBottomScroll.scrollTo(leftBottomScroll.getLinkage().getTrailingWidth(), 0);
            }
            int offset = scrollIndex * getItemHeight();
            strikePriceScroll.scrollTo(0, offset);
        });
    }

    private BaseStock toStock(Option option) {
        // Builds a stock from the option's market and code, then copies the option's remaining
        // fields into it.
        BaseStock stock = new BaseStock(option.market, option.code);
        stock.copy(option);
        return stock;
    }

    private double distanceFromReference(List<Option> options, int index) {
        if (options.size() > index && index >= 0) {
            Option option = options.get(index);
            // With referencePrice 97.5 and a strike of 100 the distance is 2.5; with no usable
            // reference, the option's own price is used instead.
            double value = Double.isNaN(referencePrice) || referencePrice <= 0 ?
                    option.price : referencePrice;

            return Math.abs(option.strikePrice - value);
        }
        // Out-of-range rows report 0, which would count as an exact match in updateChain's
        // comparison.
        return 0;
    }

    private void applyQuotes(Map<String, Symbol> tempMap, OptionTableView tableView) {
        boolean anyChanged = false;
        // Only the recorded visible window is updated, not the whole table.
        for (int index = firstVisibleIndex; index < lastVisibleIndex; index++) {
            Option option = (Option) tableView.getItem(index);
            if (option != null && tempMap.containsKey(option.getKey())) {
                Symbol symbol = tempMap.get(option.getKey());
                if (symbol != null) {
                    anyChanged = true;
                    // The quote is copied into the table's own Option object, so only a redraw is
                    // needed to show it.
                    option.copyPush(symbol);
                }
            }
        }

        // One invalidate per table after all changes, not one per row; postInvalidate also works
        // off the main thread.
        if (anyChanged) {
            tableView.postInvalidate();
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        setScrolling(true);
    }

    @Override
    public void onScrollPosition(View view, int top) {
        try {
            if (dataCallback != null) {
                // First visible row is the scroll offset divided by the row height: top 400 with
                // 50 px rows gives row 8.
                int first = top / getItemHeight();
                // Last row adds the rows that fit in the screen height less UiUtil.pxToDp(150),
                // capped at the table's row count; with 1500 px left and 50 px rows that is 8 + 30
                // = 38.
                int last = Math.min((UiUtil.getScreenHeight() - UiUtil.pxToDp(150)) / getItemHeight() + first,
                        leftBottomTable.getCount());
                List<Option> leftList = collectOptions(first, last, leftBottomTable);
                List<Option> rightList = collectOptions(first, last, rightBottomTable);
                dataCallback.onChainData(leftList, rightList);
                // The window is stored only after the callback returns; on an exception the old
                // window is kept, and the finally block still clears the scrolling flag.
                firstVisibleIndex = first;
                lastVisibleIndex = last;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            setScrolling(false);
        }
    }

    private List<Option> collectOptions(int first, int last, OptionTableView tableView) {
        // Capacity is the window size; the list holds whatever getItem returns for each row.
        List optionList = new ArrayList<>(last - first);
        for (int i = first; i < last; i++) {
            optionList.add(tableView.getItem(i));
        }
        return optionList;
    }

    @Override
    public void onScrollBottomReached(View view, int l, int t, int oldl, int oldt) {

    }

    private void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    void setReferencePrice(double price) {
        referencePrice = price;
    }

    void setSimpleStock(SimpleStock stock) {
        // Stored for the next updateChain, and pushed to both tables now so they use it without a
        // reload.
        this.simpleStock = stock;

        if (leftBottomTable != null) {
            leftBottomTable.setSimpleStock(stock);
        }
        if (rightBottomTable != null) {
            rightBottomTable.setSimpleStock(stock);
        }
    }
}
