/*
 * Provides the shared form for one stock alert with four rules (upper price, lower price, upper
 * percent, lower percent), each with an on/off switch, an input and a tip line.
 * applyTitleBackground finds the views and wires the focus, text and button listeners. initContent
 * then reads the stock or an existing alert from the intent, fills the form, starts live quote
 * pushes when the feature is enabled, and loads one quote in the background. Quote data reaches
 * onSymbolsLoaded, which updates the stock header and recomputes every tip. Save builds a
 * WarningBean and hands it to the subclass's saveWarning, while delete goes through a
 * WarningManager and closes the screen on success.
 */
package com.cyvivio.app.main.market.warning.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import app.util.AccountManager;
import app.util.FeatureAccessUtil;
import app.util.UiUtil;
import app.util2.NumberUtils;
import app.util2.RatioUtils;
import app.util2.ThreadUtils;
import app.util2.ThrottledClickListener;

import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.QuotationRepository;
import com.cyvivio.app.main.market.quotation.QuoteSubscription;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.WarningBean;
import com.cyvivio.app.main.market.util.PushHelper;
import com.cyvivio.app.main.market.util.QuotationUtils;
import com.cyvivio.app.main.search.activity.SearchActivity;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.warning.OperationListener;
import com.cyvivio.app.warning.ThresholdCompare;
import com.cyvivio.app.warning.WarningManager;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class WarningSetUpActivity extends AppBaseActivity implements OperationListener {

    /**
     * The stock the alert is for; initContent guarantees it is non-null by falling back to an
     * empty BaseStock.
     */
    protected BaseStock stock;
    /**
     * The alert passed in for editing, or null when the intent carried a BaseStock or nothing.
     */
    protected WarningBean warningBean;

    protected TextView stockNameView;
    protected TextView stockCodeView;
    protected TextView newPriceView;
    protected TextView changeView;
    protected TextView changePctView;

    protected EditText maxPriceInput;
    protected EditText minPriceInput;
    protected EditText maxPctInput;
    protected EditText minPctInput;

    protected Switch maxPriceSwitch;
    protected Switch minPriceSwitch;
    protected Switch maxPctSwitch;
    protected Switch minPctSwitch;

    protected TextView maxPriceErrTip;
    protected TextView minPriceErrTip;
    protected TextView maxPctErrTip;
    protected TextView minPctErrTip;

    protected Button saveButton;
    protected Button deleteButton;
    /**
     * Stays null when the feature check in startPush fails, which is why the lifecycle overrides
     * test it before use.
     */
    protected PushHelper pushHelper;
    protected int marketType;
    /**
     * Compares an input price with the displayed last price. It is created in initContent before
     * the form is filled, because filling fires the text watchers that use it.
     */
    protected ThresholdCompare checker;

    /**
     * Finds this stock's symbol by key. If it is found, the quote is copied into stock, the header
     * is redrawn and the tips are recomputed, since the tips depend on the last close and the last
     * price. The map and the symbol list are cleared in finally, so they are emptied even when
     * nothing matches or binding throws.
     */
    final void onSymbolsLoaded(List<Symbol> symbols) {
        runOnUiThread(()->{
            Map<String, Symbol> map = QuotationUtils.mapByKey(symbols);
            try {
                Symbol symbol = map.get(stock.getKey());
                if (symbol != null) {
                    stock.copyPush(symbol);
                    bindStock(stock);
                    refreshTips();
                }
            } finally {
                map.clear();
                QuotationUtils.clearSymbols(symbols);
            }
        });
    }

    /**
     * Shows the price that the upper percent would reach. Example: with a last close of 10.00, an
     * input of 5 gives maxPct 0.05 and a tip of 10.5, formatted to stock.dec decimals and colored
     * by the sign of maxPct. An empty input returns early and leaves the old tip, and the switch
     * state is not consulted.
     */
    private void onMaxPctChanged(String maxPctStr) {
        if (TextUtils.isEmpty(maxPctStr)) {
            return;
        }
        double maxPct = NumberUtils.parseDouble(maxPctStr) / 100d;
        double maxPrice = stock.lastClose * (1.0 + maxPct);
        maxPctErrTip.setTextColor(UiUtil.getTrendColor(activity, maxPct));
        maxPctErrTip.setText(RatioUtils.formatDefault(maxPrice, stock.dec));
    }

    /**
     * With the switch on, a price not below the last price shows its signed change rate from the
     * last close in trend color, and a lower price shows the price_low_to error. With the switch
     * off the tip is cleared.
     */
    private void onMaxPriceChanged(String maxPriceStr) {
        if (maxPriceSwitch.isChecked()) {
            if (isMaxPriceValid(maxPriceStr)) {
                double priceVal = NumberUtils.parseDouble(maxPriceStr);
                double rate = RatioUtils.changeRate(priceVal, stock.lastClose);
                maxPriceErrTip.setText(RatioUtils.formatSignedAmount(rate, stock.dec));
                maxPriceErrTip.setTextColor(UiUtil.getTrendColorByIndex(activity, rate, R.attr.warning_setup_item_percent));
            } else {
                maxPriceErrTip.setTextColor(UiUtil.getThemeAttrColor(this, R.attr.warning_setup_item_err));
                maxPriceErrTip.setText(R.string.price_low_to);
            }
        } else {
            maxPriceErrTip.setText("");
        }
    }

    private void onMinPctChanged(String minPctStr) {
        if (TextUtils.isEmpty(minPctStr)) {
            return;
        }
        // The lower percent is typed as a positive number and negated here: with a last close of
        // 10.00, an input of 5 gives minPct -0.05 and a tip of 9.5.
        double minPct = -(NumberUtils.parseDouble(minPctStr) / 100d);
        double minPrice = stock.lastClose * (1.0 + minPct);
        minPctErrTip.setTextColor(UiUtil.getTrendColor(activity, minPct));
        minPctErrTip.setText(RatioUtils.formatDefault(minPrice, stock.dec));
    }

    /**
     * Mirrors onMaxPriceChanged, except that a valid lower price must not be above the last price;
     * otherwise price_high_to is shown.
     */
    private void onMinPriceChanged(String minPriceStr) {
        if (minPriceSwitch.isChecked()) {
            if (isMinPriceValid(minPriceStr)) {
                double minPrice = NumberUtils.parseDouble(minPriceStr);
                double minPct = RatioUtils.changeRate(minPrice, stock.lastClose);
                minPriceErrTip.setText(RatioUtils.formatSignedAmount(minPct, stock.dec));
                minPriceErrTip.setTextColor(UiUtil.getTrendColorByIndex(activity, minPct, R.attr.warning_setup_item_percent));
            } else {
                minPriceErrTip.setText(R.string.price_high_to);
                minPriceErrTip.setTextColor(UiUtil.getThemeAttrColor(this, R.attr.warning_setup_item_err));
            }
        } else {
            minPriceErrTip.setText("");
        }
    }

    /**
     * Reads the last price from the text of newPriceView, so until the first quote arrives the
     * comparison is made against the placeholder "--".
     */
    private boolean isMinPriceValid(String minPriceStr) {
        String lastPriceStr = newPriceView.getText().toString();
        return checker.isNotAbove(minPriceStr, lastPriceStr);
    }

    /**
     * Recomputes all four tips from the current inputs; it runs after a quote update so the tips
     * follow the new prices.
     */
    final void refreshTips() {
        String maxPriceStr = maxPriceInput.getText().toString();
        String minPriceStr = minPriceInput.getText().toString();
        String maxPctStr = maxPctInput.getText().toString();
        String minPctStr = minPctInput.getText().toString();

        onMaxPriceChanged(maxPriceStr);
        onMinPriceChanged(minPriceStr);
        onMaxPctChanged(maxPctStr);
        onMinPctChanged(minPctStr);
    }

    private boolean isMaxPriceValid(String maxPriceStr) {
        String lastPriceStr = newPriceView.getText().toString();
        return checker.isNotBelow(maxPriceStr, lastPriceStr);
    }

    /**
     * Turns off and clears any checked price rule whose input is blank or fails the comparison
     * with the last price, and any checked percent rule whose input is blank; percent values get
     * no range check. It runs on every focus change and before a save, so a blank field is not
     * left switched on when the user moves away or saves.
     */
    private void fixSwitches() {

        String maxPriceStr = maxPriceInput.getText().toString();
        String minPriceStr = minPriceInput.getText().toString();

        if (maxPriceSwitch.isChecked()) {
            if (TextUtils.isEmpty(maxPriceStr.trim()) || !isMaxPriceValid(maxPriceStr)) {
                maxPriceSwitch.setChecked(false);
                maxPriceInput.setText("");
                maxPriceErrTip.setText("");
            }
        }

        if (minPriceSwitch.isChecked()) {
            if (TextUtils.isEmpty(minPriceStr.trim()) || !isMinPriceValid(minPriceStr)) {
                minPriceSwitch.setChecked(false);
                minPriceInput.setText("");
                minPriceErrTip.setText("");
            }
        }

        String maxPctStr = maxPctInput.getText().toString();
        String minPctStr = minPctInput.getText().toString();
        if (maxPctSwitch.isChecked() && TextUtils.isEmpty(maxPctStr.trim())) {
            maxPctSwitch.setChecked(false);
            maxPctInput.setText("");
            maxPctErrTip.setText("");
        }

        if (minPctSwitch.isChecked() && TextUtils.isEmpty(minPctStr.trim())) {
            minPctSwitch.setChecked(false);
            minPctInput.setText("");
            minPctErrTip.setText("");
        }
    }

    /**
     * Copies all four switches and all four values, so a value is stored even when its switch is
     * off. Every value, the percents included, is rounded half up to stock.dec digits: with dec 2,
     * an input of 3.456 becomes 3.46. The name comes from the header view, which holds "--" when
     * the stock has no name.
     */
    private WarningBean buildWarningBean() {
        WarningBean warning = new WarningBean();

        warning.upPriceSwitch = maxPriceSwitch.isChecked();
        warning.downPriceSwitch = minPriceSwitch.isChecked();
        warning.upPctSwitch = maxPctSwitch.isChecked();
        warning.downPctSwitch = minPctSwitch.isChecked();

        int digit = stock.dec;
        warning.upPrice = NumberUtils.roundHalfUp(NumberUtils.parseDouble(maxPriceInput.getText().toString()), digit);
        warning.downPrice = NumberUtils.roundHalfUp(NumberUtils.parseDouble(minPriceInput.getText().toString()), digit);
        warning.upPct = NumberUtils.roundHalfUp(NumberUtils.parseDouble(maxPctInput.getText().toString()), digit);
        warning.downPct = NumberUtils.roundHalfUp(NumberUtils.parseDouble(minPctInput.getText().toString()), digit);

        warning.marketId = stock.marketId;
        warning.code = stock.code;
        warning.stockName = stockNameView.getText().toString();

        return warning;
    }

    /**
     * Subscribes to live quotes for this one stock only when the feature is enabled for
     * marketType. The subscription is sent one second later on the main looper, after
     * pushHelper.onCreate has run.
     */
    private void startPush() {
        if (FeatureAccessUtil.isFunctionEnabled(activity, marketType)) {
            List<SimpleStock> symbols = new ArrayList<>(1);
            symbols.add(new SimpleStock(stock.marketId, stock.code));

            pushHelper = new PushHelper("warning");
            pushHelper.onCreate();
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                QuoteSubscription subscription = new QuoteSubscription(symbols, 1, new WarningSymbolListCallback(this));
                pushHelper.updateQuote(subscription);
            }, 1000);
        }
    }

    @Override
    protected void initContent() {
        Bundle bundle = getIntent().getExtras();
        String title = getString(R.string.warning);
        // The title extra replaces the default only when it is non-empty. The object extra decides
        // the flow: a BaseStock means adding, and a WarningBean means editing, with only its
        // market id and code used to build the stock.
        if (bundle != null) {
            String extraTitle = bundle.getString("title");
            if (!TextUtils.isEmpty(extraTitle)) {
                title = extraTitle;
            }
            Parcelable objectValue = bundle.getParcelable("object");
            if (objectValue instanceof BaseStock) {
                stock = (BaseStock) objectValue;
            } else if (objectValue instanceof WarningBean) {
                WarningBean bean = (WarningBean) objectValue;
                warningBean = bean;
                stock = new BaseStock(bean.marketId, bean.code);
            }
        }
        // Keeps stock non-null when the intent carried neither type.
        if (stock == null) {
            stock = new BaseStock();
        }
        titleView.setText(TextUtils.isEmpty(title) ? getString(R.string.warning) : title);
        bindStockName(stock);
        // Placeholders shown until a quote arrives.
        newPriceView.setText("--");
        changePctView.setText("--");

        // 开启推送
        startPush();
        // Must exist before fillWarning, whose setText calls fire the price text watchers that
        // call the checker.
        checker = new ThresholdCompare();
        if (null != warningBean) {
            fillWarning(warningBean);
        }
        // Draws the header from the stock as it is now; onSymbolsLoaded redraws it after quote
        // data is copied in.
        bindStock(stock);
        //异步加载一次
        ThreadUtils.executeRequest(()->{
            List<SimpleStock> symbols = new ArrayList<>(1);
            symbols.add(new SimpleStock(stock.marketId, stock.code));
            QuotationRepository repository = new QuotationRepository();
            repository.loadSymbolsSorted(symbols, new WarningListCallback(this));
        });
    }

    @Override
    protected void onSearchClick() {
        SearchActivity.startFromAddWarn(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pushHelper is set only when startPush passed its feature check, so each lifecycle
        // forward checks for null.
        if (null != pushHelper) {
            pushHelper.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != pushHelper) {
            pushHelper.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != pushHelper) {
            pushHelper.onResume();
        }
    }

    /**
     * Called before saving: it first drops blank or invalid rules, then requires at least one
     * switch to stay on.
     */
    protected boolean hasValidRule() {
        fixSwitches();
        return !isNoRuleSet();
    }

    boolean isNoRuleSet() {
        return !(maxPctSwitch.isChecked() || minPctSwitch.isChecked() || maxPriceSwitch.isChecked() || minPriceSwitch.isChecked());
    }

    @Override
    protected void applyTitleBackground(View container) {

        stockNameView = (TextView) container.findViewById(R.id.stock_name_id);
        stockCodeView = (TextView) container.findViewById(R.id.stock_code_id);
        newPriceView = (TextView) container.findViewById(R.id.stock_new_price_id);
        changeView = (TextView) container.findViewById(R.id.stock_change_id);
        changePctView = (TextView) container.findViewById(R.id.stock_change_pct_id);

        maxPriceInput = (EditText) container.findViewById(R.id.stock_max_price_id);
        minPriceInput = (EditText) container.findViewById(R.id.stock_min_price_id);
        maxPctInput = (EditText) container.findViewById(R.id.stock_max_pct_id);
        minPctInput = (EditText) container.findViewById(R.id.stock_min_pct_id);

        maxPriceSwitch = (Switch) container.findViewById(R.id.stock_max_price_switch_id);
        minPriceSwitch = (Switch) container.findViewById(R.id.stock_min_price_switch_id);
        maxPctSwitch = (Switch) container.findViewById(R.id.stock_max_pct_switch_id);
        minPctSwitch = (Switch) container.findViewById(R.id.stock_min_pct_switch_id);

        maxPriceErrTip = (TextView) container.findViewById(R.id.stock_max_price_err_tip_id);
        minPriceErrTip = (TextView) container.findViewById(R.id.stock_min_price_err_tip_id);
        maxPctErrTip = (TextView) container.findViewById(R.id.stock_max_pct_err_tip_id);
        minPctErrTip = (TextView) container.findViewById(R.id.stock_min_pct_err_tip_id);
        saveButton = (Button) container.findViewById(R.id.save_id);
        deleteButton = (Button) container.findViewById(R.id.delete_id);

        // Every focus change, gained or lost, runs fixSwitches first, and only then is the focused
        // field's switch turned on. In the other order, fixSwitches would switch off the field
        // just entered, because its input is still blank.
        maxPriceInput.setOnFocusChangeListener((v, hasFocus) -> {
            fixSwitches();
            if (v == maxPriceInput && hasFocus) {
                maxPriceSwitch.setChecked(true);
            }
        });

        maxPriceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each input's watcher recomputes only its own tip.
                onMaxPriceChanged(s.toString());
            }
        });

        minPriceInput.setOnFocusChangeListener((v, hasFocus) -> {
            fixSwitches();
            if (v == minPriceInput && hasFocus) {
                minPriceSwitch.setChecked(true);
            }
        });

        minPriceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onMinPriceChanged(s.toString());
            }
        });

        maxPctInput.setOnFocusChangeListener((v, hasFocus) -> {
            fixSwitches();
            if (v == maxPctInput && hasFocus) {
                maxPctSwitch.setChecked(true);
            }
        });

        maxPctInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onMaxPctChanged(s.toString());
            }
        });

        minPctInput.setOnFocusChangeListener((v, hasFocus) -> {
            fixSwitches();
            if (v == minPctInput && hasFocus) {
                minPctSwitch.setChecked(true);
            }
        });

        minPctInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onMinPctChanged(s.toString());
            }
        });

        // Throttled against rapid repeat taps. Nothing is saved unless hasValidRule leaves at
        // least one rule on, and the subclass decides whether saving adds or modifies.
        saveButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (hasValidRule()) {
                    WarningBean warning = buildWarningBean();
                    saveWarning(warning);
                }
            }
        });

        // Delete skips the rule check and passes a bean built from the current form to
        // confirmDelete; DeleteWarningListener handles the result.
        deleteButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                WarningBean warning = buildWarningBean();
                deleteWarning(warning);
            }
        });

        // Only modify mode shows delete here; the add screen can still reveal it later when it
        // finds an existing alert.
        if (getMode() == 1) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        showSearchLayout();
        onSetupDone();
    }

    protected abstract void saveWarning(WarningBean warning);


    private void onSetupDone() {
    }

    public static void start(Context context, BaseStock stock, String title, Class activityClass) {
        startWithResult(context, title, stock, -1, activityClass);
    }


    /**
     * Opens the form only for a logged-in user and otherwise shows the login screen. A requestCode
     * of -1 means a plain start; any other value casts context to Activity to start for result, so
     * callers passing a code must pass an Activity.
     */
    public static void startWithResult(Context context, String title, Parcelable object,
                                       int requestCode, Class activityClass) {
        if (AccountManager.isLoggedIn(context)) {
            Intent intent = new Intent(context, activityClass);
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putParcelable("object", object);
            intent.putExtras(bundle);

            if (requestCode != -1) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        } else {
            LoginActivity.startLoginActivity(context);
        }
    }

    /**
     * A null alert leaves the form unchanged. Each rule whose value is zero or NaN is switched off
     * and its input emptied. Otherwise its switch is turned on before the text is set, so the text
     * watcher sees the switch on and shows the tip. Prices use the market's decimals from the
     * market id, and percents use two decimals.
     */
    public final void fillWarning(WarningBean warningBean) {
        if (warningBean == null) {
            return;
        }
        runOnUiThread(()->{
            int decimals = MarketUtils.getDecimals(warningBean.marketId);
            // 设置最高价Switch
            if (RatioUtils.isZeroOrNaN(warningBean.upPrice)) {
                maxPriceSwitch.setChecked(false);
                maxPriceInput.setText("");
            } else {
                String priceStr = RatioUtils.formatDefault(warningBean.upPrice, decimals);
                maxPriceSwitch.setChecked(true);
                maxPriceInput.setText(priceStr);
            }
            // 设置最低价Switch
            if (RatioUtils.isZeroOrNaN(warningBean.downPrice)) {
                minPriceSwitch.setChecked(false);
                minPriceInput.setText("");
            } else {
                String priceStr = RatioUtils.formatDefault(warningBean.downPrice, decimals);
                minPriceSwitch.setChecked(true);
                minPriceInput.setText(priceStr);
            }
            // 设置最高涨跌幅Switch
            if (RatioUtils.isZeroOrNaN(warningBean.upPct)) {
                maxPctSwitch.setChecked(false);
                maxPctInput.setText("");
            } else {
                String percentStr = RatioUtils.formatDefault(warningBean.upPct, 2);
                maxPctSwitch.setChecked(true);
                maxPctInput.setText(percentStr);
            }
            // 设置最低涨跌幅Switch
            if (RatioUtils.isZeroOrNaN(warningBean.downPct)) {
                minPctSwitch.setChecked(false);
                minPctInput.setText("");
            } else {
                String percentStr = RatioUtils.formatDefault(warningBean.downPct, 2);
                minPctSwitch.setChecked(true);
                minPctInput.setText(percentStr);
            }
        });
    }

    /**
     * Shows the price, the signed change and the signed change percent in a single trend color
     * taken from the change percent. It then rebinds the name and code, which a quote may have
     * filled in.
     */
    void bindStock(BaseStock warningStock) {
        double changePct = warningStock.getChangePct();
        int color = UiUtil.getTrendColorByIndex(this, changePct, R.attr.warning_setup_stock_other);
        newPriceView.setText(RatioUtils.formatDefault(warningStock.price, warningStock.dec));
        String txt = RatioUtils.formatSignedAmount(changePct, warningStock.dec);
        changePctView.setText(txt);
        changePctView.setTextColor(color);

        StringBuilder builder = new StringBuilder();
        builder.append(RatioUtils.formatSignedOrDash(warningStock.getChange(), warningStock.dec));
        changeView.setText(builder.toString());
        changeView.setTextColor(color);
        newPriceView.setTextColor(color);

        bindStockName(warningStock);
    }

    //绑定股票名字与Code，name为空时用--替代，支持tradecode的市场code用tradecode替代（如果tradecode不为空）
    private void bindStockName(BaseStock warningStock) {
        String name = !TextUtils.isEmpty(warningStock.name) ? warningStock.name : "--";
        String code = !TextUtils.isEmpty(warningStock.code) ? warningStock.code : "--";
        if (MarketUtils.supportsTradeCode(warningStock.marketId) && !TextUtils.isEmpty(warningStock.tradeCode)) {
            code = warningStock.tradeCode;
        }
        stockNameView.setText(name);
        stockCodeView.setText(code);
    }

    // 删除
    protected void deleteWarning(WarningBean warning) {
        new WarningManager(this, new DeleteWarningListener()).confirmDelete(warning);
    }

    /**
     * On success it shows a toast, returns RESULT_OK so a caller that used request 1999 reloads,
     * and closes the screen. Any other code only shows the error toast and leaves the form open.
     */
    class DeleteWarningListener implements OperationListener {
        @Override
        public void onOperationResult(int code, String msg) {
            if (code == 0) {
                showToast(R.string.delete_warning_ok);
                setResult(RESULT_OK);
                finish();
            } else {
                showToast(R.string.delete_warning_err);
            }
        }

    }

    /**
     * Does nothing in the base class; the subclasses override it to handle save results.
     */
    @Override
    public void onOperationResult(int code, String msg) {
    }

    @Override
    protected int registerFinishReceiver() {
        // Supplies the layout resource for the form.
        return R.layout.activity_warning_setup;
    }

    /**
     * Subclasses return 0 for adding and 1 for modifying; applyTitleBackground shows the delete
     * button only for 1.
     */
    protected abstract int getMode();
}
