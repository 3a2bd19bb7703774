/*
 * Shows the broker queue for one symbol as a teletext item by wrapping an anonymous
 * BrokerTeletextView that draws two-cell rows. getLayoutId creates that wrapped view and returns
 * its layout. bindViews then binds and sets it up, so getLayoutId has to run before bindViews.
 * Broker sets received through onBrokerSet are handed straight to the wrapped view. The first
 * non-null symbol passed to updateData starts the broker request, and later symbols are merged
 * into it with copyPush.
 */
package com.cyvivio.app.market.handicap;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.UiUtil;

import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Broker;
import com.cyvivio.app.main.market.quotation.entity.BrokerSet;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.BrokerSetListener;
import com.cyvivio.app.market.teletext.BrokerTeletextView;

import dz.astock.shiji.R;

public class BrokerListView extends AbsTeletextItem<Broker> implements BrokerSetListener {

    private BrokerTeletextView teletextView;

    BrokerListView(Context context) {
        super(context);
    }

    @Override
    int getLayoutId() {
        // The wrapped view is built here rather than in the constructor; bindViews uses it without
        // a null check.
        teletextView = new BrokerTeletextView(context) {
            @Override
            protected View createBrokerView(Object obj, boolean isBuy) {
                LinearLayout linearLayout = createRow();
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setTag(obj);
                TextView tv1 = createCell(getColumnWidth() / 3, getRowHeight());
                TextView tv2 = createCell(2 * getColumnWidth() / 3, getRowHeight());
                if (obj instanceof Broker) {
                    Broker dt = (Broker) obj;
                    tv1.setText(String.valueOf(dt.code));
                    tv2.setText(TextUtils.isEmpty(dt.name) ? String.valueOf(dt.code) : dt.name);
                    tv2.setPadding(UiUtil.pxToDp(10), 0, 0, 0);
                    tv1.setTextColor(UiUtil.getThemeAttrColor(BrokerListView.this.context, R.attr.market_stock_detail_teletext_broker_text));
                    tv2.setTextColor(UiUtil.getThemeAttrColor(BrokerListView.this.context, R.attr.market_stock_detail_teletext_broker_text));
                    int bgColor = UiUtil.getThemeAttrColor(BrokerListView.this.context, R.attr.market_stock_detail_teletext_broker_text_none);
                    tv1.setBackgroundColor(bgColor);
                    tv2.setBackgroundColor(bgColor);
                } else if (obj instanceof Integer) {
                    Integer i = (Integer) obj;
                    if (isBuy) {
                        tv1.setText("-" + i + "s");
                        tv1.setTextColor(UiUtil.getThemeAttrColor(BrokerListView.this.context, R.attr.market_stock_detail_teletext_broker_buy));
                        int bgColor = UiUtil.getThemeAttrColor(BrokerListView.this.context, R.attr.market_stock_detail_teletext_broker_buy_bg);
                        tv1.setBackgroundColor(bgColor);
                        tv2.setBackgroundColor(bgColor);
                    } else {
                        tv1.setText("+" + i + "s");
                        tv1.setTextColor(UiUtil.getThemeAttrColor(BrokerListView.this.context, R.attr.market_stock_detail_teletext_broker_sell));
                        int bgColor = UiUtil.getThemeAttrColor(BrokerListView.this.context, R.attr.market_stock_detail_teletext_broker_sell_bg);
                        tv1.setBackgroundColor(bgColor);
                        tv2.setBackgroundColor(bgColor);
                    }
                }
                linearLayout.addView(tv1);
                linearLayout.addView(tv2);
                return linearLayout;
            }

            @Override
            protected void refreshCell(LinearLayout row, int position) {
            }

            @Override
            protected int getColumnWidth() {
                // Each column is half the screen width; on a 1080-pixel-wide screen that is 540,
                // which splits into cells of 180 and 360.
                return BrokerListView.this.context.getResources().getDisplayMetrics().widthPixels / 2;
            }

            @Override
            protected int roundUpHalf(int count) {
                // Returns 10 whatever the count is.
                return 10;
            }
        };

        return teletextView.getLayoutId();
    }

    @Override
    public void onBrokerSet(BrokerSet brokerSet) {
        if (teletextView != null) {
            teletextView.onBrokerSet(brokerSet);
        }
    }

    @Override
    void bindViews(View view) {
        teletextView.bindViews(view);
        teletextView.setup();
        noDataText = view.findViewById(R.id.stats_no_data_id);
    }

    /**
     * Stays null until a non-null symbol arrives; only that first symbol triggers requestBrokers,
     * and a later symbol with another code is copied in without a new request.
     */
    private Symbol symbol;

    @Override
    public void updateData(Symbol newSymbol) {
        if (symbol == null) {
            symbol = newSymbol;
            if (newSymbol != null)
                teletextView.requestBrokers(new SimpleStock(
                        newSymbol.market, newSymbol.code));
        } else {
            symbol.copyPush(newSymbol);
        }

    }
}
