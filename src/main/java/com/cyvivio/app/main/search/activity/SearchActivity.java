/*
 * Stock search screen whose behaviour depends on the caller. The static starters put a type string
 * into the intent, along with either a request code under "arg" or an id under "what"; parseIntent
 * reads these extras in initViews. initListeners finds the views and creates the handler, so it
 * must run before initViews, which uses them. Each text change schedules a debounced search. An
 * empty box shows the history, and otherwise the presenter searches and reports back through
 * showResults or showEmptyResult. showList creates the adapter once. An item tap then returns the
 * stock to the caller, opens a screen chosen by type, or opens stock detail over all the results.
 */
package com.cyvivio.app.main.search.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AccountManager;
import app.util.AppUtil;
import app.util.FeatureAccessUtil;
import app.util.HashCodeHelper;
import app.util.SearchHistory;
import app.bus.callback.SimpleTextWatcher;
import app.bus.event.IntPair;
import app.util2.PrintUtils;
import app.util2.ThrottledClickListener;
import app.util2.ToastUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.base.recycler.InsetItemDecoration;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.hkstock.teletext.activity.TeletextActivity;
import com.cyvivio.app.main.market.hkstock.warrant.activity.WarrantActivity;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.MarketCache;
import com.cyvivio.app.main.market.warning.activity.WAdditionActivity;
import com.cyvivio.app.main.search.bean.SearchBean;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.search.adapter.SearchResultAdapter;
import com.cyvivio.app.search.contract.SearchPresenter;
import com.cyvivio.app.search.contract.SearchView;
import com.cyvivio.app.search.presenter.SearchPresenterImpl;
import com.cyvivio.app.stats.StatsReporter;
import com.cyvivio.app.widget.CustomKeyboard;
import com.cyvivio.app.widget.dialog.CommonDialogBuilder;

import dz.astock.shiji.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends BaseActivity implements SearchView {

    /**
     * Nonzero only when the type is FROM_OPTIONAL, in which case it equals the "what" extra; it is
     * passed to the presenter constructor.
     */
    private int optionalCode = 0;
    private String type;
    private static final String FROM_OPTIONAL = "from_optional";
    private static final String FROM_OPTION = "from option";// 跳转期权页面搜索列表
    private static final String FROM_ALL = "from all";
    private static final String FROM_AB_HANDICAP = "from_ab_handicap";
    private static final String FROM_BROKER_TRACKING = "from_broker_tracking";// 券商跟踪
    private static final String FROM_INVEST_NOTE = "from_invest_note";// 股票笔记
    private static final String FROM_ADD_WARN = "from_add_warn";// 添加预警
    private static final String FROM_WARRANT = "from warrant";// 认股证
    private static final String FROM_TELETEXT = "from teletext";// 图文直播
    private static final String FROM_METHOD = "from_method";
    /**
     * Text to prefill the search box. launch stores an empty string and startWithWhat stores
     * nothing, so these starters never prefill.
     */
    private String action;
    /**
     * Request code from launch. A positive value makes an item tap return the stock through
     * setResult, whatever the type.
     */
    private int argCode;
    private int what;

    /**
     * When non-empty, limits both the history and the search to the markets of these stocks.
     */
    private ArrayList<SimpleStock> stocks;
    /**
     * The list currently shown. onAdded and onRemoved index into it by adapter position.
     */
    private List<SearchBean> searchResults;

    /**
     * A single static instance shared by every SearchActivity and returned from createRegistry.
     */
    private static final HashCodeHelper sPool = new HashCodeHelper(3);
    private SearchResultAdapter adapter;
    private Handler handler;
    private SearchPresenter presenter;

    private EditText searchInput;
    private View noResultView;
    private View historyLayout;
    private RecyclerView recyclerView;
    private View cancelButton;
    private View clearHistoryButton;
    private View historyTitle;
    private CustomKeyboard keyboard;
    private View keyboardLayout;

    public static void startFromAll(Context context){
        startWithType(context, FROM_ALL);
    }

    public static void startFromTeletext(Context context) {
        startWithType(context, FROM_TELETEXT);
    }

    public static void startFromWarrant(Context context) {
        startWithType(context, FROM_WARRANT);
    }

    public static void startFromAddWarn(Context context) {
        startWithType(context, FROM_ADD_WARN);
    }

    public static void startFromOptional(Context context, int currentId) {
        startWithWhat(context, FROM_OPTIONAL, currentId);
    }

    public static void startFromOption(Activity activity) {
        // Fixed request code 1000 is also stored as "arg", so a tap returns the chosen stock to
        // the caller.
        launch(activity, FROM_OPTION, null, 1000);
    }

    public static void startFromInvestNote(Activity activity, ArrayList<SimpleStock> stocks) {
        launch(activity, FROM_INVEST_NOTE, stocks, 2189);
    }

    public static void startFromAbHandicap(Activity activity, int requestCode) {
        launch(activity, FROM_AB_HANDICAP, null, requestCode);
    }

    public static void startFromBrokerTracking(Activity activity, int requestCode) {
        launch(activity, FROM_BROKER_TRACKING, null, requestCode);
    }

    public static void startFromMethod(Context context) {
        startWithType(context, FROM_METHOD);
    }

    /**
     * The request code doubles as "arg", so only a positive code makes the selection come back as
     * a result; with 0, taps fall through to the type checks.
     */
    private static void launch(Activity activity, @Nullable String type, @Nullable ArrayList<SimpleStock> stocks, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, SearchActivity.class);

        Bundle bundle = new Bundle();
        bundle.putInt("arg", requestCode);
        bundle.putString("type", type);
        bundle.putString("action", "");
        bundle.putParcelableArrayList("object", stocks);

        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    private static void startWithType(Context context, @Nullable String type) {
        startWithWhat(context, type, 0);
    }

    /**
     * No "arg" or "object" extras are stored, so argCode reads 0 and stocks stays null, which
     * means taps open screens and every supported market is searched.
     */
    private static void startWithWhat(Context context, @Nullable String type, int what) {
        Intent intent = new Intent(context, SearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putInt("what", what);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        // Must run before the presenter is built, because optionalCode comes from the extras.
        parseIntent();
        setPresenter(new SearchPresenterImpl(optionalCode, this));
        // Needs the presenter set above and the views found in initListeners.
        refreshHistory();

        if (!TextUtils.isEmpty(action)) {
            searchInput.setText(action);
        }
    }

    @Override
    protected void initListeners() {
        handler = new SearchHandler(this);
        searchInput = (EditText) findViewById(R.id.et);
        cancelButton = findViewById(R.id.btn_cancel);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        clearHistoryButton = findViewById(R.id.tv_history_clear);
        noResultView = findViewById(R.id.tv_no_result);
        historyLayout = findViewById(R.id.layout_history);
        historyTitle = findViewById(R.id.tv_history_title);
        keyboardLayout = findViewById(R.id.ll_keyboard);

        keyboard = createKeyboard();

        // Consumes the touch by returning true, so the EditText's own touch handling does not run
        // and only the keyboard toggle happens.
        searchInput.setOnTouchListener((v, event) -> {
            toggleKeyboard();
            return true;
        });

        initSearchIcon();
        setListeners();
    }

    private void toggleKeyboard() {
        if(keyboard == null){
            keyboard = createKeyboard();
        }

        // While the system keyboard is active, the custom keyboard is shown. Otherwise it is bound
        // to the input, the soft keyboard is hidden and focus moves to the box.
        if(keyboard.isSystemKeyboardActive()){
            keyboard.showKeyboard();
        } else {
            keyboard.bindInput(searchInput);
            ViewUtils.hideSoftInput(SearchActivity.this);
            searchInput.requestFocus();
            searchInput.setFocusableInTouchMode(true);
        }
    }

    private CustomKeyboard createKeyboard() {
        CustomKeyboard keyboard = new CustomKeyboard((Context) SearchActivity.this, keyboardLayout);
        keyboard.setCallback((keyCode, msg) -> {
            PrintUtils.debugLogger.d("SearchActivity", "keyCode=" + keyCode + ", msg=" + msg);
        });
        return keyboard;
    }

    /**
     * One id per given stock, duplicates included, in list order. Example: stocks in markets 1, 1
     * and 2 give [1, 1, 2].
     */
    private int[] getMarketIds() {
        if (stocks != null && stocks.size() > 0) {
            int[] ids = new int[stocks.size()];

            for (int i = 0, len = stocks.size(); i < len; i++) {
                ids[i] = stocks.get(i).marketId;
            }

            return ids;
        }

        return MarketCache.getSupportedMarketIds();
    }

    private void initSearchIcon() {
        @SuppressWarnings("deprecation") Drawable image = getResources().getDrawable(R.mipmap.icon_top_search);
        final int dp13 = ViewUtils.dpToPx(this, 13f);
        image.setBounds(0, 0, dp13, dp13);
        searchInput.setCompoundDrawables(image, null, null, null);
    }

    private void refreshHistory() {
        int[] marketIds = getMarketIds();
        List<SearchBean> tmp = presenter.getAllStocks(marketIds);
        List<SearchBean> histories;

        int size = tmp.size();
        // FROM_ALL reverses the whole list. Other types group by market in the order of marketIds
        // and reverse each group. Example: items A(m1), B(m2), C(m1) with ids [1, 2] give C, A, B.
        if (FROM_ALL.equals(type)) {
            histories = new ArrayList<>(size);
            for (int i = size - 1; i >= 0; i--) {
                histories.add(tmp.get(i));
            }
        } else {
            histories = new ArrayList<>();
            for (int marketId : marketIds) {
                for (int i = size - 1; i >= 0; i--) {
                    SearchBean item = tmp.get(i);
                    if (item.market == marketId) {
                        histories.add(item);
                    }
                }
            }
        }

        // Title and clear button appear only when there is history to show.
        if (histories.size() == 0) {
            historyTitle.setVisibility(View.GONE);
            clearHistoryButton.setVisibility(View.GONE);
        } else {
            historyTitle.setVisibility(View.VISIBLE);
            clearHistoryButton.setVisibility(View.VISIBLE);
        }
        showList(histories);
    }

    private void parseIntent() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            type = extras.getString("type");
            argCode = extras.getInt("arg");
            action = extras.getString("action");
            what = extras.getInt("what");
            optionalCode = TextUtils.equals(type, FROM_OPTIONAL) ? what : 0;
            // Null when the screen was started through startWithWhat, so getMarketIds falls back
            // to the cache.
            stocks = extras.getParcelableArrayList("object");
        }
    }

    private void showClearDialog() {
        CommonDialogBuilder dialogBuilder = new CommonDialogBuilder(this);
        dialogBuilder.setTitle(R.string.tips);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setMessage(R.string.search_clear_history_msg);
        dialogBuilder.setNegativeText(R.string.btn_cancel);
        dialogBuilder.setPositiveText(R.string.btn_ok);
        // Only the positive button clears the history, but the dialog is dismissed for any button.
        dialogBuilder.setOnClickListener((dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    SearchHistory.clearHistory(this);
                    refreshHistory();
                    break;
            }
            dialog.dismiss();
        });
        dialogBuilder.show();
    }

    private void doSearch() {
        String key = searchInput.getText().toString();
        // An empty query restores the history view instead of searching.
        if (TextUtils.isEmpty(key)) {
            historyLayout.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
            refreshHistory();
        } else {
            int[] marketIds = getMarketIds();
            presenter.searchStocks(marketIds, key);
        }
    }

    private void setListeners() {
        cancelButton.setOnClickListener(v -> finish());
        searchInput.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit cancels the pending message and schedules a new one. Example: typing
                // three characters 100 ms apart gives one search, 500 ms after the last one.
                if (handler.hasMessages(1)) {
                    handler.removeMessages(1);
                }
                handler.sendEmptyMessageDelayed(1, 500);
            }
        });

        clearHistoryButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                showClearDialog();
            }
        });
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            // Send searches at once and drops the pending debounced search, so the query does not
            // run twice.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                if (handler.hasMessages(1)) {
                    handler.removeMessages(1);
                }
                doSearch();
                return true;
            }
            return false;
        });
    }

    @Override
    public void showEmptyResult() {
        // Posted to the UI thread, so the presenter may call this from any thread.
        runOnUiThread(() -> {
            historyLayout.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void showResults(List<SearchBean> results) {
        runOnUiThread(() -> {
            // Results reuse the history layout, with the history title and clear button hidden.
            historyLayout.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
            historyTitle.setVisibility(View.GONE);
            clearHistoryButton.setVisibility(View.GONE);
            showList(results);
        });
    }

    @Override
    public HashCodeHelper createRegistry() {
        return sPool;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void onRemoveFailed(int index) {
        runOnUiThread(() -> ToastUtils.showResourceToast(this, R.string.optional_delete_failed));
    }

    @Override
    public void onAddFailed(int index) {
        runOnUiThread(() -> ToastUtils.showResourceToast(this, R.string.optional_add_failed));
    }

    @Override
    public void onAdded(int index) {
        try {
            // The toast is queued before the lookup, so it still shows if the index is out of
            // range. Exceptions from a stale index or a null list are caught and only printed.
            runOnUiThread(() -> ToastUtils.showResourceToast(this, R.string.optional_add_success));
            SearchBean searchBean = searchResults.get(index);
            searchBean.isAddOptional = true;
            adapter.notifyItemChanged(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRemoved(int index) {
        try {
            // Same order as onAdded: the toast is queued first, then the row's flag is cleared and
            // the row redrawn, and a stale index is only printed.
            runOnUiThread(() -> ToastUtils.showResourceToast(this, R.string.optional_delete_success));
            SearchBean searchBean = searchResults.get(index);
            searchBean.isAddOptional = false;
            adapter.notifyItemChanged(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class SearchHandler extends Handler {
        private final SearchActivity activity;

        SearchHandler(SearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the only one sent, by the text watcher.
            if (msg.what == 1) {
                if (this.activity != null) {
                    this.activity.doSearch();
                }
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IntPair action) {
        super.onMessageEvent(action);
        // An event with first value 2 reruns the current query while logged in, or reloads the
        // history when the box is empty.
        if (action.getFirst() == 2 && AccountManager.isLoggedIn(this)) {
            doSearch();
        }
    }

    private void showList(List<SearchBean> searchBeans) {
        // A null list keeps the previous results.
        if (searchBeans != null) {
            this.searchResults = searchBeans;
        }

        // The adapter and its listeners are created only once; later calls replace its data and
        // redraw all rows.
        if (adapter == null) {
            final SearchActivity activity = this;
            adapter = new SearchResultAdapter(this, searchResults);
            adapter.setAddClickListener((view, item, adapterPosition) -> {
                // Guests are sent to login instead of changing the watchlist.
                if (AccountManager.isGuest(activity)) {
                    LoginActivity.startLoginActivity(activity);
                    return;
                }

                if (presenter != null) {
                    BaseStock stock = new BaseStock();
                    stock.name = item.name;
                    stock.code = item.code;
                    stock.marketId = item.market;
                    // The tap toggles membership, and adapterPosition comes back as the index in
                    // onAdded or onRemoved.
                    if (item.isAddOptional) {
                        presenter.removeFromOptional(stock, adapterPosition);
                    } else {
                        presenter.addToOptional(stock, adapterPosition);
                    }
                }
            });
            adapter.setItemClickListener((view, item, adapterPosition) -> {
                BaseStock stock = new BaseStock();
                stock.copyOnly(item);

                // Every tap is recorded in the search history before any branch runs.
                SearchHistory.addHistory(this, stock);

                // A positive argCode takes precedence over the type, returns the stock and closes
                // the screen.
                if (argCode > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("object", (Serializable) stock);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (FROM_ADD_WARN.equals(type) || FROM_WARRANT.equals(type)
                        || FROM_TELETEXT.equals(type) || FROM_METHOD.equals(type)) {
                    openStock(stock);
                } else {
                    // Opens the detail screen with every current result, and adapterPosition picks
                    // the tapped one.
                    List<BaseStock> list = new ArrayList<>();
                    for (SearchBean bean : adapter.getResults()) {
                        BaseStock s = new BaseStock();
                        s.copyOnly(bean);
                        list.add(s);
                    }
                    Bundle bundle = new Bundle();
                    StockDetailActivity.startActivityWithStocks(activity, bundle, list, adapterPosition, "");
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addItemDecoration(new InsetItemDecoration(1, 1, 1, 1));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.replaceResults(searchResults);
            adapter.notifyDataSetChanged();
        }
    }

    private void openStock(BaseStock stock) {
         if (FROM_WARRANT.equals(type)) {
            WarrantActivity.start(this, stock);
        } else if (FROM_TELETEXT.equals(type)) {
            StatsReporter.reportStatistics(this, R.string.stat_teletext);
            // Guests and debug-server sessions open the teletext screen with this single stock;
            // all other users get applyDefaultStyle on the list instead.
            if (AccountManager.isGuest(this) || FeatureAccessUtil.isDebugServer(this)) {
                List<BaseStock> stocks = new ArrayList<>(1);
                stocks.add(stock);
                TeletextActivity.start(this, stocks, 0);
            } else {
                AppUtil.applyDefaultStyle(this, recyclerView);
            }
        } else if (FROM_ADD_WARN.equals(type)) {
            WAdditionActivity.start(this, stock);
        } else if (FROM_METHOD.equals(type)) {
            // Event 7 is posted before the detail screen opens and this screen finishes.
            IntPair event = new IntPair(7);
            org.greenrobot.eventbus.EventBus.getDefault().post(event);
            StockDetailActivity.startWithStock(this, stock);
            finish();
        } else {
            StockDetailActivity.startWithSingleStock(this, stock);
        }
    }

    @Override
    public Context getContext() {
        return SearchActivity.this;
    }

    @Override
    public void setPresenter(SearchPresenter presenter) {
        this.presenter = presenter;
    }

}
