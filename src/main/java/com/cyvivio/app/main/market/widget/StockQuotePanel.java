/*
 * Binds a stock detail panel made of two parts. Six title/value pairs (high, low, open, turnover,
 * volume, amount) are handled through InfoTextGrid. Price, change and change percent are handled
 * by a StockTextBinder. Both arrays list their views in the same order, so index i in setTitles
 * and setValues refers to the same item. As a ValueListener, the panel passes each received stock
 * to the binder's bindStatic; the six grid values are set only when callers use setValues.
 */
package com.cyvivio.app.main.market.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.util.StockTextBinder;
import com.cyvivio.app.main.market.util.ValueListener;

import dz.astock.shiji.R;

/**
 * 行情面板控制类，展示行情的详细信息(最高、最低、开盘、换手、量、额)
 */
public class StockQuotePanel extends InfoTextGrid implements ValueListener<BaseStock> {

    private TextView highTitle;
    private TextView lowTitle;
    private TextView openTitle;
    private TextView transferTitle;
    private TextView volumeTitle;
    private TextView amountTitle;

    private TextView highValue;
    private TextView lowValue;
    private TextView openValue;
    private TextView transferValue;
    private TextView volumeValue;
    private TextView amountValue;

    private StockTextBinder priceView;

    public StockQuotePanel(Context context, View view) {
        initViews(context, view);
    }

    @Override
    public TextView[] getValueViews() {
        // This order must stay matched with getTitleViews, or titles end up paired with the wrong
        // values.
        return  new TextView[]{highValue, lowValue, openValue, transferValue, volumeValue, amountValue};
    }

    private void initViews(Context context, View view) {
        highTitle = view.findViewById(R.id.high_title_id);
        lowTitle = view.findViewById(R.id.low_title_id);
        openTitle = view.findViewById(R.id.open_title_id);
        transferTitle = view.findViewById(R.id.transfer_title_id);
        volumeTitle = view.findViewById(R.id.volume_title_id);
        amountTitle = view.findViewById(R.id.amount_title_id);

        highValue = view.findViewById(R.id.high_id);
        lowValue = view.findViewById((R.id.low_id));
        openValue = view.findViewById(R.id.open_id);
        transferValue = view.findViewById(R.id.transfer_id);
        volumeValue = view.findViewById(R.id.volume_id);
        amountValue = view.findViewById(R.id.amount_id);

        // The three views given to the binder are not in the grid arrays, so setValues never
        // touches them.
        priceView = new StockTextBinder(context,
                view.findViewById(R.id.price_id),
                 view.findViewById(R.id.stock_change_id),
                view.findViewById(R.id.stock_change_pct_id));
    }

    @Override
    public TextView[] getTitleViews() {
        return new TextView[]{highTitle, lowTitle, openTitle, transferTitle,
                volumeTitle, amountTitle};
    }

    @Override
    public void onResult(BaseStock stock) {
        priceView.bindStatic(stock);
    }
}
