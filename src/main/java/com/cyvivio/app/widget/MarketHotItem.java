/*
 * A card row for one hot sector and its leading stock. It inflates item_market_hot into itself.
 * bindStock fills in the sector's name and average rise and, when the stock list is non-empty, the
 * first stock's name, change and change percentage. Each number is formatted with the sector's
 * decimal count and coloured by UiUtil.getTrendColorByIndex. A null stock only updates the tag, so
 * the text already shown stays.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.UiUtil;
import app.util2.RatioUtils;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.entity.HotStock;
import com.cyvivio.app.main.market.util.QuotationUtils;

import dz.astock.shiji.R;

import java.util.List;

public class MarketHotItem extends LinearLayout {

    private TextView cctName;
    private TextView cctChangePct;

    private TextView stkName;
    private TextView stkChange;
    private TextView stkChangePct;

    public MarketHotItem(Context context) {
        super(context);
        initViews(context);
    }

    public MarketHotItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MarketHotItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setBackgroundResource(R.drawable.bg_shape_corner_r4);
        // Inflating with this as the root attaches the layout inside this LinearLayout and returns
        // this view, so the lookups below search its children.
        View view = LayoutInflater.from(context).inflate(R.layout.item_market_hot, this);

        cctName = view.findViewById(R.id.cct_name);
        cctChangePct = view.findViewById(R.id.cct_change_pct);

        stkName = view.findViewById(R.id.stk_name);
        stkChange = view.findViewById(R.id.stk_change);
        stkChangePct = view.findViewById(R.id.stk_change_pct);
    }

    public void bindStock(HotStock stock) {
        // Set even when stock is null, so a stale tag never survives a rebind.
        setTag(stock);

        if (stock != null) {
            // This decimal count is used for both the sector's numbers and the first stock's
            // numbers.
            int dec = stock.getDec();
            Context context = getContext();
            String name = QuotationUtils.pickName(context, stock.BlockName, stock.BlockName_T, stock.BlockName);
            String changePct = RatioUtils.formatSignedAmount(stock.AvgRise, dec);

            int changePctTextColor = UiUtil.getTrendColorByIndex(getContext(), stock.AvgRise, R.attr.quote_list_item_title);
            cctName.setTextSize(14);
            cctName.setText(name);

            cctChangePct.setText(changePct);
            cctChangePct.setTextColor(changePctTextColor);

            cctName.setEllipsize(TextUtils.TruncateAt.END);
            cctName.setSingleLine(true);
            List<BaseStock> stocks = stock.stocks;

            // Only the first stock is shown; an empty or null list, or a null first entry, leaves
            // the stock fields as they were.
            if (stocks != null && stocks.size() > 0) {
                BaseStock baseStock = stock.stocks.get(0);

                if (baseStock != null) {
                    // A null or empty name shows as --.
                    String sName = TextUtils.isEmpty(baseStock.name) ? "--" : baseStock.name;
                    double sChange = baseStock.getChange();
                    double sChangePct = baseStock.getChangePct();

                    // Both stock labels take the colour chosen from the absolute change, not from
                    // the percentage.
                    int sChangePctTextColor = UiUtil.getTrendColorByIndex(getContext(), sChange, R.attr.quote_list_item_title);

                    stkName.setText(sName);

                    stkName.setEllipsize(TextUtils.TruncateAt.END);
                    stkName.setSingleLine(true);
                    stkChange.setText(RatioUtils.formatDefault(sChange, dec));
                    stkChangePct.setText(RatioUtils.formatSignedAmount(sChangePct, dec));
                    stkChange.setTextColor(sChangePctTextColor);
                    stkChangePct.setTextColor(sChangePctTextColor);
                }
            }
        }
    }
}
