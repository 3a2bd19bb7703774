/*
 * Helpers for lists of Keyed items and of comparable items: building a key map, comparing contents
 * regardless of order, and merging two lists by key so that list1 wins on shared keys.
 */
package app.util2;

import app.callback.Keyed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListUtils {

    /**
     * When two items share a key, the later one replaces the earlier one in the map.
     */
    public static Map<String, ? super Keyed> listToMap(List<? extends Keyed> list) {
        HashMap<String, Keyed> map = new HashMap<>(list.size());
        for(Keyed k: list) {
            map.put(k.getKey(), k);
        }
        return map;
    }

    public static <T extends Comparable<T>> boolean isSameContent(List<T> list1, List<T> list2) {
        if(list1 == null || list2 == null || list1.size() != list2.size()) {
            return false;
        }

        // Both lists are sorted in place, so the caller's order changes even when the contents
        // then differ. Two empty lists compare as equal.
        Collections.sort(list1);
        Collections.sort(list2);
        for(int i=0; i<list1.size(); i++) {
            if(!list1.get(i).equals(list2.get(i)))
                return false;
        }
        return true;
    }

    /**
     * 按key合并两个list
     */
    public static <T extends Keyed> List<T> mergeLists(List<T> list1, List<T> list2) {
        return mergeLists(list1, list2, null);
    }

    /**
     * 按key合并两个list，并按comparator排序
     */
    public static <T extends Keyed> List<T> mergeLists(List<T> list1, List<T> list2, Comparator<T> comparator) {
        // All of list1 is kept, including its own duplicate keys. An item of list2 is added only
        // if its key is absent from list1, so duplicates within list2 all stay. E.g. keys [a,b]
        // and [b,c] merge to [a,b,c], with the b taken from list1.
        List<T> list = new ArrayList<>(list1.size() + list2.size());
        HashMap<String, T> keyedMap = new HashMap<>();
        for(T k: list1) {
            keyedMap.put(k.getKey(), k);
        }
        list.addAll(list1);
        for(T k: list2) {
            if(!keyedMap.keySet().contains(k.getKey())) {
                list.add(k);
            }
        }
        // Without a comparator, the result keeps list1's order followed by the added list2 items.
        if(comparator != null)
            Collections.sort(list, comparator);

        return list;
    }

}
