/*
 * Shows the watchlist of one group as a two-part quote table, with names and codes in the left
 * adapter and quote columns in the right adapter. onList sorts each delivered list, keeps a copy
 * in beanList and refreshes the table. onSymbols feeds pushed quotes through applyQuotes, which
 * copies them into the rows and posts message 100 so that handleMessage redraws the visible rows.
 * Long-press actions (delete, pin to top, alert) go through OptionalActionPopup, and scroll events
 * are forwarded to the host fragment or activity. A local receiver registered in onInitData must
 * exist before onDestroy unregisters it.
 */
package com.cyvivio.app.optional.edit;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.util.AccountManager;
import app.util.BroadcastRegister;
import app.util.FeatureAccessUtil;
import app.callback.ListResultListener;
import app.util2.PrintUtils;
import app.util2.ToastUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.base.list.AbsTitledQuoteFragment;
import com.cyvivio.app.module.optional.adapter.OptionalQuoteAdapter;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.QuotationUtils;
import com.cyvivio.app.main.market.util.SymbolListListener;
import com.cyvivio.app.main.market.warning.activity.WAdditionActivity;
import com.cyvivio.app.main.market.widget.NewNestedScrollView;
import com.cyvivio.app.main.optional.activity.OptionalEditActivity;
import com.cyvivio.app.main.optional.entity.OptionalBean;
import com.cyvivio.app.main.optional.widget.OptionalActionPopup;
import com.cyvivio.app.main.optional.widget.OptionalActionPopup.OptionalActionListener;
import com.cyvivio.app.optional.GroupInfo;
import com.cyvivio.app.optional.NoOpOptionalListener;
import com.cyvivio.app.optional.OptionalManager;
import com.cyvivio.app.widget.RefreshAndLoadView;
import com.cyvivio.app.widget.quote.MultiColumnAdapter;
import com.cyvivio.app.widget.quote.QuoteLeftColumnAdapter;
import com.cyvivio.app.widget.quote.QuoteSortHeader;
import com.cyvivio.app.widget.quote.ScrollChangeListener;
import com.cyvivio.app.widget.quote.SingleColumnAdapter;
import com.cyvivio.app.widget.quote.SyncScrollView.ScrollBottomListener;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 自选列表
 */
public class OptionalListFragment extends AbsTitledQuoteFragment<OptionalBean> implements ListResultListener<OptionalBean>,
		OptionalActionListener,
		SymbolListListener {

	/**
	 * Sort column taken from the header position, where 0 means sort by code or default order;
	 * onSortChanged maps position -1 to 0.
	 */
	private int sortType = 0;
	/**
	 * 0 is ascending, 1 is descending and 2 keeps the default sortId order, which is the starting
	 * state.
	 */
	private int sortOrder = 2;

	/**
	 * Copy of the last list passed to onList, in sorted order; it stays null until the first
	 * onList, and onToTop looks up a row's index in it.
	 */
	private List<OptionalBean> beanList;

	/**
	 * 刷新自选列表
	 */
	private void refreshParent() {
	    // Only an OptionalFragment parent is asked to reload; any other parent leaves the
	    // broadcast with no effect.
	    Fragment fragment = getParentFragment();
	    if (fragment instanceof OptionalFragment) {
			((OptionalFragment) fragment).reloadOptional();
		}
	}

	/** 可替换的排列码比较器 */
	private Comparator<OptionalBean> createComparator(final int sortType, final int sortKey) {
		// Each sort type picks one metric for both rows. Price falls back to lastClose when it is
		// NaN, and type 9 or any unlisted type keeps the sortId values. For example, with key 1,
		// v1 = 2.5 and v2 = 1.0 give compare(1.0, 2.5) = -1, so b1 sorts first and the order is
		// descending.
		return (b1, b2) -> {
			double v1 = b1.sortId;
			double v2 = b2.sortId;
			if (1 == sortType) {
				v1 = Double.isNaN(b1.price) ? b1.lastClose : b1.price;
				v2 = Double.isNaN(b2.price) ? b2.lastClose : b2.price;
			} else if (2 == sortType) {
				v1 = b1.getChangePct();
				v2 = b2.getChangePct();
			} else if (3 == sortType) {
				v1 = b1.getChange();
				v2 = b2.getChange();
			} else if (4 == sortType) {
				v1 = b1.getDealAmount();
				v2 = b2.getDealAmount();
			} else if (5 == sortType) {
				v1 = b1.getDealVolume();
				v2 = b2.getDealVolume();
			} else if (6 == sortType) {
				v1 = b1.getHSRate();
				v2 = b2.getHSRate();
			} else if (7 == sortType) {
				v1 = b1.getPe();
				v2 = b2.getPe();
			} else if (8 == sortType) {
				v1 = b1.getAmplitudeRate();
				v2 = b2.getAmplitudeRate();
			} else if (10 == sortType) {
				v1 = b1.getVolumeRate();
				v2 = b2.getVolumeRate();
			} else if (11 == sortType) {
				v1 = b1.getWb();
				v2 = b2.getWb();
			} else if(sortType ==0){
				if (1 == sortKey) {
					// Type 0 orders rows by their code string instead of a number, reversed for
					// key 1.
					return b2.code.compareTo(b1.code);
				} else if (0 == sortKey) {
					return b1.code.compareTo(b2.code);
				} else {
					// Type 0 with any other key compares sortId directly, without the NaN
					// replacement below.
					return Double.compare(v1, v2);
				}
			}
			// A missing value counts as 0, so a row with no change percentage sorts between the
			// gainers and the losers.
			if (Double.isNaN(v1)) {
				v1 = 0;
			}
			if (Double.isNaN(v2)) {
				v2 = 0;
			}
			if (1 == sortKey) {
				return Double.compare(v2, v1);
			} else if (0 == sortKey) {
				return Double.compare(v1, v2);
			} else if (2 == sortKey) { // 使用默认的排列码，应该同上面同位置一样
				return Double.compare(v1, v2);
			}
			// An unknown key makes every pair equal, and the stable Collections.sort then keeps
			// the existing order.
			return 0;
		};
	}

	private int getGroupId() {
		// Falls back to group 0 when the parent does not expose a GroupInfo.
		int groupId = 0;
		if (getParentFragment() instanceof GroupInfo) {
			groupId = ((GroupInfo) getParentFragment()).getGroupId();
		}
		return groupId;
	}

	/**
	 * 重设列表数据
	 */
	private void replaceBeans(List<OptionalBean> items) {
		// The list is reused after the first call, and its contents are replaced by the new items.
		if (beanList == null) {
			beanList = new ArrayList<>(items.size());
		} else {
			beanList.clear();
		}
		beanList.addAll(items);
	}

	private void sortBeans(List<OptionalBean> items) {
		Collections.sort(items, createComparator(sortType, sortOrder));
	}

	/**
	 * 处理行情
	 *
	 * @param symbols 行情数组
	 */
	private void applyQuotes(List<Symbol> symbols) {
		// The loop walks the right adapter's live item list, so a change to that list during the
		// loop throws, and the same symbols are retried 50 ms later.
		try {
			// 更新推送内容
			List<OptionalBean> items = getRightAdapter().getItems();
			// Rows whose key has no symbol, or whose market is not enabled, keep their old values.
			Map<String, Symbol> map = QuotationUtils.mapByKey(symbols);
			for (OptionalBean bean : items) {
				Symbol symbol = map.get(bean.getKey());
				if (symbol != null && FeatureAccessUtil.isFunctionEnabled(getContext(), symbol.market)) {
					bean.copyPush(symbol);
				}
			}
			// The redraw is sent as message 100 instead of being done here; handleMessage skips it
			// for guest accounts.
			Message msg = Message.obtain();
			msg.what = 100;
			getHandler().sendMessage(msg);
		} catch (ConcurrentModificationException e) {
			PrintUtils.debugLogger.logError("OptionalListFragment", "并发修改自选列表异常", e);
			postDelayed(() -> applyQuotes(symbols), 50L);
		}
	}

	/**
	 * 注册广播
	 */
	private BroadcastRegister broadcastRegister;

	/**
	 * 滚动监听器
	 */
	private NewNestedScrollView.OnScrollBottomListener syncScrollListener;

	@Override
	protected void onInitData() {
		// initTitles and setupHeader both return false here, so load-more is off and the content
		// view is attached directly.
		setCanLoadMore(initTitles());
		if (!setupHeader()) {
			attachContentView();
		}
		// Puts the header in line with the initial sort state (type 0, order 2).
		updateSortState(sortType, sortOrder);

		// A local add or delete broadcast makes the parent reload. The receiver is unregistered in
		// onDestroy().
		broadcastRegister = BroadcastRegister.createAndRegisterLocal(activity, (context, intent) -> refreshParent(),
				new String[]{OptionalManager.Companion.getAddAction(),
						OptionalManager.Companion.getDeleteAction()});
		// The cast throws when the host does not implement the listener, and scroll forwarding is
		// then turned off by a null listener; focus is requested on both lists in every case.
		try {
			if (null == getParentFragment()) {
				syncScrollListener = (NewNestedScrollView.OnScrollBottomListener) getActivity();
			} else {
				syncScrollListener = (NewNestedScrollView.OnScrollBottomListener) getParentFragment();
			}
		} catch (Exception e) {
			syncScrollListener = null;
		} finally {
            ViewUtils.requestFocusCompat(getLeftListView());
            ViewUtils.requestFocusCompat(getRightListView());
		}
	}

	@Override
	protected void onHidden(boolean hidden) {
		super.onHidden(hidden);
		// Drops pending redraws, including queued message 100, while the fragment is hidden.
		getHandler().removeCallbacksAndMessages(null);
	}

	@Override
	protected void onShown(boolean hidden) {
		super.onShown(hidden);
	}

	@Override
	public void onList(List<OptionalBean> items, int reqId, String more) {
		// The items are sorted before they are copied, so beanList has the same order as the
		// table.
		sortBeans(items);
		replaceBeans(items);
		if (TextUtils.equals("true", more)) {
			appendData(items, false);
		} else {
			getRightAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public void onError(int reqId, String err) {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		new OptionalActionPopup().show(activity, view, this, position);
		return true;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 100 && !AccountManager.isGuest(getContext())) {
			refreshVisibleRows();
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onFailure(String s) {
		initActivity();
	}

	@Override
	public void onDelete(int position) {
		// A null item at the position sends no request.
		OptionalBean bean = (OptionalBean) getRightAdapter().getItem(position);
		if (bean != null) {
			newStockAction(new NoOpOptionalListener() {
				@Override
				public void onStocksDeleted(int oper, @NotNull List<? extends SimpleStock> stocks, int result, @Nullable String err) {
					// A result of 0 counts as success, and the toast is posted so it runs through
					// the fragment.
					OptionalListFragment.this.post(() -> ToastUtils.showResourceToast(OptionalListFragment.this.getContext(), result == 0 ?
							R.string.optional_delete_success :
							R.string.optional_delete_failed));
				}
			}).removeStock(getGroupId(), bean.getSimpleStock());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		StockDetailActivity.startFromAdapterRange(activity, parent, 0, getDataCount(), position, null);
	}

	/**
	 * 置顶：先移到首位，失败时恢复原位置
	 */
	@Override
	public void onToTop(int position) {
		// The row is moved to the top in both adapters before the request is sent. If the bean is
		// not found in beanList (index -1), no request is sent and the local move stays.
		OptionalBean bean = (OptionalBean) getRightAdapter().getItem(position);
		int index = ViewUtils.indexOf(beanList, bean);
		ViewUtils.moveItem(getLeftAdapter().getItems(), position, 0);
		ViewUtils.moveItem(getRightAdapter().getItems(), position, 0);
		getLeftAdapter().notifyDataSetChanged();
		getRightAdapter().notifyDataSetChanged();

		if (index != -1) {
			newStockAction(new NoOpOptionalListener() {
				@Override
				public void onTopStock(int reqId, @NotNull SimpleStock stock, int result, @Nullable String message) {
					if (result == 0) {
						Fragment parent = getParentFragment();
						if (parent instanceof OnTopChangedListener) {
							((OnTopChangedListener) parent).onTopChanged();
						}
					} else {
						// On failure the rows move from 0 back to their old position, and beanList
						// moves its entry from 0 to the saved index.
						ViewUtils.moveItem(getLeftAdapter().getItems(), 0, position);
						ViewUtils.moveItem(getRightAdapter().getItems(), 0, position);
						ViewUtils.moveItem(beanList, 0, index);
						// The adapter refresh and the error toast go through the handler.
						getHandler().post(() -> {
							getLeftAdapter().notifyDataSetChanged();
							getRightAdapter().notifyDataSetChanged();
							if (activity != null) {
								activity.showToast(R.string.optional_setup_top_err);
							}
						});
					}
				}
			}).setTop(getGroupId(), bean.getSimpleStock());
		}
	}

	/**
	 * Each action creates its own OptionalManager with the current session code.
	 */
	private OptionalManager newStockAction(NoOpOptionalListener listener) {
		String sessionId = AccountManager.getSessionCode(getContext());
		return new OptionalManager(sessionId, listener);
	}

	@Override
	public void onWarning(int position) {
		OptionalBean bean = (OptionalBean) getRightAdapter().getItem(position);
		if (bean != null) {
			WAdditionActivity.start(activity, bean);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This relies on onInitData having created broadcastRegister.
		broadcastRegister.unregisterLocalReceiver();
	}

	/**
	 * 排序变化
	 *
	 * @param type     "D" 降序, "A" 升序, 其他为默认排列码
	 * @param position 排序列，-1 时按代码排序
	 */
	@Override
	public void onSortChanged(QuoteSortHeader view, String type, int position) {
		// For example, type "D" at position 3 gives sortType 3 (change) and order 1 (descending),
		// and a null or unknown type gives order 2.
		int mSortType = position;
		if (position == -1) {
			mSortType = 0;
		} else {
			mSortType = position;
		}
		this.sortType = mSortType;
		int order = 0;
		if ("D".equals(type)) {
			order = 1;
		} else if (!"A".equals(type)) {
			order = 2;
		}
		this.sortOrder = order;
		// Both adapters are sorted with the same comparator, so their rows stay lined up when they
		// held the same beans in the same order.
		sortBeans(getRightAdapter().getItems());
		sortBeans(getLeftAdapter().getItems());
		getLeftAdapter().notifyDataSetChanged();
		getRightAdapter().notifyDataSetChanged();
	}

	@Override
	public void onScrollBottomReached(View view, int firstVisible, int visibleCount, int totalItems, int scrollY) {
		super.onScrollBottomReached(view, firstVisible, visibleCount, totalItems, scrollY);
		// Reads the field once into a local, then forwards the bottom-reached event to the host
		// when it has one.
		ScrollBottomListener listener = syncScrollListener;
		if (listener != null) {
			listener.onScrollBottomReached(view, firstVisible, visibleCount, totalItems, scrollY);
		}
	}

	@Override
	protected void onRowsScrolled(View view, int scrollState) {
		super.onRowsScrolled(view, scrollState);
		ScrollBottomListener listener = syncScrollListener;
		if (listener != null) {
			listener.onScrollPosition(view, scrollState);
		}
	}

	@Override
	public void onScrollSettled(int l, int t, int oldl, int oldt) {
		super.onScrollSettled(l, t, oldl, oldt);
		ScrollChangeListener listener = syncScrollListener;
		if (null != listener) {
			listener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	@Override
	public void onSelectAll(View ref) {
		// Opens the edit screen for the current group with the select-all action.
		OptionalEditActivity.Launcher.startWithAction(activity, getGroupId(), "select_all");
	}

	@Override
	protected boolean isTotalRootScrollable() {
		return true;
	}

	@Override
	public void onRefresh(RefreshAndLoadView view) {

	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * 表格推送
	 *
	 * @param symbols 行情数组
	 */
	@Override
	public void onSymbols(List<Symbol> symbols) {
		try {
			// Pushed quotes are applied only while the fragment is resumed, setupAdapters returns
			// false and nothing is loading; otherwise the push is dropped, and any exception is
			// logged.
			if (isResumed && !setupAdapters()) {
				if (!isLoading()) {
					applyQuotes(symbols);
				}
			}
		} catch (Exception e) {
			PrintUtils.debugLogger.logError("OptionalListFragment", "更新推送异常", e);
		}
	}

	@Override
	protected boolean isDefaultSortAsc() {
		return false;
	}

	@Override
	protected int createSortClickListener() {
		// Returns the resource id of the title array used for the sort header.
		return R.array.optional_titles;
	}

	protected boolean initTitles() {
		return false;
	}

	protected boolean setupHeader() {
		return false;
	}

	@Override
	protected boolean isLoadingAll() {
		return true;
	}

	@Override
	protected void bindSortItem(QuoteSortHeader view, int position, int index) {
		// Turns off cycling through sort states when a header item is clicked.
		view.setCycleSortStates(false);
	}

	@Override
	protected SingleColumnAdapter<OptionalBean> createLeftAdapter() {
		return new QuoteLeftColumnAdapter<OptionalBean>(activity, this) {

			@Override
			protected boolean bindContent(SingleColumnAdapter.SingleRowHolder viewHolder, OptionalBean item) {
				// Markets that trade by a separate code show tradeCode, and fall back to code when
				// tradeCode is empty.
				String stockcode = item.code;
				if (MarketUtils.isTradeCodeMarket(item.marketId)) {
					stockcode = TextUtils.isEmpty(item.tradeCode) ? item.code : item.tradeCode;
				}
				try {
					// Sets a left padding of 10 dp; if the layout lookup fails, the error is
					// logged and binding goes on.
					LinearLayout layout = viewHolder.view.findViewById(R.id.left_root_layout_id);
					layout.setPadding(ViewUtils.dpToPx(OptionalListFragment.this.getContext(),10.0F),0,0,0);
				}catch (Exception e){
					PrintUtils.errorLogger.logError("[OPTIONAL]","设置自选列表左右内边距异常。",e);
				}
				return getContentFactory().bindContent(viewHolder.view, item.name, stockcode, item.getMark());
			}

		};
	}

	@Override
	protected MultiColumnAdapter<OptionalBean> createRightAdapter() {
		return new OptionalQuoteAdapter(activity, this);
	}

	/**
	 * Implemented by a parent fragment that must be told after a pin-to-top request succeeds.
	 */
	public interface OnTopChangedListener {
		void onTopChanged();
	}
}
