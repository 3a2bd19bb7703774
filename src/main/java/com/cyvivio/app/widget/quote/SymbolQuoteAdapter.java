/*
 * Formats one table cell for a Symbol. getCellStyle maps the display position to the provider's
 * column index and chooses the text and color for that column. During a partial refresh only
 * symbols that are null or flagged by isCopyPush are rebound. onRowDone clears that flag after
 * each refreshed row, whether or not the row was bound. Price-related cells take the trend color
 * of the change, and the others use the theme's title color.
 */
package com.cyvivio.app.widget.quote;

import android.content.Context;

import app.util.UiUtil;
import app.util2.DateTimeUtils;
import app.util2.RatioUtils;

import com.cyvivio.app.main.market.quotation.MarketCache;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.SymbolWarrant;

import dz.astock.shiji.R;

/**
 * 以{@link Symbol}为数据源的报价表行适配器。
 */
public class SymbolQuoteAdapter extends QuoteRowAdapter<Symbol> {

    public SymbolQuoteAdapter(Context context, QuoteDataProvider<Symbol> provider) {
        super(context, provider);
    }

    @Override
    protected boolean shouldBind(Symbol object) {
        // Rows whose symbol carries no copy-push flag are skipped by refreshVisibleRows.
        return object == null || object.isCopyPush();
    }

    @Override
    public QuoteRowTableView.QuoteCellStyle getCellStyle(Symbol s, int columnNo) {
        Context c = this.context;
        // dec is used for most figures; otherDec is used for the change amount, P/E and volumeRate
        // columns.
        int dec = s.getDec();
        int otherDec = s.getOtherDec();
        // The trend color is computed once and used by the price, percent change, change amount
        // and open columns.
        int color = UiUtil.getTrendColor(c, s.getChange(c));
        QuoteRowTableView.QuoteCellStyle result = new QuoteRowTableView.QuoteCellStyle();
        result.color = UiUtil.getThemeAttrColor(c, R.attr.quote_list_item_title);
        String cn;  // cell content
        // Unit suffixes for large numbers, passed to the amount formatters.
        String[] units = c.getResources().getStringArray(R.array.number_unit);
        // Warrant data is read only in columns 19 to 32 and 55.
        SymbolWarrant w = s.getSymbolWarrant();
        // Switches on the provider's index for the title at this position, not on the position
        // itself; with no provider it is -1 and the cell shows --.
        switch (columnIndexAt(columnNo)) {
            case 1:  // 股价（最新）
                result.color = color;
                cn = RatioUtils.formatDefault(s.price, dec);
                break;
            case 2:  // 涨幅（%）
                cn = RatioUtils.formatSignedAmount(s.getChangePct(c), dec);
                result.color = color;
                break;
            case 3:  // 涨跌额
                cn = RatioUtils.formatSignedOrDash(s.getChange(c), otherDec);
                result.color = color;
                break;
            case 4:  // 成交额
                cn = RatioUtils.formatAmountCapped(s.amount, dec, false, units);
                break;
            case 5:  // 成交量
            {
                // Volume is divided by the market's volume unit before it is formatted.
                long volumeUnit = MarketCache.getVolumeUnit(c, s.market);
                cn = RatioUtils.formatAmountUnits(RatioUtils.divideByLong(s.volume, volumeUnit), dec, false, units);
                break;
            }
            case 6:  // 换手率
                cn = RatioUtils.formatPercent(s.tradeRate, dec);
                break;
            case 7:  // 市盈率
                cn = RatioUtils.formatDefault(RatioUtils.divideNonNegative(s.price, s.getFinance().perIncome), otherDec);
                break;
            case 8:
                cn = RatioUtils.formatGrowth(s.high, s.low, s.lastClose, dec);
                break;
            case 9:  // 总市值
                cn = RatioUtils.formatAmountCapped(RatioUtils.scale(s.price, s.getFinance().allCapital), dec, false, units);
                break;
            case 10:
                cn = RatioUtils.formatDefault(s.volumeRate, otherDec);
                break;
            case 11:  // 买卖五档总量
                cn = RatioUtils.formatRatioPercent(s.getFiveBuyVolume(), s.getFiveSellVolume(), dec);
                break;
            case 13:
                // Up and down counts are printed as plain integers.
                cn = String.valueOf(s.getUpDownNum().up);
                break;
            case 14:
                cn = String.valueOf(s.getUpDownNum().down);
                break;
            case 16:
            // Columns 16 and 42 share the same hold formatting.
            case 42:  // 持仓量
                cn = RatioUtils.formatAmountUnits(s.hold, dec, false, units);
                break;
            case 17:
                cn = RatioUtils.formatRatioOf(s.currVolume, s.hold, dec);
                break;
            case 19:  // 权证到期日
                // Parses the expiry date with the compact date format and prints it again as
                // yyyy-MM-dd.
                cn = DateTimeUtils.formatMillis(DateTimeUtils.parseWithFormat(DateTimeUtils.compactDateFormat, w.expireDate).getTime(), "yyyy-MM-dd");
                break;
            case 20:  // 行权价
                cn = RatioUtils.formatDefault(w.strikePrice, dec);
                break;
            case 21:  // 街货比
                // NaN means there is no value and shows --; otherwise the value gets two decimals
                // and a percent sign.
                if (!Double.isNaN(w.streetRatio)) {
                    cn = RatioUtils.formatDefault(w.streetRatio, 2) + "%";
                } else {
                    cn = "--";
                }
                break;
            case 22:  // 街货量
                cn = RatioUtils.formatAmountUnits(w.streetVolume, dec, true, null);
                break;
            case 23:  // 溢价
                cn = RatioUtils.formatDefault(w.premium, 2) + "%";
                break;
            case 24:
                cn = RatioUtils.formatDefault(w.inAndOutAmount, dec);
                break;
            case 26:  // 弹性
                // Bull/bear certificates have no elasticity figure and show --.
                cn = w.isBullBear()
                        ? "--"
                        : RatioUtils.formatDefault(w.stretchBand, 2);
                break;
            case 27:  // 有效杠杆
                cn = RatioUtils.formatDefault(w.effectiveLever, 2);
                break;
            case 28:  // 回收价
                // For warrants that are not bull/bear, NaN is formatted instead of a call price.
                cn = RatioUtils.formatDefault(w.isBullBear() ? w.callPrice : Double.NaN, dec);
                break;
            case 29:  // 收回价(牛熊证)
                if (w.isBullBear()) {
                    // A value not yet calculated is multiplied by 100 before formatting, e.g. 0.05
                    // becomes 5.
                    if (!w.isRecyclingPriceCalculated()) {
                        cn = RatioUtils.formatDefault(w.recyclingPrice * 100, dec);
                    } else {
                        cn = RatioUtils.formatDefault(w.recyclingPrice, dec);
                    }
                    // The percent sign is added only when the formatter returned a value rather
                    // than --.
                    if (!"--".equals(cn)) {
                        cn = cn + "%";
                    }
                } else {
                    cn = "--";
                }
                break;
            case 30:  // 杠杆比率
                if (!Double.isNaN(w.leverageRatio)) {
                    // Values at or above 8388607 are set to 0 in the warrant object itself, so the
                    // change remains after this call.
                    if (w.leverageRatio >= 8388607.0) {
                        w.leverageRatio = 0d;
                    }
                    cn = RatioUtils.formatDefault(w.leverageRatio, 2);
                } else {
                    cn = "--";
                }
                break;
            case 31:
                // Falls back to subscriptionRate when splitOffRatio is NaN.
                if (!Double.isNaN(w.splitOffRatio)) {
                    cn = RatioUtils.formatDefault(w.splitOffRatio, 2);
                } else {
                    cn = RatioUtils.formatDefault(w.subscriptionRate, 2);
                }
                break;
            case 32:
                cn = RatioUtils.formatDefault(w.delta, dec);
                break;
            case 38:  // 开盘
                cn = RatioUtils.formatDefault(s.open, dec);
                result.color = color;
                break;
            case 39:  // 昨收
                cn = RatioUtils.formatDefault(s.lastClose, dec);
                break;
            case 40:  // 52周高
                cn = RatioUtils.formatDefault(s.getFinance().week52High, dec);
                break;
            case 41:  // 52周低
                cn = RatioUtils.formatDefault(s.getFinance().week52Low, dec);
                break;
            case 43:  // 当前持仓
                cn = RatioUtils.formatAmountUnits(s.curHold, dec, false, units);
                break;
            case 44:  // 昨结
                cn = RatioUtils.formatDefault(s.lastSettle, dec);
                break;
            case 45:  // 结算
                cn = RatioUtils.formatDefault(s.settle, dec);
                break;
            case 46:  // 卖量
                cn = RatioUtils.formatAmountUnits(s.sellVolume, dec, false, units);
                break;
            case 47:  // 买量
                cn = RatioUtils.formatAmountUnits(s.getBuyVolume(), dec, false, units);
                break;
            case 48:  // 买入（买入价）
            {
                // The bid and ask colors come from each price's own change, not from the last
                // price's change.
                int highlightColor = UiUtil.getTrendColor(c, s.getChange(c, s.buyPrice0));
                cn = RatioUtils.formatDefault(s.buyPrice0, dec);
                result.color = highlightColor;
                break;
            }
            case 49:  // 卖出（卖出价）
            {
                int highlightColor = UiUtil.getTrendColor(c, s.getChange(c, s.sellPrice0));
                cn = RatioUtils.formatDefault(s.sellPrice0, dec);
                result.color = highlightColor;
                break;
            }
            case 55:
                cn = RatioUtils.formatDefault(w.andsome, dec);
                break;
            // Columns with no case, including 12, 15, 18, 25, 33 to 37 and 50 to 54, show --.
            default:
                cn = "--";
                break;
        }
        result.text = cn;
        return result;
    }

    @Override
    protected void onRowDone(Symbol object) {
        // Clears the copy-push flag so the same symbol is skipped on the next partial refresh
        // unless it is flagged again.
        if (object != null) {
            object.clearCopyPushState();
        }
    }

    @Override
    public int getTextSize() {
        return 18;
    }
}
