/*
 * Keeps a per-account list of searched stocks as JSON in the "search_history" preferences, under a
 * key built from the account key and the build suffix. addHistory reads, appends to and writes
 * back the whole list. getHistory reads the list, except that it wipes the stored list once while
 * the "clear_history" flag is still true. clearHistory deletes the key.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import app.util2.JsonUtils;
import app.util2.PreferenceUtils;

import com.cyvivio.app.base.AppConfig;
import com.cyvivio.app.entity.BaseStock;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SearchHistory {
	/** 保存搜索历史
	 */
	public static void addHistory(Context context, BaseStock stock) {
		String key = getHistoryKey(context);
		String history = PreferenceUtils.getString(context, "search_history", key);
		List<BaseStock> list = null;
		if (!TextUtils.isEmpty(history)) {
			list = JsonUtils.<BaseStock>fromJsonList(history, new TypeToken<List<BaseStock>>() {}.getType());
		}
		if (list == null) {
			list = new ArrayList<>();
		}
		// The duplicate check uses BaseStock.equals. A new stock goes to the end, so the list runs
		// from oldest to newest.
		if (!list.contains(stock)) {
			list.add(stock);
		}
		for (BaseStock bs : list) {
			// Every entry, old ones included, passes through formatValueNaN before it is
			// serialised.
			bs.formatValueNaN();
		}
		history = list.isEmpty()? "":JsonUtils.toJson(list);
		PreferenceUtils.putString(context, "search_history", key, history);
	}
	
	/** 获取在本地存储SP中保存的key, 与用户绑定
	 */
	private static String getHistoryKey(Context context) {
		StringBuffer sb = new StringBuffer();
		// For example, account key "u1" and suffix "_test" give "search_history_u1_test", so each
		// account and build keeps its own list.
		String key = sb.append("search_history").append("_").append(AccountManager.getAccountKey(context))
				.append(AppConfig.getBuildSuffix()).toString();
		return key;
	}
	
	/** 获取用户的历史搜索记录
	 */
	public static List<BaseStock> getHistory(Context context) {
		String key = getHistoryKey(context);
		// The flag defaults to true, so the first call after the flag is missing clears the stored
		// list and sets the flag to false. Later calls read normally.
		boolean clearHistory = PreferenceUtils.getBoolean(context, "clear_history", "clear_history", true);
		String history = PreferenceUtils.getString(context, "search_history", key);
		if (clearHistory) {
			PreferenceUtils.putString(context, "search_history", key, "");
			PreferenceUtils.putBoolean(context, "clear_history", "clear_history", false);
			history = "";
		}
		List<BaseStock> list;
		if (!TextUtils.isEmpty(history)) {
			list = JsonUtils.<BaseStock>fromJsonList(history, new TypeToken<List<BaseStock>>() {}.getType());
		} else {
			list = new ArrayList<>();
		}
		return list;
	}
	
	/** 清除某个用户的搜索记录
	 */
	public static void clearHistory(Context context) {
		String key = getHistoryKey(context);
		PreferenceUtils.remove(context, "search_history", key);
	}
}
