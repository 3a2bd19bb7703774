/*
 * Shows the option chain for a Hong Kong underlying, or for a chosen option group, one expiry
 * month at a time, under a live quote header for the matching futures contract.
 * applyTitleBackground binds the views and creates the chain helper, the OptionLoader presenter,
 * the main-thread handler and the push helper; initContent then builds the month list, selects the
 * first month and loads the option groups. requestOptionData first gets a commodity code and the
 * futures average price, then loads the chain either by underlying or by group code. Each chain
 * result triggers a delayed push subscription for the futures symbol and every option, and pushes
 * update the shared stock and indexStock fields.
 */
package com.cyvivio.app.main.market.hkstock.hkoption.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.FeatureAccessUtil;
import app.util.ThemeUtil;
import app.util.UiUtil;
import app.callback.SimpleListener;
import app.util2.NumberUtils;
import app.util2.PrintUtils;
import app.util2.ThrottledClickListener;
import app.util2.ToastUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.quotation.EmptyQuotationListener;
import com.cyvivio.app.main.market.quotation.MarketIndexStocks;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.QuoteSubscription;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.SymbolMark;
import com.cyvivio.app.main.market.quotation.entity.Option;
import com.cyvivio.app.main.market.quotation.entity.OptionGroup;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.LoadingStateView;
import com.cyvivio.app.main.market.util.PushHelper;
import com.cyvivio.app.main.market.util.StockTextBinder;
import com.cyvivio.app.main.search.activity.SearchActivity;
import com.cyvivio.app.market.option.OptionListener;
import com.cyvivio.app.market.option.OptionLoader;
import com.cyvivio.app.market.option.OptionView;
import com.cyvivio.app.preference.PreferenceManager;
import com.cyvivio.app.preference.SelectionPreferences;
import com.cyvivio.app.widget.dialog.OptionPopup;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class HKOptionActivity extends AppBaseActivity implements OptionView, OptionChainSyncHelper.ChainDataCallback, Handler.Callback {

    /**
     * Public entry point; it always saves the stock as the remembered option selection before
     * opening the screen.
     */
    public static void start(Context context, BaseStock stock) {
        launch(context, stock, true);
    }

    /**
     * Puts the stock in the extras under "object", which readArguments reads back, and starts the
     * activity through the login check.
     */
    private static void launch(Context context, BaseStock stock, boolean withTracking) {
        Bundle args = new Bundle();
        args.putParcelable("object", stock);
        if (withTracking) {
            saveTrackingInfo(context, stock, false);
        }
        BaseActivity.startActivityWithLoginCheck(context, true, args, HKOptionActivity.class);
    }

    /**
     * Maps calendar month 1–12 to the one-letter suffix that buildOptionCode appends to the
     * commodity code; parseMonthCode does the lookup.
     */
    private static final SparseArray<String> monthCodes = new SparseArray<>(12);

    static {
        monthCodes.put(1, "F");
        monthCodes.put(2, "G");
        monthCodes.put(3, "H");
        monthCodes.put(4, "J");
        monthCodes.put(5, "K");
        monthCodes.put(6, "M");
        monthCodes.put(7, "N");
        monthCodes.put(8, "Q");
        monthCodes.put(9, "U");
        monthCodes.put(10, "V");
        monthCodes.put(11, "X");
        monthCodes.put(12, "Z");
    }

    /**
     * The selected underlying or group. blockId 0 means an underlying picked by search or launch,
     * and 1 means an option group picked from the group spinner; requestCurrentOption and
     * requestOptionList branch on it.
     */
    private BaseStock stock;

    /**
     * Market-remapped base of the futures contract; its code plus monthSuffix is the futures code
     * used for the average price and the header.
     */
    private SimpleStock simpleStock;
    /**
     * Labels shaped like "YY年M月", built once in initContent; parseMonthCode and parseYearMonth
     * parse them by position.
     */
    private String[] monthLabels;

    /**
     * 分月份的期权代码
     */
    private String monthSuffix;

    /**
     * 年月（如：202212）
     */
    private int yearMonth;
    private TextView monthSpinner;
    private TextView groupSpinner;
    private TextView nameView;
    private TextView trendButton;
    private OptionListener presenter;
    private OptionChainSyncHelper optionView;
    /**
     * Text of the selected month label, restored on the month spinner after chain loads and group
     * changes.
     */
    private String currentMonth;
    /**
     * Groups from the presenter, in the same order getGroupNames lists them, so a popup position
     * indexes this list.
     */
    private List<OptionGroup> optionGroups;
    /**
     * 当前选择的期权分类名称
     */
    private String currentGroupName;
    private PushHelper pushHelper;
    //获取当前股价用的
    private BaseStock indexStock;
    private LoadingStateView loadingState;
    private LinearLayout spinnerLayout;
    /**
     * Runs on the main looper with this activity as callback: message 1 rebinds the header, and
     * posted runnables retry quote subscription.
     */
    private Handler handler;


    /**
     * Falls back to the HSI index, with its code also as commodity code, when no stock was passed,
     * so stock is never null afterwards.
     */
    @Override
    protected void readArguments(Bundle arguments) {
        if (arguments != null) {
            this.stock = arguments.getParcelable("object");
        }
        if (this.stock == null) {
            this.stock = new BaseStock(MarketIndexStocks.HSI_INDEX);
            this.stock.commodityCode = MarketIndexStocks.HSI_INDEX.code;
        }
    }

    /**
     * Turns a stock into the market/code pair used to build futures codes; a null stock gives the
     * HSI futures constant.
     */
    private SimpleStock resolveMarketStock(BaseStock original) {
        if (original != null) {
            // A negative market id defaults to 2006, and other ids pass through unless the switch
            // below remaps them; an empty commodity code becomes null, which sends
            // requestOptionData down the quote-lookup path.
            int marketId = original.marketId < 0 ? 2006 : original.marketId;
            String commodityCode = TextUtils.isEmpty(original.commodityCode) ? null : original.commodityCode;
            // The switch tests the original id, not the defaulted one, so a negative id keeps
            // 2006.
            switch (original.marketId) {
                case 2002:
                case 2031:
                    marketId = 2010;
                    break;
                case 2005:
                case 2007:
                    marketId = 2006;
                    // A name containing 夜 moves 2005/2007 to 2015 instead of 2006.
                    boolean nightFuturesName = !TextUtils.isEmpty(original.name)
                            && original.name.contains("夜");
                    if (nightFuturesName) {
                        marketId = 2015;
                    }
                    break;
            }
            return new SimpleStock(marketId, commodityCode);
        }
        return MarketIndexStocks.HSI_2006;
    }

    private StockTextBinder quoteTextBinder;

    /**
     * Message 1 comes from the push listener after a pushed symbol matched indexStock; the rebind
     * runs here because the handler is on the main looper.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            quoteTextBinder.bindLive(stock);
            return true;
        }
        return false;
    }

    @Override
    protected int registerFinishReceiver() {
        return R.layout.activity_market_hkoption;
    }

    /**
     * Must run before initContent, which uses the spinners, presenter, loading state and
     * indexStock set up here.
     */
    @Override
    protected void applyTitleBackground(View navView) {
        setTitle(R.string.hk_option);
        showSearchLayout();
        showTipsLayout();

        spinnerLayout = navView.findViewById(R.id.hkoption_all_spinner_layout_id);
        TextView priceView = navView.findViewById(R.id.price_id);
        TextView changeView = navView.findViewById(R.id.stock_change_id);
        TextView percentView = navView.findViewById(R.id.stock_change_pct_id);
        monthSpinner = navView.findViewById(R.id.spinner_id);
        groupSpinner = navView.findViewById(R.id.spinner_index_id);
        nameView = navView.findViewById(R.id.name_id);
        quoteTextBinder = new StockTextBinder(this, priceView, changeView, percentView);
        trendButton = navView.findViewById(R.id.check_trend_id);
        optionView = new OptionChainSyncHelper(this, navView, this);
        setPresenter(new OptionLoader(this));

        View chainArea = navView.findViewById(R.id.option_content_layout_id);
        TextView loadingText = navView.findViewById(R.id.tv_loading_id);
        loadingState = new LoadingStateView(chainArea, loadingText);

        // Keeping this handler lets onDestroy cancel pending quote retries and header messages
        // with a single call.
        handler = new Handler(Looper.getMainLooper(), this);
        pushHelper = new PushHelper("hk_option");
        pushHelper.onCreate();
        optionGroups = new ArrayList<>();

        updateOptionStock();
        showGroupName(stock);
        // indexStock must be non-null before any onResult call, which copies into it without
        // a null check. It starts as a copy of the opened stock.
        indexStock = new BaseStock();
        indexStock.copy(stock);
    }


    /**
     * Picks the first month label (the current month), sets its year-month and suffix, and
     * resolves simpleStock before any request uses them.
     */
    @Override
    protected void initContent() {
        // 期权日期
        monthLabels = getMonthLabels();

        currentMonth = monthLabels[0];
        yearMonth = parseYearMonth(0);
        monthSuffix = parseMonthCode(0);
        simpleStock = resolveMarketStock(stock);
        monthSpinner.setText(currentMonth);
        monthSpinner.setOnClickListener(v -> {
            OptionPopup popup = new OptionPopupDialog(activity);
            popup.setArrowColor(150);
            popup.setPopupWidth(90);
            popup.show(spinnerLayout, monthLabels, currentMonth, new OptionPopupListener(this));
        });
        groupSpinner.setOnClickListener(v -> {
            String[] groupNames = getGroupNames();
            // With no group matched yet, the popup highlights the first entry.
            if (TextUtils.isEmpty(currentGroupName)) {
                currentGroupName = groupNames[0];
            }
            OptionPopup popup = new OptionPopupDialog(activity);
            popup.setArrowColor(20);
            popup.setPopupWidth(125);
            popup.show(spinnerLayout, groupNames, currentGroupName, new OptionPopupSearchListener(this, groupNames));
        });
        // Starts the first data request: updates the header code for month 0, then calls
        // requestCurrentOption.
        selectMonth(currentMonth, 0);
        trendButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                BaseStock stock;
                // Opens the detail screen for a copy of the futures header stock, so the detail
                // screen cannot change the header's object.
                if (indexStock != null) {
                    stock = BaseStock.newCopy(indexStock);
                } else {
                    stock = BaseStock.newCopy(simpleStock);
                }
                StockDetailActivity.startWithSingleStock(HKOptionActivity.this, stock);
            }
        });
        // Resets the header to "--" placeholders and copies a blank stock into indexStock until a
        // quote or push fills it.
        onResult(new BaseStock());
        // Group loading runs alongside the chain request; onOptionGroups names the group once the
        // list arrives.
        refreshPresenter();
    }

    @Override
    protected void onSearchClick() {
        SearchActivity.startFromOption(this);
    }

    /**
     * 切换选中的日期
     */
    void selectMonth(String text, int position) {
        // position indexes monthLabels. The header switches to the futures code for that month
        // with a NaN price, so no stale price shows before new quotes arrive.
        monthSpinner.setText(text);
        currentMonth = text;
        yearMonth = parseYearMonth(position);
        monthSuffix = parseMonthCode(position);
        if (indexStock != null) {
            indexStock.code = buildOptionCode();
            indexStock.price = Double.NaN;
            onResult(indexStock);
        }
        refreshCurrentOption();
    }

    private void refreshCurrentOption() {
        requestCurrentOption();
    }

    /**
     * Group mode requests by group code and month; underlying mode passes null and -1, which makes
     * requestOptionData finish with requestOptionList.
     */
    private void requestCurrentOption() {
        if (stock.blockId != 0) {
            // 是分类的选中处理
            String code = stock.code;
            requestOptionData(code, yearMonth);
        } else {
            requestOptionData(null, -1);
        }
    }

    /**
     * Shows the loading state, then loads the chain: group mode goes back through
     * requestOptionData, and underlying mode asks the presenter for the chain of the underlying
     * for yearMonth.
     */
    private void requestOptionList() {
        loadingState.showLoading();
        SimpleStock optionStock = null;
        if (stock.blockId != 0) {
            // 是分类的选中处理
            String code = stock.code;
            requestOptionData(code, yearMonth);
        } else {
            // 是根据标的物的选中处理
            optionStock = stock.getSimpleStock();
            presenter.loadOptionChain(this, optionStock, yearMonth);
        }

    }

    /**
     * @return 可选的年月（如：22年9月）：当月及之后3个月，再加之后3个季月，最多7项
     */
    private String[] getMonthLabels() {

        // Calendar.MONTH is 0-based, so adding 1 gives 1–12 and subtracting it again gives the
        // 0–11 position buildMonthLabels expects.
        Calendar current = Calendar.getInstance();
        int currentMonth = current.get(Calendar.MONTH) + 1;

        return buildMonthLabels(currentMonth - 1);
    }

    /**
     * Positions 12 and above belong to the next year (the inner test holds whenever position >=
     * 12); the year is cut to two digits, and the month has no zero padding.
     */
    private String formatMonthLabel(int position, int realMonth) {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int realYear = currentYear;
        if (position >= 12) {
            int year = position + 1;
            if (year > 12) {
                realYear += 1;
            }
        }
        // 年月
        return String.valueOf(realYear).substring(2) + "年" +
                realMonth +
                "月";
    }

    /**
     * position is the 0-based current month. For September (8, quarter 3) the months are 9, 10,
     * 11, 12 and the quarter months 12, 3, 6 at positions 11, 14 and 17. The second 12 is the same
     * label and is dropped, which leaves six labels, the last two in the next year.
     */
    private String[] buildMonthLabels(int position) {
        int currentQuarter = position / 3 + 1;

        int currentMonth = position % 12 + 1;

        int nextMonth = (position + 1) % 12 + 1;
        int afterNextMonth = (position + 2) % 12 + 1;
        int nextNextMonth = (position + 3) % 12 + 1;

        // 下个季月
        int nextQuarterMonth = ((currentQuarter + 1) * 3) % 12;
        // A quarter-month value of 0 is month 12, so (quarter+1)*3 % 12 gives 12 for quarter 3
        // after the ternary below.
        int nextQuarterNextMonth = ((currentQuarter + 2) * 3) % 12;
        int nextQuarterNextNextMonth = ((currentQuarter + 3) * 3) % 12;

        nextQuarterMonth = nextQuarterMonth == 0 ? 12 : nextQuarterMonth;
        nextQuarterNextMonth = nextQuarterNextMonth == 0 ? 12 : nextQuarterNextMonth;
        nextQuarterNextNextMonth = nextQuarterNextNextMonth == 0 ? 12 : nextQuarterNextNextMonth;

        // LinkedHashSet keeps insertion order and removes repeated labels, so the result can have
        // fewer than seven entries.
        Set<String> monthSet = new LinkedHashSet<>(7);
        monthSet.add(formatMonthLabel(position, currentMonth));
        monthSet.add(formatMonthLabel(position + 1, nextMonth));
        monthSet.add(formatMonthLabel(position + 2, afterNextMonth));
        monthSet.add(formatMonthLabel(position + 3, nextNextMonth));

        monthSet.add(formatMonthLabel((currentQuarter + 1) * 3 - 1, nextQuarterMonth));
        monthSet.add(formatMonthLabel((currentQuarter + 2) * 3 - 1, nextQuarterNextMonth));
        monthSet.add(formatMonthLabel((currentQuarter + 3) * 3 - 1, nextQuarterNextNextMonth));

        return monthSet.toArray(new String[monthSet.size()]);
    }


    @Override
    public void setPresenter(OptionListener presenter) {
        this.presenter = presenter;
    }

    /**
     * Removes the "YY年" prefix and the trailing "月" to get the month number, then looks up its
     * letter; a bad label or index gives "", and then buildOptionCode returns the bare commodity
     * code.
     */
    private String parseMonthCode(int position) {
        try {
            String dateText = monthLabels[position].substring(3);
            String monthStr = dateText.substring(0, dateText.length() - 1);
            int monthInt = NumberUtils.parseInt(monthStr);
            return monthCodes.get(monthInt);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Turns "YY年M月" into yyyymm, for example "YY年3月" into 20YY03; any parse or index failure falls
     * back to the current year and month from the calendar.
     */
    private int parseYearMonth(int position) {
        try {
            String dateText = monthLabels[position];
            String yearStr = "20" + dateText.substring(0, 2);
            // A two-digit year below 20 is read as 21YY instead of 20YY.
            if (NumberUtils.parseInt(yearStr) < 2020) {
                yearStr = "21" + dateText.substring(0, 2);
            }
            String monthStr = dateText.substring(3, dateText.length() - 1);
            if (monthStr.length() == 1) {
                monthStr = "0" + monthStr;
            }
            return NumberUtils.parseInt(yearStr + monthStr);
        } catch (Exception e) {
            Calendar calendar = Calendar.getInstance();
            int currentMonth = calendar.get(Calendar.MONTH) + 1;
            String monthStr = currentMonth + "";
            if (currentMonth < 10) {
                monthStr = "0" + monthStr;
            }
            return NumberUtils.parseInt(calendar.get(Calendar.YEAR) + "" + monthStr);
        }
    }

    /**
     * Chain success callback from the presenter: the views update on the UI thread, while the
     * quote subscription is scheduled from the calling thread.
     */
    @Override
    public void onOptionChain(List<Option> calls, List<Option> puts, int expiryIndex) {
        runOnUiThread(() -> {
            monthSpinner.setText(currentMonth);
            loadingState.showSuccess();
            optionView.updateChain(calls, puts);
        });
        postStockUpdate(calls, puts);
    }

    /**
     * Derivative-market stocks give the chain helper their own simple stock; other stocks give it
     * their market with the commodity code.
     */
    private void updateOptionStock() {
        if (MarketUtils.isDerivativeMarket(stock.marketId)) {
            optionView.setSimpleStock(stock.getSimpleStock());
        } else {
            optionView.setSimpleStock(new SimpleStock(stock.marketId, stock.commodityCode));
        }
    }

    /**
     * Collects every call and put as a market/code pair so one subscription covers the header
     * symbol and the whole chain.
     */
    private void postStockUpdate(List<Option> calls, List<Option> puts) {
        List<SimpleStock> otherStocks = new ArrayList<>(calls.size() + puts.size());
        List<Option> allOptions = new ArrayList<>(calls.size() + puts.size());
        allOptions.addAll(calls);
        allOptions.addAll(puts);
        for (Option option : allOptions) {
            otherStocks.add(new SimpleStock(option.market, option.code));
        }
        // The lambda reads the indexStock field when it runs, half a second later, so it uses
        // whatever futures code the header holds then.
        handler.postDelayed(() -> requestQuotes(indexStock, otherStocks), 500);
    }

    /**
     * Subscribes only once the header stock has a market and a code; until then it re-posts itself
     * every 500 ms, and onDestroy cancels that loop.
     */
    private void requestQuotes(BaseStock stock, List<SimpleStock> otherStocks) {
        if (stock.marketId != -1 && !TextUtils.isEmpty(stock.code)) {
            List<SymbolMark> marks = new ArrayList<>(1);
            // The header symbol goes first and carries the region language; the option symbols
            // follow it.
            SymbolMark mark = stock.getSimpleStock();
            mark.language = ThemeUtil.getRegionCodeDefault(this);
            marks.add(mark);
            marks.addAll(otherStocks);
            pushHelper.resubscribe(new QuoteSubscription(marks, new EmptyQuotationListener() {
                @Override
                public void onSymbolPush(List<Symbol> symbolList, int pushType) {
                    //判断是否权限不足
                    if (FeatureAccessUtil.isFunctionEnabled(activity, indexStock.marketId)) {
                        // Pushed quotes update the header only when the feature is enabled for the
                        // header's market, and both indexStock and stock get the pushed values.
                        boolean update = false;
                        for (Symbol symbol : symbolList) {
                            if (indexStock.isSameAs(symbol)) {
                                update = true;
                                indexStock.copyPush(symbol);
                                HKOptionActivity.this.stock.copyPush(symbol);
                            }
                        }
                        if (update) {
                            handler.sendEmptyMessage(1);
                        }
                    }
                    // The chain always receives the pushes, even when the header update was
                    // skipped.
                    optionView.onSymbols(symbolList);
                }
            }));
        } else {
            // Retries with the current indexStock but keeps the same option list.
            handler.postDelayed(() -> requestQuotes(indexStock, otherStocks), 500);
        }
    }

    @Override
    public void onChainData(List<Option> calls, List<Option> puts) {
        postStockUpdate(calls, puts);
    }

    /**
     * Chain-helper callback with its own chain data; it leads to the same delayed quote
     * subscription.
     */
    @Override
    public void onOptionGroups(List<OptionGroup> allgroups) {
        // An empty group list leaves the previous groups and spinner text unchanged.
        if (allgroups.size() > 0) {
            optionGroups.clear();
            optionGroups.addAll(allgroups);
            // A group picked earlier is kept; otherwise the name comes from matching the stock's
            // commodity code, and it stays null if nothing matches.
            if (TextUtils.isEmpty(currentGroupName)) {
                matchOptionGroup(stock.commodityCode);
            }
            runOnUiThread(() -> groupSpinner.setText(currentGroupName));
        }
    }

    /**
     * Sets the header from a quote or placeholder stock. An empty name or code shows "--".
     */
    @Override
    public void onResult(BaseStock stock) {
        // Copies synchronously on the calling thread; the existing comment's non-null rule
        // applies, because indexStock is created in applyTitleBackground.
        indexStock.copy(stock);
        runOnUiThread(() -> {
            String name = UiUtil.firstNonEmpty(stock.name, "--");
            String code = UiUtil.firstNonEmpty(stock.code, "--");
            HKOptionActivity.this.stock.name = name;
            HKOptionActivity.this.stock.price = stock.price;
            HKOptionActivity.this.stock.lastClose = stock.lastClose;
            HKOptionActivity.this.stock.buyPrice0 = stock.buyPrice0;
            HKOptionActivity.this.stock.sellPrice0 = stock.sellPrice0;
            // Marks the displayed price as missing when the source price is NaN, as it is after
            // selectMonth and applyOptionGroup.
            HKOptionActivity.this.stock.setPriceNaN(Double.isNaN(stock.price));
            quoteTextBinder.bindLive(HKOptionActivity.this.stock);
            nameView.setText(name + " " + code);
        });
    }

    /**
     * Shows loading and asks the presenter for the chain of the given group code and year-month.
     */
    private void loadOptionGroup(String stockCode, int yearMonth) {
        loadingState.showLoading();
        presenter.loadOptionChainByCode(stockCode, yearMonth);
    }

    /**
     * An error code or message shows the error state, and a plain failure shows the empty state;
     * both switch to the UI thread first.
     */
    @Override
    public void onChainError(int code, String message) {
        runOnUiThread(() -> {
            loadingState.showError();
        });
    }

    @Override
    public void onChainFailure(String message) {
        runOnUiThread(() -> {
            loadingState.showEmpty();
        });
    }

    /**
     * Handles a stock returned from search in the "object" extra; other results only reach super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            BaseStock newStock = (BaseStock) data.getSerializableExtra("object");
            if (newStock != null) {
                // With a commodity code the stock is used at once in underlying mode (blockId 0);
                // without one, a quote lookup supplies the code first.
                if (!TextUtils.isEmpty(newStock.commodityCode)) {
                    stock.copy(newStock);
                    stock.blockId = 0;
                    simpleStock = resolveMarketStock(newStock);
                    updateOptionStock();
                    onResult(new BaseStock());
                    refreshCurrentOption();
                    applyStock(newStock, false);
                } else {
                    presenter.loadStockQuote(this, newStock.getSimpleStock(), new SimpleListener<Symbol>() {
                        @Override
                        public void onList(List<Symbol> symbols, int offset, String total) {
                            // Uses the first symbol only and expects a non-empty list.
                            Symbol symbol = symbols.get(0);
                            stock.copyOnly(symbol);
                            stock.blockId = 0;
                            simpleStock = resolveMarketStock(stock);
                            updateOptionStock();
                            runOnUiThread(() -> {
                                BaseStock clearStock = new BaseStock();
                                // The placeholder header keeps the stock's decimal count, so the
                                // binder formats prices with the right precision.
                                clearStock.dec = stock.dec;
                                onResult(clearStock);
                                refreshCurrentOption();
                                applyStock(stock, false);
                            });
                        }

                        @Override
                        public void onError(int code, String msg) {
                            super.onError(code, msg);
                        }

                        @Override
                        public void onFailure(String msg) {
                            super.onFailure(msg);
                        }
                    });
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Drops pending quote retries and header messages before the push helper is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (pushHelper != null) {
            pushHelper.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (pushHelper != null) {
            pushHelper.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pushHelper != null) {
            pushHelper.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (pushHelper != null) {
            pushHelper.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (pushHelper != null) {
            pushHelper.onStop();
        }
    }


    /**
     * Results arrive in onOptionGroups.
     */
    private void refreshPresenter() {
        presenter.loadOptionGroups();
    }


    /**
     * stockCode and yearMonth pass through unchanged to the final chain request; an empty
     * stockCode or -1 selects the chain by underlying.
     */
    private void requestOptionData(String stockCode, int yearMonth) {
        logInfo("香港期权：请求期货数据>" + simpleStock);
        if (!TextUtils.isEmpty(simpleStock.code)) {
            // The futures code for the selected month is built first, and its average price
            // becomes the chain's reference price.
            String optionCode = buildOptionCode();
            SimpleStock optionStock = new SimpleStock(simpleStock.marketId, optionCode);
            logInfo("香港期权：有商品代码，请求期货数据>" + optionStock);
            //获取期货均价
            presenter.loadAvgQuote(this, optionStock, new SimpleListener<Symbol>() {
                @Override
                public void onList(List<Symbol> symbols, int i, String s) {
                    Symbol symbol = symbols.get(0);
                    // The futures quote supplies the decimal count later used for header
                    // formatting.
                    stock.dec = symbol.getDec();
                    optionView.setReferencePrice(avgPriceOf(symbol));
                    // Matching runs here on the callback thread, but the spinner text is set on
                    // the UI thread only when a group matched.
                    boolean ret = matchOptionGroup(symbol.commodityCode);
                    logInfo("香港期权：有商品代码，期货数据回包>" + symbol + ", stockCode=" + stockCode + ", yearMonth=" + yearMonth);
                    runOnUiThread(() -> {
                        // The chain is requested after the average price arrives, whatever price
                        // came back.
                        if (TextUtils.isEmpty(stockCode) || yearMonth == -1) {
                            requestOptionList();
                        } else {
                            loadOptionGroup(stockCode, yearMonth);
                        }
                        if (ret) {
                            groupSpinner.setText(currentGroupName);
                        }
                    });
                }

                @Override
                public void onFailure(String s) {
                    // A failure is treated like an error with code 2018, so both load the chain
                    // without a reference price.
                    onError(2018, s);
                }

                @Override
                public void onError(int i, String s) {
                    logInfo("香港期权：有商品代码，期货数据回包空或者错误,code=" + i + ",msg=" + s + ", stockCode=" + stockCode + ", yearMonth=" + yearMonth);
                    // NaN reference price because no symbol arrived; the header resets, and the
                    // chain request still goes ahead.
                    optionView.setReferencePrice(avgPriceOf(null));
                    runOnUiThread(() -> {
                        onResult(new BaseStock());
                        if (TextUtils.isEmpty(stockCode) || yearMonth == -1) {
                            requestOptionList();
                        } else {
                            loadOptionGroup(stockCode, yearMonth);
                        }
                    });
                }
            });
        } else {
            // No commodity code yet: the underlying's quote supplies it, and the request then
            // repeats with the same arguments.
            logInfo("香港期权：没有商品代码，请求商品代码>" + stock.getSimpleStock());
            presenter.loadStockQuote(this, stock.getSimpleStock(), new SimpleListener<Symbol>() {
                @Override
                public void onList(List<Symbol> symbols, int i, String s) {
                    Symbol symbol = symbols.get(0);
                    // The match uses the symbol's commodity code before copyOnly puts it into
                    // stock.
                    boolean ret = matchOptionGroup(symbol.commodityCode);
                    stock.copyOnly(symbol);
                    simpleStock = resolveMarketStock(stock);
                    logInfo("香港期权：没有商品代码，商品代码数据回包>" + symbol);
                    runOnUiThread(() -> {
                        onResult(new BaseStock());
                        // Recursing only when a code was found stops the quote lookup from
                        // repeating without end.
                        if (!TextUtils.isEmpty(simpleStock.code)) {
                            requestOptionData(stockCode, yearMonth);
                            if (ret) {
                                groupSpinner.setText(currentGroupName);
                            }
                        } else {
                            // Without a commodity code, nothing can be loaded: both spinners
                            // clear, the empty state shows, and a toast tells the user.
                            currentGroupName = null;
                            groupSpinner.setText("");
                            monthSpinner.setText("");
                            onChainFailure("此商品没有commodityCode");
                            ToastUtils.showResourceToast(activity, R.string.hk_option_none);
                            PrintUtils.errorLogger.e("HKOption", "此商品没有commodityCode");
                        }
                    });
                }

                @Override
                public void onFailure(String message) {
                    // A failure falls into the same clearing path as an error, with code -1.
                    onError(-1, message);
                }

                @Override
                public void onError(int code, String message) {
                    runOnUiThread(() -> {
                        onResult(new BaseStock());
                        currentGroupName = null;
                        groupSpinner.setText("");
                        monthSpinner.setText("");
                        onChainFailure("没有拿到正股的商品详情，也就没有commodityCode");
                        PrintUtils.errorLogger.e("HKOption", "没有拿到正股的商品详情，也就没有commodityCode");
                    });
                }
            });
        }
    }

    private void logInfo(String info) {
        PrintUtils.debugLogger.i("HKOption", info);
    }

    /**
     * NaN means no reference price, used when the futures quote is missing.
     */
    private double avgPriceOf(Symbol symbol) {
        if (symbol != null) {
            return symbol.getAvgOptionNewPrice(activity);
        } else {
            return Double.NaN;
        }
    }

    /**
     * The first group whose code equals the commodity code wins. An empty code or an empty group
     * list returns false, and currentGroupName stays as it was.
     */
    private boolean matchOptionGroup(String commodityCode) {
        if (!TextUtils.isEmpty(commodityCode)) {
            if (optionGroups != null && optionGroups.size() > 0) {
                for (OptionGroup group : optionGroups) {
                    if (TextUtils.equals(commodityCode, group.code)) {
                        // Region code 0 picks name, and any other value picks nameTw, the same
                        // rule getGroupNames follows.
                        currentGroupName = ThemeUtil.getRegionCodeDefault(activity) == 0 ? group.name : group.nameTw;
                        return true;
                    }
                }
            }
        }
        logInfo("匹配香港期权正股commodityCode=" + commodityCode);
        return false;
    }

    /**
     * For example, a commodity code plus the suffix for month 3 gives the futures code; an empty
     * suffix leaves the bare commodity code.
     */
    private String buildOptionCode() {
        return simpleStock.code + monthSuffix;
    }

    /**
     * Lists group names in optionGroups order, so popup index i is optionGroups[i], and then
     * appends the "all" text from R.string.option_stocks; with no groups only that text is
     * returned.
     */
    private String[] getGroupNames() {
        int size = optionGroups.size();
        String allGroupText = ViewUtils.getString(this, R.string.option_stocks);
        if (size > 0) {
            String[] groups = new String[size + 1];
            int regionCode = ThemeUtil.getRegionCodeDefault(this);
            for (int i = 0; i < size; i++) {
                OptionGroup optionGroup = optionGroups.get(i);
                String name = regionCode == 0 ? optionGroup.name : optionGroup.nameTw;
                groups[i] = name;
            }
            groups[size] = allGroupText;
            return groups;
        }
        return new String[]{allGroupText};
    }

    /**
     * position must index optionGroups in the order getGroupNames lists them; any exception,
     * including a bad index, is caught and logged, after the spinner texts have already changed.
     */
    void applyOptionGroup(String text, int position) {
        try {
            groupSpinner.setText(text);
            monthSpinner.setText(currentMonth);
            currentGroupName = text;
            OptionGroup optionsGroup = optionGroups.get(position);
            BaseStock optionStock = new BaseStock();
            optionStock.marketId = optionsGroup.market;
            optionStock.commodityCode = optionsGroup.code;
            optionStock.code = optionsGroup.code;
            optionStock.name = optionsGroup.name;
            optionStock.cnName = optionsGroup.name;
            optionStock.twName = optionsGroup.nameTw;
            // Saves the group as the remembered selection with the futures-index flag set to 1.
            applyStock(optionStock, true);

            stock.copy(optionStock);
            // blockId 1 puts the screen in group mode, so later month changes request by group
            // code.
            stock.blockId = 1;
            simpleStock = resolveMarketStock(optionStock);
            optionView.setSimpleStock(new SimpleStock(optionsGroup.market, optionsGroup.code));
            // Like selectMonth, the header moves to the group's futures code with a NaN price
            // before new quotes arrive.
            if (indexStock != null) {
                indexStock.code = buildOptionCode();
                indexStock.price = Double.NaN;
                onResult(indexStock);
            }
            requestOptionData(optionsGroup.code, yearMonth);
        } catch (Exception e) {
            PrintUtils.debugLogger.e("HKOption", "选择期权分组选项异常：" + e.toString());
        }
    }

    /**
     * Saves the selection and updates the group label as one step, for search results and group
     * picks.
     */
    private void applyStock(BaseStock stock, boolean futuresIndex) {
        saveTrackingInfo(activity, stock, futuresIndex);
        showGroupName(stock);
    }

    /**
     * Stores market, codes, name and the futures-index flag; they are written to disk only when a
     * context is given.
     */
    private static void saveTrackingInfo(Context context, BaseStock stock, boolean futuresIndex) {
        SelectionPreferences optionSelection = PreferenceManager.getInstance().getSelectionPreferences();
        optionSelection.setOptionMarketId(stock.marketId);
        optionSelection.setOptionCommodityCode(stock.commodityCode);
        optionSelection.setOptionCode(stock.code);
        optionSelection.setOptionName(stock.name);
        optionSelection.setOptionFuturesIndex(futuresIndex ? 1 : 0);
        if (context != null) {
            optionSelection.saveOption(context.getApplicationContext());
        }
    }

    /**
     * Only market type 1 resets the group label to the "all" text; other markets keep the current
     * name.
     */
    private void showGroupName(BaseStock stock) {
        int marketType = MarketUtils.getMarketType(stock.marketId);
        if (marketType == 1) {
            String allGroupText = ViewUtils.getString(this.activity, R.string.option_stocks);
            currentGroupName = allGroupText;
            groupSpinner.setText(allGroupText);
        }
    }

}
