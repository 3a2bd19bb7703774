/*
 * Thread-safe list of Keyed items that refuses null and any item whose getKey matches one already
 * present. TextUtils.equals compares the keys, so two null keys count as equal.
 */
package com.cyvivio.app.base;

import android.text.TextUtils;

import app.callback.Keyed;

import java.util.ArrayList;

/**
 * 按 key 去重的列表
 */
public abstract class KeyedList<T extends Keyed> {
    protected final ArrayList<T> items = new ArrayList<>();

    public synchronized void clear() {
        items.clear();
    }

    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * Returns true only when the item was appended. The scan compares against every item and keeps
     * going after a match.
     */
    public synchronized boolean add(T item) {
        boolean exist = false;
        for (T existing : items) {
            if (item != null && TextUtils.equals(item.getKey(), existing.getKey())) {
                exist = true;
            }
        }
        if (!exist && item != null) {
            return items.add(item);
        }
        return false;
    }

    /**
     * Returns null for any out-of-range index, including -1 and size(), instead of throwing.
     */
    public synchronized T get(int i) {
        if (i >= 0 && i < items.size()) {
            return items.get(i);
        } else {
            return null;
        }
    }
}
