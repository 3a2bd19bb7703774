/*
 * Formats one warrant row of a quote table: getCellStyle maps the title of a column to an index
 * through columnIndexOf and turns the matching Warrant field into the cell's text and color. The
 * fragment feeds in an underlying price through updateUnderlyingPrice, and two columns recompute
 * the item from that price before reading inout or recyclingDiff. shouldBind and onRowDone bracket
 * each bind: the first checks the item's copy-push flag and the second clears it.
 */
package com.cyvivio.app.warrant.quote;

import android.content.Context;

import app.util2.DateTimeUtils;
import app.util2.RatioUtils;
import app.util.UiUtil;

import com.cyvivio.app.main.market.quotation.MarketCache;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.entity.Warrant;
import com.cyvivio.app.widget.quote.QuoteDataProvider;
import com.cyvivio.app.widget.quote.QuoteRowAdapter;
import com.cyvivio.app.widget.quote.QuoteRowTableView;

import dz.astock.shiji.R;

public class WarrantRowAdapter extends QuoteRowAdapter<Warrant> {
    /**
     * Latest underlying price, NaN until one arrives; while it is NaN, the columns that depend on
     * it show whatever the item already holds, without recalculating.
     */
    private double underlyingPrice = Double.NaN;

    public WarrantRowAdapter(Context context, QuoteDataProvider<Warrant> dataProvider) {
        super(context, dataProvider);
    }

    @Override
    protected boolean shouldBind(Warrant item) {
        if(item != null) {
            return item.isCopyPush();
        }
        return true;
    }

    @Override
    public QuoteRowTableView.QuoteCellStyle getCellStyle(Warrant t, int column) {
        // The field is chosen by the column's title resolved through columnIndexOf, not by the raw
        // column position.
        String headerName = getTitle(column);

        int marketId = t.marketId;
        int digits = MarketUtils.getDecimalDigits(marketId);
        double change = t.change;

        // This color follows the sign of the day's change, with the theme attribute as fallback;
        // only the price and change columns use it.
        final int color = UiUtil.getTrendColorByIndex(context, change, R.attr.quote_list_item_title);

        QuoteRowTableView.QuoteCellStyle style = new QuoteRowTableView.QuoteCellStyle();
        // Default color for every cell; an index not matched below keeps this color and never
        // assigns text.
        style.color = UiUtil.getThemeAttrColor(context, R.attr.quote_list_item_title);

        switch (columnIndexOf(headerName)) {
            case 1:
                style.color = color;
                style.text = RatioUtils.formatDefault(t.price, digits);
                break;
            case 2:
                style.color = color;
                style.text = RatioUtils.formatSignedAmount(t.changePct, digits);
                break;
            case 3:
                style.color = color;
                style.text = RatioUtils.formatSignedOrDash(t.change, digits);
                break;
            case 5:
                // The volume is first divided by the market's volume unit from MarketCache, then
                // formatted with the market's decimal digits.
                long unit = MarketCache.getVolumeUnit(context, t.marketId);
                style.text = RatioUtils.formatAmountUnits(RatioUtils.divideByLong(t.volume, unit), digits, true, null);
                break;
            case 4:
                style.text = RatioUtils.formatAmountCapped(t.amount, digits, true, null);
                break;
            case 19:
                // endDate is parsed with the compact date format, and its millisecond value is
                // then printed again as year-month-day.
                style.text = DateTimeUtils.formatMillis(DateTimeUtils.parseWithFormat(DateTimeUtils.compactDateFormat, t.endDate).getTime(), "yyyy-MM-dd");
                break;
            case 20:
                style.text = RatioUtils.formatDefault(t.strikePrice, digits);
                break;
            case 30:
                if (!Double.isNaN(t.leverageRatio)) {
                    // Values at or above this bound are written back to the item as 0, so the
                    // clamp stays in the Warrant and later binds also see 0.
                    if (t.leverageRatio >= 8388607f) {
                        t.leverageRatio = 0;
                    }
                    style.text = RatioUtils.formatDefault(t.leverageRatio, 2);
                } else {
                    style.text = "--";
                }
                break;
            case 24:
                if (!Double.isNaN(underlyingPrice)) {
                    // calculate updates the item from the underlying price before inout is read;
                    // with no price yet, the inout already stored is shown.
                    t.calculate(underlyingPrice);
                }
                style.text = RatioUtils.formatDefault(t.inout, digits);
                break;
            case 28:
                // Only bull/bear items have a recycling value here; all other items pass NaN to
                // the formatter.
                style.text = RatioUtils.formatDefault(t.isBullBear() ? t.recycling : Double.NaN, digits);
                break;
            case 29:
                if (t.isBullBear()) {
                    if (!Double.isNaN(underlyingPrice)) {
                        t.calculate(underlyingPrice);
                    }
                    style.text = RatioUtils.formatDefault(t.recyclingDiff, 2);
                    // The percent sign is added only when the formatter returned something other
                    // than the dash placeholder, so a missing value reads as -- rather than --%.
                    if (!"--".equals(style.text)) {
                        style.text += "%";
                    }
                } else {
                    style.text = "--";
                }
                break;
            case 27:
                style.text = RatioUtils.formatDefault(t.levertrue, 2);
                break;
            case 26:
                if (t.isBullBear()) {
                    style.text = "--";
                } else {
                    style.text = RatioUtils.formatDefault(t.amplitudeExplicate, 2);
                }
                break;
            case 23:
                // Unlike the neighbouring percent columns, there is no NaN check here, so the
                // percent sign is appended to whatever the formatter returns.
                style.text = RatioUtils.formatDefault(t.premium, 2) + "%";
                break;
            case 31:
                style.text = RatioUtils.formatDefault(t.subscriptionRate, 2);
                break;
            case 32:
                style.text = RatioUtils.formatDefault(t.delta, digits);
                break;
            case 22:
                style.text = RatioUtils.formatAmountUnits(t.warrantInMarket, digits, true, null);
                break;
            case 21:
                if (Double.isNaN(t.warrantInMarketPer)) {
                    style.text = "--";
                } else {
                    style.text = RatioUtils.formatDefault(t.warrantInMarketPer, 2) + "%";
                }
                break;
            case 48:
                if (Double.isNaN(t.buyPrice)) {
                    style.text = "--";
                } else {
                    // Bid and ask cells are colored by their distance from lastClose, not by the
                    // day's change; for example, a buy price of 1.05 against a last close of 1.00
                    // passes +0.05 to getTrendColor.
                    double buyChange = RatioUtils.subtract(t.buyPrice, t.lastClose);
                    style.color = UiUtil.getTrendColor(context, buyChange);
                    style.text = RatioUtils.formatDefault(t.buyPrice, digits);
                }
                break;
            case 49:
                if (Double.isNaN(t.sellPrice)) {
                    style.text = "--";
                } else {
                    double numPreSell = RatioUtils.subtract(t.sellPrice, t.lastClose);
                    style.color = UiUtil.getTrendColor(context, numPreSell);
                    style.text = RatioUtils.formatDefault(t.sellPrice, digits);
                }
                break;
            case 55:
                style.text = RatioUtils.formatDefault(t.andSome, digits);
                break;
        }

        return style;
    }

    /**
     * Returns true only when the stored price changes, so the caller redraws only then. Because
     * NaN never equals itself, the first call and any NaN argument always count as a change.
     */
    public boolean updateUnderlyingPrice(double underlyingPrice) {
        if (underlyingPrice == this.underlyingPrice) {
            return false;
        }
        this.underlyingPrice = underlyingPrice;
        return true;
    }

    /**
     * Runs after a row is bound; clearing the copy-push state here means shouldBind rejects the
     * item until a new push is copied in.
     */
    @Override
    protected void onRowDone(Warrant item) {
        if(item != null) {
            item.clearCopyPushState();
        }
    }

    @Override
    public int getTextSize() {
        return 18;
    }
}
