/*
 * Loads, adds, modifies and deletes price warnings for this device and session, starting each
 * request through ThreadUtils.executeRequest with a new WarningApi. Loading runs fetchWarnings,
 * then WarningFetchCallback, then dispatchWarnings, then resolveStockNames to fill in stock names,
 * and finally groupWarnings, which splits warnings into optional and other sections before passing
 * them to the WarningListener. Add, modify and delete report back through operationListener via
 * their callback classes.
 */
package com.cyvivio.app.warning;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import app.util.AccountManager;
import app.util.AppUtil;
import app.callback.Keyed;
import app.callback.SimpleListener;
import app.util2.ThreadUtils;

import com.cyvivio.app.main.market.quotation.QuotationRepository;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.WarningBean;
import com.cyvivio.app.main.market.util.QuotationUtils;
import com.cyvivio.app.optional.OptionalManager;
import com.cyvivio.app.widget.dialog.CommonDialogBuilder;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WarningManager {
	private final Context context;
	/**
	 * Package-private so the add, modify and delete callbacks can read it directly; while it is
	 * null their results are dropped.
	 */
	OperationListener operationListener;
	/**
	 * Stays null until setListener is called; load results and errors are dropped while it is
	 * null.
	 */
	private WarningListener listener;

	public WarningManager(Context context) {
		this.context = context;
		this.listener = null;
		this.operationListener = null;
	}

	public WarningManager(Context context, OperationListener listener) {
		this.context = context;
		this.listener = null;
		this.operationListener = listener;
	}

	// called async
	final void dispatchWarnings(List<WarningBean> list) {
		resolveStockNames(list);
	}

	/**
	 * Builds one SimpleStock per warning and loads their symbols. Only warnings whose key is found
	 * get a stock name; the rest keep their current name. groupWarnings is called from inside the
	 * symbol callback, so grouping always happens after the name lookup.
	 */
	private void resolveStockNames(final List<WarningBean> warnings) {
		List<SimpleStock> stocks = new ArrayList<>(warnings.size());
		for (WarningBean w : warnings) {
			stocks.add(new SimpleStock(w.marketId, w.code));
		}
		new QuotationRepository().loadSymbolsByStocks(stocks, new SimpleListener<Symbol>() {
			@Override
			public void onList(List<Symbol> list, int i, String s) {
				// The map's values are wildcard-typed, hence the cast to Symbol when looking each
				// key up.
				Map<String, ?> symbolMap = QuotationUtils.toKeyedMap(list);
				for (WarningBean w : warnings) {
					Symbol symbol = (Symbol) symbolMap.get(w.getKey());
					if (symbol != null) {
						w.stockName = QuotationUtils.getDisplayName(context, symbol);
					}
				}
				// categories
				groupWarnings(warnings);
			}
		});
	}

	public void confirmDelete(final WarningBean bean) {

		String title = context.getResources().getString(R.string.act_delete_warning);
		String msg = context.getResources().getString(R.string.warning_delete_tip);
		CommonDialogBuilder builder = new CommonDialogBuilder(context);
		builder.setTitle(title);
		// The stock name is formatted into the warning_delete_tip text.
		builder.setMessage(String.format(msg, bean.stockName));
		builder.setCancelable(true);
		builder.setNegativeText(R.string.btn_cancel);
		builder.setPositiveText(R.string.btn_ok);
		// Only the positive button deletes; the dialog is cancelled whichever button is pressed.
		builder.setOnClickListener((dialog, which) -> {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				deleteWarning(bean.marketId, bean.code);
			}
			dialog.cancel();
		});
		builder.show();
	}

	// called async
	final void notifyError(int retCode, String retMessage) {
		if (listener != null) {
			listener.onWarningFailed(retCode, retMessage);
		}
	}

	public void loadWarnings() {
		// The device UUID and session code are read inside the request runnable, at the moment the
		// request runs.
		ThreadUtils.executeRequest(() -> new WarningApi().fetchWarnings(
				AppUtil.getDeviceUuid(context),
				AccountManager.getSessionCode(context),
				new WarningFetchCallback(this)
		));
	}

	/**
	 * Used when the optional-stock cache is empty: all warnings go under a single not-optional
	 * header, so 3 warnings become 4 rows. A null or empty list never reaches the listener.
	 */
	private void showWarnings(List<WarningBean> warnings) {
		if (warnings != null && warnings.size() > 0) {
			List<WarningBean> newWarnings = new ArrayList<>(warnings.size() + 1);

			String notOptional = context.getResources().getString(R.string.not_optional_stock);

			WarningBean titleHeader = new WarningBean();
			titleHeader.section = notOptional;
			titleHeader.isSection = true;
			newWarnings.add(0, titleHeader);

			newWarnings.addAll(warnings);

			if (listener != null) {
				listener.onWarningsLoaded(newWarnings);
			}
		}
	}

	/**
	 * The bean is sent as-is to set_config; the result text comes from ModifyWarningCallback.
	 */
	public void modifyWarning(final WarningBean bean) {
		ThreadUtils.executeRequest(() -> new WarningApi().submitWarningDirect(bean,
				AppUtil.getDeviceUuid(context),
				AccountManager.getSessionCode(context),
				new ModifyWarningCallback(this)
		));
	}

	/**
	 * Each warning is checked against every cached optional stock. The optional header is added
	 * only when optional warnings exist. The not-optional header is added only when both groups
	 * are non-empty. So 2 optional and 1 other warning give [optional header, o1, o2, not-optional
	 * header, n1], while warnings that are all non-optional get no header on this path.
	 */
	private void groupWarnings(List<WarningBean> allWarnings) {
		List<SimpleStock> stocks = OptionalManager.Companion.getGroupCache().getSimpleStocks();
		List<WarningBean> resultWarnings = new ArrayList<>();

		if (stocks.size() > 0) {
			List<WarningBean> optionalWarnings = new ArrayList<>();
			List<WarningBean> normalWarnings = new ArrayList<>();

			for (WarningBean info : allWarnings) {
				boolean optional = false;
				for (SimpleStock stock : stocks) {
					if (matchesStock(stock, info)) {
						optional = true;
						break;
					}
				}
				if (optional) {
					optionalWarnings.add(info);
				} else {
					normalWarnings.add(info);
				}
			}

			String optionalStr = context.getResources().getString(R.string.optional_stock);
			if (optionalWarnings.size() > 0) {
				WarningBean optionalSection = new WarningBean();
				optionalSection.section = optionalStr;
				optionalSection.isSection = true;
				optionalWarnings.add(0, optionalSection);
			}

			String notOptionalStr = context.getResources().getString(R.string.not_optional_stock);
			if (optionalWarnings.size() > 0 && normalWarnings.size() > 0) {
				WarningBean notOptionalSection = new WarningBean();
				notOptionalSection.section = notOptionalStr;
				notOptionalSection.isSection = true;
				normalWarnings.add(0, notOptionalSection);
			}

			resultWarnings.addAll(optionalWarnings);
			resultWarnings.addAll(normalWarnings);
			if (listener != null) {
				listener.onWarningsLoaded(resultWarnings);
			}

		} else {
			resultWarnings.addAll(allWarnings);
			showWarnings(allWarnings);
		}
	}

	private boolean matchesStock(SimpleStock stock, WarningBean bean) {
		// A null bean or stock, or a warning with an empty code, never matches; otherwise both
		// code and market id must be equal.
		if (bean == null) return false;
		if (stock == null) return false;
		if (TextUtils.isEmpty(bean.code)) return false;
		return bean.code.equals(stock.code)
				&& bean.marketId == stock.marketId;

	}

	/**
	 * Deletion sends a bean holding only market id and code through submitNewWarning; the result
	 * text comes from DeleteWarningCallback.
	 */
	public void deleteWarning(final int marketId, final String code) {
		ThreadUtils.executeRequest(() -> new WarningApi().submitNewWarning(marketId, code,
				AppUtil.getDeviceUuid(context),
				AccountManager.getSessionCode(context),
				new DeleteWarningCallback(this)
		));
	}

	/**
	 * The bean is sent to set_config and the result is reported through AddWarningCallback.
	 */
	public void addWarning(final WarningBean bean) {
		ThreadUtils.executeRequest(() -> new WarningApi().submitWarning(bean,
				AppUtil.getDeviceUuid(context),
				AccountManager.getSessionCode(context),
				new AddWarningCallback(this)
		));
	}

	public final void setOperationListener(OperationListener operationListener) {
		this.operationListener = operationListener;
	}

	public final void setListener(WarningListener listener) {
		this.listener = listener;
	}
}
