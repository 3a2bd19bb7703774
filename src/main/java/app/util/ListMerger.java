/*
 * Intersects two string lists by calling retainAll on the first one, which is changed in place and
 * returned, keeping its own order and duplicates.
 */
package app.util;

import java.util.List;
import java.util.function.BinaryOperator;

/**
 * 取两个列表的交集，结果写回第一个列表
 */
public final class ListMerger implements BinaryOperator<List<String>>{
	public static final ListMerger INSTANCE = new ListMerger();
	private ListMerger(){}
	@Override
	public final List<String> apply(List<String> t, List<String> u) {
		t.retainAll(u);
		return t;
	}
}
