/*
 * Renders rows of OptionalBean quotes in a QuoteRowTableView. getCellStyle maps each column id to
 * formatted text and a colour. drawCell paints a rounded, trend-coloured background behind the
 * change-percent column, whose text is white. shouldBind reports the item's copy-push flag (true
 * for a null item), and onRowDone clears that flag once a row is finished.
 */
package com.cyvivio.app.module.optional.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.util.UiUtil;
import app.util2.RatioUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.main.market.quotation.MarketCache;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.optional.entity.OptionalBean;
import com.cyvivio.app.widget.quote.QuoteDataProvider;
import com.cyvivio.app.widget.quote.QuoteRowAdapter;
import com.cyvivio.app.widget.quote.QuoteRowTableView;

import dz.astock.shiji.R;

public class OptionalQuoteAdapter extends QuoteRowAdapter<OptionalBean> {

    public OptionalQuoteAdapter(Context context, QuoteDataProvider<OptionalBean> dataProvider) {
        super(context, dataProvider);
    }

    @Override
    protected boolean shouldBind(OptionalBean info) {
        if (info != null) {
            return info.isCopyPush();
        }
        return true;
    }

    @Override
    public void drawCell(Canvas canvas, int row, int x, int y, int col, Paint paint, OptionalBean item) {
        // Only column id 2, change percent, gets a background; every other column draws nothing
        // here.
        if (columnIndexAt(col) == 2 && item != null) {
            int trendColor = UiUtil.getTrendColorByIndex(context, item.getChange(context), R.attr.even_bg_color);
            // All insets are multiples of 2dp: on a 3x screen the unit is 6px, giving insets of 18
            // left, 30 top, 18 right and 36 bottom, with a 6px corner radius.
            float resolution = ViewUtils.dpToPx(context, 2.0f);
            paint.setColor(trendColor);
            float leftPadding = 3f * resolution;
            float topPadding = 5f * resolution;
            float rightPadding = 3f * resolution;
            float bottomPadding = 6f * resolution;
            canvas.drawRoundRect(x + leftPadding, y + topPadding, x + getRowWidth() - rightPadding,
                    y + getRowHeight() - bottomPadding, resolution, resolution, paint);
        }
    }

    @Override
    public QuoteRowTableView.QuoteCellStyle getCellStyle(OptionalBean item, int col) {
        // getDec is used for price, percent and amount values; getOtherDec is used for change, PE
        // and volume ratio.
        int decimalPlaces = item.getDec();
        int optionalDecimals = item.getOtherDec();
        int trendColor = UiUtil.getTrendColorByIndex(context, item.getChange(context), R.attr.quote_list_item_title);
        boolean isCN = MarketUtils.isChineseMarket(item.marketId);
        // The number_unit strings and the Chinese-market flag are passed to the amount formatters.
        String[] units = context.getResources().getStringArray(R.array.number_unit);
        int defaultColor = UiUtil.getThemeAttrColor(context, R.attr.quote_list_item_title);
        // As an Android colour int, -1 is opaque white, chosen so the change-percent text stands
        // out on the background painted in drawCell.
        int bgColor = -1;
        QuoteRowTableView.QuoteCellStyle cell = new QuoteRowTableView.QuoteCellStyle();
        cell.color = defaultColor;
        // A column id with no case below, such as 0, gets a style with the default colour and no
        // text.
        int columnId = columnIndexAt(col);
        switch (columnId) {
            case 1: // PRICE
                cell.color = trendColor;
                cell.text = RatioUtils.formatDefault(item.getPrice(), decimalPlaces);
                break;
            case 2: // CHANGE_PCT
                cell.color = bgColor;
                cell.text = RatioUtils.formatPercentValue(item.getChangePct(context), decimalPlaces);
                break;
            case 3: // CHANGE
                cell.color = trendColor;
                cell.text = RatioUtils.formatSignedOrDash(item.getChange(context), optionalDecimals);
                break;
            case 4: // AMOUNT
                cell.text = RatioUtils.formatAmountCapped(item.getDealAmount(), decimalPlaces, isCN, units);
                break;
            case 5: { // VOLUME
                // Volume is divided by the market's volume unit before formatting, e.g. 120000
                // shares with a unit of 100 is formatted as 1200.
                long unit = MarketCache.getVolumeUnit(context, item.marketId);
                cell.text = RatioUtils.formatAmountUnits(RatioUtils.divideByLong(item.getDealVolume(), unit), decimalPlaces, isCN, units);
                break;
            }
            case 6: // RATE
                cell.text = RatioUtils.formatPercent(item.getHSRate(), decimalPlaces);
                break;
            case 7: // PE
                cell.text = RatioUtils.formatDefault(item.getPe(), optionalDecimals);
                break;
            case 8: // AMPLITUDE
                cell.text = RatioUtils.formatPercentValue(item.getAmplitudeRate(), decimalPlaces);
                break;
            case 9: // MV
                cell.text = RatioUtils.formatAmountCapped(item.getMv(), decimalPlaces, isCN, units);
                break;
            case 10: // VOLUME_RATIO
                cell.text = RatioUtils.formatDefault(item.getVolumeRate(), optionalDecimals);
                break;
            case 11: // BUY_SELL
                cell.text = RatioUtils.formatPercentDigits(item.getWb(), decimalPlaces);
                break;
        }
        return cell;
    }

    @Override
    protected void onRowDone(OptionalBean item) {
        // Clearing after the row is drawn makes shouldBind return false for this item until new
        // push data arrives.
        if (item != null) item.clearCopyPushState();
    }

    @Override
    public boolean hasStableIds() {
        // Reports stable ids, so the table can reuse rows by id.
        return true;
    }
}
