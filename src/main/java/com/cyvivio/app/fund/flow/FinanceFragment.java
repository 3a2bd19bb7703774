/*
 * Shows a stock's main financial figures as a scrollable table with five tabs and two pickers, one
 * for the year and one for the report type. Each tab has its own PeriodData, which caches the
 * records fetched through FinancePresenter and remembers that tab's year and report-type choice.
 * Clicking a tab or changing a picker ends in loadTab, which either renders the cached records on
 * a background executor or starts a fetch whose callback caches the results and renders them.
 * FinanceTableBuilder filters and formats the records into headers and rows, and the result is
 * posted to the main handler. currentTab is shared by the click handlers and the network callbacks
 * under one lock, so a late response only draws if its tab is still selected. bindViews must run
 * before initViews, because initViews uses the views and the lock that bindViews sets up.
 */
package com.cyvivio.app.fund.flow;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Point;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import app.callback.ListResultListener;
import app.callback.SimpleListener;
import app.util2.NumberUtils;
import app.util2.ThreadUtils;
import app.util2.ViewUtils;
import app.util.ThemeUtil;
import app.util.UiUtil;

import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.stockinfo.presenter.FinancePresenter;
import com.cyvivio.app.main.info.bean.FinanceBean;
import com.cyvivio.app.main.info.bean.KeyValueBean;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.widget.TableScrollView;
import com.cyvivio.app.widget.UnderlineTextView;
import com.cyvivio.app.widget.dialog.OptionPopup;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 主要财务指标
 */
public class FinanceFragment extends BaseFragment {

    /**
     * Index of the selected tab, from 0 to 4 into tabViews; it starts at 4. It is written by tab
     * clicks and read by fetch callbacks under lock, which lets a response for a tab the user has
     * left be dropped.
     */
    int currentTab = 4;

    private String stockCode;

    private View spinnerLayout;
    TextView yearSpinner;
    TextView typeSpinner;
    private ViewSwitcher viewSwitcher;
    private TextView loadingView;
    private TextView errorView;
    private TableScrollView tableView;

    private FinancePresenter dataSource;
    private UnderlineTextView[] tabViews;

    /**
     * One cache per tab. Each is created in initViews with a title string as its key, and is
     * filled by the fetch callback that loadTab sets up for its tab.
     */
    private PeriodData summaryData;
    private PeriodData rateData;
    private PeriodData incomeData;
    private PeriodData balanceData;
    private PeriodData cashData;

    /**
     * The year and report type shown in the two pickers. applySelection copies them from the
     * active tab's PeriodData, and setCurrentPeriod writes picker choices back into it, so each
     * tab keeps its own selection.
     */
    String reportType;
    String year;
    /**
     * Guards currentTab between tab clicks on the UI thread and the list and error callbacks.
     */
    private Lock lock;
    /**
     * Root view kept across onCreateView calls, so the same inflated hierarchy is handed back
     * instead of being inflated again.
     */
    private View cachedRootView;

    public interface FinanceCallback {
        void onFinanceLoaded(Finance finance);
    }

    /**
     * Per-tab state: the sorted FinanceBean records after the first fetch, plus the year and
     * report-type filter that FinanceTableBuilder applies to them. The key is the tab's title
     * string, and buildTable compares it with the summary title to decide whether report-type
     * cells get a suffix.
     */
    private static class PeriodData {
        String year;
        String reportType;
        private final String key;
        private List<FinanceBean> data;

        PeriodData(String key) {
            this.key = key;
        }

        String getKey() {
            return key;
        }

        /**
         * Collects distinct four-digit years in record order. Because the fetch callback sorts
         * records by ftDate descending, the newest year comes first. For example, ftDate values
         * 20231231, 20230630 and 20221231 give ["2023", "2022"]. The result is empty when nothing
         * has been loaded.
         */
        List<String> getYears() {
            if (data == null || data.size() <= 0) {
                return new ArrayList<>(0);
            }

            int size = data.size();
            List<String> list = new ArrayList<>();

            for (int i = 0; i < size; i++) {
                FinanceBean item = data.get(i);
                String date = String.valueOf(item.ftDate);
                // The year is taken as the first four characters of ftDate's decimal text, so
                // ftDate must have at least four digits or substring throws.
                String s1 = date.substring(0, 4);
                if (!list.contains(s1)) {
                    list.add(s1);
                }
            }

            return list;
        }

        /**
         * Builds one cell per distinct field name across all records, with an empty unit and the
         * field's marked flag, and skips null records and records without data. Only the
         * empty-table layout in buildEmptyTable uses it, to keep the field columns visible when
         * the filter matches nothing.
         */
        List<TableScrollView.CellData> getRows() {
            if (data == null || data.size() <= 0) {
                return new ArrayList<>(0);
            }
            int size = data.size();
            List<TableScrollView.CellData> list = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                FinanceBean bean = data.get(i);
                if (bean == null) {
                    continue;
                }
                if (bean.data == null) {
                    continue;
                }
                int count = bean.data.size();
                for (int j = 0; j < count; j++) {
                    KeyValueBean kv = bean.data.get(j);
                    TableScrollView.CellData cellData = TableScrollView.CellData.create(kv.key,"",
                            kv.isMarked);
                    // Duplicates are detected with CellData's own equality, so a field shared by
                    // many records appears once.
                    if (!list.contains(cellData)) {
                        list.add(cellData);
                    }
                }
            }
            return list;
        }
    }

    /**
     * Option popup for the year and report-type pickers, coloured from the theme's table
     * attributes with 100-high items. The overridden getters return the values the constructor
     * stores through the private setters.
     */
    private static class ChooserDialog extends OptionPopup {
        ChooserDialog(Context context) {
            super(context);
            setItemBgColor(UiUtil.getThemeAttrColor(context, R.attr.market_stock_detail_info_hk_f_table_chooser_item_bg));
            setTextColor(UiUtil.getThemeAttrColor(context, R.attr.market_stock_detail_info_hk_f_title_text_normal));
            setSelectedTextColor(UiUtil.getThemeAttrColor(context, R.attr.market_stock_detail_info_hk_f_title_text_checked));
            setPopupBackgroundColor(UiUtil.getThemeAttrColor(context, R.attr.market_stock_detail_info_hk_f_table_bg));
            setItemHeight(100);
        }

        private int popupBackgroundColor;
        private int itemHeight;

        private void setPopupBackgroundColor(int color) {
            this.popupBackgroundColor = color;
        }

        private void setItemHeight(int height) {
            this.itemHeight = height;
        }

        @Override
        protected int getBackgroundColor() {
            return popupBackgroundColor;
        }

        @Override
        protected int getItemHeight() {
            return itemHeight;
        }

        @Override
        protected Point calcOffset(Context context) {
            Point pt = super.calcOffset(context);
            // Lifts the popup by 10 dp, converted to pixels, from the position the base class
            // computes.
            pt.y -= UiUtil.pxToDp(10);
            return pt;
        }
    }

    /**
     * Result of table building: headers are the column captions in display order, and each row
     * holds one cell per header in the same order.
     */
    private static class TableData{
        List<TableScrollView.CellData> headers;
        List<List<TableScrollView.CellData>> rows;
    }

    /**
     * Turns a PeriodData into TableData without touching views, so it can run off the main thread;
     * it only reads strings through the passed Context.
     */
    public static class FinanceTableBuilder {

        /**
         * Columns are the currency caption, the report-type caption, and then every field name in
         * order of first appearance. Rows are the records that pass the year and report-type
         * filter. Each row is first built as a map keyed by header text and then laid out in
         * header order. Callers must ensure data.data is non-null, which buildResult checks.
         */
        private TableData buildTable(Context context, PeriodData data) {

            int rowCount = data.data.size();

            // 表头
            List<TableScrollView.CellData> headers = new ArrayList<>();

            // 表格数据
            List<Map<String, TableScrollView.CellData>> rows = new ArrayList<>(rowCount);

            // 获取标题栏文本
            String reportTypeText = ViewUtils.getString(context, R.string.finance_type);
            String reportTypeYear = ViewUtils.getString(context, R.string.finance_type_year);
            String reportTypeHalfYear = ViewUtils.getString(context, R.string.finance_type_half_year);
            String sameAs = ViewUtils.getString(context, R.string.finance_summary_info);
            // Only the tab whose key equals the summary title gets a same-as suffix; for the other
            // tabs sameAs is emptied, and buildRow then adds nothing.
            if (!TextUtils.equals(sameAs, data.getKey())) {
                sameAs = "";
            } else {
                sameAs = ViewUtils.getString(context, R.string.finance_same_as);
            }

            // 币种单位
            String currencyText = ViewUtils.getString(context, R.string.finance_unit);

            // typeYear and typeHalfYear are false when the picker still shows its prompt or any
            // other option, and then no report-type filtering happens. allYears is true while the
            // year picker shows its all-years label, which is also the initial value from
            // createPeriodData.
            boolean typeYear = reportTypeYear.equals(data.reportType);
            boolean typeHalfYear = reportTypeHalfYear.equals(data.reportType);
            boolean allYears = ViewUtils.getString(context, R.string.finance_choose_year).equals(data.year);

            for (int i = 0; i < rowCount; i++) {
                FinanceBean bean = data.data.get(i);
                // 数据不能空
                if (bean.data == null) {
                    continue;
                }
                // Header text for the first column, built as the unit caption, a full-width colon
                // and the record's currency. buildRow stores the record's date under this same
                // text, so the date lands in this column.
                String date = currencyText + "：" + bean.currency;
                TableScrollView.CellData cellTitle = TableScrollView.CellData.create(date, 0);
                TableScrollView.CellData cellReports = TableScrollView.CellData.create(reportTypeText, 0);

                // Both fixed captions are added once, at the front, before buildRow appends field
                // captions after them.
                if (!headers.contains(cellTitle)) {
                    headers.add(cellTitle);
                }
                if (!headers.contains(cellReports)) {
                    headers.add(cellReports);
                }

                // 所有年份
                if (allYears) {
                    // With all years selected, records are filtered only by report type: with the
                    // annual option only records whose reportType is "F" are kept, with the
                    // half-year option only "I" records, and with neither every record is kept and
                    // labelled annual if it is "F" and half-year otherwise.
                    if (typeYear) {
                        if("F".equals(bean.reportType)){
                            Map<String, TableScrollView.CellData> row = buildRow(headers, bean, date, reportTypeText, reportTypeYear, sameAs);
                            rows.add(row);
                        }
                    } else if (typeHalfYear) {
                        if("I".equals(bean.reportType)){
                            Map<String, TableScrollView.CellData> row = buildRow(headers, bean, date, reportTypeText, reportTypeHalfYear, sameAs);
                            rows.add(row);
                        }
                    }else{
                        Map<String, TableScrollView.CellData> row = buildRow(headers, bean, date, reportTypeText,
                                "F".equals(bean.reportType) ? reportTypeYear : reportTypeHalfYear,
                                sameAs);
                        rows.add(row);
                    }

                } else if((bean.ftDate+"").startsWith(data.year)){
                    // Reached when a specific year is selected: the same report-type rules apply,
                    // but only to records whose ftDate text starts with that year, for example
                    // 20230630 for "2023".
                    if (typeYear) {
                        if("F".equals(bean.reportType)){
                            Map<String, TableScrollView.CellData> row = buildRow(headers, bean, date, reportTypeText, reportTypeYear, sameAs);
                            rows.add(row);
                        }
                    } else if (typeHalfYear) {
                        if("I".equals(bean.reportType)){
                            Map<String, TableScrollView.CellData> row = buildRow(headers, bean, date, reportTypeText, reportTypeHalfYear, sameAs);
                            rows.add(row);
                        }
                    }else{
                        Map<String, TableScrollView.CellData> row = buildRow(headers, bean, date, reportTypeText,
                                "F".equals(bean.reportType) ? reportTypeYear : reportTypeHalfYear,
                                sameAs);
                        rows.add(row);
                    }
                }
            }

            // Rows are now laid out in header order. Because headers grow while rows are built,
            // this has to happen after the loop, so earlier rows also get the columns found later;
            // a header missing from a row's map yields a null cell.
            int newSize = rows.size();

            List<List<TableScrollView.CellData>> cellValues =
                    new ArrayList<>(newSize == 0 ? 2 : newSize);

            if (newSize > 0) {
                for (int i = 0; i < newSize; i++) {
                    Map<String, TableScrollView.CellData> row = rows.get(i);
                    List<TableScrollView.CellData> cells = new ArrayList<>(row.size());
                    // Cells are looked up by header text, which matches the keys buildRow used:
                    // the currency caption, the report-type caption and the field keys.
                    for (TableScrollView.CellData item : headers) {
                        cells.add(row.get(item.text));
                    }
                    cellValues.add(cells);
                }
                // When exactly one row matches, a row of tab characters is appended so the table
                // has two rows, matching the two placeholder rows of the empty layout.
                if (newSize == 1) {
                    int len = headers.size();
                    List<TableScrollView.CellData> cells = new ArrayList<>(len);
                    for (int i = 0; i < len; i++) {
                        cells.add(TableScrollView.CellData.create("\t", 0));
                    }
                    cellValues.add(cells);
                }
            } else {
                // When no record passes the filter, the table falls back to all field names with
                // two blank rows, using a fixed HKD currency caption instead of a record's
                // currency.
                TableData tableData = buildEmptyTable(data, reportTypeText, currencyText+"：" + "HKD");
                headers.clear();
                headers.addAll(tableData.headers);
                cellValues.clear();
                cellValues.addAll(tableData.rows);
            }

            TableData tableData = new TableData();
            tableData.headers = headers;
            tableData.rows = cellValues;
            return tableData;
        }

        /**
         * Returns an empty TableData, with both lists null, when there are no records; renderTable
         * treats that as an error state.
         */
        TableData buildResult(Context context, PeriodData data) {
            if (data.data != null && data.data.size() != 0) {
                return buildTable(context, data);
            }
            return new TableData();
        }

        /**
         * Headers come out as the currency caption, the report-type caption, and then the distinct
         * fields from getRows, which is N+2 cells for N fields. The rows are two lists of N+2
         * tab-character cells each, so the table keeps its shape with no values.
         */
        private TableData buildEmptyTable(PeriodData data, String reportTypes, String currency) {
            List<TableScrollView.CellData> cellValues = data.getRows();

            List<List<TableScrollView.CellData>> cellData = new ArrayList<>();
            // Each insert at index 0 pushes the earlier one right, so the currency caption,
            // inserted second, ends up first.
            cellValues.add(0, TableScrollView.CellData.create(reportTypes,0));
            cellValues.add(0, TableScrollView.CellData.create(currency,0));

            int len = cellValues.size();
            List<TableScrollView.CellData> columnDataEmpty = new ArrayList<>(len);
            List<TableScrollView.CellData> columnData2 = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                columnDataEmpty.add(TableScrollView.CellData.create("\t",0));
                columnData2.add(TableScrollView.CellData.create("\t",0));
            }
            cellData.add(columnDataEmpty);
            cellData.add(columnData2);

            TableData tableData = new TableData();
            tableData.headers = cellValues;
            tableData.rows = cellData;
            return tableData;
        }

        /**
         * Maps header text to the cell for one record and appends any field caption not yet in
         * headers, which is shared with buildTable. The currency parameter is the first column's
         * header text and the date is stored under it. reportTypeYear is the label for the
         * report-type column.
         */
        private Map<String, TableScrollView.CellData> buildRow(List<TableScrollView.CellData> headers, FinanceBean bean, String currency, String reportTypes, String reportTypeYear, String sameAs) {
            int rowSize = bean.data.size();
            Map<String, TableScrollView.CellData> row = new HashMap<>(rowSize);

            // 填入表格数据
            String date = String.valueOf(bean.ftDate);
            // On the summary tab the label gets the same-as text in full-width parentheses, for
            // example the annual label followed by （same-as text）; on other tabs sameAs is empty
            // and the label is left as it is.
            String year = reportTypeYear + (TextUtils.isEmpty(sameAs) ? "" : "（" + sameAs + "）");

            // The first two entries use the captions as keys so they line up with the two fixed
            // headers.
            row.put(currency, TableScrollView.CellData.create(date, 0));
            row.put(reportTypes, TableScrollView.CellData.create(year, 0));

            for (int j = 0; j < rowSize; j++) {
                KeyValueBean kv = bean.data.get(j);
                String key = kv.key;
                String value = kv.value;
                int marked = kv.isMarked;
                // The unit comes from the record for each field; the coverage-period field below
                // has its unit blanked, in both Chinese spellings.
                String unit = bean.getValueBy(key);
                TableScrollView.CellData cellField = TableScrollView.CellData.create(key, marked);
                if (!headers.contains(cellField)) {
                    headers.add(cellField);
                }

                if ("覆蓋時期(月)".equals(key) || "覆盖时期(月)".equals(key)) {
                    unit = "";
                }

                // Missing values, whether empty text or the literal text null, are shown as "--"
                // while keeping the unit and marked flag.
                if (TextUtils.isEmpty(value) || "null".equals(value)) {
                    value = "--";
                    row.put(key, TableScrollView.CellData.create(value,unit,marked));
                    continue;
                } else {
                    // Other values are parsed and reformatted with NumberUtils.formatCompact to
                    // two decimals; the result for text that does not parse depends on
                    // NumberUtils.parseDouble.
                    double f = NumberUtils.parseDouble(value);
                    value = NumberUtils.formatCompact(f, 2, true);
                }

                row.put(key, TableScrollView.CellData.create(value,unit,marked));
            }
            return row;
        }

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_finance;
    }

    /**
     * Reads the code argument from newInstance and appends ".HK" for the presenter calls. Without
     * arguments stockCode stays null.
     */
    private void initActivity() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            //noinspection ConstantConditions
            stockCode = bundle.getString("code");
            stockCode = stockCode + ".HK";
        }
    }

    private String getLanguageCode() {
        return ThemeUtil.getSimplifiedLanguageTag(getContext());
    }

    /**
     * Years for the year picker come from the current tab's cached records, with the all-years
     * label first. When nothing has been fetched yet, the fixed finance_years resource array is
     * offered instead.
     */
    private String[] getYearOptions() {
        List<String> years = null;
        if (currentTab == 0) {
            if (rateData != null) {
                years = rateData.getYears();
            }
        } else if (currentTab == 1) {
            if (incomeData != null) {
                years = incomeData.getYears();
            }
        } else if (currentTab == 2) {
            if (balanceData != null) {
                years = balanceData.getYears();
            }
        } else if (currentTab == 3) {
            if (cashData != null) {
                years = cashData.getYears();
            }
        } else if (currentTab == 4) {
            if (summaryData != null) {
                years = summaryData.getYears();
            }
        }

        if (years != null && years.size() > 0) {
            // Prepending the label is needed because buildTable treats that exact text as the
            // all-years choice.
            years.add(0, getResString(R.string.finance_choose_year));
            return years.toArray(new String[years.size()]);
        }

        return getStringArray(R.array.finance_years);
    }

    /**
     * Starts both pickers on their prompt texts; these must match the defaults that
     * createPeriodData stores in each PeriodData.
     */
    private void initSpinnerLabels() {
        reportType = getResString(R.string.finance_choose_report_type);
        year = getResString(R.string.finance_choose_year);
        yearSpinner.setText(year);
        typeSpinner.setText(reportType);
    }

    /**
     * Wires the tab clicks and both pickers. Every path ends in loadTab, so a selection change
     * re-renders from the cache when it can instead of fetching again.
     */
    private void bindListeners() {
        int length = tabViews.length;
        for (int i = 0; i < length; i++) {
            final int finalI = i;
            tabViews[i].setOnClickListener(v -> {
                // currentTab is updated under the lock so that a callback for the old tab,
                // checking in parallel, sees the new value and does not draw.
                lock.lock();
                try {
                    currentTab = finalI;
                } finally {
                    lock.unlock();
                }
                selectTab(finalI);
            });
        }

        yearSpinner.setOnClickListener(v -> {
            String[] years = getYearOptions();

            OptionPopup pop = new ChooserDialog(getContext());
            pop.setPopupWidth(300);
            // The current year is passed so the popup can mark it as selected.
            pop.show(spinnerLayout, years, year, new OptionPopup.PopupCallback() {
                @Override
                public void onItemClick(View anchor, String result) {
                    // The choice is saved into the current tab's PeriodData before loadTab,
                    // because loadTab reloads the picker texts and the filter from that object.
                    setCurrentPeriod(reportType, result);
                    year = result;
                    yearSpinner.setText(result);
                    loadTab(currentTab);
                }

                @Override
                public void onDismiss() {
                }
            });
        });

        // The report-type options come from the finance_types array. buildTable filters only when
        // the choice equals the annual or half-year string; any other option shows every record.
        typeSpinner.setOnClickListener(v -> {
            String[] years = getStringArray(R.array.finance_types);

            OptionPopup pop = new ChooserDialog(getContext());
            pop.setPopupWidth(170);
            pop.show(spinnerLayout, years, reportType, new OptionPopup.PopupCallback() {
                @Override
                public void onItemClick(View anchor, String result) {
                    // Same order as the year picker: save into the tab's PeriodData first, then
                    // mirror the choice in the fields and label, then reload.
                    setCurrentPeriod(result, year);

                    reportType = result;
                    typeSpinner.setText(result);

                    loadTab(currentTab);
                }

                @Override
                public void onDismiss() {
                }
            });
        });
    }

    /**
     * Child 1 of viewSwitcher holds the table; child 0 holds the loading and error texts that
     * showLoading and showError toggle.
     */
    private void showTable() {
        viewSwitcher.setDisplayedChild(1);
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    private void showError() {
        viewSwitcher.setDisplayedChild(0);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        viewSwitcher.setDisplayedChild(0);
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * New tab state starts with the picker prompt texts, so buildTable sees all years and no
     * report-type filter until the user picks.
     */
    private PeriodData createPeriodData(String key) {
        PeriodData data = new PeriodData(key);
        data.year = getResString(R.string.finance_choose_year);
        data.reportType = getResString(R.string.finance_choose_report_type);
        return data;
    }

    /**
     * Recolours the tabs so only the chosen one is checked and underlined, then loads its content.
     * initViews also calls it for the first display.
     */
    private void selectTab(int index) {
        int length = tabViews.length;
        for (int i = 0; i < length; i++) {
            UnderlineTextView tv = tabViews[i];
            if (index == i) {
                tv.setTextColor(getColor(R.attr.market_stock_detail_info_hk_f_title_text_checked));
                tv.setUnderlineVisible(true);
            } else {
                tv.setTextColor(getColor(R.attr.market_stock_detail_info_hk_f_title_text_normal));
                tv.setUnderlineVisible(false);
            }
        }
        loadTab(index);
    }

    private String[] getStringArray(int resId) {
        return getContext().getResources().getStringArray(resId);
    }

    private int getColor(int attrId) {
        return UiUtil.getThemeAttrColor(getContext(), attrId);
    }

    protected String getResString(int stringId) {
        return ViewUtils.getString(getContext(), stringId);
    }

    /**
     * For the given tab, restores that tab's picker values, shows loading, and then renders from
     * the cache if records exist or fetches them through the matching presenter method. Each fetch
     * passes the "1" argument and gets a callback tied to that tab's PeriodData and index. The
     * PeriodData fields must already be set by initViews.
     */
    final void loadTab(int index) {
        if (index == 0) {
            applySelection(rateData);
            showLoading();
            // A non-empty cache skips the network. Because a filter change only changes year or
            // reportType, the cached records are rebuilt against the new filter.
            if (rateData.data != null && rateData.data.size() > 0) {
                loadInBackground(rateData);
            } else {
                dataSource.loadFinanceBalance(stockCode, getLanguageCode(), "1",
                        createCallback(rateData, index));
            }
        } else if (index == 1) {
            applySelection(incomeData);
            showLoading();
            if (incomeData.data != null && incomeData.data.size() > 0) {
                loadInBackground(incomeData);
            } else {
                dataSource.loadFinanceCashFlow(stockCode, getLanguageCode(), "1",
                        createCallback(incomeData, index));
            }
        } else if (index == 2) {
            applySelection(balanceData);
            showLoading();
            if (balanceData.data != null && balanceData.data.size() > 0) {
                loadInBackground(balanceData);
            } else {
                dataSource.loadFinanceSummary(stockCode, getLanguageCode(), "1",
                        createCallback(balanceData, index));
            }
        } else if (index == 3) {
            applySelection(cashData);
            showLoading();
            if (cashData.data != null && cashData.data.size() > 0) {
                loadInBackground(cashData);
            } else {
                dataSource.loadFinanceIncome(stockCode, getLanguageCode(), "1",
                        createCallback(cashData, index));
            }
        } else if (index == 4) {
            applySelection(summaryData);
            showLoading();
            if (summaryData.data != null && summaryData.data.size() > 0) {
                loadInBackground(summaryData);
            } else {
                dataSource.loadFinanceIndicator(stockCode, getLanguageCode(), "1",
                        createCallback(summaryData, index));
            }
        }
    }

    /**
     * Creates the five caches before selectTab, because loadTab dereferences them without null
     * checks. Each cache is keyed by the tab's title string, which lets buildTable recognise the
     * summary tab.
     */
    @Override
    protected void initViews() {
        summaryData = createPeriodData(ViewUtils.getString(getContext(), R.string.finance_summary_info));
        rateData = createPeriodData(ViewUtils.getString(getContext(), R.string.finance_rate_info));
        incomeData = createPeriodData(ViewUtils.getString(getContext(), R.string.finance_income_info));
        balanceData = createPeriodData(ViewUtils.getString(getContext(), R.string.finance_balance_info));
        cashData = createPeriodData(ViewUtils.getString(getContext(), R.string.finance_cash_info));

        initSpinnerLabels();
        bindListeners();
        selectTab(currentTab);
        showLoading();
    }

    /**
     * Table building runs on the shared default executor; renderTable itself posts the view update
     * back to the handler.
     */
    private void loadInBackground(PeriodData data) {
        ThreadUtils.defaultExecutor().execute(() -> renderTable(data));
    }

    /**
     * Looks up the views and styles the table from theme attributes. It also creates the lock and
     * presenter that bindListeners and loadTab depend on.
     */
    @Override
    protected void bindViews(View rootView) {
        initActivity();

        // Must exist before any tab click or fetch callback, since both lock it without null
        // checks.
        lock = new ReentrantLock();

        dataSource = new FinancePresenter();

        tabViews = new UnderlineTextView[5];
        tabViews[0] = (UnderlineTextView) rootView.findViewById(R.id.finance_rate_id);
        tabViews[1] = (UnderlineTextView) rootView.findViewById(R.id.total_profit_id);
        tabViews[2] = (UnderlineTextView) rootView.findViewById(R.id.asset_about_id);
        tabViews[3] = (UnderlineTextView) rootView.findViewById(R.id.cash_flow_id);
        tabViews[4] = (UnderlineTextView) rootView.findViewById(R.id.finance_summary_id);

        spinnerLayout = rootView.findViewById(R.id.spinner_layout_id);
        yearSpinner = (TextView) rootView.findViewById(R.id.spinner_year_id);
        typeSpinner = (TextView) rootView.findViewById(R.id.spinner_type_id);

        viewSwitcher = (ViewSwitcher) rootView.findViewById(R.id.view_switcher_id);
        loadingView = (TextView) rootView.findViewById(R.id.tv_loading_id);
        tableView = (TableScrollView) rootView.findViewById(R.id.table_scroll_view_id);

        loadingView = (TextView) rootView.findViewById(R.id.tv_loading_id);
        errorView = (TextView) rootView.findViewById(R.id.tv_error_id);

        int tableBgColor = getColor(R.attr.market_stock_detail_info_hk_f_table_bg);
        int itemBgColor = getColor(R.attr.market_stock_detail_info_hk_f_table_item_bg);
        int itemTextColor = getColor(R.attr.market_stock_detail_info_hk_f_table_item_text);
        int leftItemBgColor = getColor(R.attr.market_stock_detail_info_hk_f_table_item_first_item_bg);
        int leftItemTextColor = getColor(R.attr.market_stock_detail_info_hk_f_table_item_first_item_text);

        int firstColumnBgColor = getColor(R.attr.market_stock_detail_info_hk_f_table_item_first_col_bg);
        int firstColumnTextColor = getColor(R.attr.market_stock_detail_info_hk_f_table_item_first_col_text);
        int topFirstItemBgColor = getColor(R.attr.market_stock_detail_info_hk_f_table_item_first_row_bg);
        int topFirstItemTextColor = getColor(R.attr.market_stock_detail_info_hk_f_table_item_first_row_text);
        int highlightTextColor = getColor(R.attr.market_stock_detail_info_hk_f_table_item_highlight_bg_text);
        int highlightBg = getColor(R.attr.market_stock_detail_info_hk_f_table_item_highlight_bg);

        tableView.setCellColors(tableBgColor, itemBgColor, itemTextColor);
        tableView.setLeftHeaderColors(leftItemBgColor, leftItemTextColor);
        tableView.setRightHeaderColors(topFirstItemBgColor, topFirstItemTextColor);
        tableView.setLeftCellColors(firstColumnBgColor, firstColumnTextColor);
        tableView.setHighlightColors(highlightBg,highlightTextColor);
        int startGradientColor = getColor(R.attr.market_stock_detail_info_hk_f_title_text_start);
        int endGradientColor = getColor(R.attr.market_stock_detail_info_hk_f_title_text_end);

        // The gradient spans each tab's measured width, so it is built in a posted task rather
        // than inline; a tab not yet measured at that point would get a zero-width gradient.
        getHandler().post(() -> {
            for (UnderlineTextView tabView : tabViews) {
                Shader shaderColor = new LinearGradient(0, 0, tabView.getMeasuredWidth(), 0,
                        new int[]{startGradientColor, endGradientColor},
                        new float[]{0, 1f}, Shader.TileMode.CLAMP);
                tabView.setShader(shaderColor);
            }
        });
    }

    /**
     * Stores a picker selection into the PeriodData of the tab selected now, so switching away and
     * back restores it through applySelection.
     */
    private void setCurrentPeriod(String reportType, String year) {
        if (currentTab == 0) {
            rateData.reportType = reportType;
            rateData.year = year;
        } else if (currentTab == 1) {
            incomeData.reportType = reportType;
            incomeData.year = year;
        } else if (currentTab == 2) {
            balanceData.reportType = reportType;
            balanceData.year = year;
        } else if (currentTab == 3) {
            cashData.reportType = reportType;
            cashData.year = year;
        } else if (currentTab == 4) {
            summaryData.reportType = reportType;
            summaryData.year = year;
        }
    }

    /**
     * Hands back the cached root view when one exists, detached from its previous parent first,
     * because a view can have only one parent and adding it again would throw.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (cachedRootView != null) {
            ViewGroup parent = (ViewGroup) cachedRootView.getParent();
            if (parent != null) {
                parent.removeView(cachedRootView);
            }
        }else{
            cachedRootView = super.onCreateView(inflater,container,savedInstanceState);
        }
        return cachedRootView;
    }

    /**
     * Builds a fetch callback bound to one tab's cache and index. A list result replaces the
     * cached records and is drawn only if that tab is still selected. Errors and failures switch
     * to the error view under the same check, on the handler thread.
     */
    private ListResultListener<FinanceBean> createCallback(PeriodData data, int index) {
        return new SimpleListener<FinanceBean>() {
            @Override
            public void onList(List<FinanceBean> results, int count, String errorMessage) {
                // The cache list is created once and then cleared and refilled, so the PeriodData
                // keeps the same list object across fetches.
                if (data.data == null) {
                    data.data = new ArrayList<>(results.size());
                } else {
                    data.data.clear();
                }

                // Sorted newest first by ftDate, which is the order that getYears and the table
                // rows depend on.
                Collections.sort(results, (o1, o2) -> Long.compare(o2.ftDate, o1.ftDate));
                data.data.addAll(results);

                // Rendering is checked against currentTab under the lock. The table is built on
                // the callback's thread and the view update is posted by renderTable.
                lock.lock();
                try {
                    if (currentTab == index) {
                        renderTable(data);
                    }
                } finally {
                    lock.unlock();
                }
            }

            @Override
            public void onError(int code, String errorMessage) {
                // Posted to the handler because showError touches views; the tab check runs at
                // posting time, after any click processed before it.
                getHandler().post(() -> {
                    lock.lock();
                    try {
                        if (currentTab == index) {
                            showError();
                        }
                    } finally {
                        lock.unlock();
                    }
                });
            }

            @Override
            public void onFailure(String errorMessage) {
                getHandler().post(() -> {
                    lock.lock();
                    try {
                        if (currentTab == index) {
                            showError();
                        }
                    } finally {
                        lock.unlock();
                    }
                });
            }
        };
    }

    /**
     * Loads a tab's saved year and report type into the fragment fields and both picker labels, so
     * the pickers and later setCurrentPeriod calls reflect the tab being shown.
     */
    private void applySelection(PeriodData data) {
        reportType = data.reportType;
        year = data.year;

        typeSpinner.setText(data.reportType);
        yearSpinner.setText(data.year);
    }

    /**
     * Packs the market and the stock code into the arguments; initActivity reads "code" back and
     * appends the ".HK" suffix.
     */
    public static FinanceFragment newInstance(int market, String stockCode) {
        FinanceFragment fragment = new FinanceFragment();
        Bundle args = new Bundle();
        args.putInt("market", market);
        args.putString("code", stockCode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the table on the calling thread and posts the result to the handler, where the view
     * switch and the table update happen.
     */
    private void renderTable(PeriodData data) {
        TableData tableData = new FinanceTableBuilder().buildResult(getContext(), data);
        getHandler().post(() -> {
            // An empty result, meaning no records, or lists that are null or empty, shows the
            // error view; otherwise the table child is shown and filled.
            if (tableData.headers == null || tableData.headers.size() == 0 ||
                    tableData.rows == null || tableData.rows.size() == 0) {
                showError();
                return;
            }
            showTable();
            tableView.setTableData(tableData.headers, tableData.rows);
        });
    }
}
