/*
 * Shows the broker queues for the buy and sell sides as grids of text cells, with at most two
 * columns per side, under a ProportionLayout given the values 50, 0, 50 and three theme colors.
 * bindViews must run before setup, because setup configures the layout container that bindViews
 * finds and also creates the row caches and the QuotePresenter. requestBrokers does nothing until
 * setup has run. A loaded broker set reaches fillBrokers through postBrokers or onBrokerSet:
 * fillRows rebuilds the cached cell views for each level, then layoutRows regroups them into
 * columns. Clicking any cell flips showCode, which switches every broker cell between its code and
 * its name.
 */
package com.cyvivio.app.market.teletext;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ThemeUtil;
import app.util.UiUtil;

import app.util2.ThrottledClickListener;

import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Broker;
import com.cyvivio.app.main.market.quotation.entity.BrokerList;
import com.cyvivio.app.main.market.quotation.entity.BrokerSet;
import com.cyvivio.app.main.market.util.BrokerSetListener;
import com.cyvivio.app.main.market.widget.ProportionLayout;
import com.cyvivio.app.market.monitor.EmptyStockInfoView;
import com.cyvivio.app.market.monitor.QuotePresenter;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 经纪商窗口。
 */
public class BrokerTeletextView implements BrokerSetListener {

    /**
     * When true, bindViews turns on scrollbar fading for both horizontal scroll views; when false,
     * they keep the setting from the inflated layout.
     */
    private final boolean fadeScrollbars;
    private final Context context;

    private LinearLayout sellContainer;
    private LinearLayout buyContainer;
    private ProportionLayout layoutContainer;

    /**
     * Display mode shared by all broker cells: true shows the numeric code, false the name,
     * falling back to the code when the name is empty. It is read when cells are built and when
     * toggleCodeMode refreshes them, so newly built cells follow the current mode.
     */
    private boolean showCode = false;


    /**
     * Created in setup and null before that, so requestBrokers does nothing until setup has run.
     */
    private QuotePresenter brokerRequester;


    /**
     * Cell views cached per queue level (the BrokerList level) and kept across updates. Each list
     * holds the broker cells followed by one level title cell, and a level with no new brokers
     * keeps its earlier cells.
     */
    private SparseArray<List<View>> buyRows;
    private SparseArray<List<View>> sellRows;

    public BrokerTeletextView(Context context) {
        this(context, false);
    }

    public BrokerTeletextView(Context context, boolean fadeScrollbars) {
        this.context = context;
        this.fadeScrollbars = fadeScrollbars;
    }

    /**
     * Fills at once on the caller's thread, unlike postBrokers, so it must be called on the UI
     * thread and only after setup has created the row caches.
     */
    @Override
    public void onBrokerSet(BrokerSet brokerSet) {
        fillBrokers(brokerSet);
    }

    /**
     * View.post queues fillBrokers on the UI thread; the QuotePresenter callback uses this path
     * for the sets it delivers.
     */
    private void postBrokers(BrokerSet brokerSet) {
        layoutContainer.post(() -> fillBrokers(brokerSet));
    }

    protected int getRowHeight() {
        return UiUtil.pxToDp(25);
    }

    /**
     * A quarter of the screen width in pixels; on a screen 1080 px wide, each column is 270 px.
     */
    protected int getColumnWidth() {
        return context.getResources().getDisplayMetrics().widthPixels / 4;
    }

    /**
     * Both sides are filled before either is laid out, and layoutRows then detaches and regroups
     * every cached view.
     */
    private void fillBrokers(BrokerSet brokerSet) {
        fillRows(brokerSet.buyList, buyRows, true);
        fillRows(brokerSet.sellList, sellRows, false);

        layoutRows(buyContainer, buyRows);
        layoutRows(sellContainer, sellRows);
    }

    /**
     * Uses layoutContainer, so bindViews must have run first.
     */
    public void setup() {
        layoutContainer.resetArrows();
        layoutContainer.setLeftRightViewEnable(false);
        layoutContainer.setRoundRect(false);
        brokerRequester = new QuotePresenter(new EmptyStockInfoView(){

            @Override
            public void onBrokerSetLoaded(BrokerSet set) {
                postBrokers(set);
            }
        });

        buyRows = new SparseArray<>(10);
        sellRows = new SparseArray<>(10);

    }

    public void bindViews(View view) {
        layoutContainer = view.findViewById(R.id.proportion_broker);
        buyContainer = view.findViewById(R.id.buy_broker_container_id);
        sellContainer = view.findViewById(R.id.sell_broker_container_id);

        HorizontalScrollView buyScrollView =  view.findViewById(R.id.buy_broker_container_parent_id);
        HorizontalScrollView sellScrollView =  view.findViewById(R.id.sell_broker_container_parent_id);
        if (fadeScrollbars) {
            buyScrollView.setScrollbarFadingEnabled(true);
            sellScrollView.setScrollbarFadingEnabled(true);
        }
        configureLayout(layoutContainer);
    }

    public int getLayoutId() {
        return R.layout.activity_market_teletext_bottom;
    }


    private void configureLayout(ProportionLayout brokerLayout) {
        int[] brokerColors = UiUtil.getThemeAttrColors(context, new int[]{
                R.attr.market_stock_detail_teletext_broker_buy,
                R.attr.market_stock_detail_teletext_broker_other,
                R.attr.market_stock_detail_teletext_broker_sell,
        });


        // The values 50, 0, 50 pair with the buy, other and sell colors, read in that order from
        // the theme attribute array.
        brokerLayout.setProportionValues(50, 0, 50);
        brokerLayout.setLeftRightViewEnable(false);
        brokerLayout.setRoundRect(false);
        brokerLayout.setProportion(brokerColors[0], brokerColors[1], brokerColors[2]);
    }

    /**
     * The region code comes from the theme defaults; the result comes back through
     * onBrokerSetLoaded and postBrokers.
     */
    public void requestBrokers(SimpleStock stock) {
        if (brokerRequester != null) {
            int regionCode = ThemeUtil.getRegionCodeDefault(context);
            brokerRequester.loadDeals(stock, regionCode);
        }
    }

    /**
     * Builds a vertical LinearLayout one column wide (a quarter of the screen); layoutRows stacks
     * cells in it from top to bottom.
     */
    protected LinearLayout createRow() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams textViewParams = new ViewGroup.LayoutParams(getColumnWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(textViewParams);
        return linearLayout;
    }

    /**
     * Half, rounded up for positive input: 7 gives 3 + 1 = 4, and 6 gives 3. For negative input
     * src % 2 is -1, so the result truncates toward zero: -3 gives -1.
     */
    protected int roundUpHalf(int src) {
        int result = src / 2;
        return src % 2 >0 ? result + 1 : result;
    }

    /**
     * Margins of pxToDp(1) go above and below each cell; the text is single-line and ellipsized at
     * the end, so a long broker name is cut to the column width.
     */
    protected TextView createCell(int width, int height) {
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(width, height);
        textViewParams.topMargin = UiUtil.pxToDp(1);
        textViewParams.bottomMargin = UiUtil.pxToDp(1);
        textView.setLayoutParams(textViewParams);
        textView.setTextColor(UiUtil.getThemeAttrColor(context, R.attr.market_stock_detail_teletext_broker_text));
        textView.setTextSize(14);
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }


    /**
     * For each level, a non-empty broker list replaces that level's cached cells with one cell per
     * broker followed by a level title cell. A null or empty list for a level leaves its earlier
     * cells as they were, and a null or empty brokerLists leaves the whole side unchanged.
     */
    private void fillRows(List<BrokerList> brokerLists, SparseArray<List<View>> rows, boolean isBuy) {
        if (brokerLists == null || brokerLists.size() == 0) {
            return;
        }

        for (BrokerList brokerList : brokerLists) {
            List<Broker> brokers = brokerList.list;

            List<View> newRows = rows.get(brokerList.level);

            if (newRows == null) {
                newRows = new ArrayList<>();
                rows.put(brokerList.level, newRows);
            }

            if (brokers != null && brokers.size() > 0) {
                newRows.clear();

                for (int i=0, size=brokers.size(); i < size; i++) {
                    View view = createBrokerView(brokers.get(i), isBuy);
                    newRows.add(view);
                }

                // The title is built from the Integer level, so createBrokerView renders it as a
                // signed seconds label.
                View title = createBrokerView(brokerList.level, isBuy);
                newRows.add(title);
            }
        }
    }

    /**
     * Clears the container, then places the flattened cells into columns of roundUpHalf(size)
     * cells each, which gives at most two columns. With 7 cells remain is 4, so cells 0 to 3 fill
     * the first column and cells 4 to 6 the second; with 1 cell there is a single column.
     */
    private void layoutRows(LinearLayout layout, SparseArray<List<View>> rows) {
        layout.removeAllViews();

        List<View> linearRows = flattenRows(rows);

        LinearLayout row = null;
        for (int i=0, size=linearRows.size(); i < size; i++) {
            int remain = roundUpHalf(size);
            if (remain == 0) {
                remain = 5;
            }
            // A new column starts at each multiple of remain, beginning at i = 0.
            if (i % remain == 0) {
                row = createRow();
                layout.addView(row);
            }

            if (row != null) {
                row.addView(linearRows.get(i));
            }
        }
    }

    /**
     * 将rows里的数据转到一行中。
     */
    private List<View> flattenRows(SparseArray<List<View>> rows) {
        // Levels are visited in the order that getSparseKeys returns.
        int[] keys = UiUtil.getSparseKeys(rows);

        List<View> linearRows = new ArrayList<>();

        for (int k : keys) {
            List<View> rs = rows.get(k);
            if (rs != null) {
                for (View v : rs) {
                    // A view can have only one parent, so each cached cell is detached from its
                    // old column before it is added to a new one; otherwise addView throws
                    // IllegalStateException.
                    if (v.getParent() != null) {
                        ((ViewGroup)v.getParent()).removeView(v);
                    }
                    // A cell tagged null, which comes from a null Broker entry, is detached but
                    // left out of the layout.
                    if (v.getTag() != null) {
                        linearRows.add(v);
                    }
                }
            }
        }
        return linearRows;
    }



    /**
     * A Broker becomes a name or code cell on the neutral background. An Integer level becomes a
     * title cell: level 3 shows as "-3s" in buy colors or "+3s" in sell colors. The object is
     * stored as the tag so that refreshCell and flattenRows can read it back, and every cell
     * toggles code mode when clicked.
     */
    protected View createBrokerView(Object broker, boolean isBuy) {
        TextView view = createCell(getColumnWidth(), getRowHeight());
        if (broker instanceof Broker) {
            Broker brokerInfo = (Broker) broker;
            if (showCode) {
                view.setText(String.valueOf(brokerInfo.code));
            } else {
                view.setText(TextUtils.isEmpty(brokerInfo.name) ? String.valueOf(brokerInfo.code) : brokerInfo.name);
            }
            view.setBackgroundColor(UiUtil.getThemeAttrColor(context, R.attr.market_stock_detail_teletext_broker_text_none));
        } else if (broker instanceof Integer) {
            int second = (int) broker;
            if (isBuy) {
                view.setText("-" + second + "s");
                view.setTextColor(UiUtil.getThemeAttrColor(context, R.attr.market_stock_detail_teletext_broker_buy));
                view.setBackgroundColor(UiUtil.getThemeAttrColor(context, R.attr.market_stock_detail_teletext_broker_buy_bg));
            } else {
                view.setText("+" + second + "s");
                view.setTextColor(UiUtil.getThemeAttrColor(context, R.attr.market_stock_detail_teletext_broker_sell));
                view.setBackgroundColor(UiUtil.getThemeAttrColor(context, R.attr.market_stock_detail_teletext_broker_sell_bg));
            }
        }

        view.setTag(broker);
        view.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                toggleCodeMode();
            }
        });
        return view;
    }

    /**
     * Flips the shared mode and re-texts the cells already on screen in both containers instead of
     * rebuilding them.
     */
    private void toggleCodeMode() {
        showCode = !showCode;
        LinearLayout[] layouts = new LinearLayout[]{
                buyContainer,
                sellContainer,
        };

        for (LinearLayout layout : layouts) {
            refreshCells(layout);
        }
    }

    /**
     * Expects every child of the container to be a column LinearLayout made by createRow; the cast
     * fails for any other child type.
     */
    private void refreshCells(LinearLayout layout) {
        for (int i=0, size=layout.getChildCount(); i < size; i++) {
            LinearLayout linearLayout = (LinearLayout) layout.getChildAt(i);
            for (int j=0, lsize=linearLayout.getChildCount(); j < lsize; j++) {
                refreshCell(linearLayout, j);
            }
        }
    }

    /**
     * 重新设置下单元格数据。
     */
    protected void refreshCell(LinearLayout linearLayout, int position) {
        View view = linearLayout.getChildAt(position);
        if (!(view instanceof TextView)) {
            return;
        }

        TextView textView = (TextView)view;
        // Only cells tagged with a Broker are re-texted, so level title cells keep their seconds
        // label. The text rule mirrors createBrokerView, so the two must be changed together.
        Object broker = textView.getTag();
        String text;
        if(broker instanceof Broker) {
            Broker brokerInfo = (Broker) broker;
            if (showCode) {
                text = String.valueOf(brokerInfo.code);
            } else {
                text = TextUtils.isEmpty(brokerInfo.name) ? String.valueOf(brokerInfo.code) : brokerInfo.name;
            }
            textView.setText(text);
        }
    }
}
