/*
 * Gathers static helpers shared by the stock-list screens. SymbolComparator orders Symbol lists by
 * a numbered key and a numbered direction. Per-thread ThreadLocal slots pass stock lists, a title
 * and a bitmap from the code that sets them to code on the same thread that reads them. A
 * per-thread InterceptStateController receives the intercept flag from dispatchFlag. A
 * class-locked ready flag is also held here. The remaining helpers build per-customer key strings
 * and map integer error codes to string resources.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import app.util2.RatioUtils;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.MarketCache;
import com.cyvivio.app.main.market.quotation.entity.BSSymbol;
import com.cyvivio.app.main.market.quotation.entity.BSTitle;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.widget.InterceptStateController;
import com.cyvivio.app.main.user.bean.OptionStock;

import dz.astock.shiji.R;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class OptionalStockUtil {
	public static final HashMap<String, OptionStock> optionStockMap = new HashMap<>();
	public static int pendingCount;

	public static int statusBarHeight;


	public static boolean isEnabled() {

		return true;
	}


	/**
	 * Orders Symbols by a numeric key chosen by sortType, in a direction chosen by sortOrder. The
	 * context is passed only to the change and change-percent getters.
	 */
	public static final class SymbolComparator implements Comparator<Symbol> {
		private final Context context;
		private final int sortType;
		private final int sortOrder;

		public SymbolComparator(Context context, int sortType, int sortOrder) {
			super();
			this.context = context;
			this.sortType = sortType;
			this.sortOrder = sortOrder;
		}

		/**
		 * Each branch loads left and right from the same field or formula on both symbols.
		 * sortType -1, and any value without a branch, leaves both keys at 0, so the pair compares
		 * equal unless sortOrder is 2.
		 */
		@Override
		public int compare(Symbol lhs, Symbol rhs) {
			double left = 0.0d;
			double right = 0.0d;
			if (1 == sortType) {
				left = lhs.price;
				right = rhs.price;
			} else if (2 == sortType) {
				left = lhs.getChangePct(context);
				right = rhs.getChangePct(context);
			} else if (3 == sortType) {
				left = lhs.getChange(context);
				right = rhs.getChange(context);

			} else if (48 == sortType) {
				left = lhs.buyPrice0;
				right = rhs.buyPrice0;
			} else if (49 == sortType) {
				left = lhs.sellPrice0;
				right = rhs.sellPrice0;
			} else if (4 == sortType) {
				left = lhs.amount;
				right = rhs.amount;
			} else if (5 == sortType) {
				left = lhs.volume;
				right = rhs.volume;
			} else if (6 == sortType) {
				left = lhs.tradeRate;
				right = rhs.tradeRate;
			} else if (7 == sortType) {
				// Types 7, 8, 9 and 11 derive the key through RatioUtils from each symbol's own
				// fields, so both sides go through the same formula.
				left = RatioUtils.divideNonNegative(lhs.price, lhs.getFinance().perIncome);
				right = RatioUtils.divideNonNegative(rhs.price, rhs.getFinance().perIncome);
			} else if (8 == sortType) {
				left = RatioUtils.growthOver(lhs.high, lhs.low, lhs.lastClose);
				right = RatioUtils.growthOver(rhs.high, rhs.low, rhs.lastClose);
			} else if (9 == sortType) {
				left = RatioUtils.scale(lhs.price, lhs.getFinance().allCapital);
				right = RatioUtils.scale(rhs.price, rhs.getFinance().allCapital);
			} else if (10 == sortType) {
				left = lhs.volumeRate;
				right = rhs.volumeRate;

			} else if (11 == sortType) {
				left = RatioUtils.ratioDifference(lhs.getFiveBuyVolume(), lhs.getFiveSellVolume());
				right = RatioUtils.ratioDifference(rhs.getFiveBuyVolume(), rhs.getFiveSellVolume());
			} else if (-1 == sortType) {
				// do nothing.
			} else if (0 == sortType) {
				// Type 0 returns straight from here on code text and never reaches the numeric
				// path. Order 1 gives descending codes, order 0 ascending, and any other order
				// falls back to sortId.
				if (1 == sortOrder) {
					return rhs.code.compareTo(lhs.code);
				} else if (0 == sortOrder) {
					return lhs.code.compareTo(rhs.code);
				}
				return Double.compare(lhs.sortId, rhs.sortId);
			} else if (50 == sortType) {
				/*
                 * 按短线宝出现的时间排序。
                 */
				if ((lhs instanceof BSSymbol) && (rhs instanceof BSSymbol)) {
					// For types 50 and 51, both keys stay 0 unless both symbols are BSSymbol.
					left = ((BSSymbol) lhs).selectedTime;
					right = ((BSSymbol) rhs).selectedTime;
					try {
						// selectedTime is taken in seconds, hence the multiplication by 1000 for
						// Date. When both times format to the same yyyyMMdd day in the default
						// time zone, optimized replaces the time as the key, so same-day entries
						// are ranked by optimized and different days by time.
						SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
						if (TextUtils.equals(format.format(new Date(((BSSymbol) lhs).selectedTime * 1000L)), format
								.format(new Date(((BSSymbol) rhs).selectedTime * 1000L)))) {
							left = ((BSSymbol) lhs).optimized;
							right = ((BSSymbol) rhs).optimized;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (51 == sortType) {
				/*
                 * 最大涨幅排序
                 */
				if ((lhs instanceof BSSymbol) && (rhs instanceof BSSymbol)) {
					left = ((BSSymbol) lhs).maxRate;
					right = ((BSSymbol) rhs).maxRate;
				}
			}

			// NaN is replaced by 0 so Double.compare, which would rank NaN above every number,
			// places it among the zeros in both directions.
			if (Double.isNaN(left)) {
				left = 0;
			}

			if (Double.isNaN(right)) {
				right = 0;
			}

			// Order 1 is descending: lhs price 10 and rhs price 12 give Double.compare(12, 10) =
			// 1, so lhs sorts after rhs. Order 0 is ascending, order 2 ignores the key and
			// compares codes, and any other order makes every pair equal.
			if (1 == sortOrder) {
				return Double.compare(right, left);
			} else if (0 == sortOrder) {
				return Double.compare(left, right);
			} else if (2 == sortOrder) {
				return lhs.code.compareTo(rhs.code);
			} else {
				return 0;
			}

		}
	}

	/**
	 * Each slot is per thread: a value set on one thread is invisible to others and remains until
	 * set again. A reader must therefore run on the thread that stored it.
	 */
	public static final ThreadLocal<List<BaseStock>> stockListHolder = new ThreadLocal<>();
	public static final ThreadLocal<List<BaseStock>> secondaryStockList = new ThreadLocal<>();
	public static final ThreadLocal<BaseStock> stockHolder = new ThreadLocal<>();
	public static final ThreadLocal<BSTitle> titleHolder = new ThreadLocal<>();
	public static final ThreadLocal<Bitmap> bitmapHolder = new ThreadLocal<>();
	// The names that the detail screens use for the same hand-off slots.
	public static final ThreadLocal<List<BaseStock>> detailStocks = stockListHolder;
	public static final ThreadLocal<BSTitle> detailTitle = titleHolder;
	/**
	 * Read by dispatchFlag on the calling thread; if no listener was set on that thread, the flag
	 * is dropped.
	 */
	private static final ThreadLocal<InterceptStateController> quoteListener = new ThreadLocal<>();
	/**
	 * An unset flag reads as false through isLocalFlag and isBoolFlagSet, because a null Boolean
	 * is checked before unboxing.
	 */
	private static final ThreadLocal<Boolean> localFlagHolder = new ThreadLocal<>();
	private static final ThreadLocal<Boolean> boolFlagHolder = new ThreadLocal<>();
	public static String currentGroupId = null;



	public static void setQuoteListener(InterceptStateController listener) {
		quoteListener.set(listener);
	}


	public static void setBoolFlag(boolean flag) {
		boolFlagHolder.set(flag);
	}

	public static void dispatchFlag(boolean flag) {
		InterceptStateController listener = quoteListener.get();
		if (listener != null) {
			listener.setNeedIntercept(flag);
		}
	}

	public static boolean isBoolFlagSet() {
		Boolean flag = boolFlagHolder.get();
		return flag != null && flag;
	}

	public static boolean canShowQuotes() {
		return true;

	}



	/**
	 * The key is the current customer id followed by a fixed suffix, so each account gets its own
	 * key.
	 */
	public static String getNewMsgKey() {
		return AccountManager.getCurrentCustomerId() + "_has_new_msg";
	}

	public static String getFiwNewMsgKey() {
		return AccountManager.getCurrentCustomerId() + "_has_fiw_new_msg";
	}

	private static boolean ready = false;

	/**
	 * Action names for group and stock changes. OPTIONAL_GROUP_ACTIONS refers to this same array,
	 * so a write through either name shows in both.
	 */
	public static final String[] optionalGroupActions = new String[]{"action.ADD_OPTIONAL_GROUP", "action.DELETE_OPTIONAL_GROUP",
			"action.MOVE_OPTIONAL_GROUP", "action.RENAME_OPTIONAL_GROUP", "action.ADD_OPTIONAL_STOCKS",
			"action.DELETE_OPTIONAL_STOCKS", "action.MOVE_OPTIONAL_STOCKS", "action.TOP_OPTIONAL_STOCKS",
			"action.MOVE_GROUP_OPTIONAL_STOCKS"};
	public static final String[] OPTIONAL_GROUP_ACTIONS = optionalGroupActions;

	/**
	 * ready is read and written only under the class lock, so a value set by setReady on one
	 * thread is seen by isReady on another.
	 */
	public static synchronized boolean isReady() {
		return ready;
	}

	/**
	 * Returns false whenever canShowQuotes is true. Otherwise index market ids count as tradable,
	 * and market 30002 does only for a non-empty code starting with SH or SZ.
	 */
	public static boolean isTradableCode(int marketId, String code) {
		if (canShowQuotes()) {
			return false;
		} else if (MarketCache.isIndexMarketId(marketId)) {
			return true;
		} else {
			return marketId == 30002 && !TextUtils.isEmpty(code) && (code.startsWith("SH") || code.startsWith("SZ"));
		}
	}

	public static synchronized void setReady(boolean ready) {
		OptionalStockUtil.ready = ready;

	}


	public static void setLocalFlag(boolean flag) {
		localFlagHolder.set(flag);
	}

	public static boolean isLocalFlag() {
		Boolean flag = localFlagHolder.get();
		return flag != null && flag;
	}


	/**
	 * Codes -2018 and -102027 share the generic error text, and any code not listed gets the
	 * unknown-code string.
	 */
	public static int getErrorMessageRes(int type) {
		switch (type) {
			case -2018:
			case -102027:
				return R.string.error;
			case 2018: 
				return R.string.empty;
			case -1:
				return R.string.err_response;
			case -102021:
				return R.string.err_bad_url;
			case -102022:
				return R.string.err_no_connection;
			case -102023:
				return R.string.err_timeout;
			case -102024:
				return R.string.err_parse;
			case -102025:
				return R.string.err_auth_failure;
			case -102026:
				return R.string.err_server;
			default:
				return R.string.err_unknown_err_code;
		}

	}

	/**
	 * True exactly for codes that have no case in getErrorMessageRes, meaning those shown with the
	 * unknown-code string. The ten listed codes all return false.
	 */
	public static boolean isNonRecoverableError(int errorCode) {
		return errorCode != -2018 && errorCode != -1 && errorCode != 2018 && errorCode != -102021 && errorCode != -102022 && errorCode != -102023 && errorCode != -102024 && errorCode != -102025 && errorCode != -102026 && errorCode != -102027;
	}



}
