/*
 * Inflates a row of three title/value text pairs and hands them to InfoTextGrid in index order, 1
 * to 3.
 */
package com.cyvivio.app.main.market.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import dz.astock.shiji.R;

public class HandicapLineView extends InfoTextGrid {

    private View rootView;

    private TextView title1;
    private TextView title2;
    private TextView title3;
    private TextView value1;
    private TextView value2;
    private TextView value3;

    public HandicapLineView(Context context) {
        initViews(context);
    }

    private void initViews(Context context) {
        // The row is inflated without a parent, so it is not attached anywhere; callers add
        // getRootView to their own container.
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.fragment_market_stock_detail_handicap_line, null);
        title1 = rootView.findViewById(R.id.item1_title_id);
        title2 = rootView.findViewById(R.id.item2_title_id);
        title3 = rootView.findViewById(R.id.item3_title_id);
        value1 = rootView.findViewById(R.id.item1_value_id);
        value2 = rootView.findViewById(R.id.item2_value_id);
        value3 = rootView.findViewById(R.id.item3_value_id);
        // Tagging the root with this object lets code that holds only the view get back to its
        // controller.
        rootView.setTag(this);
    }

    @Override
    public TextView[] getValueViews() {
        return new TextView[]{value1,value2,value3};
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    public TextView[] getTitleViews() {
        return new TextView[]{title1,title2,title3};
    }
}
