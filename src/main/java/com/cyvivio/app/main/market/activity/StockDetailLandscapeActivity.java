/*
 * Full-screen landscape chart screen for one stock picked from a list. The list travels through
 * the static holder OptionalStockUtil.secondaryStockList, and the options travel in a Bundle:
 * launch writes both and readIntentExtras reads them back. initListeners builds the two tagged
 * fragments ("taxis" for the handicap panel, "chart" for the chart), then installs a
 * MarketDataPresenter whose setPresenter call starts the first quote subscription, and registers a
 * receiver for market phase changes. Quote callbacks reach fragments by tag lookup, mostly by
 * posting to the UI thread. Choosing another stock from the popup rebuilds both fragments and
 * resubscribes, while live pushes run through a PushHelper that follows the activity lifecycle.
 */
package com.cyvivio.app.main.market.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.HandlerProvider;
import app.callback.SimpleListener;
import app.callback.WorkerThread;
import app.util.AccountManager;
import app.bus.callback.OnActionListener;
import app.util.AppUtil;
import app.util.FeatureAccessUtil;
import app.util.OptionalStockUtil;
import app.util.ThemeUtil;
import app.util.UiUtil;
import app.util2.NumberUtils;
import app.util2.PrintUtils;
import app.util2.ThreadUtils;
import app.util2.ToastUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.base.LightModeActivity;
import com.cyvivio.app.base.quote.BaseModel;
import com.cyvivio.app.base.quote.QuoteHolder;
import com.cyvivio.app.base.recycler.InsetItemDecoration;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.index.cache.IndexAccess;
import com.cyvivio.app.market.adapter.StockNameAdapter;
import com.cyvivio.app.chart.AbstractChartFragment;
import com.cyvivio.app.indicator.IndicatorCalculator;
import com.cyvivio.app.indicator.IndicatorUtils;
import com.cyvivio.app.market.handicap.AbsHandicapFragment;
import com.cyvivio.app.market.monitor.MarketDataPresenter;
import com.cyvivio.app.market.monitor.StockActionView;
import com.cyvivio.app.market.monitor.StockDetailView;
import com.cyvivio.app.optional.NoOpOptionalListener;
import com.cyvivio.app.optional.OptionalManager;
import com.cyvivio.app.stats.StatsReporter;
import com.cyvivio.app.main.market.quotation.CleanDataBroadcastReceiver;
import com.cyvivio.app.main.market.quotation.CleanDataListener;
import com.cyvivio.app.main.market.quotation.MarketSyncManager;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.QuotationListener;
import com.cyvivio.app.main.market.quotation.QuotationRepository;
import com.cyvivio.app.main.market.quotation.QuoteSubscription;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.SymbolMark;
import com.cyvivio.app.main.market.quotation.ThrottledCleanDataListener;
import com.cyvivio.app.main.market.quotation.entity.BrokerSet;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.KlineDataSet;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.OtherStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.SymbolWarrant;
import com.cyvivio.app.main.market.quotation.entity.TickPush;
import com.cyvivio.app.main.market.quotation.entity.UpDownNum;
import com.cyvivio.app.main.market.util.MarketPageFactory;
import com.cyvivio.app.main.market.util.PushHelper;
import com.cyvivio.app.main.market.util.TickPushListener;
import com.cyvivio.app.main.user.activity.LoginActivity;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 横屏大图
 */

public class StockDetailLandscapeActivity extends LightModeActivity implements StockDetailView,QuotationListener,
		HandlerProvider, OnActionListener, AbstractChartFragment.ChartEventListener {
	/**
	 * Stock being shown. switchStock replaces it, and readIntentExtras puts an empty BaseStock
	 * here when the extras yield none, so later code never sees null.
	 */
	private BaseStock stock;
	private View arrowView;
	private ImageView addOptionalIcon;
	private TextView stockCodeView;
	private TextView stockNameView;
	/**
	 * switchStock recomputes this with indexOf, and onChartEvent passes it back to launch.
	 */
	private int stockIndex = 0;			// 进入行情界面是点击的是第几个
	private int type;
	/**
	 * Live quote for stock. onSymbols copies the first result into it and onSymbolPush merges
	 * matching pushes; each switch rebuilds it with only market and code set.
	 */
	private Symbol symbol;
	/**
	 * Thread whose handlers createHandler hands out; quit() stops it on destroy.
	 */
	private WorkerThread workerThread;
	/**
	 * Returned by resolve for QuoteHolder. It holds the latest symbol and any non-null finance
	 * data.
	 */
	private final QuoteHolder dataHolder = new QuoteHolder();
	/**
	 * List handed over by launch. readIntentExtras falls back to an empty list when the holder is
	 * empty.
	 */
	private List<BaseStock> stockList;
	/**
	 * setPresenter sets this. subscribeQuote uses it without a null check, so it must be set
	 * before the first subscription.
	 */
	private StockActionView quoteSubscriber;
	private CleanDataBroadcastReceiver cleanDataReceiver;

	/**
	 * clearData, mainSkill, subSkill and weight only come from the launch Bundle and are forwarded
	 * into the chart fragment's arguments by showFragments.
	 */
	private boolean clearData = false;
	private int weight; //复权
	private String mainSkill;
	private String subSkill;
	/**
	 * When this is "Methods", the search button is hidden and the method chart page is chosen.
	 */
	private String from;
	/**
	 * Forwarded to the chart only when from is "Methods".
	 */
	private long methodType;
	/**
	 * Created lazily by startPush, so each lifecycle callback checks it for null.
	 */
	private PushHelper pushHelper;


	/**
	 * Takes the shared list and picks the stock at "currentBtnIndex". An out-of-range index throws
	 * inside the try, and the exception is only printed. For example, an empty list with index 0
	 * leaves stock null, so the fallback below installs an empty BaseStock. The fields assigned
	 * after that point (clearData, mainSkill, subSkill, weight, type and the rest) keep their Java
	 * defaults, such as null and 0.
	 */
	private void readIntentExtras() {
		try {
			stockList = OptionalStockUtil.secondaryStockList.get();
			if (stockList == null) {
				stockList = new ArrayList<>(1);
			}

			Bundle bundle = getIntent().getExtras();
			// First available sub indicator, used as the default subSkill.
			String firstColumn = IndexAccess.getFirstAvailable(this);
			if (bundle != null) {
				// The holder is cleared only when extras exist, so the same list is not picked up
				// again by a later launch.
				OptionalStockUtil.secondaryStockList.set(null);

				int index = bundle.getInt("currentBtnIndex");

				stock = stockList.get(index);

				stockIndex = index;
				clearData = bundle.getBoolean("isClearData", false);
				mainSkill = bundle.getString("mainSkill", IndicatorCalculator.MA_NAMES[0]);
				subSkill = bundle.getString("subSkill", firstColumn);
				weight = bundle.getInt("weight",1);
				// Defaults to the one-day chart when the launcher passed no type.
				type = bundle.getInt("type",R.id.chart_one_day);
				from = bundle.getString("from");
				methodType = bundle.getLong("method_type");

			} else {
				mainSkill = IndicatorCalculator.MA_NAMES[0];
				subSkill = firstColumn;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (stock == null) {
			stock = new BaseStock();

		}
		// Only market and code are known here; onSymbols fills in the rest of the quote.
		symbol = new Symbol();
		symbol.market = stock.marketId;
		symbol.code = stock.code;
	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_stock_big_chart;
	}

	/**
	 * Runs readIntentExtras first because every later step reads stock. The views found here are
	 * the ones initViews fills, so this must run before it.
	 */
	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	protected void initListeners() {
		readIntentExtras();
		workerThread = new WorkerThread("CyvivioIndex.HandlerThread.Landscape");
		stockNameView = (TextView) findViewById(R.id.stock_name_id);
		stockCodeView = (TextView) findViewById(R.id.stock_code_id);
		addOptionalIcon = (ImageView)findViewById(R.id.add_optional_icon_id);

		ImageView svSearch = (ImageView)findViewById(R.id.local_search_id);
		svSearch.setOnClickListener(view -> showStockSelector());

		View addOptionalLayout = findViewById(R.id.add_optional_layout_id);
		addOptionalLayout.setOnClickListener(v -> {
			toggleOptional();
		});

		//退出页面
		View close = findViewById(R.id.close_id);
		close.setOnClickListener(view -> {
			// Only on API 27 (O_MR1) is the orientation set back to portrait before finishing.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			this.finish();
		});

		// Searching for another stock is offered unless the screen came from "Methods".
		svSearch.setVisibility(TextUtils.equals(from, "Methods") ? View.GONE : View.VISIBLE);
		boolean specialMarket = isSpecialMarket();
		arrowView = findViewById(R.id.activity_arrow_layout_id);
		arrowView.setOnClickListener(v -> {
			AbsHandicapFragment taxis = findTaxisFragment();
			if (taxis != null && !specialMarket) {
				taxis.toggleHandicap();
			}
		});

		// INVISIBLE hides the arrow for market types 3 and 11 but keeps its space in the layout.
		if (specialMarket) {
			arrowView.setVisibility(View.INVISIBLE);
		}

		applyLanguage();
		// Fragments are queued before the presenter is set, because setPresenter starts the first
		// subscription and its results look fragments up by tag.
		showFragments();
		//init data
		setPresenter(new MarketDataPresenter(this));

		//盘转换更新
		cleanDataReceiver = new CleanDataBroadcastReceiver(createMarketPushListener());
		// Registered last; onDestroy unregisters it.
		AppUtil.registerReceiver(this, cleanDataReceiver, cleanDataReceiver.getActions());
	}

	/**
	 * Called again by switchStock. For trade-code markets, tradeCode is shown instead of code when
	 * it is non-empty. The market sync singleton then gets the new market and trade time id.
	 */
	@Override
	protected void initViews() {
		stockNameView.setText(stock.name);

		String code = stock.code;
		if (MarketUtils.isTradeCodeMarket(stock.marketId)
				&& !TextUtils.isEmpty(stock.tradeCode)) {
			code = stock.tradeCode;
		}

		stockCodeView.setText(code);

		MarketSyncManager.getInstance().setIndices(stock.marketId, stock.tradeTimeId);
	}
	/**
	 * The four market phase callbacks all do the same thing: resubscribe the quote and reload the
	 * chart.
	 */
	private CleanDataListener createMarketPushListener() {
		return new ThrottledCleanDataListener(2, 1, 1, 1) {
			@Override
			protected void handleBetweenCallAuctionAndOpen(Context context, MarketInfo marketInfo, String marketCode) {
				refreshQuote();
			}

			@Override
			protected void handleInCallAuction(Context context, MarketInfo marketInfo, String marketCode) {
				refreshQuote();
			}

			@Override
			protected void handleClearData(Context context, MarketInfo marketInfo, String marketCode) {
				refreshQuote();
			}

			@Override
			protected void handleSyncTrendData(Context context, MarketInfo marketInfo, String marketCode) {
				refreshQuote();
			}
		};
	}
	/**
	 * Resubscribes through the presenter, then asks the chart fragment, if present, to reload its
	 * own data.
	 */
	private void refreshQuote() {
		subscribeQuote();

		AbstractChartFragment fg = findChartFragment();
		if (fg != null) {
			fg.onRefresh();
		}
	}

	/**
	 * Forwards the server date string to the handicap fragment as its source tag.
	 */
	@Override
	public void onServerTime(String date) {
		AbsHandicapFragment taxis = findTaxisFragment();
		if (taxis != null) {
			taxis.setSourceTag(date);
		}
	}

	/**
	 * Also called from onDestroy; it is a no-op when no worker thread was created.
	 */
	@Override
	public void quit() {
		if (workerThread != null) {
			workerThread.quit();
		}
	}

	/**
	 * Copies the first symbol into both symbol and the holder's symbol, so an empty list throws
	 * IndexOutOfBoundsException. Live push starts only after this first result arrives, and every
	 * call resubscribes it.
	 */
	@Override
	public void onSymbols(List<Symbol> symbols) {
		symbol.copy(symbols.get(0));
		Symbol dataSymbol = dataHolder.getSymbol();
		dataSymbol.copy(symbols.get(0));

		runOnUiThread(() -> {
			AbsHandicapFragment taxis = findTaxisFragment();
			AbstractChartFragment fg = findChartFragment();

			if (taxis != null) {
				taxis.setSymbol(symbol);
			}

			if (fg != null) {
				fg.onSymbolChanged(symbol);
			}

			startPush(stock);
		});
	}

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (pushHelper != null) {
			pushHelper.onDestroy();
		}

		// Clears both static holders so the chart title and the stock list do not outlive this
		// screen.
		AbstractChartFragment.bsTitleHolder.set(null);
		OptionalStockUtil.secondaryStockList.set(null);
		quit();
		AppUtil.unregisterReceiver(this, cleanDataReceiver);
	}

	/**
	 * Back forces portrait, finishes and consumes the event; any other key gets the default
	 * handling.
	 */
	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode != KeyEvent.KEYCODE_BACK){
			return super.onKeyDown(keyCode,event);
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		finish();
		return true;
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
	 * Returns -1 when no worker thread exists.
	 */
	@Override
	public int getThreadId() {
		return workerThread != null ? workerThread.getThreadId() : -1;
	}

	/**
	 * The stock list goes through the static holder rather than the Bundle, and pos must index
	 * into it. readIntentExtras takes the list back and clears the holder.
	 */
	public static void launch(Context context, List<BaseStock> list, int pos, int type, boolean isClearData,
							  String mainSkill, String subSkill, int weight, String from, long methodType) {
		OptionalStockUtil.secondaryStockList.set(list);

		Bundle bundle = new Bundle();
		bundle.putInt("currentBtnIndex", pos);
		bundle.putInt("type", type);
		bundle.putBoolean("isClearData", isClearData);
		bundle.putString("mainSkill", mainSkill);
		bundle.putString("subSkill", subSkill);
		bundle.putInt("weight", weight);
		bundle.putString("from", from);
		bundle.putLong("method_type", methodType);

		BaseActivity.startActivityWithLoginCheck(context, false, bundle, StockDetailLandscapeActivity.class);
	}

	/**
	 * Does nothing when the feature is disabled for the stock's market. Otherwise it creates the
	 * helper once and replaces its subscription with a one-stock list each time.
	 */
	private void startPush(BaseStock stock) {
		if (!FeatureAccessUtil.isFunctionEnabled(this, stock.marketId)) {
			return;
		}

		if (pushHelper == null) {
			pushHelper = new PushHelper("stock_land_detail");
			pushHelper.onCreate();
		}

		pushHelper.resubscribe(new QuoteSubscription(buildPushList(stock), this));

		PrintUtils.debugLogger.i("StockDetailLandscape", "启动推送：" + stock.toString());
	}
	/**
	 * Clears every selection flag and moves the current stock to the middle. For example, with 5
	 * stocks, removing the current one leaves 4, and it is re-inserted at index 2, the third of
	 * five. remove uses equals, so a stock missing from the list just adds one entry. The copy
	 * passed in shares its BaseStock objects, so the flags change on stockList's items too.
	 */
	private void placeSelectedAtCenter(List<BaseStock> stockList) {
		for (int i = 0; i < stockList.size(); i++) {
			BaseStock stock1 = stockList.get(i);
			stock1.setSelected(false);
		}

		stockList.remove(this.stock);
		stockList.add(stockList.size() / 2, this.stock);

		this.stock.setSelected(true);
	}

	/**
	 * Popup listing the stocks in the order given, reporting taps through OnStockClickListener.
	 */
	private static class StockSelectPopup {

		private final Context context;
		private final List<BaseStock> stocks;

		StockSelectPopup(Context context, List<BaseStock> stocks) {
			this.context = context;
			this.stocks = stocks;
		}

		public void showPopup(View alignView, StockNameAdapter.OnStockClickListener listener) {
			PopupWindow popup = new PopupWindow(UiUtil.pxToDp(126), ViewGroup.LayoutParams.WRAP_CONTENT);
			popup.setContentView(createStockRecycler(popup, listener));

			// Focusable, with a background and touchable outside, so a tap outside closes it.
			popup.setFocusable(true);
			int color = ViewUtils.getThemeColor(context, R.attr.market_stock_detail_lands_change_stock_popup_bg);
			popup.setBackgroundDrawable(new ColorDrawable(color));
			popup.setOutsideTouchable(true);

			popup.setOnDismissListener(() -> {
				if (popup.isShowing()) {
					popup.dismiss();
				}
			});

			// Drops below alignView, shifted 2dp to the right.
			popup.showAsDropDown(alignView, ViewUtils.dpToPx(context, 2.0F), 0);
		}

		private RecyclerView createStockRecycler(PopupWindow popup, StockNameAdapter.OnStockClickListener listener) {
			RecyclerView recycler = new RecyclerView(context);
			StockNameAdapter adapter = new StockNameAdapter(context, stocks);
			// The popup closes first, then the outer listener gets the tapped stock and its index
			// in this reordered list.
			adapter.setOnStockClickListener((stock, stockIndex1) -> {
				popup.dismiss();

				if (listener != null) {
					listener.onStockClick(stock, stockIndex1);
				}
			});

			recycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
			recycler.setAdapter(adapter);
			recycler.addItemDecoration(new InsetItemDecoration(1, 1, 1, 1));

			// Half of adapter.getItemCount() minus 3, never below 0. For example, 20 gives 7, and 5 gives 0.
			int pos = Math.max(adapter.getItemCount() / 2 - 3, 0);
			// Scrolling near the middle brings the stock that placeSelectedAtCenter put there into
			// view.
			recycler.smoothScrollToPosition(pos);
			return recycler;
		}
	}

	/**
	 * Shows the remove icon when the stock is in the optional group cache and the add icon
	 * otherwise. It posts to the UI thread because the optional-list callbacks call it too.
	 */
	private void applyLanguage() {
		runOnUiThread(() -> {
			//更新自选图标
			if (OptionalManager.Companion.getGroupCache().isOptionalStock(stock.marketId, stock.code)) {
				addOptionalIcon.setImageDrawable(ViewUtils.getThemeDrawable(StockDetailLandscapeActivity.this, R.attr.optional_land_reduce_iv));
			} else {
				addOptionalIcon.setImageDrawable(ViewUtils.getThemeDrawable(StockDetailLandscapeActivity.this, R.attr.optional_land_add_iv));
			}
		});
	}

	/**
	 * A fresh Bundle is built for each fragment, since each fragment gets its own extra keys on
	 * top of "object" and "what".
	 */
	private Bundle createStockBundle() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("object", stock);
		bundle.putBoolean("what", true);
		return bundle;
	}

	/**
	 * Returns null when no fragment has the tag or it is of another type; callers check for this.
	 */
	private AbstractChartFragment findChartFragment() {
		Fragment fr = getSupportFragmentManager().findFragmentByTag("chart");
		if (fr instanceof AbstractChartFragment) {
			return (AbstractChartFragment) fr;
		}

		return null;
	}

	private AbsHandicapFragment findTaxisFragment() {
		Fragment fr = getSupportFragmentManager().findFragmentByTag("taxis");
		if (fr instanceof AbsHandicapFragment) {
			return (AbsHandicapFragment) fr;
		}

		return null;
	}

	/**
	 * True only for market types 3 and 11, which hide the handicap arrow.
	 */
	private boolean isSpecialMarket() {
		int marketType = MarketUtils.getMarketType(stock.marketId);
		return marketType == 3 || marketType == 11;
	}

	/**
	 * Guests are sent to login. Otherwise the stock is removed if it is already in the optional
	 * group, or added through a dialog; the icon is only refreshed from the callbacks.
	 */
	private void toggleOptional() {
		if (AccountManager.isGuest(this)) {
			LoginActivity.startLoginActivity(this);

		} else {
			if (OptionalManager.Companion.getGroupCache().isOptionalStock(stock.marketId, stock.code)) {
				String sessionCode = AccountManager.getSessionCode(this);
				new OptionalManager(sessionCode, new NoOpOptionalListener() {

					@Override
					public void onStocksDeleted(int action, @NotNull List<? extends SimpleStock> stocks, int errCode, @Nullable String errMsg) {
						// The icon and toast change only when errCode is 0 and at least one stock
						// was deleted.
						if (errCode == 0 && stocks.size() > 0) {
							// 删除自选成功
							ToastUtils.showResourceToast(StockDetailLandscapeActivity.this, R.string.optional_delete_success);
							// 根据是否在自选中刷新UI布局
							applyLanguage();
						}
					}
				}).removeStock(0, stock.getSimpleStock());

			} else {
				// The icon is refreshed whatever actionCode comes back.
				OptionalManager.Companion.getGroupCache().addStockWithDialog(this, stock.marketId, stock.code, 0, (actionCode, errMsg) -> {
					// 自选列表刷新后再刷新自选UI
					applyLanguage();
				});
			}
		}
	}

	/**
	 * Works on a copy so that reordering for the popup leaves stockList's order alone.
	 */
	private void showStockSelector() {
		List<BaseStock> stocks = new ArrayList<>(stockList);
		placeSelectedAtCenter(stocks);
		StockSelectPopup popup = new StockSelectPopup(this, stocks);
		popup.showPopup(arrowView, (clickStock, index) -> switchStock(clickStock, index));
	}

	/**
	 * The index argument refers to the reordered popup copy, so the position is looked up again in
	 * stockList by equals. Order matters here: the header and market sync update first, then the
	 * fragments are rebuilt for the new stock, then the quote is resubscribed.
	 */
	private void switchStock(BaseStock stock, int index) {
		this.stock = stock;
		symbol = new Symbol();
		symbol.market = stock.marketId;
		symbol.code = stock.code;

		stockIndex = stockList.indexOf(stock);
		initViews();
		resetFragments();
		subscribeQuote();
	}

	/**
	 * Removes both tagged fragments and commits, then showFragments builds new ones from the new
	 * stock in a second transaction.
	 */
	private void resetFragments() {
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		AbsHandicapFragment taxis = findTaxisFragment();
		AbstractChartFragment chart = findChartFragment();

		if (taxis != null) {
			trans.remove(taxis);
		}

		if (chart != null) {
			trans.remove(chart);
		}

		trans.commitAllowingStateLoss();

		showFragments();
	}

	private void updateChartSymbol(Symbol symbol) {
		runOnUiThread(() -> {
			AbstractChartFragment chart = findChartFragment();
			if (chart != null) {
				chart.onSymbolChanged(symbol);
			}
		});
	}

	/**
	 * Returns a one-element list. Index and sector markets get pushType 1; stock, trade-code, fund
	 * and bond markets get 3. Any other market keeps the pushType that getSimpleStock gave.
	 */
	private List<SimpleStock> buildPushList(BaseStock stock) {
		List<SimpleStock> list = new ArrayList<>(1);
		SimpleStock mark = stock.getSimpleStock();
		if (MarketUtils.isIndexMarket(stock.marketId)
				|| MarketUtils.isSectorMarket(stock.marketId)) {
			mark.pushType = 1;

		} else if (MarketUtils.isStockMarket(stock.marketId)
                || MarketUtils.isTradeCodeMarket(stock.marketId)
                || MarketUtils.isFundMarket(stock.marketId)
                || MarketUtils.isBondMarket(stock.marketId)) {
			mark.pushType = 3;
		}

		mark.language = ThemeUtil.getRegionCodeDefault(this);
		list.add(mark);
		return list;
	}

	/**
	 * Ignored when the feature is disabled for the market. Only pushes for the same symbol are
	 * merged into it, but the whole list still goes on to the chart fragment, on the calling
	 * thread.
	 */
	@Override
	public void onSymbolPush(List<Symbol> list, int from) {
		if (!FeatureAccessUtil.isFunctionEnabled(this, stock.marketId)) {
			return;
		}

		for (Symbol symbol1 : list) {
			if (symbol.isSameAs(symbol1)) {
				symbol.copyPush(symbol1);
			}
		}

		updateTaxis(symbol, null, null);
		updateChartSymbol(symbol);

		AbstractChartFragment fg = findChartFragment();
		if (fg != null) {
			fg.onSymbols(list);
		}
	}

	/**
	 * Null arguments are skipped, so callers can update only part of the handicap panel.
	 */
	private void updateTaxis(Symbol symbol, UpDownNum upDownNum, Finance finance) {
		runOnUiThread(() -> {
			AbsHandicapFragment taxis = findTaxisFragment();
			if (taxis != null) {
				if (symbol != null) {
					taxis.setSymbol(symbol);
				}

				if (upDownNum != null) {
					taxis.setUpDown(upDownNum);
				}

				if (finance != null) {
					taxis.setFinance(finance);
				}
			}
		});

	}

	/**
	 * Reads only the first returned symbol. A NaN price falls back to lastClose before the warrant
	 * figures are calculated and shown.
	 */
	private void requestWarrantPrice(List<SimpleStock> stockList, SymbolWarrant warrantRights) {
		new QuotationRepository().requestSymbols(stockList, true, new SimpleListener<Symbol>() {
			@Override
			public void onList(List<Symbol> data, int errorCode, String message) {
				if (warrantRights != null) {
					Symbol symbol = data.get(0);
					double price = symbol.price;
					if (Double.isNaN(price)) {
						price = symbol.lastClose;
					}

					warrantRights.calculate(price);
					showWarrantOnTaxis(warrantRights);
				}
			}
		});

	}

	/**
	 * Loads daily klines at the server time, takes the first data set's price bounds, and passes
	 * low and high in that order to the handicap fragment's setRatios.
	 */
	private void loadKlineRange() {
		QuotationRepository repo = new QuotationRepository();
		String serverTime = MarketSyncManager.getInstance().getServerTime();
		repo.loadDailyKline(stock.getSimpleStock(), serverTime, new SimpleListener<KlineDataSet>() {
			@Override
			public void onList(List<KlineDataSet> list, int errorCode, String message) {
				double[] bounds = IndicatorUtils.getPriceBounds(list.get(0).klines);
				runOnUiThread(() -> {
					AbsHandicapFragment taxis = findTaxisFragment();
					if (taxis != null) {
						taxis.setRatios(bounds[0], bounds[1]);
					}
				});
			}
		});
	}

	/**
	 * Access is checked on the calling thread, and the requests run through ThreadUtils.
	 * onStockRefresh always runs; the extra loads run only with access. Index markets load up/down
	 * counts by market, sector markets load them by the parsed tradeCode, warrant markets load
	 * warrant data, and price-range or index markets load the kline range.
	 */
	private void subscribeQuote() {
		final SimpleStock simpleStock = new SimpleStock(stock.marketId, stock.code);
		boolean access = FeatureAccessUtil.isFunctionEnabled(this, simpleStock.marketId);
		ThreadUtils.executeRequest(() -> {
			quoteSubscriber.onStockRefresh(simpleStock, access);

			if (access) {
				quoteSubscriber.onStockSelected(simpleStock);

				if (MarketUtils.isIndexMarket(simpleStock.marketId)) {
					quoteSubscriber.onUpDownLoaded(simpleStock.marketId);

				} else if (MarketUtils.isSectorMarket(simpleStock.marketId)) {
					quoteSubscriber.onUpDownBatchLoaded(NumberUtils.parseInt(stock.tradeCode));
				}

				if (MarketUtils.isWarrantMarket(simpleStock.marketId)) {
					quoteSubscriber.onWarrantLoaded(simpleStock);
				}

				if (MarketUtils.hasPriceRange(simpleStock.marketId)
						|| MarketUtils.isIndexMarket(simpleStock.marketId)) {
					//load for kline range
					loadKlineRange();
				}
			}
		});

	}

	/**
	 * 查询权证对应标的的基础信息
	 */
	private void requestWarrantStock(SymbolWarrant warrantRights) {
		// Only warrant markets reach the lookup. The first OtherStock is the underlying, and its
		// price is requested only when the feature is enabled for its own market.
		if (MarketUtils.isWarrantMarket(stock.marketId)) {
			new QuotationRepository().loadOtherStock(stock.getSimpleStock(), new SimpleListener<OtherStock>() {
				@Override
				public void onList(List<OtherStock> data, int errorCode, String message) {
					OtherStock otherStock = data.get(0);
					if (FeatureAccessUtil.isFunctionEnabled(activity, otherStock.market)) {
						List<SimpleStock> stockList = new ArrayList<>(1);
						stockList.add(otherStock.getSimpleStock());
						requestWarrantPrice(stockList, warrantRights);
					}
				}
			});

		}
	}

	/**
	 * Builds both pages with MarketPageFactory in one transaction. A page the factory returns as
	 * null is skipped. An existing tag is replaced; otherwise the page is added.
	 */
	private void showFragments() {
		androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction trans = fm.beginTransaction();

		MarketPageFactory factory = new MarketPageFactory();

		// True when a "taxis" fragment already exists.
		@SuppressWarnings("all")
		boolean createTaxis = fm.findFragmentByTag("taxis") != null;

		Fragment taxis = factory.createMarketPage(stock);
		Bundle bundle = createStockBundle();
		if (taxis != null) {
			// The handicap page gets type 1, apart from the chart's type option.
			bundle.putInt("type",1);
			taxis.setArguments(bundle);

			if (createTaxis) {
				trans.replace(R.id.fragment_handicap_content_layout_id, taxis, "taxis");
			} else {
				trans.add(R.id.fragment_handicap_content_layout_id, taxis, "taxis");
			}
		}

		boolean isMethod = TextUtils.equals(from, "Methods");


		@SuppressWarnings("all")
		boolean createChart = fm.findFragmentByTag("chart") != null;
		Fragment chart = factory.createDefaultPage(isMethod, from);

		bundle = createStockBundle();
		if (chart != null) {
			bundle.putBoolean("isClearData", clearData);
			bundle.putString("mainSkill", mainSkill);
			bundle.putString("subSkill", subSkill);
			bundle.putInt("weight", weight);
			bundle.putInt("type", type);
			// method_type is only passed for the "Methods" entry.
			if (isMethod) {
				bundle.putLong("method_type",methodType);
			}
			chart.setArguments(bundle);

			if (createChart) {
				trans.replace(R.id.chart_layout_id, chart, "chart");
			} else {
				trans.add(R.id.chart_layout_id, chart, "chart");
			}
		}

		trans.commitAllowingStateLoss();
	}

	private void showWarrantOnTaxis(SymbolWarrant warrant) {
		runOnUiThread(() -> {
			AbsHandicapFragment taxis = findTaxisFragment();
			if (taxis != null) {
				taxis.setWarrant(warrant);
			}
		});
	}

	@Override
	public void onUpDown(UpDownNum num) {
		runOnUiThread(() -> {
			AbsHandicapFragment taxis = findTaxisFragment();
			if (taxis != null) {
				taxis.setUpDown(num);
			}
		});

	}

	@Override
	public void onBrokerSet(BrokerSet brokerSet) {
		//do nothing
	}

	@Override
	public void onFinance(Finance finance) {
		// A null finance is not stored in the holder, but it is still passed to the fragment.
		if (finance != null) {
			dataHolder.setFinance(finance);
		}
		runOnUiThread(() -> {
			AbsHandicapFragment taxis = findTaxisFragment();
			if (taxis != null) {
				taxis.setFinance(finance);
			}
		});
	}

	/**
	 * The warrant is shown at once. The underlying's price is then looked up in the background,
	 * and the warrant is recalculated and shown again when it arrives.
	 */
	@Override
	public void onWarrant(SymbolWarrant warrantRights) {
		showWarrantOnTaxis(warrantRights);

		//查询因权证id对应的标的，代码和基础信息
		ThreadUtils.executeRequest(() -> requestWarrantStock(warrantRights));
	}


	/**
	 * Storing the presenter also starts the first subscription right away.
	 */
	@Override
	public void setPresenter(StockActionView subscriber) {
		quoteSubscriber = subscriber;
		subscribeQuote();
	}

	/**
	 * -1 is ignored. The new type only takes effect the next time showFragments builds the chart.
	 */
	@Override
	public void onAction(int id, String a2) {
		if (id != -1) {
			type = id;
		}
	}

	/**
	 * Ticks reach the chart only when it implements TickPushListener and the feature is enabled
	 * for the market.
	 */
	@Override
	public void onTickPush(List<TickPush> list, int from) {
		if (!FeatureAccessUtil.isFunctionEnabled(this, stock.marketId)) {
			return;
		}

		Fragment chartFragment = getSupportFragmentManager().findFragmentByTag("chart");
		if (chartFragment instanceof TickPushListener) {
			((TickPushListener) chartFragment).onTicks(list);
		}
	}

	/**
	 * Falls back to a main-looper handler when no worker thread exists.
	 */
	@Override
	public Handler createHandler(Handler.Callback callback) {
		return workerThread != null ? workerThread.createHandler(callback) :
				new Handler(Looper.getMainLooper(), callback);
	}

	/**
	 * Relaunches this activity with the chart's new options. eqid goes in as weight, comboType as
	 * methodType, and from becomes "ABHandicap" when isABHandicap is set.
	 */
	@Override
	public void onChartEvent(int type, String mainSkill, String subSkill, int eqid, long comboType,
							 boolean isABHandicap) {
		String from = isABHandicap ? "ABHandicap" : this.from;
		launch(this, stockList, stockIndex, type, false, mainSkill, subSkill, eqid, from, comboType);
		StatsReporter.reportStatistics(this, R.string.stat_detail_landscape);
	}

	/**
	 * Answers QuoteHolder requests with this screen's own holder; other types go to the
	 * superclass.
	 */
	@Override
	public BaseModel resolve(Class<?> type) {
		if (type == QuoteHolder.class) {
			return dataHolder;
		}

		return super.resolve(type);
	}
}
