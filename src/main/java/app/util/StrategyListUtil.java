/*
 * Orders strategy hits by time and intersects lists of codes.
 */
package app.util;

import com.cyvivio.app.main.market.feature.entity.SjStrategyData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StrategyListUtil {
	/**
	 * 将策略数据按命中时间进行升序排列
	 * 最新的在最下面
	 * @param pList 需要排序的列表，非空
	 * @return 返回按命中时间正序排序的列表
	 */
    public static List<SjStrategyData> sortByHitTime(List<SjStrategyData> pList) {
		// Sorts in place and returns the same list. Equal hit times keep their order because
		// Collections.sort is stable.
		Collections.sort(pList, new Comparator<SjStrategyData>() {
            @Override
            public int compare(SjStrategyData lhs, SjStrategyData rhs) {
                return Long.compare(lhs.getHitTimeLong(), rhs.getHitTimeLong());
            }
        });
		return pList;
	}
	/**
	 * 求所有非空列表的交集（retainAll），结果写回并返回其中第一个列表；
	 * 没有非空列表时返回新的空ArrayList
	 */
	public static List<String> mergeLists(List<List<String>> codeLists) {
		// Null lists are skipped, but an empty list empties the result. The input lists are
		// changed by retainAll. For example, [a,b,c], null and [b,c,d] give [b,c]. An empty outer
		// list also yields the new ArrayList.
		return codeLists.parallelStream().filter(item -> item != null).reduce(ListMerger.INSTANCE)
				.orElse(new ArrayList<>());
	}
}
