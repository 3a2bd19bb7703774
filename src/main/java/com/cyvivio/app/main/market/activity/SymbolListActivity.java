/*
 * Static launchers that open a ranking-list screen for one stock or for several. Each one starts
 * the activity in a new task and passes a Field parcelable under "object" plus a title. A single
 * stock uses Field(type, 0, 0, stock), and launchForStock fixes type at 1. A list uses Field(5, 0,
 * 0) filled through replaceMarkets and can open any given Activity class.
 */
package com.cyvivio.app.main.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvivio.app.main.market.entity.Field;
import com.cyvivio.app.main.market.quotation.SimpleStock;

import java.util.List;

/**
 * 具有标的列表的页面
 */

public class SymbolListActivity extends MoreRankingListActivity {

	public static void launchForStock(Context context, SimpleStock stock, String title) {
		launchForStockType(context, stock, title, 1);
	}

	public static void launchForStockType(Context context, SimpleStock stock, String title, int type) {
		Intent intent = new Intent(context, SymbolListActivity.class);
		// FLAG_ACTIVITY_NEW_TASK lets callers start this from a non-Activity Context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putParcelable("object", new Field(type, 0, 0, stock));
		bundle.putString("title", title);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void launchForStocks(Context context, List<SimpleStock> stocks, String title) {
		launchForStocksOf(context, stocks, title, SymbolListActivity.class);
	}

	public static void launchForStocksOf(Context context, List<SimpleStock> stocks, String title, Class activity) {
		Intent intent = new Intent(context, activity);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		Field field = new Field(5, 0, 0);
		field.replaceMarkets(stocks);
		bundle.putParcelable("object", field);
		bundle.putString("title", title);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
}
