/*
 * Lists stocks chosen by a strategy, with columns defined by a StrategyPresenter obtained from a
 * host that implements StrategyPresenterOwner. loadData asks the presenter for the first page or a
 * later page, sending a sort code derived from queryField's direction and the key for queryField's
 * column id. Column titles map to presenter ids through findIdByName. The right adapter fills its
 * first two positions from standard quote columns and formats every other column from the
 * FpsSymbol's value map, using the presenter's unit for that column. Column widths come from the
 * screen width less 36 dp.
 */
package com.cyvivio.app.main.market.feature.living;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.cyvivio.app.base.list.AbsListStockQuoteFragment;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.feature.entity.FpsSymbol;
import com.cyvivio.app.main.market.feature.entity.FpsType;
import com.cyvivio.app.main.market.feature.abnormal.StrategyPresenter;
import com.cyvivio.app.main.market.feature.abnormal.StrategyPresenterOwner;
import com.cyvivio.app.main.market.quotation.SymbolMark;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import app.util2.NumberUtils;
import app.util2.RatioUtils;
import app.util2.ViewUtils;
import com.cyvivio.app.widget.quote.QuoteRowTableView;
import com.cyvivio.app.widget.quote.SymbolNameAdapter;
import com.cyvivio.app.widget.quote.SymbolQuoteAdapter;
import com.cyvivio.app.widget.quote.SingleColumnAdapter;
import com.cyvivio.app.widget.quote.MultiColumnAdapter;

import java.util.List;

import dz.astock.shiji.R;

public class FinancePickingStockFragment extends AbsListStockQuoteFragment<Symbol> {
    /**
     * Stays null when the host is not a StrategyPresenterOwner; title lookups and value formatting
     * then fall back to -1 or "--".
     */
    private StrategyPresenter fpsDataProvider;

    @Override
    protected int getPageSize() {
        return super.getPageSize();
    }

    @Override
    protected int getBackgroundColor() {
        return ViewUtils.getThemeColor(getContext(), R.attr.finance_picking_stock_list_title_bg);
    }

    @Override
    public int getItemWidth() {
        // Each column takes 38% of the reduced width. For example, a 1080 px screen at 3x density
        // gives 1080 − 108 = 972 px, and 369 px per item.
        return (int) (getScreenWidth()* 0.38f);
    }

    @Override
    protected int getTitleBgColor() {
        return ViewUtils.getThemeColor(getContext(), R.attr.finance_picking_stock_list_title_bg);
    }

    @Override
    protected int getScreenWidth() {
        return super.getScreenWidth() -  ViewUtils.dpToPx(getContext(), 36);
    }

    @Override
    public int getHeaderHeight() {
        return ViewUtils.dpToPx(getContext(), 45);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        // The no-stocks string is passed for both message arguments.
        updateLoadingStatus(-1, R.string.finance_picking_stock_no_stocks, R.string.finance_picking_stock_no_stocks);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof StrategyPresenterOwner){
            fpsDataProvider = ((StrategyPresenterOwner)context).getStrategyPresenter();
        }
    }

    @Override
    public void onSymbols(List<Symbol> symbols) {

    }

    @Override
    protected List<String> getDefaultTitles() {
        return null;
    }

    @Override
    protected int getTitleWidth(String text, int position) {
        // A title gives -1 when there is no presenter or the title has no id; otherwise it gives
        // the id parsed as a number.
        String id = fpsDataProvider != null ? fpsDataProvider.findIdByName(text) : null;
        return TextUtils.isEmpty(id) ? -1 : NumberUtils.parseInt(id);
    }

    @Override
    protected List<SymbolMark> removeDuplicates(List<Symbol> data) {
        return null;
    }

    @Override
    protected boolean isSortable() {
        return false;
    }

    @Override
    protected int createSortClickListener() {
        return 0;
    }

    @Override
    protected int getSortColumn(String text, int position) {
        String id = fpsDataProvider != null ? fpsDataProvider.findIdByName(text) : null;
        return TextUtils.isEmpty(id) ? -1 : NumberUtils.parseInt(id);
    }

    @Override
    protected void loadData(int start, int size) {
        int queryType = queryField.getDesc();
        // Direction 1 maps to sort code 1, direction 0 to 2, and any other value to 0.
        int sortType = queryType == 1 ? 1 : (queryType == 0 ? 2 : 0);
        if (start != 0) {
            // Later pages send a 1-based page number: with 40 rows and a page size of 20, the
            // offset is 40 / 20 + 1 = 3.
            int offset = getDataCount() / getPageSize() + 1;
            fpsDataProvider.fetchStocks(offset, size, sortType, fpsDataProvider.findKeyById(queryField.getSortType()));
        } else {
            // The first page uses fetchStocksByType, which takes the size, sort code and key but
            // no offset.
            fpsDataProvider.fetchStocksByType(size, sortType, fpsDataProvider.findKeyById(queryField.getSortType()));
        }
    }

    @Override
    protected void prepareRequest() {

    }

    @Override
    protected SingleColumnAdapter<Symbol> createLeftAdapter() {
        return new SymbolNameAdapter(getContext(), this);
    }

    @Override
    protected MultiColumnAdapter<Symbol> createRightAdapter() {
        return new SymbolQuoteAdapter(getContext(), this) {
            @Override
            public QuoteRowTableView.QuoteCellStyle getCellStyle(Symbol symbol, int position) {
                QuoteRowTableView.QuoteCellStyle cellStyle = super.getCellStyle(symbol, position);
                // Only positions with no standard column (columnIndexAt returns -1) on an
                // FpsSymbol get strategy values; all other cells keep the base adapter's text.
                if (columnIndexAt(position) == -1 && symbol instanceof FpsSymbol) {
                    cellStyle.text = formatFpsValue((FpsSymbol) symbol, position);
                }
                return cellStyle;
            }

            private String formatFpsValue(FpsSymbol symbol, int position) {
                String text = getTitle(position);
                String value = "--";
                // "--" is returned when the presenter, the symbol's map, the title's key or its
                // type is missing.
                if (fpsDataProvider != null && symbol.map != null) {
                    String key = fpsDataProvider.findKeyByName(text);
                    FpsType type = fpsDataProvider.getFpsType(key);
                    return TextUtils.isEmpty(key) || type == null ? value :
                            formatValueByUnit(symbol.map.get(key), type);
                }
                return value;
            }

            private String formatValueByUnit(String source, FpsType type) {
                double value = NumberUtils.parseDouble(source);
                String unit = type.unit;
                // An empty unit or "-99" means no unit. The value is then compacted with
                // NumberUtils, using five digits below 1 and two otherwise, so 0.5 uses five.
                if (!TextUtils.isEmpty(unit) && !TextUtils.equals("-99", unit)) {
                    // "%" gives two decimals plus the sign; "倍" and "日" give zero decimals with
                    // the unit appended; any other unit gives two decimals without it.
                    if (TextUtils.equals("%", unit)) {
                        return RatioUtils.formatDefault(value, 2) + "%";
                    } else {
                        return TextUtils.equals("倍", unit) || TextUtils.equals("日", unit)
                                ? RatioUtils.formatDefault(value, 0) + unit
                                : RatioUtils.formatDefault(value, 2);
                    }
                } else {
                    int digits = value < 1 ? 5 : 2;
                    return NumberUtils.formatCompactPlain(value, digits, true);
                }
            }

            @Override
            protected int columnIndexAt(int columnStartIndex) {
                // Positions 0 and 1 map to standard columns 1 and 2; every other position returns
                // -1 and shows a strategy value.
                switch (columnStartIndex) {
                    case 0:
                        return 1;
                    case 1:
                        return 2;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        return -1;
                    default:
                        return -1;
                }
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position is passed to the detail screen together with the source tag
        // "FinancePickingStock".
        StockDetailActivity.startFromAdapterPosition(getContext(), parent, position, "FinancePickingStock");
    }
}
