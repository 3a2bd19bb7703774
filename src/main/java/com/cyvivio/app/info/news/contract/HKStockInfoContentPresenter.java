package com.cyvivio.app.info.news.contract;

/**
 * Loads the detail of one Hong Kong stock news item for an {@link HKStockInfoContentView}.
 */
public interface HKStockInfoContentPresenter {

    void loadContent(int id);

    /** The name the screens call it by. */
    default void loadNewsContent(int id) {
        loadContent(id);
    }
}
