/*
 * Builds the text and colour of each cell in a hot-sector quote table row. Each call makes a fresh
 * cell style with the list-title theme colour and maps the cell position to a column code. It then
 * formats the matching HotStock field: the leading stock's name, net capital flow with unit
 * strings, or percent changes coloured by trend. It can also show short- and mid-term signal
 * symbols or rise/fall counts. Codes with no case keep the default colour and no text.
 */
package com.cyvivio.app.market.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import app.util.UiUtil;
import app.util2.RatioUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.entity.HotStock;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.widget.quote.QuoteDataProvider;
import com.cyvivio.app.widget.quote.QuoteRowAdapter;
import com.cyvivio.app.widget.quote.QuoteRowTableView;

import dz.astock.shiji.R;

import java.util.List;

public class HotIndustryAdapter extends QuoteRowAdapter<HotStock> {
    public HotIndustryAdapter(Context context, QuoteDataProvider<HotStock> dataProvider) {
        super(context, dataProvider);
    }

    @Override
    public QuoteRowTableView.QuoteCellStyle getCellStyle(HotStock data, int cellType) {
        QuoteRowTableView.QuoteCellStyle cell = new QuoteRowTableView.QuoteCellStyle();
        cell.color = UiUtil.getThemeAttrColor(context, R.attr.quote_list_item_title);
        // Computed up front from AvgRise and used only by the 201 column.
        final int zdColor = UiUtil.getTrendColorByIndex(context, data.AvgRise, R.attr.quote_list_item_title);
        final int decimals = data.getDec();
        // Decides whether the capital-flow amount is formatted as valid; see hasValidMarket.
        final boolean isValid = hasValidMarket(data);
        // Unit strings from resources, passed to the capital-flow formatter.
        final String[] units = context.getResources().getStringArray(R.array.number_unit);

        // Used by the default branches of 205 and 206. It reads the same theme attribute as value
        // 4, so any unknown signal looks exactly like value 4.
        final int triangleColor = ViewUtils.getThemeColor(
                context, R.attr.market_hot_short_mid_triangle);

        // The incoming column index is replaced by that column's code. The switch cases match those
        // codes, not the argument value.
        cellType = columnIndexAt(cellType);
        switch (cellType) {
            // Shows the first stock's name. A null or empty list, or an empty name, shows "--".
            case 12: // 12:板块/个股
                List<BaseStock> stocks = data.stocks;
                if (stocks == null || stocks.size() <= 0) {
                    cell.text = "--";
                    break;
                } else {
                    BaseStock baseStock = data.stocks.get(0);
                    String name = TextUtils.isEmpty(baseStock.name) ? "--" : baseStock.name;
                    cell.text = name;
                    break;
                }
            case 52: // 资金净流入
                // Always two decimals here, unlike the percent columns that use the stock's own
                // decimals.
                cell.text = RatioUtils.formatAmountCapped(data.CapticalFlow, 2, isValid, units);
                // Coloured by the sign of the flow itself, not by the average rise.
                cell.color = UiUtil.getTrendColorByIndex(
                        context, data.CapticalFlow, R.attr.quote_list_item_title);
                break;
            case 201: // 涨跌幅
                // Formatted with data.getDec() decimals and coloured with zdColor.
                cell.text = RatioUtils.formatPercentValue(data.AvgRise, decimals);
                cell.color = zdColor;
                break;
            case 205: {// 短期技术面
                String symbol;
                int color;
                // Maps 1 to ▼, 2 to ●, 3 to ■, and 4 or any other value to ▲, each with its own
                // theme colour.
                switch (data.Short) { // 短期
                    case 1:
                        symbol = "▼";
                        color = ViewUtils.getThemeColor(
                                context, R.attr.market_hot_short_mid_inverted_triangle);
                        break;
                    case 2:
                        symbol = "●";
                        color = ViewUtils.getThemeColor(
                                context, R.attr.market_hot_short_mid_circle);
                        break;
                    case 3:
                        symbol = "■";
                        color = ViewUtils.getThemeColor(
                                context, R.attr.market_hot_short_mid_just_square);
                        break;
                    case 4:
                        symbol = "▲";
                        color = ViewUtils.getThemeColor(
                                context, R.attr.market_hot_short_mid_triangle);
                        break;
                    default:
                        symbol = "▲";
                        color = triangleColor;
                        break;
                }
                cell.text = symbol;
                cell.color = color;
                break;
            }
            case 206: // 中期
                String symbol;
                int color;
                // Same symbol and colour mapping as the short-term column, applied to the mid-term
                // value.
                switch (data.Mid) { // 中期
                    case 1:
                        symbol = "▼";
                        color = ViewUtils.getThemeColor(
                                context, R.attr.market_hot_short_mid_inverted_triangle);
                        break;
                    case 2:
                        symbol = "●";
                        color = ViewUtils.getThemeColor(
                                context, R.attr.market_hot_short_mid_circle);
                        break;
                    case 3:
                        symbol = "■";
                        color = ViewUtils.getThemeColor(
                                context, R.attr.market_hot_short_mid_just_square);
                        break;
                    case 4:
                        symbol = "▲";
                        color = ViewUtils.getThemeColor(
                                context, R.attr.market_hot_short_mid_triangle);
                        break;
                    default:
                        symbol = "▲";
                        color = triangleColor;
                        break;
                }
                cell.text = symbol;
                cell.color = color;
                break;
            case 209: // 周涨幅
                // Weekly, monthly, annual and StockRise columns all share one pattern: the percent
                // uses the stock's decimals, and the colour follows that field's own trend.
                cell.text = RatioUtils.formatPercentValue(data.WeekRise, decimals);
                cell.color = UiUtil.getTrendColorByIndex(
                        context, data.WeekRise, R.attr.quote_list_item_title);
                break;
            case 210: // 月涨幅
                cell.text = RatioUtils.formatPercentValue(data.MonthRise, decimals);
                cell.color = UiUtil.getTrendColorByIndex(
                        context, data.MonthRise, R.attr.quote_list_item_title);
                break;
            case 211: // 年涨幅
                cell.text = RatioUtils.formatPercentValue(data.AnnualRise, decimals);
                cell.color = UiUtil.getTrendColorByIndex(
                        context, data.AnnualRise, R.attr.quote_list_item_title);
                break;
            case 212:
                cell.text = RatioUtils.formatPercentValue(data.StockRise, decimals);
                cell.color = UiUtil.getTrendColorByIndex(
                        context, data.StockRise, R.attr.quote_list_item_title);
                break;
            case 207: // 涨/跌股
                // Text is "rises/falls", such as "12/5". The first fixed colour is used when rises
                // outnumber falls, the second when falls outnumber rises, and the theme colour on
                // a tie.
                cell.text = data.RiseCounts + "/" + data.FallCounts;
                if (data.RiseCounts > data.FallCounts) {
                    cell.color = Color.parseColor("#F74141");
                } else if (data.RiseCounts < data.FallCounts) {
                    cell.color = Color.parseColor("#28C828");
                } else {
                    cell.color = ViewUtils.getThemeColor(
                            context, R.attr.market_hot_plate_rise_fall);
                }
            default:
                break;
        }
        return cell;
    }

    /**
     * True only when the stock list is non-empty and the first stock's marketId passes
     * MarketUtils.isValidMarket.
     */
    private boolean hasValidMarket(HotStock data) {
        List<BaseStock> stocks = data.stocks;
        return stocks != null && stocks.size() > 0 && MarketUtils.isValidMarket(data.stocks.get(0).marketId);
    }
}
