/*
 * Shows groups of index stocks as ViewPager pages. Each page is a vertical layout holding a
 * StockIndexLayout, plus a PagerIndicator when there is more than one page. setStockGroups
 * replaces the data, recreates the page-view array that refreshPrices reads, and rebinds this
 * adapter as the stock listener. refreshPrices merges pushed quotes into the shared BaseStock
 * objects, then redraws the built pages on the main thread. Tapping a stock opens the detail
 * screen with the stocks of every page flattened into one list.
 */
package com.cyvivio.app.module.optional.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import app.util.FeatureAccessUtil;
import app.callback.ItemBinder;
import app.util2.ViewUtils;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.QuotationUtils;
import com.cyvivio.app.widget.PagerIndicator;
import com.cyvivio.app.widget.StockIndexLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IndexPagerAdapter extends PagerAdapter implements ItemBinder<BaseStock> {
	private final Context context;
	private final Handler handler;
	/**
	 * Keyed by page position; each value is the list of stocks shown on that page.
	 */
	private SparseArray<List<BaseStock>> stockGroups;
	/**
	 * Root view of each built page, indexed by position; a slot stays null until instantiateItem
	 * fills it.
	 */
	private LinearLayout[] indexLayouts;
	/**
	 * Handed to each page's StockIndexLayout when the page is built; setStockGroups sets it to
	 * this adapter.
	 */
	private ItemBinder<BaseStock> stockListener;
	/**
	 * When true, buildPage overwrites price and lastClose with NaN before showing a page's stocks.
	 */
	private boolean pricesCleared = false;

	public IndexPagerAdapter(Context context) {
		this.context = context;
		// Bound to the main looper so refreshPrices can update views even when quotes arrive on
		// another thread.
		this.handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Returns null when no groups are set or position is not below the group count. Otherwise it
	 * looks up the SparseArray by key, so keys are expected to run 0..size-1.
	 */
	public List<BaseStock> getStockGroup(int position) {
		if (stockGroups != null && stockGroups.size() > position) {
			return stockGroups.get(position);
		}
		return null;
	}

	public void setStockGroups(SparseArray<List<BaseStock>> stockGroups) {
		int size = stockGroups.size();
		this.stockGroups = stockGroups;
		// The new array drops references to the old page views; refreshPrices skips its null slots
		// until the pages are instantiated again.
		this.indexLayouts = new LinearLayout[size];
		pricesCleared = false;
		// getItemPosition returns POSITION_NONE, so this makes the pager discard and rebuild every
		// page.
		notifyDataSetChanged();
		// rebind
		setStockListener(this);
	}

	@Override
	public int getCount() {
		return stockGroups == null ? 0 : stockGroups.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = buildPage(position);
		container.addView(view);
		// Stored so refreshPrices can reach this page's StockIndexLayout as child 0.
		indexLayouts[position] = (LinearLayout) view;
		return view;
	}

	private int getPageCount() {
		return getCount();
	}

	private View buildPage(int position) {
		LinearLayout pageLayout = new LinearLayout(context);
		pageLayout.setOrientation(LinearLayout.VERTICAL);
		pageLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		StockIndexLayout indexLayout = new StockIndexLayout(context, false, 14.0F);
		pageLayout.addView(indexLayout);
		// Read when the page is built, so a later setStockListener call only reaches pages built
		// afterwards.
		indexLayout.setOnItemSelectedListener(stockListener);

		// The indicator gets the total page count and this page's position, e.g. 3 groups give
		// every page an indicator for 3 pages.
		if (getPageCount() > 1) {
			LinearLayout pagerIndicator = new PagerIndicator(context, getPageCount(), position, 1);
			// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(-1, -2);
			lp1.topMargin = ViewUtils.dpToPx(context, 10.0F);
			lp1.bottomMargin = ViewUtils.dpToPx(context, 5.0F);
			pagerIndicator.setLayoutParams(lp1);
			pageLayout.addView(pagerIndicator);
		}
		// 填充个股
		setupPage(indexLayout);
		List<BaseStock> indexStocks = getStockGroup(position);
		if (indexStocks != null) {
			// NaN price and lastClose clear the stock's shown quote until new data is pushed.
			if (pricesCleared) {
				for (BaseStock stock : indexStocks) {
					if (stock != null) {
						stock.price = Double.NaN;
						stock.lastClose = Double.NaN;
					}
				}
			}
			indexLayout.setStocks(indexStocks);
		}
		return pageLayout;
	}

	protected void setupPage(StockIndexLayout indexLayout) {
		throw null;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void setStockListener(ItemBinder<BaseStock> stockListener) {
		this.stockListener = stockListener;
	}

	/**
	 * A stock takes pushed data through copyPush only when a Symbol has the same key and
	 * FeatureAccessUtil enables the stock's market. Other stocks keep their old values. The stocks
	 * are the same objects held in stockGroups, so the posted runnable simply re-reads each group.
	 */
	public void refreshPrices(final List<Symbol> symbols, final int minutes) {
		int pageCount = getPageCount();
		// pageCount * 3 only sets the initial capacity.
		List<BaseStock> allStocks = new ArrayList<>(pageCount * 3);
		for (int i = 0; i < pageCount; i++) {
			allStocks.addAll(getStockGroup(i));
		}

		Map<String, Symbol> symbolMap = QuotationUtils.mapByKey(symbols);
		for (BaseStock stock : allStocks) {
			boolean canSubscribe = FeatureAccessUtil.isFunctionEnabled(context, stock.marketId);
			Symbol newData = symbolMap.get(stock.getKey());
			if (newData != null && canSubscribe) {
				stock.copyPush(newData);
			}
		}
		// Stock objects are changed on the caller's thread above; only the view update is posted
		// to the main thread.
		handler.post(() -> {
			for (int i = 0, len = indexLayouts.length; i < len; i++) {
				// The layout is child 0, as added in buildPage. Slots not yet filled by
				// instantiateItem are skipped.
				if (indexLayouts[i] == null) {
					continue;
				}
				StockIndexLayout layout = (StockIndexLayout) indexLayouts[i].getChildAt(0);
				layout.setPushedStocks(getStockGroup(i));
			}
		});
	}

	// callback
	@Override
	public void bindItem(View view, BaseStock item, int index) {
		// Rebuilds the list in page order so the detail screen can page through every index.
		// selectedIndex is the tapped item's place in that list, e.g. the second stock of page 1
		// with 3 stocks per page gives 4.
		int pageCount = getCount();
		List<BaseStock> allStocks = new ArrayList<>(pageCount * 3);
		for (int i = 0; i < pageCount; i++) {
			List<BaseStock> stockList = getStockGroup(i);
			allStocks.addAll(stockList);
		}
		int selectedIndex = allStocks.indexOf(item);
		StockDetailActivity.startActivityWithStocks(context, new Bundle(), allStocks,
				selectedIndex < allStocks.size() ? selectedIndex : 0, "IndexPager");
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE tells the pager that no old page survives a data change, which forces
		// every page to be rebuilt.
		return POSITION_NONE;
	}
}
