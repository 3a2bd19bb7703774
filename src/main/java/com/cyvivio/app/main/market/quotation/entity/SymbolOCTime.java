/*
 * Trading sessions for one trade-time id, kept as a list of open/close windows in minute offsets,
 * with class-level open and close fields beside them. Lookups pick a window by index, by minute
 * offset or by the night-plate rule. getOtherOpen and getOtherClose clamp out-of-range indexes to
 * the last window and fall back to 90 and 420 when the list is empty or null.
 */
package com.cyvivio.app.main.market.quotation.entity;

import app.net.JsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONArray;

/**
 * 开收盘时间
 */
public class SymbolOCTime implements ITradeTime {
	@SerializedName("tradetimeid")
	public int tradeTimeId;
	@SerializedName("open")
	public int open;
	@SerializedName("close")
	public int close;
	@SerializedName("week")
	public int week;
	@SerializedName("time")
	public List<OCTime> times;

	@Override
	public int getFirstOpen() {
		return getOtherOpen(0);
	}

	@Override
	public int getFirstClose() {
		return getOtherClose(0);
	}

	/**
	 * Asks for index 10, which the clamp in getOtherOpen turns into the last window whenever there
	 * are fewer than eleven windows.
	 */
	@Override
	public int getLastOpen() {
		return getOtherOpen(10);
	}

	@Override
	public int getLastClose() {
		return getOtherClose(10);
	}

	@Override
	public int getOCTimeCount() {
		return times == null ? 0 : times.size();
	}

	/**
	 * Returns the window at index, or null for a negative index, an index past the end, or an
	 * empty or null list.
	 */
	@Override
	public IOCTime findOCTimeBy(int index) {
		if (times != null && times.size() > 0) {
			int size = times.size();
			if (index < size && index >= 0) {
				for (int i = 0; i < size; i++) {
					if (i == index) {
						return times.get(i);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Checks each window inclusively at its own offsets first, then again with both bounds raised
	 * by 1440, so a direct match always wins over a shifted one.
	 */
	@Override
	public IOCTime findOCTimeBy(long minuteOffset) {
		if (times != null && times.size() > 0) {
			for (OCTime time : times) {
				if (minuteOffset >= time.open && minuteOffset <= time.close) {
					return time;
				}
			}
			for (OCTime time : times) {
				if (minuteOffset >= time.open + 1440 && minuteOffset <= time.close + 1440) {
					return time;
				}
			}
		}
		return null;
	}

	/**
	 * The first window's lower bound uses the class-level open instead of that window's own open,
	 * and every bound is shifted by nowMillis.
	 */
	@Override
	public IOCTime findOCTimeBy(long minuteOffset, long nowMillis) {
		if (times != null && times.size() > 0) {
			int i = 0;
			for (OCTime time : times) {
				if (minuteOffset >= (i == 0 ? open : time.open) + nowMillis
				    && minuteOffset <= time.close + nowMillis) {
					return time;
				}
				i++;
			}
		}
		return null;
	}

	@Override
	public int getOtherOpen(int num) {
		if (times != null && times.size() > 0) {
			int size = times.size();
			if (num >= size) {
				num = size - 1;
			}
			return times.get(num).open;
		}
		return 90;
	}

	@Override
	public int getOtherClose(int num) {
		if (times != null && times.size() > 0) {
			int size = times.size();
			if (num >= size) {
				num = size - 1;
			}
			return times.get(num).close;
		}
		return 420;
	}

	/**
	 * True when the first window opens at -480 or earlier. With no windows, the fallback of 90
	 * makes this false.
	 */
	@Override
	public boolean hasNightPlate() {
		return findNightPlateFirstOpen() <= -480;
	}

	@Override
	public int findNightPlateFirstOpen() {
		return getOtherOpen(0);
	}

	/**
	 * Keeps the last window that opens before zero and returns its close when that close is
	 * negative, otherwise 0. With no such window it also returns 0.
	 */
	@Override
	public int findNightPlateLastOpen() {
		int min = 0;
		OCTime night = null;
		if (times != null && times.size() > 0) {
			for (OCTime time : times) {
				if (time.open < 0 && time.close < 0) {
					night = time;
				} else if (time.open < 0 && time.close > 0) {
					night = time;
				}
			}
			if (night != null) {
				min = night.close > 0 ? 0 : night.close;
			}
		}
		return min;
	}

	public boolean inNightPlateTime(long minuteLong) {
		return minuteLong >= open + 1440L && minuteLong <= 1440L;
	}

	/**
	 * Sums each window's length and adds one per window so both ends count: windows 90-210 and
	 * 300-420 give 120 + 120 + 2 = 242.
	 */
	@Override
	public final int getLineCount() {
		int total = 0;
		if (times != null && times.size() > 0) {
			for (OCTime time : times) {
				total += time.close - time.open;
			}
			total += times.size();
		}
		return total;
	}

	@Override
	public String toJsonString() {
		JsonBuilder builder = new JsonBuilder();
		builder.put("tradetimeid", tradeTimeId);
		builder.put("week", week);
		builder.put("open", open);
		builder.put("close", close);
		JSONArray array = new JSONArray();
		if (times != null) {
			for (OCTime time : times) {
				JsonBuilder subBuilder = new JsonBuilder();
				subBuilder.put("opentime", time.open);
				subBuilder.put("closetime", time.close);
				array.put(subBuilder.getJson());
			}
		}
		builder.put("time", array);
		return builder.toString();
	}

	/**
	 * One session window read by Gson. SymbolOCTime.toJsonString writes it back with the opentime
	 * and closetime keys.
	 */
	public static class OCTime implements IOCTime {
		// MarketInfo's "openclosetime" items use the keys open/close for the same values.
		@SerializedName(value = "opentime", alternate = {"open"})
		public int open;
		@SerializedName(value = "closetime", alternate = {"close"})
		public int close;

		@Override
		public int getOpen() {
			return open;
		}

		@Override
		public int getClose() {
			return close;
		}
	}
}
