package com.cyvivio.app.main.market.util;

/**
 * Told by a quote list how many rows it holds and when its sort changes.
 */
public interface StockCountListener {
    /**
     * @param count     rows now in the list
     * @param rowHeight the pitch of one row in pixels, item plus divider
     */
    default void onDataCountChanged(int count, int rowHeight) {
    }

    default void onLoadFinished(int count, int rowHeight) {
        onDataCountChanged(count, rowHeight);
    }

    void onSortChanged(int sortCode, int marketCode);
}
