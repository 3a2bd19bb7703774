/*
 * Writes a stock's price, change and change percent into up to three TextViews. All three are
 * colored by the trend color derived from the change. The live binding falls back to bid, ask or
 * last close when there is no live price. The static binding shows the raw values. A null view is
 * skipped, so callers may bind any subset.
 */
package com.cyvivio.app.main.market.util;

import android.content.Context;
import android.widget.TextView;

import app.util.UiUtil;
import app.util2.RatioUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.entity.BaseStock;

public class StockTextBinder {

    private final Context context;

    private final TextView priceView;
    private final TextView changeView;

    private final TextView changePctView;

    public StockTextBinder(Context context, TextView priceView, TextView changeView, TextView changePctView) {
        this.context = context;
        this.priceView = priceView;
        this.changeView = changeView;
        this.changePctView = changePctView;
    }

    /**
     * fallbackSide 1 tries bid, then ask, then last close; any other value goes straight to last
     * close.
     */
    public void applyStock(BaseStock stock, boolean showClosePriceIfNoLive, int fallbackSide) {
        final double lastPrice = stock.price;
        final double pushChange = stock.getChange();
        final double changePctValue = stock.getChangePct();
        // One color, computed from the change, is used for all three views, even when the price
        // shown is a fallback.
        final int trendColor = UiUtil.getTrendColor(context, pushChange);

        // A dec of 0 is treated as 3 decimal places for both price and change.
        int dec = stock.dec == 0 ? 3 : stock.dec;

        double priceToShow = lastPrice;
        double changeValueToShow = pushChange;
        double changePctValueToShow = changePctValue;

        boolean priceNaN = Double.isNaN(lastPrice);
        // Fallback applies only when requested and the live price is NaN. For example, with
        // buyPrice0 NaN and sellPrice0 10.5, side 1 shows 10.5.
        if (showClosePriceIfNoLive && priceNaN) {
            if (fallbackSide == 1) {
                if (!Double.isNaN(stock.buyPrice0)) {
                    priceToShow = stock.buyPrice0;
                } else if (!Double.isNaN(stock.sellPrice0)) {
                    priceToShow = stock.sellPrice0;
                } else {
                    priceToShow = stock.lastClose;
                }
            } else {
                priceToShow = stock.lastClose;
            }
        }

        // 价格为空时涨跌幅显示 --
        if (stock.isPriceNaN()) {
            // Decided by stock.isPriceNaN(), separately from which fallback price was chosen
            // above.
            changeValueToShow = Double.NaN;
            changePctValueToShow = Double.NaN;
        }

        if (priceView != null) {
            // The text size is reset to a fixed value on every bind before auto-scaling is posted.
            priceView.setTextSize(24);
            priceView.setText(RatioUtils.formatDefault(priceToShow, dec));
            priceView.setTextColor(trendColor);
            ViewUtils.postAutoScaleText(priceView);
        }

        if (changeView != null) {
            changeView.setTextSize(12);
            // A NaN change shows "--" directly. The percent value, NaN or not, goes to
            // formatSignedAmount with 2 decimals.
            changeView.setText(Double.isNaN(changeValueToShow) ? "--" : RatioUtils.formatSignedOrDash(changeValueToShow, dec));
            changeView.setTextColor(trendColor);
            ViewUtils.postAutoScaleText(changeView);
        }

        if (changePctView != null) {
            changePctView.setTextSize(12);
            changePctView.setText(RatioUtils.formatSignedAmount(changePctValueToShow, 2));
            changePctView.setTextColor(trendColor);
            ViewUtils.postAutoScaleText(changePctView);
        }
    }

    public void bindLive(BaseStock stock) {
        applyStock(stock, true, 1);
    }

    public void bindStatic(BaseStock stock) {
        applyStock(stock, false, 0);
    }
}
